/*
 * Exposes db_table_name_typesubject as a ContentProvider. It works entirely through the static
 * DatabaseHelper.database handle, which onCreate sets via openReadableDatabase. Because the field
 * is shared, any later DatabaseHelper call that reassigns it changes the handle this provider
 * uses.
 */
package com.pridatra.npc.egpullhair.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

public class SubjectTypeProvider extends ContentProvider
{

    //自己的内容提供者跟数据库的方法一样，也是增删改查，就不多介绍了
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // The operation applies to whatever handle DatabaseHelper.database holds at call time.
        return DatabaseHelper.database.delete("db_table_name_typesubject",selection,selectionArgs);
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        //根据传入的参数，表名
        long rowid = DatabaseHelper.database.insert("db_table_name_typesubject", "", values);
        //判断是否插入成功
        if(rowid <= 0)
        {
            // A rowid of 0 or below covers insert's -1 failure result. On success the uri is
            // returned unchanged.
            throw new SQLException("Failed to insert row into" + uri);
        }
        Log.i("aa", rowid+"\ufffd\u0279\ufffd");
        return uri;
    }

    @Override
    public boolean onCreate()
    {
        DatabaseHelper.openReadableDatabase(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {
        // projection, selection, arguments and sortOrder are ignored, so every row and column of
        // the table is returned.
        Cursor cursor = DatabaseHelper.database.rawQuery("select * from db_table_name_typesubject",null);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs)
    {
        //update()方法的返回值是被修改的总行数
        int count = DatabaseHelper.database.update("db_table_name_typesubject", values, selection, selectionArgs);

        return count;
    }
}
