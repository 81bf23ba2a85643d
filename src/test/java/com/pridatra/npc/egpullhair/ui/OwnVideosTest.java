/*
 * Opens UserInfosActivity for an OpenId stored in preferences before the screen is built; the
 * served self-video list decides what it shows. One test refreshes and checks that the list is
 * replaced rather than appended, counting served video_getselfvideo requests to know a reload ran.
 * The other checks that an empty list shows the no-data view, whose click opens the GIF screen and
 * finishes this one.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.VideoAdapter;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The signed-in user's own videos (UserInfosActivity). */
public class OwnVideosTest extends AppTest {

    private static UserInfosActivity open(String openId) {
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("OpenId", openId);
        return Robolectric.buildActivity(UserInfosActivity.class).setup().get();
    }

    private static VideoAdapter adapter(UserInfosActivity screen) {
        return (VideoAdapter) ((RecyclerView) screen.findViewById(R.id.rv_list)).getAdapter();
    }

    /**
     * Counts the served requests that contain video_getselfvideo, so a rise shows that a reload
     * reached the server.
     */
    private long loads() {
        return server.servedRequests().stream().filter(r -> r.contains("video_getselfvideo")).count();
    }

    @Test
    public void ownVideosListAndRefreshWithoutDuplicates() {
        UserInfosActivity screen = open("wxo_10000001_xiaolu");
        waitFor("the videos", () -> adapter(screen).getItems().size() == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.noDataView).getVisibility());
        long before = loads();
        screen.onRefresh();
        waitFor("the reload", () -> loads() > before);
        // Otherwise the following wait could pass on the indicator's state from before the reload.
        shadowOf(Looper.getMainLooper()).idle(); // the refresh indicator goes on first
        SwipeRefreshLayout refresh = screen.findViewById(R.id.refresh);
        waitFor("the reloaded list", () -> !refresh.isRefreshing());
        // Still 2 after the reload, so the reloaded items replace the list instead of being added
        // to it.
        assertEquals(2, adapter(screen).getItems().size());
    }

    @Test
    public void emptyListLeadsToTheGifScreen() {
        // This OpenId gets an empty video list from the server.
        UserInfosActivity screen = open("h10_no_videos");
        View empty = screen.findViewById(R.id.noDataView);
        waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        empty.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GridViewActivity.class.getName(), next.getComponent().getClassName());
        // Tapping the empty view both starts GridViewActivity and finishes this screen.
        assertEquals(true, screen.isFinishing());
    }
}
