package io.mytag.mytagio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store (authority "media"), as far as a file picked in the system's file picker
 * goes: Host.pick registers the chosen file of shared storage here and hands the app its Uri
 * (content://media/external/file/N). The app reads its display name, path (_data) and type, opens
 * it, or looks a file up by display name or id in content://media/external/file.
 */
public final class MediaStoreProvider extends ContentProvider {
    private static final List<File> files = new ArrayList<>();

    static Uri add(File file) {
        files.add(file);
        return MediaStore.Files.getContentUri("external", files.size());
    }

    static void reset() {
        files.clear();
    }

    /** The file of a content://media/external/file/N Uri, or those the selection asks for (by name or id). */
    private static List<Integer> match(Uri uri, String[] args) {
        List<Integer> ids = new ArrayList<>();
        String last = uri.getLastPathSegment();
        for (int id = 1; id <= files.size(); id++) {
            boolean byUri = !last.matches("\\d+") || last.equals(String.valueOf(id));
            boolean bySelection = args == null || args.length == 0
                    || args[0].equals(String.valueOf(id)) || args[0].equals(files.get(id - 1).getName());
            if (byUri && bySelection) {
                ids.add(id);
            }
        }
        return ids;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE});
        for (int id : match(uri, args)) {
            File file = files.get(id - 1);
            cursor.addRow(new Object[]{id, file.getName(), file.getAbsolutePath(), file.length(), type(file)});
        }
        return cursor;
    }

    private static String type(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public String getType(Uri uri) {
        List<Integer> ids = match(uri, null);
        return ids.size() == 1 ? type(files.get(ids.get(0) - 1)) : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<Integer> ids = match(uri, null);
        if (ids.size() != 1) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files.get(ids.get(0) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
