/*
 * Content URIs whose authorities name MyContentProvider and SubjectTypeProvider; BaseColumns adds
 * the _ID and _COUNT constants.
 */
package com.pridatra.npc.egpullhair.db;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ProviderUris implements BaseColumns
{
    /**
     * Authority of the provider serving db_table_name_subject.
     */
    public static final Uri myContentUri = Uri.parse("content://com.pridatra.npc.egpullhair.db.MyContentProvider");
    public static final Uri subjectTypeUri = Uri.parse("content://com.pridatra.npc.egpullhair.db.SubjectTypeProvider");
}
