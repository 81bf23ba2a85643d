package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.db.ProviderUris;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 11, job 10: the template sticker strip lists its subject's rows of the local subject table. */
public class TemplateStickerStripTest extends AppTest {

    @Test
    public void stripListsTheSubjectRows() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        for (String id : new String[]{"0", "0", "7"}) {
            ContentValues row = new ContentValues();
            row.put("id", id);
            row.put("image", "sticker " + id);
            host.getContentResolver().insert(ProviderUris.myContentUri, row);
        }
        MadeEmojeFragment strip = new MadeEmojeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, strip).commitNow();
        AdapterView<?> list = strip.getView().findViewById(R.id.emojlist);
        // the fragment's subject is never set, so it shows subject 0
        assertEquals(2, list.getAdapter().getCount());
    }
}
