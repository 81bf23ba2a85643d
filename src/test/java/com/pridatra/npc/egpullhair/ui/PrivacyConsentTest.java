/*
 * Launches the home screen on a first run and works the consent dialog it shows. The first test
 * clicks both links in the dialog's message and checks the page each one opens. It then agrees,
 * checks the stored mark and the permission request, and launches home again to see no second
 * consent dialog. The second test refuses and checks that the activity finishes and no mark is
 * stored.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.AppTest;
import com.solmelix.uitl.PrefsHelper;
import com.tdpanda.npclib.www.dialog.PrivateRuleDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The first-run consent to the user agreement and the privacy policy. */
public class PrivacyConsentTest extends AppTest {

    /**
     * Depth-first search for a text view. Text starting with 《 matches any view that contains it,
     * so a bracketed title finds the whole message. Other text must match exactly, which keeps 同意
     * from matching 不同意.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && (((TextView) view).getText().toString().equals(text) || text.startsWith("《"))
                && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog consentDialog() {
        // Picks the consent dialog among all shown dialogs; get() throws if none was shown.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PrivateRuleDialog).findFirst().get();
    }

    /**
     * Counts over every dialog shown during the test, so a second launch that showed the dialog
     * again would give 2.
     */
    private static long consentDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PrivateRuleDialog).count();
    }

    @Test
    public void agreeingStoresTheMarkAsksForPermissionsAndIsNotAskedAgain() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog dialog = consentDialog();
        View root = dialog.getWindow().getDecorView();
        TextView message = find(root, "《隐私政策》");
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Calling the spans directly runs the code a tap on each link runs; each must start a view
        // of its own page.
        links[0].onClick(message);
        assertEquals("http://app.example//web/about_egpull_rule.html", shadowOf(home).getNextStartedActivity().getDataString());
        links[1].onClick(message);
        assertEquals("http://app.example/web/privacy_policy.html", shadowOf(home).getNextStartedActivity().getDataString());

        find(root, "同意").performClick();
        // The mark is 1 after agreeing, and the second launch below shows no new dialog with it
        // stored.
        assertEquals(1, PrefsHelper.getInstance(home).getInt("APP_LOAD_MARK"));
        assertEquals(5, shadowOf(home).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));

        // Only the first launch's dialog may be counted, so a count of 1 proves this launch asked
        // nothing.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(1, consentDialogs());
    }

    @Test
    public void refusingClosesTheApp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        find(consentDialog().getWindow().getDecorView(), "不同意").performClick();
        assertTrue(home.isFinishing());
        // Refusing stores no mark, so it still reads 0.
        assertEquals(0, PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).getInt("APP_LOAD_MARK"));
    }
}
