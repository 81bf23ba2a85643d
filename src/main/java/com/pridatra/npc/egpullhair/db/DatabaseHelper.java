/*
 * Manages the SQLite file rs_db, which holds three tables. Each getInstance call builds a new
 * helper object; its constructor opens the database writable and creates any missing tables. The
 * read methods turn a cursor, usually one from rawQuery, into a list of ContentValues, one per
 * row, and close the cursor. The write methods bind the match value as a ? argument. The static
 * database field is shared with SubjectTypeProvider, and openReadableDatabase, updateRow,
 * deleteRow and rawQuery each reassign it.
 */
package com.pridatra.npc.egpullhair.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper
{
    /**
     * Open helper for rs_db, built in the constructor. MyContentProvider takes it directly from a
     * fresh instance.
     */
    public AppDatabaseOpenHelper helper;

    /**
     * Last handle stored by openReadableDatabase, updateRow, deleteRow or rawQuery. It is null
     * until one of them runs, and SubjectTypeProvider does all its work through it.
     */
    public static SQLiteDatabase database;
    /**
     * Stays null until a query succeeds, so a first rawQuery that throws returns null.
     */
    private Cursor cursor;
    private static DatabaseHelper instance;

    public static SQLiteDatabase openReadableDatabase(Context context)
    {
        // An open read-only handle is closed before a new one is opened. In both branches
        // getInstance builds a new DatabaseHelper, so createTables runs on every call.
        if (null != database && database.isOpen() && database.isReadOnly())
        {
            database.close();
            instance = null;
            database = getInstance(context).helper.getReadableDatabase();
        } else
        {
            database = getInstance(context).helper.getReadableDatabase();
        }

        return  database;
    }

    private DatabaseHelper(Context context)
    {
        // helper is always null on a newly built object, so each construction makes a new open
        // helper for the fixed rs_db path at version 1.
        if (helper == null)
        {
            helper = new AppDatabaseOpenHelper(context, "/data/data/com.pridatra.npc.egpullhair/databases/rs_db", null, 1);
        }


        // Opening writable here makes sure the tables exist before any read. createTables closes
        // this handle when it finishes.
        SQLiteDatabase db = helper.getWritableDatabase();
        createTables(db);
    }


    /**
     * IF NOT EXISTS leaves existing tables and their rows untouched, so a column added to a
     * statement here never reaches a table that already exists.
     */
    private void createTables(SQLiteDatabase db)
    {
        db.execSQL("create table IF NOT EXISTS db_table_name_subject (" +
                "[_id]   integer PRIMARY KEY autoincrement," +
                "[id]  text," +
                "[type]  text," +
                "[image_id]  text," +
                "[image]  text," +
                "[Name]  text," +
                "[option]  text," +
                "[tags]  text," +
                "[real_Answer]  text," +
                "[c_Name]  text," +
                "[version]  text," +
                "[typesubjectid]  text," +
                "[mark]  text " +
                ")");

        db.execSQL("create table IF NOT EXISTS db_table_name_typesubject (" +
                "[_id]   integer PRIMARY KEY autoincrement," +
                "[id]  text," +
                "[type]  text," +
                "[Name]  text," +
                "[image_url]  text," +
                "[stard_id]  text," +
                "[end_id]  text " +
                ")");

        db.execSQL("create table IF NOT EXISTS Messages (" +
                "[_id]   integer PRIMARY KEY autoincrement," +
                "[id]  text," +
                "[type]  text," +
                "[title]  text," +
                "[message]  text," +
                "[time]  text," +

                "[url]  text," +
                "[imagepath]  text " +
                ")");

        // Closes the handle it was given, so the caller must not use that db afterwards.
        db.close();
    }

    /**
     * Nothing is cached: each call builds and stores a new instance, which reopens the database
     * and reruns createTables.
     */
    public static DatabaseHelper getInstance(Context context)
    {
        instance = new DatabaseHelper(context);

        return instance;
    }

    /**
     * The cursor must carry every column read below, for example from select * on
     * db_table_name_subject. getColumnIndex gives -1 for an absent name, and reading index -1
     * fails. The cursor is read from its current position and then closed. An empty cursor gives
     * an empty list.
     */
    public synchronized List<ContentValues> readSubjects(Cursor cursor)
    {
        List<ContentValues> list = new ArrayList<ContentValues>();

        int idx_id = cursor.getColumnIndex("_id");
        int idx_id2 = cursor.getColumnIndex("id");
        int idx_type = cursor.getColumnIndex("type");
        int idx_image_id = cursor.getColumnIndex("image_id");
        int idx_image = cursor.getColumnIndex("image");
        int idx_Name = cursor.getColumnIndex("Name");
        int idx_Option = cursor.getColumnIndex("option");
        int idx_tags = cursor.getColumnIndex("tags");
        int idx_real_Answer = cursor.getColumnIndex("real_Answer");
        int idx_c_Name = cursor.getColumnIndex("c_Name");
        int idx_mark = cursor.getColumnIndex("mark");


        while (cursor.moveToNext()) {
            ContentValues item = new ContentValues();
            item.put("_id", cursor.getInt(idx_id));
            item.put("id", cursor.getString(idx_id2));
            // type is read with getInt, so the map holds an Integer for it, while id and mark stay
            // Strings.
            item.put("type", cursor.getInt(idx_type));
            item.put("image_id", cursor.getString(idx_image_id));
            item.put("image", cursor.getString(idx_image));
            item.put("Name", cursor.getString(idx_Name));
            item.put("option", cursor.getString(idx_Option));
            item.put("tags", cursor.getString(idx_tags));
            item.put("real_Answer", cursor.getString(idx_real_Answer));
            item.put("c_Name", cursor.getString(idx_c_Name));
            item.put("mark", cursor.getString(idx_mark));

            list.add(item);
        }

        cursor.close();

        afterRead();

        return list;
    }

    /**
     * Same pattern for db_table_name_typesubject rows. id, type, stard_id and end_id are read with
     * getInt and stored as Integers.
     */
    public synchronized List<ContentValues> readSubjectTypes(Cursor cursor)
    {
        List<ContentValues> list = new ArrayList<ContentValues>();

        int idx_id = cursor.getColumnIndex("_id");
        int idx_id2 = cursor.getColumnIndex("id");
        int idx_type = cursor.getColumnIndex("type");
        int idx_Name = cursor.getColumnIndex("Name");
        int idx_image_url = cursor.getColumnIndex("image_url");
        int idx_stard_id = cursor.getColumnIndex("stard_id");
        int idx_end_id = cursor.getColumnIndex("end_id");

        while (cursor.moveToNext()) {
            ContentValues item = new ContentValues();
            item.put("_id", cursor.getInt(idx_id));
            item.put("id", cursor.getInt(idx_id2));
            item.put("type", cursor.getInt(idx_type));
            item.put("Name", cursor.getString(idx_Name));
            item.put("image_url", cursor.getString(idx_image_url));
            item.put("stard_id", cursor.getInt(idx_stard_id));
            item.put("end_id", cursor.getInt(idx_end_id));

            list.add(item);
        }

        cursor.close();

        afterRead();

        return list;
    }

    /**
     * Messages rows are copied without _id. id becomes an Integer and the other fields stay
     * Strings.
     */
    public synchronized List<ContentValues> readMessages(Cursor cursor)
    {
        List<ContentValues> list = new ArrayList<ContentValues>();

        int idx_id2 = cursor.getColumnIndex("id");
        int idx_type = cursor.getColumnIndex("type");
        int idx_title = cursor.getColumnIndex("title");
        int idx_message = cursor.getColumnIndex("message");
        int idx_time = cursor.getColumnIndex("time");
        int idx_url = cursor.getColumnIndex("url");
        int idx_imagepath = cursor.getColumnIndex("imagepath");
        while (cursor.moveToNext()) {
            ContentValues item = new ContentValues();

            item.put("id", cursor.getInt(idx_id2));
            item.put("type", cursor.getString(idx_type));
            item.put("title", cursor.getString(idx_title));
            item.put("message", cursor.getString(idx_message));
            item.put("time", cursor.getString(idx_time));
            item.put("url", cursor.getString(idx_url));
            item.put("imagepath", cursor.getString(idx_imagepath));
            list.add(item);
        }

        cursor.close();

        afterRead();

        return list;
    }

    /**
     * Returns the new row ID from SQLiteDatabase.insert, or -1 when the insert fails.
     */
    public synchronized long insertRow(ContentValues values, String table_name)
    {

        SQLiteDatabase db = helper.getWritableDatabase();
        return db.insert(table_name, null, values);
    }

    /**
     * column goes into the SQL text while value is bound. For example, column "id" and value "7"
     * update rows matching id=? with "7" bound. Returns the number of changed rows.
     */
    public synchronized int updateRow(ContentValues values, String tablename,
                                      String column, String value)
    {
        database = helper
                .getWritableDatabase();
        String[] whereArgs = new String[]{value};
        int count = database.update(tablename,
                values, column + "=?", whereArgs);
        return count;
    }

    /**
     * Uses the same where clause as updateRow. The deleted count is printed, not returned.
     */
    public synchronized void deleteRow(String table_name, String column,
                                       String value)
    {
        database = helper
                .getWritableDatabase();
        String[] whereArgs = new String[]{value};
        int delete = database.delete(table_name, column + "=?",
                whereArgs);
        System.out.println(delete);
        afterRead();
    }

    /**
     * Any exception from opening or querying is caught here and not rethrown.
     */
    public synchronized Cursor rawQuery(String sql, String[] args)
    {
        try
        {
            database = helper.getReadableDatabase();
            cursor = database.rawQuery(sql, args);
        } catch (Exception e)
        {
            // on failure the previously stored cursor is returned
        }

        return cursor;
    }

    /**
     * Empty hook called after each read method and after deleteRow. As written it does nothing.
     */
    public void afterRead()
    {
    }
}
