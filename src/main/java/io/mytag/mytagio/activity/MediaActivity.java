/*
 * Takes one photo with the system camera and returns the saved file's path to the caller. onCreate
 * checks the output name first, then registers the result callback, and only then starts the
 * camera. The camera and the callback both work on the file held in outFile.
 */
package io.mytag.mytagio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Photo capture, the image twin of VideoActivity. The camera writes straight into
 * "<pictures dir>/<mediaFileName>.jpg"; on success the screen closes with result code 100 and the
 * absolute path in "finalFile" (the starting intent, so "position" is echoed back).
 */
public final class MediaActivity extends AppCompatActivity {
    public ActivityResultLauncher<Intent> launcher;
    /**
     * Rebuilt from the same intent extra on every onCreate, so after a recreation the callback
     * checks the same path the camera was given.
     */
    private File outFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra becomes the name "null.jpg", because Java turns a null string into
        // "null" when concatenating.
        String mediaFileName = getIntent().getStringExtra("mediaFileName");
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            // If this throws, finish runs without setResult, so the caller gets the default
            // RESULT_CANCELED.
            outFile = resolveInside(storageDir, mediaFileName + ".jpg");
        } catch (Exception e) {
            Log.e("tag", String.valueOf(e.getMessage()));
            finish();
            return;
        }
        // Registration has to happen during onCreate, before the activity reaches STARTED.
        this.launcher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // -1 is RESULT_OK. Because the file must also exist and be non-empty, an OK reply
                // with zero bytes written ends like a cancel.
                if (result.getResultCode() == -1 && outFile.exists() && outFile.length() > 0) {
                    String finalPath = outFile.getAbsolutePath();
                    Log.d("IMAGE CAPTURE", finalPath);
                    // Reusing the starting intent sends all of its extras back alongside the new
                    // ones.
                    Intent data = MediaActivity.this.getIntent();
                    data.putExtra("finalFile", finalPath);
                    data.putExtra("status", "success");
                    MediaActivity.this.setResult(100, data);
                }
                MediaActivity.this.finish();
            }
        });
        // After a recreation the camera is already open; its result still arrives here.
        if (savedInstanceState == null) {
            // Throws IllegalArgumentException unless a FileProvider with this authority covers the
            // directory.
            Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", outFile);
            Intent imageTakeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageTakeIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // These grants let the camera app write to the content URI.
            imageTakeIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.launcher.launch(imageTakeIntent);
        }
    }

    /**
     * Compares canonical paths. For example, "../x.jpg" resolves outside baseDir and is rejected.
     * The trailing separator stops a sibling such as "Pictures2" from matching the prefix
     * "Pictures".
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
