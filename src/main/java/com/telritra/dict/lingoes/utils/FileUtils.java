/*
 * Resolves a Uri to a filesystem path in three tries: file Uris give their own path, primary
 * external-storage documents are mapped under the external storage directory, and other content
 * Uris use the provider's data column when it has one. Otherwise the content is copied into the
 * cache directory and the copy's absolute path is returned, so the result names a local file in
 * each case.
 */
package com.telritra.dict.lingoes.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static String getPath(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Document Uris and tree Uris keep their id in different places, so each kind is read
            // with its own call.
            String documentId = DocumentsContract.isDocumentUri(context, uri)
                    ? DocumentsContract.getDocumentId(uri) : DocumentsContract.getTreeDocumentId(uri);
            // Splits at the first colon only: primary:Download/a.ld2 gives volume primary and path
            // Download/a.ld2; volumes other than primary fall through to the query below.
            String[] split = documentId.split(":", 2);
            if ("primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + File.separator + (split.length > 1 ? split[1] : "");
            }
        }
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex != -1 && cursor.getString(dataIndex) != null) {
                    return cursor.getString(dataIndex);
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex != -1) {
                    name = cursor.getString(nameIndex);
                }
            }
        }
        // Falls back to the Uri's last segment when the provider gives no display name; an
        // existing cache file of that name is overwritten by the copy.
        File file = new File(context.getCacheDir(), name != null ? name : uri.getLastPathSegment());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        return file.getAbsolutePath();
    }
}
