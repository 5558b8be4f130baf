/*
 * Exposes files on local storage under a content URI, for reading only. The URI path is used
 * directly as the filesystem path, the MIME type is taken from the file extension, and query and
 * write operations are accepted but do nothing.
 */
package com.bradetec.kingmo.localhtmlprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 本地离线包（解压后的html模板）的内容提供者：
 * content://com.bradetec.kingmo.localhtmlprovider/sdcard/... 对应文件 /sdcard/...
 */
public class LocalHtmlProvider extends ContentProvider {

    /**
     * Must match the authority declared for this provider, or content URIs will not resolve to it.
     */
    public static final String AUTHORITY = "com.bradetec.kingmo.localhtmlprovider";

    @Override
    public boolean onCreate() {
        // Returns true because there is no state to set up.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(uri.getPath());
        // Folders and missing paths both give FileNotFoundException.
        if (!file.isFile()) {
            throw new FileNotFoundException(uri.toString());
        }
        // Opened read-only whatever mode the caller asked for.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // For …/index.html the extension "html" is looked up as "text/html".
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // There is no table behind this provider. Queries return null, and insert, delete and
        // update report nothing changed.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
