/*
 * Handles the server reply for an ID lookup in IdInformationActivity. A failure logs the reply's
 * message and may show an invalid-QR snackbar. A success starts the activity's image download for
 * the pci_image address and fills the activity's document list. Document filenames and locations
 * are appended to two parallel lists on the activity, which back an ImageListAdapter on its
 * RecyclerView.
 */
package app.activity.callback;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.recyclerview.widget.LinearLayoutManager;

import io.mytag.mytagio.activity.IdInformationActivity;
import io.mytag.mytagio.dev.R;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.PrefsStore;
import app.audit.ui.ImageListAdapter;
import app.audit.ui.ResultCallback;
import app.media.AppHelper;
import app.translation.Translator;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class IdInfoCallback implements ResultCallback {
    public final IdInformationActivity activity;


    public IdInfoCallback(IdInformationActivity idInformationActivity) {
        this.activity = idInformationActivity;
    }

    @Override
    public void onResult(boolean success, Object obj) {
        if (!success || obj == null) {
            String message = AppHelper.getStringOrEmpty((JSONObject) obj, "message");
            FirebaseCrashlytics.getInstance().log(message);
            // The snackbar appears only when the reply carried a non-empty message; the en_GB
            // locale uses the bundled string, and other locales use the translator.
            if (!message.equals("")) {
                IdInformationActivity.showSnackbar(activity, PrefsStore.getLocale(activity).equals("en_GB") ?
                        activity.getResources().getString(R.string.invalid_qr) :
                        Translator.getInstance().translate("invalid_qr", activity.getApplicationContext()));
            }
        } else {
            // The address is kept on the activity as detailText before the download starts.
            activity.detailText = AppHelper.getStringOrEmpty((JSONObject) obj, "pci_image");
            IdInformationActivity idInformationActivity = activity;
            String str = idInformationActivity.detailText;

            // An indeterminate spinner (style 0) with the fetching-ID title and message, set on
            // the activity for the download task.
            idInformationActivity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.setProgressStyle(0);
            activity.progressDialog.setTitle(activity.getResources().getString(R.string.fetching_id));
            activity.progressDialog.setMessage(activity.getResources().getString(R.string.fetching_id_msg));
            URL url = null;
            AsyncTask task = activity.new ImageDownloadTask();
            URL[] urlArr = new URL[1];
            try {
                url = new URL(str);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            urlArr[0] = url;
            task.execute(urlArr);
            try {
                // A missing documents array throws JSONException, which is printed and recorded in
                // Crashlytics, leaving the list unchanged.
                JSONArray jSONArray = ((JSONObject) obj).getJSONArray("documents");
                // An empty array leaves the RecyclerView untouched.
                if (jSONArray.length() > 0) {
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jSONObject = jSONArray.getJSONObject(i);
                        String string = jSONObject.getString("location");
                        String string2 = jSONObject.getString("filename");
                        // Entry i's location goes to infoValues and its filename to infoKeys, so
                        // the two lists stay index-aligned; the first document lands at position 0
                        // in both.
                        activity.infoValues.add(string);
                        activity.infoKeys.add(string2);
                    }
                    final ImageListAdapter imageListAdapter = new ImageListAdapter(activity.infoKeys, activity.infoValues, activity);
                    activity.recyclerView.setHasFixedSize(true);
                    activity.recyclerView.setLayoutManager(new LinearLayoutManager(activity));

                    activity.recyclerView.setAdapter(imageListAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
