/*
 * Posts an encrypted string from the launching intent, together with the device id, to the QR
 * validation endpoint, and leaves the reply to an IdInfoCallback that is given this activity.
 * onCreate first applies the dark or light theme from stored preferences. When the locale is not
 * en_GB and the app-open flag is set, the home translations are loaded and initAnalytics runs once
 * they arrive. ImageDownloadTask fetches a bitmap off the UI thread into imageView, with
 * progressDialog visible while it runs.
 */
package io.mytag.mytagio.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.callback.IdInfoCallback;
import app.api.MediaUploader;
import app.api.PrefsStore;
import app.config.AppConfig;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;

import com.google.android.material.snackbar.Snackbar;

import io.mytag.mytagio.dev.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

public class IdInformationActivity
extends AppCompatActivity
implements TranslationHost {

  /**
   * Set in onCreate from the stored theme flag; showSnackbar picks its colours from it.
   */
  public boolean darkTheme = false;
  /**
   * Shown in ImageDownloadTask.onPreExecute and dismissed in onPostExecute, so it has to be
   * assigned before a download task is executed.
   */
  public ProgressDialog progressDialog;
  public RecyclerView recyclerView;
  public ImageView imageView;
  public String encryptedString;
  public ArrayList<String> infoKeys = new ArrayList<>();
  public ArrayList<String> infoValues = new ArrayList<>();
  public String detailText;

  /**
   * Logs the message at error level, then shows it in the coordinator layout in small text of up
   * to 20 lines: dark theme gives a colorPrimary2 background with backgroundColorBlack text, light
   * theme a backgroundColorBlack background with textColorWhite text.
   */
  public static void showSnackbar(IdInformationActivity activity, String message) {
    Log.e("sync ", message);
    Snackbar snackbar = Snackbar.make((CoordinatorLayout)activity.findViewById(R.id.coordinatorLayout), message, 0);
    // The duration is in milliseconds and replaces the one given to make.
    snackbar.setDuration(7000);
    View snackbarView = snackbar.getView();
    snackbarView.setBackgroundColor(activity.darkTheme
        ? ContextCompat.getColor(activity.getApplicationContext(), R.color.colorPrimary2)
        : ContextCompat.getColor(activity.getApplicationContext(), R.color.backgroundColorBlack));
    TextView textView = (TextView)snackbarView.findViewById(R.id.snackbar_text);
    textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(),
        !activity.darkTheme ? R.color.textColorWhite : R.color.backgroundColorBlack));
    textView.setTextSize(12.0f);
    textView.setMaxLines(20);
    // Text alignment needs API 23; older devices fall back to gravity.
    if (Build.VERSION.SDK_INT >= 23) {
      textView.setTextAlignment(4);
    } else {
      textView.setGravity(1);
    }
    snackbar.show();
    snackbar.setDuration(7000);
  }

  /**
   * Only obtains the Translator singleton; onCreate calls it once the home translations have
   * loaded.
   */
  public final void initAnalytics() {
    Translator.getInstance();
  }

  @Override
  public void onBackPressed() {
    // Outside en_GB the screen closes only from the callback after the home translations load; in
    // en_GB it closes at once.
    if (!PrefsStore.getLocale(this).equals("en_GB")) {
      Translator.getInstance().load("home", this, new TranslationCallback(){

        @Override
        public void onLoaded(HashMap<String, String> hashMap) {
          if (AppConfig.offlineMode) {
            // empty if block
          }
          IdInformationActivity.this.finish();
        }
      });
      return;
    }
    this.finish();
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    if (PrefsStore.getThemeStatus(this)) {
      this.setTheme(R.style.DarkTheme);
      this.darkTheme = true;
    } else {
      this.setTheme(R.style.LightTheme);
      this.darkTheme = false;
    }
    this.setContentView(R.layout.activity_id_information);
    // An empty stored locale becomes en_GB, so the locale checks below take the English path.
    if (PrefsStore.getLocale(this).equals("")) {
      PrefsStore.setLocale(this, "en_GB");
    }
    this.getSupportActionBar().hide();
    if (PrefsStore.getLocale(this).equals("")) {
      PrefsStore.setLocale(this, "en_GB");
    }
    this.imageView = (ImageView)this.findViewById(R.id.image);
    this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
    String encrypted = this.encryptedString = this.getIntent().getStringExtra("encryptedString");
    MediaUploader mediaUploader = new MediaUploader(this);
    JSONObject jSONObject = new JSONObject();
    try {
      jSONObject.put("deviceid", Settings.Secure.getString(this.getContentResolver(), "android_id"));
      jSONObject.put("encryptedString", encrypted);
    }
    catch (Exception exception) {
      exception.getMessage();
      if (AppConfig.offlineMode) {
        // empty if block
      }
    }
    IdInfoCallback callback = new IdInfoCallback(this);
    // The reply is handled by IdInfoCallback, which holds this activity.
    mediaUploader.sendJsonRequest(1, AppConfig.Endpoints.validateQrEndpoint, jSONObject, callback);
    // Translations load only when the locale is not en_GB and the stored app-open flag is true.
    if (!PrefsStore.getLocale(this).equals("en_GB") && PrefsStore.getAppOpenStatus(this)) {
      Translator.getInstance().load("home", this, new TranslationCallback(){

        @Override
        public void onLoaded(HashMap<String, String> hashMap) {
          if (AppConfig.offlineMode) {
            // empty if block
          }
          IdInformationActivity.this.initAnalytics();
        }
      });
    }
  }

  @Override
  public void onError(String string) {
  }

  @Override
  public void onTranslationsReady(HashMap<String, String> hashMap) {
  }

  @Override
  public void showLoading() {
  }

  // Downloads the bitmap at the given URL and shows it in the image view
  public class ImageDownloadTask
  extends AsyncTask {
    public ImageDownloadTask() {
    }

    /**
     * Uses only the first element of the parameters, which must be a URL array, and returns the
     * decoded Bitmap or null.
     */
    @Override
    public Object doInBackground(Object[] objectArray) {
      URL url = ((URL[])objectArray)[0];
      HttpURLConnection httpURLConnection = null;
      Object bitmap = null;
      try {
        httpURLConnection = (HttpURLConnection)url.openConnection();
        httpURLConnection.connect();
        InputStream inputStream = httpURLConnection.getInputStream();
        // decodeStream returns null when the data is not an image, and onPostExecute then leaves
        // the view unchanged.
        bitmap = BitmapFactory.decodeStream(new BufferedInputStream(inputStream));
      }
      catch (IOException iOException) {
        iOException.printStackTrace();
      }
      finally {
        httpURLConnection.disconnect();
      }
      return bitmap;
    }

    /**
     * Runs on the UI thread: the dialog is always dismissed, but the image is set only for a
     * non-null bitmap.
     */
    @Override
    public void onPostExecute(Object object) {
      Bitmap bitmap = (Bitmap)object;
      IdInformationActivity.this.progressDialog.dismiss();
      if (bitmap != null) {
        IdInformationActivity.this.imageView.setImageBitmap(bitmap);
      }
    }

    @Override
    public void onPreExecute() {
      IdInformationActivity.this.progressDialog.show();
    }
  }

}
