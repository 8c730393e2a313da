/*
 * Launches the system package installer for a downloaded APK file when a broadcast reaches it,
 * then unregisters itself from the application context. On Android N and later, the file is handed
 * over as a FileProvider content URI with read permission granted. On older releases, a plain file
 * URI with the APK MIME type is used. Any exception is printed and swallowed, so if the launch
 * throws, the unregister call after it is skipped.
 */
package app.activity.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import io.mytag.mytagio.activity.SettingsViewActivity;

import java.io.File;

public class ApkInstallReceiver extends BroadcastReceiver {

    /**
     * Builds the content URI and starts the installer activity.
     */
    public final SettingsViewActivity activity;

    public final File apkFile;

    public ApkInstallReceiver(SettingsViewActivity activity, File apkFile) {
        this.activity = activity;
        this.apkFile = apkFile;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // The authority is the package name plus ".provider". getUriForFile throws
                // IllegalArgumentException for a file outside that provider's configured paths,
                // and the catch below absorbs it.
                install.setData(FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", apkFile));
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(install);
                // Unregistering after the first handled broadcast stops later broadcasts from
                // launching the installer again.
                activity.getApplicationContext().unregisterReceiver(this);
            } else {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Before N, the installer is resolved from a raw file URI together with the
                // explicit package-archive MIME type.
                install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(install);
                activity.getApplicationContext().unregisterReceiver(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
