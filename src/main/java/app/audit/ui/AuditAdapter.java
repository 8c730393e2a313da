/*
 * Renders an audit questionnaire in a RecyclerView, stores each answer on its QuestionField and
 * saves the set to TagDatabase as a draft or as a completed audit. The constructor wraps the
 * survey's fields between synthetic header and footer rows. AuditRowHolder.bindQuestion builds
 * each row's widgets by fieldType; those widgets report input through addAnswer, and scored types
 * also call SurveyAuditActivity.updateScoreList. In "continue" mode each bind reloads the stored
 * draft into the static saveAnswer list, and the builders replay it as answers. Submit validates
 * rows before writing a COMPLETED record, and the draft button calls saveDraft.
 */
package app.audit.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.mytag.mytagio.activity.IncidentReportActivity;
import io.mytag.mytagio.activity.MediaActivity;
import io.mytag.mytagio.activity.SurveyAuditActivity;
import io.mytag.mytagio.dev.R;
import io.mytag.mytagio.others.DraftWarningPopUp;
import io.mytag.mytagio.surveyModels.Fields;
import io.mytag.mytagio.surveyModels.Values;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.PrefsStore;
import app.config.AppConfig;
import app.media.AppHelper;
import app.permission.PermissionsKt;
import app.survey.model.AnswerItem;
import app.survey.model.AnswerRecord;
import app.survey.model.IndexedLabel;
import app.survey.model.Option;
import app.survey.model.QuestionField;
import app.survey.model.QuestionSet;
import app.survey.model.SurveyState;
import app.survey.model2.AuditAnswer;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;
import database.TagDatabase;

/**
 * Implements TranslationHost with empty callbacks. Localized text comes from the Translator.load
 * callbacks used throughout the methods instead. Where the locale is en_GB, string resources are
 * read directly and no dictionary is loaded.
 */
public class AuditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TranslationHost {

    /**
     * Adapter position of the question awaiting a media or file result, or -1 for none.
     * startFilePicker sets it, and so do the radio and checkbox escalation paths before they open
     * the incident report. onMediaSelected overwrites it from its argument and resets it to -1
     * once the answer is stored. Because it is static, it outlives this adapter instance.
     */
    public static int selectedPosition = -1;
    /**
     * Path of the media result being applied. onMediaSelected sets it from its argument and clears
     * it to an empty string after use. The constructor also resets it to empty.
     */
    public static String pendingPath;
    /**
     * Base name for the next capture or upload: PIC_ or FILE_, then epoch seconds, then the
     * question id. startMediaCapture and startFilePicker build it, and onMediaSelected passes it
     * to AppHelper.buildImageUrl, so a capture must be started before its result is applied.
     */
    public static String mediaFileName;
    /**
     * Score sink for the rows. Every score update casts it to SurveyAuditActivity and calls
     * updateScoreList, so the callback given to the constructor must be that activity. Because it
     * is static, each new adapter replaces it for all instances.
     */
    public static PopupCallback surveyCallback;
    /**
     * Answer records parsed from the stored draft in continue mode. onBindViewHolder clears and
     * refills it on every bind. The row builders search it by question id, compared as a string,
     * to restore inputs. When several records match one question, each is applied in turn, so for
     * text and number inputs the last one wins.
     */
    public static ArrayList<AnswerRecord> saveAnswer = new ArrayList<>();
    public CoordinatorLayout coordinatorLayout;
    /**
     * Holds the most recent photo view built by buildPhotoView; each call replaces it, so it
     * refers to one row at a time.
     */
    public ImageView imageView;
    public String auditText;
    public String selectLabel;
    public String captureImageText;
    public String retakeImageText;
    public String reportIncidentText;
    /**
     * Scratch copies of the last draft record parsed in onBindViewHolder. Each parsed entry
     * overwrites them before being wrapped in an AnswerRecord.
     */
    public String savedId;
    public String savedValue;
    public String savedFieldType;
    public String savedScore;
    public String savedType;
    public int savedTotalAnswered;
    /**
     * Progress dialog shown during submit. getLoader creates it lazily and dismissLoader hides it
     * without discarding it, so later submits reuse the same dialog.
     */
    public LoaderDialog loader;
    /**
     * Receives every media path applied through onMediaSelected, in arrival order; this adapter
     * only appends to it.
     */
    public ArrayList<String> filePaths = new ArrayList<>();
    public String[] mimeTypes = {"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
            "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
            "text/plain", "application/pdf",
            "image/*"};
    /**
     * After the constructor runs, index 0 holds the header row, then survey.fields in order, then
     * the footer row. Adapter positions therefore index this list directly, and getItemCount
     * equals its size.
     */
    public ArrayList<QuestionField> questions = new ArrayList<>();
    /**
     * The radio group listener stores the last radio choice made in any row here. These fields are
     * shared across rows, so they only describe the most recent selection.
     */
    public String selectedValue = "";
    public String selectedLabel = "";
    public String selectedScore = "";
    /**
     * isEscalated string of the last radio option chosen. Once it is "true", buildRadioGroup skips
     * its continue-mode restore for every group built afterwards, in any row.
     */
    public String radioFlag = "";
    public String selectedScoreText = "";
    /**
     * Score text and matched-rule count from the most recent date pick, computed by
     * computeDayScoreText and countMatchedRules. Each pick in any date row overwrites them.
     */
    public String totalScore = "0";
    public int totalPoints = 0;
    /**
     * "continue" turns on the draft reload in onBindViewHolder and the answer restores in the row
     * builders; any other value builds rows without saved answers.
     */
    public String mode = "";
    /**
     * "swipe" makes the header's incident report use SURVEY_INCIDENT_IDENTIFIER instead of
     * AUDIT_INCIDENT_IDENTIFIER.
     */
    public String source = "";
    /**
     * Passed to processScannedCode when launchMode is 1, and to the header's incident report as
     * tagurl.
     */
    public String tagUrl = "";
    public String tagAddress = "";
    /**
     * Running totals changed through addToScoreTotal and addToCountTotal. countQuestion adds one
     * to countTotal for each countable, unchanged question it is given.
     * ChoiceDialogOpener.onSelected passes countTotal as the IndexedLabel count.
     */
    public int scoreTotal = 0;
    public int countTotal = 0;
    public int answeredCount = 0;
    /**
     * Points value passed with radio answers and as the incident report's totalQuestions; see the
     * checked-change listeners in buildRadioGroup.
     */
    public int radioCount = 0;
    /**
     * Set to 1 the first time any checkbox is checked and not reset in this adapter. It is passed
     * to startIncidentReport and stored under "questions" in the option entries that
     * buildCheckBoxes adds.
     */
    public int selectedEscalatedFlag = 0;
    /**
     * The submit listener clears it when a question fails validateQuestion, and a submit pass
     * writes to the database only while it is still true. Each submit pass and saveDraft set it
     * back to true first.
     */
    public Boolean submitFlag = Boolean.TRUE;
    /**
     * Guards against overlapping submit passes. The submit listener proceeds only while it is
     * false and then sets it to true; dismissLoader clears it again.
     */
    public Boolean loadingFlag = Boolean.FALSE;
    public boolean darkTheme = true;
    /**
     * Under en_GB, buildRadioGroup compares each radio button's text with this value and checks a
     * matching option. buildCheckBoxes only tests it for null.
     */
    public String placeholderText = "Please select..";
    public String pleaseSelectText = "";
    /**
     * Media list saved as a JSON string with drafts and completed audits. Each entry is an object
     * with a "path" key. onMediaSelected appends entries, and continue-mode binds copy stored
     * entries back by index.
     */
    public JSONArray MediaJsonArray = new JSONArray();
    public QuestionSet survey;
    public Context context;
    /**
     * Sent to the incident report as UNIQUE_IDENTIFIER; final, so it keeps the constructor's
     * value.
     */
    public final String uniqueId;
    /**
     * When it is 1, submitSurvey also calls SurveyAuditActivity.processScannedCode with tagUrl.
     */
    public int launchMode;
    public Typeface regularFont;
    public Typeface semiBoldFont;
    public String chooseItemsText;
    public String fileUploadText;
    public String commentHint;
    /**
     * Set by SurveyAuditActivity from an incident-report result: the returned value, score and
     * question count, and every media path returned so far (rewritten into MediaJsonArray).
     */
    public String test2;
    public String headerTitle;
    public int count;
    public List<String> paths1 = new ArrayList<>();

    /**
     * Keeps the survey and settings, builds the question list wrapped in a header and footer,
     * loads both typefaces from assets and resolves localized labels. For en_GB the labels come
     * from string resources here. For other locales the onLoaded callback also relabels the
     * activity's submit and draft buttons, so the activity's layout must be set before the adapter
     * is created.
     */
    public AuditAdapter(QuestionSet question, String UniqueId, final Context context, PopupCallback surveyCallback, String mode, ArrayList<String> filePaths, String links, String tagUrl, String tagAddress, String source, int launchMode) {
        this.survey = question;
        this.context = context;
        this.uniqueId = UniqueId;
        this.questions = question.fields;
        AuditAdapter.surveyCallback = surveyCallback;
        this.mode = mode;
        this.tagUrl = tagUrl;
        this.tagAddress = tagAddress;
        this.source = source;
        this.launchMode = launchMode;
        // A new list is built so that survey.fields itself stays unchanged. getItemCount still
        // reads survey.fields.size() and adds two for the header and footer.
        ArrayList<QuestionField> listWithHeader = new ArrayList<>();
        //Create header footer object with help of simple model Fields
        QuestionField header = new QuestionField(Fields.DEFAULT_HEADER_ID, null, Fields.TYPE_HEADER, null, null, 0, survey.headerText, 0, null, null);
        // Both synthetic rows carry the TYPE_HEADER or TYPE_FOOTER constant as fieldType.
        // bindQuestion, validateSurvey, saveDraft and the submit loop use these constants to
        // recognize the rows and treat them specially.
        QuestionField footer = new QuestionField(Fields.DEFAULT_FOOTER_ID, null, Fields.TYPE_FOOTER, null, null, 0, survey.footerText, 0, null, null);
        //Put header at 0th position and footer at last
        for (int i = 0; i <= questions.size(); i++) {
            // Trace with three fields. At i = 0 the header goes to index 0, and the code falls
            // through to put field 0 at index 1. At i = 1 and i = 2, fields 1 and 2 go to indexes
            // 2 and 3. At i = 3, equal to the size, the footer is appended at index 4 and continue
            // skips the field insert, leaving five entries.
            if (i == 0) {
                listWithHeader.add(0, header);
            } else if (i >= questions.size()) {
                // By this point the list already holds the header plus every field, so index i + 1
                // is its end and add appends the footer.
                listWithHeader.add(i + 1, footer);
                continue;
            }
            listWithHeader.add(i + 1, questions.get(i));
        }
        questions = listWithHeader;
        // Typefaces are loaded from assets once per adapter and shared by every widget the holders
        // build.
        regularFont = Typeface.createFromAsset(context.getAssets(), "font/Montserrat-Medium.ttf");
        semiBoldFont = Typeface.createFromAsset(context.getAssets(), "font/Montserrat-SemiBold.ttf");
        pendingPath = "";
        boolean r = AppConfig.offlineMode;

        // Read once; the widget builders choose dark or light colors and drawables from this
        // value.
        darkTheme = PrefsStore.getThemeStatus(context);
        if (PrefsStore.getLocale(context).equals("en_GB")) {
            pleaseSelectText = context.getResources().getString(R.string.please_select);
            chooseItemsText = context.getResources().getString(R.string.choose_items);
            fileUploadText = context.getResources().getString(R.string.file_upload_text);
            commentHint = context.getResources().getString(R.string.audit_text_comment_hint);
        } else {
            // For other locales the callback applies the translated submit and draft labels. It
            // also fills captureImageText, retakeImageText, reportIncidentText, commentHint,
            // chooseItemsText and pleaseSelectText. bindQuestion sets the image and incident texts
            // again for each row.
            Translator.getInstance().load("audit", context, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> dictionary) {
                    Translator translator = Translator.getInstance();
                    // findViewById runs on the activity, so the context must be an Activity whose
                    // layout holds questionnaire_submit_btn and audit_draft_button.
                    Button button = ((Activity) context).findViewById(R.id.questionnaire_submit_btn);
                    translator.translate("text_audit_submit", context);
                    boolean r = AppConfig.offlineMode;
                    button.setText(translator.translate("text_audit_submit", context));
                    Button draftbutton = ((Activity) context).findViewById(R.id.audit_draft_button);
                    translator.translate("text_audit_draft", context);
                    draftbutton.setText(translator.translate("text_audit_draft", context));

                    captureImageText = translator.translate("audit_capture_image_text", context);
                    translator.translate("audit_capture_image_text", context);
                    retakeImageText = translator.translate("audit_retake_image_text", context);
                    translator.translate("audit_retake_image_text", context);
                    reportIncidentText = translator.translate("audit_report_incident_text", context);
                    commentHint = translator.translate("audit_text_comment_hint", context);
                    chooseItemsText = translator.translate("choose_items", context);
                    pleaseSelectText = translator.translate("text_please_select", context);
                }
            });
        }
    }

    // Checks whether every mandatory question is answered and counts the changed ones
    public JSONObject validateSurvey() {
        // A question is unmet when it is mandatory and isRequiredFlag is still false. addAnswer
        // sets that flag whenever it stores an answer, even one built from empty text, so any
        // stored answer clears the question. The footer row shows the result of this method.
        boolean success = true;
        int answered = 0;
        for (int i = 0; i < questions.size(); i++) {
            try {
                // Header and footer rows are skipped by comparing fieldType with the same
                // constants the constructor gave them.
                if (questions.get(i).fieldType != Fields.TYPE_HEADER && questions.get(i).fieldType != Fields.TYPE_FOOTER) {
                    if (!questions.get(i).isRequiredFlag && questions.get(i).isMandatory == Fields.IS_MANDATORY_TRUE) {
                        success = false;
                    }
                    // answered counts questions whose isChanged flag is set, not questions with a
                    // stored answer. The footer shows this count as the number of items to
                    // escalate.
                    if (questions.get(i).isChanged) {
                        answered++;
                    }
                }
            } catch (NullPointerException e) {
                String B = "NullPointerException " + e;
                // A failure on one question shows the generic survey error, and the loop moves on
                // to the next question. The result therefore reflects only the questions that
                // could be read.
                if (PrefsStore.getLocale(context).equals("en_GB"))
                    showSnackbar(context.getResources().getString(R.string.error_survey));
                else {
                    Translator.getInstance().load("survey", context, new TranslationCallback() {
                        @Override
                        public void onLoaded(HashMap<String, String> dictionary) {
                            Translator translator = Translator.getInstance();
                            showSnackbar(translator.translate("error_survey", context));
                        }
                    });
                }
                e.printStackTrace();
            } catch (Exception e) {
                String B = "Exception " + e;
                if (PrefsStore.getLocale(context).equals("en_GB"))
                    showSnackbar(context.getResources().getString(R.string.error_survey));
                else {
                    Translator.getInstance().load("survey", context, new TranslationCallback() {
                        @Override
                        public void onLoaded(HashMap<String, String> dictionary) {
                            Translator translator = Translator.getInstance();
                            showSnackbar(translator.translate("error_survey", context));
                        }
                    });
                }
                e.printStackTrace();
            }
        }
        // Result shape: status is true only when no mandatory question is unmet, and count is the
        // number of changed questions. For example, two changed questions with every mandatory one
        // answered give {"status":true,"count":2}.
        JSONObject object = new JSONObject();
        try {
            object.put("status", success);
            object.put("count", answered);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Starts MediaActivity for a camera capture with request code 100, passing the row position
     * and the generated file name as extras. onMediaSelected later reads mediaFileName, so the
     * name set here must still be in place when the result is applied.
     */
    public void startMediaCapture(int currentPosition) {
        // For epoch-seconds text E and question id 12 the name is PIC_E_12; the file picker uses
        // FILE_E_12 instead.
        mediaFileName = "PIC_" + AppHelper.getEpochSecondsText() + "_" + questions.get(currentPosition).questionId;
        Intent surveyIntent = new Intent(context, MediaActivity.class);
        surveyIntent.putExtra("Image", "auditimage");
        surveyIntent.putExtra("position", currentPosition);
        surveyIntent.putExtra("mediaFileName", mediaFileName);
        ((Activity) context).startActivityForResult(surveyIntent, 100);
    }

    /**
     * Opens the system content chooser for a document or image with request code 201. This method
     * records the row in the static selectedPosition, whereas startMediaCapture passes the row to
     * MediaActivity as the position extra.
     */
    public void startFilePicker(int currentPosition) {
        mediaFileName = "FILE_" + AppHelper.getEpochSecondsText() + "_" + questions.get(currentPosition).questionId;
        selectedPosition = currentPosition;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mimeTypes.length == 1) {
            intent.setType(mimeTypes[0]);
        } else {
            intent.setType("*/*");
        }
        if (mimeTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, fileUploadText), 201);
    }

    /**
     * Serializes every question except the header and footer into a JSON array. It stores that
     * array with MediaJsonArray as a DRAFT record marked SYNCED, then returns result code 10022
     * and finishes the activity. Unlike submit, it validates no question.
     */
    public void saveDraft() {
        try {
            submitFlag = true;
            JSONArray payload = new JSONArray();
            for (int i = 0; i < questions.size(); i++) {
                try {
                    if (questions.get(i).fieldType == Fields.TYPE_HEADER || questions.get(i).fieldType == Fields.TYPE_FOOTER) {
                        //skip header footer object content
                        continue;
                    }
                    JSONObject answer = new JSONObject();
                    AnswerItem selectedAnswer = questions.get(i).selectedAnswer;
                    // A question counts as answered only when selectedAnswer and its value are
                    // both non-null. Answered entries carry the answer's id, value, score, type
                    // and totalAnsweredQuestions, with the question's lastValue as the comment.
                    if (selectedAnswer != null && selectedAnswer.value != null) {
                        answer.put("id", selectedAnswer.id);
                        answer.put("value", questions.get(i).selectedAnswer.value);
                        answer.put("comment", questions.get(i).lastValue);
                        answer.put("fieldType", questions.get(i).fieldType);
                        answer.put("score", questions.get(i).selectedAnswer.score);
                        answer.put("type", questions.get(i).selectedAnswer.type);
                        answer.put("totalAnsweredQuestions", questions.get(i).selectedAnswer.totalAnsweredQuestions);
                    } else {
                        // Unanswered questions are still written, with the question's own id and
                        // empty strings, so the stored list keeps one entry per question that
                        // could be read.
                        answer.put("id", questions.get(i).questionId);
                        answer.put("value", "");
                        answer.put("comment", "");
                        answer.put("fieldType", questions.get(i).fieldType);
                        answer.put("score", "");
                        answer.put("type", "");
                        answer.put("totalAnsweredQuestions", "");
                    }
                    payload.put(answer);
                    String qq = "AnswerNEW " + payload;
                } catch (NullPointerException e) {
                    String B = "NullPointerException " + e;
                    if (PrefsStore.getLocale(context).equals("en_GB"))
                        showSnackbar(context.getResources().getString(R.string.error_survey));
                    else {
                        Translator.getInstance().load("survey", context, new TranslationCallback() {
                            @Override
                            public void onLoaded(HashMap<String, String> dictionary) {
                                Translator translator = Translator.getInstance();
                                showSnackbar(translator.translate("error_survey", context));
                            }
                        });
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    String B = "Exception " + e;
                    if (PrefsStore.getLocale(context).equals("en_GB"))
                        showSnackbar(context.getResources().getString(R.string.error_survey));
                    else {
                        Translator.getInstance().load("survey", context, new TranslationCallback() {
                            @Override
                            public void onLoaded(HashMap<String, String> dictionary) {
                                Translator translator = Translator.getInstance();
                                showSnackbar(translator.translate("error_survey", context));
                            }
                        });
                    }
                    e.printStackTrace();
                }
            }

            // The cast fails unless the adapter runs inside SurveyAuditActivity. The outer catch
            // then shows the ClassCastException as a toast, and nothing is saved.
            Activity activity = (SurveyAuditActivity) context;
            Log.d("DRAFTTTID", "HKVBHJVHJV" + survey.headerHint);

            // Built with DRAFT completion status and SYNCED sync state. It also takes the
            // question-set id as a string, the payload and media as JSON strings, and the current
            // epoch seconds in both time slots.
            AuditAnswer tagAnswer = new AuditAnswer(
                    survey.headerHint,
                    survey.footerHint,
                    String.valueOf(survey.questionSetId),
                    payload.toString(),
                    MediaJsonArray.toString(),
                    AuditAnswer.AuditSyncState.SYNCED,
                    AuditAnswer.CompletionStatus.DRAFT,
                    AppHelper.getEpochSecondsBoxed(),
                    AppHelper.getEpochSecondsBoxed(),
                    survey.titleHint
            );

            // Save tag data to database
            TagDatabase database_handler = new TagDatabase(context);

            // If answer id is missing, add answer
            // If answer id already there, update answer
            if (database_handler.isAuditAnswerAbsent(tagAnswer.id)) {
                database_handler.saveAuditAnswer(true, tagAnswer, false);
            } else {
                database_handler.saveAuditAnswer(false, tagAnswer, false);
            }

            // Result code 10022 with status "draft" and the tagID tells the caller that a draft
            // was stored; the completed path uses 10021 in submitSurvey.
            Intent intent = new Intent();
            intent.putExtra("tagID", survey.headerHint);
            intent.putExtra("status", "draft");
            activity.setResult(10022, intent);
            // The activity closes right after the result is set, and no confirmation message is
            // shown for a draft.
            activity.finish();
        } catch (Exception e) {
            // Any failure in the outer block, including the database calls, aborts the draft and
            // shows the exception message as a long toast. The activity then stays open.
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Two more than the question count, for the synthetic header and footer rows added in the
     * constructor.
     */
    @Override
    public int getItemCount() {
        return survey.fields.size() + 2;
    }

    /**
     * Runs on every bind of every row before delegating to bindQuestion. It stores the survey's
     * score percentage and the count of scorable questions in shared preferences. In continue mode
     * it also reloads the stored draft, so the reload repeats on each bind rather than once per
     * adapter.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AuditRowHolder row = (AuditRowHolder) holder;
        try {
            // commit writes synchronously on the calling thread, so each bind waits for this
            // preference write to finish.
            String P = String.valueOf(survey.totalScorePercentage);
            String percentage = survey.totalScorePercentage.toString();
            SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = sharedPref.edit();
            editor1.putString("INIT_PERCENTAGE", percentage);
            editor1.commit();

            // Continue mode expects a stored record for survey.headerHint, whose media and answer
            // columns hold the JSON strings written by saveDraft or the submit listener.
            if (mode.equals("continue")) {
                AuditAnswer auditAnswer = new TagDatabase(context).getAuditAnswer(survey.headerHint);
                if (auditAnswer.media != null && !auditAnswer.media.equals("")) {
                    JSONArray obj = new JSONArray(auditAnswer.media);
                    for (int i = 0; i < obj.length(); i++) {
                        Log.d("OBJECTAFTER", "HVJV" + obj);
                        JSONObject object = obj.optJSONObject(i);
                        // Only entries with a non-empty path are copied, each into the index it
                        // had. Repeated binds therefore overwrite these slots rather than grow
                        // MediaJsonArray. An entry without a path leaves its index as it was.
                        if (object != null && !object.optString("path").equals("")) {
                            object.put("path", object.optString("path"));
                            MediaJsonArray.put(i, object);
                        }
                    }
                    // A non-empty SurveyState text is added as one more media path at index
                    // obj.length(), just after the stored entries. This happens only when the
                    // record has stored media.
                    if (SurveyState.getInstance().text != null && SurveyState.getInstance().text.length() > 0) {
                        JSONObject object = new JSONObject();
                        object.put("path", SurveyState.getInstance().text);
                        Log.d("SINGLETON", "HVJV" + SurveyState.getInstance().text);
                        MediaJsonArray.put(obj.length(), object);
                    }
                }
                // The list is cleared first, so each bind rebuilds it from the record instead of
                // adding duplicates.
                saveAnswer.clear();

                try {
                    // Each element must have id, value, fieldType and score, because getString
                    // throws when one is missing. type and totalAnsweredQuestions are optional,
                    // defaulting to "" and 0, so records written without them still load. A
                    // malformed element ends the loop, and the records parsed before it are kept.
                    JSONArray jsonArray = new JSONArray(auditAnswer.answer);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        savedId = jsonObject.getString("id");
                        savedValue = jsonObject.getString("value");
                        savedFieldType = jsonObject.getString("fieldType");
                        savedScore = jsonObject.getString("score");
                        savedType = jsonObject.optString("type");
                        // The saved totalAnsweredQuestions is kept in savedTotalAnswered and
                        // becomes the record's count.
                        int total = savedTotalAnswered = jsonObject.optInt("totalAnsweredQuestions");
                        AnswerRecord answerRecord = new AnswerRecord(savedId, savedValue, savedScore, savedType, savedFieldType, total);
                        saveAnswer.add(answerRecord);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Counts questions of nine scorable types; select, radioinline, checkboxinline, text,
            // textarea, camera and fileinput are left out. For example, fields [text, number,
            // radio] give "2", which is stored as INIT_TOTAL.
            int total = 0;
            for (int i = 0; i < questions.size(); i++) {
                switch (questions.get(i).fieldType) {
                    case "date":
                    case "number":
                    case "dropdown":
                    case "checkbox":
                    case "multipleselect":
                    case "radiobutton":
                    case "radio":
                    case "nonconformity":
                    case "yesnoradio":
                        total++;
                        break;
                    default:
                        break;
                }
            }

            String s = String.valueOf(total);
            SharedPreferences sharedPref1 = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref1.edit();
            editor.putString("INIT_TOTAL", s);
            editor.commit();

            // The row is bound last, after the preference writes and any draft reload, so the
            // builders read the freshly filled saveAnswer.
            row.bindQuestion(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes a successful submission: it re-enables the submit button, calls deleteAuditAnswers
     * for the tag, shows a confirmation and the score dialog, then closes the activity on a timer.
     * The Handlers use the calling thread's Looper, so this must run on a thread that has one,
     * such as the main thread.
     */
    public final void submitSurvey(final SurveyAuditActivity activity) {
        Button button = ((Activity) context).findViewById(R.id.questionnaire_submit_btn);
        button.setEnabled(true);
        TagDatabase database_handler = new TagDatabase(context);
        database_handler.deleteAuditAnswers(survey.headerHint);
        if (PrefsStore.getLocale(context).equals("en_GB"))
            showSnackbar("Submitted");
        else {
            Translator.getInstance().load("audit", context, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> dictionary) {
                    Translator translator = Translator.getInstance();
                    showSnackbar(translator.translate("audit_submit", context));
                }
            });
        }
        // showScoreDialog belongs to SurveyAuditActivity. Its scoreDialog field is what the
        // delayed runnables below dismiss.
        activity.showScoreDialog();
        // launchMode 1 also passes tagUrl to processScannedCode with the fixed note "Captured in
        // App".
        if (launchMode == 1) {
            activity.processScannedCode(tagUrl, "Captured in App");
        }

        // At 2000 ms the score dialog is dismissed. At 3000 ms result code 10021 is set with the
        // tagID, the dialog is dismissed again if present, and the activity finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.scoreDialog != null) {
                    activity.scoreDialog.dismiss();
                }
            }
        }, 2000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("tagID", survey.headerHint);
                activity.setResult(10021, returnIntent);
                if (activity.scoreDialog != null) {
                    activity.scoreDialog.dismiss();
                }
                activity.finish();
            }
        }, 3000);
    }

    /**
     * Applies a capture or file result to a row. currentPosition must be an Integer, because it is
     * cast, and -1 means no row, in which case nothing changes. The row's isSelected is cleared,
     * and so is the footer's. The next notifyDataSetChanged then rebuilds the row to show the new
     * file and the footer to recount.
     */
    public void onMediaSelected(Object path, Object currentPosition) {
        String h = path.toString();
        boolean m = AppConfig.offlineMode;
        String te1 = currentPosition.toString();
        selectedPosition = (Integer) currentPosition;
        pendingPath = path.toString();
        String te = String.valueOf(selectedPosition);
        if (selectedPosition != -1 && pendingPath != null) {
            try {
                QuestionField question = questions.get(selectedPosition);
                question.fileName = pendingPath;
                question.fieldLabel = null;
                AppHelper.buildImageUrl(mediaFileName);
                question.isSelected = false;
                (questions.get(questions.size() - 1)).isSelected = false;
                // The path is kept twice: in filePaths, and as a {"path": ...} object appended to
                // MediaJsonArray, which saveDraft and submit store with the record.
                filePaths.add(pendingPath);
                JSONObject object = new JSONObject();
                object.put("path", pendingPath);
                MediaJsonArray.put(MediaJsonArray.length(), object);
                String r = "mediaJsonArray - " + MediaJsonArray;
                // The answer's data is the image URL built from the last path segment, so
                // /storage/x/PIC_E_12.jpg gives PIC_E_12.jpg. The full path is passed as value and
                // is longer than two characters, so addAnswer takes its five-argument branch.
                int length = pendingPath.split("/").length;
                String cc = String.valueOf(length);
                String name = pendingPath.split("/")[length - 1];
                addAnswer(question.questionId, AppHelper.buildImageUrl(name), "", pendingPath, 0);
                questions.set(selectedPosition, question);
                // Both are reset so that a later call cannot reuse this row or path.
                selectedPosition = -1;
                pendingPath = "";
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the footer's isSelected so that its next bind reruns validateSurvey, then posts
     * notifyDataSetChanged to the calling thread's Looper. Posting defers the notify until the
     * current bind or text-change callback has returned, because RecyclerView rejects data-change
     * notifications made while it is computing a layout.
     */
    public final void refreshLastQuestion() {
        (questions.get(questions.size() - 1)).isSelected = false;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Stores an answer on every question whose questionId equals id, since the loop does not stop
     * at the first match, and sets isRequiredFlag. An empty value builds the four-argument
     * AnswerItem from data, score and answerPoint. A value longer than two characters builds the
     * five-argument form, which also carries value. A one- or two-character value matches neither
     * branch, so nothing is stored. Each stored answer also calls refreshLastQuestion.
     */
    public final void addAnswer(int id, String data, String score, String value, int answerPoint) {
        Log.d("ANSWERRRR", "%%%%%" + data + "\n" + score + "\n" + value + "\n" + answerPoint);
        if (value.length() == 0) {
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).questionId == id) {
                    Log.d("AZXXXXXXXXX", "yfjyttyy" + data);
                    questions.get(i).selectedAnswer = new AnswerItem(id, data, score, answerPoint);
                    questions.get(i).isRequiredFlag = true;
                    refreshLastQuestion();
                }
            }
        } else if (value.length() > 2) {
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).questionId == id) {
                    questions.get(i).selectedAnswer = new AnswerItem(id, data, score, value, answerPoint);
                    questions.get(i).isRequiredFlag = true;
                    refreshLastQuestion();
                }
            }
        }
    }

    /**
     * Shows msg as a long Snackbar in the activity's coordinatorLayout, which is looked up again
     * on every call and must exist in the layout. The Snackbar uses the app's colors and centered
     * 12sp text of up to 20 lines. The message is also logged at error level under the tag "sync
     * ".
     */
    @SuppressLint("ResourceAsColor")
    public final void showSnackbar(String msg) {
        Log.e("sync ", msg);
        coordinatorLayout = ((Activity) context).findViewById(R.id.coordinatorLayout);
        final Snackbar snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary2));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context, R.color.backgroundColorBlack));
        textView.setTextSize(12);
        textView.setMaxLines(20);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();
    }

    /**
     * Checks one question during submit and returns false when a mandatory question lacks a usable
     * answer, after showing a localized message and setting the question's selectedText. Optional
     * questions, and any fieldType not listed below, always pass.
     */
    public final boolean validateQuestion(final QuestionField field, final int position) {
        switch (field.fieldType) {
            // Camera and file rows only need some selectedAnswer to exist; onMediaSelected is what
            // stores it.
            case "camera":
            case "fileinput":
                if (field.isMandatory == Fields.IS_MANDATORY_TRUE && field.selectedAnswer == null) {
                    if (PrefsStore.getLocale(context).equals("en_GB")) {
                        showSnackbar(context.getResources().getString(R.string.audit_please_select) + " " + field.question);
                        questions.get(position).selectedText = "Please Select";
                    } else {
                        Translator.getInstance().load("audit", context, new TranslationCallback() {
                            @Override
                            public void onLoaded(HashMap<String, String> dictionary) {
                                Translator translator = Translator.getInstance();
                                showSnackbar(translator.translate("audit_please_select", context) + " " + field.question);
                                questions.get(position).selectedText = translator.translate("audit_please_select", context);
                            }
                        });
                    }
                    return false;
                }
                break;
            // A number row passes once any answer is stored, whatever its value. The number
            // watcher stores one as soon as the text is non-blank and parses.
            case "number":
                if (field.isMandatory == Fields.IS_MANDATORY_TRUE && field.selectedAnswer == null) {
                    showAnswerQuestionMessage(field);
                    questions.get(position).selectedText = "Enter valid data";
                    return false;
                }
                break;
            // Text answers must exist and pass AppHelper.hasLengthInRange(value, 0, 1000).
            case "textarea":
            case "text":
                if (field.isMandatory == Fields.IS_MANDATORY_TRUE) {
                    if (field.selectedAnswer == null || !AppHelper.hasLengthInRange(field.selectedAnswer.value, 0, 1000)) {
                        showAnswerQuestionMessage(field);
                        questions.get(position).selectedText = "Enter valid data";
                        return false;
                    }
                }
                break;
            // Dropdowns use the same length test. A failure shows the please-answer message and,
            // under en_GB, sets selectedText to "Please Select".
            case "select":
            case "dropdown":
                if (field.isMandatory == Fields.IS_MANDATORY_TRUE) {
                    if (field.selectedAnswer == null || !AppHelper.hasLengthInRange(field.selectedAnswer.value, 0, 1000)) {
                        if (PrefsStore.getLocale(context).equals("en_GB")) {
                            showSnackbar(context.getResources().getString(R.string.audit_please_answer_question) + " " + field.question + " " + context.getResources().getString(R.string.audit_submit_question));
                            questions.get(position).selectedText = "Please Select";
                        } else {
                            Translator.getInstance().load("audit", context, new TranslationCallback() {
                                @Override
                                public void onLoaded(HashMap<String, String> dictionary) {
                                    Translator translator = Translator.getInstance();
                                    showSnackbar(translator.translate("audit_please_answer_question", context) + " " + field.question + "  " + translator.translate("audit_submit_question", context));
                                    questions.get(position).selectedText = translator.translate("audit_please_select", context);
                                }
                            });
                        }
                        return false;
                    }
                }
                break;
            // Choice and date rows fail when the answer is missing or its value is null or empty.
            // The "".equals test is written with the literal first, so a null value reaches the
            // null check without throwing.
            case "date":
            case "radiobutton":
            case "radio":
            case "radioinline":
            case "yesnoradio":
            case "checkboxinline":
            case "checkbox":
            case "multipleselect":
                if (field.isMandatory == Fields.IS_MANDATORY_TRUE) {
                    if (field.selectedAnswer == null || "".equals(field.selectedAnswer.value) || field.selectedAnswer.value == null) {
                        showAnswerQuestionMessage(field);
                        questions.get(position).selectedText = "Enter valid data";
                        return false;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    // Shows the "please answer the question" message in the current locale
    private void showAnswerQuestionMessage(final QuestionField field) {
        if (PrefsStore.getLocale(context).equals("en_GB"))
            showSnackbar(context.getResources().getString(R.string.audit_please_answer_question) + " " + field.question + "  " + context.getResources().getString(R.string.audit_submit_question));
        else {
            Translator.getInstance().load("audit", context, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> dictionary) {
                    Translator translator = Translator.getInstance();
                    showSnackbar(translator.translate("audit_please_answer_question", context) + " " + field.question + "  " + translator.translate("audit_submit_question", context));
                }
            });
        }
    }

    /**
     * Adds value to scoreTotal and returns the new total, since the += expression yields the
     * updated value. With scoreTotal at 4, addToScoreTotal(3) returns 7.
     */
    public int addToScoreTotal(int value) {
        return scoreTotal += value;
    }

    /**
     * Same for countTotal. countQuestion calls it with 1 for each countable, unchanged question it
     * is given.
     */
    public int addToCountTotal(int value) {
        return countTotal += value;
    }

    /**
     * Returns the position itself, so each row has its own view type. RecyclerView recycles
     * holders only within one view type, so a holder is rebound only to the position it was
     * created for. That is what lets bindQuestion skip rebuilding a row whose isSelected flag is
     * already set.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * TranslationHost hook left empty; the submit listener shows the loader directly through
     * getLoader.
     */
    @Override
    public void showLoading() {
    }

    /**
     * Every row inflates question_list_row. Creating a holder also rewires the activity's submit
     * and draft buttons, so holder creation has effects beyond its own row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_list_row, parent, false);
        return new AuditRowHolder(view);
    }

    /**
     * Empty; translated text is read from Translator.getInstance() in each onLoaded callback
     * instead of from this dictionary.
     */
    @Override
    public void onTranslationsReady(HashMap<String, String> dictionary) {
    }

    /**
     * Empty, so errors reported through this hook show nothing.
     */
    @Override
    public void onError(String message) {
    }

    /**
     * Hides rather than dismisses, so the next submit can show the same dialog again. loadingFlag
     * is cleared even when no loader exists, which reopens the submit path.
     */
    public final void dismissLoader() {
        LoaderDialog currentLoader = getLoader();
        if (currentLoader != null && currentLoader.isShowing()) {
            currentLoader.hide();
        }
        loadingFlag = false;
    }

    /**
     * Creates the loader once and returns the cached one afterwards. For non-en_GB locales with
     * internet available, the loader is built inside the translation callback. The method then
     * returns whatever loader holds when load returns, possibly null, so callers check for null.
     * Offline, or under en_GB, the resource strings are used directly.
     */
    public final LoaderDialog getLoader() {
        if (loader == null) {
            if (AppHelper.isInternetAvailable(context)) {
                if (!PrefsStore.getLocale(context).equals("en_GB")) {
                    Translator.getInstance().load("survey", context, new TranslationCallback() {
                        @Override
                        public void onLoaded(HashMap<String, String> dictionary) {
                            Translator translator = Translator.getInstance();
                            loader = new LoaderDialog(context, translator.translate("loader", context), translator.translate("loader_message", context));
                        }
                    });
                } else {
                    loader = new LoaderDialog(context, context.getResources().getString(R.string.loader), context.getResources().getString(R.string.loader_message));
                }
            } else {
                loader = new LoaderDialog(context, context.getResources().getString(R.string.loader), context.getResources().getString(R.string.loader_message));
            }
        }
        return loader;
    }

    /**
     * Opens the edit popup for a text row. The EditText is not focusable, so all typing goes
     * through the popup, which receives the EditText to write into. The rows use the fuller
     * app.audit.ui.NoteEditListener (question text as prompt, border on save).
     */
    private class NoteEditListener implements View.OnClickListener {
        private RowType type;
        private int position;
        private EditText editText;
        private Context context;
        private boolean escalate;

        NoteEditListener(Context context, EditText questionBox, RowType type, boolean escalate, int position) {
            this.context = context;
            this.editText = questionBox;
            this.escalate = escalate;
            this.type = type;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            InputDialogFragment inputDialog = new InputDialogFragment();
            // setup receives the question's placeholderText in the first and third positions, the
            // EditText's current text second, then fieldType, escalate and darkTheme. The callback
            // writes the returned value back whether success is true or false.
            inputDialog.setup(questions.get(position).placeholderText, String.valueOf(editText.getText()), questions.get(position).placeholderText, questions.get(position).fieldType, escalate, darkTheme, new ResultCallback() {
                // The saved text goes into the row's EditText, whose TextWatcher stores it.
                @Override
                public void onResult(boolean success, Object value) {
                    editText.setText(String.valueOf(value));
                }
            });
            // Not cancelable, so the back key and taps outside do not close the popup. show needs
            // an AppCompatActivity context for its fragment manager.
            inputDialog.setCancelable(false);
            inputDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "CustomDialog");
        }
    }

    /**
     * Same click handling as NoteEditListener: it opens InputDialogFragment for the row and writes
     * the returned text into the EditText, whose TextWatcher stores it. buildNumberInput attaches
     * the top-level app.audit.ui.QuestionEditListener.
     */
    private class QuestionEditListener implements View.OnClickListener {
        private RowType type;
        private int position;
        private EditText editText;
        private Context context;
        private boolean escalate;

        QuestionEditListener(Context context, EditText questionBox, RowType type, boolean escalate, int position) {
            this.context = context;
            this.editText = questionBox;
            this.escalate = escalate;
            this.type = type;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            InputDialogFragment inputDialog = new InputDialogFragment();
            inputDialog.setup(questions.get(position).placeholderText, String.valueOf(editText.getText()), questions.get(position).placeholderText, questions.get(position).fieldType, escalate, darkTheme, new ResultCallback() {
                // The saved text goes into the row's EditText, whose TextWatcher stores it.
                @Override
                public void onResult(boolean success, Object value) {
                    editText.setText(String.valueOf(value));
                }
            });
            inputDialog.setCancelable(false);
            inputDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "CustomDialog");
        }
    }

    /**
     * Holder for one row. Its constructor also sets click listeners on the activity-level submit
     * and draft buttons, replacing any set by an earlier holder. The listener that runs is
     * therefore the most recently created holder's, and the throttle uses that holder's
     * mLastClickTime. The builder methods create the widgets for each fieldType and capture the
     * row position.
     */
    public class AuditRowHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up in the activity when the holder is created, so holders can only be created
         * after the activity's layout holding both buttons is set.
         */
        public Button submitButton = ((Activity) context).findViewById(R.id.questionnaire_submit_btn);
        public Button button = ((Activity) context).findViewById(R.id.audit_draft_button);
        /**
         * Elapsed-realtime timestamp of this holder's last accepted submit click, which the
         * throttle below compares against.
         */
        public long mLastClickTime = 0;
        public ViewGroup questionLayout;
        // The adapter that owns this holder; the row listeners reach its fields through it.
        public final AuditAdapter adapter = AuditAdapter.this;

        /**
         * questionLayout is the container that each bindQuestion build clears and fills. Its
         * background is the dark or light shadow drawable.
         */
        public AuditRowHolder(View itemView) {
            super(itemView);
            questionLayout = itemView.findViewById(R.id.question_layout);
            LinearLayout currentView = itemView.findViewById(R.id.question_layout);
            questionLayout.setBackground(darkTheme ? ContextCompat.getDrawable(context, R.drawable.shadow_dark) : ContextCompat.getDrawable(context, R.drawable.shadow_light));

            // Submit flow: throttle repeated clicks, then build the payload while validating
            // question by question. If every question passes, it stores a COMPLETED record and
            // continues either to the online upload or to submitSurvey.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The app-open status is set to false before anything else, even for clicks
                    // that the throttle then drops.
                    PrefsStore.setAppOpenStatus(context, false);

                    // Prevent submiting data immediately. Give internal state time to save.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 5000) {
                        // A click within 5000 ms of the last accepted click on this holder is
                        // dropped and the button is disabled until the 5000 ms have passed;
                        // submitSurvey also enables it. mLastClickTime starts at 0 and
                        // elapsedRealtime counts from boot, so the first click is accepted.
                        submitButton.setEnabled(false);
                        submitButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                submitButton.setEnabled(true);
                            }
                        }, 5000 - (SystemClock.elapsedRealtime() - mLastClickTime));
                        return;
                    }
                    // Accepted click: the timestamp restarts the 5000 ms window.
                    mLastClickTime = SystemClock.elapsedRealtime();
                    submitButton.setEnabled(true);

                    // While a pass is running, loadingFlag is still true and this click does
                    // nothing. Both outcomes of a pass, stored or failed validation, call
                    // dismissLoader, which clears the flag.
                    if (!loadingFlag) {
                        loadingFlag = true;
                        LoaderDialog submitLoader = getLoader();
                        if (submitLoader != null && !submitLoader.isShowing()) {
                            submitLoader.show();
                        }
                        // Reset at the start of every pass, so a validation failure in an earlier
                        // pass does not block this one.
                        submitFlag = true;
                        JSONArray payload = new JSONArray();
                        // Each question is written to the payload before it is validated. The
                        // first invalid question stops the loop with submitFlag false, so later
                        // questions are not checked and only one error shows per attempt.
                        for (int i = 0; i < questions.size(); i++) {
                            try {
                                if (questions.get(i).fieldType == Fields.TYPE_HEADER || questions.get(i).fieldType == Fields.TYPE_FOOTER) {
                                    //skip validation for header footer object content
                                    continue;
                                }
                                JSONObject answer = new JSONObject();
                                AnswerItem selectedAnswer = questions.get(i).selectedAnswer;
                                // Completed payload entries carry only id, value, comment,
                                // fieldType and score. Unlike saveDraft, they omit type and
                                // totalAnsweredQuestions.
                                if (selectedAnswer != null && selectedAnswer.value != null) {
                                    answer.put("id", selectedAnswer.id);
                                    answer.put("value", questions.get(i).selectedAnswer.value);
                                    answer.put("comment", questions.get(i).lastValue);
                                    answer.put("fieldType", questions.get(i).fieldType);
                                    answer.put("score", questions.get(i).selectedAnswer.score);
                                } else {
                                    answer.put("id", questions.get(i).questionId);
                                    answer.put("value", "");
                                    answer.put("comment", "");
                                    answer.put("fieldType", questions.get(i).fieldType);
                                    answer.put("score", "");
                                }
                                payload.put(answer);
                                String r = "AnswerDRAFTTTT " + payload;

                                // validateQuestion shows its own message and sets selectedText on
                                // the failing question.
                                if (validateQuestion(questions.get(i), i)) {
                                    continue;
                                }
                                //If question is not valid we will not allow tagging to go on
                                submitFlag = false;
                                break;
                            } catch (NullPointerException e) {
                                String B = "NullPointerException " + e;
                                if (PrefsStore.getLocale(context).equals("en_GB"))
                                    showSnackbar(context.getResources().getString(R.string.error_survey));
                                else {
                                    Translator.getInstance().load("survey", context, new TranslationCallback() {
                                        @Override
                                        public void onLoaded(HashMap<String, String> dictionary) {
                                            Translator translator = Translator.getInstance();
                                            showSnackbar(translator.translate("error_survey", context));
                                        }
                                    });
                                }
                                e.printStackTrace();
                            } catch (Exception e) {
                                String E = "Exception " + e;
                                if (PrefsStore.getLocale(context).equals("en_GB"))
                                    showSnackbar(context.getResources().getString(R.string.error_survey));
                                else {
                                    Translator.getInstance().load("survey", context, new TranslationCallback() {
                                        @Override
                                        public void onLoaded(HashMap<String, String> dictionary) {
                                            Translator translator = Translator.getInstance();
                                            showSnackbar(translator.translate("error_survey", context));
                                        }
                                    });
                                }
                                e.printStackTrace();
                            }
                        }
                        if (submitFlag) {
                            SurveyAuditActivity activity = (SurveyAuditActivity) context;

                            // Completed records use COMPLETED status with sync state NONE, whereas
                            // drafts are given SYNCED.
                            AuditAnswer tagAnswer = new AuditAnswer(
                                    survey.headerHint,
                                    survey.footerHint,
                                    String.valueOf(survey.questionSetId),
                                    payload.toString(),
                                    MediaJsonArray.toString(),
                                    AuditAnswer.AuditSyncState.NONE,
                                    AuditAnswer.CompletionStatus.COMPLETED,
                                    AppHelper.getEpochSecondsBoxed(),
                                    AppHelper.getEpochSecondsBoxed(),
                                    survey.titleHint
                            );

                            // The loader is hidden before the write, so every return below leaves
                            // it hidden and loadingFlag cleared.
                            dismissLoader();
                            String media = "" + MediaJsonArray;
                            boolean saved = false;

                            try {
                                // Save tag data to database
                                TagDatabase database_handler = new TagDatabase(context);

                                // If answer id is missing, add answer
                                // If answer id already there, update answer
                                long result;
                                if (database_handler.isAuditAnswerAbsent(tagAnswer.id)) {
                                    result = database_handler.saveAuditAnswer(true, tagAnswer, false);
                                } else {
                                    result = database_handler.saveAuditAnswer(false, tagAnswer, false);
                                }
                                // saveAuditAnswer returns -1 on failure. Any other value counts as
                                // saved and, on the online path, is passed on to loadSurveyAnswer.
                                saved = result != -1;

                                if (result != -1) {
                                    // With at most one unsynced record, the user's offline
                                    // preference set and internet available, the answer goes to
                                    // SurveyAuditActivity.loadSurveyAnswer instead of
                                    // submitSurvey. When any of these does not hold, the code
                                    // falls through to submitSurvey.
                                    if (database_handler.getUnsyncedRecords(true).size() <= 1) {
                                        // Check if user doing the tagging manually and online
                                        if (PrefsStore.getUserOfflinePreference(context) && AppHelper.isInternetAvailable(context)) {
                                            // The online path returns without calling
                                            // submitSurvey, so what happens next is up to
                                            // loadSurveyAnswer.
                                            activity.loadSurveyAnswer(result);
                                            return;
                                        }
                                    } else {
                                        // With more than one unsynced record, the stored swipe
                                        // number rises by one when the offline preference is set
                                        // and internet is available, and resets to 0 otherwise.
                                        // For example "2" becomes "3" online and "0" offline. A
                                        // non-numeric stored value throws here, and the catch
                                        // below still calls submitSurvey because the record was
                                        // saved.
                                        int swipeServce = Integer.parseInt(PrefsStore.getSwipeNumber(context));
                                        if (PrefsStore.getUserOfflinePreference(context) && AppHelper.isInternetAvailable(context)) {
                                            swipeServce = swipeServce + 1;
                                        } else {
                                            swipeServce = 0;
                                        }
                                        PrefsStore.setSwipeNumber(context, String.valueOf(swipeServce));
                                    }
                                    // Reached after a successful save that did not take the online
                                    // path; submitSurvey shows the confirmation and closes the
                                    // activity after its delays.
                                    submitSurvey(activity);
                                    return;
                                }
                                // A -1 result shows the localized failed_add_survey_error message
                                // and ends the pass without leaving the screen.
                                if (PrefsStore.getLocale(context).equals("en_GB")) {
                                    showSnackbar(context.getResources().getString(R.string.failed_add_survey_error));
                                    return;
                                }
                                Translator.getInstance().load("survey", context, new TranslationCallback() {
                                    @Override
                                    public void onLoaded(HashMap<String, String> dictionary) {
                                        Translator translator = Translator.getInstance();
                                        showSnackbar(translator.translate("failed_add_survey_error", context));
                                    }
                                });
                                return;
                            } catch (Exception e) {
                                // A failure shows the failure messages. It ends in submitSurvey
                                // only when the answer was already stored.
                                showSnackbar(context.getResources().getString(R.string.failed_add_survey) + e.getMessage());
                                if (PrefsStore.getLocale(context).equals("en_GB"))
                                    showSnackbar(context.getResources().getString(R.string.failed_add_survey_error));
                                else {
                                    Translator.getInstance().load("survey", context, new TranslationCallback() {
                                        @Override
                                        public void onLoaded(HashMap<String, String> dictionary) {
                                            Translator translator = Translator.getInstance();
                                            showSnackbar(translator.translate("failed_add_survey_error", context));
                                        }
                                    });
                                }
                                if (saved) {
                                    submitSurvey(activity);
                                }
                                String F = e.getLocalizedMessage();
                                return;
                            }
                        }
                        // Reached only when validation failed, because every branch of the save
                        // path returns. The loader is hidden, loadingFlag is cleared and the rows
                        // are notified.
                        dismissLoader();
                        notifyDataSetChanged();
                    }
                }
            });
            // Draft button: saves the draft when fewer than three draft audits exist, or when this
            // tag is already one of them; otherwise it shows DraftWarningPopUp. With drafts [A, B]
            // any tag saves. With [A, B, C] only A, B or C can be saved again.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrefsStore.setAppOpenStatus(context, true);
                    TagDatabase tagDatabase = new TagDatabase(context);
                    int k = tagDatabase.getDraftAuditTagIds().size();
                    String m = tagDatabase.getDraftAuditTagIds().toString();
                    if (k < 3 || tagDatabase.getDraftAuditTagIds().contains(survey.headerHint)) {
                        saveDraft();
                    } else {
                        // The popup gets a transparent window background, and no draft is saved in
                        // this case.
                        Dialog dialog = new DraftWarningPopUp((Activity) context);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.show();
                    }
                }
            });
        }

        /**
         * Opens IncidentReportActivity for an escalated answer with request code 10006.
         * answerValue is sent both as ANSWER_IDENTIFIER and as address, answerText as
         * LABEL_IDENTIFIER and countTotal as totalQuestions. tagurl is sent empty.
         */
        public void startIncidentReport(AuditRowHolder auditRowHolder, int questionID, String questionLabel, String answerText, String answerValue, String answerScore, int countTotal) {
            Intent intent = new Intent(context, IncidentReportActivity.class);
            intent.putExtra("INCIDENT_TYPE_IDENTIFIER", "AUDIT_NON_CONFORMITY_IDENTIFIER");
            intent.putExtra("PROPERTY_NAME_IDENTIFIER", "<PLACEHOLDER Not defined as of now.>");
            intent.putExtra("QUESTION_SET_IDENTIFIER", survey.questionSetId);
            intent.putExtra("QUESTION_ID_IDENTIFIER", questionID);
            intent.putExtra("QUESTION_IDENTIFIER", questionLabel);
            intent.putExtra("UNIQUE_IDENTIFIER", uniqueId);
            intent.putExtra("ANSWER_IDENTIFIER", answerValue);
            intent.putExtra("tagid", survey.headerHint);
            intent.putExtra("tagnote", survey.titleHint);
            intent.putExtra("tagurl", "");
            intent.putExtra("address", answerValue);
            intent.putExtra("score", answerScore);
            intent.putExtra("totalQuestions", countTotal);
            intent.putExtra("LABEL_IDENTIFIER", answerText);
            Log.d("score2", "answerrr" + answerScore);
            ((Activity) context).startActivityForResult(intent, 10006);
        }

        /**
         * Builds the text input for text and textarea rows (type QUESTION) and for comment rows
         * (any other type). The box is not focusable, so the keyboard never opens on it. Clicks
         * open the popup editor from app.audit.ui.NoteEditListener, whose setText reaches the
         * TextWatcher that stores the text.
         */
        public final EditText buildTextInput(final int position, final RowType type, final boolean escalate) {
            EditText inputBox = new EditText(context);
            // EmojiInputFilter also runs on setText, so restored or popup text containing a
            // rejected character is dropped as a whole.
            inputBox.setFilters(new InputFilter[]{new EmojiInputFilter()});
            inputBox.setLayoutParams(buildLayoutParams(20, 10, 20, 20, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
            inputBox.setPadding(40, 20, 20, 20);
            if (type == RowType.QUESTION) {
                inputBox.setHint(questions.get(position).placeholderText);
                // In continue mode the saved value is set before the TextWatcher is attached
                // below, so it is stored explicitly through addAnswer. The empty value argument
                // selects addAnswer's four-argument branch.
                if (mode.equals("continue")) {
                    for (int i = 0; i < saveAnswer.size(); i++) {
                        if (saveAnswer.get(i).id.equals(String.valueOf(questions.get(position).questionId)) && !saveAnswer.get(i).value.equals("")) {
                            inputBox.setText(saveAnswer.get(i).value);
                            addAnswer(questions.get(position).questionId, saveAnswer.get(i).value, "", "", 0);
                        }
                    }
                }
            } else {
                // Comment rows show and edit the question's lastValue instead of an answer.
                inputBox.setText(questions.get(position).lastValue);
                inputBox.setHint(R.string.text_comment_hint);
            }
            inputBox.setBackground(ContextCompat.getDrawable(context, R.drawable.edittext_bordernew));
            inputBox.setOnClickListener(new app.audit.ui.NoteEditListener(this, type, position, inputBox, escalate));
            inputBox.setFocusable(false);
            // onTextChanged and afterTextChanged both store the same text, so each change writes
            // the answer twice and posts two refreshes. QUESTION rows pass the text to addAnswer
            // as data with an empty value; other rows write it into lastValue.
            inputBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    if (type == RowType.QUESTION) {
                        addAnswer(questions.get(position).questionId, editable.toString(), "", "", 0);
                    } else {
                        questions.get(position).lastValue = editable.toString();
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (type == RowType.QUESTION) {
                        addAnswer(questions.get(position).questionId, s.toString(), "", "", 0);
                    } else {
                        questions.get(position).lastValue = s.toString();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
            });
            inputBox.setTypeface(regularFont);
            inputBox.setTextSize(15);
            inputBox.setTextColor(darkTheme ? ContextCompat.getColor(context, R.color.colorAccent) : ContextCompat.getColor(context, R.color.backgroundColorBlack));
            inputBox.setHintTextColor(ContextCompat.getColor(context, R.color.textColorGrey));
            return inputBox;
        }

        /**
         * Builds the upload button for fileinput rows. A click first checks storage permissions:
         * legacyPermissions below API 33, mediaPermissions from 33 on. If any are missing it
         * requests them with code 107 and returns, so the user must tap again after granting to
         * reach startFilePicker.
         */
        public final Button buildUploadButton(final int position) {
            Button button = new Button(context);
            button.setText(R.string.file_upload_text);
            button.setTextSize(15);
            button.setTypeface(semiBoldFont);
            button.setLayoutParams(buildLayoutParams(20, 10, 20, 10, LinearLayout.LayoutParams.WRAP_CONTENT, 100, Gravity.CENTER));
            button.setPadding(50, 0, 50, 0);
            button.setGravity(Gravity.CENTER_HORIZONTAL);
            button.setTextSize(12);
            button.setGravity(Gravity.CENTER);
            button.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_backgrond));
            button.setTextColor(darkTheme ? ContextCompat.getColor(context, R.color.backgroundColorBlack) : ContextCompat.getColor(context, R.color.colorWhite));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT < 33) {
                        if (!AppHelper.hasPermissions(context, PermissionsKt.legacyPermissions)) {
                            ActivityCompat.requestPermissions((Activity) context, PermissionsKt.legacyPermissions, 107);
                            return;
                        }
                    } else if (!AppHelper.hasPermissions(context, PermissionsKt.mediaPermissions)) {
                        ActivityCompat.requestPermissions((Activity) context, PermissionsKt.mediaPermissions, 107);
                        return;
                    }
                    startFilePicker(position);
                }
            });
            return button;
        }

        /**
         * Builds the camera capture button (UPLOAD_BUTTON: wrap width, 100 px high, standard
         * background) or the header's report button (REPORT_BUTTON: full width, 130 px high,
         * incident icon on the right). Both get the same permission check followed by
         * startMediaCapture, and the header then replaces that click handler with its own.
         */
        public final Button buildActionButton(final int position, String text, RowType type) {
            Button button = new Button(context);
            button.setText(text);
            button.setTextSize(15);
            button.setTypeface(semiBoldFont);
            if (type == RowType.UPLOAD_BUTTON) {
                button.setLayoutParams(buildLayoutParams(20, 10, 20, 10, LinearLayout.LayoutParams.WRAP_CONTENT, 100, Gravity.CENTER));
            } else if (type == RowType.REPORT_BUTTON) {
                button.setLayoutParams(buildLayoutParams(20, 10, 20, 10, LinearLayout.LayoutParams.MATCH_PARENT, 130, Gravity.CENTER));
                button.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.resized_incident_icon), null);
                button.setCompoundDrawablePadding(20);
            }
            button.setPadding(50, 0, 50, 0);
            button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            button.setTextSize(12);
            button.setGravity(Gravity.CENTER);
            if (type == RowType.UPLOAD_BUTTON) {
                button.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_backgrond));
            } else if (type == RowType.REPORT_BUTTON) {
                button.setBackground(ContextCompat.getDrawable(context, R.drawable.incident_btn_background));
            }
            button.setTextColor(darkTheme ? ContextCompat.getColor(context, R.color.backgroundColorBlack) : ContextCompat.getColor(context, R.color.colorWhite));

            // Same permission gate as buildUploadButton, with request code 107, before
            // startMediaCapture.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT < 33) {
                        if (!AppHelper.hasPermissions(context, PermissionsKt.legacyPermissions)) {
                            ActivityCompat.requestPermissions((Activity) context, PermissionsKt.legacyPermissions, 107);
                            return;
                        }
                    } else if (!AppHelper.hasPermissions(context, PermissionsKt.mediaPermissions)) {
                        ActivityCompat.requestPermissions((Activity) context, PermissionsKt.mediaPermissions, 107);
                        return;
                    }
                    startMediaCapture(position);
                }
            });

            return button;
        }

        /**
         * Preview holder for camera rows, fit-centered at full width and content height; the row
         * sets its bitmap or Glide target afterwards.
         */
        public final ImageView buildImageView() {
            ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.setForegroundGravity(Gravity.CENTER);
            }
            view.setLayoutParams(buildLayoutParams(20, 10, 20, 10, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return view;
        }

        /**
         * Shows the file named fileName from the public Downloads directory in a 300 by 300 px
         * view, and also stores the view in the adapter's imageView field. Glide skips both
         * caches, so a file replaced on disk is shown fresh. A missing file leaves the view empty,
         * but it is still returned.
         */
        public final ImageView buildPhotoView(String fileName) {
            imageView = new ImageView(context);
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(root, fileName);
            if (file.exists()) {
                Glide.with(context)
                        .load(file)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(imageView);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, 300);
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            return imageView;
        }

        // Adds the bundled question image, if any, above the question
        private void addQuestionImage(int position) {
            // Only the string "true" in isImageAvailable adds an image; question id 42, for
            // example, loads /auditImage42.jpg from Downloads. The image is added to
            // questionLayout before the label, so it appears above the question.
            if (questions.get(position).isImageAvailable != null && questions.get(position).isImageAvailable.equals("true")) {
                String fileName = "/auditImage" + questions.get(position).questionId + ".jpg";
                imageView = buildPhotoView(fileName);
                questionLayout.addView(imageView);
            }
        }

        // Counts the question once towards the total when it is countable and not yet changed
        private void countQuestion(int position) {
            // Countable means isCountable is the string "true"; questions already marked changed
            // are not counted.
            if (questions.get(position).isCountable.equals("true") && !questions.get(position).isChanged) {
                addToCountTotal(1);
            }
        }

        /**
         * Builds a row's widgets once per question: isSelected is set on entry, and a row is
         * rebuilt only after something clears it, such as onMediaSelected for a media row or
         * refreshLastQuestion for the footer. Each branch adds a label and the input for its
         * fieldType to questionLayout, after any question image. Builders that restore
         * continue-mode answers do so here, during bind.
         */
        public void bindQuestion(final int position) throws JSONException {
            if (!questions.get(position).isSelected) {
                questions.get(position).isSelected = true;
                if (questionLayout != null) {
                    // Cleared so a rebuilt row does not keep views from its previous build.
                    questionLayout.removeAllViews();
                }
                String fieldType = questions.get(position).fieldType;

                // Text rows pass escalate true to the popup editor, and textarea rows pass false.
                if (fieldType.equals("text")) {
                    TextView label = buildLabel(position, RowType.QUESTION);
                    EditText inputBox = buildTextInput(position, RowType.QUESTION, true);
                    addQuestionImage(position);
                    questionLayout.addView(label);
                    questionLayout.addView(inputBox);
                } else if (fieldType.equals("textarea")) {
                    TextView label = buildLabel(position, RowType.QUESTION);
                    EditText inputBox = buildTextInput(position, RowType.QUESTION, false);
                    addQuestionImage(position);
                    questionLayout.addView(label);
                    questionLayout.addView(inputBox);
                } else if (fieldType.equals("date")) {
                    // Date, number, dropdown, radio, checkbox, multipleselect and yes/no rows call
                    // countQuestion; text, textarea, camera and fileinput rows do not.
                    TextView label = buildLabel(position, RowType.QUESTION);
                    EditText inputBox = buildDatePicker(position);
                    addQuestionImage(position);
                    countQuestion(position);
                    questionLayout.addView(label);
                    questionLayout.addView(inputBox);
                } else if (fieldType.equals("number")) {
                    TextView label = buildLabel(position, RowType.QUESTION);
                    EditText inputBox = buildNumberInput(position, RowType.QUESTION, true);
                    addQuestionImage(position);
                    countQuestion(position);
                    questionLayout.addView(label);
                    questionLayout.addView(inputBox);
                } else if (fieldType.equals("dropdown") || fieldType.equals("select")) {
                    TextView label = buildLabel(position, RowType.QUESTION);
                    Spinner spinner = buildSpinner(position);
                    addQuestionImage(position);
                    countQuestion(position);
                    questionLayout.addView(label);
                    questionLayout.addView(spinner);
                } else if (fieldType.equals("camera")) {
                    // Camera rows hold a label, a capture button, then a preview. The button shows
                    // captureImageText, switched to retakeImageText once the question has a
                    // fileName.
                    TextView label = buildLabel(position, RowType.QUESTION);
                    ImageView cameraView = buildImageView();
                    if (PrefsStore.getLocale(context).equals("en_GB")) {
                        captureImageText = context.getResources().getString(R.string.audit_capture_image_text);
                    } else {
                        Translator.getInstance().load("audit", context, new TranslationCallback() {
                            @Override
                            public void onLoaded(HashMap<String, String> dictionary) {
                                Translator translator = Translator.getInstance();
                                captureImageText = translator.translate("audit_capture_image_text", context);
                            }
                        });
                    }

                    ContextCompat.getDrawable(context, R.drawable.btn_backgrond);
                    // The button takes captureImageText as it stands when this line runs.
                    Button button = buildActionButton(position, captureImageText, RowType.UPLOAD_BUTTON);

                    // onMediaSelected sets fileName. The preview bitmap comes from
                    // IncidentReportActivity.loadScaledBitmap with bounds 500 by 500.
                    if (questions.get(position).fileName != null) {
                        // Read  High resolution image with their path and set to imageview
                        cameraView.setImageBitmap(IncidentReportActivity.loadScaledBitmap(questions.get(position).fileName, 500, 500));
                        if (PrefsStore.getLocale(context).equals("en_GB")) {
                            retakeImageText = context.getResources().getString(R.string.audit_retake_image_text);
                        } else {
                            Translator.getInstance().load("audit", context, new TranslationCallback() {
                                @Override
                                public void onLoaded(HashMap<String, String> dictionary) {
                                    Translator translator = Translator.getInstance();
                                    retakeImageText = translator.translate("audit_retake_image_text", context);
                                }
                            });
                        }
                        button.setText(retakeImageText);
                        button.setTextSize(15);
                        button.setTypeface(semiBoldFont);
                    }
                    addQuestionImage(position);
                    // In continue mode the preview is repeated for an existing fileName; otherwise
                    // the image is restored from the saved record.
                    if (mode.equals("continue")) {
                        if (questions.get(position).fileName != null) {
                            // Read  High resolution image with their path and set to imageview
                            cameraView.setImageBitmap(IncidentReportActivity.loadScaledBitmap(questions.get(position).fileName, 500, 500));
                            if (PrefsStore.getLocale(context).equals("en_GB")) {
                                retakeImageText = context.getResources().getString(R.string.audit_retake_image_text);
                            } else {
                                Translator.getInstance().load("audit", context, new TranslationCallback() {
                                    @Override
                                    public void onLoaded(HashMap<String, String> dictionary) {
                                        Translator translator = Translator.getInstance();
                                        retakeImageText = translator.translate("audit_retake_image_text", context);
                                    }
                                });
                            }
                            button.setText(retakeImageText);
                            button.setTextSize(15);
                            button.setTypeface(semiBoldFont);
                        } else {
                            // Without a local file, continue mode looks for a saved record with a
                            // non-empty type, which saveDraft took from the answer. Glide loads
                            // that type into the preview, and it is stored again as the answer.
                            // For a type ending in /PIC_E_7.jpg the URL is built from PIC_E_7.jpg,
                            // and the type is passed as value, so addAnswer takes its
                            // five-argument branch.
                            for (int i = 0; i < saveAnswer.size(); i++) {
                                if (saveAnswer.get(i).id.equals(String.valueOf(questions.get(position).questionId)) && !saveAnswer.get(i).type.equals("")) {
                                    String bb = saveAnswer.get(i).type;
                                    boolean b = AppConfig.offlineMode;
                                    String fileurl = saveAnswer.get(i).value;
                                    String filename = saveAnswer.get(i).type.substring(saveAnswer.get(i).type.lastIndexOf('/') + 1);
                                    saveAnswer.get(i).type.substring(saveAnswer.get(i).type.lastIndexOf('/') + 1);

                                    Glide.with(context)
                                            .load(saveAnswer.get(i).type)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .skipMemoryCache(true)
                                            .into(cameraView);
                                    addAnswer(questions.get(position).questionId, AppHelper.buildImageUrl(filename), "", saveAnswer.get(i).type, 0);
                                }
                            }
                        }
                    }

                    // Order within the row: any question image, then label, button and preview.
                    questionLayout.addView(label);
                    questionLayout.addView(button);
                    questionLayout.addView(cameraView);
                } else if (fieldType.equals("fileinput")) {
                    // File rows show a read-only box above the upload button. Clicks on the box do
                    // nothing, and it shows fieldLabel once the question has a fileName.
                    TextView label = buildLabel(position, RowType.QUESTION);
                    EditText inputBox = new EditText(context);
                    inputBox.setLayoutParams(buildLayoutParams(20, 10, 20, 20, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
                    inputBox.setPadding(40, 20, 20, 20);
                    inputBox.setHint(questions.get(position).placeholderText);
                    inputBox.setBackground(ContextCompat.getDrawable(context, R.drawable.edittext_boarder));
                    inputBox.setOnClickListener(new NoEditListener(context));
                    inputBox.setFocusable(false);
                    inputBox.setTypeface(regularFont);
                    inputBox.setTextSize(15);
                    inputBox.setBackground(ContextCompat.getDrawable(context, R.drawable.edittext_boarder));
                    inputBox.setTextColor(darkTheme ? ContextCompat.getColor(context, R.color.colorAccent) : ContextCompat.getColor(context, R.color.backgroundColorBlack));
                    inputBox.setHintTextColor(ContextCompat.getColor(context, R.color.textColorGrey));
                    Button button = buildUploadButton(position);
                    if (questions.get(position).fileName != null) {
                        inputBox.setText(questions.get(position).fieldLabel);
                    }
                    addQuestionImage(position);
                    questionLayout.addView(label);
                    questionLayout.addView(inputBox);
                    questionLayout.addView(button);
                } else if (fieldType.equals("radiobutton") || fieldType.equals("radio") || fieldType.equals("radioinline")) {
                    // Plain radio types build a vertical group; nonconformity and yesnoradio below
                    // pass true to get a horizontal one.
                    TextView label = buildLabel(position, RowType.QUESTION);
                    LinearLayout radio = buildRadioGroup(position, false);
                    addQuestionImage(position);
                    countQuestion(position);
                    questionLayout.addView(label);
                    questionLayout.addView(radio);
                } else if (fieldType.equals("checkbox") || fieldType.equals("checkboxinline")) {
                    TextView label = buildLabel(position, RowType.QUESTION);
                    LinearLayout checkBoxLayout = buildCheckBoxes(position);
                    addQuestionImage(position);
                    countQuestion(position);
                    questionLayout.addView(label);
                    questionLayout.addView(checkBoxLayout);
                } else if (fieldType.equals("multipleselect")) {
                    // Multiple-select rows show one tappable summary text instead of a widget for
                    // each option.
                    TextView label = buildLabel(position, RowType.QUESTION);
                    TextView escalationTextView = buildEscalationView(position);
                    addQuestionImage(position);
                    countQuestion(position);
                    questionLayout.addView(label);
                    questionLayout.addView(escalationTextView);
                } else if (fieldType.equals("nonconformity") || fieldType.equals("yesnoradio")) {
                    // Yes/no style rows use the horizontal, weighted radio layout.
                    TextView label = buildLabel(position, RowType.QUESTION);
                    buildImageView();
                    buildLabel(position, RowType.QUESTION);
                    LinearLayout radio = buildRadioGroup(position, true);
                    addQuestionImage(position);
                    countQuestion(position);
                    questionLayout.addView(label);
                    questionLayout.addView(radio);
                } else if (fieldType.equals(Fields.TYPE_HEADER)) {
                    // Header row: a title line, the survey title, a report-incident button and a
                    // text line whose email addresses become clickable. Its background is plain
                    // black or white instead of the shadow drawable.
                    TextView label = buildLabel(position, RowType.HEADER);
                    // The label reads titleHint, a comma, then headerHint, whether or not
                    // footerHint is blank. headerHint is the value the rest of this class sends as
                    // the tag id.
                    label.setText(AppHelper.isNotBlank(survey.footerHint) ? survey.titleHint + ", " + survey.headerHint : survey.titleHint + ", " + survey.headerHint);
                    TextView headerdesc = buildLabel(position, RowType.HEADER);
                    headerdesc.setText(survey.title);
                    if (PrefsStore.getLocale(context).equals("en_GB")) {
                        reportIncidentText = context.getResources().getString(R.string.report_incident_text);
                    } else {
                        Translator.getInstance().load("audit", context, new TranslationCallback() {
                            @Override
                            public void onLoaded(HashMap<String, String> dictionary) {
                                Translator translator = Translator.getInstance();
                                reportIncidentText = translator.translate("audit_report_incident_text", context);
                            }
                        });
                    }
                    ContextCompat.getDrawable(context, R.drawable.incident_btn_background);
                    Button button = buildActionButton(position, reportIncidentText, RowType.REPORT_BUTTON);
                    // Replaces the camera handler set by buildActionButton. The incident type is
                    // SURVEY_INCIDENT_IDENTIFIER when source is "swipe" and
                    // AUDIT_INCIDENT_IDENTIFIER otherwise, with request code 10007.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, IncidentReportActivity.class);
                            intent.putExtra("PROPERTY_NAME_IDENTIFIER", "<PLACEHOLDER Not defined as of now.>");
                            intent.putExtra("INCIDENT_TYPE_IDENTIFIER", source.equals("swipe") ? "SURVEY_INCIDENT_IDENTIFIER" : "AUDIT_INCIDENT_IDENTIFIER");
                            intent.putExtra("QUESTION_SET_IDENTIFIER", survey.questionSetId);
                            intent.putExtra("tagid", survey.headerHint);
                            intent.putExtra("tagnote", survey.titleHint);
                            intent.putExtra("tagurl", tagUrl);
                            intent.putExtra("address", tagAddress);
                            intent.putExtra("QUESTION_SET_NAME", survey.title);
                            ((Activity) context).startActivityForResult(intent, 10007);
                        }
                    });
                    // label2 is a third header label built from the row's question text; its email
                    // addresses are linked to the mailto listener below.
                    TextView label2 = buildLabel(position, RowType.HEADER);
                    String linkText = label2.getText().toString();
                    // A click opens a mailto: view for the extracted address, with fixed subject
                    // and body extras. It does nothing when the extracted string is empty.
                    final String email = AppHelper.extractEmails(linkText);
                    boolean r = AppConfig.offlineMode;
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!email.equals("")) {
                                Intent mailer = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + email));
                                mailer.putExtra(Intent.EXTRA_SUBJECT, "email_subject");
                                mailer.putExtra(Intent.EXTRA_TEXT, "email_body");
                                context.startActivity(mailer);
                            }
                        }
                    };
                    AppHelper.linkifyEmails(label2, linkText, onClickListener);
                    questionLayout.addView(label);
                    questionLayout.addView(headerdesc);
                    questionLayout.addView(button);
                    questionLayout.addView(label2);

                    questionLayout.setBackgroundColor(darkTheme ? ContextCompat.getColor(context, R.color.backgroundColorBlack) : ContextCompat.getColor(context, R.color.colorWhite));
                } else if (fieldType.equals(Fields.TYPE_FOOTER)) {
                    // Footer row: a status line and the footer text, with clickable emails. The
                    // status line comes from validateSurvey on each rebuild, and
                    // refreshLastQuestion triggers a rebuild after every stored answer.
                    TextView label = buildLabel(position, RowType.STATUS_MSG);
                    TextView textView = buildLabel(position, RowType.FOOTER);
                    String linkText = textView.getText().toString();
                    final String email = AppHelper.extractEmails(linkText);
                    boolean r = AppConfig.offlineMode;
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!email.equals("")) {
                                Intent mailer = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + email));
                                mailer.putExtra(Intent.EXTRA_SUBJECT, "email_subject");
                                mailer.putExtra(Intent.EXTRA_TEXT, "email_body");
                                context.startActivity(mailer);
                            }
                        }
                    };
                    AppHelper.linkifyEmails(textView, linkText, onClickListener);
                    // validateSurvey walks every question each time the footer rebuilds.
                    JSONObject res = validateSurvey();
                    try {
                        if (res.getBoolean("status")) {
                            label.setVisibility(View.VISIBLE);
                            int count = res.getInt("count");
                            // The status line shows only when no mandatory question is unmet, and
                            // it reports the changed count. A count of 1 gives "1 item to
                            // escalate", 3 gives "3 items to escalate" and 0 gives "0 items to
                            // escalate".
                            label.setText(count == 1 ? (count + " item to escalate") : (count + " items to escalate"));
                            label.setTextColor(darkTheme ? ContextCompat.getColor(context, R.color.incidentReportButtonColor) : ContextCompat.getColor(context, R.color.colorDarkRed));
                        } else {
                            label.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    questionLayout.addView(label);
                    questionLayout.addView(textView);

                    questionLayout.setBackgroundColor(darkTheme ? ContextCompat.getColor(context, R.color.backgroundColorBlack) : ContextCompat.getColor(context, R.color.colorWhite));
                } else {
                    // An unknown fieldType shows the generic survey error and runs submitSurvey at
                    // once, which closes the activity after its delays.
                    showSnackbar(context.getResources().getString(R.string.error_survey));
                    submitSurvey((SurveyAuditActivity) context);
                }
            }
        }

        /**
         * Builds the number input. Like the text input it is not focusable and edits through a
         * popup (app.audit.ui.QuestionEditListener). Each change is also scored against the
         * question's rules and sent to updateScoreList before being stored. Any exception while
         * building is recorded to Crashlytics, and the box is still returned.
         */
        public final EditText buildNumberInput(final int position, final RowType type, final boolean escalate) {
            final EditText inputBox = new EditText(context);
            try {
                inputBox.setFilters(new InputFilter[]{new EmojiInputFilter()});
                inputBox.setLayoutParams(buildLayoutParams(20, 10, 20, 20, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
                inputBox.setPadding(40, 20, 20, 20);
                if (type == RowType.QUESTION) {
                    inputBox.setHint(questions.get(position).placeholderText);
                    // Continue mode restores the saved text and score before the watcher is
                    // attached. A saved score of "" is reported as "0" with 0 points.
                    if (mode.equals("continue")) {
                        for (int i = 0; i < saveAnswer.size(); i++) {
                            if (saveAnswer.get(i).id.equals(String.valueOf(questions.get(position).questionId)) && !saveAnswer.get(i).value.equals("")) {
                                inputBox.setText(saveAnswer.get(i).value);
                                if (!saveAnswer.get(i).score.equals("")) {
                                    IndexedLabel labelScore = new IndexedLabel(questions.get(position).questionId, saveAnswer.get(i).score, saveAnswer.get(i).totalAnsweredQuestions);
                                    ((SurveyAuditActivity) surveyCallback).updateScoreList(labelScore);
                                    addAnswer(questions.get(position).questionId, saveAnswer.get(i).value, saveAnswer.get(i).score, "", saveAnswer.get(i).totalAnsweredQuestions);
                                } else {
                                    IndexedLabel labelScore = new IndexedLabel(questions.get(position).questionId, "0", 0);
                                    ((SurveyAuditActivity) surveyCallback).updateScoreList(labelScore);
                                    addAnswer(questions.get(position).questionId, saveAnswer.get(i).value, "0", "", 0);
                                }
                            }
                        }
                    }
                } else {
                    inputBox.setText(questions.get(position).lastValue);
                    inputBox.setHint(R.string.text_comment_hint);
                }
                inputBox.setBackground(ContextCompat.getDrawable(context, R.drawable.edittext_bordernew));
                inputBox.setOnClickListener(new app.audit.ui.QuestionEditListener(this, type, position, inputBox, escalate));
                inputBox.setFocusable(false);

                inputBox.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (type == RowType.QUESTION) {
                            try {
                            // Normalizes the text to an integer. A trailing dot gets "00"
                            // appended, and any text with a dot is parsed as a float and rounded:
                            // "12." becomes "12.00" then "12", "2.5" becomes "3", and "7" stays
                            // "7". Text that still fails to parse, such as "-", throws, and the
                            // exception is recorded to Crashlytics with nothing stored.
                            String cc = editable.toString();
                            if (cc.endsWith(".")) {
                                cc = cc + "00";
                            } else {
                                cc = editable.toString();
                            }
                            if (cc.contains(".")) {
                                cc = String.valueOf(Math.round(Float.parseFloat(cc)));
                            } else {
                                cc = editable.toString();
                            }
                            // Blank text stores nothing, so clearing the box leaves the previous
                            // answer in place.
                            if (editable.toString().trim().length() != 0) {
                                int number = Integer.parseInt(cc);
                                // computeScoreText returns "" when the question has no rules,
                                // which then becomes "0"; points is the number of matched rules.
                                // The stored answer is the rounded number as data, with the score
                                // and points.
                                String score = computeScoreText(questions, position, number);
                                int points = sumGreaterScoreRules(questions, position, number);
                                System.out.println("VALLLL*********" + score);
                                if (score.equals(""))
                                    score = "0";
                                if (score.equals("")) {
                                    IndexedLabel labelScore = new IndexedLabel(questions.get(position).questionId, "0", 0);
                                    ((SurveyAuditActivity) surveyCallback).updateScoreList(labelScore);
                                    score = "0";
                                    points = 0;
                                } else {
                                    IndexedLabel labelScore = new IndexedLabel(questions.get(position).questionId, score, points);
                                    ((SurveyAuditActivity) surveyCallback).updateScoreList(labelScore);
                                }
                                addAnswer(questions.get(position).questionId, cc, score, "", points);
                            }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                        // lastValue always keeps the raw text, for QUESTION rows too and even when
                        // parsing failed.
                        questions.get(position).lastValue = editable.toString();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // onTextChanged repeats the same scoring for QUESTION rows, so each edit
                        // is scored, reported and stored twice. For other rows it only updates
                        // lastValue.
                        try {
                            if (type == RowType.QUESTION) {
                                String cc = s.toString();
                                if (cc.endsWith(".")) {
                                    cc = cc + "00";
                                } else {
                                    cc = s.toString();
                                }
                                if (cc.contains(".")) {
                                    cc = String.valueOf(Math.round(Float.parseFloat(cc)));
                                } else {
                                    cc = s.toString();
                                }
                                if (s.toString().trim().length() != 0) {
                                    int number = Integer.parseInt(cc);
                                    String score = computeScoreText(questions, position, number);
                                    int points = sumGreaterScoreRules(questions, position, number);
                                    System.out.println("VALLLL*********" + score);
                                    if (score.equals(""))
                                        score = "0";
                                    IndexedLabel labelScore = new IndexedLabel(questions.get(position).questionId, score, points);
                                    ((SurveyAuditActivity) surveyCallback).updateScoreList(labelScore);
                                    addAnswer(questions.get(position).questionId, cc, score, "", points);
                                }
                            } else {
                                questions.get(position).lastValue = s.toString();
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });
                inputBox.setTypeface(regularFont);
                inputBox.setTextSize(15);
                inputBox.setTextColor(darkTheme ? ContextCompat.getColor(context, R.color.colorAccent) : ContextCompat.getColor(context, R.color.backgroundColorBlack));
                inputBox.setHintTextColor(ContextCompat.getColor(context, R.color.textColorGrey));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return inputBox;
        }

        /**
         * Builds the radio group for radio-style rows and checks the option that matches a saved
         * answer or the placeholder. Each user choice is reported through addAnswer and
         * updateScoreList, and choosing an escalated option opens the incident report. reversed
         * selects the horizontal, weighted layout used by yes/no rows.
         */
        public final LinearLayout buildRadioGroup(final int position, boolean reversed) throws JSONException {
            RadioGroup radioGroup = new RadioGroup(context);
            if (reversed) {
                radioGroup.setOrientation(LinearLayout.HORIZONTAL);
                // API 23 exactly gets wrap-content width with a 50 px end margin; other versions
                // get full width with 70 px left padding.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    LinearLayout.LayoutParams layoutParams = buildLayoutParams(0, 0, 0, 0, LinearLayout.LayoutParams.WRAP_CONTENT, 100, Gravity.CENTER);
                    layoutParams.weight = 1.0f;
                    radioGroup.setLayoutParams(layoutParams);
                    radioGroup.setPadding(0, 0, 0, 0);
                    layoutParams.rightMargin = 50;
                    layoutParams.setMarginEnd(50);
                } else {
                    LinearLayout.LayoutParams layoutParams = buildLayoutParams(0, 0, 0, 0, LinearLayout.LayoutParams.MATCH_PARENT, 100, Gravity.CENTER);
                    layoutParams.weight = 1.0f;
                    radioGroup.setLayoutParams(layoutParams);
                    radioGroup.setPadding(70, 0, 0, 0);
                }
            } else {
                radioGroup.setOrientation(LinearLayout.VERTICAL);
            }
            final ArrayList<Option> options = new ArrayList<>();
            final ArrayList<RadioButton> radioButtons = new ArrayList<>();
            try {
                // Options come from the question's values JSON. Each element needs id, label,
                // value, Score (capital S) and isEscalated, or it is skipped and no button is
                // added. Each radio button's id is its option id, which is how the group listener
                // maps checkedId back to an option.
                JSONArray jsonArray = new JSONArray(questions.get(position).values);
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        Option option = new Option();
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        option.id = jsonobject.getInt("id");
                        option.label = jsonobject.getString("label");
                        option.value = jsonobject.getString("value");
                        option.score = jsonobject.getString("Score");
                        option.isEscalated = jsonobject.getString("isEscalated");
                        options.add(option);
                        final RadioButton radioButton = new RadioButton(context);
                        radioButton.setText(option.label);
                        if (reversed) {
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                                LinearLayout.LayoutParams params = buildLayoutParams(0, 0, 0, 0, LinearLayout.LayoutParams.MATCH_PARENT, 100, Gravity.CENTER);
                                params.weight = 1.0f;
                                params.gravity = Gravity.CENTER_HORIZONTAL;
                                params.setMargins(0, 0, 0, 0);
                            } else {
                                LinearLayout.LayoutParams params;
                                // options.size() equals 3 while the third option is being added,
                                // so the third button gets no left margin and every other button
                                // gets 50 px.
                                if (options.size() == 3) {
                                    params = buildLayoutParams(0, 0, 0, 0, LinearLayout.LayoutParams.MATCH_PARENT, 100, Gravity.CENTER);
                                    params.weight = 1.0f;
                                } else {
                                    params = buildLayoutParams(50, 0, 0, 0, LinearLayout.LayoutParams.MATCH_PARENT, 100, Gravity.CENTER);
                                    params.weight = 1.0f;
                                }
                                params.gravity = Gravity.CENTER_HORIZONTAL;
                                radioButton.setLayoutParams(params);
                            }
                        }
                        // In the dark theme the button is tinted with the accent color when
                        // checked and grey when not; the light theme keeps the default tint. Both
                        // listeners set radioCount to 1 when a button is checked.
                        if (darkTheme) {
                            radioButton.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                            radioButton.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textColorGrey)));
                            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    if (b) {
                                        radioButton.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
                                        String r = String.valueOf(radioCount);
                                        // radioCount is changed only in the checked-change
                                        // listeners, in either theme.
                                        // It is 0 until any radio button is checked, then stays 1.
                                        // It is passed as the answer's points.
                                        radioCount = 1;
                                    } else {
                                        radioButton.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textColorGrey)));
                                        String r = String.valueOf(radioCount);
                                    }
                                }
                            });
                        } else {
                            radioButton.setTextColor(ContextCompat.getColor(context, R.color.backgroundColorGrey));
                            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    if (b) {
                                        radioCount = 1;
                                    }
                                }
                            });
                        }
                        radioButton.setId(jsonobject.getInt("id"));
                        radioButtons.add(radioButton);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (questions.get(position).isChanged) {
                    new SpannableString(placeholderText);
                    String placeHolder = placeholderText;
                    boolean r = AppConfig.offlineMode;
                }
                // Check the button whose text matches the placeholder of the current locale
                if (PrefsStore.getLocale(context).equals("en_GB")) {
                    for (int i = 0; i < radioButtons.size(); i++) {
                        if (radioButtons.get(i).getText().equals(placeholderText)) {
                            radioButtons.get(i).setChecked(true);
                        }
                    }
                } else {
                    for (int i = 0; i < radioButtons.size(); i++) {
                        if (radioButtons.get(i).getText().equals(selectLabel)) {
                            radioButtons.get(i).setChecked(true);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Buttons join the group only after all are built and before the group listener is
            // attached below, so the checks made during the restore do not reach that listener.
            for (int i = 0; i < radioButtons.size(); i++) {
                radioGroup.addView(radioButtons.get(i));
            }
            // The continue-mode restore runs unless the adapter-wide radioFlag is "true". A saved
            // value that parses as a JSON object is matched through its "value" key; otherwise the
            // whole string is compared with each option's value. The saved score and
            // totalAnsweredQuestions are reported and stored again, and an empty score is reported
            // as "0" with 0 points.
            if (mode.equals("continue") && !radioFlag.equals("true")) {
                for (int i = 0; i < saveAnswer.size(); i++) {
                    String s = String.valueOf(saveAnswer.get(i).totalAnsweredQuestions);
                    if (saveAnswer.get(i).id.equals(String.valueOf(questions.get(position).questionId)) && !saveAnswer.get(i).value.equals("")) {
                        String jsonString = saveAnswer.get(i).value;
                        boolean isJson = true;
                        try {
                            new JSONObject(jsonString);
                        } catch (JSONException e) {
                            try {
                                new JSONArray(jsonString);
                            } catch (JSONException ne) {
                                isJson = false;
                            }
                        }
                        if (isJson) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject jObject = new JSONObject(saveAnswer.get(i).value);
                            Iterator<String> keys = jObject.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                map.put(key, jObject.getString(key));
                            }
                            String m = map.get("value");
                            System.out.println("MAP OBJECT IS" + m);
                            for (int j = 0; j < options.size(); j++) {
                                if (options.get(j).value.equals(m)) {
                                    radioButtons.get(j).setChecked(true);
                                    radioButtons.get(j).setSelected(true);
                                }
                            }
                        } else {
                            for (int j = 0; j < options.size(); j++) {
                                if (options.get(j).value.equals(saveAnswer.get(i).value)) {
                                    radioButtons.get(j).setChecked(true);
                                    radioButtons.get(j).setSelected(true);
                                }
                            }
                        }
                        if (saveAnswer.get(i).score.equals("")) {
                            IndexedLabel labelScore = new IndexedLabel(questions.get(position).questionId, "0", 0);
                            ((SurveyAuditActivity) surveyCallback).updateScoreList(labelScore);
                        } else {
                            IndexedLabel labelScore = new IndexedLabel(questions.get(position).questionId, saveAnswer.get(i).score, saveAnswer.get(i).totalAnsweredQuestions);
                            ((SurveyAuditActivity) surveyCallback).updateScoreList(labelScore);
                        }
                        addAnswer(questions.get(position).questionId, saveAnswer.get(i).value, saveAnswer.get(i).score, "", saveAnswer.get(i).totalAnsweredQuestions);
                    }
                }
            }

            // User choice: the matching option is copied into the adapter-wide selected fields,
            // and its value and score are stored with radioCount as points. An option whose score
            // is "" is stored but not reported to the score list. If no option matches checkedId,
            // the fields keep their previous values, and those are stored again.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    for (int i = 0; i < options.size(); i++) {
                        if (options.get(i).id == checkedId) {
                            radioFlag = options.get(i).isEscalated;
                            selectedValue = options.get(i).value;
                            selectedLabel = options.get(i).label;
                            selectedScore = options.get(i).score;
                            boolean k = AppConfig.offlineMode;
                            String r = String.valueOf(radioCount);
                            selectedScoreText = options.get(i).score;
                        }
                    }
                    addAnswer(questions.get(position).questionId, selectedValue, selectedScoreText, "", radioCount);
                    if (!selectedScoreText.equals("")) {
                        IndexedLabel labelScore = new IndexedLabel(questions.get(position).questionId, selectedScoreText, radioCount);
                        ((SurveyAuditActivity) surveyCallback).updateScoreList(labelScore);
                    }

                    //Prevent user from going back
                    selectedPosition = position;
                    // Escalated options open the incident report at once, carrying the option's
                    // label, value and score, with radioCount as the total.
                    if (radioFlag.equals("true")) {
                        boolean k = AppConfig.offlineMode;
                        startIncidentReport(AuditRowHolder.this, questions.get(position).questionId, questions.get(position).question, selectedLabel, selectedValue, selectedScore, radioCount);
                        Log.d("Answer1", "answerrr" + selectedValue);
                    }
                }
            });
            Log.d("Answer1.2", "answerrr" + selectedValue);
            return radioGroup;
        }

        /**
         * Builds the dropdown. Options come from the values JSON, as in buildRadioGroup. If that
         * JSON fails to parse, the spinner is returned without an adapter or listener.
         */
        public final Spinner buildSpinner(final int position) {
            Spinner spinner = new Spinner(context);
            spinner.setPadding(20, 20, 20, 20);
            final ArrayList<Option> options = new ArrayList<>();
            ArrayList<String> optionLabels = new ArrayList<>();
            // The placeholder entry, whose value is null, is added only when placeholderText is
            // non-empty, which shifts every real option up by one index. options and optionLabels
            // stay aligned because each option is added to both together.
            if (!questions.get(position).placeholderText.equals("")) {
                Option option = new Option();
                option.id = Values.UNIDENTIFIED_ID;
                option.label = questions.get(position).placeholderText;
                option.value = null;
                options.add(option);
                optionLabels.add(option.label);
            }
            try {
                JSONArray jsonArray = new JSONArray(questions.get(position).values);
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        Option option = new Option();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        option.id = jsonObject.getInt("id");
                        option.label = jsonObject.getString("label");
                        option.value = jsonObject.getString("value");
                        option.score = jsonObject.getString("Score");
                        option.isEscalated = jsonObject.getString("isEscalated");
                        options.add(option);
                        optionLabels.add(option.label);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return spinner;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.dropdown_layout, optionLabels) {
                @Override
                public boolean isEnabled(int itemPosition) {
                    // Only the placeholder row is disabled: with a non-empty placeholder, position
                    // 0 returns false, and with none every row is enabled.
                    return questions.get(position).placeholderText.equals("") || itemPosition != 0;
                }

                @Override
                public View getDropDownView(int itemPosition, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(itemPosition, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTextColor(darkTheme ? ContextCompat.getColor(context, R.color.colorAccent) : ContextCompat.getColor(context, R.color.backgroundColorBlack));
                    if (!questions.get(position).placeholderText.equals("") && itemPosition == 0) {
                        tv.setTextColor(ContextCompat.getColor(context, R.color.textColorGrey));
                    }
                    return view;
                }
            };

            spinner.setAdapter(adapter);

            spinner.setBackground(ContextCompat.getDrawable(context, R.drawable.spinner_bg));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
            spinner.setLayoutParams(layoutParams);
            // In continue mode the saved option is selected before the listener is attached, so
            // the initial selection reports the saved answer.
            final int[] restoredPosition = {-1};
            if (mode.equals("continue")) {
                for (int i = 0; i < saveAnswer.size(); i++) {
                    if (saveAnswer.get(i).id.equals(String.valueOf(questions.get(position).questionId)) && !saveAnswer.get(i).value.equals("")) {
                        for (int j = 0; j < options.size(); j++) {
                            if (saveAnswer.get(i).value.equals(options.get(j).value)) {
                                spinner.setSelection(j);
                                restoredPosition[0] = j;
                            }
                        }
                    }
                }
            }
            // Each selection stores the option's value as answer data with no score, so selecting
            // the placeholder stores its null value. Choosing an escalated option opens the
            // incident report, except for the selection that restores the saved answer.
            // restoredPosition is cleared after the first callback, so picking the same option
            // later does open the report.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
                    JSONObject answer = new JSONObject();
                    try {
                        answer.put("id", options.get(itemPosition).id);
                        answer.put("value", options.get(itemPosition).value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    boolean r = AppConfig.offlineMode;
                    String label = options.get(itemPosition).label;
                    parent.getPositionForView(view);
                    String escalated = options.get(itemPosition).isEscalated;
                    boolean restored = itemPosition == restoredPosition[0];
                    restoredPosition[0] = -1;
                    addAnswer(questions.get(position).questionId, options.get(itemPosition).value, "", "", 0);
                    if (options.get(itemPosition).isEscalated.equals("true") && !restored) {
                        startIncidentReport(AuditRowHolder.this, questions.get(position).questionId, questions.get(position).question, "", options.get(itemPosition).value, "", 0);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            return spinner;
        }

        /**
         * Builds a row label. QUESTION, HEADER and FOOTER labels show the question text with three
         * entities decoded, and every other type shows "Comment". HEADER, FOOTER and STATUS_MSG
         * labels use the theme's text color on a theme grey background. All other labels keep
         * white text, centered on a grey background.
         */
        public final TextView buildLabel(int position, RowType type) {
            final int radioClickNumber = selectedPosition;
            TextView textView = new TextView(context);
            // Decodes three entities in this order: "&#10;" to a newline, "&amp;" to "&", "&gt;"
            // to ">". "a&amp;b&#10;c" becomes "a&b", a newline, then "c". Because "&amp;" is
            // decoded after "&#10;", the text "&amp;#10;" ends up as a literal "&#10;". Other
            // entities stay as they are. Other row types show "Comment".
            textView.setText(type == RowType.QUESTION || type == RowType.HEADER || type == RowType.FOOTER
                    ? "" + questions.get(position).question.replaceAll("&#10;", "\n").replaceAll("&amp;", "&").replaceAll("&gt;", ">")
                    : "Comment");
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            textView.setTypeface(regularFont);
            textView.setPadding(20, 20, 20, 20);
            if (type == RowType.HEADER || type == RowType.FOOTER || type == RowType.STATUS_MSG) {
                textView.setTextColor(darkTheme ? ContextCompat.getColor(context, R.color.colorAccent) : ContextCompat.getColor(context, R.color.backgroundColorBlack));
                textView.setBackgroundColor(darkTheme ? ContextCompat.getColor(context, R.color.backgroundColorGrey) : ContextCompat.getColor(context, R.color.textColorGrey));
                textView.setGravity(Gravity.CENTER);
            } else {
                if (type == RowType.HEADER) {
                    textView.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColorGrey));
                } else {
                    textView.setGravity(Gravity.CENTER);
                    textView.setBackgroundColor(darkTheme ? ContextCompat.getColor(context, R.color.backgroundColorGrey) : ContextCompat.getColor(context, R.color.textColorGrey));
                }
            }
            return textView;
        }

        /**
         * Builds the summary view for multipleselect rows: a hint-only text view with an expand
         * icon that opens the multi-choice dialog when clicked. In continue mode it shows the
         * saved selection and reports its score.
         */
        public final TextView buildEscalationView(final int position) {
            TextView textView = new TextView(context);
            // The hint takes pleaseSelectText as it stands when the row is built; for non-en_GB
            // locales the constructor's translation callback fills it.
            textView.setHint(pleaseSelectText);
            textView.setBackgroundResource(R.drawable.edittext_bordernew);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(30, 20, 30, 20);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    darkTheme ? R.drawable.expand : R.drawable.expandlight, 0);
            if (darkTheme) {
                textView.setHintTextColor(Color.WHITE);
            } else {
                textView.setHintTextColor(Color.BLACK);
            }
            if (darkTheme) {
                textView.setTextColor(Color.WHITE);
            } else {
                textView.setTextColor(Color.BLACK);
            }

            if (mode.equals("continue")) {
                for (int i = 0; i < saveAnswer.size(); i++) {
                    if (saveAnswer.get(i).id.equals(String.valueOf(questions.get(position).questionId)) && !saveAnswer.get(i).value.equals("")) {
                        // The saved value is read by QuestionField.parseValues and parseScores,
                        // and its "arrays" list is also read directly for the
                        // totalAnsweredQuestions of each entry.
                        List<String> selectedVal = QuestionField.parseValues(saveAnswer.get(i).value);
                        String dd = saveAnswer.get(i).value;
                        boolean j = AppConfig.offlineMode;
                        List<String> DataSet = QuestionField.parseScores(saveAnswer.get(i).value);
                        String jsonString = saveAnswer.get(i).value;
                        ArrayList<Integer> values = new ArrayList<>();
                        try {
                            JSONArray arrays = new JSONObject(jsonString).getJSONArray("arrays");
                            for (int k = 0; k < arrays.length(); k++) {
                                values.add(arrays.getJSONObject(k).getInt("totalAnsweredQuestions"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Scores are summed with "" counted as 0, so ["2", "", "3"] gives 5. The
                        // sum is reported as the question's score together with the saved
                        // totalAnsweredQuestions.
                        int sum = 0;
                        for (String str : DataSet) {
                            if (str.equals(""))
                                str = "0";
                            sum += Integer.parseInt(str);
                        }
                        int pic = 0;
                        for (int value : values) {
                            pic += value;
                        }

                        // en_GB shows the comma-joined values; other locales show the saved type
                        // text.
                        String shownText;
                        if (PrefsStore.getLocale(context).equals("en_GB"))
                            shownText = selectedVal.toString().replace("[", "").replace("]", "");
                        else {
                            shownText = saveAnswer.get(i).type;
                        }
                        textView.setText(shownText);

                        IndexedLabel labelScore = new IndexedLabel(questions.get(position).questionId, String.valueOf(sum), saveAnswer.get(i).totalAnsweredQuestions);
                        ((SurveyAuditActivity) surveyCallback).updateScoreList(labelScore);
                        addAnswer(questions.get(position).questionId, saveAnswer.get(i).value, saveAnswer.get(i).score, "", saveAnswer.get(i).totalAnsweredQuestions);
                    }
                }
            }

            // The click handler is the top-level app.audit.ui.ChoiceDialogOpener, given this
            // holder, the summary view and the row position.
            textView.setOnClickListener(new app.audit.ui.ChoiceDialogOpener(this, textView, position));
            return textView;
        }

        /**
         * Row-level opener for the multi-choice dialog. onClick hands off to the top-level opener,
         * and onSelected turns a finished selection into the stored answer.
         */
        private class ChoiceDialogOpener implements View.OnClickListener {
            TextView textView;
            int position;
            Context context;

            public ChoiceDialogOpener(Context contextt, TextView textView, int currentPosition) {
                context = contextt;
                this.textView = textView;
                this.position = currentPosition;
            }

            /**
             * The multi-choice dialog and its result are app.audit.ui.ChoiceDialogOpener's, over
             * this row.
             */
            @Override
            public void onClick(View v) {
                new app.audit.ui.ChoiceDialogOpener(AuditRowHolder.this, textView, position).onClick(v);
            }

            /**
             * Writes the chosen values into the summary text and stores them as {"arrays":
             * [{value, description, score}, ...]}, the shape that the continue-mode restore reads
             * back. selectedValues and selectedDataSets are read index by index, so they must have
             * the same length and order. Values [A, B] with scores ["2", ""] store a sum of 2 as
             * both score and points, and the score list gets the adapter's countTotal as its
             * count.
             */
            public void onSelected(ArrayList<String> selectedValues, ArrayList<String> selectedDataSets, ArrayList<String> answerArray) {
                textView.setText(selectedValues.toString().replace("[", "").replace("]", ""));
                int sum = 0;
                JSONObject object = new JSONObject();
                JSONArray arrays = new JSONArray();
                try {
                    for (int i = 0; i < selectedValues.size(); i++) {
                        String score = selectedDataSets.get(i);
                        JSONObject item = new JSONObject();
                        item.put("value", selectedValues.get(i));
                        item.put("description", "description ");
                        item.put("score", score);
                        arrays.put(item);
                        // An empty score counts as 0; any other non-numeric score throws
                        // NumberFormatException out of onSelected.
                        sum += Integer.parseInt(score.equals("") ? "0" : score);
                    }
                    object.put("arrays", arrays);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                IndexedLabel labelScore = new IndexedLabel(questions.get(position).questionId, String.valueOf(sum), countTotal);
                ((SurveyAuditActivity) surveyCallback).updateScoreList(labelScore);
                addAnswer(questions.get(position).questionId, object.toString(), String.valueOf(sum), "", sum);
            }
        }

        /**
         * Counts how many of the question's rules the number satisfies, one point per rule.
         * greater_than, less_than and equal_to compare with values[0]. between needs values[0] <=
         * n <= values[1], and is_number always matches. For example, rules [greater_than 10,
         * between 5..20] give 2 for the number 12 and 0 for 3.
         */
        public int sumGreaterScoreRules(ArrayList<QuestionField> questionFields, int position, int dayDifference) {
            System.out.println("DIFFFF^^^^^^^^^^" + dayDifference);
            int totalPointLocal = 0;
            int matchFound = 0;
            for (int i = 0; i < questionFields.get(position).rules.size(); i++) {
                String allOf = questionFields.get(position).rules.get(i).operator;
                if (allOf.equals("greater_than")) {
                    String if1_value = questionFields.get(position).rules.get(i).values.get(0);
                    System.out.println("value^^^^^^^^^^" + if1_value);
                    if (if1_value.equals(""))
                        if1_value = "0";
                    // Because the threshold is checked as a string, "0" or an empty value disables
                    // greater_than, less_than and between, while equal_to below still matches 0.
                    if (dayDifference > Integer.parseInt(if1_value) && !if1_value.equals("0")) {
                        System.out.println("INSIDE^^^^^^^^^^greater");
                        System.out.println("DIFFFF^^^^^^^^^^" + matchFound);
                        totalPointLocal += 1;
                        matchFound = 1;
                    }
                } else if (allOf.equals("less_than")) {
                    String if1_value = questionFields.get(position).rules.get(i).values.get(0);
                    if (if1_value.equals(""))
                        if1_value = "0";
                    if (dayDifference < Integer.parseInt(if1_value) && !if1_value.equals("0")) {
                        System.out.println("INSIDE^^^^^^^^^^lesser");
                        totalPointLocal += 1;
                        matchFound = 1;
                    }
                } else if (allOf.equals("equal_to")) {
                    String if1_value = questionFields.get(position).rules.get(i).values.get(0);
                    if (if1_value.equals(""))
                        if1_value = "0";
                    if (dayDifference == Integer.parseInt(if1_value)) {
                        System.out.println("INSIDE^^^^^^^^^^equal");
                        totalPointLocal += 1;
                        matchFound = 1;
                    }
                } else if (allOf.equals("between")) {
                    String if1_value = questionFields.get(position).rules.get(i).values.get(0);
                    String if2_value = questionFields.get(position).rules.get(i).values.get(1);
                    if (if1_value.equals(""))
                        if1_value = "0";
                    if (if2_value.equals(""))
                        if2_value = "0";
                    long startTime = Integer.parseInt(if1_value);
                    long durationTime = Integer.parseInt(if2_value);
                    long today = dayDifference;
                    // Both bounds are inclusive: between 5 and 20 matches 5, 12 and 20 but not 21.
                    if ((today >= startTime) && (today <= durationTime) && !if1_value.equals("0") && !if2_value.equals("0")) {
                        System.out.println("INSIDE^^^^^^^^^^between");
                        totalPointLocal += 1;
                        matchFound = 1;
                    }
                } else if (allOf.equals("is_number")) {
                    // is_number matches any value and adds one point.
                    System.out.println("INSIDE^^^^^^^^^^isnumber");
                    totalPointLocal += 1;
                    matchFound = 1;
                }
            }
            return totalPointLocal;
        }

        /**
         * Sums the scores of the matching rules, using the same conditions as
         * sumGreaterScoreRules. The text is rebuilt after every rule, so it is "0" when rules
         * exist but none match, and "" only when there are no rules. greater_than 10 with score
         * "5" plus is_number with score "1" give "6" for 12 and "1" for 8. A matching rule with a
         * non-numeric score throws NumberFormatException to the caller.
         */
        public String computeScoreText(ArrayList<QuestionField> questionFields, int position, int dayDifference) {
            System.out.println("DIFFFF^^^^^^^^^^" + dayDifference);
            String totalStringLocal = "";
            String score = "0";
            int totalScoreLocal = 0;
            for (int i = 0; i < questionFields.get(position).rules.size(); i++) {
                String allOf = questionFields.get(position).rules.get(i).operator;
                if (allOf.equals("greater_than")) {
                    String if1_value = questionFields.get(position).rules.get(i).values.get(0);
                    System.out.println("value^^^^^^^^^^" + if1_value);
                    if (if1_value.equals(""))
                        if1_value = "0";
                    if (dayDifference > Integer.parseInt(if1_value) && !if1_value.equals("0")) {
                        System.out.println("INSIDE^^^^^^^^^^greater");
                        System.out.println("DIFFFF^^^^^^^^^^" + score);
                        // A matching rule's score is parsed and added to the total; the score
                        // variable itself is only printed.
                        score = questionFields.get(position).rules.get(i).score;
                        totalScoreLocal += Integer.parseInt(score);
                    }
                } else if (allOf.equals("less_than")) {
                    String if1_value = questionFields.get(position).rules.get(i).values.get(0);
                    if (if1_value.equals(""))
                        if1_value = "0";
                    if (dayDifference < Integer.parseInt(if1_value) && !if1_value.equals("0")) {
                        System.out.println("INSIDE^^^^^^^^^^lesser");
                        score = questionFields.get(position).rules.get(i).score;
                        System.out.println("DIFFFF^^^^^^^^^^" + score);
                        totalScoreLocal += Integer.parseInt(score);
                    }
                } else if (allOf.equals("equal_to")) {
                    String if1_value = questionFields.get(position).rules.get(i).values.get(0);
                    if (if1_value.equals(""))
                        if1_value = "0";
                    if (dayDifference == Integer.parseInt(if1_value)) {
                        System.out.println("INSIDE^^^^^^^^^^equal");
                        score = questionFields.get(position).rules.get(i).score;
                        System.out.println("DIFFFF^^^^^^^^^^" + score);
                        totalScoreLocal += Integer.parseInt(score);
                    }
                } else if (allOf.equals("between")) {
                    String if1_value = questionFields.get(position).rules.get(i).values.get(0);
                    String if2_value = questionFields.get(position).rules.get(i).values.get(1);
                    if (if1_value.equals(""))
                        if1_value = "0";
                    if (if2_value.equals(""))
                        if2_value = "0";
                    long startTime = Integer.parseInt(if1_value);
                    long durationTime = Integer.parseInt(if2_value);
                    long today = dayDifference;
                    if ((today >= startTime) && (today <= durationTime) && !if1_value.equals("0") && !if2_value.equals("0")) {
                        System.out.println("INSIDE^^^^^^^^^^between");
                        score = questionFields.get(position).rules.get(i).score;
                        System.out.println("DIFFFF^^^^^^^^^^" + score);
                        totalScoreLocal += Integer.parseInt(score);
                    }
                } else if (allOf.equals("is_number")) {
                    System.out.println("INSIDE^^^^^^^^^^isnumber");
                    score = questionFields.get(position).rules.get(i).score;
                    System.out.println("DIFFFF^^^^^^^^^^" + score);
                    totalScoreLocal += Integer.parseInt(score);
                }
                totalStringLocal = String.valueOf(totalScoreLocal);
            }
            return totalStringLocal;
        }

        /**
         * Date counterpart of computeScoreText, working on the picked date's offset in days from
         * now. days_after matches positive offsets that reach values[0], and days_before matches
         * negative offsets whose size exceeds values[0]. is_date always matches. With days_after 7
         * and score 10, an offset of 10 gives "10". With days_before 3, an offset of -3 does not
         * match but -4 does.
         */
        public String computeDayScoreText(ArrayList<QuestionField> questionFields, int position, int dayDifference) {
            System.out.println("DIFFFF^^^^^^^^^^" + dayDifference);
            String totalStringLocal = "";
            String score = "0";
            int totalScoreLocal = 0;
            for (int i = 0; i < questionFields.get(position).rules.size(); i++) {
                String allOf = questionFields.get(position).rules.get(i).operator;
                if (allOf.equals("days_after")) {
                    String if1_value = questionFields.get(position).rules.get(i).values.get(0);
                    if (if1_value.equals(""))
                        if1_value = "0";
                    int if1_value1 = Integer.parseInt(if1_value);
                    // An empty values[0] counts as 0, so that rule then matches any offset of one
                    // day or more.
                    if (dayDifference > 0 && dayDifference >= if1_value1) {
                        System.out.println("INSIDE^^^^^^^^^^days_after");
                        System.out.println("DIFFFF^^^^^^^^^^" + score);
                        score = questionFields.get(position).rules.get(i).score;
                        totalScoreLocal += Integer.parseInt(score);
                    }
                } else if (allOf.equals("days_before")) {
                    String if1_value = questionFields.get(position).rules.get(i).values.get(0);
                    if (if1_value.equals(""))
                        if1_value = "0";
                    int if1_value1 = Integer.parseInt(if1_value);
                    if (dayDifference < 0 && Math.abs(dayDifference) > if1_value1) {
                        System.out.println("INSIDE^^^^^^^^^^lesser");
                        score = questionFields.get(position).rules.get(i).score;
                        System.out.println("DIFFFF^^^^^^^^^^" + score);
                        totalScoreLocal += Integer.parseInt(score);
                    }
                } else if (allOf.equals("is_date")) {
                    // is_date adds its score for any picked date.
                    System.out.println("INSIDE^^^^^^^^^^isnumber");
                    score = questionFields.get(position).rules.get(i).score;
                    System.out.println("DIFFFF^^^^^^^^^^" + score);
                    totalScoreLocal += Integer.parseInt(score);
                }
                totalStringLocal = String.valueOf(totalScoreLocal);
            }
            return totalStringLocal;
        }

        /**
         * Counts the matching date rules, one point each, using the same tests as
         * computeDayScoreText. buildDatePicker stores the count as the answer's points.
         */
        public int countMatchedRules(ArrayList<QuestionField> questionFields, int position, int dayDifference) {
            System.out.println("DIFFFF^^^^^^^^^^" + dayDifference);
            int totalPointLocal = 0;
            int matchFound = 0;
            for (int i = 0; i < questionFields.get(position).rules.size(); i++) {
                String allOf = questionFields.get(position).rules.get(i).operator;
                if (allOf.equals("days_after")) {
                    String if1_value = questionFields.get(position).rules.get(i).values.get(0);
                    if (if1_value.equals(""))
                        if1_value = "0";
                    int if1_value1 = Integer.parseInt(if1_value);
                    if (dayDifference > 0 && dayDifference >= if1_value1) {
                        System.out.println("INSIDE^^^^^^^^^^days_after");
                        System.out.println("DIFFFF^^^^^^^^^^" + matchFound);
                        totalPointLocal += 1;
                        matchFound = 1;
                    }
                } else if (allOf.equals("days_before")) {
                    String if1_value = questionFields.get(position).rules.get(i).values.get(0);
                    if (if1_value.equals(""))
                        if1_value = "0";
                    int if1_value1 = Integer.parseInt(if1_value);
                    if (dayDifference < 0 && Math.abs(dayDifference) > if1_value1) {
                        System.out.println("INSIDE^^^^^^^^^^lesser");
                        totalPointLocal += 1;
                        System.out.println("DIFFFF^^^^^^^^^^" + 1);
                        matchFound = 1;
                    }
                } else if (allOf.equals("is_date")) {
                    System.out.println("INSIDE^^^^^^^^^^isnumber");
                    totalPointLocal += 1;
                    matchFound = 1;
                }
            }
            return totalPointLocal;
        }

        /**
         * Builds the checkbox list. Checked state is first restored from the question's current
         * selections, then in continue mode from the saved record, which also adds each match back
         * to the selections. User changes update the QuestionField's selection and option lists
         * and store the result through addAnswer as a JSON summary.
         */
        public final LinearLayout buildCheckBoxes(final int position) {
            final QuestionField field = questions.get(position);
            final Context context = AuditAdapter.this.context;
            final LinearLayout mainLayout = new LinearLayout(context);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            final ArrayList<Option> options = new ArrayList<>();
            final ArrayList<CheckBox> checkBoxes = new ArrayList<>();

            try {
                // Options come from the values JSON with the same keys as the radio group. A
                // malformed element is skipped along with its box.
                JSONArray jsonArray = new JSONArray(questions.get(position).values);
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        Option option1 = new Option();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        option1.id = jsonObject.getInt("id");
                        option1.label = jsonObject.getString("label");
                        option1.value = jsonObject.getString("value");
                        option1.score = jsonObject.getString("Score");
                        option1.isEscalated = jsonObject.getString("isEscalated");
                        options.add(option1);
                        // Each box's id is its option id. options and checkBoxes stay
                        // index-aligned because both are appended for the same element.
                        CheckBox checkBox = new CheckBox(context);
                        checkBox.setId(option1.id);
                        checkBox.setText(option1.label);
                        if (darkTheme) {
                            checkBox.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                            checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textColorGrey)));
                        } else {
                            checkBox.setTextColor(ContextCompat.getColor(context, R.color.backgroundColorBlack));
                        }
                        checkBoxes.add(checkBox);
                        // Boxes start unchecked; the restore passes below check them before any
                        // listener is attached.
                        checkBox.setChecked(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Update existing selections
            if (questions.get(position).isChanged) {
                // Both branches run the same matching over the values parsed from toJsonArrays().
                // The first runs when isChanged is set; the second runs otherwise, when
                // placeholderText is non-null.
                Log.d("FIELDLISTTT", "BVJHBHJ" + questions.get(position).toJsonArrays());
                List<String> DataSetrule = QuestionField.parseValues(questions.get(position).toJsonArrays());

                // Under en_GB the stored values are matched against box labels; other locales
                // match option values. A match checks the box and tints it with the accent color.
                // No listener is attached yet, so these checks neither add selections nor open
                // incident reports.
                if (PrefsStore.getLocale(context).equals("en_GB")) {
                    if (DataSetrule.size() > 0) {
                        for (int i = 0; i < checkBoxes.size(); i++) {
                            for (int j1 = 0; j1 < DataSetrule.size(); j1++) {
                                if (checkBoxes.get(i).getText().equals(DataSetrule.get(j1).toString())) {
                                    System.out.print("MATCH FOUND" + checkBoxes.size() + DataSetrule.size());
                                    checkBoxes.get(i).setChecked(true);
                                    if (checkBoxes.get(i).isChecked()) {
                                        checkBoxes.get(i).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
                                    }
                                }
                            }
                        }
                    }
                } else if (DataSetrule.size() > 0) {
                    for (int i = 0; i < options.size(); i++) {
                        for (int j1 = 0; j1 < DataSetrule.size(); j1++) {
                            if (options.get(i).value.equals(DataSetrule.get(j1).toString())) {
                                System.out.printf("MATCH FOUNDSECCC" + checkBoxes.size() + DataSetrule.size());
                                checkBoxes.get(i).setChecked(true);
                                if (checkBoxes.get(i).isChecked()) {
                                    checkBoxes.get(i).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
                                }
                            }
                        }
                    }
                }
            } else if (placeholderText != null) {
                List<String> DataSetrule = QuestionField.parseValues(questions.get(position).toJsonArrays());

                if (PrefsStore.getLocale(context).equals("en_GB")) {
                    if (DataSetrule.size() > 0) {
                        for (int i = 0; i < checkBoxes.size(); i++) {
                            for (int j1 = 0; j1 < DataSetrule.size(); j1++) {
                                if (checkBoxes.get(i).getText().equals(DataSetrule.get(j1).toString())) {
                                    System.out.printf("MATCH FOUNDSECCC" + checkBoxes.size() + DataSetrule.size());
                                    checkBoxes.get(i).setChecked(true);
                                    if (checkBoxes.get(i).isChecked()) {
                                        checkBoxes.get(i).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
                                    }
                                }
                            }
                        }
                    }
                } else if (DataSetrule.size() > 0) {
                    for (int i = 0; i < options.size(); i++) {
                        for (int j1 = 0; j1 < DataSetrule.size(); j1++) {
                            if (options.get(i).value.equals(DataSetrule.get(j1).toString())) {
                                System.out.printf("MATCH FOUNDSECCC" + checkBoxes.size() + DataSetrule.size());
                                checkBoxes.get(i).setChecked(true);
                                if (checkBoxes.get(i).isChecked()) {
                                    checkBoxes.get(i).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
                                }
                            }
                        }
                    }
                }
            }

            // Continue-mode restore: each saved value found among the options checks its box. It
            // then adds {value, description, path, score} back, taking description and path from
            // the saved arrays at the same index. After that it stores the summed selection and
            // reports the score.
            if (mode.equals("continue")) {
                for (int j1 = 0; j1 < saveAnswer.size(); j1++) {
                    String r = String.valueOf(saveAnswer.size());
                    if (saveAnswer.get(j1).id.equals(String.valueOf(questions.get(position).questionId)) && !saveAnswer.get(j1).value.equals("")) {
                        List<String> labelss = QuestionField.parseValues(saveAnswer.get(j1).value);
                        List<String> selectedVal = QuestionField.parseScores(saveAnswer.get(j1).value);
                        String jsonString = saveAnswer.get(j1).value;
                        ArrayList<String> descriptions = new ArrayList<>();
                        try {
                            JSONArray arrays = new JSONObject(jsonString).getJSONArray("arrays");
                            for (int k = 0; k < arrays.length(); k++) {
                                descriptions.add(arrays.getJSONObject(k).getString("description"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String jsonString1 = saveAnswer.get(j1).value;
                        ArrayList<String> paths = new ArrayList<>();
                        try {
                            JSONArray arrays = new JSONObject(jsonString1).getJSONArray("arrays");
                            for (int k = 0; k < arrays.length(); k++) {
                                paths.add(arrays.getJSONObject(k).getString("path"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        for (String str : selectedVal) {
                            if (str.equals(""))
                                str = "0";
                            Integer.parseInt(str);
                        }

                        if (labelss.size() > 0) {
                            for (int j2 = 0; j2 < options.size(); j2++) {
                                for (int k = 0; k < labelss.size(); k++) {
                                    if (options.get(j2).value.equals(labelss.get(k).toString())) {
                                        System.out.printf("MATCH FOUND" + checkBoxes);
                                        checkBoxes.get(j2).setChecked(true);

                                        if (checkBoxes.get(j2).isChecked()) {
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("value", options.get(j2).value);
                                                jsonObject.put("description", descriptions.get(k).toString());
                                                jsonObject.put("path", paths.get(k).toString());
                                                jsonObject.put("score", options.get(j2).score);
                                                // The summed score and the saved
                                                // totalAnsweredQuestions are stored and reported
                                                // after each match, so the last match leaves the
                                                // full set.
                                                questions.get(position).addSelection(jsonObject);
                                                Log.d("NEWMETHOD", "LKKKBJKG" + questions.get(position).toJsonArrays());
                                                addAnswer(field.questionId, questions.get(position).toJsonArrays(), questions.get(position).sumScores(), "", saveAnswer.get(j1).totalAnsweredQuestions);
                                                IndexedLabel labelScore = new IndexedLabel(questions.get(position).questionId, questions.get(position).sumScores(), saveAnswer.get(j1).totalAnsweredQuestions);
                                                ((SurveyAuditActivity) surveyCallback).updateScoreList(labelScore);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            checkBoxes.get(j2).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Listeners are attached last, so they react only to changes made after the restores
            // above.
            for (int i = 0; i < checkBoxes.size(); i++) {
                final int index = i;
                checkBoxes.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Checked boxes get the accent tint and unchecked ones grey, and any check
                        // sets selectedEscalatedFlag to 1.
                        compoundButton.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
                        String r = String.valueOf(options.get(index).score);
                        if (!b) {
                            compoundButton.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textColorGrey)));
                        } else {
                            selectedEscalatedFlag = 1;
                        }
                        // Checking an escalated option only records the row in selectedPosition
                        // and opens the incident report; the selection itself is not added here.
                        // Unchecking one removes it from both the option and selection lists, and
                        // stores the remaining sum with 0 points.
                        if (options.get(index).isEscalated.equals("true")) {
                            if (b) {
                                //Prevent user from going back
                                selectedPosition = position;
                                startIncidentReport(AuditRowHolder.this, field.questionId, field.question, options.get(index).label, options.get(index).value, options.get(index).score, selectedEscalatedFlag);
                                return;
                            }
                            try {
                                JSONObject jsonObjectRemove = new JSONObject();
                                jsonObjectRemove.put("value", options.get(index).value);
                                jsonObjectRemove.put("description", "");
                                jsonObjectRemove.put("path", "");
                                // Removal passes an object with empty description and path to
                                // removeFromOptions, and an object with an empty questions value
                                // to removeFromSelection; those methods decide what matches.
                                questions.get(position).removeFromOptions(jsonObjectRemove);
                                JSONObject jsonObjectRemove1 = new JSONObject();
                                jsonObjectRemove1.put("value", options.get(index).value);
                                jsonObjectRemove1.put("questions", "");
                                jsonObjectRemove1.toString();
                                questions.get(position).removeFromSelection(jsonObjectRemove1);
                                // On removal, the score list entry and the answer both take
                                // sumScores() of the remaining selections.
                                IndexedLabel labelScore = new IndexedLabel(questions.get(position).questionId, questions.get(position).sumScores(), 0);
                                ((SurveyAuditActivity) surveyCallback).updateScoreList(labelScore);
                                addAnswer(questions.get(position).questionId, questions.get(position).toJsonArrays(), questions.get(position).sumScores(), "", 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Checking a normal option adds {value, description "", path "",
                            // score} to the selections and {value, questions:
                            // selectedEscalatedFlag} to the options. It then stores toJsonArrays
                            // with sumScores as the score and sumQuestions as the points, and
                            // reports the same. Unchecking removes both entries and stores the
                            // rest with 0 points.
                            if (b) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("value", options.get(index).value);
                                    jsonObject.put("description", "");
                                    jsonObject.put("path", "");
                                    jsonObject.put("score", options.get(index).score);
                                    questions.get(position).addSelection(jsonObject);
                                    JSONObject jsonObject1 = new JSONObject();
                                    jsonObject1.put("value", options.get(index).value);
                                    jsonObject1.put("questions", selectedEscalatedFlag);
                                    questions.get(position).addOption(jsonObject1);
                                    addAnswer(field.questionId, questions.get(position).toJsonArrays(), questions.get(position).sumScores(), "", questions.get(position).sumQuestions());
                                    IndexedLabel labelScore = new IndexedLabel(questions.get(position).questionId, questions.get(position).sumScores(), questions.get(position).sumQuestions());
                                    ((SurveyAuditActivity) surveyCallback).updateScoreList(labelScore);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                            try {
                                JSONObject jsonObjectRemove = new JSONObject();
                                jsonObjectRemove.put("value", options.get(index).value);
                                jsonObjectRemove.put("description", "");
                                jsonObjectRemove.put("path", "");
                                questions.get(position).removeFromOptions(jsonObjectRemove);
                                jsonObjectRemove.toString();
                                JSONObject jsonObjectRemove1 = new JSONObject();
                                jsonObjectRemove1.put("value", options.get(index).value);
                                jsonObjectRemove1.put("questions", selectedEscalatedFlag);
                                jsonObjectRemove1.toString();
                                questions.get(position).removeFromSelection(jsonObjectRemove1);
                                IndexedLabel labelScore = new IndexedLabel(questions.get(position).questionId, questions.get(position).sumScores(), 0);
                                ((SurveyAuditActivity) surveyCallback).updateScoreList(labelScore);
                                addAnswer(questions.get(position).questionId, questions.get(position).toJsonArrays(), questions.get(position).sumScores(), "", 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Each box joins the vertical layout in option order.
                mainLayout.addView(checkBoxes.get(i));
            }

            return mainLayout;
        }

        /**
         * Builds the date field. Tapping it opens a DatePickerDialog preset to the last picked
         * date, or to today. A pick writes dd-MM-yyyy text, scores the whole-day offset from now
         * against the date rules, reports that score and stores the text as the answer. In
         * continue mode the saved text and score are restored first.
         */
        public final EditText buildDatePicker(final int position) {
            final EditText editText = new EditText(context);
            editText.setLayoutParams(buildLayoutParams(20, 10, 20, 20, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
            editText.setPadding(40, 20, 20, 20);
            editText.setHint(questions.get(position).placeholderText);
            // Continue mode sets the saved text and reports the saved score, or "0" with 0 points
            // when the score is null or empty, then stores the saved answer.
            if (mode.equals("continue")) {
                for (int i = 0; i < saveAnswer.size(); i++) {
                    if (saveAnswer.get(i).id.equals(String.valueOf(questions.get(position).questionId)) && !saveAnswer.get(i).value.equals("")) {
                        editText.setText(saveAnswer.get(i).value);
                        String score = saveAnswer.get(i).score;
                        if (saveAnswer.get(i).score != null && !saveAnswer.get(i).score.equals("")) {
                            IndexedLabel labelScore = new IndexedLabel(questions.get(position).questionId, saveAnswer.get(i).score, saveAnswer.get(i).totalAnsweredQuestions);
                            ((SurveyAuditActivity) surveyCallback).updateScoreList(labelScore);
                        } else {
                            IndexedLabel labelScore = new IndexedLabel(questions.get(position).questionId, "0", 0);
                            ((SurveyAuditActivity) surveyCallback).updateScoreList(labelScore);
                        }
                        addAnswer(questions.get(position).questionId, saveAnswer.get(i).value, saveAnswer.get(i).score, "", saveAnswer.get(i).totalAnsweredQuestions);
                    }
                }
            }
            // This empty listener is replaced by the date-picker listener set below.
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Not focusable, so the date dialog is the only way to enter a value.
            editText.setFocusable(false);
            // One Calendar per field. It starts at the build time and keeps each picked date, so
            // the dialog reopens on the previous pick. Only year, month and day are set, so the
            // time of day stays at the build time.
            final Calendar myCalendar = Calendar.getInstance();
            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // Locale.US keeps the digits ASCII whatever the device locale is.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    editText.setText(sdf.format(myCalendar.getTime()));

                    try {
                        Date endDate = myCalendar.getTime();
                        long date = System.currentTimeMillis();
                        new java.sql.Date(date);
                        Date StartDate = new Date();
                        // The offset is the picked time minus now, in milliseconds, reduced to
                        // days by integer division, which truncates toward zero. A date 10 days
                        // ahead at the same time of day gives 10, and a date 36 hours back gives
                        // -1.
                        long difference = (endDate.getTime() - StartDate.getTime()) / 1000 / 60 / 60 / 24;
                        System.out.println("DIFFERENCEINDAYSSS######" + Integer.parseInt(String.valueOf(difference)));
                        int dayDifference = Integer.parseInt(String.valueOf(difference));
                        // totalScore and totalPoints are adapter fields, so the last pick in any
                        // date row overwrites them. An empty score text, meaning no rules, becomes
                        // "0".
                        totalScore = computeDayScoreText(questions, position, dayDifference);
                        totalPoints = countMatchedRules(questions, position, dayDifference);
                        System.out.println("VALLLL*********" + totalScore);
                        if (totalScore.equals(""))
                            totalScore = "0";

                        IndexedLabel labelScore = new IndexedLabel(questions.get(position).questionId, totalScore, totalPoints);
                        ((SurveyAuditActivity) surveyCallback).updateScoreList(labelScore);
                        // The stored answer is the formatted text as data, with the day score and
                        // the matched-rule count. Any exception in this block is printed, and
                        // nothing is stored.
                        addAnswer(questions.get(position).questionId, editText.getText().toString(), totalScore, "", totalPoints);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Month is zero-based in both Calendar and DatePickerDialog, so the values
                    // pass straight through.
                    DatePickerDialog datePicker1 = new DatePickerDialog(context, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    datePicker1.show();
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    new ArrayList<String>();
                }
            });

            editText.setTypeface(regularFont);
            editText.setTextSize(15);
            editText.setBackground(ContextCompat.getDrawable(context, R.drawable.edittext_bordernew));
            if (darkTheme) {
                editText.setTextColor(darkTheme ? ContextCompat.getColor(context, R.color.colorAccent) : ContextCompat.getColor(context, R.color.backgroundColorBlack));
            }
            editText.setHintTextColor(ContextCompat.getColor(context, R.color.textColorGrey));
            return editText;
        }

        /**
         * Creates LinearLayout params with the given width, height and gravity, and pixel margins
         * in left, top, right, bottom order.
         */
        public final LinearLayout.LayoutParams buildLayoutParams(int left, int top, int right, int bottom, int width, int height, int gravity) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.setMargins(left, top, right, bottom);
            params.gravity = gravity;
            return params;
        }

        /**
         * Click handler that does nothing; attached to the read-only fileinput box so that taps on
         * it have no effect.
         */
        private class NoEditListener implements View.OnClickListener {
            private Context context;

            NoEditListener(Context context) {
                this.context = context;
            }

            @Override
            public void onClick(View view) {
            }
        }
    }

    /**
     * Rejects input with emoji-like characters. If any character in the inserted range is a UTF-16
     * surrogate (half of a character outside the Basic Multilingual Plane, where most emoji lie)
     * or of type OTHER_SYMBOL, the whole inserted text is replaced by "" and a warning snackbar is
     * shown. Pasting "ok" followed by an emoji therefore drops all of it.
     */
    public class EmojiInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int index = start; index < end; index++) {
                int type = Character.getType(source.charAt(index));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    showSnackbar("                   " + context.getResources().getString(R.string.emoji_warning) + "                    ");
                    return "";
                }
            }
            // Returning null keeps the inserted text exactly as given.
            return null;
        }
    }

    /**
     * Tells the builders which role a widget plays. QUESTION inputs store answers through
     * addAnswer, while other types edit lastValue. HEADER, FOOTER and STATUS_MSG choose label
     * styling, and UPLOAD_BUTTON and REPORT_BUTTON choose button size and background.
     */
    public enum RowType {
        QUESTION, COMMENT, HEADER, FOOTER, STATUS_MSG, UPLOAD_BUTTON, REPORT_BUTTON, MULTISELECT
    }
}
