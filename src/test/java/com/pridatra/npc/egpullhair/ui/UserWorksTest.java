/*
 * Opens the user-works screen in its three entry forms and checks its tab lists against the seeded
 * posts. An openId string gives one tab titled TA的作品 holding that user's five posts. A post's
 * author link gives that author's five posts. The int 1, with a stored OpenId, gives two tabs of
 * one's own works, and every post in the second tab has an errmsg. tabs gathers each list's
 * adapter data from the DynamicFragments that have views, and allBy checks each post's author.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.DymicInfoAdapter;
import com.pridatra.npc.egpullhair.model.VideoInfo;
import com.pridatra.npc.egpullhair.ui.fragment.DynamicFragment;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A user's works page, opened with an openId, a post, or (for one's own) the int 1. */
public class UserWorksTest extends AppTest {

    private static UserWorksActivity open(Intent intent) {
        return Robolectric.buildActivity(UserWorksActivity.class, intent).setup().get();
    }

    /** The posts each tab's list shows, in tab order. */
    private static List<List<VideoInfo>> tabs(UserWorksActivity screen) {
        // Fragments without a view are skipped, so a tab whose view does not exist yet adds no
        // entry, and the size checks keep waiting.
        List<List<VideoInfo>> tabs = new ArrayList<>();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof DynamicFragment && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(R.id.recyclerView);
                tabs.add(((DymicInfoAdapter) list.getAdapter()).getData());
            }
        }
        return tabs;
    }

    /**
     * An empty list passes, so callers first wait for a non-zero size.
     */
    private static void allBy(String openId, List<VideoInfo> posts) {
        for (VideoInfo post : posts) {
            assertEquals(openId, post.user.openId);
        }
    }

    @Test
    public void byOpenIdFromAListRow() {
        UserWorksActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), UserWorksActivity.class)
                .putExtra("INTENTKEY_key", "wxo_10000004_tuzi"));
        assertEquals("TA的作品", screen.getSupportActionBar().getTitle());
        // tabs is rebuilt on every poll, so the wait sees fragments created after setup.
        waitFor("the works", () -> tabs(screen).size() == 1 && tabs(screen).get(0).size() == 5);
        allBy("wxo_10000004_tuzi", tabs(screen).get(0));
    }

    @Test
    public void fromAPostItsAuthorsWorks() throws Exception {
        DymicInfoActivity post = PostDetailTest.open(Posts.post("3"), "");
        post.findViewById(R.id.user_all_works).performClick();
        // The author link's intent is fed straight into a new screen, so the test follows whatever
        // extras the post put into it.
        UserWorksActivity screen = open(shadowOf(post).getNextStartedActivity());
        waitFor("the works", () -> tabs(screen).size() == 1 && tabs(screen).get(0).size() == 5);
        allBy("wxo_10000003_mogu", tabs(screen).get(0));
    }

    @Test
    public void ownWorksWithTheRejectedTab() {
        // The stored OpenId decides whose works the int-1 form loads.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("OpenId", "wxo_10000005_laoba");
        UserWorksActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), UserWorksActivity.class)
                .putExtra("INTENTKEY_key", 1));
        assertEquals("我的作品", screen.getSupportActionBar().getTitle());
        waitFor("both tabs", () -> tabs(screen).size() == 2 && !tabs(screen).get(0).isEmpty() && !tabs(screen).get(1).isEmpty());
        assertEquals(4, tabs(screen).get(0).size());
        assertEquals(2, tabs(screen).get(1).size()); // the seed's two posts the review turned down
        allBy("wxo_10000005_laoba", tabs(screen).get(0));
        allBy("wxo_10000005_laoba", tabs(screen).get(1));
        // Each post in the second tab carries a non-empty errmsg.
        assertTrue(tabs(screen).get(1).stream().allMatch(p -> !p.errmsg.isEmpty()));
    }
}
