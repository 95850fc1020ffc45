package com.oblelio.fusionsdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.oblelio.fusionsdk.RecordingListener;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdapterManagerTest {

    @Test
    public void shippedSettingsGiveKkuuAdapterWhoseInitReachesTheGame() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingListener listener = new RecordingListener();
        FsLocalSaveHelper.getInstance().setFsListener(listener);

        IAdapter adapter = AdapterManager.getAdapter();
        assertTrue(adapter instanceof SDKkkuuAdapter);
        adapter.initSDK(game);

        assertEquals(Collections.singletonList("initSuccess"), listener.events);
    }
}
