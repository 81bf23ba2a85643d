/*
 * Exposes db_table_name_subject through the ContentProvider API. Every operation ignores the uri
 * and passes the caller's selection, arguments and values straight to the matching SQLiteDatabase
 * call. onCreate must run first, because every method uses the helper it stores.
 */
package com.pridatra.npc.egpullhair.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class MyContentProvider extends ContentProvider
{


    private SQLiteDatabase database;
    private AppDatabaseOpenHelper helper;

    //自己的内容提供者跟数据库的方法一样，也是增删改查，就不多介绍了
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        database = helper.getWritableDatabase();
        return database.delete("db_table_name_subject",selection,selectionArgs);
    }

    @Override
    public String getType(Uri uri)
    {
        // No MIME type is reported for any uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        //1.得到SQLiteDatabse
        database = helper.getWritableDatabase();
        //2.根据传入的参数，表名，
        long rowid = database.insert("db_table_name_subject", "", values);
        //判断是否插入成功
        if(rowid <= 0)
        {
            // insert returns -1 on failure, which lands here. On success the given uri is returned
            // as is, with no row ID appended.
            throw new SQLException("Failed to insert row into" + uri);
        }
        Log.i("aa", rowid+"\ufffd\u0279\ufffd");
        return uri;
    }

    @Override
    public boolean onCreate()
    {
        // getInstance builds a new DatabaseHelper, which also creates the tables if they are
        // missing. Only its helper is kept.
        helper = DatabaseHelper.getInstance(getContext()).helper;
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {
        database = helper.getReadableDatabase();
        {
            Log.i("aa", projection+"");
            Log.i("aa", selection+"");
            Log.i("aa", selectionArgs+"");
        }

        Cursor cursor = database.query("db_table_name_subject", projection, selection,selectionArgs, null, null, sortOrder);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs)
    {
        //1.得到SQLiteDatabase
        database = helper.getWritableDatabase();
        //update()方法的返回值是被修改的总行数
        int count = database.update("db_table_name_subject", values, selection, selectionArgs);

        return count;
    }
}
