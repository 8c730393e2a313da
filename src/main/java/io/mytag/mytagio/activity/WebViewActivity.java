/*
 * Full-screen host for the web page whose URL arrives as the "webViewUrl" extra. onCreate picks
 * the header and permission behaviour from substrings of that URL and configures the WebView. It
 * sends downloads to the system DownloadManager and answers page file inputs with a
 * camera-or-picker chooser. The chooser result returns to onActivityResult through the shared
 * filePathCallback and photoPath fields. While shown, the screen swallows volume keys, tries to
 * close system dialogs when it loses focus, and pulls its task back to the front on pause unless
 * the lockdown preference is set.
 */
package io.mytag.mytagio.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.api.PrefsStore;
import app.media.AppHelper;
import app.permission.PermissionsKt;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;

import io.mytag.mytagio.dev.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

public class WebViewActivity extends AppCompatActivity implements TranslationHost {

    /**
     * 24 and 25 are KeyEvent.KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN; dispatchKeyEvent checks
     * the boxed key code against them, and Integer.equals makes the match work.
     */
    public final List volumeKeyCodes = new ArrayList(Arrays.asList(new Integer[]{24, 25}));

    public WebView webView;
    public String currentUrl;
    public NfcAdapter nfcAdapter;
    public LinearLayout headerLayout;
    public ImageView headerSettingsButton;
    /**
     * Callback of the page file input that is waiting for a choice; it is set in onShowFileChooser
     * and answered and cleared in onActivityResult.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * file: URI of the camera output file for the latest chooser; onActivityResult uses it when
     * the result carries no data intent.
     */
    public String photoPath = "";
    public ArrayList<String> permissions = new ArrayList<String>();
    /**
     * Permissions still missing when onCreate ran; it is filled only for URLs that fall into the
     * permission branch.
     */
    public ArrayList<String> pendingPermissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(PrefsStore.getThemeStatus(this)
                ? R.style.DarkTheme
                : R.style.LightTheme);

        setContentView(R.layout.activity_web_view);

        getSupportActionBar().hide();

        // An empty stored locale defaults to en_GB, which the NFC warning and Back handling treat
        // as the case that needs no translation.
        if (PrefsStore.getLocale(this).equals("")) {
            PrefsStore.setLocale(this, "en_GB");
        }

        headerLayout = findViewById(R.id.linearlayout_header);
        currentUrl = getIntent().getStringExtra("webViewUrl");
        // The first match wins, so a URL containing both substrings counts as a portal URL; only
        // URLs that match neither substring ask for permissions.
        if (currentUrl.contains("portal.example")) {
            headerLayout.setVisibility(View.GONE);
        } else if (currentUrl.contains("term_conditions")) {
            headerLayout.setVisibility(View.VISIBLE);
        } else {
            permissions.add(android.Manifest.permission.CAMERA);
            // API 33 replaced the broad storage permissions with per-media read permissions, so
            // the requested set depends on the SDK level.
            if (Build.VERSION.SDK_INT < 33) {
                permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                permissions.add(android.Manifest.permission.READ_MEDIA_IMAGES);
                permissions.add(android.Manifest.permission.READ_MEDIA_VIDEO);
            }

            ArrayList<String> pendingPermissions = new ArrayList<>();
            for (String permission : permissions) {
                // Runtime checks exist only from API 23; on older versions permissions are granted
                // at install, so this loop adds nothing there.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        && !(checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)) {
                    pendingPermissions.add(permission);
                }
            }

            // The local list is stored in the field so that the PermissionsKt additions below
            // extend the same list.
            this.pendingPermissions = pendingPermissions;
            if (Build.VERSION.SDK_INT < 33) {
                if (!AppHelper.hasPermissions(this, PermissionsKt.legacyPermissions)) {
                    this.pendingPermissions.addAll(Arrays.asList(PermissionsKt.legacyPermissions));
                }
            }
            else if(!AppHelper.hasPermissions(this, PermissionsKt.mediaPermissions)) {
                this.pendingPermissions.addAll(Arrays.asList(PermissionsKt.mediaPermissions));
            }
            // One request for all of them: a second request while the first is pending is cancelled.
            if (this.pendingPermissions.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 107; onRequestPermissionsResult only logs the outcome, so the page
                // loads whether or not the permissions are granted.
                this.requestPermissions(this.pendingPermissions.toArray(new String[this.pendingPermissions.size()]), 107);
            }
            headerLayout.setVisibility(View.GONE);
        }

        headerSettingsButton = (ImageView) findViewById(R.id.imageview_header_settings);
        headerSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller receives RESULT_CANCELED.
                finish();
            }
        });

        webView = findViewById(R.id.webview);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // getDefaultAdapter returns null when the device has no NFC hardware; the user only gets a
        // warning and the page still loads.
        if (nfcAdapter == null) {
            String nfcWarningMessage = "";
            if(PrefsStore.getLocale(this).equals("en_GB")) {
                nfcWarningMessage = getResources().getString(R.string.nfc_warning);
                Toast.makeText(getApplicationContext(), nfcWarningMessage, Toast.LENGTH_SHORT).show();
            }
            else
            {
                nfcWarningMessage = Translator.getInstance().translate("nfc_warning", this.getApplicationContext());
                Toast.makeText(getApplicationContext(), nfcWarningMessage, Toast.LENGTH_SHORT).show();
            }
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setSupportZoom(false);

        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Returning false keeps every link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // The download notification stays visible while the download runs and after it
                // completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.enqueue(request);
            }
        });

        webView.loadUrl(currentUrl);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            @SuppressWarnings("all")
            public boolean onShowFileChooser (WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A chooser that is still waiting is answered with null first, so the page treats
                // it as cancelled before the new callback replaces it.
                if(WebViewActivity.this.filePathCallback != null) {
                    WebViewActivity.this.filePathCallback.onReceiveValue(null);
                }
                WebViewActivity.this.filePathCallback = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile(WebViewActivity.this);
                        takePictureIntent.putExtra("PhotoPath", photoPath);
                    } catch (IOException ex) {
                        Log.e("webview", "Image file creation failed", ex);
                    }

                    if (photoFile != null) {
                        // The file: prefix makes Uri.parse in onActivityResult produce a file URI,
                        // for example "file:/…/Pictures/img_<stamp>_<digits>.jpg".
                        photoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(WebViewActivity.this, "io.mytag.mytagio.dev.provider", photoFile));
                    } else {
                        // With no output file the camera option is dropped, and the chooser offers
                        // only the content picker.
                        takePictureIntent = null;
                    }
                }

                Intent contentSectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSectionIntent.setType("*/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // The picker is the main intent and the camera an extra entry; either one returns
                // to onActivityResult with request code 200.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, 200);

                // Returning true tells the WebView that filePathCallback will be answered later.
                return true;
            }
        });
    }

    /**
     * Builds the prefix "img_" plus a yyyyMMdd_HHmmss stamp plus "_", and createTempFile appends
     * random digits and ".jpg", so two calls in the same second still get distinct files in the
     * public Pictures directory.
     */
    public static File createImageFile(WebViewActivity activity) throws IOException {
        // Create an image file name
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg",storageDir);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // With no stored guard name only the swipe_confirmation message is shown and the screen
        // stays open; otherwise the data string of the incoming intent goes back as "url" with
        // result code 105.
        if(PrefsStore.getGuardName(this).equals("")){
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.swipe_confirmation), Toast.LENGTH_LONG).show();
        }
        else {
            String url = intent.getDataString();

            Intent finalActivity = new Intent();
            finalActivity.putExtra("url", url);
            setResult(105, finalActivity);
            finish();
        }

    }

    /**
     * Override the resume process to ensure that we keep listening for NFC
     */
    @Override
    public void onResume() {
        super.onResume();

        // Any exception from enabling foreground dispatch is caught and discarded, so resume
        // carries on.
        try {
            AppHelper.enableNfcForeground(
                    this,
                    nfcAdapter,
                    false);

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Ensure that we do not show system dialog
     */
    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);

        if (!focus) {

            // From Android 12 the platform restricts ACTION_CLOSE_SYSTEM_DIALOGS for apps, so the
            // broadcast is sent only on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            } else {
                Intent closeDialog = new Intent(
                        Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(closeDialog);
            }
        }
    }

    /**
     * Prevents the volume buttons from working
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;

        // Returning true consumes both the key-down and key-up of the volume keys, so the system
        // never changes the volume; all other keys pass through normally.
        if (volumeKeyCodes.contains(event.getKeyCode())) {
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri[] dataUriArray = null;
        // Only an OK result for request 200 fills the array; a cancel or any other request code
        // leaves it null, and the waiting callback below then receives null.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            if (this.filePathCallback == null) {
                return;
            }
            // A camera shot written to EXTRA_OUTPUT can come back with no data intent, so the
            // prepared photoPath is used; a picked file comes back as the data URI of the intent.
            if (data == null) {
                if (photoPath != null) {
                    dataUriArray = new Uri[]{Uri.parse(photoPath)};
                }
            } else {
                String dataString = data.getDataString();
                if (dataString != null) {
                    dataUriArray = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(dataUriArray);
        }
        // Cleared so the next onShowFileChooser does not answer a callback that has already been
        // answered.
        filePathCallback = null;
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        // RESULT_OK (-1) with an empty intent is set before either finish path below, so the
        // caller sees it on both.
        setResult(-1, resultIntent);
        if(PrefsStore.getLocale(this).equals("en_GB")) {
            finish();
        }
        else {
            // For other locales the screen closes only once the "home" translations have loaded;
            // super.onBackPressed is not called, so Back does nothing else.
            Translator.getInstance().load("home", this, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> data) {
                    finish();
                }

            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onPause(){
        super.onPause();
        boolean isGuard = PrefsStore.getAppLockdownPreference(this);

        // When the lockdown preference is false, the task is moved straight back to the front,
        // undoing Home or the app switcher; moveTaskToFront needs the REORDER_TASKS permission.
        if( !isGuard ) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                    Context.ACTIVITY_SERVICE);

            activityManager.moveTaskToFront(getTaskId(), 0);
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        String denied = "denied";
        String allowed = "allowed";
        String neverAsk = "set to never ask again";
        for (String string : permissions) {
            // The status comes from the current state, not from grantResults: a rationale that can
            // still be shown means denied, granted means allowed, and neither means the user chose
            // never ask again. Each permission is logged with its status as the log tag.
            String status = ActivityCompat.shouldShowRequestPermissionRationale(this, string) ? denied : (ContextCompat.checkSelfPermission(this, string) == PackageManager.PERMISSION_GRANTED) ? allowed : neverAsk;
            Log.e(status, string);
        }
    }

    /**
     * The three TranslationHost callbacks are empty, so this screen reacts to none of them.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onTranslationsReady(HashMap<String, String> data) {

    }

}
