/*
 * Covers the book flow: the introduction screen reads a book page, shows its text and related
 * list, records the book in history, and starts the chapter list. The chapter list opens the
 * reader on the tapped chapter. The reader steps to the next and previous chapters, copies and
 * shares the chapter text, and closes on the last chapter. edit changes the page served for a host
 * so that edge cases appear in the parsed HTML. The read helper waits until a reader has text
 * before a test uses it.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.db.DatabaseHelper;
import com.pridatra.npc.egpullhair.model.BookChapter;
import com.pridatra.npc.egpullhair.model.BookDetail;
import com.solmelix.uitl.CacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A book's introduction, its chapter list and the reader. */
public class BookReadingTest extends AppTest {

    /**
     * Builds a reader from the intent and returns it only after its content view has non-empty
     * text.
     */
    static ContentActivity read(Intent intent) {
        ContentActivity reader = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        TextView text = reader.findViewById(R.id.content);
        waitFor("the chapter text", () -> text.getText().length() > 0);
        return reader;
    }

    @Test
    public void introductionOpensChaptersWhichOpenTheReader() {
        BookChapter book = new BookChapter();
        book.jtitle = "山海旅人";
        book.jhtml = "http://www.quanshu.net/book/1/";
        book.jimageurl = "http://www.quanshu.net/cover/1_120x160.jpg";
        // a listed book with neither cover nor link is left out
        edit("www.quanshu.net", (r, page) -> page.replace("<ul id=\"content1\">", "<ul id=\"content1\"><li><span>更多好书</span></li>"));
        IntordactionActivity intro = Robolectric.buildActivity(IntordactionActivity.class,
                new Intent().putExtra("INTENTKEY_key", book)).setup().get();
        View start = intro.findViewById(R.id.startcard);
        waitFor("the introduction", () -> start.getVisibility() == View.VISIBLE);
        assertEquals("一个少年走遍山海的故事。", ((TextView) intro.findViewById(R.id.intro)).getText().toString());
        assertEquals(3, ((RecyclerView) intro.findViewById(R.id.list1)).getAdapter().getItemCount());

        start.performClick();
        // getNextStartedActivity removes the intent, so each started screen can be read only once.
        Intent chapters = shadowOf(intro).getNextStartedActivity();
        // The first chapter link is the book URL followed by index.html.
        assertEquals("http://www.quanshu.net/book/1/index.html", ((BookDetail) chapters.getSerializableExtra("INTENTKEY_key")).jstarthtml);
        // Opening the introduction writes a subject row whose "image" column holds the book title.
        List<ContentValues> history = DatabaseHelper.getInstance(intro).readSubjects(
                DatabaseHelper.getInstance(intro).rawQuery("select * from db_table_name_subject", null));
        assertEquals("山海旅人", history.get(0).getAsString("image"));

        ChapterActivity list = Robolectric.buildActivity(ChapterActivity.class, chapters).setup().get();
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        waitFor("the chapters", () -> grid.getAdapter().getItemCount() == 3);
        // Taps the card of the second chapter (position 1), which links to 2.html.
        Screens.tap(grid, 1, R.id.card_view);
        Intent chapter = shadowOf(list).getNextStartedActivity();
        assertEquals("http://www.quanshu.net/book/1/2.html", ((BookChapter) chapter.getSerializableExtra("intentkey_value")).jhtml);

        ContentActivity reader = read(chapter);
        assertTrue(((TextView) reader.findViewById(R.id.content)).getText().toString().contains("山海旅人（第2章）第1段。"));
        // Reading a chapter stores its URL in the Name column of the first subject row.
        Cursor mark = DatabaseHelper.getInstance(reader).rawQuery("select * from db_table_name_subject", null);
        assertEquals("http://www.quanshu.net/book/1/2.html", DatabaseHelper.getInstance(reader).readSubjects(mark).get(0).getAsString("Name"));
    }

    @Test
    public void readerGoesOnAndBackAndCopiesAndShares() {
        BookChapter second = new BookChapter();
        second.jtitle = "第2章";
        second.jhtml = "http://www.quanshu.net/book/1/2.html";
        // a chapter cached only in part (the app stopped while writing it) is loaded again
        CacheUtil.save(RuntimeEnvironment.getApplication(), "{\"jcontent\":\"山海旅人", second.jhtml);
        ContentActivity reader = read(new Intent().putExtra("intentkey_value", second));
        View catalogue = reader.findViewById(R.id.menu_catalog);
        // isShown is true only if the view and all of its ancestors are visible.
        assertTrue("the bar shows the reader's title and menu", catalogue.isShown());
        catalogue.performClick();
        assertEquals(ChapterActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        reader.findViewById(R.id.down).performClick();
        assertEquals("http://www.quanshu.net/book/1/3.html",
                ((BookChapter) shadowOf(reader).getNextStartedActivity().getSerializableExtra("intentkey_value")).jhtml);
        // Moving on to the next chapter also closes the current reader.
        assertTrue(reader.isFinishing());

        // The previous reader finished, so a new one is opened on the same chapter.
        reader = read(new Intent().putExtra("intentkey_value", second));
        reader.findViewById(R.id.up).performClick();
        assertEquals("http://www.quanshu.net/book/1/1.html",
                ((BookChapter) shadowOf(reader).getNextStartedActivity().getSerializableExtra("intentkey_value")).jhtml);

        shadowOf(reader).clickMenuItem(R.id.menu_copy);
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The third paragraph is on the clipboard, so the full text was copied rather than the
        // cut-off cache.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("山海旅人（第2章）第3段。"));
        shadowOf(reader).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(reader).getNextStartedActivity();
        // Share goes through a chooser; the text is in the wrapped intent's EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("第3段"));

        BookChapter last = new BookChapter();
        last.jhtml = "http://www.quanshu.net/book/1/3.html";
        reader = read(new Intent().putExtra("intentkey_value", last));
        reader.findViewById(R.id.down).performClick();
        assertTrue("the last chapter's next is the index: the reader closes", reader.isFinishing());
        // Null means the down button started no screen.
        assertEquals(null, shadowOf(reader).getNextStartedActivity());
    }
}
