/*
 * Checks the app-update flow against the test server's update reply: home asks on start, and the
 * mine tab's CheckUpdate row asks on tap. The installed versionCode is set through the
 * package-manager shadow before each check. With the same reply, that version yields a dialog with
 * its later button hidden at 1, a current-version message at 12, and an offer with both buttons at
 * 6. The helpers follow the dialog's update button to the DownService start intent, then run that
 * service until it opens the installer on the downloaded file.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.solmelix.uitl.DownService;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

/** The update check on the home start and from the mine tab. */
public class UpdateCheckTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void consented() {
        // Stores APP_LOAD_MARK as 1 before every test, so each home start sees the consented
        // state.
        PrefsHelper.getInstance(app).putInt("APP_LOAD_MARK", 1);
    }

    private void installedVersion(int code) {
        // Writes versionCode straight into the package info Robolectric keeps for this app, so
        // later reads of the installed version see that code.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }

    private Dialog dialogShown(HomeActivity home) {
        waitFor("the update reply", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The download the dialog starts, for the file the reply names. */
    private Intent assertDownloads(Intent service) {
        assertEquals(DownService.class.getName(), service.getComponent().getClassName());
        // The extra "value" is a Map, and its "path" entry must be the APK location named in the
        // reply.
        assertEquals("http://app.example/download/egpull-1.2.0.apk", ((Map<?, ?>) service.getSerializableExtra("value")).get("path"));
        return service;
    }

    /** DownService fetches the file and opens the installer on it. */
    private void assertInstalls(Intent service) {
        // create followed by startCommand(0, 1) drives the service as a start with flags 0 and
        // start id 1.
        Robolectric.buildService(DownService.class, service).create().startCommand(0, 1);
        // peekNextStartedActivity does not consume the intent, so the next line can still take it
        // with getNextStartedActivity.
        waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        // A non-empty file under the cache's download folder shows the body was written before the
        // installer was opened.
        assertTrue(new File(app.getCacheDir(), "download/egpull-1.2.0.apk").length() > 0);
    }

    @Test
    public void homeOffersAForcedUpdateWhoseUpdateButtonDownloads() {
        installedVersion(1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog dialog = dialogShown(home);
        // The check must appear among the requests the server received over TLS, recorded as
        // method plus host and path.
        assertTrue("the check goes over HTTPS", server.servedOverTls().contains("POST app.example/getUrl/updataApp.php"));
        TextView later = dialog.findViewById(R.id.confirm_leave_top_btn);
        TextView update = dialog.findViewById(R.id.confirm_cancle_top_btn);
        assertTrue(((TextView) dialog.findViewById(R.id.confirm_tv_dialog_title)).getText().toString().contains("新增贴纸相机"));
        // With the later button gone, 立即更新 is the only way out of the dialog.
        assertEquals(View.GONE, later.getVisibility());
        assertEquals("立即更新", update.getText().toString());
        update.performClick();
        assertFalse(dialog.isShowing());
        assertInstalls(assertDownloads(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void mineSaysCurrentOrOffersTheUpdate() {
        // At version 12 the installed app counts as current for both home's start check and the
        // tab's check.
        installedVersion(12);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_mine).performClick();
        // Idling the main looper lets the tab switch finish, so CheckUpdate is in the hierarchy
        // when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View checkUpdate = home.findViewById(R.id.CheckUpdate);
        // Home still makes its own start check; waiting for that check and idling again keeps its
        // reply from being taken for the tab's reply.
        waitFor("home's check", () -> server.servedRequests().contains("POST app.example/getUrl/updataApp.php"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("home shows nothing when current",
                ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.support.v7.app.AlertDialog));

        checkUpdate.performClick();
        waitFor("the reply", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("已经是最新版本了", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The tab's check goes to a different host than home's, and it too must go over TLS.
        assertTrue("the check goes over HTTPS", server.servedOverTls().contains("POST app.backend.example/getUrl/updataApp.php"));

        // Lowering the version to 6 turns the same reply into an update offer; Button2 stays
        // visible here, unlike in home's dialog at version 1, and Button3 starts the download.
        installedVersion(6);
        checkUpdate.performClick();
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.Button3) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.Button2).getVisibility());
        dialog.findViewById(R.id.Button3).performClick();
        assertDownloads(shadowOf(app).getNextStartedService());
    }
}
