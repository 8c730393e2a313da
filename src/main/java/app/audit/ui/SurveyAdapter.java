/*
 * Renders a survey's questions as a RecyclerView list whose rows are built in code, collects each
 * answer into its Fields entry, and on submit validates the answers and saves them, with the
 * gathered media paths, to TagDatabase. The question list is wrapped with a header row and a
 * footer row, plus a sign-off row when the host is POTSurveyActivity, and getItemCount matches
 * that shape. Results from the camera, file, incident-report and sign-off screens come back
 * through public methods that find their row through the static selectedPosition. Texts come from
 * resources for en_GB and from Translator callbacks for other locales.
 */
package app.audit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.activity.IncidentReportActivity;
import io.mytag.mytagio.activity.MediaActivity;
import io.mytag.mytagio.activity.SurveyActivity;
import io.mytag.mytagio.dev.R;
import io.mytag.mytagio.potModule.view.POTSurveyActivity;
import io.mytag.mytagio.surveyModels.Answer;
import io.mytag.mytagio.surveyModels.Fields;
import io.mytag.mytagio.surveyModels.Survey;
import io.mytag.mytagio.surveyModels.Values;

import app.api.PrefsStore;
import app.config.AppConfig;
import database.TagDatabase;
import app.media.AppHelper;
import app.permission.PermissionsKt;
import app.pot.model.PotSyncTask;
import app.survey.model.SelectionStore;
import app.survey.model.ValueTriple;
import app.survey.model2.MediaSyncRecord;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;
import app.analytics.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row is built once and then cached. onBindViewHolder rebuilds a row only when its Fields
 * entry reports isLoaded false. getItemViewType returns the position, so every row has its own
 * view type and a holder is never bound to another position. Anything that changes a row's content
 * must call setLoaded(false) on that entry before notifying. The result handlers do this for the
 * row they touch, and saveAnswer does it for the closing rows.
 */
public class SurveyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TranslationHost {

    // --- Static state shared with the activities' result callbacks ---
    public static int selectedPosition = -1;
    /**
     * Paired with selectedPosition above, which holds the index into fields of the row waiting for
     * an activity result, or -1 when none is pending. Both are static, so every adapter instance
     * shares them. pendingPath holds the captured or picked file waiting to be stored on that row.
     * Both constructors clear it, and onFileSelected, onImageCaptured and the photo branch of
     * onSignOffMediaSelected empty it once the path is stored.
     */
    public static String pendingPath;
    /**
     * videoPath and docPath are scratch holders used only inside onSignOffMediaSelected; each is
     * emptied again right after its path is copied onto the sign-off row.
     */
    public static String videoPath;
    public static String docPath;
    /**
     * Name of the latest media request, built as PIC_ or FILE_, then epoch seconds, an underscore
     * and the question id, by openMediaViewer and pickFile. onImageCaptured turns this name into
     * the saved answer through AppHelper.buildImageUrl.
     */
    public static String fileName;
    /**
     * Description of the last document attached to the sign-off row, stored by
     * onSignOffMediaSelected and shown under the sign-off row when mediaType is DOC.
     */
    public static String docDescription;
    /**
     * Copied onto a row's Fields entry by each media result handler. The fileinput row shows it in
     * its text box. This class only reads it; nothing here assigns it.
     */
    public static String mediaDisplayName;
    /**
     * Trimmed text of the sign-off comment box, rewritten on every edit and sent in PotSyncTask. A
     * rebuilt sign-off row shows it again unless AppConfig.analyticsEnabled is true.
     */
    public static String signOffComment = "";
    /**
     * Media path of the sign-off row, copied from the row each time that row is built. An empty
     * value means no attachment, and the POT submit refuses to save in that case unless
     * documentStatus says documents are optional or not required.
     */
    public static String signOffMediaPath = "";

    // --- Instance state ---
    public ImageView mediaImageView;
    public Typeface fontMedium;
    public Typeface fontSemiBold;
    /**
     * Rows in display order after addHeaderAndFooter: header, the questions, footer, and then the
     * sign-off row in POTSurveyActivity. RecyclerView positions index straight into this list.
     */
    public ArrayList<Fields> fields = new ArrayList<>();
    /**
     * captureText, retakeText and reportText are button labels. For en_GB they are filled from
     * resources when a row is built; otherwise they are filled by applyTranslations and the
     * translation callbacks. A button copies the value current when it is created.
     */
    public String captureText;
    public String retakeText;
    public String reportText;
    public CoordinatorLayout snackbarHost;
    /**
     * Passed to IncidentReportActivity as UNIQUE_IDENTIFIER with every non-conformity report.
     */
    public final String uniqueId;
    public Context context;
    /**
     * selectedValue, selectedEscalated and selectedLabel hold the radio option chosen last in any
     * radio row. They are shared across rows and feed openNonConformityReport when that option
     * escalates.
     */
    public String selectedValue = "";
    public String selectedEscalated = "";
    public String selectedLabel = "";
    /**
     * Reset to true at the start of each submit and set false by the first field that fails
     * validateField. Answers are saved only while it is true.
     */
    public Boolean submitOk = Boolean.TRUE;
    /**
     * Guards against overlapping submits. The submit handler sets it true and ignores taps while
     * it stays true; dismissLoader sets it back to false.
     */
    public Boolean submitting = Boolean.FALSE;
    /**
     * Collects one {"path": ...} object for each media file attached in this session.
     * removeNullAnswers compacts it, and its JSON text is stored with the answers on submit.
     */
    public JSONArray mediaArray;
    public Survey survey;
    /**
     * Created on first use by getLoader, shown while a submit runs and hidden by dismissLoader.
     */
    public LoaderDialog loader;
    /**
     * Read from PrefsStore.getThemeStatus in the constructors. It picks colours, drawables and
     * tints for every widget the holder builds.
     */
    public boolean darkMode = true;
    /**
     * Hint for multipleselect rows. onIncidentReportResult overwrites it with the returned
     * non-conformity value, so multipleselect rows built after that show the new hint.
     */
    public String placeholderText = "";
    /**
     * Tag media URL from the constructor. It is passed to IncidentReportActivity and stored in
     * PotSyncTask.
     */
    public String tagUrl;
    /**
     * Tested with contains for the phrases No Documents Required and Documents Optional. The
     * second constructor sets it. The sign-off row, validateField and the POT submit all read it,
     * so it must be non-null whenever a sign-off row exists.
     */
    public String documentStatus;
    /**
     * showPotSuccess adds the still-due notice, with nextDueDate, to its message when this flag
     * equals "1".
     */
    public String nextDueFlag;
    public String nextDueDate;
    /**
     * Kind of the last sign-off attachment, stored by onSignOffMediaSelected. The sign-off row
     * picks its preview from it: a photo shows the image view, a video shows the video view, a
     * document shows docDescription, and NONE shows only the empty document text view.
     */
    public POTSurveyActivity.AttachmentType mediaType = POTSurveyActivity.AttachmentType.NONE;
    /**
     * commentHint, chooseItemsText, fileUploadText and signOffText are localised strings.
     * signOffText is set only by the second constructor. addHeaderAndFooter copies commentHint and
     * signOffText into the sign-off row.
     */
    public String commentHint;
    public String chooseItemsText;
    public String fileUploadText;
    public String signOffText;
    /**
     * Set from the incident-report result, and for checkbox rows replaced by the field's combined
     * selected values. createCheckBoxes treats a non-null value as the cue to restore checked
     * boxes from the field's saved JSON array.
     */
    public String ncValue;
    /**
     * Label of the option last escalated through the incident report. createRadioGroup checks the
     * radio button whose text equals it on rows flagged with an incident report.
     */
    public String ncLabel;

    /**
     * Builds the adapter without sign-off data, so documentStatus, nextDueFlag, nextDueDate and
     * signOffText stay null. addHeaderAndFooter reads commentHint, which is why the locale texts
     * are set up before it is called.
     */
    public SurveyAdapter(Survey survey, String uniqueId, Context context, String mediaURL) {
        new POTSurveyActivity();
        this.mediaArray = new JSONArray();
        this.survey = survey;
        this.context = context;
        this.uniqueId = uniqueId;
        this.fields = survey.getFieldList();
        this.tagUrl = mediaURL;

        // For en_GB the strings come straight from resources. For other locales applyTranslations
        // fills them when Translator delivers the survey texts, and until then they keep their
        // current values.
        if (PrefsStore.getLocale(context).equals("en_GB")) {
            placeholderText = context.getResources().getString(R.string.text_please_select);
            chooseItemsText = context.getResources().getString(R.string.choose_items);
            fileUploadText = context.getResources().getString(R.string.file_upload_text);
            commentHint = context.getResources().getString(R.string.text_comment_hint);
        } else {
            Translator.getInstance().load("survey", context, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    SurveyAdapter.applyTranslations(SurveyAdapter.this, translations);
                }
            });
        }
        // Must run after survey and fields are set. It replaces fields with the wrapped list whose
        // indices the rest of the class relies on.
        addHeaderAndFooter(context);
        fontMedium = Typeface.createFromAsset(context.getAssets(), "font/Montserrat-Medium.ttf");
        fontSemiBold = Typeface.createFromAsset(context.getAssets(), "font/Montserrat-SemiBold.ttf");
        // pendingPath is static, so a new adapter clears any path left over from an earlier one.
        pendingPath = "";
        darkMode = PrefsStore.getThemeStatus(context);
    }

    /**
     * Builds the adapter for a POT sign-off. It stores the document status, next-due data and
     * sign-off title that the sign-off row, validateField, the submit handler and showPotSuccess
     * read.
     */
    public SurveyAdapter(Survey survey, String uniqueId, String mediaURL, String documentStatus, String nextDueFlag,
                          String nextDueDate, String signOffText, Context context) {
        new POTSurveyActivity();
        this.mediaArray = new JSONArray();
        this.survey = survey;
        this.context = context;
        this.uniqueId = uniqueId;
        this.fields = survey.getFieldList();
        this.tagUrl = mediaURL;
        this.documentStatus = documentStatus;
        this.nextDueFlag = nextDueFlag;
        this.nextDueDate = nextDueDate;
        this.signOffText = signOffText;

        if (PrefsStore.getLocale(context).equals("en_GB")) {
            placeholderText = context.getResources().getString(R.string.please_select);
            chooseItemsText = context.getResources().getString(R.string.choose_items);
            fileUploadText = context.getResources().getString(R.string.file_upload_text);
            commentHint = context.getResources().getString(R.string.text_comment_hint);
        } else {
            Translator.getInstance().load("survey", context, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    SurveyAdapter.applyTranslations(SurveyAdapter.this, translations);
                }
            });
        }
        addHeaderAndFooter(context);
        fontMedium = Typeface.createFromAsset(context.getAssets(), "font/Montserrat-Medium.ttf");
        fontSemiBold = Typeface.createFromAsset(context.getAssets(), "font/Montserrat-SemiBold.ttf");
        // Both static media paths are cleared. Otherwise a sign-off attachment from an earlier
        // adapter would still satisfy this adapter's document check.
        pendingPath = "";
        signOffMediaPath = "";
        darkMode = PrefsStore.getThemeStatus(context);
    }

    /**
     * Pushes translated texts into the adapter once Translator has loaded them. The submit button
     * label is set directly on the activity's view; the other strings are stored for rows built
     * later. adapter.context must be an Activity whose layout holds questionnaire_submit_btn. Rows
     * already built keep their old texts, because nothing here marks them unloaded.
     */
    public static void applyTranslations(SurveyAdapter adapter, HashMap<String, String> translations) {
        Translator translator = Translator.getInstance();
        Button btn = (Button) ((Activity) adapter.context).findViewById(R.id.questionnaire_submit_btn);
        translator.translate("survey_submit", adapter.context);
        btn.setText(translator.translate("survey_submit", adapter.context));
        adapter.captureText = translator.translate("capture_image_text", adapter.context);
        translator.translate("capture_image_text", adapter.context);
        adapter.retakeText = translator.translate("retake_image_text", adapter.context);
        translator.translate("retake_image_text", adapter.context);
        translator.translate("report_incident_text", adapter.context);
        adapter.commentHint = translator.translate("text_comment_hint", adapter.context);
        adapter.placeholderText = translator.translate("text_please_select", adapter.context);
        adapter.fileUploadText = translator.translate("file_upload_text", adapter.context);
        adapter.chooseItemsText = translator.translate("choose_items", adapter.context);
    }

    /**
     * Opens MediaActivity for the camera question at position with request code 100. It passes the
     * position and the name the picture should take, and keeps that name in the static fileName
     * for onImageCaptured.
     */
    public static void openMediaViewer(SurveyAdapter adapter, int position) {
        Intent intent = new Intent(adapter.context, MediaActivity.class);
        intent.putExtra("Image", "auditimage");
        intent.putExtra("position", position);
        // Named like the audit photos: "PIC_<timestamp>_<questionId>".
        fileName = "PIC_" + AppHelper.getEpochSecondsText() + "_" + adapter.fields.get(position).getQuestionId();
        intent.putExtra("mediaFileName", fileName);
        ((Activity) adapter.context).startActivityForResult(intent, 100);
    }

    /**
     * Opens the system chooser for any file type, with request code 201 and fileUploadText as its
     * title. selectedPosition and fileName are set before launching, so the result can be matched
     * to this row.
     */
    public static void pickFile(SurveyAdapter adapter, int position) {
        fileName = "FILE_" + AppHelper.getEpochSecondsText() + "_" + adapter.fields.get(position).getQuestionId();
        selectedPosition = position;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra("position", position);
        intent.setType("*/*");
        ((Activity) adapter.context).startActivityForResult(Intent.createChooser(intent, adapter.fileUploadText), 201);
    }

    /**
     * Returns {"status": true when every mandatory question is answered, "count": the number of
     * questions flagged with an incident report}. Example: three questions, all mandatory ones
     * answered and one escalated, give {"status":true,"count":1}. The footer row calls this each
     * time it is built.
     */
    public static JSONObject getCompletionStatus(SurveyAdapter adapter) {
        boolean allAnswered = true;
        int escalatedCount = 0;
        for (int i = 0; i < adapter.fields.size(); i++) {
            try {
                // The header, footer and sign-off rows hold the Fields type constants given to
                // them in addHeaderAndFooter, so these identity checks skip exactly those rows.
                if (adapter.fields.get(i).getType() != Fields.TYPE_HEADER
                        && adapter.fields.get(i).getType() != Fields.TYPE_FOOTER
                        && adapter.fields.get(i).getType() != Fields.TYPE_SIGN_OFF) {
                    if (!adapter.fields.get(i).isAnswered()
                            && adapter.fields.get(i).getIsMandatory() == Fields.IS_MANDATORY_TRUE) {
                        allAnswered = false;
                    }
                    if (adapter.fields.get(i).isIncidentReportStatus()) {
                        escalatedCount++;
                    }
                }
            } catch (NullPointerException e) {
                String message = "NullPointerException " + e;
                // A row that throws shows the generic survey error; other locales load the
                // translated text first. The loop then moves on, so one bad row does not stop the
                // count for the others.
                if (PrefsStore.getLocale(adapter.context).equals("en_GB")) {
                    adapter.showSnackbar(adapter.context.getResources().getString(R.string.error_survey));
                } else {
                    Translator.getInstance().load("survey", adapter.context, new SurveyErrorHandler2(adapter));
                }
                e.printStackTrace();
            } catch (Exception e) {
                String message = "Exception " + e;
                if (PrefsStore.getLocale(adapter.context).equals("en_GB")) {
                    adapter.showSnackbar(adapter.context.getResources().getString(R.string.error_survey));
                } else {
                    Translator.getInstance().load("survey", adapter.context, new SurveyErrorHandlerB(adapter));
                }
                e.printStackTrace();
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put("status", allAnswered);
            object.put("count", escalatedCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Stores a picked file on the row given by position. The path goes on the Fields entry, a
     * {"path": ...} object is appended to mediaArray, and the answer becomes
     * AppHelper.buildImageUrl of the path's last segment. position must be an Integer and path
     * non-null, because the cast and toString run before the try.
     */
    public void onFileSelected(Object path, Object position) {
        path.toString();
        position.toString();
        // The position passed in replaces whatever pickFile stored.
        selectedPosition = (Integer) position;
        pendingPath = path.toString();
        int current = selectedPosition;
        if (current != -1 && pendingPath != null) {
            try {
                Fields field = fields.get(current);
                field.setMedia(pendingPath);
                field.setMediaDisplayName(mediaDisplayName);
                AppHelper.buildImageUrl(fileName);
                field.setLoaded(false);
                // Marking the last row unloaded makes the footer, or the sign-off row in POT,
                // rebuild after the change.
                fields.get(fields.size() - 1).setLoaded(false);
                JSONObject object = new JSONObject();
                object.put("path", pendingPath);
                mediaArray.put(mediaArray.length(), object);
                context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getBoolean("INIT_APP_OPEN_STATUS", false);
                // Example: "/storage/emulated/0/Download/FILE_17_5.pdf" splits on "/", and its
                // last segment "FILE_17_5.pdf" is the name passed to buildImageUrl.
                int length = pendingPath.split("/").length;
                String name = pendingPath.split("/")[length - 1];
                saveAnswer(field.getQuestionId(), AppHelper.buildImageUrl(name));
                fields.set(selectedPosition, field);
                // These are cleared only on success. If anything in the try throws,
                // selectedPosition and pendingPath keep their values and the error is printed.
                selectedPosition = -1;
                pendingPath = "";
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attaches a photo, video or document to the sign-off row. In POTSurveyActivity the passed
     * position is ignored and the row index is computed from the question count. The type is kept
     * in mediaType so binding shows the matching preview. Unlike onFileSelected, no answer is
     * saved and nothing is added to mediaArray. The list is notified even when selected is false.
     */
    public void onSignOffMediaSelected(boolean selected, Object path, Object position,
                                       POTSurveyActivity.AttachmentType type, String description) {
        if (selected) {
            path.toString();
            position.toString();
            selectedPosition = (Integer) position;
            if (context instanceof POTSurveyActivity) {
                // With n questions the list is header, n questions, footer, sign-off, so the
                // sign-off row sits at n + 2. For 4 questions that is index 6.
                selectedPosition = survey.getFieldList().size() + 2;
            }
            this.mediaType = type;
            if (selectedPosition != -1) {
                // Stored before the type branches, so the DOC preview can show it when the row is
                // rebuilt.
                docDescription = description;
                // The document branch has no try, so a bad index throws to the caller. The photo
                // and video branches catch the error and print it instead.
                if (POTSurveyActivity.AttachmentType.DOC == type) {
                    docPath = path.toString();
                    Fields field = fields.get(selectedPosition);
                    field.setMedia(docPath);
                    field.setMediaDisplayName(mediaDisplayName);
                    field.setLoaded(false);
                    selectedPosition = -1;
                    docPath = "";
                } else if (POTSurveyActivity.AttachmentType.PHOTO == type) {
                    pendingPath = path.toString();
                    try {
                        Fields field = fields.get(selectedPosition);
                        field.setMedia(pendingPath);
                        field.setMediaDisplayName(mediaDisplayName);
                        AppHelper.buildImageUrl(fileName);
                        field.setLoaded(false);
                        selectedPosition = -1;
                        pendingPath = "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (POTSurveyActivity.AttachmentType.VIDEO == type) {
                    videoPath = path.toString();
                    try {
                        Fields field = fields.get(selectedPosition);
                        field.setMedia(videoPath);
                        field.setMediaDisplayName(mediaDisplayName);
                        AppHelper.buildImageUrl(fileName);
                        field.setLoaded(false);
                        selectedPosition = -1;
                        videoPath = "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Stores value as the Answer of every row whose question id matches and marks it answered; a
     * null value is stored as it is. The closing rows are marked unloaded so they rebuild. The
     * refresh is posted to a Handler on the calling thread's Looper, so it runs after the current
     * callback, such as a TextWatcher, has returned.
     */
    public final void saveAnswer(int questionId, String value) {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getQuestionId() == questionId) {
                fields.get(i).setAnswer(new Answer(questionId, value));
                fields.get(i).setAnswered(true);
                // In SurveyActivity the last row is the footer. In POTSurveyActivity the last row
                // is the sign-off row and the footer sits one before it, hence the second call.
                fields.get(fields.size() - 1).setLoaded(false);
                if (context instanceof POTSurveyActivity) {
                    fields.get(fields.size() - 2).setLoaded(false);
                }
                new Handler().post(new RefreshRunnable(this));
            }
        }
    }

    /**
     * Wraps the questions with a header row and a footer row, plus a sign-off row when context is
     * a POTSurveyActivity, and makes that list the new fields. Example with q0, q1, q2: i = 0 adds
     * the header and q0, i = 1 and 2 add q1 and q2 at 2 and 3, and i = 3 adds the footer at 4 and
     * the sign-off row at 5. The question list must not be empty, because the i == 0 step reads
     * fields.get(0).
     */
    public final void addHeaderAndFooter(Context context) {
        ArrayList<Fields> list = new ArrayList<>();
        Fields header = new Fields(Fields.DEFAULT_HEADER_ID, null, Fields.TYPE_HEADER, null, null, 0,
                survey.getQuestionSetHeaderText(), 0, null);
        Fields footer = new Fields(Fields.DEFAULT_FOOTER_ID, null, Fields.TYPE_FOOTER, null, null, 0,
                survey.getQuestionSetFootText(), 0, null);
        // The sign-off row takes commentHint and signOffText as they are at this moment; later
        // changes to those strings do not reach it.
        Fields signOff = new Fields(-3, commentHint, Fields.TYPE_SIGN_OFF, null, null, 0, signOffText, 0, null);
        for (int i = 0; i <= fields.size(); i++) {
            if (i == 0) {
                list.add(0, header);
                list.add(i + 1, fields.get(i));
            } else if (i >= fields.size()) {
                list.add(i + 1, footer);
                if (context instanceof POTSurveyActivity) {
                    list.add(i + 2, signOff);
                }
            } else {
                list.add(i + 1, fields.get(i));
            }
        }
        fields = list;
    }

    /**
     * Shows message in a long Snackbar on the activity's coordinatorLayout and logs it under the
     * tag "sync ". context must be an Activity containing that view. Up to 20 lines are allowed,
     * so long messages that include the question text are shown in full.
     */
    public final void showSnackbar(String message) {
        Log.e("sync ", message);
        Snackbar snackbar = Snackbar.make(snackbarHost = (CoordinatorLayout) ((Activity) context)
                .findViewById(R.id.coordinatorLayout), message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary2));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context, R.color.backgroundColorBlack));
        textView.setTextSize(12.0f);
        textView.setMaxLines(20);
        // The text is centred with text alignment on API 23 and above, and with gravity on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();
    }

    /**
     * Returns false when a mandatory question of the given type has no usable answer. It then
     * shows a snackbar and stores a warning on the row at position. Types not listed pass. For
     * other locales the snackbar and warning are applied later in a Translator callback, but the
     * return value is decided at once.
     */
    public final boolean validateField(final Fields field, final int position) {
        Boolean valid = Boolean.TRUE;
        switch (field.getType()) {
            case "camera":
            case "fileinput":
                // For camera and fileinput only a missing Answer counts as unanswered. Any stored
                // value, even an empty one, passes.
                if (field.getIsMandatory() == Fields.IS_MANDATORY_TRUE && field.getAnswer() == null) {
                    if (PrefsStore.getLocale(context).equals("en_GB")) {
                        showSnackbar(context.getResources().getString(R.string.please_select) + field.getQuestion());
                        fields.get(position).setWarningMessage(context.getResources().getString(R.string.please_select));
                    } else {
                        Translator.getInstance().load("survey", context, new TranslationCallback() {
                            @Override
                            public void onLoaded(HashMap<String, String> hashMap) {
                                Translator translator = Translator.getInstance();
                                showSnackbar(translator.translate("please_select", context) + field.getQuestion());
                                fields.get(position).setWarningMessage(translator.translate("please_select", context));
                            }
                        });
                    }
                    valid = Boolean.FALSE;
                }
                break;
            case "number":
                if (field.getIsMandatory() == Fields.IS_MANDATORY_TRUE && field.getAnswer() == null) {
                    showAnswerWarning(field);
                    fields.get(position).setWarningMessage("Enter valid data");
                    valid = Boolean.FALSE;
                }
                break;
            case "textarea":
            case "text":
                // A mandatory text answer also fails when AppHelper.hasLengthInRange(value, 0,
                // 1000) returns false for its value.
                if (field.getIsMandatory() == Fields.IS_MANDATORY_TRUE && (field.getAnswer() == null
                        || !AppHelper.hasLengthInRange(field.getAnswer().getValue(), 0, 1000))) {
                    showAnswerWarning(field);
                    fields.get(position).setWarningMessage("Enter valid data");
                    valid = Boolean.FALSE;
                }
                break;
            case "select":
            case "dropdown":
                if (field.getIsMandatory() == Fields.IS_MANDATORY_TRUE && (field.getAnswer() == null
                        || !AppHelper.hasLengthInRange(field.getAnswer().getValue(), 0, 1000))) {
                    if (PrefsStore.getLocale(context).equals("en_GB")) {
                        showSnackbar(context.getResources().getString(R.string.please_answer_question)
                                + field.getQuestion()
                                + context.getResources().getString(R.string.submit_question));
                        fields.get(position).setWarningMessage(context.getResources().getString(R.string.please_select));
                    } else {
                        Translator.getInstance().load("survey", context, new TranslationCallback() {
                            @Override
                            public void onLoaded(HashMap<String, String> hashMap) {
                                Translator translator = Translator.getInstance();
                                showSnackbar(translator.translate("please_answer_question", context) + field.getQuestion()
                                        + translator.translate("submit_question", context));
                                fields.get(position).setWarningMessage(translator.translate("please_select", context));
                            }
                        });
                    }
                    valid = Boolean.FALSE;
                }
                break;
            case "date":
            case "radiobutton":
            case "radio":
            case "radioinline":
            case "yesnoradio":
            case "checkboxinline":
            case "checkbox":
            case "multipleselect":
                // These choice and date types fail on an Answer whose value is "" or null, not
                // only on a missing Answer.
                if (field.getIsMandatory() == Fields.IS_MANDATORY_TRUE && (field.getAnswer() == null
                        || "".equals(field.getAnswer().getValue()) || field.getAnswer().getValue() == null)) {
                    showAnswerWarning(field);
                    fields.get(position).setWarningMessage("Enter valid data");
                    valid = Boolean.FALSE;
                }
                break;
            // The sign-off case only warns, and valid stays true. The submit loop skips sign-off
            // rows and applies its own document check before saving.
            case "signoff":
                if (field.getType() == Fields.TYPE_SIGN_OFF && !documentStatus.contains("No Documents Required")
                        && !documentStatus.contains("Documents Optional") && signOffMediaPath.isEmpty()) {
                    showSnackbar(context.getResources().getString(R.string.pot_warning) + field.getQuestion());
                }
                break;
            default:
                break;
        }
        return valid;
    }

    // Shows "please answer <question>" in the current language.
    private void showAnswerWarning(final Fields field) {
        // The message joins the please-answer prefix, the question text and the submit-question
        // suffix with no separators in between.
        if (PrefsStore.getLocale(context).equals("en_GB")) {
            showSnackbar(context.getResources().getString(R.string.please_answer_question)
                    + field.getQuestion()
                    + context.getResources().getString(R.string.submit_question));
        } else {
            Translator.getInstance().load("survey", context, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> hashMap) {
                    Translator translator = Translator.getInstance();
                    showSnackbar(translator.translate("please_answer_question", context) + field.getQuestion()
                            + translator.translate("submit_question", context));
                }
            });
        }
    }

    /**
     * Builds a row's views only while its Fields entry is not loaded, so later binds of the same
     * row leave its views untouched. The row type picks which widgets are created. Question rows
     * add an optional reference image first, then the label, then the input. Header, footer and
     * sign-off rows have their own layouts, and an unknown type ends the survey flow.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SurveyViewHolder holder = (SurveyViewHolder) viewHolder;
        if (!fields.get(position).isLoaded()) {
            // Marked loaded before building, so this row is rebuilt again only after someone calls
            // setLoaded(false).
            fields.get(position).setLoaded(true);
            ViewGroup layout = holder.layout;
            if (layout != null) {
                // Removes views from an earlier build. Holders are tied to one position, so these
                // are this row's own old views.
                layout.removeAllViews();
            }
            String type = fields.get(position).getType();
            if (type.equals("text")) {
                TextView label = holder.createLabel(position, FieldKind.QUESTION);
                EditText answerText = holder.createEditText(position, FieldKind.QUESTION, true);
                // A question image is shown when getIsImageAvailable is the string "true". It is
                // read from Downloads as /surveyImage<questionId>.jpg, so question 42 loads
                // /surveyImage42.jpg.
                if (fields.get(position).getIsImageAvailable() != null
                        && fields.get(position).getIsImageAvailable().equals("true")) {
                    mediaImageView = holder.createImageFromFile("/surveyImage" + fields.get(position).getQuestionId() + ".jpg");
                    holder.layout.addView(mediaImageView);
                }
                holder.layout.addView(label);
                holder.layout.addView(answerText);
            } else if (type.equals("textarea")) {
                TextView label = holder.createLabel(position, FieldKind.QUESTION);
                EditText answerText = holder.createEditText(position, FieldKind.QUESTION, false);
                if (fields.get(position).getIsImageAvailable() != null
                        && fields.get(position).getIsImageAvailable().equals("true")) {
                    mediaImageView = holder.createImageFromFile("/surveyImage" + fields.get(position).getQuestionId() + ".jpg");
                    holder.layout.addView(mediaImageView);
                }
                holder.layout.addView(label);
                holder.layout.addView(answerText);
            } else if (type.equals("date")) {
                // Date rows use a read-only box whose value comes from a date picker opened
                // through DatePickerClickListener with a shared Calendar.
                TextView label = holder.createLabel(position, FieldKind.QUESTION);
                EditText dateText = new EditText(context);
                dateText.setLayoutParams(holder.createLayoutParams(20, 10, 20, 20, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
                dateText.setPadding(40, 20, 20, 20);
                dateText.setHint(fields.get(position).getPlaceHolderText());
                // A view holds one click listener, so the DatePickerClickListener set below
                // replaces this EmptyClickListener.
                dateText.setOnClickListener(new EmptyClickListener(holder));
                // Not focusable, so a tap does not open the keyboard; the date reaches the box
                // through SurveyDateListener.
                dateText.setFocusable(false);
                Calendar calendar = Calendar.getInstance();
                SurveyDateListener dateListener = new SurveyDateListener(holder, calendar, dateText);
                dateText.setOnClickListener(new DatePickerClickListener(holder, dateListener, calendar));
                dateText.addTextChangedListener(new AnswerTextWatcher(holder, position));
                dateText.setTypeface(fontMedium);
                dateText.setTextSize(15.0f);
                dateText.setBackground(ContextCompat.getDrawable(context, R.drawable.edittext_bordernew));
                if (darkMode) {
                    dateText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                }
                dateText.setHintTextColor(ContextCompat.getColor(context, R.color.textColorGrey));
                if (fields.get(position).getIsImageAvailable() != null
                        && fields.get(position).getIsImageAvailable().equals("true")) {
                    mediaImageView = holder.createImageFromFile("/surveyImage" + fields.get(position).getQuestionId() + ".jpg");
                    holder.layout.addView(mediaImageView);
                }
                holder.layout.addView(label);
                holder.layout.addView(dateText);
            } else if (type.equals("number")) {
                TextView label = holder.createLabel(position, FieldKind.QUESTION);
                EditText answerText = holder.createEditText(position, FieldKind.QUESTION, true);
                if (fields.get(position).getIsImageAvailable() != null
                        && fields.get(position).getIsImageAvailable().equals("true")) {
                    mediaImageView = holder.createImageFromFile("/surveyImage" + fields.get(position).getQuestionId() + ".jpg");
                    holder.layout.addView(mediaImageView);
                }
                holder.layout.addView(label);
                holder.layout.addView(answerText);
            } else if (type.equals("dropdown") || type.equals("select")) {
                TextView label = holder.createLabel(position, FieldKind.QUESTION);
                Spinner spinner = holder.createSpinner(position);
                if (fields.get(position).getIsImageAvailable() != null
                        && fields.get(position).getIsImageAvailable().equals("true")) {
                    mediaImageView = holder.createImageFromFile("/surveyImage" + fields.get(position).getQuestionId() + ".jpg");
                    holder.layout.addView(mediaImageView);
                }
                holder.layout.addView(label);
                holder.layout.addView(spinner);
            } else if (type.equals("camera")) {
                // The camera row shows the label, a capture button that opens MediaActivity, and a
                // preview of the photo already stored on the row.
                TextView label = holder.createLabel(position, FieldKind.QUESTION);
                ImageView preview = holder.createImageView();
                // For en_GB captureText is set before the button is created. Otherwise
                // CaptureTextCallback runs when the translations load, and the button is created
                // now with whatever captureText holds.
                if (PrefsStore.getLocale(context).equals("en_GB")) {
                    captureText = context.getResources().getString(R.string.capture_image_text);
                } else {
                    Translator.getInstance().load("survey", context, new CaptureTextCallback(holder));
                }
                ContextCompat.getDrawable(context, R.drawable.btn_backgrond);
                Button button = holder.createActionButton(position, captureText, FieldKind.UPLOAD_BUTTON);
                // A stored media path means a photo exists. It is previewed after
                // IncidentReportActivity.loadScaledBitmap scales it with 500 and 500, and the
                // button is relabelled with retakeText. A null bitmap shows a toast instead.
                if (fields.get(position).getMediaPath() != null) {
                    try {
                        Bitmap bitmap = IncidentReportActivity.loadScaledBitmap(fields.get(position).getMediaPath(), 500, 500);
                        if (bitmap == null) {
                            Toast.makeText(context, "Image path is obtained as null from the device", Toast.LENGTH_LONG).show();
                        } else {
                            preview.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        // Decoding errors are swallowed, and the row is still built without a
                        // preview.
                        String message = "Exception in camera " + e;
                    }
                    if (PrefsStore.getLocale(context).equals("en_GB")) {
                        retakeText = context.getResources().getString(R.string.retake_image_text);
                    } else {
                        Translator.getInstance().load("survey", context, new RetakeImageTextCallback(holder));
                    }
                    button.setText(retakeText);
                    button.setTextSize(15.0f);
                    button.setTypeface(fontSemiBold);
                }
                if (fields.get(position).getIsImageAvailable() != null
                        && fields.get(position).getIsImageAvailable().equals("true")) {
                    mediaImageView = holder.createImageFromFile("/surveyImage" + fields.get(position).getQuestionId() + ".jpg");
                    holder.layout.addView(mediaImageView);
                }
                holder.layout.addView(label);
                holder.layout.addView(button);
                holder.layout.addView(preview);
            } else if (type.equals("fileinput")) {
                // kind is fixed to QUESTION here, so the hint is the row's placeholder text.
                FieldKind kind = FieldKind.QUESTION;
                TextView label = holder.createLabel(position, kind);
                EditText fileText = new EditText(context);
                fileText.setLayoutParams(holder.createLayoutParams(20, 10, 20, 20, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
                fileText.setPadding(40, 20, 20, 20);
                if (kind == FieldKind.QUESTION) {
                    fileText.setHint(fields.get(position).getPlaceHolderText());
                }
                fileText.setBackground(ContextCompat.getDrawable(context, R.drawable.edittext_boarder));
                // Tapping the text box goes to PlaceholderClickListener. The file picker itself is
                // opened by the upload button below, through pickFile.
                fileText.setOnClickListener(new PlaceholderClickListener(holder));
                fileText.setFocusable(false);
                fileText.setTypeface(fontMedium);
                fileText.setTextSize(15.0f);
                fileText.setBackground(ContextCompat.getDrawable(context, R.drawable.edittext_boarder));
                if (darkMode) {
                    fileText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                } else {
                    fileText.setTextColor(ContextCompat.getColor(context, R.color.backgroundColorBlack));
                }
                fileText.setHintTextColor(ContextCompat.getColor(context, R.color.textColorGrey));
                Button uploadButton = holder.createUploadButton(position);
                // Once a file is attached, the box shows the display name copied from
                // mediaDisplayName, not the file path.
                if (fields.get(position).getMediaPath() != null) {
                    fileText.setText(fields.get(position).getMediaDisplayName());
                }
                if (fields.get(position).getIsImageAvailable() != null
                        && fields.get(position).getIsImageAvailable().equals("true")) {
                    mediaImageView = holder.createImageFromFile("/surveyImage" + fields.get(position).getQuestionId() + ".jpg");
                    holder.layout.addView(mediaImageView);
                }
                holder.layout.addView(label);
                holder.layout.addView(fileText);
                holder.layout.addView(uploadButton);
            } else if (type.equals("radiobutton") || type.equals("radio") || type.equals("radioinline")) {
                // Radio rows stack their options vertically; nonconformity and yesnoradio rows
                // further down use the horizontal layout.
                TextView label = holder.createLabel(position, FieldKind.QUESTION);
                LinearLayout radioGroup = holder.createRadioGroup(position, false);
                if (fields.get(position).getIsImageAvailable() != null
                        && fields.get(position).getIsImageAvailable().equals("true")) {
                    mediaImageView = holder.createImageFromFile("/surveyImage" + fields.get(position).getQuestionId() + ".jpg");
                    holder.layout.addView(mediaImageView);
                }
                holder.layout.addView(label);
                holder.layout.addView(radioGroup);
            } else if (type.equals("checkbox") || type.equals("checkboxinline")) {
                TextView label = holder.createLabel(position, FieldKind.QUESTION);
                LinearLayout checkBoxes = holder.createCheckBoxes(position);
                if (fields.get(position).getIsImageAvailable() != null
                        && fields.get(position).getIsImageAvailable().equals("true")) {
                    mediaImageView = holder.createImageFromFile("/surveyImage" + fields.get(position).getQuestionId() + ".jpg");
                    holder.layout.addView(mediaImageView);
                }
                holder.layout.addView(label);
                holder.layout.addView(checkBoxes);
            } else if (type.equals("multipleselect")) {
                // A tappable text box stands in for a dropdown, with placeholderText as its hint;
                // SelectionClickListener handles the choice.
                TextView label = holder.createLabel(position, FieldKind.QUESTION);
                TextView selectText = new TextView(context);
                selectText.setHint(placeholderText);
                selectText.setBackgroundResource(R.drawable.edittext_bordernew);
                selectText.setGravity(Gravity.CENTER);
                selectText.setPadding(30, 20, 30, 20);
                selectText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        darkMode ? R.drawable.expand : R.drawable.expandlight, 0);
                if (darkMode) {
                    selectText.setHintTextColor(Color.WHITE);
                } else {
                    selectText.setHintTextColor(Color.BLACK);
                }
                if (darkMode) {
                    selectText.setTextColor(Color.WHITE);
                } else {
                    selectText.setTextColor(Color.BLACK);
                }
                selectText.setOnClickListener(new SelectionClickListener(holder, selectText, position));
                if (fields.get(position).getIsImageAvailable() != null
                        && fields.get(position).getIsImageAvailable().equals("true")) {
                    mediaImageView = holder.createImageFromFile("/surveyImage" + fields.get(position).getQuestionId() + ".jpg");
                    holder.layout.addView(mediaImageView);
                }
                holder.layout.addView(label);
                holder.layout.addView(selectText);
            } else if (type.equals("nonconformity") || type.equals("yesnoradio")) {
                // nonconformity and yesnoradio rows get a horizontal radio group. An option marked
                // isEscalated opens the non-conformity report when chosen.
                TextView label = holder.createLabel(position, FieldKind.QUESTION);
                holder.createImageView();
                holder.createLabel(position, FieldKind.QUESTION);
                LinearLayout radioGroup = holder.createRadioGroup(position, true);
                if (fields.get(position).getIsImageAvailable() != null
                        && fields.get(position).getIsImageAvailable().equals("true")) {
                    mediaImageView = holder.createImageFromFile("/surveyImage" + fields.get(position).getQuestionId() + ".jpg");
                    holder.layout.addView(mediaImageView);
                }
                holder.layout.addView(label);
                holder.layout.addView(radioGroup);
            } else if (type.equals(Fields.TYPE_HEADER)) {
                // The header row shows the tag note and id, the question-set title, the
                // incident-report button and the header text with its first email made tappable.
                TextView tagText = holder.createLabel(position, FieldKind.HEADER);
                // Example: tag note "Plant room" and tag id "T-9" give "Plant room, T-9".
                tagText.setText((!AppHelper.isNotBlank(survey.getSecureTagId()) ? new StringBuilder() : new StringBuilder())
                        .append(survey.getTagNote()).append(", ").append(survey.getTagId()).toString());
                TextView titleText = holder.createLabel(position, FieldKind.HEADER);
                titleText.setText(survey.getQuestionSetTitle());
                // For en_GB reportText is set before the button is built. In other locales the
                // button gets the value reportText holds now, and IncidentTextCallback runs when
                // the translations load.
                if (PrefsStore.getLocale(context).equals("en_GB")) {
                    reportText = context.getResources().getString(R.string.report_incident_text);
                } else {
                    Translator.getInstance().load("survey", context, new IncidentTextCallback(holder));
                }
                ContextCompat.getDrawable(context, R.drawable.incident_btn_background);
                Button reportButton = holder.createActionButton(position, reportText, FieldKind.REPORT_BUTTON);
                // This replaces the media-viewer listener installed by createActionButton, so the
                // button opens the incident report instead.
                reportButton.setOnClickListener(new IncidentReportClickListener(holder));
                TextView headerText = holder.createLabel(position, FieldKind.HEADER);
                String text = (String) headerText.getText();
                // The first email in the header text becomes tappable through
                // EmailClickListener.
                String email = AppHelper.extractEmails(text);
                Analytics.log("extractEmail" + email);
                EmailClickListener emailListener = new EmailClickListener(holder, email);
                AppHelper.linkifyEmails(headerText, text, emailListener);
                holder.layout.addView(tagText);
                holder.layout.addView(titleText);
                holder.layout.addView(reportButton);
                holder.layout.addView(headerText);
            } else if (type.equals(Fields.TYPE_FOOTER)) {
                // The footer row adds the footer text with its first email linked. Its status
                // label is filled from getCompletionStatus every time the footer is rebuilt.
                TextView statusText = holder.createLabel(position, FieldKind.STATUS_MSG);
                TextView footerText = holder.createLabel(position, FieldKind.FOOTER);
                String text = (String) footerText.getText();
                String email = AppHelper.extractEmails(text);
                EmailClickListenerAlt emailListener = new EmailClickListenerAlt(holder, email);
                AppHelper.linkifyEmails(footerText, text, emailListener);
                JSONObject status = getCompletionStatus(this);
                try {
                    if (status.getBoolean("status")) {
                        statusText.setVisibility(View.VISIBLE);
                        int count = status.getInt("count");
                        // Example: count 1 gives "1 item to escalate", while 0 and 3 give "0 items
                        // to escalate" and "3 items to escalate". The label is set only when every
                        // mandatory question is answered; otherwise it is hidden.
                        if (count == 1) {
                            statusText.setText(count + " item to escalate");
                        } else {
                            statusText.setText(count + " items to escalate");
                        }
                        statusText.setTextColor(darkMode
                                ? ContextCompat.getColor(context, R.color.incidentReportButtonColor)
                                : ContextCompat.getColor(context, R.color.colorDarkRed));
                    } else {
                        statusText.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                holder.layout.addView(footerText);
                if (darkMode) {
                    holder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColorBlack));
                } else {
                    holder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
                }
            } else if (type.equals(Fields.TYPE_SIGN_OFF)) {
                // The sign-off row holds a title, a comment box, the photo, video and document
                // previews, and an upload button unless no documents are required.
                TextView label = holder.createLabel(position, FieldKind.SIGN_OFF);
                EditText commentText = holder.createEditText(position, FieldKind.SIGN_OFF, false);
                // After showPotSuccess sets AppConfig.analyticsEnabled to true, the box comes up
                // empty. Typing in it sets the flag false, so later rebuilds restore the typed
                // signOffComment.
                commentText.setText(AppConfig.analyticsEnabled ? "" : signOffComment);
                Button uploadButton = holder.createUploadButton(position);
                label.setText((String) label.getText());
                ImageView imagePreview = holder.createImageView();
                VideoView videoPreview = holder.createVideoView();
                videoPreview.setVisibility(View.GONE);
                TextView docText = holder.createLabel(position, FieldKind.SIGN_OFF);
                docText.setVisibility(View.GONE);
                if (PrefsStore.getLocale(context).equals("en_GB")) {
                    captureText = context.getResources().getString(R.string.capture_image_text);
                } else {
                    Translator.getInstance().load("survey", context, new CaptureImageTextCallback(holder));
                }
                ContextCompat.getDrawable(context, R.drawable.incident_btn_background);
                Analytics.log("out side image path" + fields.get(position).getMediaPath());
                // A media path on the sign-off row is copied into signOffMediaPath, which the
                // submit handler checks and stores. The preview kind follows mediaType.
                if (fields.get(position).getMediaPath() != null) {
                    Analytics.log("image path in signoff " + fields.get(position).getMediaPath());
                    signOffMediaPath = fields.get(position).getMediaPath();
                    if (POTSurveyActivity.AttachmentType.PHOTO == mediaType) {
                        Bitmap bitmap = IncidentReportActivity.loadScaledBitmap(fields.get(position).getMediaPath(), 500, 500);
                        imagePreview.setVisibility(View.VISIBLE);
                        imagePreview.setImageURI(Uri.parse(fields.get(position).getMediaPath()));
                        imagePreview.setImageBitmap(bitmap);
                        videoPreview.setVisibility(View.GONE);
                        docText.setVisibility(View.GONE);
                    } else if (POTSurveyActivity.AttachmentType.VIDEO != mediaType) {
                        if (POTSurveyActivity.AttachmentType.DOC == mediaType) {
                            Analytics.log("text : " + fields.get(position).getTempDescription());
                            // A document has no preview of its own, so its description from
                            // onSignOffMediaSelected is shown instead.
                            docText.setText(docDescription);
                            docText.setVisibility(View.VISIBLE);
                            videoPreview.setVisibility(View.GONE);
                            imagePreview.setVisibility(View.GONE);
                        } else {
                            docText.setVisibility(View.VISIBLE);
                            imagePreview.setVisibility(View.GONE);
                            videoPreview.setVisibility(View.GONE);
                        }
                    } else {
                        // A video attachment starts playing as soon as the row is built, with the
                        // MediaController from createVideoView.
                        videoPreview.setVisibility(View.VISIBLE);
                        videoPreview.setVideoPath(fields.get(position).getMediaPath());
                        videoPreview.requestFocus();
                        videoPreview.start();
                        imagePreview.setVisibility(View.GONE);
                        docText.setVisibility(View.GONE);
                    }
                }
                holder.layout.addView(label);
                holder.layout.addView(commentText);
                holder.layout.addView(videoPreview);
                holder.layout.addView(imagePreview);
                holder.layout.addView(docText);
                // When no documents are required the upload button is left out. The return ends
                // this bind early, after the row is already marked loaded.
                if (documentStatus.contains("No Documents Required")) {
                    return;
                }
                holder.layout.addView(uploadButton);
            } else {
                // An unrecognised row type shows the survey error and then runs the host's success
                // flow. SurveyActivity finishes after 1000 ms, and POTSurveyActivity moves to the
                // home dashboard.
                showSnackbar(context.getResources().getString(R.string.error_survey));
                Context current = context;
                if (current instanceof SurveyActivity) {
                    showSubmitSuccess((SurveyActivity) current);
                    return;
                }
                if (current instanceof POTSurveyActivity) {
                    POTSurveyActivity activity = (POTSurveyActivity) context;
                    completePotSubmission(this, activity);
                }
            }
        }
    }

    /**
     * Applies an incident-report result to the row at selectedPosition. It sets the escalation
     * flag, stores the returned media and description, and saves an answer built from the nc_*
     * extras. Single-choice rows store one JSON object; checkbox, checkboxinline and
     * multipleselect rows add an entry to the field's checkbox JSON array and store that array.
     * Nothing happens while selectedPosition is -1.
     */
    public void onIncidentReportResult(boolean escalated, Intent intent) {
        int current = selectedPosition;
        if (current != -1) {
            try {
                Fields field = fields.get(current);
                field.setIncidentReportStatus(escalated);
                int index = 0;
                field.setLoaded(false);
                String description = intent.getStringExtra("nc_description_identifier");
                String value = intent.getStringExtra("nc_value_identifier");
                String media = intent.getStringExtra("nc_media_identifier");
                // ncValue, placeholderText and ncLabel are adapter-wide. Radio, checkbox and
                // multipleselect rows built after this use them to restore their state and hint.
                ncValue = intent.getStringExtra("nc_value_identifier");
                intent.getStringExtra("nc_value_identifier");
                placeholderText = intent.getStringExtra("nc_value_identifier");
                ncLabel = intent.getStringExtra("nc_label_identifier");
                String path;
                // Example: with a media extra and nc_media_name_identifier "PIC_17_5", the stored
                // path is AppHelper.buildImageUrl("PIC_17_5.jpg"). Without media the path is "".
                if (media != null) {
                    path = AppHelper.buildImageUrl(intent.getStringExtra("nc_media_name_identifier") + ".jpg");
                } else {
                    path = "";
                }
                JSONObject object = new JSONObject();
                object.put("path", media);
                // Only a real media path is appended to mediaArray.
                if (media != null) {
                    mediaArray.put(mediaArray.length(), object);
                }
                field.setMedia(media);
                field.setTempDescription(description);
                // The last row is marked unloaded so it rebuilds with the new escalation state.
                fields.get(fields.size() - 1).setLoaded(false);
                fields.get(selectedPosition).getType();
                if (!fields.get(selectedPosition).getType().equals("checkbox")
                        && !fields.get(selectedPosition).getType().equals("checkboxinline")
                        && !fields.get(selectedPosition).getType().equals("multipleselect")) {
                    // Example: value "No", description "Pipe leak" and no media store
                    // {"value":"No","description":"Pipe leak","path":""}.
                    JSONObject answer = new JSONObject();
                    if (value != null) {
                        answer.put("value", value);
                    } else {
                        answer.put("value", "");
                    }
                    if (description != null) {
                        answer.put("description", description);
                    } else {
                        answer.put("description", "");
                    }
                    if (path != null) {
                        answer.put("path", path);
                    } else {
                        answer.put("path", "");
                    }
                    object.toString();
                    saveAnswer(field.getQuestionId(), answer.toString());
                } else {
                    // ValueTriple keeps its arguments as key, value, label: here value, description, path.
                    ValueTriple triple = new ValueTriple(value, description, path);
                    // SelectionStore is a singleton shared by all questions, so the loop below
                    // walks only the triple returned for this question.
                    SelectionStore.getInstance().add(triple);
                    List<ValueTriple> selections = new ArrayList<>();
                    selections.add(triple);
                    JSONObject answer = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (; index < selections.size(); index++) {
                        JSONObject item = new JSONObject();
                        item.toString();
                        boolean offlineMode = AppConfig.offlineMode;
                        try {
                            if (selections.get(index).key != null) {
                                item.put("value", selections.get(index).key);
                            } else {
                                item.put("value", "");
                            }
                            if (selections.get(index).value != null) {
                                item.put("description", selections.get(index).value);
                            } else {
                                item.put("description", "");
                            }
                            if (selections.get(index).label != null) {
                                item.put("path", selections.get(index).label);
                            } else {
                                item.put("path", "");
                            }
                            // The entry is handed to updateCheckBoxAnswerJsonArray. The field's
                            // whole getSelectedCheckBoxJsonArray is then saved as the answer, and
                            // ncValue takes the field's combined selected values.
                            fields.get(selectedPosition).updateCheckBoxAnswerJsonArray(item);
                            array.put(item);
                            answer.toString();
                            ncValue = fields.get(selectedPosition).getAllSelectedValuesString();
                            saveAnswer(field.getQuestionId(), fields.get(selectedPosition).getSelectedCheckBoxJsonArray());
                        } catch (Exception e) {
                        }
                    }
                }
                // selectedPosition is reset only when the whole update succeeds. An exception
                // leaves it pointing at the row.
                fields.set(selectedPosition, field);
                selectedPosition = -1;
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the captured photo at pendingPath on the row at selectedPosition and saves
     * AppHelper.buildImageUrl(fileName) as its answer, using the name openMediaViewer produced. It
     * does nothing while selectedPosition is -1 or pendingPath is null. Failures are reported to
     * Firebase Crashlytics and leave both values set.
     */
    public void onImageCaptured() {
        int current = selectedPosition;
        if (current != -1) {
            if (pendingPath != null) {
                try {
                    Fields field = fields.get(current);
                    field.setMedia(pendingPath);
                    field.setMediaDisplayName(mediaDisplayName);
                    AppHelper.buildImageUrl(fileName);
                    field.setLoaded(false);
                    fields.get(fields.size() - 1).setLoaded(false);
                    JSONObject object = new JSONObject();
                    object.put("path", pendingPath);
                    // Appended at the end, like onFileSelected, so earlier media entries are kept.
                    mediaArray.put(mediaArray.length(), object);
                    object.toString();
                    saveAnswer(field.getQuestionId(), AppHelper.buildImageUrl(fileName));
                    fields.set(selectedPosition, field);
                    selectedPosition = -1;
                    pendingPath = "";
                    notifyDataSetChanged();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        } else {
        }
    }

    public static Context getContext(SurveyAdapter adapter) {
        return adapter.context;
    }

    public static boolean isDarkMode(SurveyAdapter adapter) {
        return adapter.darkMode;
    }

    public static void completePotSubmission(SurveyAdapter adapter, POTSurveyActivity activity) {
        adapter.showPotSuccess(activity);
    }

    /**
     * Counts from the survey's own question list rather than fields: the questions plus header and
     * footer, plus the sign-off row in POTSurveyActivity. This matches the list addHeaderAndFooter
     * builds; 3 questions give 5 rows, or 6 in POT.
     */
    @Override
    public int getItemCount() {
        if (context instanceof POTSurveyActivity) {
            return survey.getFieldList().size() + 3;
        }
        return survey.getFieldList().size() + 2;
    }

    /**
     * Using the position as the view type gives every row its own RecyclerView pool, so a holder
     * built for one row is never bound to another. The isLoaded cache in onBindViewHolder depends
     * on this.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * showLoading, onTranslationsReady and onError do nothing here. This class receives
     * translations through the TranslationCallback objects it passes to Translator.load.
     */
    @Override
    public void showLoading() {
    }

    /**
     * Each holder inflates question_list_row and is filled in code by onBindViewHolder.
     * Constructing a holder also rewires the activity's submit button; see SurveyViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_list_row, parent, false);
        return new SurveyViewHolder(view);
    }

    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {
    }

    @Override
    public void onError(String message) {
    }

    /**
     * Hides the loader if it is showing and clears submitting, which lets the next submit tap
     * through. getLoader creates the dialog here if none exists yet.
     */
    public final void dismissLoader() {
        if (getLoader().isShowing()) {
            getLoader().dismiss();
        }
        submitting = Boolean.FALSE;
    }

    // JSONArray.put(index, ...) pads with nulls; drop them before saving.
    public final void removeNullAnswers() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < mediaArray.length(); i++) {
            try {
                // JSON null entries and entries that are not objects make getJSONObject throw, and
                // the empty catch skips them, so only objects are copied into the new array.
                JSONObject jsonObject = mediaArray.getJSONObject(i);
                if (jsonObject != null) {
                    array.put(jsonObject);
                }
            } catch (Exception e) {
            }
        }
        mediaArray = array;
    }

    /**
     * Ends a POT sign-off. It re-enables the submit button, sets AppConfig.analyticsEnabled so the
     * sign-off comment box comes up empty, shows the success message and opens HomeDashboardView
     * 1000 ms later. nextDueFlag is compared with equals, so it must be non-null; only the second
     * constructor sets it.
     */
    public final void showPotSuccess(final POTSurveyActivity activity) {
        ((Button) ((Activity) context).findViewById(R.id.questionnaire_submit_btn)).setEnabled(true);
        AppConfig.analyticsEnabled = true;
        if (PrefsStore.getLocale(context).equals("en_GB")) {
            // When nextDueFlag is "1", the message joins the success text, the still-due notice,
            // nextDueDate and the based-on-last-sync text with spaces. Otherwise it is just the
            // success text.
            showSnackbar(nextDueFlag.equals("1")
                    ? context.getString(R.string.pot_text_successfully) + " "
                    + context.getString(R.string.pot_but_next_due_date_still) + " " + nextDueDate + " "
                    + context.getString(R.string.pot_based_on_the_criteria_at_last_sync)
                    : context.getString(R.string.pot_text_successfully));
        } else {
            Translator.getInstance().load("pot", context, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> hashMap) {
                    Translator translator = Translator.getInstance();
                    String message;
                    if (nextDueFlag.equals("1")) {
                        message = translator.translate("pot_text_successfully", context) + " "
                                + translator.translate("pot_but_next_due_date_still", context) + " "
                                + nextDueDate + " "
                                + translator.translate("pot_based_on_the_criteria_at_last_sync", context);
                    } else {
                        message = translator.translate("pot_text_successfully", context);
                    }
                    showSnackbar(message);
                }
            });
        }
        // The dashboard opens 1000 ms after the snackbar appears. In other locales the home texts
        // are loaded first, and the dashboard starts from that callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!PrefsStore.getLocale(context).equals("en_GB")) {
                    Translator.getInstance().load("home", context, new TranslationCallback() {
                        @Override
                        public void onLoaded(HashMap<String, String> hashMap) {
                            activity.startActivity(new Intent(context, HomeDashboardView.class));
                        }
                    });
                } else {
                    activity.startActivity(new Intent(context, HomeDashboardView.class));
                }
            }
        }, 1000L);
    }

    /**
     * Ends a normal survey submit. It re-enables the submit button, shows a submitted message and
     * finishes the activity 1000 ms later. In other locales the home texts are loaded first.
     */
    public final void showSubmitSuccess(final SurveyActivity activity) {
        ((Button) ((Activity) context).findViewById(R.id.questionnaire_submit_btn)).setEnabled(true);
        if (PrefsStore.getLocale(context).equals("en_GB")) {
            showSnackbar("Submitted");
        } else {
            Translator.getInstance().load("survey", context, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> hashMap) {
                    Translator translator = Translator.getInstance();
                    showSnackbar(translator.translate("qn_submit", context).replace("Soru Seti", ""));
                }
            });
        }
        // As in showPotSuccess, finishing waits 1000 ms so the message is on screen first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!PrefsStore.getLocale(context).equals("en_GB")) {
                    Translator.getInstance().load("home", context, new TranslationCallback() {
                        @Override
                        public void onLoaded(HashMap<String, String> hashMap) {
                            activity.finish();
                        }
                    });
                } else {
                    activity.finish();
                }
            }
        }, 1000L);
    }

    /**
     * Creates the LoaderDialog on first use with the loader title and message. Translated texts
     * are used only when PrefsStore.getAppOpenStatus is true and the locale is not en_GB. In that
     * case the dialog is assigned inside the Translator callback rather than directly in this
     * method.
     */
    public final LoaderDialog getLoader() {
        if (loader == null) {
            if (PrefsStore.getAppOpenStatus(context)) {
                if (!PrefsStore.getLocale(context).equals("en_GB")) {
                    Translator.getInstance().load("survey", context, new TranslationCallback() {
                        @Override
                        public void onLoaded(HashMap<String, String> hashMap) {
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
     * Holder for one row. layout is the container that onBindViewHolder fills. The factory methods
     * below build the widgets for each field type and wire them to saveAnswer, the result handlers
     * and the activity launchers.
     */
    public class SurveyViewHolder extends RecyclerView.ViewHolder {

        /**
         * The activity's submit button, looked up by every holder. context must be an Activity
         * whose layout has questionnaire_submit_btn.
         */
        public Button submitBtn = (Button) ((Activity) context).findViewById(R.id.questionnaire_submit_btn);
        /**
         * elapsedRealtime of the last accepted submit tap, kept per holder.
         */
        public long mLastClickTime = 0L;
        public ViewGroup layout;
        // The adapter that owns this holder; the row listeners reach its fields through it.
        public final SurveyAdapter adapter = SurveyAdapter.this;

        public SurveyViewHolder(View itemView) {
            super(itemView);
            this.layout = (ViewGroup) itemView.findViewById(R.id.question_layout);
            if (darkMode) {
                this.layout.setBackground(ContextCompat.getDrawable(context, R.drawable.shadow_dark));
            } else {
                this.layout.setBackground(ContextCompat.getDrawable(context, R.drawable.shadow_light));
            }
            // Every new holder installs its own listener on the same activity button and replaces
            // the previous one. The newest holder's listener and mLastClickTime are therefore the
            // ones in effect. Apart from that timer, the handler works only on adapter state.
            this.submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: a tap 300 ms after the last accepted one gives time 300. The button
                    // is disabled and re-enabled 700 ms later.
                    long time = SystemClock.elapsedRealtime() - SurveyViewHolder.this.mLastClickTime;
                    int swipeCount = 0;
                    // A second tap within 1000 ms disables the button and is dropped. The button
                    // is enabled again once that 1000 ms window has passed.
                    if (time < 1000L) {
                        SurveyViewHolder.this.submitBtn.setEnabled(false);
                        SurveyViewHolder.this.submitBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SurveyViewHolder.this.submitBtn.setEnabled(true);
                            }
                        }, 1000L - time);
                        return;
                    }
                    SurveyViewHolder.this.mLastClickTime = SystemClock.elapsedRealtime();
                    SurveyViewHolder.this.submitBtn.setEnabled(true);
                    // A tap while a submit is already running does nothing. dismissLoader clears
                    // submitting again.
                    if (!SurveyAdapter.this.submitting) {
                        SurveyAdapter.this.submitting = Boolean.TRUE;
                        if (!SurveyAdapter.this.getLoader().isShowing()) {
                            SurveyAdapter.this.getLoader().show();
                        }
                        SurveyAdapter.this.submitOk = Boolean.TRUE;
                        // Each question becomes {"id","value","comment","fieldType"} in list
                        // order. Unanswered questions use the question id, with an empty value and
                        // comment.
                        JSONArray answerArray = new JSONArray();
                        int currentAnswerIndex = 0;
                        // Stops at the first field that fails validation.
                        while (currentAnswerIndex < SurveyAdapter.this.fields.size()) {
                            try {
                                // Header, footer and sign-off rows carry no answer and are
                                // skipped, as in getCompletionStatus.
                                if (SurveyAdapter.this.fields.get(currentAnswerIndex).getType() == Fields.TYPE_HEADER
                                        || SurveyAdapter.this.fields.get(currentAnswerIndex).getType() == Fields.TYPE_FOOTER
                                        || SurveyAdapter.this.fields.get(currentAnswerIndex).getType() == Fields.TYPE_SIGN_OFF) {
                                    currentAnswerIndex++;
                                } else {
                                    JSONObject answer = new JSONObject();
                                    Answer answer2 = SurveyAdapter.this.fields.get(currentAnswerIndex).getAnswer();
                                    if (answer2 == null || answer2.getValue() == null) {
                                        answer.put("id", SurveyAdapter.this.fields.get(currentAnswerIndex).getQuestionId());
                                        answer.put("value", "");
                                        answer.put("comment", "");
                                        answer.put("fieldType", SurveyAdapter.this.fields.get(currentAnswerIndex).getType());
                                    } else {
                                        // For answered questions the id comes from the Answer,
                                        // which saveAnswer built from the question id.
                                        answer.put("id", answer2.getId());
                                        answer.put("value", SurveyAdapter.this.fields.get(currentAnswerIndex).getAnswer().getValue());
                                        answer.put("comment", SurveyAdapter.this.fields.get(currentAnswerIndex).getComment());
                                        answer.put("fieldType", SurveyAdapter.this.fields.get(currentAnswerIndex).getType());
                                    }
                                    Analytics.log("Answer " + answer2);
                                    answerArray.put(answer);
                                    // The answer is added before validation. A failing field
                                    // breaks the loop, and submitOk false means answerArray is
                                    // never saved.
                                    if (!SurveyAdapter.this.validateField(SurveyAdapter.this.fields.get(currentAnswerIndex), currentAnswerIndex)) {
                                        SurveyAdapter.this.submitOk = Boolean.FALSE;
                                        break;
                                    }
                                    currentAnswerIndex++;
                                }
                            } catch (NullPointerException e) {
                                // A row that throws shows the survey error and is skipped.
                                // submitOk is left unchanged, so the remaining rows can still lead
                                // to a save.
                                Analytics.log("NullPointerException " + e);
                                if (PrefsStore.getLocale(context).equals("en_GB")) {
                                    showSnackbar(context.getResources().getString(R.string.error_survey));
                                } else {
                                    Translator.getInstance().load("survey", context, new SurveyErrorHandlerC2(SurveyAdapter.this));
                                }
                                e.printStackTrace();
                                currentAnswerIndex++;
                            } catch (Exception e) {
                                Analytics.log("Exception " + e);
                                if (PrefsStore.getLocale(context).equals("en_GB")) {
                                    showSnackbar(context.getResources().getString(R.string.error_survey));
                                } else {
                                    Translator.getInstance().load("survey", context, new SurveyErrorHandlerD2(SurveyAdapter.this));
                                }
                                e.printStackTrace();
                                currentAnswerIndex++;
                            }
                        }
                        if (SurveyAdapter.this.submitOk) {
                            // The SurveyActivity path stores a MediaSyncRecord. The POT path below
                            // stores a PotSyncTask with the sign-off comment and media.
                            if (SurveyAdapter.this.context instanceof SurveyActivity) {
                                Analytics.log("in SurveyActivity ");
                                SurveyActivity surveyActivity = (SurveyActivity) context;
                                // Must run before mediaArray is serialised below, so no null
                                // entries are stored.
                                removeNullAnswers();
                                // The record holds the tag ids, the question set id, the answers
                                // and media as JSON text, sync state NONE, completion COMPLETED,
                                // the current epoch seconds twice, and the tag note.
                                MediaSyncRecord mediaSyncRecord = new MediaSyncRecord(
                                        survey.getTagId(),
                                        survey.getSecureTagId(),
                                        String.valueOf(survey.getQuestionSetId()),
                                        answerArray.toString(),
                                        mediaArray.toString(),
                                        MediaSyncRecord.SyncStatus.NONE,
                                        MediaSyncRecord.CompletionStatus.COMPLETED,
                                        AppHelper.getEpochSecondsBoxed(),
                                        AppHelper.getEpochSecondsBoxed(),
                                        survey.getTagNote());
                                // The loader is dismissed before the database write, so submitting
                                // is cleared whatever happens next.
                                dismissLoader();
                                try {
                                    TagDatabase database = new TagDatabase(context);
                                    long originalRequestId = database.saveSurveyAnswer(true, mediaSyncRecord, false);
                                    // -1 means the save failed. Any other value is the row id
                                    // passed to loadSurveyAnswer.
                                    if (originalRequestId != -1L) {
                                        // With no other unsynced record waiting, an online user
                                        // with internet hands the new row to
                                        // SurveyActivity.loadSurveyAnswer and no success message
                                        // is shown here. In every other case the success flow
                                        // runs.
                                        if (database.getUnsyncedRecords(true).size() <= 1) {
                                            if (PrefsStore.getUserOfflinePreference(context)) {
                                                Analytics.log("PreferenceManager.isAppStatusOnline");
                                                if (AppHelper.isInternetAvailable(context)) {
                                                    Analytics.log("PreferenceManager.Utils.isInternetAvailable");
                                                    surveyActivity.loadSurveyAnswer(originalRequestId);
                                                    return;
                                                }
                                            }
                                        } else {
                                            // With a backlog, the stored swipe number goes up by
                                            // one when the user is online with internet; otherwise
                                            // it becomes swipeCount, which is 0. Stored "4"
                                            // becomes "5" online and "0" offline. The stored value
                                            // must parse as an integer.
                                            int swipeNumber = Integer.parseInt(PrefsStore.getSwipeNumber(context));
                                            int updatedSwipeNumber = PrefsStore.getUserOfflinePreference(context)
                                                    && AppHelper.isInternetAvailable(context) ? swipeNumber + 1 : swipeCount;
                                            PrefsStore.setSwipeNumber(context, String.valueOf(updatedSwipeNumber));
                                        }
                                        showSubmitSuccess(surveyActivity);
                                        return;
                                    }
                                    Analytics.log("Sorry, Failed to add survey. Error occurred...!");
                                    if (PrefsStore.getLocale(context).equals("en_GB")) {
                                        showSnackbar(context.getResources().getString(R.string.failed_add_survey_error));
                                        return;
                                    }
                                    Translator.getInstance().load("survey", context, new AddSurveyErrorHandler(SurveyAdapter.this));
                                    return;
                                } catch (Exception e2) {
                                    // A save that throws shows the failure messages and keeps the
                                    // screen open so the answers are not lost.
                                    showSnackbar(context.getResources().getString(R.string.failed_add_survey) + e2.getLocalizedMessage());
                                    if (PrefsStore.getLocale(context).equals("en_GB")) {
                                        showSnackbar(context.getResources().getString(R.string.failed_add_survey_error));
                                    } else {
                                        Translator.getInstance().load("survey", context, new ErrorSurveyCallback(SurveyAdapter.this));
                                    }
                                    Analytics.log(e2.getLocalizedMessage());
                                    return;
                                }
                            }
                            // POT sign-off path: the same validation result, saved through
                            // saveSignOffAnswer together with the sign-off comment and media path.
                            if (SurveyAdapter.this.context instanceof POTSurveyActivity) {
                                Analytics.log("in POTSigningOffActivity ");
                                POTSurveyActivity surveyActivity = (POTSurveyActivity) context;
                                removeNullAnswers();
                                PotSyncTask potSyncTask = new PotSyncTask(
                                        survey.getTagId(),
                                        survey.getSecureTagId(),
                                        tagUrl,
                                        documentStatus,
                                        String.valueOf(survey.getQuestionSetId()),
                                        answerArray.toString(),
                                        mediaArray.toString(),
                                        PotSyncTask.SyncState.NONE,
                                        PotSyncTask.CompletionState.COMPLETED,
                                        AppHelper.getEpochSecondsBoxed(),
                                        AppHelper.getEpochSecondsBoxed(),
                                        survey.getTagNote(),
                                        signOffComment,
                                        signOffMediaPath);
                                dismissLoader();
                                Analytics.log("signOffSurveyAnswer" + potSyncTask);
                                try {
                                    // Without a sign-off attachment the submit is refused and
                                    // nothing is saved, unless documentStatus contains No
                                    // Documents Required or Documents Optional. In those two cases
                                    // the save goes ahead.
                                    if (SurveyAdapter.signOffMediaPath.isEmpty()) {
                                        if (!documentStatus.contains("No Documents Required")
                                                && !documentStatus.contains("Documents Optional")) {
                                            if (PrefsStore.getLocale(context).equals("en_GB")) {
                                                showSnackbar(context.getResources().getString(R.string.pot_warning));
                                                return;
                                            }
                                            Translator.getInstance().load("survey", context, new PotWarningCallback(SurveyAdapter.this));
                                            return;
                                        }
                                        TagDatabase database = new TagDatabase(context);
                                        long originalRequestId = database.saveSignOffAnswer(true, potSyncTask, false);
                                        if (originalRequestId != -1L) {
                                            // With other unsynced records the swipe number becomes
                                            // the stored value plus one when online, or swipeCount
                                            // 0 otherwise. With none, an online user with internet
                                            // hands the row to
                                            // POTSurveyActivity.processSurveyAnswer. Every other
                                            // case ends in showPotSuccess.
                                            if (database.getUnsyncedRecords(true).size() > 1) {
                                                int swipeNumber = Integer.parseInt(PrefsStore.getSwipeNumber(context));
                                                if (PrefsStore.getUserOfflinePreference(context) && AppHelper.isInternetAvailable(context)) {
                                                    swipeCount = swipeNumber + 1;
                                                }
                                                PrefsStore.setSwipeNumber(context, String.valueOf(swipeCount));
                                            } else if (PrefsStore.getUserOfflinePreference(context)) {
                                                Analytics.log("PreferenceManager.isAppStatusOnline");
                                                if (AppHelper.isInternetAvailable(context)) {
                                                    Analytics.log("PreferenceManager.Utils.isInternetAvailable");
                                                    surveyActivity.processSurveyAnswer(originalRequestId);
                                                    return;
                                                }
                                            }
                                            showPotSuccess(surveyActivity);
                                            return;
                                        }
                                        Analytics.log("Sorry, Failed to add survey. Error occurred...!");
                                        if (PrefsStore.getLocale(context).equals("en_GB")) {
                                            showSnackbar(context.getResources().getString(R.string.failed_add_survey_error));
                                            return;
                                        }
                                        Translator.getInstance().load("survey", context, new SurveyFailureCallback(SurveyAdapter.this));
                                        return;
                                    }
                                    // The same save flow when an attachment exists. Here
                                    // AppConfig.analyticsEnabled is also set before
                                    // processSurveyAnswer, so the comment box comes up empty when
                                    // the row is rebuilt.
                                    TagDatabase database = new TagDatabase(context);
                                    long originalRequestId = database.saveSignOffAnswer(true, potSyncTask, false);
                                    if (originalRequestId != -1L) {
                                        if (database.getUnsyncedRecords(true).size() > 1) {
                                            int swipeNumber = Integer.parseInt(PrefsStore.getSwipeNumber(context));
                                            if (PrefsStore.getUserOfflinePreference(context) && AppHelper.isInternetAvailable(context)) {
                                                swipeCount = swipeNumber + 1;
                                            }
                                            PrefsStore.setSwipeNumber(context, String.valueOf(swipeCount));
                                        } else if (PrefsStore.getUserOfflinePreference(context)) {
                                            Analytics.log("PreferenceManager.isAppStatusOnline");
                                            if (AppHelper.isInternetAvailable(context)) {
                                                Analytics.log("PreferenceManager.Utils.isInternetAvailable");
                                                AppConfig.analyticsEnabled = true;
                                                surveyActivity.processSurveyAnswer(originalRequestId);
                                                return;
                                            }
                                        }
                                        showPotSuccess(surveyActivity);
                                        return;
                                    }
                                    Analytics.log("Sorry, Failed to add survey. Error occurred...!");
                                    if (PrefsStore.getLocale(context).equals("en_GB")) {
                                        showSnackbar(context.getResources().getString(R.string.failed_add_survey_error));
                                        return;
                                    }
                                    Translator.getInstance().load("survey", context, new SurveyAddErrorCallback(SurveyAdapter.this));
                                    return;
                                } catch (Exception e3) {
                                    // When the save throws, the failure messages are shown, and
                                    // showPotSuccess still runs and leaves for the home dashboard.
                                    showSnackbar(context.getResources().getString(R.string.failed_add_survey) + e3.getLocalizedMessage());
                                    if (PrefsStore.getLocale(context).equals("en_GB")) {
                                        showSnackbar(context.getResources().getString(R.string.failed_add_survey_error));
                                    } else {
                                        Translator.getInstance().load("survey", context, new SurveyErrorCallback2(SurveyAdapter.this));
                                    }
                                    showPotSuccess(surveyActivity);
                                    Analytics.log(e3.getLocalizedMessage());
                                    return;
                                }
                            }
                            Analytics.log("Survey activity Something went wrong");
                            return;
                        }

                        // Validation failed, so the loader is closed and submitting cleared,
                        // letting the next tap try again. The list is then notified.
                        dismissLoader();
                        notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * Starts IncidentReportActivity for an escalating option with request code 10006. It
         * passes the question, the chosen answer and label, the question set, the tag data and
         * uniqueId. onIncidentReportResult finds the row through selectedPosition, which both
         * callers set before calling this.
         */
        public void openNonConformityReport(int questionId, String question, String answer, String label) {
            Intent intent = new Intent(context, IncidentReportActivity.class);
            intent.putExtra("INCIDENT_TYPE_IDENTIFIER", "NON_CONFORMITY_IDENTIFIER");
            intent.putExtra("PROPERTY_NAME_IDENTIFIER", "<PLACEHOLDER Not defined as of now.>");
            intent.putExtra("QUESTION_SET_IDENTIFIER", survey.getQuestionSetId());
            intent.putExtra("QUESTION_ID_IDENTIFIER", questionId);
            intent.putExtra("QUESTION_IDENTIFIER", question);
            intent.putExtra("UNIQUE_IDENTIFIER", uniqueId);
            intent.putExtra("ANSWER_IDENTIFIER", answer);
            intent.putExtra("LABEL_IDENTIFIER", label);
            intent.putExtra("tagid", survey.getTagId());
            intent.putExtra("tagnote", survey.getTagNote());
            intent.putExtra("tagurl", tagUrl);
            Log.d("Answer2", "answerrr" + selectedValue);
            ((Activity) context).startActivityForResult(intent, 10006);
        }

        /**
         * Decodes only "&#10;", "&amp;" and "&gt;". For example, "A &amp; B&#10;C" becomes "A & B"
         * and "C" on two lines.
         */
        public final TextView createLabel(int position, FieldKind kind) {
            String text;
            TextView label = new TextView(context);
            // QUESTION, HEADER, FOOTER and SIGN_OFF show the row's question text. COMMENT and
            // every other kind show "Comment", which callers may replace, as the footer does for
            // its status label.
            if (kind == FieldKind.QUESTION) {
                text = fields.get(position).getQuestion().replaceAll("&#10;", "\n").replaceAll("&amp;", "&").replaceAll("&gt;", ">");
            } else if (kind == FieldKind.COMMENT) {
                text = "Comment";
            } else if (kind == FieldKind.HEADER || kind == FieldKind.FOOTER) {
                text = fields.get(position).getQuestion().replaceAll("&#10;", "\n").replaceAll("&amp;", "&").replaceAll("&gt;", ">");
            } else if (kind == FieldKind.SIGN_OFF) {
                text = fields.get(position).getQuestion().replaceAll("&#10;", "\n").replaceAll("&amp;", "&").replaceAll("&gt;", ">");
            } else {
                text = "Comment";
            }
            label.setText(text);
            boolean z2 = SurveyAdapter.this.darkMode;
            if (darkMode) {
                label.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            } else {
                label.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            }
            label.setTypeface(fontMedium);
            label.setPadding(20, 20, 20, 20);
            // Header, footer and status labels are centred on a grey band with accent or black
            // text. Other kinds are centred on grey with the white text set above.
            if (kind == FieldKind.HEADER || kind == FieldKind.FOOTER || kind == FieldKind.STATUS_MSG) {
                if (darkMode) {
                    label.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                } else {
                    label.setTextColor(ContextCompat.getColor(context, R.color.backgroundColorBlack));
                }
                if (darkMode) {
                    label.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColorGrey));
                } else {
                    label.setBackgroundColor(ContextCompat.getColor(context, R.color.textColorGrey));
                }

                label.setGravity(Gravity.CENTER);
            } else if (kind == FieldKind.HEADER) {
                label.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColorGrey));
            } else {
                label.setGravity(Gravity.CENTER);
                if (darkMode) {
                    label.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColorGrey));
                } else {
                    label.setBackgroundColor(ContextCompat.getColor(context, R.color.textColorGrey));
                }
            }
            return label;
        }

        /**
         * Builds a non-focusable, emoji-filtered input for a question or the sign-off comment. A
         * tap goes to QuestionClickListener with flag, and every text change is written back into
         * fields. For kinds other than QUESTION and SIGN_OFF, the box starts with the row's
         * comment and uses commentHint as its hint.
         */
        public final EditText createEditText(final int position, final FieldKind kind, boolean flag) {
            EditText answerEditText = new EditText(context);
            answerEditText.setFilters(new InputFilter[]{
                    new EmojiInputFilter()
            });
            answerEditText.setLayoutParams(createLayoutParams(20, 10, 20, 20, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
            answerEditText.setPadding(40, 20, 20, 20);

            String hintText;
            if (kind == FieldKind.QUESTION || kind == FieldKind.SIGN_OFF) {
                hintText = fields.get(position).getPlaceHolderText();
            } else {
                answerEditText.setText(fields.get(position).getComment());
                hintText = commentHint;
            }
            answerEditText.setHint(hintText);
            answerEditText.setBackground(ContextCompat.getDrawable(context, R.drawable.edittext_bordernew));

            answerEditText.setOnClickListener(new QuestionClickListener(this, kind, position, answerEditText, flag));
            // Not focusable, so a tap does not raise the keyboard; the click goes to
            // QuestionClickListener.
            answerEditText.setFocusable(false);
            answerEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // onTextChanged and afterTextChanged do the same work, so each edit is saved
                // twice. saveAnswer replaces the Answer each time, so the stored result is the
                // same.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (kind == FieldKind.QUESTION) {
                        String answer = s.toString();

                        if (fields.get(position).getType().equals("number")) {
                            // A number ending in a dot is saved with "00" appended: "12." is
                            // stored as "12.00" while the box still shows "12.".
                            if (answer.endsWith(".")) {
                                answer += "00";
                            } else {
                                answer = s.toString();
                            }
                        }
                        saveAnswer(fields.get(position).getQuestionId(), answer);
                    } else if (kind == FieldKind.SIGN_OFF) {
                        // Typing in the sign-off box sets AppConfig.analyticsEnabled to false, so
                        // a rebuilt sign-off row shows signOffComment again.
                        AppConfig.analyticsEnabled = false;
                        signOffComment = s.toString().trim();
                        fields.get(position).setComment(signOffComment);
                    } else {
                        fields.get(position).setComment(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (kind == FieldKind.QUESTION) {
                        String answer = s.toString();
                        if (fields.get(position).getType().equals("number")) {
                            if (answer.endsWith(".")) {
                                answer += "00";
                            } else {
                                answer = s.toString();
                            }
                        }
                        saveAnswer(fields.get(position).getQuestionId(), answer);
                    } else if (kind == FieldKind.SIGN_OFF) {
                        AppConfig.analyticsEnabled = false;
                        signOffComment = s.toString().trim();
                        fields.get(position).setComment(signOffComment);
                    } else {
                        fields.get(position).setComment(s.toString());
                    }
                }
            });
            answerEditText.setTypeface(fontMedium);
            answerEditText.setTextSize(15);
            if (darkMode) {
                answerEditText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            } else {
                answerEditText.setTextColor(ContextCompat.getColor(context, R.color.backgroundColorBlack));
            }
            answerEditText.setHintTextColor(ContextCompat.getColor(context, R.color.textColorGrey));
            return answerEditText;
        }

        /**
         * Builds a dropdown from the row's values JSON, with an optional disabled placeholder
         * first, and saves the chosen option's value as the answer. Example: placeholder "Choose"
         * with values [{"id":1,"label":"Yes","value":"Y"}] gives labels ["Choose","Yes"], and
         * picking "Yes" saves "Y". If values is not a JSON array, the spinner is returned with no
         * adapter.
         */
        public final Spinner createSpinner(final int position) {
            Spinner spinner = new Spinner(context);
            spinner.setPadding(20, 20, 20, 20);
            final ArrayList<Values> valueList = new ArrayList<>();
            final ArrayList<String> labels = new ArrayList<>();

            // The placeholder entry has a null value, so selecting it stores a null answer.
            if (!fields.get(position).getPlaceHolderText().equals("")) {
                Values placeholder = new Values();
                placeholder.setId(Values.UNIDENTIFIED_ID);
                placeholder.setLabel(fields.get(position).getPlaceHolderText());
                placeholder.setValue(null);
                valueList.add(placeholder);
                labels.add(placeholder.getLabel());
            }
            JSONArray valuesArray;
            try {
                valuesArray = new JSONArray(fields.get(position).getValues());
            } catch (JSONException e) {
                e.printStackTrace();
                return spinner;
            }
            for (int i = 0; i < valuesArray.length(); i++) {
                try {
                    // An option missing id, label or value is skipped whole, which keeps valueList
                    // and labels index-aligned with the spinner.
                    Values value = new Values();
                    JSONObject object = valuesArray.getJSONObject(i);
                    value.setId(object.getInt("id"));
                    value.setLabel(object.getString("label"));
                    value.setValue(object.getString("value"));
                    valueList.add(value);
                    labels.add(value.getLabel());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.dropdown_layout, labels) {
                @Override
                public boolean isEnabled(int position1) {
                    // Position 0 is disabled only when a placeholder was added; otherwise every
                    // entry can be chosen.
                    if (fields.get(position).getPlaceHolderText().equals("") || position1 != 0) {
                        return true;
                    }
                    return false;
                }

                @Override
                public View getDropDownView(int position1, View convertView, ViewGroup parent) {
                    View detached = super.getDropDownView(position1, convertView, parent);
                    TextView dropDown = (TextView) detached;
                    if (darkMode) {
                        dropDown.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                    } else {
                        dropDown.setTextColor(ContextCompat.getColor(context, R.color.backgroundColorBlack));
                    }
                    if (!fields.get(position).getPlaceHolderText().equals("") && position1 == 0) {
                        dropDown.setTextColor(ContextCompat.getColor(context, R.color.textColorGrey));
                    }
                    return detached;
                }
            };
            spinner.setAdapter(arrayAdapter);
            spinner.setBackground(ContextCompat.getDrawable(context, R.drawable.spinner_bg));
            spinner.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 100));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // selectedIndex indexes valueList directly, because valueList and labels were
                // filled in the same order.
                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedDropDownItem, int selectedIndex, long id) {
                    JSONObject j = new JSONObject();
                    try {
                        j.put("id", valueList.get(selectedIndex).getId());
                        j.put("value", valueList.get(selectedIndex).getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    valueList.get(selectedIndex).getLabel();
                    parent.getPositionForView(selectedDropDownItem);
                    saveAnswer(fields.get(position).getQuestionId(), valueList.get(selectedIndex).getValue());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            return spinner;
        }

        /**
         * Builds a radio group from the row's values JSON, checks the option that matches the
         * saved state, and saves the chosen value whenever the choice changes. An option whose
         * isEscalated is "true" also opens the non-conformity report. horizontal lays the buttons
         * side by side for nonconformity and yesnoradio rows.
         */
        public final LinearLayout createRadioGroup(final int position, final boolean horizontal) {
            RadioGroup rg = new RadioGroup(context);
            if (horizontal) {
                rg.setOrientation(LinearLayout.HORIZONTAL);
                // On API 23 the horizontal group wraps its width with a 50 px end margin. Other
                // versions fill the width with 70 px of left padding.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    LinearLayout.LayoutParams layout = createLayoutParams(0, 0, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, 100, Gravity.CENTER);
                    layout.weight = 1.0f;
                    rg.setLayoutParams(layout);
                    rg.setPadding(0, 0, 0, 0);
                    layout.rightMargin = 50;
                    layout.setMarginEnd(50);
                } else {
                    LinearLayout.LayoutParams layout = createLayoutParams(0, 0, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, 100, Gravity.CENTER);
                    layout.weight = 1.0f;
                    rg.setLayoutParams(layout);
                    rg.setPadding(70, 0, 0, 0);
                }
            } else {
                rg.setOrientation(LinearLayout.VERTICAL);
            }
            final ArrayList<Values> valueList = new ArrayList<>();
            final ArrayList<RadioButton> buttonList = new ArrayList<>();

            try {
                JSONArray valuesArray = new JSONArray(fields.get(position).getValues());
                for (int i = 0; i < valuesArray.length(); i++) {
                    try {
                        Values value = new Values();
                        JSONObject object = valuesArray.getJSONObject(i);
                        value.setId(object.getInt("id"));
                        value.setLabel(object.getString("label"));
                        value.setValue(object.getString("value"));
                        // isEscalated is required. An option without it is skipped, just like one
                        // missing id, label or value.
                        value.setIsEscalated(object.getString("isEscalated"));
                        valueList.add(value);
                        final RadioButton radioButton = new RadioButton(context);
                        radioButton.setText(value.getLabel());
                        if (horizontal) {
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                                LinearLayout.LayoutParams layout =
                                        createLayoutParams(0, 0, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, 100, Gravity.CENTER);
                                layout.weight = 1;
                                layout.gravity = Gravity.CENTER_HORIZONTAL;
                                layout.setMargins(0, 0, 0, 0);
                            } else {
                                LinearLayout.LayoutParams layout;
                                // Outside API 23, the button added when valueList reaches 3
                                // entries gets no left margin; the others get 50 px.
                                if (valueList.size() == 3) {
                                    layout = createLayoutParams(0, 0, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, 100, Gravity.CENTER);
                                    layout.weight = 1;
                                    layout.gravity = Gravity.CENTER_HORIZONTAL;

                                } else {
                                    layout = createLayoutParams(50, 0, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, 100, Gravity.CENTER);
                                    layout.weight = 1;
                                    layout.gravity = Gravity.CENTER_HORIZONTAL;

                                }
                                radioButton.setLayoutParams(layout);
                            }
                        }
                        if (darkMode) {
                            radioButton.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                            radioButton.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textColorGrey)));
                            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    radioButton.setButtonTintList(
                                            ColorStateList.valueOf(isChecked ? ContextCompat.getColor(context,
                                                    R.color.colorAccent) : ContextCompat.getColor(context,
                                                    R.color.textColorGrey)));
                                }
                            });
                        } else {
                            radioButton.setTextColor(ContextCompat.getColor(context, R.color.backgroundColorGrey));
                        }

                        // Using the option id as the view id lets the change listener map
                        // checkedId back to its option.
                        radioButton.setId(object.getInt("id"));
                        buttonList.add(radioButton);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Restoring the choice: a row with an incident report checks the button whose text
                // equals the adapter-wide ncLabel. Other rows check the button whose option value
                // equals the saved answer.
                if (fields.get(position).isIncidentReportStatus()) {
                    int counter = 0;
                    while (counter < buttonList.size()) {
                        if (buttonList.get(counter).getText().equals(ncLabel)) {
                            buttonList.get(counter).setChecked(true);
                        }
                        counter++;
                    }
                } else {
                    boolean z2 = AppConfig.offlineMode;
                    int counter2 = 0;
                    Answer saved = fields.get(position).getAnswer();
                    while (counter2 < buttonList.size()) {
                        if (saved != null && saved.getValue() != null && counter2 < valueList.size()
                                && saved.getValue().equals(valueList.get(counter2).getValue())) {
                            buttonList.get(counter2).setChecked(true);
                        }
                        counter2++;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < buttonList.size(); i++) {
                rg.addView(buttonList.get(i));
            }
            // The listener is attached after the buttons are restored, so restoring a checked
            // state neither saves an answer nor reopens the report.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    for (int i = 0; i < valueList.size(); i++) {
                        if (valueList.get(i).getId() == checkedId) {
                            selectedEscalated = valueList.get(i).getIsEscalated();
                            selectedValue = valueList.get(i).getValue();
                            selectedLabel = valueList.get(i).getLabel();
                        }
                    }
                    saveAnswer(fields.get(position).getQuestionId(), selectedValue);
                    // selectedPosition is set before the report opens, so onIncidentReportResult
                    // can find this row.
                    selectedPosition = position;
                    if (selectedEscalated.equals("true")) {
                        openNonConformityReport(fields.get(position).getQuestionId(), fields.get(position).getQuestion(), selectedValue, selectedLabel);
                        Log.d("Answer1", "answerrr" + selectedValue);
                    }
                }
            });
            Log.d("Answer1.2", "answerrr" + selectedValue);
            return rg;
        }


        /**
         * The first tap without permissions only asks for them (request code 107), so the picker
         * opens on a later tap. Android 13 and later use PermissionsKt.mediaPermissions.
         */
        public final Button createUploadButton(final int position) {
            final Button button = new Button(context);
            if (PrefsStore.getLocale(context).equals("en_GB")) {
                button.setText(R.string.file_upload_text);
            } else {
                Translator.getInstance().load("survey", context, new TranslationCallback() {
                    @Override
                    public void onLoaded(HashMap<String, String> hashMap) {
                        Translator translator = Translator.getInstance();
                        button.setText(translator.translate("file_upload_text", context));
                    }
                });
            }
            button.setTextSize(15);
            button.setTypeface(fontSemiBold);
            button.setLayoutParams(createLayoutParams(20, 10, 20, 10, ViewGroup.LayoutParams.WRAP_CONTENT, 100, Gravity.CENTER));
            button.setPadding(50, 0, 50, 0);
            // Later setTextSize and setGravity calls override the earlier ones, so the text ends
            // at 12 sp with the last gravity.
            button.setGravity(1);
            button.setTextSize(12.0f);
            button.setGravity(17);
            button.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_backgrond));
            if (darkMode) {
                button.setTextColor(ContextCompat.getColor(context, R.color.backgroundColorBlack));
            } else {
                button.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        if (!AppHelper.hasPermissions(context, PermissionsKt.legacyPermissions)) {
                            ActivityCompat.requestPermissions((Activity) context, PermissionsKt.legacyPermissions, 107);
                            return;
                        }
                    } else if (!AppHelper.hasPermissions(context, PermissionsKt.mediaPermissions)) {
                        ActivityCompat.requestPermissions((Activity) context, PermissionsKt.mediaPermissions, 107);
                        return;
                    }

                    // Reached only when the permissions are already granted. pickFile records the
                    // row and opens the chooser.
                    SurveyAdapter.pickFile(SurveyAdapter.this, position);
                }
            });
            return button;
        }

        /**
         * Builds the camera or report button. UPLOAD_BUTTON gets a wrap-width, 100 px button on
         * btn_backgrond; REPORT_BUTTON gets a full-width, 130 px one with the incident icon. Both
         * start with a listener that requests media permissions (request code 107) or opens
         * MediaActivity. The header row replaces that listener on the report button.
         */
        public final Button createActionButton(final int position, String text, FieldKind kind) {
            Button button = new Button(context);
            button.setText(text);
            button.setTextSize(15);
            button.setTypeface(fontSemiBold);
            if (kind == FieldKind.UPLOAD_BUTTON) {
                button.setLayoutParams(createLayoutParams(20, 10, 20, 10, ViewGroup.LayoutParams.WRAP_CONTENT, 100, Gravity.CENTER));
            } else if (kind == FieldKind.REPORT_BUTTON) {
                button.setLayoutParams(createLayoutParams(20, 10, 20, 10, ViewGroup.LayoutParams.MATCH_PARENT, 130, Gravity.CENTER));
                button.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.resized_incident_icon), null);
                button.setCompoundDrawablePadding(20);
            }
            button.setPadding(50, 0, 50, 0);
            button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            button.setTextSize(12.0f);
            // This call overrides the gravity set two lines above.
            button.setGravity(17);
            if (kind == FieldKind.UPLOAD_BUTTON) {
                button.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_backgrond));
            } else if (kind == FieldKind.REPORT_BUTTON) {
                button.setBackground(ContextCompat.getDrawable(context, R.drawable.incident_btn_background));
            }
            if (darkMode) {
                button.setTextColor(ContextCompat.getColor(context, R.color.backgroundColorBlack));
            } else {
                button.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        if (!AppHelper.hasPermissions(context, PermissionsKt.legacyPermissions)) {
                            ActivityCompat.requestPermissions((Activity) context, PermissionsKt.legacyPermissions, 107);
                            return;
                        }
                    } else if (!AppHelper.hasPermissions(context, PermissionsKt.mediaPermissions)) {
                        ActivityCompat.requestPermissions((Activity) context, PermissionsKt.mediaPermissions, 107);
                        return;
                    }

                    SurveyAdapter.openMediaViewer(SurveyAdapter.this, position);
                }
            });
            return button;
        }

        /**
         * Image view that fills the row width and keeps the picture's aspect with FIT_CENTER; it
         * is used for camera and sign-off previews.
         */
        public final ImageView createImageView() {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                image.setForegroundGravity(Gravity.CENTER);
            }
            image.setLayoutParams(createLayoutParams(20, 10, 20, 10, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return image;
        }


        /**
         * Builds a 200 by 200 px VideoView with a MediaController anchored to it. The sign-off row
         * sets its path and starts playback.
         */
        public final VideoView createVideoView() {
            VideoView video = new VideoView(context);
            MediaController mc = new MediaController(context);
            mc.setAnchorView(video);
            video.setMediaController(mc);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                video.setForegroundGravity(Gravity.CENTER);
            }
            video.setFocusable(false);
            video.setLayoutParams(createLayoutParams(20, 10, 20, 10, 200, 200, Gravity.CENTER));
            return video;
        }

        /**
         * Builds one check box per option in the row's values JSON and restores checked boxes from
         * the field's saved checkbox JSON array. Each later change updates that array and the
         * answer. An escalating option opens the non-conformity report when checked and leaves its
         * entry to onIncidentReportResult; unchecking any option removes its entry.
         */
        public final LinearLayout createCheckBoxes(final int position) {

            final Fields field = fields.get(position);
            LinearLayout checkBoxLayoutParam = new LinearLayout(context);
            checkBoxLayoutParam.setOrientation(LinearLayout.VERTICAL);
            final ArrayList<Values> valueList = new ArrayList<>();
            final ArrayList<CheckBox> checkBoxList = new ArrayList<>();
            CheckBox checkBox;
            try {
                JSONArray valuesArray = new JSONArray(fields.get(position).getValues());
                for (int i = 0; i < valuesArray.length(); i++) {
                    try {
                        Values value = new Values();
                        JSONObject object = valuesArray.getJSONObject(i);
                        value.setId(object.getInt("id"));
                        value.setLabel(object.getString("label"));
                        value.setValue(object.getString("value"));
                        // isEscalated is required, as in createRadioGroup. An option without it
                        // gets no check box.
                        value.setIsEscalated(object.getString("isEscalated"));
                        valueList.add(value);
                        checkBox = new CheckBox(context);
                        checkBox.setId(value.getId());
                        checkBox.setText(value.getLabel());
                        if (darkMode) {
                            checkBox.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                            checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textColorGrey)));
                        } else {
                            checkBox.setTextColor(ContextCompat.getColor(context, R.color.backgroundColorBlack));
                        }
                        checkBoxList.add(checkBox);
                        checkBox.setChecked(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Boxes are restored when the row has an incident report or ncValue is set. For en_GB
            // each selected string is compared with the box label; for other locales it is
            // compared with the option value.
            if (fields.get(position).isIncidentReportStatus()) {
                Log.d("FIELDLISTTT", "BVJHBHJ" + fields.get(position).getSelectedCheckBoxJsonArray());
                List<String> selectedValuesArray = Fields.getSelectedOptionFromAnswerJson(fields.get(position).getSelectedCheckBoxJsonArray());
                if (PrefsStore.getLocale(context).equals("en_GB")) {
                    if (selectedValuesArray != null && selectedValuesArray.size() > 0) {
                        for (int i2 = 0; i2 < checkBoxList.size(); i2++) {
                            for (int j2 = 0; j2 < selectedValuesArray.size(); j2++) {
                                CheckBox labelledCheckBox = checkBoxList.get(i2);
                                if (labelledCheckBox.getText().equals(selectedValuesArray.get(j2).toString())) {
                                    System.out.print("MATCH FOUND" + checkBoxList.size() + selectedValuesArray.size());
                                    checkBoxList.get(i2).setChecked(true);
                                    if (checkBoxList.get(i2).isChecked()) {
                                        checkBoxList.get(i2).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
                                    }
                                }
                            }
                        }
                    }
                } else if (selectedValuesArray != null && selectedValuesArray.size() > 0) {
                    for (int i3 = 0; i3 < valueList.size(); i3++) {
                        for (int i4 = 0; i4 < selectedValuesArray.size(); i4++) {
                            String checked = valueList.get(i3).getValue();
                            if (checked.equals(selectedValuesArray.get(i4).toString())) {
                                System.out.printf("MATCH FOUNDSECCC" + checkBoxList.size() + selectedValuesArray.size());
                                checkBoxList.get(i3).setChecked(true);
                                if (checkBoxList.get(i3).isChecked()) {
                                    checkBoxList.get(i3).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
                                }
                            }
                        }
                    }
                }
            } else if (ncValue != null) {
                List<String> selectedValuesArray2 = Fields.getSelectedOptionFromAnswerJson(fields.get(position).getSelectedCheckBoxJsonArray());
                if (PrefsStore.getLocale(context).equals("en_GB")) {
                    if (selectedValuesArray2 != null && selectedValuesArray2.size() > 0) {
                        for (int i5 = 0; i5 < checkBoxList.size(); i5++) {
                            for (int j3 = 0; j3 < selectedValuesArray2.size(); j3++) {
                                CheckBox labelledCheckBox2 = checkBoxList.get(i5);
                                if (labelledCheckBox2.getText().equals(selectedValuesArray2.get(j3).toString())) {
                                    System.out.printf("MATCH FOUNDSECCC" + checkBoxList.size() + selectedValuesArray2.size());
                                    checkBoxList.get(i5).setChecked(true);
                                    if (checkBoxList.get(i5).isChecked()) {
                                        checkBoxList.get(i5).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
                                    }
                                }
                            }
                        }
                    }
                } else if (selectedValuesArray2 != null && selectedValuesArray2.size() > 0) {
                    for (int i6 = 0; i6 < valueList.size(); i6++) {
                        for (int i7 = 0; i7 < selectedValuesArray2.size(); i7++) {
                            String checked2 = valueList.get(i6).getValue();
                            if (checked2.equals(selectedValuesArray2.get(i7).toString())) {
                                System.out.printf("MATCH FOUNDSECCC" + checkBoxList.size() + selectedValuesArray2.size());
                                checkBoxList.get(i6).setChecked(true);
                                if (checkBoxList.get(i6).isChecked()) {
                                    checkBoxList.get(i6).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
                                }
                            }
                        }
                    }
                }
            }
            final ArrayList<Integer> selectedIds = new ArrayList<>();
            ArrayList<String> compareValues = new ArrayList<>();
            for (int i = 0; i < checkBoxList.size(); i++) {
                final int labelPosition = i;
                // Listeners are attached after restoring, so restored boxes trigger no saves or
                // reports.
                checkBoxList.get(labelPosition).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        buttonView.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
                        if (!isChecked) {
                            buttonView.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textColorGrey)));
                        }
                        JSONObject j = null;
                        // Checking an escalating option only opens the report here. Its JSON entry
                        // is added when the report result comes back.
                        if (valueList.get(labelPosition).getIsEscalated().equals("true")) {
                            if (isChecked) {
                                selectedPosition = position;
                                openNonConformityReport(field.getQuestionId(), field.getQuestion(), valueList.get(labelPosition).getValue(), valueList.get(labelPosition).getLabel());
                            } else {
                                try {

                                    // The removal key mirrors the added entry: the value with an
                                    // empty description and path. Example: unchecking option "A"
                                    // passes {"value":"A","description":"","path":""} to
                                    // removeUncheckedItems.
                                    j = new JSONObject();
                                    if (valueList.get(labelPosition).getValue() != null) {
                                        j.put("value", valueList.get(labelPosition).getValue());
                                    } else {
                                        j.put("value", "");
                                    }
                                    j.put("description", "");
                                    j.put("path", "");
                                    fields.get(position).removeUncheckedItems(j);
                                    String answer = j.toString();
                                    saveAnswer(fields.get(position).getQuestionId(), fields.get(position).getSelectedCheckBoxJsonArray());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (isChecked) {

                            try {
                                // A plain option adds {"value", empty description, empty path} to
                                // the field's array, and the whole array is saved as the answer.
                                j = new JSONObject();
                                if (valueList.get(labelPosition).getValue() != null) {
                                    j.put("value", valueList.get(labelPosition).getValue());
                                } else {
                                    j.put("value", "");
                                }
                                j.put("description", "");
                                j.put("path", "");
                                fields.get(position).addValueToJsonArray(j);
                                Log.d("NEWMETHOD", "LKKKBJKG" + fields.get(position).getSelectedCheckBoxJsonArray());
                                saveAnswer(field.getQuestionId(), fields.get(position).getSelectedCheckBoxJsonArray());

                            } catch (Exception e) {

                            }

                        } else {
                            try {
                                j = new JSONObject();
                                if (valueList.get(labelPosition).getValue() != null) {
                                    j.put("value", valueList.get(labelPosition).getValue());
                                } else {
                                    j.put("value", "");
                                }
                                j.put("description", "");
                                j.put("path", "");
                                fields.get(position).removeUncheckedItems(j);
                                String answer2 = j.toString();
                                boolean z2 = AppConfig.offlineMode;
                                saveAnswer(fields.get(position).getQuestionId(), fields.get(position).getSelectedCheckBoxJsonArray());
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                });
                checkBoxLayoutParam.addView(checkBoxList.get(labelPosition));
            }
            return checkBoxLayoutParam;
        }

        /**
         * Returns LinearLayout params of width by height, with the four margins in pixels and the
         * given gravity. The holder factories use it for their sized widgets.
         */
        public final LinearLayout.LayoutParams createLayoutParams(int left, int top, int right, int bottom, int width, int height, int gravity) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

            params.setMargins(left, top, right, bottom);
            params.gravity = gravity;
            return params;
        }

        /**
         * Builds a 300 by 300 px image view for a question image named by title. It looks in the
         * public Downloads folder first, then in a relative "Phone Storage/Download" path that
         * resolves against the process working directory. Glide loads the file with disk and
         * memory caches off, so a replaced file shows its new content. If neither file exists the
         * view stays empty. The view is also stored in mediaImageView.
         */
        public final ImageView createImageFromFile(String title) {
            mediaImageView = new ImageView(context);
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(downloadsDir, title);
            File fallbackFile = new File("Phone Storage/Download", title);

            if (file.exists()) {
                Glide.with(context)
                        .load(file)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(mediaImageView);
            } else if (fallbackFile.exists()) {
                Glide.with(context)
                        .load(fallbackFile)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(mediaImageView);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(300, 300);

            layoutParams.gravity = Gravity.CENTER;

            mediaImageView.setLayoutParams(layoutParams);
            return mediaImageView;
        }
    }

    /**
     * Rejects any inserted text containing a char whose Character.getType is 19 or 28. The whole
     * insertion is dropped and a warning snackbar is shown. The check runs per UTF-16 char, not
     * per code point.
     */
    public class EmojiInputFilter implements InputFilter {
        public EmojiInputFilter() {
        }

        /**
         * Under the InputFilter contract, returning "" replaces the inserted range with nothing,
         * and returning null keeps the source unchanged.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int index = start; index < end; index++) {
                int type = Character.getType(source.charAt(index));
                if (type == 19 || type == 28) {
                    showSnackbar("                   " + context.getResources().getString(R.string.emoji_warning) + "                    ");
                    return "";
                }
            }
            return null;
        }
    }

    /**
     * Selects the text source, styling and click behaviour in createLabel, createEditText and
     * createActionButton.
     */
    public enum FieldKind
    {QUESTION, COMMENT, HEADER, FOOTER, STATUS_MSG, UPLOAD_BUTTON, REPORT_BUTTON, MULTISELECT, SIGN_OFF}
}
