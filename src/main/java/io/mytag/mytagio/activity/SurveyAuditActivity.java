/*
 * Shows an audit questionnaire for one tag, built from the question set stored in the local
 * database for the intent's "tagId", and collects the answers through an AuditAdapter. Results
 * from the question picker (request code 10006) update the selected question, its media list and,
 * for checkbox questions, the score list. updateScoreList keeps the running score and maxScore,
 * and their rounded quotient is saved as the average. loadSurveyAnswer reads a saved answer,
 * uploads its media and then posts the answer JSON. processScannedCode either posts a scan and
 * saves it once the post succeeds, or saves it locally. The static AuditAdapter.selectedPosition
 * links a picker launch to the result that comes back.
 */
package io.mytag.mytagio.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import app.activity.callback.AuditSubmitHandler;
import app.config.AppConfig;
import database.TagDatabase;
import app.survey.model2.AuditAnswer;
import app.survey.model2.AuditQuestion;
import app.survey.model2.TagRecord;
import app.survey.model.IndexedLabel;
import app.survey.model.LanguageHolder;
import app.survey.model.QuestionField;
import app.survey.model.SurveyResponse;
import app.survey.model.SurveyState;
import app.survey.model.TagItem;
import app.survey.model.ValueTriple;
import app.permission.PermissionsKt;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;
import app.audit.ui.AuditAdapter;
import app.audit.ui.LoaderDialog;
import app.audit.ui.PopupCallback;
import app.audit.ui.ResultCallback;
import app.media.AppHelper;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.mytag.mytagio.dev.R;
import io.mytag.mytagio.others.ScoreShowingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Of the PopupCallback and TranslationHost callbacks, onError, showLoading and onTranslationsReady
 * have empty bodies, so errors, loading requests and translation results sent through them change
 * nothing here.
 */
public class SurveyAuditActivity extends AppCompatActivity implements PopupCallback, TranslationHost {

    /**
     * Static, so it holds the survey parsed by the most recently created instance. onCreate first
     * sets an empty SurveyResponse, so the field is not null after a parse that fails.
     */
    public static SurveyResponse surveyData;

    // Views
    public RecyclerView questionList;
    public ImageView headerSettingsIcon;
    public ImageView headerLogoIcon;
    public ImageView headerWebIcon;

    /**
     * tagId comes from the intent and chooses the question set. sessionToken is generated again on
     * each onCreate and is handed only to the adapter.
     */
    public String tagId, sessionToken;
    public AuditAdapter adapter;
    /**
     * Set by loadSurveyAnswer and read again inside its upload callback to build the request, so
     * it must not be replaced while an upload is running.
     */
    public AuditAnswer currentAnswer;

    /**
     * Created on the first call to getLoader; use that method rather than this field, which stays
     * null until then.
     */
    public LoaderDialog loader;
    /**
     * Set in onCreate from the theme preference. Both snackbar helpers use it to pick their
     * background and text colours.
     */
    public boolean darkTheme = false;
    public String status;
    public LinearLayout noPermissionLayout;
    public Button noPermissionButton;
    public Button cancelButton;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Read from the intent only when the web icon is clicked, not in onCreate.
     */
    public String redirectUrl = null;
    /**
     * One IndexedLabel per question id. Its name holds that question's score as decimal text and
     * its count holds its question total; updateScoreList sums both.
     */
    public ArrayList<IndexedLabel> scoreList = new ArrayList<>();
    public ScoreShowingDialog scoreDialog;
    /**
     * Sum of the parsed scoreList names. It is reset and rebuilt on each updateScoreList call,
     * never increased on its own.
     */
    public int score = 0;

    public Context ctx = this;
    /**
     * Handed to the adapter in onCreate. loadSurveyAnswer builds its own local list with the same
     * name and does not touch this one.
     */
    public ArrayList<String> paths = new ArrayList();

    /**
     * Divides in double arithmetic and rounds to the nearest whole number. For example, score 7
     * and maxScore 2 give 3.5, which becomes 4. A maxScore of 0 skips the division and stores 0.
     * The average is stored as text before the dialog is built, and any exception from show() is
     * ignored.
     */
    public void showScoreDialog() {
        int averageValue;
        if (maxScore > 0) {
            double quotient = (double) score / maxScore;
            averageValue = (int) Math.round(quotient);
        } else {
            averageValue = 0;
        }
        PrefsStore.setAverage(ctx, String.valueOf(averageValue));
        this.scoreDialog = new ScoreShowingDialog(ctx);
        try {
            this.scoreDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Copied from the intent extras "tagnote", "tagurl" and "address" in onCreate and passed on to
     * the adapter.
     */
    public String tagNote, tagUrl, address;
    public int sourceType;
    public String type;

    // Uploads the swipe when online and allowed, otherwise stores it locally
    public void processScannedCode(String code, String type) {
        // Any exception in this method, including a failed database lookup below, ends up in the
        // outer catch, which reports it to Crashlytics. In that case no swipe is saved.
        try {
            // Codes without a '?' are ignored with no feedback. The same code is passed to
            // AppHelper.extractTagId to find the tag.
            if (code.contains("?")) {
                // The timestamp is written to preferences before any lookup, so it is updated even
                // when the lookup fails or the code is not whitelisted.
                String syncTime = AppHelper.getEpochSecondsText();
                PrefsStore.setSyncTimestamp(ctx, syncTime);
                TagDatabase database = new TagDatabase(this);
                TagItem record = database.getAuditTag(AppHelper.extractTagId(code));
                AuditQuestion questionSet = database.getAuditQuestion(record.sortOrder, record.officeId);
                // Starts as a SWIPED record carrying the dashboard's last known latitude and
                // longitude and fixed placeholder strings. The fields set just below override the
                // note, label and thumbnail.
                TagRecord swipe = new TagRecord(AppHelper.extractTagId(code), "", HomeDashboardView.latitude, HomeDashboardView.longitude, code, syncTime, TagRecord.SyncState.SWIPED, "", "", "NA", "NA", "", type, "", "");
                swipe.note = type;
                swipe.label = questionSet.questionSetTitle;
                swipe.thumbUrl = "";


                // Only whitelisted codes are sent or saved; any other code is dropped here.
                if (AppHelper.isWhitelisted(code)) {
                    // The upload path needs all three conditions: the offline preference is true,
                    // the stored swipe number is "" or "0", and the network is available. If any
                    // one fails, the swipe is only saved locally in its SWIPED state.
                    if (PrefsStore.getUserOfflinePreference(this) && (PrefsStore.getSwipeNumber(ctx).equals("") || PrefsStore.getSwipeNumber(ctx).equals("0")) && AppHelper.isInternetAvailable(this)) {
                        getLoader().show();

                        MediaUploader api = new MediaUploader(this);
                        api.postSecondaryData(AppHelper.buildUploadJson(swipe, this), new ResultCallback() {
                            @Override
                            public void onResult(boolean success, Object payload) {
                                // Runs on both outcomes. The upload JSON is rebuilt from the swipe
                                // before any response field is copied onto it, written to a log
                                // file, and that file is registered as a "SWIPE" entry.
                                File log = AppHelper.writeLogFile(AppHelper.generateJsonFileName(), AppHelper.buildUploadJson(swipe, ctx).toString());
                                if (log == null) {
                                    Log.e("File writing error", "Error while saving JSON data as file");
                                } else {
                                    AppHelper.logSwipeEntry(log, ctx, "SWIPE");
                                    Log.e("File written", "" + log.getAbsolutePath());
                                }
                                // Hidden before the branches so the loader goes away on both
                                // success and failure.
                                getLoader().hide();
                                if (success) {
                                    try {
                                        // The payload is cast to a JSONObject. Its
                                        // "loadUrlInWebWindow", "tag_note", "mytagid" and
                                        // "property_name" values go to the swipe's description,
                                        // questionSet, address and image URL. The local address
                                        // here hides the activity's field of the same name.
                                        JSONObject object = (JSONObject) payload;
                                        String description = AppHelper.getStringOrEmpty(object, "loadUrlInWebWindow");
                                        String note = AppHelper.getStringOrEmpty(object, "tag_note");
                                        String address = AppHelper.getStringOrEmpty(object, "mytagid");
                                        String url = AppHelper.getStringOrEmpty(object, "property_name");
                                        swipe.description = description;
                                        swipe.questionSet = note;
                                        swipe.address = address;
                                        swipe.setImageUrl(url);
                                        swipe.state = TagRecord.SyncState.SYNCED;
                                        swipe.thumbUrl = "";

                                        // Uses the type parameter captured by the callback:
                                        // "SWIPE" gives TYPE_AUDIT_SWIPE, "Captured in App" stays
                                        // as it is, and any other value gives TYPE_AUDIT_QR.
                                        if (type.equals("SWIPE"))
                                            swipe.note = "TYPE_AUDIT_SWIPE";
                                        else if (type.equals("Captured in App"))
                                            swipe.note = "Captured in App";
                                        else
                                            swipe.note = "TYPE_AUDIT_QR";
                                        // The label is read again from the database by the swipe's
                                        // tagId. Any exception in this branch, including a payload
                                        // that is not a JSONObject, reaches the empty catch below,
                                        // and the synced swipe is then not saved.
                                        TagDatabase database2 = new TagDatabase(SurveyAuditActivity.this);

                                        TagItem auditV = database2.getAuditTag(swipe.tagId);
                                        AuditQuestion questionSet = database2.getAuditQuestion(auditV.sortOrder, auditV.officeId);
                                        swipe.setLabel(questionSet.questionSetTitle);
                                        saveRecord(swipe);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    // When the post fails the swipe is not saved. Only the
                                    // payload's "text" value is written to the Crashlytics log.
                                    JSONObject o = (JSONObject) payload;
                                    String debugMessage = AppHelper.getStringOrEmpty(o, "text");
                                    AppHelper.getStringOrEmpty(o, "mytagid");
                                    String str = AppHelper.getStringOrEmpty(o, "message");
                                    AppHelper.normalizeErrorMessage(str);
                                    FirebaseCrashlytics.getInstance().log(debugMessage);
                                }
                            }
                        });
                    } else {
                        // Used when the code is whitelisted but the upload conditions do not hold;
                        // the record keeps its SWIPED state.
                        saveRecord(swipe);
                    }

                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // Replaces the entry with the same id, then recomputes the score and question totals
    public void updateScoreList(IndexedLabel local) {
        // Both totals are cleared first, so they are always rebuilt from the whole list and never
        // carry over from an earlier call.
        score = 0;
        maxScore = 0;
        // Linear search for an entry with the same id; -1 means none was found.
        int index = -1;
        if (scoreList.size() > 0) {
            for (int i = 0; i < scoreList.size(); i++) {
                if (scoreList.get(i).id == local.id) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                if (index == -1) {
                    scoreList.add(local);
                }
            } else {
                // The old entry is removed and the new one added at the end. Because of this, the
                // method itself never adds a second entry for the same id.
                scoreList.remove(index);
                scoreList.add(local);
            }
        } else {
            scoreList.add(local);
        }

        // Example: entries with names "3" and "2" and counts 5 and 4 give score 5 and maxScore 9.
        // A name that is not an integer makes parseInt throw, which leaves the totals partly
        // summed. The callers in onActivityResult catch that exception and only print it.
        for (int i = 0; i < scoreList.size(); i++) {
            if (scoreList.size() > 0) {
                score += Integer.parseInt(scoreList.get(i).name);
                maxScore += scoreList.get(i).count;
            }
        }
    }

    /**
     * The parameter is matched against the id column of audit_answers, so it is an answer row id.
     * A missing row shows a warning and finishes the activity.
     */
    public void loadSurveyAnswer(long tagId) {
        TagDatabase database = new TagDatabase(this);

        AuditAnswer answer = database.queryAuditAnswer("SELECT * FROM audit_answers WHERE id=? ", new String[]{String.valueOf(tagId)}, false);
        // Closed straight after the read; the upload callback opens its own TagDatabase.
        database.closeDatabase();

        currentAnswer = answer;

        if (currentAnswer == null) {
            showSyncSnackbar(getResources().getString(R.string.qn_warning));
            finish();
        } else {
            // On success the loader is not hidden here; the AuditSubmitHandler passed below takes
            // over. On failure the callback hides it.
            getLoader().show();
            MediaUploader api = new MediaUploader(this);

            ArrayList<String> paths = new ArrayList<>();
            try {
                // Entries whose text is "null" or "{}" are skipped, and so is an array whose whole
                // text is "[{}]". For example, [{"path":"a.jpg"},{}] yields ["a.jpg"]. If parsing
                // fails, for example an entry without "path", the loop stops and the paths
                // gathered so far are still uploaded.
                JSONArray jsonArray = new JSONArray(currentAnswer.media);

                for (int i = 0; i < jsonArray.length(); i++) {
                    Log.e("surveyAnswer 5", jsonArray.toString());
                    Log.e("surveyAnswer 6", jsonArray.getJSONObject(i).toString());
                    if (!jsonArray.getJSONObject(i).toString().equals("null") && !jsonArray.getJSONObject(i).toString().equals("{}")) {
                        if (!jsonArray.toString().equals("[{}]")) {
                            Log.e("surveyAnswer 7", jsonArray.getJSONObject(i).optString("path"));
                            paths.add(jsonArray.getJSONObject(i).getString("path"));
                        }
                    }

                }
            } catch (Exception e) {
            }

            // Called even when the list is empty; the callback alone decides between submitting
            // and failing.
            api.uploadFiles(paths, new ResultCallback() {
                @Override
                public void onResult(boolean success, Object payload) {
                    if (success && payload != null) {

                        if (paths.size() > 0) {
                            try {
                                SurveyState.getInstance().text.equals("");
                            } catch (NullPointerException e) {
                            }
                        }

                        String tagID = currentAnswer.tagId;
                        int averageValue;
                        // Same rounding as showScoreDialog. The value is stored in preferences and
                        // read back below as total_score, so the request sends it as text.
                        if (maxScore > 0) {
                            double quotient = (double) score / maxScore;
                            averageValue = (int) Math.round(quotient);
                        } else {
                            averageValue = 0;
                        }
                        PrefsStore.setAverage(ctx, String.valueOf(averageValue));
                        TagDatabase database = new TagDatabase(ctx);
                        // Looked up with the answer's tagId; its value decides swipe_time below.
                        int auditEnabled = database.getAuditSource(tagID);


                        MediaUploader api = new MediaUploader(SurveyAuditActivity.this);

                        JSONObject object = new JSONObject();
                        try {
                            // Fields are put one at a time. If one throws, for example an answer
                            // that is not a JSON array, the remaining puts are skipped and the
                            // request is still sent with the fields added so far.
                            object.put("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                            object.put("question_set_id", currentAnswer.questionSetId);
                            object.put("tag_id", currentAnswer.tagId);
                            object.put("stag_id", currentAnswer.secureTagId);
                            object.put("date", currentAnswer.createdAt);
                            object.put("guardName", PrefsStore.getGuardName(SurveyAuditActivity.this));
                            object.put("uniqueid", "");

                            // swipe_time is sent only when getAuditSource returns 0, and is
                            // otherwise an empty string. The timestamp comes from the value
                            // processScannedCode stores before its lookup.
                            object.put("swipe_time", (auditEnabled == 0) ? PrefsStore.getSyncTimestamp(SurveyAuditActivity.this) : "");
                            object.put("audit_response", new JSONArray(currentAnswer.answer));
                            object.put("total_score", PrefsStore.getAverage(ctx));
                        } catch (Exception e) {
                        }
                        // The server reply goes to AuditSubmitHandler together with the current
                        // answer.
                        api.sendJsonRequest(1, AppConfig.Endpoints.saveAuditAnswersEndpoint, object, new AuditSubmitHandler(SurveyAuditActivity.this, currentAnswer));
                    } else {
                        getLoader().hide();
                        showSyncSnackbar(getResources().getString(R.string.qn_fail));
                        // After the failure snackbar the dashboard is started one second later.
                        // This activity is not finished on this path.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(SurveyAuditActivity.this, HomeDashboardView.class));
                            }
                        }, 1000);
                    }

                }
            });
        }
    }

    /**
     * Static; holds the "finalFile" extra from the last result with result code 100.
     */
    public static String capturedFilePath;

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 10006) {

                // selectedPosition is the question that launched the picker, with -1 meaning none.
                // It is reset to -1 at the end so a later result cannot be applied to the same
                // question again.
                if (adapter != null && AuditAdapter.selectedPosition != -1) {
                    try {
                        String content, key, description;
                        String sourceResult;


                        QuestionField temp = adapter.questions.get(AuditAdapter.selectedPosition);

                        temp.isChanged = true;

                        temp.isSelected = false;

                        // The same "nc_value_identifier" extra fills key, test2 and
                        // pleaseSelectText. The score extra goes to headerTitle, and the question
                        // count defaults to 0 when the extra is absent.
                        description = data.getStringExtra("nc_description_identifier");

                        key = data.getStringExtra("nc_value_identifier");
                        adapter.test2 = data.getStringExtra("nc_value_identifier");
                        adapter.pleaseSelectText = data.getStringExtra("nc_value_identifier");
                        adapter.headerTitle = data.getStringExtra("nc_score_identifier");
                        adapter.selectLabel = data.getStringExtra("nc_label_identifier");
                        content = data.getStringExtra("nc_media_identifier");
                        adapter.count = data.getIntExtra("nc_questions_number_identifier", 0);

                        SurveyState.getInstance().text = content;
                        Log.d("SETVVVVVV", "YUYFYUF" + SurveyState.getInstance().text);
                        // The media array is rewritten by index from the whole paths1 list on
                        // every result, so position d in MediaJsonArray always matches paths1 entry
                        // d.
                        adapter.paths1.add(content);
                        for (int d = 0; d < adapter.paths1.size(); d++) {
                            JSONObject mediaOBJ = new JSONObject();

                            mediaOBJ.put("path", adapter.paths1.get(d));
                            adapter.MediaJsonArray.put(d, mediaOBJ);
                        }

                        // With media present, the URL is built from the media name extra plus
                        // ".jpg". For example, name "abc" becomes buildImageUrl("abc.jpg").
                        // Without media the path is empty.
                        if (content != null) {
                            String label = data.getStringExtra("nc_media_name_identifier");
                            sourceResult = AppHelper.buildImageUrl(label + ".jpg");
                        } else {
                            sourceResult = "";
                        }

                        temp.fileName = content;
                        // Clears the selection flag of the last question as well as the chosen
                        // one.
                        adapter.questions.get(adapter.questions.size() - 1).isSelected = false;

                        // Multi-value questions. The new (value, description, path) triple goes
                        // into the LanguageHolder singleton, and then every triple in its list is
                        // passed through toggleSelection with headerTitle as the score.
                        if (adapter.questions.get(AuditAdapter.selectedPosition).fieldType.equals("checkbox") || adapter.questions.get(AuditAdapter.selectedPosition).fieldType.equals("multipleselect")) {
                            ValueTriple valueTriple = new ValueTriple(key, description, sourceResult);
                            LanguageHolder.getInstance().setLanguages(valueTriple);
                            List<ValueTriple> listLanguage = LanguageHolder.getInstance().languages;

                            JSONObject jsonObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray();

                            for (int i = 0; i < listLanguage.size(); i++) {
                                jsonObject = new JSONObject();
                                try {

                                    jsonObject.put("value", listLanguage.get(i).key);

                                    jsonObject.put("description", listLanguage.get(i).value);
                                    jsonObject.put("path", listLanguage.get(i).label);
                                    jsonObject.put("score", adapter.headerTitle);

                                    adapter.questions.get(AuditAdapter.selectedPosition).toggleSelection(jsonObject);

                                    jsonArray.put(jsonObject);
                                    adapter.test2 = adapter.questions.get(AuditAdapter.selectedPosition).joinSelectedValues();
                                    // Runs on each loop pass with the question's current
                                    // serialised selections and summed scores, so the call in the
                                    // last pass reflects all toggled entries.
                                    adapter.addAnswer(temp.questionId, adapter.questions.get(AuditAdapter.selectedPosition).toJsonArrays(), adapter.questions.get(AuditAdapter.selectedPosition).sumScores(), "", adapter.count);
                                    // Only checkbox questions record their question count and
                                    // update the score list; multipleselect does not. The cast
                                    // throws if surveyCallback is not this activity, and the inner
                                    // catch only prints that.
                                    if (adapter.questions.get(AuditAdapter.selectedPosition).fieldType.equals("checkbox")) {
                                        JSONObject optionsObject = new JSONObject();
                                        int count = adapter.count;
                                        try {
                                            optionsObject.put("questions", count);
                                            adapter.questions.get(AuditAdapter.selectedPosition).toggleOption(optionsObject);
                                            ((SurveyAuditActivity) AuditAdapter.surveyCallback).updateScoreList(new IndexedLabel(adapter.questions.get(AuditAdapter.selectedPosition).questionId, adapter.questions.get(AuditAdapter.selectedPosition).sumScores(), adapter.questions.get(AuditAdapter.selectedPosition).sumQuestions()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            // Single-value questions store one JSON object as text, scored by
                            // headerTitle. The score list is not updated for them.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("value", data.getStringExtra("nc_value_identifier"));

                            jsonObject.put("description", description);
                            jsonObject.put("path", sourceResult);
                            adapter.addAnswer(temp.questionId, jsonObject.toString(), adapter.headerTitle, "", adapter.count);
                        }
                        // Write back and refresh so the list redraws the changed question.
                        adapter.questions.set(AuditAdapter.selectedPosition, temp);
                        AuditAdapter.selectedPosition = -1;
                        adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 10006) {

            // Non-OK result for the picker. If data is null, the first getStringExtra throws into
            // the catch after the flags are cleared and the list refreshed, so selectedPosition
            // keeps its value.
            if (adapter != null && AuditAdapter.selectedPosition != -1) {
                try {
                    QuestionField temp = adapter.questions.get(AuditAdapter.selectedPosition);
                    // Marked unchanged here; checkbox and multipleselect questions are set back to
                    // changed inside the loop below.
                    temp.isChanged = false;
                    temp.isSelected = false;
                    adapter.questions.get(adapter.questions.size() - 1).isSelected = false;
                    adapter.questions.set(AuditAdapter.selectedPosition, temp);
                    adapter.notifyDataSetChanged();
                    String key = data.getStringExtra("nc_value_identifier");
                    adapter.count = data.getIntExtra("nc_questions_number_identifier",
                            0);
                    adapter.pleaseSelectText = data.getStringExtra("nc_value_identifier");
                    adapter.headerTitle = data.getStringExtra("nc_score_identifier");
                    adapter.selectLabel = data.getStringExtra("nc_label_identifier");
                    adapter.selectLabel = data.getStringExtra("nc_label_identifier");

                    if (adapter.questions.get(AuditAdapter.selectedPosition).fieldType.equals("checkbox") || adapter.questions.get(AuditAdapter.selectedPosition).fieldType.equals("multipleselect")) {

                        adapter.test2 = adapter.questions.get(AuditAdapter.selectedPosition).joinSelectedValues();

                        // The triple carries only the value, with an empty description and path.
                        ValueTriple valueTriple = new ValueTriple(key, "", "");
                        LanguageHolder.getInstance().setLanguages(valueTriple);
                        List<ValueTriple> listLanguage = LanguageHolder.getInstance().languages;

                        JSONObject jsonObject = new JSONObject();
                        JSONArray jsonArray = new JSONArray();

                        for (int i = 0; i < listLanguage.size(); i++) {
                            jsonObject = new JSONObject();
                            try {
                                jsonObject.put("value", listLanguage.get(i).key);
                                jsonObject.put("description", listLanguage.get(i).value);
                                jsonObject.put("path", listLanguage.get(i).label);
                                jsonObject.put("score", adapter.headerTitle);

                                adapter.questions.get(AuditAdapter.selectedPosition).toggleSelection(jsonObject);
                                // Writes index 0 on each pass, so the local array keeps only the
                                // last entry.
                                jsonArray.put(0, jsonObject);
                                Log.d("inhhhhh", "xxxxxxx" + jsonArray);
                                adapter.test2 = adapter.questions.get(AuditAdapter.selectedPosition).joinSelectedValues();
                                adapter.questions.get(AuditAdapter.selectedPosition).toJsonArrays();

                                adapter.addAnswer(temp.questionId, adapter.questions.get(AuditAdapter.selectedPosition).toJsonArrays(), adapter.questions.get(AuditAdapter.selectedPosition).sumScores(), "", adapter.count);
                                if (adapter.questions.get(AuditAdapter.selectedPosition).fieldType.equals("checkbox")) {
                                    JSONObject optionsObject = new JSONObject();
                                    int count = adapter.count;
                                    optionsObject.put("questions", count);
                                    adapter.questions.get(AuditAdapter.selectedPosition).toggleOption(optionsObject);
                                    ((SurveyAuditActivity) AuditAdapter.surveyCallback).updateScoreList(new IndexedLabel(adapter.questions.get(AuditAdapter.selectedPosition).questionId, adapter.questions.get(AuditAdapter.selectedPosition).sumScores(), adapter.questions.get(AuditAdapter.selectedPosition).sumQuestions()));
                                }
                                adapter.questions.get(AuditAdapter.selectedPosition).isChanged = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // Other field types only have test2 updated; no answer is added.
                        adapter.test2 = data.getStringExtra("nc_value_identifier");
                    }
                    AuditAdapter.selectedPosition = -1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (resultCode == 100) {
            // Result code 100 is handled whatever the request code. The file path and position,
            // which defaults to -1, go to the adapter when it exists.
            capturedFilePath = data.getStringExtra("finalFile");
            int position = data.getIntExtra("position", -1);
            data.getStringExtra("status");
            try {
                if (adapter != null)
                    adapter.onMediaSelected(capturedFilePath, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 10007 && data != null && data.getBooleanExtra("videoUpload", false)) {
            showSyncSnackbar(getResources().getString(R.string.video_submit));
        }
    }

    // A second press within two seconds leaves the survey
    @Override
    public void onBackPressed() {
        // The OK result is set on every press, before the lockdown check.
        setResult(RESULT_OK, new Intent());
        // When the lockdown preference is false the press does nothing more, and the activity
        // stays open.
        if (!PrefsStore.getAppLockdownPreference(this)) {

        } else {
            // Second press inside the window: outside en_GB, finish waits for the "home"
            // translations to load, and in en_GB it runs at once.
            if (backPressedOnce) {
                super.onBackPressed();
                if (!PrefsStore.getLocale(this).equals("en_GB")) {
                    Translator.getInstance().load("home", this, new TranslationCallback() {
                        @Override
                        public void onLoaded(HashMap<String, String> translationCache) {
                            finish();
                        }
                    });
                } else
                    finish();
                return;
            }
            // First press: sets the flag and shows a toast and snackbar, taken from resources in
            // en_GB or from the "common" translations otherwise.
            this.backPressedOnce = true;
            if (PrefsStore.getLocale(this).equals("en_GB")) {
                Toast.makeText(this, R.string.back_press_message, Toast.LENGTH_SHORT).show();
                showBackPressSnackbar(getResources().getString(R.string.survey_text_back), getResources().getString(R.string.survey_text_head));
            } else {
                Translator.getInstance().load("common", this, new TranslationCallback() {
                    @Override
                    public void onLoaded(HashMap<String, String> translationCache) {
                        Translator translator = Translator.getInstance();

                        Toast.makeText(SurveyAuditActivity.this, translator.translate("back_press_message", getApplicationContext()), Toast.LENGTH_SHORT).show();

                        showBackPressSnackbar(translator.translate("survey_text_back", getApplicationContext()), translator.translate("survey_text_head", getApplicationContext()));

                    }
                });
            }


            // The flag is cleared 2000 ms after every first press, which is what creates the
            // two-second window.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @SuppressLint("ResourceAsColor")
    public final void showBackPressSnackbar(String title, String message) {
        // Made with empty text. The inflated custom view, added at index 0 with padding removed,
        // supplies the visible title and message.
        Snackbar snackbar = Snackbar.make((CoordinatorLayout) findViewById(R.id.coordinatorLayout), "", Snackbar.LENGTH_LONG);

        View view = getLayoutInflater().inflate(R.layout.custom_snackbar_backpress, null);
        FrameLayout mainSnackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView tv = (TextView) view.findViewById(R.id.textView1);
        tv.setText(message);

        TextView tv1 = (TextView) view.findViewById(R.id.textView);
        tv1.setText(title);

        // The colours depend on darkTheme. Only the message text colour is set; the title keeps
        // the layout's colour.
        mainSnackbarLayout.setBackgroundColor(darkTheme ? ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary2) : ContextCompat.getColor(getApplicationContext(), R.color.backgroundColorBlack));

        tv.setTextColor(darkTheme ? ContextCompat.getColor(getApplicationContext(), R.color.backgroundColorBlack) : ContextCompat.getColor(getApplicationContext(), R.color.textColorWhite));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        mainSnackbarLayout.setPadding(0, 0, 0, 0);
        mainSnackbarLayout.addView(view, 0);
        snackbar.show();
    }

    public boolean backPressedOnce = false;

    @SuppressLint("ResourceAsColor")
    public final void showSyncSnackbar(String message) {
        Log.e("sync ", message);
        Snackbar snackbar = Snackbar.make(coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout), message, Snackbar.LENGTH_LONG);

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(darkTheme ? ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary2) : ContextCompat.getColor(getApplicationContext(), R.color.backgroundColorBlack));

        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(darkTheme ? ContextCompat.getColor(getApplicationContext(), R.color.backgroundColorBlack) : ContextCompat.getColor(getApplicationContext(), R.color.textColorWhite));
        textView.setTextSize(12);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();
    }

    /**
     * Created lazily. Outside en_GB, an English loader is returned at once and its texts are
     * replaced when the "survey" translations arrive, so every caller holds the same instance.
     */
    public final LoaderDialog getLoader() {
        if (loader == null) {

            loader = new LoaderDialog(this, getResources().getString(R.string.loader), getResources().getString(R.string.loader_message));
            if (PrefsStore.getLocale(this).equals("en_GB")) {
                loader = new LoaderDialog(this, getResources().getString(R.string.loader), getResources().getString(R.string.loader_message));
            } else {
                // Outside en_GB, the text views of the loader already returned are updated later,
                // capitalised, when the "survey" translations load.
                Translator.getInstance().load("survey", this, new TranslationCallback() {
                    @Override
                    public void onLoaded(HashMap<String, String> translationCache) {
                        Translator translator = Translator.getInstance();

                        loader.titleView.setText(AppHelper.capitalize(translator.translate("loader", getApplicationContext())));
                        loader.messageView.setText(AppHelper.capitalize(translator.translate("loader_message", getApplicationContext())));
                    }
                });
            }


        }
        return loader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the layout is inflated with it.
        if (PrefsStore.getThemeStatus(this)) {
            setTheme(R.style.DarkTheme);
            darkTheme = true;
        } else {
            setTheme(R.style.LightTheme);
            darkTheme = false;
        }
        setContentView(R.layout.activity_audit_survey);

        String locale = PrefsStore.getLocale(this);
        // An empty locale is saved as "en_GB"; later checks read it from preferences again rather
        // than from this local.
        if (locale.equals(""))
            PrefsStore.setLocale(this, "en_GB");

        sessionToken = AppHelper.generateUniqueId();

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Request code 101; onRequestPermissionsResult handles the answer and may show the
        // no-permission layout.
        PermissionsKt.requestPermissions(this, 101);


        questionList = findViewById(R.id.questionnaire_recycler_view);
        headerSettingsIcon = (ImageView) findViewById(R.id.imageview_header_inner_settings);
        headerSettingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings icon behaves like the back key, including the double-press rule.
                onBackPressed();
            }
        });

        headerLogoIcon = (ImageView) findViewById(R.id.imageview_header_logo);
        headerLogoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dashboard without finishing this activity.
                Intent intent = new Intent(SurveyAuditActivity.this, HomeDashboardView.class);
                startActivity(intent);
            }
        });
        noPermissionLayout = (LinearLayout) findViewById(R.id.no_permission_layout);
        noPermissionButton = (Button) findViewById(R.id.no_permission_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        noPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout is hidden only when camera, write storage and read storage are all
                // granted. Otherwise the app's system settings page opens so the user can grant
                // them there.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                    noPermissionLayout.setVisibility(View.GONE);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", SurveyAuditActivity.this.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SurveyAuditActivity.this, HomeDashboardView.class));
            }
        });
        // Defaults to 1 and is read again below; only 0 shows the web icon.
        sourceType = getIntent().getIntExtra("sourceType", 1);

        headerWebIcon = (ImageView) findViewById(R.id.imageview_header_web_icon);
        headerWebIcon.setVisibility(View.INVISIBLE);
        // Needs both the offline preference and a network connection; without them the icon stays
        // invisible and gets no listener.
        if (PrefsStore.getUserOfflinePreference(this) && AppHelper.isInternetAvailable(this)) {

            if (sourceType == 0)
                headerWebIcon.setVisibility(View.VISIBLE);
            headerWebIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read when the icon is clicked. A missing "redirectUrl" extra makes the click
                    // do nothing; otherwise the web view opens with request code 103.
                    redirectUrl = getIntent().getStringExtra("redirectUrl");
                    if (redirectUrl != null) {
                        Intent in = new Intent(SurveyAuditActivity.this, WebViewActivity.class);
                        in.putExtra("webViewUrl", redirectUrl);
                        startActivityForResult(in, 103);
                    }

                }
            });
        }
        tagId = getIntent().getStringExtra("tagId");
        // The intent must carry "status"; the check below calls equals on it directly.
        status = getIntent().getStringExtra("status");
        tagNote = getIntent().getStringExtra("tagnote");
        tagUrl = getIntent().getStringExtra("tagurl");
        address = getIntent().getStringExtra("address");
        type = getIntent().getStringExtra("type");
        sourceType = getIntent().getIntExtra("sourceType", 1);

        if (status.equals("continue")) {

        }


        surveyData = new SurveyResponse();

        TagDatabase dbHelper = new TagDatabase(this);
        // If the tag or its question set is missing, the catch finishes the activity, but the
        // method keeps running with an empty string, and any failure while parsing it is handled
        // by the catches below.
        TagItem auditV = dbHelper.getAuditTag(tagId);
        String questionsJson = "";
        try {
            AuditQuestion questionSet = dbHelper.getAuditQuestion(auditV.sortOrder, auditV.officeId);
            questionsJson = questionSet.questionSet;
            Log.i("PARSEDVALUE", String.valueOf(questionsJson));
        } catch (NullPointerException e) {
            e.printStackTrace();
            showSyncSnackbar(getResources().getString(R.string.data_warning));
            finish();
        }
        // A question set whose JSON column is null leads to the "No data in database" branch.
        if (questionsJson != null) {
            Gson mapper = new GsonBuilder().create();
            try {
                surveyData = mapper.fromJson(questionsJson, SurveyResponse.class);

                // Only the first survey is used. An empty survey list throws, and the catches show
                // a long toast (duration 1) and finish.
                Log.i("PARSEDVALUE", String.valueOf(surveyData.survey.get(0).fields.size()));
                // The first survey's headerHint, footerHint and titleHint fields are
                // overwritten with the tag's tagId, stagId and tagNote before the adapter is
                // built.
                surveyData.survey.get(0).headerHint = auditV.tagId;
                surveyData.survey.get(0).footerHint = auditV.stagId;
                surveyData.survey.get(0).titleHint = auditV.tagNote;

                // The activity is passed in twice, once as the context and once as the callback,
                // along with the intent values and the shared paths list.
                adapter = new AuditAdapter(surveyData.survey.get(0), sessionToken, this, this, status, paths, tagNote, tagUrl, address, type, sourceType);
                questionList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                questionList.setAdapter(adapter);

            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.survey_warning), 1).show();
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.survey_warning), 1).show();
                finish();
            }
        } else {
            showSyncSnackbar("No data in database");
            finish();
        }

        // Outside en_GB, initLanguage runs once the "qr" translations have loaded.
        if (!PrefsStore.getLocale(this).equals("en_GB")) {
            Translator.getInstance().load("qr", this, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translationCache) {
                    initLanguage();
                }
            });
        }
    }

    public ArrayList<String> selectedPaths = new ArrayList();
    /**
     * Sum of the scoreList counts. While it is 0, the stored average is 0 rather than the result
     * of a division.
     */
    public int maxScore = 0;

    public SurveyAuditActivity() {
        new ArrayList<>();
    }

    public final void initLanguage() {
        Translator.getInstance();
    }


    /**
     * Opens a new TagDatabase on every call. Both the local-only path and the synced path of
     * processScannedCode save through here.
     */
    public final void saveRecord(TagRecord record) {
        new TagDatabase(this).saveSwipe(true, record);
    }

    @Override
    public void onError(String errorMessage) {

    }



    @Override
    public void showLoading() {
    }

    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {

    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(final int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        for (String string : permissions) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, string);
            if (showRationale) {
                Log.e("denied", string);

            } else {
                if (ContextCompat.checkSelfPermission(this, string) == PackageManager.PERMISSION_GRANTED) {
                    Log.e("allowed", string);
                    continue;
                } else {
                    Log.e("set to never ask again", string);
                }
            }
            noPermissionLayout.setVisibility(View.VISIBLE);
        }
    }

}
