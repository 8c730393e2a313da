/*
 * Handles the result of an update check started from the settings screen. It first dismisses the
 * loading dialog. If the version code exceeds 157, the lockdown preference is set and the
 * permissions are held, it shows the update banner with a download button. It shows the permission
 * banner when permissions are missing, and an update warning when lockdown is off. For a low
 * version code or a failed or empty result, it reports the app as up to date. Each message comes
 * from string resources or from Translator, depending on useDefaultStrings.
 */
package app.activity.callback;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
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
import app.translation.Translator;
import io.mytag.mytagio.activity.SettingsViewActivity;
import io.mytag.mytagio.dev.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class UpdateCheckCallback implements ResultCallback {

    public final SettingsViewActivity activity;

    public UpdateCheckCallback(SettingsViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, Object result) {
        // Dismissing before any branch means every outcome, including failure, ends with the
        // dialog closed.
        activity.getLoadingDialog().dismiss();

        if (success && result != null) {

            JSONObject object = ((JSONObject) result);
            final Integer versionCode = AppHelper.getIntOrZero(object, "version_code");
            final String versionName = AppHelper.getStringOrEmpty(object, "version_name");
            final String path = AppHelper.getStringOrEmpty(object, "path");
            // The text after the first "dev/" becomes the file name. "files/dev/app.apk" gives
            // ["files/", "app.apk"]. A path with no "dev/" gives a single element.
            final String[] parts = path.split("dev/");

            // Only version codes above 157 go on; others fall to the up-to-date message.
            if (versionCode > 157) {
                // When the lockdown preference is off, the update warning is shown instead of the
                // banner.
                if (PrefsStore.getAppLockdownPreference(activity)) {

                    // From Android 13 on, the media permissions take the place of the storage ones.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                            ? (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                            && (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                            : (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED)
                            && (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED)) {

                        // Reached only when both permissions for this Android release are granted.
                        // Because && binds tighter than ?:, each side of the conditional requires
                        // both of its checks.
                        RelativeLayout banner1 = (RelativeLayout) activity.findViewById(R.id.banner);

                        banner1.setVisibility(View.VISIBLE);
                        Typeface custom_font = Typeface.createFromAsset(activity.getAssets(), "font/Montserrat-SemiBold.ttf");

                        TextView current = (TextView) activity.findViewById(R.id.current);
                        TextView bannertext = (TextView) activity.findViewById(R.id.bannertext);
                        bannertext.setTypeface(custom_font);
                        current.setTypeface(custom_font);
                        TextView latest = (TextView) activity.findViewById(R.id.latest);
                        latest.setTypeface(custom_font);
                        TextView update = (TextView) activity.findViewById(R.id.update);
                        update.setTypeface(custom_font);

                        // Only the current and latest labels are set here, always from resources
                        // whatever useDefaultStrings says. The current label ends in the fixed
                        // text "22.0.58".
                        current.setText(activity.getApplicationContext().getString(R.string.banner_current_text) + " 22.0.58");
                        latest.setText(activity.getApplicationContext().getString(R.string.banner_latest_text) + " " + versionName);

                        update.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is shown on each tap and dismissed on each early
                                // exit. The path that starts a download does not dismiss it here.
                                activity.getLoadingDialog().show();
                                File file;
                                String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";

                                // Fewer than two parts means the path had no "dev/", so there is
                                // no file name and the tap ends.
                                if (parts.length < 2) {
                                    activity.getLoadingDialog().dismiss();
                                    return;
                                }
                                String fileName = parts[1];
                                destination += fileName;
                                final Uri uri = Uri.parse("file://" + destination);

                                file = new File(destination);
                                // A destination resolving outside Downloads, for example through
                                // "../", ends the tap without downloading.
                                if (!isInsideFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file)) {
                                    activity.getLoadingDialog().dismiss();
                                    return;
                                }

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

                                final DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

                                // After queuing, an ApkInstallReceiver for this file is registered
                                // for the completion action. It launches the installer on the
                                // first completion broadcast and unregisters itself.
                                manager.enqueue(request);

                                //set BroadcastReceiver to install app when Downloading complete
                                activity.registerReceiver(new ApkInstallReceiver(activity, file), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                            }
                        });
                    } else {
                        // Some permission is missing, so the permission banner is shown with text
                        // from resources.
                        activity.permissionBanner.setVisibility(View.VISIBLE);
                        activity.permissionText.setText(activity.getResources().getString(R.string.permission));
                    }

                } else {
                    String msg = "";
                    // useDefaultStrings picks bundled resources; otherwise the key is looked up
                    // through the Translator singleton.
                    if (activity.useDefaultStrings)
                        msg = activity.getResources().getString(R.string.update_warning);
                    else
                        msg = Translator.getInstance().translate("update_warning", activity.getApplicationContext());
                    activity.showMessage(msg);
                }

            } else {
                // A version code of 157 or lower is reported with the up-to-date message.
                String msg = "";
                if (activity.useDefaultStrings)
                    msg = activity.getString(R.string.deadzone_upto_date_text);
                else
                    msg = Translator.getInstance().translate("deadzone_upto_date_text", activity.getApplicationContext());
                activity.showMessage(msg);
            }

        } else {
            // A failed request or a null result also reports the up-to-date message.
            String msg = "";
            if (activity.useDefaultStrings)
                msg = activity.getString(R.string.deadzone_upto_date_text);
            else
                msg = Translator.getInstance().translate("deadzone_upto_date_text", activity.getApplicationContext());
            activity.showMessage(msg);
        }
    }

    /**
     * Canonical paths resolve ".." and links first. The trailing separator stops a sibling folder
     * whose name only starts with "Downloads" from matching. An IOException counts as outside.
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
