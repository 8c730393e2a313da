/*
 * Launches the system package installer for a downloaded APK when its broadcast arrives, then
 * unregisters itself from the application context. From API 24 it sends ACTION_INSTALL_PACKAGE
 * with a FileProvider content URI under the authority "<package>.provider". Older devices get
 * ACTION_VIEW with a file URI and the APK MIME type. Any exception is printed and shown as a long
 * toast.
 */
package app.activity.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import io.mytag.mytagio.activity.HomeDashboardView;

import java.io.File;

public class InstallReceiver extends BroadcastReceiver {
    public final HomeDashboardView dashboard;
    public final File apkFile;

    public InstallReceiver(HomeDashboardView dashboard, File apkFile) {
        this.dashboard = dashboard;
        this.apkFile = apkFile;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // File URIs exposed to other apps throw FileUriExposedException from API 24, so a
            // content URI is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent intentInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intentInstall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                // getUriForFile throws IllegalArgumentException when the file is outside the
                // provider's configured paths; the catch below turns that into a toast.
                Uri uri = FileProvider.getUriForFile(dashboard, dashboard.getApplicationContext().getPackageName() + ".provider",
                        apkFile);
                intentInstall.setData(uri);
                intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                dashboard.startActivity(intentInstall);
                // The receiver must have been registered on the application context, otherwise
                // unregisterReceiver throws; if startActivity throws first, this line is skipped
                // and the receiver stays registered.
                dashboard.getApplicationContext().unregisterReceiver(this);
            } else {
                Intent intentOld = new Intent(Intent.ACTION_VIEW);
                intentOld.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                Uri uriFile = Uri.fromFile(apkFile);
                intentOld.setDataAndType(uriFile, "application/vnd.android.package-archive");
                intentOld.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                dashboard.startActivity(intentOld);
                dashboard.getApplicationContext().unregisterReceiver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String error = e.getLocalizedMessage();
            // Falls back to toString() when the exception carries no localized message.
            Toast.makeText(context, error != null ? error : e.toString(), Toast.LENGTH_LONG).show();

        }
    }
}
