/*
 * Writes real JPEG practice records for two days, saves each day's list through
 * CountTestActivity.saveJson, and opens the drawing history screen. The test then checks that each
 * day row shows its formatted date and the right number of pictures. Native graphics mode makes
 * the JPEG compression produce real files.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The drawing history shows the saved practice records grouped by their day. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingHistoryTest extends AppTest {

    /**
     * Writes count 40x40 JPEGs named day_i.jpg into dir and returns a JSON array of ImageRecords
     * with each file's path and the day.
     */
    static String records(File dir, String day, int count) throws Exception {
        List<ImageRecord> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File jpg = new File(dir, day + "_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(jpg)) {
                Bitmap.createBitmap(40, 40, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ImageRecord r = new ImageRecord();
            r.imagepath = jpg.getPath();
            r.datatime = day;
            list.add(r);
        }
        return JSON.toJSONString(list);
    }

    @Test
    public void savedRecordsAreShownByDay() throws Exception {
        HandwritingPracticeTest.soundServiceBinds();
        File dir = new File(Environment.getExternalStorageDirectory(), CountTestActivity.imageDirName);
        dir.mkdirs();
        // Two records for the first day, one for the second.
        CountTestActivity.saveJson(records(dir, "20201101", 2), dir.getPath(), "20201101");
        CountTestActivity.saveJson(records(dir, "20201102", 1), dir.getPath(), "20201102");

        DrawTextImageHistoryActivity screen = Robolectric.buildActivity(DrawTextImageHistoryActivity.class).setup().get();
        ListView days = screen.findViewById(R.id.listview);
        waitFor("the days listed", () -> days.getAdapter() != null && days.getAdapter().getCount() == 2);
        // A TreeMap sorts by date text, so the check does not depend on row order.
        Map<String, Integer> shown = new TreeMap<>();
        for (int i = 0; i < 2; i++) {
            View day = days.getAdapter().getView(i, null, days);
            GridView pictures = day.findViewById(R.id.customgridview);
            // The day label is reformatted from 20201101 to 2020-11-01, the key the final check
            // expects.
            shown.put(((TextView) day.findViewById(R.id.m_time)).getText().toString(), pictures.getAdapter().getCount());
        }
        assertEquals("{2020-11-01=2, 2020-11-02=1}", shown.toString());
    }
}
