/*
 * Handles a server reply describing the latest app build. If the version code exceeds 157, the
 * lockdown preference is set and the needed storage or media permissions are held, it stores the
 * previous auto-check date and stamps the current time as the last check. It then shows the update
 * banner with current and latest version text, localized either from resources or from the
 * "common" translations. Tapping update downloads the file named by the reply's path into the
 * public Downloads folder through DownloadManager, after isInsideFolder confirms the destination
 * stays there. It then registers a receiver for download completion.
 */
package app.activity.callback;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.PrefsStore;
import app.audit.ui.ResultCallback;
import app.media.AppHelper;
import app.translation.TranslationCallback;
import app.translation.Translator;
import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.dev.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class UpdateBannerCallback implements ResultCallback {

    public final HomeDashboardView dashboard;

    public UpdateBannerCallback(HomeDashboardView dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onResult(boolean success, Object result) {
        // A non-null result is cast to JSONObject, so any other type would throw here.
        if (success && result != null) {
            JSONObject object = ((JSONObject) result);
            final Integer versionCode = AppHelper.getIntOrZero(object, "version_code");
            final String versionName = AppHelper.getStringOrEmpty(object, "version_name");
            final String path = AppHelper.getStringOrEmpty(object, "path");
            // The text after the first "v3/" becomes the local file name. "files/v3/app.apk" gives
            // ["files/", "app.apk"]. "a/v3/b/v3/c.apk" gives ["a/", "b/", "c.apk"], so parts[1] is
            // "b/".
            final String[] parts = path.split("v3/");

            // Only version codes above 157 go on; any other reply leaves the screen unchanged.
            if (versionCode > 157) {

                //Checking the User Lockdown Preference
                if (PrefsStore.getAppLockdownPreference(dashboard)) {

                    Context context = dashboard.getApplicationContext();

                    //Checking Permission to be on the phone
                    boolean isPermissionGranted;
                    // Below Android 13 (TIRAMISU), both external storage write and read
                    // permissions are needed. From 13 on, both image and video media read
                    // permissions are needed instead. If either is missing, no banner appears.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        isPermissionGranted =
                                ContextCompat.checkSelfPermission(context,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(context,
                                                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    } else {
                        isPermissionGranted =
                                ContextCompat.checkSelfPermission(context,
                                        Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(context,
                                                Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
                    }

                    //If all requirements are satisfied
                    if (isPermissionGranted) {
                        // A blank autoCheckDate leaves the stored INIT_AUTO_LAST_CHECK_DATE as it
                        // was; otherwise it is overwritten. commit writes synchronously before the
                        // timestamp below is taken.
                        String lastCheckDate = dashboard.autoCheckDate;

                        if (AppHelper.isNotBlank(lastCheckDate)) {
                            SharedPreferences preferences = dashboard.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0);
                            SharedPreferences.Editor editor =
                                    preferences.edit();
                            editor.putString("INIT_AUTO_LAST_CHECK_DATE", lastCheckDate);
                            editor.commit();
                        }

                        // The current device time is formatted as year-month-day and 24-hour
                        // hour:minute:second in the default locale, then saved through PrefsStore
                        // as the last check date.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String currentTime = dateFormat.format(Calendar.getInstance().getTime());
                        PrefsStore.setLastCheckDate(dashboard, currentTime);
                        // The banner and its text views are looked up in the dashboard's layout,
                        // and each must exist or the calls on them fail.
                        RelativeLayout banner = dashboard.findViewById(R.id.banner);
                        banner.setVisibility(View.VISIBLE);

                        Typeface custom_font = Typeface.createFromAsset(dashboard.getAssets(), "font/Montserrat-SemiBold.ttf");
                        TextView currentVersionTextView = dashboard.findViewById(R.id.current);
                        final TextView bannerText = dashboard.findViewById(R.id.bannertext);
                        bannerText.setTypeface(custom_font);
                        currentVersionTextView.setTypeface(custom_font);
                        final TextView latestVersionTextView = dashboard.findViewById(R.id.latest);
                        latestVersionTextView.setTypeface(custom_font);
                        final TextView updateButton = dashboard.findViewById(R.id.update);
                        updateButton.setTypeface(custom_font);


                        // For en_GB, labels are set at once from resources. Other locales first
                        // load the "common" translations, so the labels keep their previous text
                        // until the callback runs.
                        final String localeCode = PrefsStore.getLocale(dashboard.context);
                        if (localeCode.equals("en_GB")) {
                            bannerText.setText(dashboard.context.getString(R.string.banner_text));
                            // The current-version label always ends in the fixed text "22.0.58";
                            // it is not read from the installed package.
                            currentVersionTextView.setText(dashboard.context.getString(R.string.banner_current_text) + " 22.0.58");
                            latestVersionTextView.setText(dashboard.context.getString(R.string.banner_latest_text) + " " + versionName);
                            updateButton.setText(dashboard.context.getString(R.string.banner_update));
                        } else {
                            Translator.getInstance().load("common", dashboard, new TranslationCallback() {
                                @Override
                                public void onLoaded(HashMap<String, String> translations) {
                                    final Translator translator = Translator.getInstance();
                                    bannerText.setText(translator.translate("banner_text", dashboard.context));
                                    currentVersionTextView.setText(translator.translate("banner_current_text", dashboard.context) + " " + "22.0.58");
                                    latestVersionTextView.setText(translator.translate("banner_latest_text", dashboard.context) + " " + versionName);
                                    updateButton.setText(translator.translate("banner_update", dashboard.context));
                                }
                            });
                        }
                        // The download is prepared on each tap, so parts and path are captured
                        // from the reply that built this banner.
                        updateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The destination is the public Downloads folder path, a slash and
                                // parts[1]. For "app.apk", that is the Downloads path followed by
                                // "/app.apk".
                                String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";

                                String fileName = parts[1];
                                destination += fileName;
                                // The same destination is used both as the DownloadManager target
                                // URI and as the File checked and removed below.
                                final Uri uri = Uri.parse("file://" + destination);

                                File file = new File(destination);
                                // A name that climbs out, such as "../x.apk", resolves outside
                                // Downloads, and the tap then ends without downloading.
                                if (!isInsideFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file))
                                    return;

                                //Delete update file if exists
                                if (file.exists())
                                    file.delete();

                                //Set up DownloadManager.Request
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
                                request.setDescription("desc");
                                request.setTitle("MyTAG");
                                // DownloadManager writes straight to this file URI, which is why
                                // any earlier copy is deleted first.
                                request.setDestinationUri(uri);

                                // get download service and enqueue file
                                final DownloadManager manager = (DownloadManager) dashboard.getSystemService(Context.DOWNLOAD_SERVICE);

                                // The id returned by enqueue is not kept. The receiver registered
                                // next is filtered only by the completion action.
                                manager.enqueue(request);

                                //set broadcast receiver to install app when Downloading complete
                                dashboard.registerReceiver(new InstallReceiver(dashboard, file), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                // After the download is queued, INIT_UPDATE is set to true and
                                // committed synchronously in the same preferences file used above.
                                SharedPreferences sp = dashboard.context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE);
                                SharedPreferences.Editor spe = sp.edit();
                                spe.putBoolean("INIT_UPDATE", true);
                                spe.commit();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." segments and links before comparing. The trailing separator
     * stops a sibling such as "Downloads2/x" from matching "Downloads". An IOException is treated
     * as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }
}
