/*
 * Records a video through the system camera and copies it into the same folder under a name chosen
 * by the caller. onCreate registers a result launcher and at once fires a VIDEO_CAPTURE intent.
 * When the recorder returns OK, the returned URI is resolved to a file path and the file is copied
 * byte for byte to mediaFileName plus ".mp4". The new path then goes back to the caller as the
 * "finalFile" extra with result code 110. A failed copy or a cancelled recording just finishes the
 * screen, so the caller sees a cancelled result.
 */
package io.mytag.mytagio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;

import app.activity.callback.UriPathResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

public final class VideoActivity extends AppCompatActivity {
    public ActivityResultLauncher<Intent> launcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration has to happen here, because the Activity Result API rejects launchers
        // registered after the activity reaches STARTED.
        this.launcher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult resultObject) {
                ActivityResult result = (ActivityResult) resultObject;
                // -1 is Activity.RESULT_OK; any other code, such as a cancelled recording, goes to
                // the else branch and the screen closes without a result.
                if (result.getResultCode() == -1) {
                    Log.d("VIDEOPATH", "PATH IS" + result.getData());
                    Intent resultIntent = result.getData();
                    Uri videoUri = resultIntent.getData();
                    UriPathResolver uriPathResolver = new UriPathResolver();
                    // The "CAPTURE" prefix only tags the log line; the path is resolved again
                    // below for the copy.
                    String videoPath = "CAPTURE" + String.valueOf(uriPathResolver.b(getApplicationContext(), videoUri));
                    Log.d("VIDEO CAPTURE",videoPath);
                    String path = String.valueOf(uriPathResolver.b(getApplicationContext(), videoUri));
                    File f = new File(path);
                    String mediaFileName = getIntent().getStringExtra("mediaFileName");

                    InputStream in = null;
                    OutputStream out = null;
                    String inputPath = f.getAbsolutePath();
                    File mFile = new File(inputPath);
                    // Example: a recording at /sdcard/DCIM/Camera/VID_1.mp4 gives src
                    // "/sdcard/DCIM/Camera", name "/VID_1.mp4" and inputFile
                    // "/sdcard/DCIM/Camera/", so with mediaFileName "tag7" the copy lands at
                    // /sdcard/DCIM/Camera/tag7.mp4.
                    String src = mFile.getParent();
                    String name = mFile.getName();
                    name = "/" + name;
                    String inputFile = mFile.getParent() + "/";
                    try {
                        File srcDir = new File(src);
                        if (!srcDir.exists()) {
                            srcDir.mkdirs();
                        }
                        String path_run = src + name;
                        // resolveInside throws when the name would leave srcDir, and the generic
                        // catch below turns that into a plain finish.
                        File outFile = resolveInside(srcDir, mediaFileName + ".mp4");
                        in = new FileInputStream(path_run);
                        out = new FileOutputStream(outFile);
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        // These closes run on the normal path; closing again in finally does no
                        // harm and covers the case where read or write threw first.
                        in.close();
                        out.flush();
                        out.close();
                    } catch (FileNotFoundException fnfe1) {
                        // No copy, no file: the screen closes without a result, as on a cancel.
                        Log.e("tag", fnfe1.getMessage());
                        VideoActivity.this.finish();
                        return;
                    } catch (Exception e) {
                        Log.e("tag", e.getMessage());
                        VideoActivity.this.finish();
                        return;
                    } finally {
                        closeQuietly(in);
                        closeQuietly(out);
                    }
                    // Built from inputFile, so on the success path it names the same file as
                    // outFile.
                    String finalPath = inputFile + mediaFileName + ".mp4";
                    Intent data = VideoActivity.this.getIntent();
                    data.putExtra("finalFile", finalPath);
                    // The caller's own intent, now carrying finalFile, is sent back, so its other
                    // extras such as mediaFileName return with it.
                    VideoActivity.this.setResult(110, VideoActivity.this.getIntent());
                    VideoActivity.this.finish();
                } else {
                    VideoActivity.this.finish();
                }

            }
        });
        Intent imageTakeIntent = new Intent("android.media.action.VIDEO_CAPTURE");
        this.launcher.launch(imageTakeIntent, null);
    }

    /**
     * Called from finally, so it must accept null for a stream that was never opened, and it must
     * not throw.
     */
    private static void closeQuietly(java.io.Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e("tag", String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks, and the trailing separator stops a sibling such
     * as "/a/bc" from passing as inside "/a/b". Example: "../x.mp4" under /a/b becomes /a/x.mp4,
     * fails the prefix check and throws.
     */
    private static File resolveInside(File baseDir, String fileName) throws IOException {
        File target = new File(baseDir, fileName);
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid media file name: " + fileName);
        }
        return target;
    }
}
