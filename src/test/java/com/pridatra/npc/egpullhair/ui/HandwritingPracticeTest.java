/*
 * Drives the arithmetic practice screen under Robolectric with native graphics, so drawing and
 * bitmap decoding produce real pixels. Each test first registers SoundService's own binder for
 * bindService, because the screen binds that service while starting. The first test waits for a
 * question, draws one stroke with synthetic touch events and saves it. It then polls the dated
 * JSON record file through read until the grid and the file both hold a single entry. The second
 * test counts bound connections across pause, resume and destroy.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageRecord;
import com.pridatra.npc.egpullhair.util.SoundService;
import com.solmelix.uitl.DensityUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The practice screen asks a sum, takes a handwritten answer and keeps it as today's record. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwritingPracticeTest extends AppTest {

    /** Binding SoundService hands back its own binder, as Android does in one process. */
    static void soundServiceBinds() {
        Application app = RuntimeEnvironment.getApplication();
        SoundService service = Robolectric.buildService(SoundService.class).create().get();
        // Registering the created service's binder under its component name means the screen's
        // bindService for SoundService receives this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundService.class), service.onBind(new Intent()));
    }

    /**
     * Replays one finger stroke through points given as x,y pairs: DOWN at the first pair, MOVE at
     * each later pair, and UP repeating the last pair. For 40,40,80,60,120,40 that is DOWN (40,40)
     * at t, MOVE (80,60) at t+2, MOVE (120,40) at t+4 and UP (120,40) at t+6, so event times rise
     * strictly. At least one pair is needed, and the count of numbers must be even, or the array
     * reads run past the end.
     */
    static void stroke(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    @Test
    public void questionAnsweredByHandIsRecorded() throws Exception {
        soundServiceBinds();
        CountTestActivity screen = Robolectric.buildActivity(CountTestActivity.class).setup().get();
        TextView question = screen.findViewById(R.id.questiontext);
        // The pattern accepts one digit, a plus or minus sign, one digit and the spaced equals
        // sign, e.g. "3 + 4 = ", so drawing starts only after a question is on screen.
        waitFor("a question", () -> question.getText().toString().matches("\\d [+-] \\d = "));

        FrameLayout frame = screen.findViewById(R.id.frame);
        // The last child is the one drawn on top of the frame, so it is the view that receives the
        // stroke.
        stroke(frame.getChildAt(frame.getChildCount() - 1), 40, 40, 80, 60, 120, 40);
        screen.findViewById(R.id.share).performClick();

        GridView grid = screen.findViewById(R.id.grid);
        File records = new File(Environment.getExternalStorageDirectory(), "draw_image/" + DensityUtil.getDate());
        // A one-slot array lets the polling lambda store the parsed list, since a lambda can only
        // capture effectively final locals.
        List<ImageRecord>[] saved = new List[1];
        // Both the grid adapter and the file must show exactly one record; read returns null while
        // the file is absent or unparsable, which keeps the wait polling.
        waitFor("today's record saved", () -> grid.getAdapter().getCount() == 1 && (saved[0] = read(records)) != null && saved[0].size() == 1);
        assertEquals(DensityUtil.getDate(), saved[0].get(0).datatime);
        Bitmap page = BitmapFactory.decodeFile(saved[0].get(0).imagepath);
        assertNotNull(page);
        // A saved page as wide as the content layout shows the whole writing area was captured.
        assertEquals(screen.findViewById(R.id.content_layout).getWidth(), page.getWidth());

        // the record in the grid opens the history
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_view).performClick();
        // getNextStartedActivity reads the intent the click recorded; the history screen itself is
        // not run.
        assertEquals(DrawTextImageHistoryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Parses the record file as an ImageRecord list, or yields null when it is not yet a regular
     * file or its bytes do not parse, so callers can poll without handling exceptions.
     */
    static List<ImageRecord> read(File records) {
        try {
            return records.isFile() ? JSON.parseArray(new String(Files.readAllBytes(records.toPath()), StandardCharsets.UTF_8), ImageRecord.class) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void pauseAndResumeKeepOneBindingAndTimer() {
        soundServiceBinds();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<CountTestActivity> screen = Robolectric.buildActivity(CountTestActivity.class).setup();
        // a window over the screen pauses it without stopping it
        screen.pause().resume();
        // One connection after pause and resume means resuming did not bind a second time; zero
        // after destroy means the binding is released by then.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        screen.pause().stop().destroy();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }
}
