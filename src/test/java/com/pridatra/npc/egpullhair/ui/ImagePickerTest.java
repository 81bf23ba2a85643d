/*
 * Replaces the platform media store with MediaStoreProvider, an in-memory SQLite table behind the
 * "media" authority. Before each test it adds three real PNGs: a.png and b.png in Camera and c.png
 * in Screenshots, added at times 1, 2 and 3. The picker lists them newest first behind a leading
 * camera tile, so grid positions 1, 2 and 3 hold c, b and a. Tests drive the picker through grid
 * taps and the commit button, then read the chosen file names back from the result intent.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.bean.Folder;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.bean.Image;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The multi-image picker lists the media store's pictures by folder and returns the choice. */
public class ImagePickerTest extends AppTest {

    /** The media store's Images table, which Robolectric does not have: SQLite behind the "media" authority. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * One in-memory database per provider instance, created in onCreate and kept only as long
         * as the provider object.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names match MediaStore's DATA, DISPLAY_NAME, DATE_ADDED and SIZE constants,
            // so both addPicture's rows and the picker's queries resolve against this table.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " date_added INTEGER, _size INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The Uri is ignored: every query hits the images table with the caller's projection,
            // selection and sort order, so SQLite performs the date ordering.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the inserted Uri; on a failed insert SQLite returns
            // -1, which would become the appended id.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts a real PNG into the folder and its row into the media store; newer pictures are added later. */
    static void addPicture(String folder, String name, long added) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Each folder name becomes a subdirectory of the app's external files directory, created
        // if absent.
        File dir = new File(context.getExternalFilesDir(null), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The fill colour is derived from added, so the three pictures differ in their pixels.
        bitmap.eraseColor(0xFF000000 | (int) (added * 0x2F4F));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.DATE_ADDED, added);
        // The size is read after the stream has closed, so it is the length of the finished PNG.
        row.put(MediaStore.Images.Media.SIZE, file.length());
        // This insert reaches MediaStoreProvider only because pictures() registered it under
        // "media" beforehand.
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Before
    public void pictures() throws IOException {
        // Registration must come before the inserts below; the times 1, 2 and 3 make c.png the
        // newest and a.png the oldest.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        addPicture("Camera", "a.png", 1);
        addPicture("Camera", "b.png", 2);
        addPicture("Screenshots", "c.png", 3);
    }

    private static MultiImageSelectorActivity open(int mode, int max) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class)
                .putExtra("select_count_mode", mode).putExtra("max_select_count", max);
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
        // Four items are the camera tile plus the three pictures, so the wait passes only once all
        // pictures have loaded.
        waitFor("the pictures", () -> grid(picker).getCount() == 4);
        return picker;
    }

    /** The picture grid, first in the fragment's view. */
    static GridView grid(Activity picker) {
        // Walks from image_grid to its first child and then to that child's first child, so a
        // change in the fragment's view order breaks it.
        return (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.image_grid)).getChildAt(0)).getChildAt(0);
    }

    private static void tap(GridView grid, int position) {
        // Taking the laid-out child at the same index as the position assumes nothing has
        // scrolled, which holds for these few items; the position doubles as the row id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static List<String> result(Activity picker) {
        // Asserting RESULT_OK here makes every caller also check that the picker confirmed instead
        // of cancelling.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<Image> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("select_result");
        List<String> names = new ArrayList<>();
        for (Image image : chosen) {
            names.add(new File(image.path).getName());
        }
        return names;
    }

    @Test
    public void multiSelectUpToTheLimitByFolder() {
        MultiImageSelectorActivity picker = open(1, 2);
        GridView grid = grid(picker);
        // A null item marks the camera tile at position 0; real pictures start at 1, newest first.
        assertNull("the camera tile comes first", grid.getAdapter().getItem(0));
        assertEquals("c.png", new File(((Image) grid.getAdapter().getItem(1)).path).getName());

        tap(grid, 1);
        tap(grid, 2);
        // The third tap, on a.png, would exceed the limit of 2, so it is refused with the toast
        // and the count stays 2/2.
        tap(grid, 3);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        TextView commit = picker.findViewById(R.id.commit);
        assertEquals("完成(2/2)", commit.getText().toString());
        // Tapping b.png a second time deselects it, leaving only c.png.
        tap(grid, 2);
        assertEquals("完成(1/2)", commit.getText().toString());
        commit.performClick();
        assertFalse("multi mode confirms more than one picture only", picker.isFinishing());

        // The folder button is the second child of the grid's parent.
        TextView folders = (TextView) ((ViewGroup) grid.getParent()).getChildAt(1);
        folders.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) popup.getContentView();
        // Screenshots holds the newest picture, so it precedes Camera and Camera lands at row 2.
        assertEquals("all, then the folders newest first", 3, rows.getCount());
        assertEquals("Camera", ((Folder) rows.getAdapter().getItem(2)).name);
        rows.performItemClick(null, 2, 2);
        assertEquals("Camera", folders.getText().toString());
        // Both the adapter count and the laid-out child count must reach 2, because tap uses the
        // child view; the Camera grid has no camera tile.
        waitFor("the folder's pictures", () -> grid.getCount() == 2 && grid.getChildCount() == 2);
        // Position 0 in Camera is b.png, its newer picture, while c.png stays selected from the
        // other folder.
        tap(grid, 0);

        commit.performClick();
        assertTrue(picker.isFinishing());
        // The result holds c.png, chosen in Screenshots, and b.png, chosen in Camera.
        assertEquals("[c.png, b.png]", result(picker).toString());
    }

    @Test
    public void selectionOutlastsARotation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class)
                .putExtra("select_count_mode", 1).putExtra("max_select_count", 9);
        ActivityController<MultiImageSelectorActivity> screen = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup();
        waitFor("the pictures", () -> grid(screen.get()).getCount() == 4);
        // Positions 1 and 3 are c.png and a.png.
        tap(grid(screen.get()), 1);
        tap(grid(screen.get()), 3);

        // recreate destroys and rebuilds the activity as a configuration change does, so the count
        // shown next proves the selection survived.
        MultiImageSelectorActivity picker = screen.recreate().get();
        waitFor("the pictures again", () -> grid(picker).getCount() == 4);
        TextView commit = picker.findViewById(R.id.commit);
        assertEquals("完成(2/9)", commit.getText().toString());
        commit.performClick();
        assertTrue(picker.isFinishing());
        assertEquals("[c.png, a.png]", result(picker).toString());
    }

    @Test
    public void singleSelectReturnsAtOnce() {
        MultiImageSelectorActivity picker = open(0, 9);
        // Mode 0 hides the commit button, so a single tap must confirm on its own.
        assertEquals(View.GONE, picker.findViewById(R.id.commit).getVisibility());
        tap(grid(picker), 3);
        assertTrue(picker.isFinishing());
        // Position 3 was a.png, the oldest picture.
        assertEquals("[a.png]", result(picker).toString());
    }
}
