/*
 * Runs one question set for a scanned tag. onCreate reads the tag id from the launch intent, looks
 * up the associated tag and its stored question-set JSON in TagDatabase, parses it with Gson and
 * hands the first survey to a SurveyAdapter in a vertical RecyclerView. onActivityResult sends
 * camera, file-picker, video and incident-report results back into that adapter, sharing data with
 * it through SurveyAdapter's static fields and this class's static filePath. loadSurveyAnswer
 * re-sends a stored answer by uploading its media first and then posting the answer JSON. Back
 * presses, pauses, focus loss and volume keys are intercepted, and the back and pause handling
 * depends on PrefsStore.getAppLockdownPreference.
 */
package io.mytag.mytagio.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.MediaUploader;
import app.api.PrefsStore;
import app.activity.callback.SurveySubmitHandler;
import app.config.AppConfig;
import database.TagDatabase;
import app.media.AppHelper;
import app.survey.model.LanguageHolder;
import app.survey.model.SurveyState;
import app.survey.model.ValueTriple;
import app.survey.model2.MediaSyncRecord;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;
import app.audit.ui.LoaderDialog;
import app.audit.ui.ResultCallback;
import app.audit.ui.SurveyAdapter;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.mytag.mytagio.dev.R;
import io.mytag.mytagio.potModule.view.POTListActivity;
import io.mytag.mytagio.surveyModels.AssociatedTags;
import io.mytag.mytagio.surveyModels.Fields;
import io.mytag.mytagio.surveyModels.QuestionSets;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyActivity extends AppCompatActivity implements TranslationHost {



    public RecyclerView recyclerView;
    public ImageView settingsButton,logoView, webIcon;
    public NfcAdapter nfcAdapter;
    public SurveyAdapter adapter;
    /**
     * Set by loadSurveyAnswer and read back from this field inside its upload callback, so a later
     * call replaces the record that an earlier upload still in progress will submit.
     */
    public MediaSyncRecord surveyAnswer;
    /**
     * Static, so the parsed question sets outlive this instance; onCreate replaces it with a new
     * QuestionSets and then with the Gson result on every creation.
     */
    public static QuestionSets questionSets;
    /**
     * Static path of the last picked or returned file: set from copyUriToFile's result for request
     * 201, which is null if the copy failed, and from the finalFile extra for result code 100.
     */
    public static String filePath;

    public LoaderDialog loader;
    /**
     * Built once and cached. When PrefsStore.getLocale(this) equals "en_GB" the texts come from resources.
     * Otherwise the field is set only inside onLoaded, so this returns whatever loader holds when
     * load() returns.
     */
    public final LoaderDialog getLoader() {
        if (loader == null) {
            if(PrefsStore.getLocale(this).equals("en_GB")) {
                loader=new LoaderDialog(this, getResources().getString(R.string.loader), getResources().getString(R.string.loader_message));
            }else{
                Translator.getInstance().load("survey", this, new TranslationCallback() {
                    @Override
                    public void onLoaded(HashMap<String, String> translations) {
                        Translator tr = Translator.getInstance();
                        // SurveyActivity.this is needed because inside the anonymous
                        // TranslationCallback a bare this is the callback, not the activity.
                        loader = new LoaderDialog(SurveyActivity.this, tr.translate("loader", getApplicationContext()), tr.translate("loader_message", getApplicationContext()));
                    }
                });
            }
        }
        return loader;
    }


    /**
     * TranslationHost hooks have empty bodies here, so loading, ready maps and errors reported
     * through them cause no change on this screen.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void onTranslationsReady(HashMap<String, String> map) {
    }

    @Override
    public void onError(String error) {
    }

    // volume down and volume up keys are swallowed
    public final List<Integer> volumeKeyCodes = new ArrayList<Integer>(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

    /**
     * Copies the content behind uri into AppHelper.getMediaFile(fileNameToSave) and returns that
     * file's absolute path, or null when an IOException is thrown while opening or copying. The
     * return inside try still runs the finally block, so the streams are closed on success and on
     * failure.
     */
    public static String copyUriToFile(Context context, Uri uri, String fileNameToSave)
    {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        File file = null;
        try {
            ContentResolver resolver = context.getContentResolver();

            FileDescriptor fileDescriptor = resolver.openFileDescriptor(uri, "r").getFileDescriptor();
            inputStream = new FileInputStream(fileDescriptor);
            file  = AppHelper.getMediaFile(fileNameToSave);
            outputStream = new FileOutputStream(file);

            byte[] buffer = new byte[4096];
            int bytesRead;
            // read returns -1 only at end of stream, and writing just bytesRead bytes keeps a
            // short last chunk from copying stale buffer bytes: a 5000-byte file goes out as 4096
            // then 904.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            return  file.getAbsolutePath();
        } catch (IOException exception) {
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        }
        return null;
    }

    public final void showQrCodeMessage(){
        // Only looks up the message_qr_code_reader key; onCreate calls this after the "qr"
        // translations load.
        Translator tr = Translator.getInstance();
        tr.translate("message_qr_code_reader", getApplicationContext());
    }

    public CoordinatorLayout coordinatorLayout;
    /**
     * Set in onCreate from PrefsStore.getThemeStatus and read by both snackbar builders to invert
     * colours: dark gives a colorPrimary2 background with black text, light gives a black
     * background with white text.
     */
    public boolean darkTheme = false;

    @SuppressLint("ResourceAsColor")
    public final void showBackSnackbar(String text, String header){
        // Builds a Snackbar with empty text and inserts the custom_snackbar_backpress view at
        // index 0 of its layout, with header in textView1 and text in textView. Padding is zeroed
        // so the custom view fills the bar, and only textView1 is recoloured; textView keeps the
        // colour from its layout.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), "", Snackbar.LENGTH_LONG);
        View customSnackView = getLayoutInflater().inflate(R.layout.custom_snackbar_backpress, null);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView1 = customSnackView.findViewById(R.id.textView1);
        textView1.setText(header);
        TextView textView = customSnackView.findViewById(R.id.textView);
        textView.setText(text);

        snackbarLayout.setBackgroundColor(darkTheme? ContextCompat.getColor(SurveyActivity.this.getApplicationContext(), R.color.colorPrimary2) :ContextCompat.getColor(SurveyActivity.this.getApplicationContext(), R.color.backgroundColorBlack));
        textView1.setTextColor(darkTheme?ContextCompat.getColor(SurveyActivity.this.getApplicationContext(), R.color.backgroundColorBlack):ContextCompat.getColor(SurveyActivity.this.getApplicationContext(), R.color.textColorWhite));
        // On M and later the header is centred with setTextAlignment, otherwise with horizontal
        // gravity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView1.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbarLayout.setPadding(0,0,0,0);
        snackbarLayout.addView(customSnackView, 0);
        snackbar.show();
    }

    @SuppressLint("ResourceAsColor")
    public final void showSnackbar(String msg){
        // Logs msg at error level under the tag "sync ", then shows it for LENGTH_LONG on the
        // coordinator layout. snackbar_text is the Snackbar's built-in message view, recoloured
        // per darkTheme with 14sp centred text.
        Log.e("sync ",msg);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        coordinatorLayout.setMinimumHeight(100);
        Snackbar snackbar
                = Snackbar
                .make(coordinatorLayout,
                        msg,
                        Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(darkTheme? ContextCompat.getColor(SurveyActivity.this.getApplicationContext(), R.color.colorPrimary2) :ContextCompat.getColor(SurveyActivity.this.getApplicationContext(), R.color.backgroundColorBlack));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(darkTheme?ContextCompat.getColor(SurveyActivity.this.getApplicationContext(), R.color.backgroundColorBlack):ContextCompat.getColor(SurveyActivity.this.getApplicationContext(), R.color.textColorWhite));
        textView.setTextSize(14);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();

    }

    /**
     * Read from the "redirectUrl" launch extra only when the web icon is clicked; a null value
     * makes the click do nothing.
     */
    public String redirectUrl = null;
    /**
     * Copied from the "status" launch extra in onCreate, so it can become null; under the en_GB
     * locale a second back press opens POTListActivity only when it equals "start".
     */
    public String status = "";
    /**
     * Reads the survey_answers row with the given id. If one is found it shows the loader, uploads
     * every media path listed in the row's videoPath JSON and, on success, posts the answer. If no
     * row is found it shows qn_warning and finishes.
     */
    public void loadSurveyAnswer(long id){


        String selectQuery = "SELECT * FROM survey_answers WHERE id=? ";
        TagDatabase db=new TagDatabase(this);
        String[] arr=new String[1];
        arr[0]= String.valueOf(id);

        Cursor cursor = db.database.rawQuery(selectQuery, arr);

        MediaSyncRecord surveyAnswer = null;

        // Each row that converts overwrites the previous result. A row that fails to convert is
        // skipped with its exception discarded, so a single bad row leaves surveyAnswer null and
        // takes the qn_warning path.
        if (cursor.moveToFirst()) {
            do {
                try {
                    surveyAnswer = db.cursorToSurveyAnswer(cursor);
                } catch (Exception e) {
                    e.getMessage();
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.closeDatabase();

        // Stored on the field because the upload callback below reads it from there, not from this
        // local variable.
        this.surveyAnswer = surveyAnswer;


        if(surveyAnswer != null){
            getLoader().show();
            MediaUploader uploader = new MediaUploader(this);
            ArrayList<String>filePaths = new ArrayList<>();
            try {
                // videoPath holds a JSON array of objects, each with a "path" key:
                // [{"path":"/a.jpg"},{"path":"/b.mp4"}] gives filePaths [/a.jpg, /b.mp4]. A parse
                // error stops the loop, but paths already collected are still uploaded, and an
                // unparsable value uploads an empty list.
                JSONArray mediaArray = new JSONArray(surveyAnswer.videoPath);
                for (int i = 0; i < mediaArray.length(); i++) {
                    Log.e("surveyAnswer 5", mediaArray.toString());
                    Log.e("surveyAnswer 6", mediaArray.getJSONObject(i).toString());
                    Log.e("surveyAnswer 7", mediaArray.getJSONObject(i).getString("path"));
                    filePaths.add(mediaArray.getJSONObject(i).getString("path"));
                }
            }catch (Exception e){
                e.getMessage();
            }
            uploader.uploadFiles(filePaths, new ResultCallback() {
                @Override
                public void onResult(boolean isSuccess, Object response) {

                    // Success needs both the flag and a non-null response. Anything else hides the
                    // loader, shows qn_fail and opens HomeDashboardView one second later without
                    // finishing this activity.
                    if(isSuccess && response != null) {
                        MediaSyncRecord surveyAns = SurveyActivity.this.surveyAnswer;
                        String tagId = surveyAns.ownerId;
                        MediaUploader mediaUploader = new MediaUploader(SurveyActivity.this);
                        JSONObject params = new JSONObject();
                        try {
                            // The body maps record fields to server keys: comment becomes
                            // question_set_id, ownerId becomes tag_id, sessionId becomes stag_id,
                            // and photoPath, parsed as a JSON array, becomes survey_response. A
                            // JSON error stops filling the body, but the request is still sent
                            // with the keys already put.
                            params.put("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                            params.put("question_set_id", surveyAns.comment);
                            params.put("tag_id", surveyAns.ownerId);
                            params.put("stag_id", surveyAns.sessionId);
                            params.put("date", surveyAns.createdAt);
                            params.put("guardName", PrefsStore.getGuardName(SurveyActivity.this));
                            params.put("swipe_time", PrefsStore.getSyncTimestamp(SurveyActivity.this));
                            params.put("uniqueid", "");
                            params.put("survey_response", new JSONArray(surveyAns.photoPath));
                        } catch (Exception e) {
                            e.getMessage();
                        }
                        SurveySubmitHandler surveySubmitHandler = new SurveySubmitHandler(SurveyActivity.this, surveyAns);
                        // 1 is the POST request method
                        mediaUploader.sendJsonRequest(1, AppConfig.Endpoints.saveSurveyAnswersEndpoint, params, surveySubmitHandler);
                    }else{
                        getLoader().hide();
                        showSnackbar(getResources().getString(R.string.qn_fail));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Intent intent = new Intent(SurveyActivity.this, HomeDashboardView.class);
                                SurveyActivity.this.startActivity(intent);
                            }
                        }, 1000);

                    }

                }
            });
        }else{
            showSnackbar(getResources().getString(R.string.qn_warning));
            finish();
        }

    }

    public String uniqueId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Order matters. A non-OK result for 10006 is caught by the next branch before resultCode
        // 100 is checked, so a 100 result on request 10006 never reaches onFileSelected.
        if (resultCode == RESULT_OK) {
            // 200: media captured
            if (requestCode == 200) {
                try {
                    if (adapter != null) {
                        adapter.onImageCaptured();
                    }
                } catch (Exception e) {
                    Log.e("In exception", e + "");
                    e.printStackTrace();
                }


            // 201: file selected
            } else if (requestCode == 201) {
                try {
                    if (adapter != null) {
                        if (data != null) {
                            Uri resultUri = data.getData();
                            String uriString = resultUri.toString();
                            Cursor cursor = null;
                            File myFile = new File(uriString);
                            String displayName = null;

                            if (uriString.startsWith("content://")) {
                                try {
                                    cursor = getContentResolver().query(resultUri, null, null, null, null);
                                    if (cursor != null && cursor.moveToFirst()) {
                                        displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                    }
                                } finally {
                                    cursor.close();
                                }
                            } else if (uriString.startsWith("file://")) {
                                displayName = myFile.getName();
                            }

                            String fileExt = AppHelper.getFileExtension(this, resultUri);

                            // Appends the extension to the static SurveyAdapter.fileName, so "doc"
                            // with extension "pdf" becomes "doc.pdf", and that name is the copy
                            // target below.
                            if(fileExt != null) {
                                SurveyAdapter.fileName +="."+fileExt;
                            }

                            String uriStringReal  = copyUriToFile(this,resultUri,SurveyAdapter.fileName);

                            fileExt = AppHelper.getFileExtension(this, resultUri);

                            // The display name and copied path reach the adapter through its
                            // static fields before onImageCaptured is called. That call also runs
                            // when data is null, with those fields left as they were.
                            SurveyAdapter.mediaDisplayName = displayName;
                            filePath = uriStringReal;
                            SurveyAdapter.pendingPath = filePath;
                        }
                        adapter.onImageCaptured();
                    }
                } catch (Exception e) {
                    Log.e("In exception ACTIVITY_CODE_SELECT_FILE ", e + "");
                    e.printStackTrace();
                }
            // 10005: video recorded
            } else if (requestCode == 10005) {
                // Only a true videoUpload extra shows the video_submit message; a missing extra
                // counts as false.
                boolean videoUpload = data.getBooleanExtra("videoUpload", false);
                if (videoUpload) {
                    showSnackbar(getResources().getString(R.string.video_submit));
                }
            // 10006: incident report
            } else if(requestCode == 10006){
                if (adapter != null) {
                    // true reports the OK outcome to the adapter, which receives the result intent
                    // unchanged.
                    adapter.onIncidentReportResult(true,data);
                }
            }

        }
        else if (requestCode == 10006) {
            // Runs only when the adapter has recorded a selected field. It clears that field's
            // incident-report and loaded flags, clears loaded on the last field, refreshes the
            // list, and copies the nc_value_identifier and nc_label_identifier extras into the
            // adapter.
            if(adapter != null){
                if(SurveyAdapter.selectedPosition != -1){

                    try {
                        Fields fields = adapter.fields.get(SurveyAdapter.selectedPosition);
                        fields.setIncidentReportStatus(false);
                        fields.setLoaded(false);
                        adapter.fields.get(adapter.fields.size() - 1).setLoaded(false);
                        adapter.fields.set(SurveyAdapter.selectedPosition, fields);
                        adapter.notifyDataSetChanged();
                        String ncValueIdentifier = data.getStringExtra("nc_value_identifier");
                        adapter.placeholderText = data.getStringExtra("nc_value_identifier");
                        adapter.ncLabel = data.getStringExtra("nc_label_identifier");
                        adapter.ncLabel = data.getStringExtra("nc_label_identifier");

                        // For checkbox and multipleselect fields, the returned identifier is
                        // stored through LanguageHolder. Each ValueTriple it holds then becomes a
                        // {value, description, path} object, with nulls turned into empty strings,
                        // which is merged into the field's selection and saved under the field's
                        // question id. Other field types just take the identifier as ncValue.
                        if (adapter.fields.get(SurveyAdapter.selectedPosition).getType().equals("checkbox") ||
                                adapter.fields.get(SurveyAdapter.selectedPosition).getType().equals("multipleselect")) {
                            adapter.ncValue = adapter.fields.get(SurveyAdapter.selectedPosition).getAllSelectedValuesString();
                            ValueTriple valueTriple = new ValueTriple(ncValueIdentifier, "", "");
                            LanguageHolder.getInstance().setLanguages(valueTriple);
                            List<ValueTriple> holder = LanguageHolder.getInstance().languages;
                            JSONObject mediaObjForCheck = new JSONObject();
                            JSONArray mediaArray = new JSONArray();

                            // saveAnswer and setIncidentReportStatus(true) are inside the loop, so
                            // they run once for each held triple; an exception for one triple is
                            // dropped and the loop goes on.
                            for (int i = 0; i < holder.size(); i++) {
                                mediaObjForCheck = new JSONObject();
                                try {
                                    if (holder.get(i).key != null) {
                                        mediaObjForCheck.put("value", holder.get(i).key);
                                    } else {
                                        mediaObjForCheck.put("value", "");
                                    }
                                    if (holder.get(i).value != null) {
                                        mediaObjForCheck.put("description", holder.get(i).value);
                                    } else {
                                        mediaObjForCheck.put("description", "");
                                    }
                                    if (holder.get(i).label != null) {
                                        mediaObjForCheck.put("path", holder.get(i).label);
                                    } else {
                                        mediaObjForCheck.put("path", "");
                                    }
                                    adapter.fields.get(SurveyAdapter.selectedPosition).updateCheckBoxAnswerJsonArray(mediaObjForCheck);
                                    mediaArray.put(0, mediaObjForCheck);
                                    Log.d("inhhhhh", "xxxxxxx" + mediaArray);
                                    adapter.ncValue = adapter.fields.get(SurveyAdapter.selectedPosition).getAllSelectedValuesString();
                                    adapter.fields.get(SurveyAdapter.selectedPosition).getSelectedCheckBoxJsonArray();
                                    adapter.saveAnswer(fields.getQuestionId(), adapter.fields.get(SurveyAdapter.selectedPosition).getSelectedCheckBoxJsonArray());
                                    adapter.fields.get(SurveyAdapter.selectedPosition).setIncidentReportStatus(true);
                                } catch (Exception e) {
                                }

                            }
                        } else {
                            adapter.ncValue = data.getStringExtra("nc_value_identifier");
                        }
                        // Reached only when nothing above throws. The -1 reset stops a later
                        // non-OK 10006 result from changing the same field again.
                        SurveyAdapter.selectedPosition = -1;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (resultCode == 100) {
            // Result code 100 carries the finished file in "finalFile" and the target row in
            // "position", which is -1 if absent. Both are passed to adapter.onFileSelected, and
            // filePath keeps the file.
            final String finalFile = data.getStringExtra("finalFile");
            final int position = data.getIntExtra("position", -1);
            final String status = data.getStringExtra("status");

            filePath = finalFile;
            try {
                if (adapter != null) {
                    adapter.onFileSelected(finalFile,position);
                }
            } catch (Exception e) {
                Log.e("In exception", e + "");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // RESULT_OK is set before any check, so every exit from this screen through back reports
        // OK to the caller.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        // When the lockdown preference is false, the press is ignored and the activity stays.
        if(!PrefsStore.getAppLockdownPreference(this)) {
            return;
        }

        // Second press within the window: SurveyState is cleared first. With a non-en_GB locale
        // the activity finishes only after the "home" translations load. With en_GB it finishes
        // unless status is "start", in which case POTListActivity is opened and this activity
        // stays underneath.
        if(backPressed) {
            SurveyState.clear();
            if (!PrefsStore.getLocale(SurveyActivity.this).equals("en_GB") ) {
                Translator.getInstance().load("home", this, new TranslationCallback() {
                    @Override
                    public void onLoaded(HashMap<String, String> translations) {
                        finish();

                    }
                });
            } else {
                // Objects.equals sends a null status to finish, the same as any value other than
                // "start".
                if(Objects.equals(status, "") || !Objects.equals(status, "start")) {
                    finish();

                }else {
                    Intent intent = new Intent(this, POTListActivity.class);
                    startActivity(intent);
                }


            }
            // Returning here skips the timed reset, so backPressed stays true after a second
            // press.
            return;
        }else{
            // First press: backPressed is armed and the back snackbar is shown, with translated
            // texts for other locales and resource strings for en_GB.
            backPressed = true;
            if(!PrefsStore.getLocale(SurveyActivity.this).equals("en_GB") ) {
                Translator.getInstance().load("survey", this, new TranslationCallback() {
                    @Override
                    public void onLoaded(HashMap<String, String> translations) {
                        Translator tr = Translator.getInstance();
                        String text = tr.translate("survey_text_back", getApplicationContext());
                        String header = tr.translate("survey_text_head",getApplicationContext());
                        showBackSnackbar(text,header);
                    }

                });
            } else {
                showBackSnackbar(getResources().getString(R.string.survey_text_back),getResources().getString(R.string.survey_text_head));
            }
        }
        // Runs only after a first press. 2000 ms later the flag clears, so two presses more than
        // two seconds apart each count as a first press.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressed = false;
            }
        }, 2000);
    }

    public boolean backPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate but before setContentView, so the inflated layout
        // takes its styles.
        if(PrefsStore.getThemeStatus(this)){
            setTheme(R.style.DarkTheme);
            darkTheme = true;
        }else{
            setTheme(R.style.LightTheme);
            darkTheme = false;
        }
        setContentView(R.layout.activity_survey);

        // When PrefsStore.getLocale is empty, PrefsStore.setLocale is called with "en_GB" before the "en_GB"
        // checks further down.
        if (PrefsStore.getLocale(SurveyActivity.this).equals("")) {
            PrefsStore.setLocale(SurveyActivity.this, "en_GB");
        }

        // Regenerated on every creation and given to the SurveyAdapter below.
        uniqueId =  AppHelper.generateUniqueId();

        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        recyclerView = findViewById(R.id.questionnaire_recycler_view);
        settingsButton = findViewById(R.id.imageview_header_inner_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings image acts as a back button and follows the same lockdown and
                // double-press rules.
                onBackPressed();
            }
        });
        logoView = findViewById(R.id.imageview_header_logo);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dashboard on top without finishing this activity.
                Intent intent = new Intent(SurveyActivity.this, HomeDashboardView.class);
                SurveyActivity.this.startActivity(intent);

            }
        });
        webIcon = findViewById(R.id.imageview_header_web_icon);
        // Hidden unless PrefsStore.getUserOfflinePreference(this) holds and the internet is reachable at creation.
        // redirectUrl is read from the launch intent on click, and nothing happens without it.
        webIcon.setVisibility(View.INVISIBLE);
        if(PrefsStore.getUserOfflinePreference(this)){
            if(AppHelper.isInternetAvailable(this)) {
                webIcon.setVisibility(View.VISIBLE);
                webIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redirectUrl = getIntent().getStringExtra("redirectUrl");
                        if(redirectUrl != null) {
                            Intent intent = new Intent(SurveyActivity.this, WebViewActivity.class);
                            intent.putExtra("webViewUrl", redirectUrl);
                            startActivityForResult(intent,103);
                        }
                    }
                });
            }
        }
        // NfcAdapter.getDefaultAdapter returns null on devices without NFC. The warning is shown,
        // but the survey still loads and onResume passes the adapter on as it is.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter == null) {
            if(PrefsStore.getLocale(SurveyActivity.this).equals("en_GB") ) {
                String message = getString(R.string.nfc_warning);
                showSnackbar(message);
            }else{
                String message = Translator.getInstance().translate("nfc_warning", getApplicationContext());
                showSnackbar(message);
            }

        }
        try {
            // Launch extras: tagId selects the associated tag, status is used by back handling,
            // and tagurl is passed to the adapter.
            String id = getIntent().getStringExtra("tagId");
            status = getIntent().getStringExtra("status");
            tagUrl = getIntent().getStringExtra("tagurl");

            questionSets = new QuestionSets();
            TagDatabase db = new TagDatabase(this);
            AssociatedTags tags =  db.getAssociatedTag(id);
            String jsonString="";

            try {
                jsonString= db.getSurveyQuestion(tags.getQsId(),tags.getOfficeId()).questionSet;
            }catch (NullPointerException exception){
                exception.printStackTrace();
                showSnackbar(getResources().getString(R.string.data_warning));
                finish();
            }
            db.closeDatabase();
            // Only the first survey in the parsed list is used. It takes the tag id, secure tag id
            // and tag note from the associated tag and becomes the adapter's data.
            if (jsonString != null) {
                Gson gson =  new GsonBuilder().create();

                try {
                    questionSets= gson.fromJson(jsonString,QuestionSets.class);
                    // get(0) throws on an empty survey list, and the catch below turns that into
                    // the survey_warning toast and finish.
                    Log.i("PARSEDVALUE", String.valueOf(questionSets.getSurveyArrayList().get(0).getFieldList().size()));
                    questionSets.getSurveyArrayList().get(0).setTagId(tags.getTagID());

                    questionSets.getSurveyArrayList().get(0).setSecureTagId(tags.getsTagID());
                    questionSets.getSurveyArrayList().get(0).setTagNote(tags.getTagNote());

                    adapter = new SurveyAdapter(questionSets.getSurveyArrayList().get(0), uniqueId, this, tagUrl);
                    LinearLayoutManager layoutManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);

                }catch (NullPointerException exception){
                    exception.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.survey_warning),Toast.LENGTH_LONG).show();

                    String error=exception.getLocalizedMessage();
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.survey_warning),Toast.LENGTH_LONG).show();
                    String error = e.getLocalizedMessage();
                    finish();
                }

            } else {
                showSnackbar("No data in database");
                finish();
            }
        }catch (Exception e){
            // Other failures while reading extras or the database are only logged to Crashlytics,
            // and the activity is not finished.
            FirebaseCrashlytics.getInstance().log("updateUI " + e);
        }

       // Only when PrefsStore.getLocale is not "en_GB": the "qr" translations are loaded before
       // showQrCodeMessage runs.
       if(!PrefsStore.getLocale(SurveyActivity.this).equals("en_GB") ) {
           Translator.getInstance().load("qr", this, new TranslationCallback() {
               @Override
               public void onLoaded(HashMap<String, String> translations) {
                   showQrCodeMessage();
               }
           });
       }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from AppHelper.enableNfcForeground is swallowed, so resuming
            // continues.
            AppHelper.enableNfcForeground(this, nfcAdapter, false);
        }catch (Exception e){
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Each intent delivered to the running activity only shows swipe_msg; the intent's
        // contents are not read here.
        String message = getApplicationContext().getString(R.string.swipe_msg);
        showSnackbar(message);
    }

    public String tagUrl = "";

    @Override
    public void onPause() {
        // When PrefsStore.getAppLockdownPreference(this) is false the task is brought straight back to the front on every
        // pause. moveTaskToFront needs the REORDER_TASKS permission.
        super.onPause();

        if(!PrefsStore.getAppLockdownPreference(this)) {
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(this.getTaskId(), 0);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Each permission's status is worked out afterwards from the platform state. If a
        // rationale should be shown, it is logged as denied; otherwise it is logged as allowed
        // when granted, or as never ask again. The message is the log tag and the permission name
        // is the text.
        String message="";
        for (String pp : permissions) {
            // log the new permission status
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, pp)) {
                message = "denied";
            }
            else {
                if (ContextCompat.checkSelfPermission(this, pp) == PackageManager.PERMISSION_GRANTED) {
                    message = "allowed";
                }
                else {
                    message  = "set to never ask again";
                }
            }

            Log.e(message, pp);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On losing focus, a close-system-dialogs broadcast dismisses open system dialogs; it is
        // sent only below API 31 (S), because the platform restricts apps from sending it from S
        // on.
        if(!hasFocus) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(closeDialog);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes both down and up events for the two volume keys before views or
        // system volume handling see them. All other keys take the normal dispatch path.
        if(volumeKeyCodes.contains(event.getKeyCode())) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
