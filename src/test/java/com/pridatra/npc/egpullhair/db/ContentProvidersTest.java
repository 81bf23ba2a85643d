package com.pridatra.npc.egpullhair.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another program reads and writes the app's tables through the two providers the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class ContentProvidersTest {

    private static void register(Class<? extends android.content.ContentProvider> type, String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        Robolectric.buildContentProvider(type).create(info);
    }

    @Test
    public void subjectsAreInsertedQueriedUpdatedAndDeleted() {
        register(SubjectTypeProvider.class, ProviderUris.subjectTypeUri.getAuthority());
        register(MyContentProvider.class, ProviderUris.myContentUri.getAuthority());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        ContentValues row = new ContentValues();
        row.put("id", "7");
        row.put("Name", "pack");
        resolver.insert(ProviderUris.myContentUri, row);

        Cursor cursor = resolver.query(ProviderUris.myContentUri, null, "id=?", new String[]{"7"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("pack", cursor.getString(cursor.getColumnIndex("Name")));
        cursor.close();

        ContentValues change = new ContentValues();
        change.put("Name", "renamed");
        assertEquals(1, resolver.update(ProviderUris.myContentUri, change, "id=?", new String[]{"7"}));
        assertEquals(1, resolver.delete(ProviderUris.myContentUri, "id=?", new String[]{"7"}));
    }

    @Test
    public void subjectTypesGoThroughTheirOwnTable() {
        register(SubjectTypeProvider.class, ProviderUris.subjectTypeUri.getAuthority());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        ContentValues type = new ContentValues();
        type.put("id", "3");
        type.put("Name", "music");
        resolver.insert(ProviderUris.subjectTypeUri, type);

        Cursor cursor = resolver.query(ProviderUris.subjectTypeUri, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("music", cursor.getString(cursor.getColumnIndex("Name")));
        cursor.close();
    }
}
