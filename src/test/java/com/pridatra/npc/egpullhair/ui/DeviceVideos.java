/*
 * A ContentProvider registered under the MediaStore authority, so the video screens'
 * ContentResolver calls reach it. install writes each path as an empty file on mounted external
 * storage and gives it a frame for metadata lookups. It then adds one row per path: id, title,
 * path, size and duration. query returns the full list or a single row by id and records each
 * cursor. delete removes rows by path, so a list query after a delete no longer shows that video.
 */
package com.pridatra.npc.egpullhair.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store for the video screens (Robolectric has none): the videos given, each a real
 * file on the external storage with a frame, each also at .../video/media/<id>, and no thumbnails; delete
 * removes the row by its _data.
 */
final class DeviceVideos extends ContentProvider {

    /**
     * Row layout: 0 id from 1, 1 title (file name without .mp4), 2 absolute path, 3 size in bytes,
     * 4 duration 3000 ms.
     */
    final List<Object[]> rows = new ArrayList<>();
    /** Every cursor a query handed out, to see that the screens close them. */
    final List<Cursor> cursors = new ArrayList<>();

    static DeviceVideos install(String... paths) throws IOException {
        // Marks external storage as mounted, so the screens read from it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceVideos store = new DeviceVideos();
        for (int i = 0; i < paths.length; i++) {
            File file = new File(Environment.getExternalStorageDirectory(), paths[i]);
            // The files are created empty; only the frames and rows describe them.
            file.getParentFile().mkdirs();
            file.createNewFile();
            Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            // Frames for times -1, 0 and 1, so a frame lookup at any of these times gets the 8x8
            // bitmap.
            for (long time = -1; time <= 1; time++) {
                ShadowMediaMetadataRetriever.addFrame(file.getPath(), time, frame);
            }
            // For example, the second path "a/b.mp4" gives {2, "b", its full path, 2048L, 3000}.
            store.rows.add(new Object[]{i + 1, file.getName().replace(".mp4", ""), file.getPath(), 1024L * (i + 1), 3000});
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        return store;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The columns are fixed; projection, selection and sort order are ignored.
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION});
        String all = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString();
        for (Object[] row : rows) {
            // Exact match on the external video URI (all rows) or that URI plus "/" and the id
            // (one row); any other URI gives an empty cursor.
            if (uri.toString().equals(all) || uri.toString().equals(all + "/" + row[0])) {
                c.addRow(row);
            }
        }
        cursors.add(c);
        return c;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int before = rows.size();
        // The first selection argument must be the file path matched against column 2.
        rows.removeIf(r -> r[2].equals(args[0]));
        // Returns how many rows were removed.
        return before - rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return "video/mp4";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
