/*
 * Wires each settings row to an action: the update check, a log upload, dialogs for passcode, SOS
 * number and clearing synced swipes, and an offline toggle. A GPS prompt appears on create. The
 * update check and the log upload both show the one shared loader dialog before their network
 * call, and their callbacks get this activity. Log upload zips every pending log file that still
 * exists and always hands the result, even a null path, to MediaUploader. onPause and
 * dispatchKeyEvent keep the user on this screen and block the volume keys.
 */
package io.mytag.mytagio.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.activity.callback.CancelDialogListener;
import app.activity.callback.LocationSettingsListener;
import app.activity.callback.LogUploadHandler;
import app.activity.callback.UpdateCheckCallback;
import app.api.MediaUploader;
import app.api.PrefsStore;
import app.audit.ui.ClearSwipeDialog;
import app.audit.ui.LoaderDialog;
import app.audit.ui.PasscodeDialog;
import app.audit.ui.SosNumberDialog;
import app.media.AppHelper;
import app.survey.model2.JsonLog;
import app.translation.TranslationHost;
import database.TagDatabase;
import io.mytag.mytagio.dev.R;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Settings: app update check, upload of the swipe logs, lockdown passcode, SOS number, clearing
 * synced logs, offline mode, and a prompt to turn on location.
 */
public class SettingsViewActivity extends AppCompatActivity implements TranslationHost {

    /**
     * True for the en_GB locale (or none), whose texts are the bundled string resources.
     */
    public boolean useDefaultStrings;
    /**
     * Shown by UpdateCheckCallback when storage permission is missing for the update download.
     */
    public View permissionBanner;
    public TextView permissionText;

    /**
     * Null until the first call to getLoadingDialog, which creates it.
     */
    private LoaderDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView, or the inflated views will not use it.
        if (PrefsStore.getThemeStatus(this)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_settings_view);
        getSupportActionBar().hide();

        String locale = PrefsStore.getLocale(this);
        // For example, "fr_FR" makes this false, while "en_GB" or an empty locale makes it true.
        useDefaultStrings = locale.equals("en_GB") || locale.equals("");
        permissionBanner = findViewById(R.id.permission_banner);
        permissionText = findViewById(R.id.permission_text);

        findViewById(R.id.settings_update_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoadingDialog().show();
                new MediaUploader(SettingsViewActivity.this).fetchStatus(new UpdateCheckCallback(SettingsViewActivity.this));
            }
        });
        findViewById(R.id.settings_log_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadLogs();
            }
        });
        findViewById(R.id.settings_passcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PasscodeDialog(SettingsViewActivity.this).show();
            }
        });
        findViewById(R.id.settings_sos_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SosNumberDialog(SettingsViewActivity.this).show();
            }
        });
        findViewById(R.id.settings_clear_swipes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ClearSwipeDialog(SettingsViewActivity.this).show();
            }
        });
        CompoundButton offlineMode = findViewById(R.id.settings_offline_mode);
        // Offline mode is on while the stored preference (requests allowed) is false.
        offlineMode.setChecked(!PrefsStore.getUserOfflinePreference(this));
        // The listener is attached after setChecked, so the initial state is not written back to
        // the preference. Only later toggles store the inverted value.
        offlineMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                PrefsStore.setUserOfflinePreference(SettingsViewActivity.this, !checked);
            }
        });

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Checked only in onCreate, so turning GPS off later does not bring the prompt back until
        // the screen is recreated.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.text_location_error))
                    .setPositiveButton(getString(R.string.button_ok), new LocationSettingsListener(this))
                    .setNegativeButton(getString(R.string.btn_cancel), new CancelDialogListener(this))
                    .show();
        }
    }

    /**
     * Zips the pending swipe logs and uploads the zip; LogUploadHandler marks them uploaded.
     */
    private void uploadLogs() {
        getLoadingDialog().show();
        // Stays null if anything in the try block throws, including while the zip is being
        // written.
        String zipPath = null;
        try {
            List<JsonLog> logs = new TagDatabase(this).getPendingLogs();
            // The freshly generated log name is used only to find the log directory, and the zip
            // is created beside the logs.
            File zip = new File(AppHelper.getLogFile(AppHelper.generateJsonFileName()).getParentFile(),
                    AppHelper.buildZipFileName(this) + ".zip");
            // Try-with-resources closes the zip stream even when an entry fails.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            byte[] buffer = new byte[4096];
            for (JsonLog log : logs) {
                File file = new File(log.filename);
                // Log rows whose file is gone are skipped. An empty list still produces and
                // uploads a zip with no entries.
                if (!file.exists()) continue;
                // Entries are named by base name only. Two logs with the same name make
                // putNextEntry throw ZipException, which is caught and leaves zipPath null.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (FileInputStream in = new FileInputStream(file)) {
                int read;
                // read returns -1 at end of file, which ends the copy.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                }
                out.closeEntry();
            }
            out.close();
            }
            // Set only after the stream has been closed, so a half-written zip is never uploaded.
            zipPath = zip.getAbsolutePath();
        } catch (Exception e) {
            e.getMessage();
        }
        // A null path is reported as a failed upload by uploadFile.
        new MediaUploader(this).uploadFile(zipPath, new LogUploadHandler(this, zipPath));
    }

    /**
     * Lockdown, as on the other screens: with APP_LOCKDOWN_PREFERENCE false, leaving this screen
     * brings the task back to the front.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!PrefsStore.getAppLockdownPreference(this)) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // moveTaskToFront requires the REORDER_TASKS permission.
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
    }

    /**
     * The volume keys are swallowed, as on the other screens.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns true for both the press and the release of either volume key without calling
        // super. Every other key goes to the normal dispatch.
        return event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || super.dispatchKeyEvent(event);
    }

    /**
     * Built lazily and reused, so whatever shows the dialog and whatever dismisses it work on the
     * same instance.
     */
    public LoaderDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoaderDialog(this, getString(R.string.loader), getString(R.string.loader_message));
        }
        return loadingDialog;
    }

    /**
     * Attached to the content root, so it works whichever layout is shown.
     */
    public void showMessage(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    // ---- TranslationHost (Translator.load, used by ClearSwipeDialog) ----

    @Override
    public void showLoading() {
    }

    /**
     * Translations are ignored here, and this screen keeps its resource strings.
     */
    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {
    }

    @Override
    public void onError(String message) {
    }
}
