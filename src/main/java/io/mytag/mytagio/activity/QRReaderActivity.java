/*
 * Runs a camera barcode scanner in which a CaptureManager drives the DecoratedBarcodeView and
 * receives this activity's resume, pause, destroy and state-saving calls. onCreate applies the
 * stored theme, collects the camera and media permissions not yet granted into one request, wires
 * the header and permission buttons, then starts decoding. The caller gets a URL back in two ways:
 * result code 102 when the settings screen itself returns 102, and result code 105 with the data
 * string of an intent delivered through onNewIntent once a guard name is stored. Volume keys are
 * consumed before any other key handling, and losing window focus closes system dialogs on older
 * platforms.
 */
package io.mytag.mytagio.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.api.PrefsStore;
import app.media.AppHelper;
import app.permission.PermissionsKt;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;

import com.google.android.material.snackbar.Snackbar;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import io.mytag.mytagio.dev.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.journeyapps.barcodescanner.CaptureManager;

public class QRReaderActivity extends AppCompatActivity implements
        DecoratedBarcodeView.TorchListener, TranslationHost {

    /**
     * Created in onCreate and offered first, by onKeyDown, every key that dispatchKeyEvent lets
     * through.
     */
    public DecoratedBarcodeView barcodeView;
    /**
     * Built in onCreate; onResume, onPause, onDestroy and onSaveInstanceState all call it, so they
     * rely on onCreate having completed.
     */
    public CaptureManager scanner;
    public NfcAdapter nfcAdapter;
    /**
     * Assigned only in onActivityResult, and only when the returned intent's flags equal 1;
     * otherwise it keeps its earlier value, null until first assigned, and that value is what gets
     * forwarded.
     */
    public String scannedUrl;
    /**
     * Mirrors the theme chosen in onCreate; onNewIntent reads it to pick the snackbar's background
     * and text colours.
     */
    public boolean isDarkTheme = false;
    /**
     * Holds only the camera permission, added once per instance in onCreate.
     */
    public ArrayList<String> requiredPermissions = new ArrayList<>();
    /**
     * Rebuilt in onCreate from every required or media permission not yet granted; its contents
     * become the single runtime request.
     */
    public ArrayList<String> pendingPermissions;
    public Button noPermissionButton, cancelButton;
    public LinearLayout noPermissionLayout;
    public ImageView settingsButton, logoImage;

    public final static int DEFAULT_VALUE = 0;

    /**
     * Fetches the "message_qr_code_reader" string from the shared Translator and puts it in the
     * qr_scan text view. It is called only from the "qr" translation callback in onCreate, so it
     * runs only when the stored locale is not en_GB.
     */
    public final void updateScanText() {
        Translator translator = Translator.getInstance();
        TextView qrScanText = findViewById(R.id.qr_scan);

        translator.translate("message_qr_code_reader", getApplicationContext());
        qrScanText.setText(translator.translate("message_qr_code_reader", getApplicationContext()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK is -1, so the whole condition is true only for result code 102, which the
        // settings screen opened from the header can return; every other result leaves the scanner
        // open.
        if (resultCode != Activity.RESULT_OK && resultCode == 102) {
            // The flags must equal exactly 1 for the returned URL to be taken; otherwise the
            // previously stored scannedUrl is forwarded unchanged.
            if (data.getFlags() == 1) {
                scannedUrl = data.getStringExtra("url");
            }
            Intent consoleIntent = new Intent();
            consoleIntent.putExtra("url", scannedUrl);
            // Passes code 102 on to this screen's own caller, so the settings result travels one
            // level further up before this activity closes.
            setResult(102, consoleIntent);
            finish();
        }

    }

    // Volume keys are swallowed while scanning
    public final List ignoredKeyCodes = new ArrayList<>(Arrays.asList(
            KeyEvent.KEYCODE_VOLUME_DOWN,
            KeyEvent.KEYCODE_VOLUME_UP));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView, because the layout is inflated with
        // whichever theme is active at that moment.
        if (PrefsStore.getThemeStatus(this)) {
            setTheme(R.style.DarkTheme);
            isDarkTheme = true;
        } else {
            setTheme(R.style.LightTheme);
            isDarkTheme = false;
        }
        setContentView(R.layout.activity_qrreader);
        getSupportActionBar().hide();


        // An empty stored locale becomes en_GB, which the later checks treat as the default, so no
        // translation file is loaded for it.
        if (PrefsStore.getLocale(this).equals("")) {
            PrefsStore.setLocale(this, "en_GB");
        }

        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        requiredPermissions.add(Manifest.permission.CAMERA);
        PermissionsKt.requestPermissions(QRReaderActivity.this, 101);
        pendingPermissions = new ArrayList<>();
        // check all requiredPermissions
        for (String requiredPermission : requiredPermissions) {
            // Below API 23 permissions are granted at install time and checkSelfPermission is not
            // available, so nothing is added to the pending list there.
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions.add(requiredPermission);
                }
            }
        }

        // API 33 and above checks the media permission set, older versions the legacy set; when
        // hasPermissions reports false the whole array is appended, including entries that may
        // already be granted.
        if (Build.VERSION.SDK_INT < 33) {
            if (!AppHelper.hasPermissions(this, PermissionsKt.legacyPermissions)) {
                pendingPermissions.addAll(Arrays.asList(PermissionsKt.legacyPermissions));
            }
        } else {
            if (!AppHelper.hasPermissions(this, PermissionsKt.mediaPermissions)) {
                pendingPermissions.addAll(Arrays.asList(PermissionsKt.mediaPermissions));
            }
        }

        // Runtime requests exist only from Marshmallow on, and nothing is asked when every
        // permission is already granted.
        if (pendingPermissions.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Camera and media permissions go in one request with code 107. onRequestPermissionsResult
            // ignores the request code and checks each returned permission instead.
            requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), 107);
        }

        barcodeView.setTorchListener(this);

        settingsButton = findViewById(R.id.imageview_header_settings);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QRReaderActivity.this, SettingsViewActivity.class);
                // The reply arrives in onActivityResult, which looks only at the result code, not
                // at this request code.
                startActivityForResult(intent, 102);
            }
        });

        noPermissionLayout = findViewById(R.id.no_permission_layout);
        noPermissionButton = findViewById(R.id.no_permission_button);
        cancelButton = findViewById(R.id.cancel_button);

        noPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Camera is the only permission checked here: while it is still denied the button
                // opens this app's system details page in a new task; once granted, for example
                // after the user returns from settings, a tap just hides the panel.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    noPermissionLayout.setVisibility(View.GONE);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        logoImage = findViewById(R.id.imageview_header_logo);

        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeActivity = new Intent(QRReaderActivity.this, HomeDashboardView.class);
                startActivity(homeActivity);
            }
        });

        // The manager reads its options from the launching intent and from the state bundle, then
        // decode starts scanning; no callback in this class receives the decoded barcode, that is
        // handled inside CaptureManager.
        scanner = new CaptureManager(this, barcodeView);
        scanner.initializeFromIntent(getIntent(), savedInstanceState);
        scanner.decode();

        // nfcAdapter stays null when NFC is reported unsupported or no default adapter exists, and
        // onResume passes it on in that state.
        if (AppHelper.isNfcSupported(this)) {
            nfcAdapter = NfcAdapter.getDefaultAdapter(QRReaderActivity.this);
            if (nfcAdapter == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nfc_warning), Toast.LENGTH_SHORT).show();
            }
        }

        // Non-default locales load the "qr" translations and refresh the scan prompt once they
        // arrive.
        if (!PrefsStore.getLocale(QRReaderActivity.this).equals("en_GB")) {
            Translator.getInstance().load("qr", QRReaderActivity.this, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    updateScanText();
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        scanner.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // An intent delivered to this running activity either shows a snackbar and keeps scanning
        // when no guard name is stored, or returns the intent's data string as "url" with result
        // code 105 and closes; that string is null when the intent carries no data.
        super.onNewIntent(intent);
        String result;
        if (PrefsStore.getGuardName(QRReaderActivity.this).equals("")) {
            result = getResources().getString(R.string.swipe_confirmation);
            Log.e("sync ", result);

            Snackbar snackbarErrorMessage = Snackbar
                    .make((CoordinatorLayout) findViewById(R.id.coordinatorLayout), result, Snackbar.LENGTH_LONG);

            View snackView = snackbarErrorMessage.getView();

            // Colours invert by theme: dark puts backgroundColorBlack text on colorPrimary2, light
            // puts textColorWhite text on backgroundColorBlack.
            snackView.setBackgroundColor((isDarkTheme) ? ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary2) : ContextCompat.getColor(getApplicationContext(), R.color.backgroundColorBlack));

            TextView textView = snackView.findViewById(R.id.snackbar_text);
            textView.setTextColor((isDarkTheme) ? ContextCompat.getColor(getApplicationContext(), R.color.backgroundColorBlack) : ContextCompat.getColor(getApplicationContext(), R.color.textColorWhite));


            // Both branches use 12sp text; only the way of centring it differs by API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textView.setTextSize(12);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                textView.setTextSize(12);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            snackbarErrorMessage.show();
            snackbarErrorMessage.setDuration(5000);
        } else {
            String url = intent.getDataString();
            Intent consoleIntent = new Intent();
            consoleIntent.putExtra("url", url);
            setResult(105, consoleIntent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets first chance at the key and the activity's default handling runs
        // only if it declines. Volume keys never arrive here because dispatchKeyEvent consumes
        // them first.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scanner resumes before the NFC call, and any exception from that call is caught and
        // discarded, so NFC trouble never stops the camera preview.
        scanner.onResume();
        try {
            AppHelper.enableNfcForeground(QRReaderActivity.this, nfcAdapter, false);
        } catch (Exception e) {
            String msg = e.getLocalizedMessage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        scanner.onPause();

        // With the lockdown preference off, every pause brings this task back to the front.
        if (!PrefsStore.getAppLockdownPreference(this)) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);

            activityManager.moveTaskToFront(getTaskId(), 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written to the bundle that onCreate later passes to scanner.initializeFromIntent.
        this.scanner.onSaveInstanceState(outState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true for both the down and up events of a listed key keeps it from onKeyDown
        // and from the system volume handling.
        if(ignoredKeyCodes.contains(event.getKeyCode())) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onBackPressed() {

        Intent returnIntent = new Intent();
        // The OK result is set before any waiting, so it is in place whenever finish eventually
        // runs.
        setResult(Activity.RESULT_OK,returnIntent);

        // For non-en_GB locales the activity finishes only inside the "home" translation callback,
        // so it stays open until that load reports back.
        if (!PrefsStore.getLocale(QRReaderActivity.this).equals("en_GB")) {
            Translator.getInstance().load("home", QRReaderActivity.this, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    finish();
                }
            });
        } else {
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Each returned permission is checked on its own, whatever the request code; any that ends
        // up denied, camera or media, shows the no-permission panel. An interrupted request
        // delivers empty arrays, so nothing changes.
        for (String permission : permissions) {
            String permissionGrantStatus;
            // A rationale flag means the user denied it but can still be asked; no flag and no
            // grant is logged as never ask again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                permissionGrantStatus = "denied";
                Log.e(permissionGrantStatus, permission);
                noPermissionLayout.setVisibility(View.VISIBLE);
            } else {
                if (ContextCompat.checkSelfPermission(this, permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    Log.e("allowed", permission);
                } else {
                    permissionGrantStatus = "set to never ask again";
                    Log.e(permissionGrantStatus, permission);
                    noPermissionLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            // Below API 31 losing focus broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, closing system
            // dialogs such as the notification shade; from API 31 on nothing is sent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
        }
    }

    /**
     * The TranslationHost callbacks are empty here; translation results are handled through the
     * TranslationCallback passed to each load call instead.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {

    }

    @Override
    public void onError(String message) {

    }

    /**
     * The screen has no torch button, so there is no label or icon to follow the torch state.
     */
    @Override
    public void onTorchOn() {
    }

    @Override
    public void onTorchOff() {
    }
}
