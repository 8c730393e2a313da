/*
 * Handles the server reply to a log-archive upload. The upload counts as successful only when
 * isSuccess is set, the data is a map whose "success" entry is "1", and its "server_path" passes
 * AppHelper.hasMinLength(path, 5). Then every pending log is marked FILE_UPLOADED and saved again,
 * each saved log's file is deleted, the zip is removed, fetchMediaUrl is called and a "logupload"
 * message is shown. Every other case shows "loguploadfail" and deletes the zip. Each message comes
 * from string resources or from Translator, depending on useDefaultStrings.
 */
package app.activity.callback;

import android.util.Log;

import app.audit.ui.ResultCallback;
import database.TagDatabase;
import app.media.AppHelper;
import app.survey.model2.JsonLog;
import app.translation.Translator;
import io.mytag.mytagio.activity.SettingsViewActivity;
import io.mytag.mytagio.dev.R;
import remote.storage.Analytics;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class LogUploadHandler implements ResultCallback {
    public final SettingsViewActivity activity;
    public final String zipPath;

    public LogUploadHandler(SettingsViewActivity activity, String zipPath) {
        this.activity = activity;
        this.zipPath = zipPath;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(boolean isSuccess, Object data) {
        if (isSuccess) {


            if (data != null) {

                // Unchecked cast: data that is not a HashMap throws ClassCastException here.
                HashMap<String, String> result = (HashMap<String, String>) data;

                // The map must hold a "success" key; a missing key returns null and the equals
                // call throws NullPointerException.
                if (result.get("success").equals("1")) {
                    String path = result.get("server_path");
                    // A path that fails the length check is treated as a failed upload and takes
                    // the else branch.
                    if (AppHelper.hasMinLength(path, 5)) {
                        TagDatabase  mDatabase = new TagDatabase(activity);
                        // Every log returned by getPendingLogs is marked FILE_UPLOADED and saved
                        // again.
                        List<JsonLog> logs = mDatabase.getPendingLogs();
                        TagDatabase  tDatabase = new TagDatabase(activity);
                        for (int i = 0; i < logs.size(); i++) {
                            logs.get(i).status = JsonLog.LogType.FILE_UPLOADED;
                            // saveFileLog is called with the log's status already set to
                            // FILE_UPLOADED.
                            long id = tDatabase.saveFileLog(false, logs.get(i), false);
                            // A returned id of -1 is logged as not updated, and that log's file is
                            // kept on disk.
                            if (id == -1) {
                                Log.e("zip 1", "DB not updated id: " + logs.get(i).id);
                            } else {
                                AppHelper.deleteFile(logs.get(i).filename);
                                Log.e("zip 1", "DB updated id: " + id);
                            }
                        }
                        // The zip is deleted after the loop whatever the per-log outcomes were.
                        AppHelper.deleteFile(zipPath);
                        // The success message below is shown as soon as this call returns, not
                        // from its callback.
                        Analytics.fetchMediaUrl(activity, path, new ResultCallback() {
                            @Override
                            public void onResult(boolean isSuccess, Object result) {
                                if (isSuccess) {
                                    if (result != null) {
                                        URL url = (URL) result;
                                        String server = url.getPath();
                                    }
                                }
                            }
                        });
                        String message = "";
                        // When useDefaultStrings is true the bundled resource is used, otherwise
                        // the key is looked up through Translator; every branch follows this rule.
                        if (activity.useDefaultStrings) {
                            message = activity.getString(R.string.logupload);
                        } else {
                            message = Translator.getInstance().translate("logupload", activity.getApplicationContext());
                        }
                        activity.showMessage(message);
                    } else {
                        String message = "";
                        if (activity.useDefaultStrings) {
                            message = activity.getString(R.string.loguploadfail);
                        } else {
                            message = Translator.getInstance().translate("loguploadfail", activity.getApplicationContext());
                        }
                        activity.showMessage(message);
                        AppHelper.deleteFile(zipPath);
                    }
                } else {
                    String message = "";
                    if (activity.useDefaultStrings) {
                        message = activity.getString(R.string.loguploadfail);
                    } else {
                        message = Translator.getInstance().translate("loguploadfail", activity.getApplicationContext());
                    }
                    activity.showMessage(message);
                    AppHelper.deleteFile(zipPath);
                }
            } else {
                String message = "";
                if (activity.useDefaultStrings) {
                    message = activity.getString(R.string.loguploadfail);
                } else {
                    message = Translator.getInstance().translate("loguploadfail", activity.getApplicationContext());
                }
                activity.showMessage(message);
                AppHelper.deleteFile(zipPath);
            }
        } else {
            String message = "";
            if (activity.useDefaultStrings) {
                message = activity.getString(R.string.loguploadfail);
            } else {
                message = Translator.getInstance().translate("loguploadfail", activity.getApplicationContext());
            }
            activity.showMessage(message);
            AppHelper.deleteFile(zipPath);
        }

        // Runs after every branch, and the isShowing check avoids dismissing a dialog that is
        // already closed.
        if (activity.getLoadingDialog().isShowing()) {
            activity.getLoadingDialog().dismiss();
        }
    }
}
