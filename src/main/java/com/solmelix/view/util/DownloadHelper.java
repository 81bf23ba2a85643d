/*
 * Reads a download's status and byte counts by id through an Android DownloadManager. Each query
 * opens a cursor filtered to that id, reads the first row and closes the cursor in a finally
 * block; when no row matches, fixed fallback values are returned.
 */
package com.solmelix.view.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

public class DownloadHelper {

    private DownloadManager downloadManager;

    @SuppressLint("NewApi")
    public DownloadHelper(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    /**
     * Returns the named column of the first matching row as an int, or -1 when the id has no row.
     */
    @SuppressLint("NewApi")
    private int queryColumn(long downloadId, String columnName) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                return c.getInt(c.getColumnIndex(columnName));
            } else {
                return -1;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @SuppressLint("NewApi")
    public int[] queryProgress(long id) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = null;
        // Fallbacks are -1 bytes so far, -1 total size and status 0, returned unchanged when the
        // id matches no download.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                bytesAndStatus[0] = cursor.getInt(cursor
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = cursor.getInt(cursor
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Unlike the two size columns, the status column is looked up with getColumnIndex
                // rather than getColumnIndexOrThrow.
                bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bytesAndStatus;
    }

    /**
     * get the download's status
     *
     * @return DownloadManager.STATUS_* or -1
     */
    public int queryStatus(long downloadId) {
        return queryColumn(downloadId, DownloadManager.COLUMN_STATUS);
    }
}
