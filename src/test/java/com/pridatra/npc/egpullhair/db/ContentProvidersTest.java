/*
 * Exercises the two providers whose URIs ProviderUris holds, through the application's
 * ContentResolver, the way another program would. The @Before step forces each provider to be
 * created; the tests then insert, query, update and delete rows keyed by the id column, checking
 * the counts the resolver reports and, for subjects, the row as DatabaseHelper reads it from
 * db_table_name_subject. The last test checks that an unknown column makes insert throw
 * SQLException and stores nothing.
 */
package com.pridatra.npc.egpullhair.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pridatra.npc.egpullhair.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Another program reads and writes the app's tables through the two providers the manifest
 * declares (Robolectric registers them from the manifest).
 */
public class ContentProvidersTest extends AppTest {

    private ContentResolver resolver;

    /** Android creates all of the app's providers when its process starts; Robolectric creates each on first use. */
    @Before
    public void startTheProvidersAsTheProcessDoes() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (Uri uri : new Uri[]{ProviderUris.myContentUri, ProviderUris.subjectTypeUri}) {
            // Acquiring a client is enough to instantiate the provider, so the client is closed at
            // once.
            resolver.acquireContentProviderClient(uri).close();
        }
    }

    /**
     * Rows carry only the id and Name columns; the refusal test adds a third column to one.
     */
    private static ContentValues row(String id, String name) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("Name", name);
        return row;
    }

    /**
     * Counts the rows whose id equals the argument; the cursor is closed so that repeated counts
     * leave nothing open.
     */
    private int count(Uri uri, String id) {
        Cursor cursor = resolver.query(uri, null, "id=?", new String[]{id}, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void subjectsAreInsertedQueriedUpdatedAndDeletedInTheAppsDatabase() {
        resolver.insert(ProviderUris.myContentUri, row("7", "pack"));
        // The update has to report exactly one row, the one inserted just above.
        assertEquals(1, resolver.update(ProviderUris.myContentUri, row("7", "renamed"), "id=?", new String[]{"7"}));

        DatabaseHelper app = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Reads through the app's own helper rather than the resolver, which shows that the
        // provider wrote into the same table the app reads.
        ContentValues stored = app.readSubjects(app.rawQuery("select * from db_table_name_subject where id=?", new String[]{"7"})).get(0);
        assertEquals("renamed", stored.getAsString("Name"));

        assertEquals(1, resolver.delete(ProviderUris.myContentUri, "id=?", new String[]{"7"}));
        // Zero rows after the delete confirms that the reported count of 1 really removed the row.
        assertEquals(0, count(ProviderUris.myContentUri, "7"));
    }

    @Test
    public void subjectTypesGoThroughTheirOwnTableAfterTheAppReopensTheDatabase() {
        resolver.insert(ProviderUris.subjectTypeUri, row("3", "music"));
        Cursor cursor = resolver.query(ProviderUris.subjectTypeUri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // getColumnIndex returns -1 for a missing column, and getString would then fail, so this
        // also checks that the column exists.
        assertEquals("music", cursor.getString(cursor.getColumnIndex("Name")));
        // A count of 1 shows that the table held no earlier row.
        assertEquals(1, cursor.getCount());
        cursor.close();

        // a screen of the app reopens the shared database the provider writes through (as HomeEmojeActivity does)
        DatabaseHelper.openReadableDatabase(RuntimeEnvironment.getApplication());
        // Update and delete after the reopen check that the provider can still write through the
        // shared database.
        assertEquals(1, resolver.update(ProviderUris.subjectTypeUri, row("3", "songs"), "id=?", new String[]{"3"}));
        assertEquals(1, resolver.delete(ProviderUris.subjectTypeUri, "id=?", new String[]{"3"}));
        assertEquals(0, count(ProviderUris.subjectTypeUri, "3"));
    }

    @Test
    public void aRowWithAColumnTheTableLacksIsRefusedAndNothingIsStored() {
        ContentValues bad = row("9", "pack");
        bad.put("colour", "red");
        try {
            resolver.insert(ProviderUris.myContentUri, bad);
            fail("insert of an unknown column went through");
        } catch (SQLException expected) {
            // Only the start of the message is compared, so the rest of it may vary.
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("Failed to insert row into"));
        }
        // Confirms that the refused insert left no partial row for id 9.
        assertEquals(0, count(ProviderUris.myContentUri, "9"));
    }
}
