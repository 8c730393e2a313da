/*
 * Offers a saved file to other apps through a single ACTION_SEND share when run. The constructor
 * only stores its inputs. run rebuilds the file's path from fileName and extension, wraps it in a
 * FileProvider content Uri, and takes the MIME type from fileUrl's extension through MediaUtils.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The last step of a share: once the download has completed, it offers the saved file
 * <Pictures>/<fileName>.<extension> to other apps through ACTION_SEND, the same as the last
 * block of MediaUtils.shareFile.
 */
public class FileCopyTask implements Runnable {
    public final MediaUtils mediaUtils;
    public final String fileName;
    public final String extension;
    public final Context context;
    public final String fileUrl;

    public FileCopyTask(MediaUtils mediaUtils, String fileName, String extension, Context context, String fileUrl) {
        this.mediaUtils = mediaUtils;
        this.fileName = fileName;
        this.extension = extension;
        this.context = context;
        this.fileUrl = fileUrl;
    }

    @Override
    public void run() {
        File storage = Environment.getExternalStorageDirectory();
        String savedPath = storage.getPath() + new File(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        // For example, fileName "photo" with extension "jpg" names photo.jpg in that folder.
        File file = new File(savedPath + File.separator + fileName + "." + extension);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // getUriForFile throws IllegalArgumentException when the file is outside the paths
        // configured for this provider authority.
        Uri uri = FileProvider.getUriForFile(context, "io.mytag.mytagio.dev.provider", file);
        String ext = mediaUtils.getFileExtension(fileUrl);
        String mime = ext != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) : null;
        intent.setType(mime != null ? mime : "*/*");
        // The read grant lets the receiving app open the content Uri. setFlags replaces any flags
        // already on the intent.
        intent.putExtra(Intent.EXTRA_STREAM, uri).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
