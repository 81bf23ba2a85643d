/*
 * Checks that the sticker strip fragment lists only one subject's rows from the content provider,
 * and that a tap hands the row to its host through OnValuesSetListener. Each test inserts the same
 * three rows before adding the fragment, so the expected counts follow from how many rows carry
 * the chosen id.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.db.ProviderUris;
import com.pridatra.npc.egpullhair.view.OnValuesSetListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The template sticker strip lists its subject's rows of the local subject table. */
public class TemplateStickerStripTest extends AppTest {

    /** Two rows of subject 0 and one of subject 7 in the local subject table. */
    private static void subjectRows(FragmentActivity host) {
        // The repeat gives subject 0 two rows and subject 7 one, so each subject has its own
        // count, and a filter that mixed them would fail the asserts.
        for (String id : new String[]{"0", "0", "7"}) {
            ContentValues row = new ContentValues();
            row.put("id", id);
            row.put("image", "sticker " + id);
            host.getContentResolver().insert(ProviderUris.myContentUri, row);
        }
    }

    @Test
    public void stripListsTheSubjectRows() {
        // A plain FragmentActivity does not implement OnValuesSetListener, so this test looks only
        // at the list.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        subjectRows(host);
        MadeEmojeFragment strip = new MadeEmojeFragment();
        // commitNow adds the fragment synchronously, so its view exists when the next line looks
        // it up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, strip).commitNow();
        AdapterView<?> list = strip.getView().findViewById(R.id.emojlist);
        // no subject is given, so it shows subject 0
        assertEquals(2, list.getAdapter().getCount());
    }

    /** A maker-like host: it takes the row a tap on the strip picks. */
    public static class Host extends FragmentActivity implements OnValuesSetListener {
        /**
         * Collects each ContentValues the strip passes back, in call order.
         */
        final List<ContentValues> picked = new ArrayList<>();

        @Override
        public void onValuesSet(ContentValues map, int type) {
            picked.add(map);
        }
    }

    @Test
    public void stripShowsTheGivenSubjectAndHandsTheTappedRowToItsHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        subjectRows(host);
        MadeEmojeFragment strip = new MadeEmojeFragment();
        Bundle args = new Bundle();
        // The subject id goes into the fragment arguments as an int under intentkey_value; with 7,
        // the strip should show only the one row of subject 7.
        args.putInt("intentkey_value", 7);
        strip.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, strip).commitNow();
        AdapterView<?> list = strip.getView().findViewById(R.id.emojlist);
        assertEquals(1, list.getAdapter().getCount());
        // performItemClick with the row view at position 0 goes through the list's item-click
        // listener, which must reach onValuesSet on the host.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(1, host.picked.size());
        assertEquals("sticker 7", host.picked.get(0).getAsString("image"));
    }
}
