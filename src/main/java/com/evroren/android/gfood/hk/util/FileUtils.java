/*
 * Turns a Uri into a file path: a file Uri gives its path directly, and a content Uri is queried
 * for the MediaStore DATA column on its first row. Any other scheme, a null Uri, an empty result
 * or an exception gives null.
 */
package com.evroren.android.gfood.hk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 文件工具
 */
public class FileUtils {

    /** 取Uri对应的文件路径：file:直接取路径，content:查询_data列；取不到时返回null */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws when the provider has no such column; the catch
                    // below then leads to null.
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed in finally, including when the path is returned from inside
                // the try.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
