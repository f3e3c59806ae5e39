/*
 * Holds one value and pushes it to listeners kept by int key. Registering replaces any listener
 * under that key and delivers the current value at once. setValue sends the new value to every
 * listener in ascending key order.
 */
package com.dallero.sdk.Ha;

import android.util.SparseArray;

public class ValueNotifier<T> {
    private SparseArray<ValueListener<T>> listeners = new SparseArray<>();
    private T value;

    public ValueNotifier(T value) {
        this.value = value;
    }

    public void register(int key, ValueListener<T> listener) {
        this.listeners.put(key, listener);
        notifyListener(key);
    }

    public void setValue(T value) {
        this.value = value;
        notifyListeners();
    }

    public void notifyListeners() {
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(this.listeners.keyAt(i)).onValueChanged(this.value);
        }
    }

    public void notifyListener(int key) {
        this.listeners.get(key).onValueChanged(this.value);
    }
}
