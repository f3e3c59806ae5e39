package com.dallero.sdk.data.local.prefs;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    @Test
    public void storesUnderItsKeysWithDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore store = new PreferenceStore(app);
        assertEquals("-1 -1 true", store.getDeviceId() + " " + store.getLat() + " " + store.isNeedResetDevice());
        store.setToken("t");
        store.setDeviceId(4);
        store.setNeedResetDevice(false);
        PreferenceStore again = new PreferenceStore(app);
        assertEquals("4 false", again.getDeviceId() + " " + again.isNeedResetDevice());
        assertEquals("t", app.getSharedPreferences("data_stored_prefs", Context.MODE_PRIVATE).getString("KEY_TOKEN", null));
    }
}
