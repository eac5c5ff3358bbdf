/*
 * Turns a Uri into a filesystem path by branching on its scheme and, for document Uris, on the
 * provider authority. File Uris give their path directly. Document Uris have their id split into a
 * type and a value, then are either mapped straight to a path or looked up in the downloads or
 * media tables. Any other content Uri is queried as it is. Every lookup goes through
 * getDataColumn, which reads the "_data" column of the first row, and any RuntimeException on the
 * way ends in null.
 */
package cz.briralix.artisticcamera.utilities;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Maps a file or content Uri to an absolute file path, for the readers that need a path
 * (ExifInterface, MediaExtractor). Returns null, never "", when the Uri can't be mapped, so the
 * callers fall back to the Uri itself. Never throws.
 */
public class UriPath {

    public static String getPath(Context context, Uri uri) {
        try {
            if (uri == null) {
                return null;
            }
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            if (!"content".equalsIgnoreCase(uri.getScheme())) {
                return null;
            }
            // DocumentsContract exists from API 19 on; below that, or for a content Uri that is
            // not a document, the final branch queries the Uri itself.
            if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // An id such as "image:42" splits into "image" and "42". An id without a colon
                // gives a single element, so each branch checks split.length before reading
                // split[1].
                String[] split = docId.split(":");
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    // only the primary volume has a known path
                    return "primary".equalsIgnoreCase(split[0]) && split.length > 1
                            ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
                }
                if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // A "raw:" id carries the path after the prefix, so "raw:/storage/a.jpg"
                    // yields "/storage/a.jpg".
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    // Any other downloads id must be numeric; Long.parseLong throws
                    // NumberFormatException otherwise, which the catch turns into null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                }
                if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                    Uri contentUri;
                    // Only image and video documents are mapped; any other media type returns
                    // null.
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        return null;
                    }
                    // The id after the colon is bound to the _id column of the images or video
                    // table.
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
                return null;
            }
            return getDataColumn(context, uri, null, null);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Projects only "_data" and returns null when there is no cursor, no such column, no rows, or
     * a null or empty value; the finally block closes the cursor on every path once it is
     * obtained.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            int index = cursor.getColumnIndex("_data");
            if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) {
                String path = cursor.getString(index);
                return (path.length() > 0) ? path : null;
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
