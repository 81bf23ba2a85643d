package com.pridatra.npc.egpullhair.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * The app's database file. DatabaseHelper creates its tables (db_table_name_subject,
 * db_table_name_typesubject, Messages) each time it opens it. A full path such as
 * /data/data/&lt;package&gt;/databases/rs_db names the file in this app's own database folder.
 */
public class AppDatabaseOpenHelper extends SQLiteOpenHelper
{
    public AppDatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, new File(name).getName(), factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
