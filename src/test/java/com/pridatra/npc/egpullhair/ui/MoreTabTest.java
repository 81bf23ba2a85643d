/*
 * Drives the home shell's more tab against served data. It waits for the wallpaper, face and book
 * lists to fill, then taps their cells and the banner's app page and checks the started activity
 * and its extra. It then checks reading history, the face switch, the version toast and cache
 * clearing, and the mushroom faces screen. Finally it checks that RecommendTask does not cache a
 * page with no recommendations. Loads finish asynchronously, so every list check polls through
 * waitFor before asserting.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.db.DatabaseHelper;
import com.pridatra.npc.egpullhair.model.BookChapter;
import com.pridatra.npc.egpullhair.model.BookDetail;
import com.pridatra.npc.egpullhair.task.BookListener;
import com.pridatra.npc.egpullhair.task.RecommendTask;
import com.pridatra.npc.egpullhair.model.ImageItem;
import com.solmelix.baseactivity.WebViewActivity;
import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.view.ConvenientBanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The home shell's more tab (MoreFragment). */
public class MoreTabTest extends AppTest {

    /**
     * Generic findViewById infers RecyclerView here, sparing each caller a cast.
     */
    static RecyclerView list(AppCompatActivity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void wallpapersFacesBannerAndRecommendedBooks() {
        // The preference is set before the home screen is built, so the tab sees it when it loads.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("adview_tag", true);
        // a home page cached only in part (the app stopped while writing it) is loaded again
        CacheUtil.save(RuntimeEnvironment.getApplication(), "{\"j_frecomed\":[{\"jtitle\":\"山海", "http://www.quanshu.net/");
        HomeActivity host = Screens.home(R.id.tab_more);
        RecyclerView bizhi = list(host, R.id.rv_bizhi);
        RecyclerView faces = list(host, R.id.rv_mogtou);
        RecyclerView books = list(host, R.id.rv_new);
        // All three counts must hold in the same poll: 8 wallpapers, 18 faces and 8 books from the
        // served pages.
        waitFor("wallpapers, faces and books", () -> bizhi.getAdapter().getItemCount() == 8
                && faces.getAdapter().getItemCount() == 18 && books.getAdapter().getItemCount() == 8);
        // These two lists are filled by the time the others are, so they are checked directly
        // without a wait.
        assertEquals(6, list(host, R.id.rv2).getAdapter().getItemCount());
        assertEquals(2, list(host, R.id.rv3).getAdapter().getItemCount());

        // Tapping a cell's container starts the wallpaper detail screen, and the ImageItem under
        // intentkey_value carries the detail page in imgTypeUrl.
        Screens.tap(bizhi, 0, R.id.container);
        Intent wallpaper = shadowOf(host).getNextStartedActivity();
        assertEquals(BIzhiInfoActivity.class.getName(), wallpaper.getComponent().getClassName());
        assertEquals("http://sj.zol.com.cn/bizhi/detail_1.html", ((ImageItem) wallpaper.getSerializableExtra("intentkey_value")).imgTypeUrl);
        // The first book row is shown and its cover awaited before tapping, so its view holder
        // exists and the image load has finished.
        Screens.show(books, 0);
        ImageView cover = books.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview);
        waitFor("the first book's cover", () -> cover.getDrawable() != null);
        Screens.tap(books, 0, R.id.container);
        Intent book = shadowOf(host).getNextStartedActivity();
        assertEquals(IntordactionActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("http://www.quanshu.net/book/1/", ((BookChapter) book.getSerializableExtra("INTENTKEY_key")).jhtml);
        host.findViewById(R.id.fab_mogtou).performClick();
        assertEquals(MgtouFaceActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // the banner: [ad, the app's page, ad]; tapping the page opens it
        ViewPager pages = (ViewPager) ((ConvenientBanner) host.findViewById(R.id.convenientBanner)).getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());
        // Only the pager's created children are walked. The app's own page is the one whose L_1
        // view is gone, and only that page is clicked.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).findViewById(R.id.L_1).getVisibility() == View.GONE) {
                pages.getChildAt(i).performClick();
            }
        }
        // A WebViewActivity start carrying the page's URL in intenturlkey confirms that the
        // clicked child was the app page.
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://android.myapp.com/myapp/detail.htm?apkName=com.example.app", web.getStringExtra("intenturlkey"));

        // with a refresh under way, the books scrolled to their end still show the last one
        ((SwipeRefreshLayout) host.findViewById(R.id.lay_refresh)).setRefreshing(true);
        // A smooth scroll can stop short, so the scroll is reissued each time the list goes idle
        // before position 7, the eighth book, is the last visible row.
        waitFor("the books' end", () -> {
            if (books.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                if (((LinearLayoutManager) books.getLayoutManager()).findLastVisibleItemPosition() == 7) {
                    return true;
                }
                books.smoothScrollToPosition(7);
            }
            return false;
        });
        // Tapping index 7 while refreshing still opens the eighth book's page, so the last row
        // stays a tappable book.
        Screens.tap(books, 7, R.id.container);
        assertEquals("http://www.quanshu.net/book/8/", ((BookChapter) shadowOf(host).getNextStartedActivity().getSerializableExtra("INTENTKEY_key")).jhtml);
    }

    @Test
    public void historyResumesReadingAndSettingsWork() throws Exception {
        // The row uses the subject table's columns, and Name holds the chapter page that the
        // history tap must reopen.
        ContentValues row = new ContentValues();
        row.put("image_id", "http://www.quanshu.net/cover/2_120x160.jpg");
        row.put("image", "书二");
        row.put("tags", "http://www.quanshu.net/book/2/index.html");
        row.put("Name", "http://www.quanshu.net/book/2/2.html");
        row.put("real_Answer", "第2章");
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).insertRow(row, "db_table_name_subject");
        // A 2048-byte file in the external cache shows as "(2.0KB)" in the cache-size label, and
        // clearing must delete it.
        File junk = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "junk/a.bin");
        junk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[2048]);
        }
        HomeActivity host = Screens.home(R.id.tab_more);
        RecyclerView history = list(host, R.id.rv_history);
        waitFor("the reading history", () -> history.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, host.findViewById(R.id.tv_history).getVisibility());
        // The history tap opens the reader with a BookChapter under intentkey_value, whereas the
        // book list above uses INTENTKEY_key.
        Screens.tap(history, 0, R.id.container);
        Intent reader = shadowOf(host).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("http://www.quanshu.net/book/2/2.html", ((BookChapter) reader.getSerializableExtra("intentkey_value")).jhtml);

        ((Switch) host.findViewById(R.id.switch_face)).setChecked(true);
        assertEquals(true, PrefsHelper.getInstance(host).getBoolean("flag_face"));
        host.findViewById(R.id.tv_last_version).performClick();
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

        TextView size = host.findViewById(R.id.tv_cache_size);
        assertEquals("(2.0KB)", size.getText().toString());
        host.findViewById(R.id.tv_cancel_color_mode).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(junk.exists());
        assertEquals("(0.0KB)", size.getText().toString());
    }

    @Test
    public void mushroomFacesScreenListsTheFaces() {
        // The faces screen adds its fragment after setup, so the list is looked up only once a
        // fragment exists.
        MgtouFaceActivity faces = Robolectric.buildActivity(MgtouFaceActivity.class).setup().get();
        waitFor("the faces screen", () -> !faces.getSupportFragmentManager().getFragments().isEmpty());
        RecyclerView list = faces.findViewById(R.id.recyclerView);
        // twenty faces and the ad cell at 6
        waitFor("the faces", () -> list.getAdapter().getItemCount() >= 21);
    }

    @Test
    public void aHomePageWithoutRecommendationsIsNotCached() {
        // RecommendTask fetches this page and reports through onBookDetail. got is a one-slot
        // array so the anonymous listener can set it.
        String page = "http://www.quanshu.net/book/1/index.html";
        BookDetail[] got = new BookDetail[1];
        new RecommendTask(RuntimeEnvironment.getApplication(), new BookListener() {
            @Override
            public void onBookList(java.util.List<BookChapter> list) {
            }

            @Override
            public void onBookDetail(BookDetail detail) {
                got[0] = detail;
            }
        }).execute(page);
        // The task runs asynchronously, so the test waits for the callback before reading the
        // detail.
        waitFor("the recommendations", () -> got[0] != null);
        assertEquals(0, got[0].j_frecomed.size());
        // With zero recommendations the page must not be written to CacheUtil, so a later load
        // fetches it again.
        assertFalse(CacheUtil.exists(RuntimeEnvironment.getApplication(), page));
    }
}
