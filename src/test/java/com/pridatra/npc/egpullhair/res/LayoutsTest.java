/*
 * Inflates every file in src/main/res/layout with the app theme and collects each runtime failure,
 * so that a single run reports all broken layouts instead of stopping at the first one.
 */
package com.pridatra.npc.egpullhair.res;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pridatra.npc.egpullhair.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates, with the view classes it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // Wrapping the application in AppTheme gives views the theme attributes their layouts
        // refer to.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> broken = new ArrayList<>();
        // The path is relative to the working directory, so the test must run from the module's
        // folder.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            try {
                // The FrameLayout parent lets layout params be built without attaching; a file
                // with no R.layout field throws a checked exception, which is not collected and
                // fails the test directly.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false);
            } catch (RuntimeException e) {
                broken.add(name + ": " + e);
            }
        }
        assertEquals("[]", broken.toString());
    }
}
