/*
 * Exercises SettingActivity through PrefsHelper. Clicking the three switches stores true flags
 * that a fresh screen reads back as checked, and a second click turns one off again. A 2048-byte
 * file in the external cache dir appears in the size label and is deleted after the clear dialog
 * is confirmed. The update check shows a toast.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Settings switches, cache size and clearing, update check. */
public class SettingsTest extends AppTest {

    @Test
    public void switchesPersist() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // One click each must leave all three flags true, so every switch starts unchecked in a
        // fresh test.
        int[] ids = {R.id.sound_switch, R.id.facesplicing_switch, R.id.mp4_keep_switch};
        for (int id : ids) {
            screen.findViewById(id).performClick();
        }
        PrefsHelper prefs = PrefsHelper.getInstance(screen);
        assertTrue(prefs.getBoolean("flag_sound") && prefs.getBoolean("flag_face") && prefs.getBoolean("mp4_face"));
        // A new instance can only show the switches checked by reading the stored flags, which
        // proves they persist.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int id : ids) {
            assertTrue(((Switch) again.findViewById(id)).isChecked());
        }
        // The second click clears the flag, and the PrefsHelper from before sees the change at
        // once.
        again.findViewById(R.id.sound_switch).performClick();
        assertFalse(prefs.getBoolean("flag_sound"));
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        // Only built, not set up, so the cache dir is available for planting a file before any
        // screen computes the size.
        SettingActivity before = Robolectric.buildActivity(SettingActivity.class).get();
        // A file in a subfolder makes both the size count and the clearing reach into nested
        // directories.
        File cached = new File(before.getApplication().getExternalCacheDir(), "sub/cached.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = screen.findViewById(R.id.cache_size_tv);
        // 2048 bytes read as "(2.0", which matches 2048 / 1024 = 2.0 with one decimal.
        assertEquals("(2.0", size.getText().toString());

        screen.findViewById(R.id.clear_cache_view).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing finishes through the main looper, so it is idled before the file and the label
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
        assertEquals("(0.0", size.getText().toString());
    }

    @Test
    public void updateCheckSaysLatest() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.check_update_view).performClick();
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
