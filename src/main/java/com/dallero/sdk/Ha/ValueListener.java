package com.dallero.sdk.Ha;

public interface ValueListener<T> {
    void onValueChanged(T value);
}
