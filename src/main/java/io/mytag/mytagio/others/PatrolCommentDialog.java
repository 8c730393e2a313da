/*
 * Activity shown as a dialog that asks why patrol points were missed and then records that reason.
 * On save, the click handler syncs a swipe for the tag and builds an Incident whose description
 * holds the missed-point count and the typed note. It uploads the incident or stores it in
 * TagDatabase, then calls savePatrolDetails. That method turns the property's swipes and
 * unpatrolled schedules into JSON arrays and sends or stores a PatrolDetail. The intent extras
 * read in onCreate fill the public fields both paths use, and results 104 and 107 from
 * StartPatrolDialog are passed back to this activity's caller.
 */
package io.mytag.mytagio.others;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.api.MediaUploader;
import app.api.PrefsStore;
import app.audit.ui.PatrolExitCallback;
import app.audit.ui.PatrolSaveCallback;
import app.audit.ui.ResultCallback;
import database.TagDatabase;
import app.media.AppHelper;
import app.survey.model2.Incident;
import app.survey.model2.KeyValue;
import app.survey.model2.PatrolDetail;
import app.survey.model2.PatrolSwipe;
import app.survey.model2.PopSchedule;
import app.survey.model2.TagRecord;
import app.survey.sync.CallbackForwarder;
import app.survey.sync.SurveyFetcher;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;

import io.mytag.mytagio.dev.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog shown when patrol points were missed.
 *
 * Collects the officer's reason, records the swipe and the incident,
 * and saves the patrol details.
 */
public class PatrolCommentDialog extends Activity implements TranslationHost {

    // ----------------------------------------------------------------------
    // UI Components
    // ----------------------------------------------------------------------

    public Button saveButton;
    public Button cancelButton;
    /**
     * Shows the missed-point message built in onCreate from the start text, missedPoints and the
     * end text.
     */
    public TextView syncText;
    public EditText noteEdit;

    // ----------------------------------------------------------------------
    // State & Intent Data
    // ----------------------------------------------------------------------

    public String tagId;
    public String stagId;          // Scanned / Swiped tag ID
    public String url;
    /**
     * Read from the "patrolid" extra; it goes into the swipe built on save and into the
     * PatrolDetail, and is null if the extra is missing.
     */
    public String patrolId;
    public String propertyId;
    public String questionTitle;
    public String tagNote;
    /**
     * Stays 0 when the "missedpoints" extra is absent, because getIntExtra falls back to 0; it
     * appears in syncText and in the incident description.
     */
    public int missedPoints = 0;
    /**
     * This default is overwritten in onCreate and becomes null if the extra is missing. Only the
     * exact value "progress" selects the end-of-patrol branch in savePatrolDetails; null or
     * anything else takes the other branch.
     */
    public String tagStatus = "Non Progress";

    // ----------------------------------------------------------------------
    // Input Validation
    // ----------------------------------------------------------------------

    /**
     * Blocks emoji characters in the patrol note field.
     */
    public class EmojiInputFilter implements InputFilter {

        /**
         * Returning an empty string drops the whole inserted range from start to end, while null
         * keeps it as typed. A paste that holds a single emoji is therefore rejected in full, not
         * just the emoji.
         */
        @Override
        public CharSequence filter(
                CharSequence source,
                int start,
                int end,
                Spanned dest,
                int dstart,
                int dend
        ) {
            String blockCharacterSet = getResources().getString(R.string.emoji_warning);

            for (int i = start; i < end; i++) {
                // Checks each UTF-16 char on its own. Characters outside the Basic Multilingual
                // Plane arrive as surrogate halves, and symbols inside it report OTHER_SYMBOL, so
                // both kinds are caught.
                int type = Character.getType(source.charAt(i));

                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    Toast.makeText(
                            getApplicationContext(),
                            "You cannot enter an emoji in this field",
                            Toast.LENGTH_LONG
                    ).show();

                    // Replaces the inserted text with nothing; the toast above tells the user why
                    // the input did not appear.
                    return "";
                }
            }
            // Null tells the framework to accept the source text unchanged.
            return null;
        }
    }

    // ----------------------------------------------------------------------
    // Patrol Persistence Logic
    // ----------------------------------------------------------------------

    /**
     * Builds the swiped and skipped tag payloads and either uploads the
     * patrol details or saves them locally.
     */
    public static void savePatrolDetails(PatrolCommentDialog popDialog) throws JSONException {

        TagDatabase tagDb = new TagDatabase(popDialog);

        String message = "Message" + tagDb.getPatrolSwipes(popDialog.propertyId);

        // The method is static but reads the dialog's propertyId, tagStatus, noteEdit, patrolId
        // and url, so those fields must be set by onCreate before it runs.
        List<PatrolSwipe> patrolSwipes = tagDb.getPatrolSwipes(popDialog.propertyId);

        // Build swipe list
        final ArrayList<KeyValue> swipeList = new ArrayList<>();

        // Each stored swipe for the property becomes one pair: the key is its tagId and the value
        // is its officerName.
        for (int i = 0; i < patrolSwipes.size(); i++) {

            KeyValue swipeData = new KeyValue();
            swipeData.key = patrolSwipes.get(i).tagId;
            swipeData.value = patrolSwipes.get(i).officerName;

            String isSwipe = patrolSwipes.get(i).createdAt;

            swipeList.add(swipeData);
        }

        Gson swipeGson = new Gson();
        String swipeArray = swipeGson.toJson(swipeList).replaceAll("\\\\", "");

        JSONArray swipeDataList = new JSONArray();

        // Each pair is written as an object with the keys "mytagid" and "tagnotes". For swipes,
        // "tagnotes" carries the officer name taken from the pair's value.
        for (int i = 0; i < swipeList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mytagid", swipeList.get(i).key);
            jsonObject.put("tagnotes", swipeList.get(i).value);
            swipeDataList.put(jsonObject);
        }

        String incompletePatrol;
        List<PopSchedule> unpatrolledTags;
        String patrolCompletionTime;

        // For "progress" the skipped list comes from getUnswipedSchedules and incompletePatrol is
        // "end". Otherwise it comes from getUnpatrolledSchedules and incompletePatrol is empty.
        // Both branches stamp the completion time with the current epoch seconds.
        if (popDialog.tagStatus != null &&
                popDialog.tagStatus.equals("progress")) {

            unpatrolledTags =
                    tagDb.getUnswipedSchedules(popDialog.propertyId);
            patrolCompletionTime = AppHelper.getEpochSecondsText();
            incompletePatrol = "end";

        } else {
            patrolCompletionTime = AppHelper.getEpochSecondsText();
            unpatrolledTags =
                    tagDb.getUnpatrolledSchedules(popDialog.propertyId);
            incompletePatrol = "";
        }

        // --------------------------------------------------------------
        // Build skipped tags list
        // --------------------------------------------------------------
        final ArrayList<KeyValue> skippedTags = new ArrayList<>();

        // Skipped schedules pair their tagId with their tagNote, so in the skipped array
        // "tagnotes" holds the tag's note.
        for (int i = 0; i < unpatrolledTags.size(); i++) {
            KeyValue skippedData = new KeyValue();
            skippedData.key = unpatrolledTags.get(i).tagId;
            skippedData.value = unpatrolledTags.get(i).tagNote;

            String scheduleType = unpatrolledTags.get(i).patrolId;
            skippedTags.add(skippedData);
        }

        Gson skippedGson = new Gson();
        String skippedArray = skippedGson.toJson(skippedTags).toString();

        JSONArray skippedDataList = new JSONArray();

        for (int i = 0; i < skippedTags.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mytagid", skippedTags.get(i).key);
            jsonObject.put("tagnotes", skippedTags.get(i).value);
            skippedDataList.put(jsonObject);
        }

        // Logs the skipped-tag JSON that is sent as the fifth PatrolDetail argument.
        Log.d("ARRAYDATA",
                "savePatrolDetails: " + skippedDataList.toString());

        // A count of zero means nothing is waiting to sync, so the details may go straight to the
        // server when online. Otherwise they are stored locally behind the existing backlog.
        int unsyncedSize =
                new TagDatabase(popDialog)
                        .getUnsyncedRecords(true)
                        .size();

        // --------------------------------------------------------------
        // SCENARIO 1: No unsynced items and online → upload immediately
        // --------------------------------------------------------------
        if (unsyncedSize <= 0 && PrefsStore.getUserOfflinePreference(popDialog)
                && AppHelper.isInternetAvailable(popDialog)) {

            // The same preference and connectivity check is repeated here. If it fails at this
            // point, this branch builds and sends nothing.
            if (PrefsStore
                    .getUserOfflinePreference(popDialog)
                    && AppHelper.isInternetAvailable(popDialog)) {

                // Marked "SYNCED" because the record goes straight to the server. The local branch
                // below uses "NONE".
                PatrolDetail patrolDetail = new PatrolDetail(
                        popDialog.patrolId,
                        popDialog.propertyId,
                        popDialog.noteEdit.getText().toString().trim(),
                        swipeDataList.toString(),
                        skippedDataList.toString(),
                        "SYNCED",
                        incompletePatrol,
                        patrolCompletionTime
                );

                // The PatrolExitCallback is built on this dialog, so handling the server response
                // is left to that callback rather than this method.
                new SurveyFetcher()
                        .savePatrolDetails(
                                patrolDetail,
                                popDialog,
                                new PatrolExitCallback(popDialog)
                        );
            }

        } else {
            // -------------------------------------------------------
            // SCENARIO 2: Unsynced items exist or offline → save locally
            // -------------------------------------------------------

            if (PrefsStore.getUserOfflinePreference(popDialog)
                    && AppHelper.isInternetAvailable(popDialog)) {

                // This runs only when a backlog exists while online with the offline preference
                // set. The stored swipe number must be decimal text, for example "4" becomes "5";
                // parseInt throws NumberFormatException otherwise, and this line is outside the
                // try below.
                int currentSwipe =
                        Integer.parseInt(
                                PrefsStore.getSwipeNumber(popDialog));

                PrefsStore.setSwipeNumber(
                        popDialog,
                        String.valueOf(currentSwipe + 1)
                );
            }

            // Stored with status "NONE" so it queues behind the existing unsynced records.
            PatrolDetail patrolDetail = new PatrolDetail(
                    popDialog.patrolId,
                    popDialog.propertyId,
                    popDialog.noteEdit.getText().toString().trim(),
                    swipeDataList.toString(),
                    skippedDataList.toString(),
                    "NONE",
                    incompletePatrol,
                    patrolCompletionTime
            );

            try {

                // Saves the patrol locally; any exception from this call or the navigation below
                // is caught and dropped, leaving the dialog open.
                new TagDatabase(popDialog)
                        .savePatrol(true, patrolDetail, false);

                // For "progress", the dialog stays open and starts StartPatrolDialog. Its result
                // 104 or 107 is later forwarded by onActivityResult.
                if (popDialog.tagStatus != null &&
                        popDialog.tagStatus.equals("progress")) {

                    popDialog.openStartPatrolDialog(popDialog.url);

                } else {
                    // This is the return path to the caller: the extras are url, popIdentifier
                    // true and isSwipe.
                    Intent intent = new Intent();
                    intent.putExtra("url", popDialog.url);
                    intent.putExtra("popIdentifier", true);

                    // This else branch only runs when tagStatus is not "progress", so isSwipeValue
                    // is always "true" here.
                    String isSwipeValue =
                            (popDialog.tagStatus != null &&
                                    popDialog.tagStatus.equals("progress"))
                                    ? "false"
                                    : "true";

                    intent.putExtra("isSwipe", isSwipeValue);
                    // Result code 107 matches a code that onActivityResult forwards, so the caller
                    // receives 107 whether or not StartPatrolDialog was shown.
                    popDialog.setResult(
                            107,
                            intent
                    );
                    popDialog.finish();
                }

            } catch (Exception exception) {
                exception.getLocalizedMessage();
            }
        }
    }

    /**
     * Saves incident data locally.
     *
     * @param incident Local incident model
     */
    @SuppressLint("ResourceAsColor")
    public final void saveLocalIncident(Incident incident) {

        // Passes null as the first argument to saveIncidentForSwipe. Exceptions are caught and
        // dropped so the save handler still goes on to savePatrolDetails.
        try {
            TagDatabase tagDb = new TagDatabase(this);
            tagDb.saveIncidentForSwipe(null, incident);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    // ----------------------------------------------------------------------
    // Patrol Lifecycle Control
    // ----------------------------------------------------------------------

    /**
     * Opens PoP Start Dialog with a new patrol ID.
     */
    public void openStartPatrolDialog(String url) {

        // Builds a 12-character patrol id through AppHelper.randomAlphanumeric, with the current
        // epoch-seconds text as its second argument.
        String patrolId = AppHelper.randomAlphanumeric(
                12,
                AppHelper.getEpochSecondsText()
        );

        TagDatabase tagDb = new TagDatabase(this);

        // Writes the new id and status "TRUE" to the schedule for tagId. StartPatrolDialog later
        // reads this id back through getPatrolIds(tagId).get(0), so the update has to happen
        // before the launch.
        tagDb.updateSchedulePatrolId(tagId, patrolId);
        tagDb.updateScheduleStatus(tagId, "TRUE");

        // Re-enables the save button, which the click handler disabled.
        saveButton.setEnabled(true);

        Intent intent = new Intent(PatrolCommentDialog.this, StartPatrolDialog.class);
        intent.putExtra("url", url);
        intent.putExtra("tagid", tagId);
        intent.putExtra("stagid", stagId);
        // Request code 3 is not checked on return; onActivityResult only looks at the result code
        // and the data.
        startActivityForResult(intent, 3);
    }

    // ----------------------------------------------------------------------
    // Activity Result Handling
    // ----------------------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results 107 and 104 with non-null data are passed through unchanged and close this
        // dialog. Any other code, or null data, leaves the dialog open.
        super.onActivityResult(requestCode, resultCode, data);

        // Forward the start patrol dialog's result
        if (resultCode == 107 && data != null) {
            setResult(resultCode, data);
            finish();
        } else if (resultCode == 104 && data != null) {
            setResult(resultCode, data);
            finish();
        }
    }

    // ----------------------------------------------------------------------
    // Activity LifeCycle
    // ----------------------------------------------------------------------

    @Override
    public void onCreate(Bundle b) {

        super.onCreate(b);

        // Creation stops with an exception on API levels below 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            throw new NullPointerException();
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_patrol_comment);

        // For locales other than en_GB, the "pop" translations load asynchronously and
        // updateButtonText relabels the buttons when they arrive. getLocale must not return null
        // here.
        if (!PrefsStore.getLocale(this).equals("en_GB")) {
            Translator.getInstance().load("pop", this, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    updateButtonText();
                }
            });
        }

        // The views must be looked up before the listeners and text setup below use them.
        saveButton = (Button) findViewById(R.id.button_save);
        cancelButton = (Button) findViewById(R.id.button_cancel);

        // get reference to the EditText

        noteEdit = (EditText) findViewById(R.id.edittext_patrolCommentNote);

        // read the intent extras
        tagId = (String) getIntent().getStringExtra("tagid");
        // The scanned tag id; it is passed on to StartPatrolDialog and is not used in this
        // activity's own swipe.
        stagId = (String) getIntent().getStringExtra("stagid");
        url = getIntent().getStringExtra("url");
        patrolId = getIntent().getStringExtra("patrolid");
        propertyId = getIntent().getStringExtra("propertyId");
        // Defaults to 0 when the caller omits the extra.
        missedPoints = getIntent().getIntExtra("missedpoints", 0);
        tagStatus = getIntent().getStringExtra("tagStatus");
        questionTitle = getIntent().getStringExtra("questionTitle");
        tagNote = getIntent().getStringExtra("tagNote");

        // save comment
        saveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Disabled first so repeated taps do not record duplicate swipes and
                        // incidents. Only openStartPatrolDialog turns it back on.
                        saveButton.setEnabled(false);

                        Incident incident;

                        // save comment
                        final ArrayList<PatrolSwipe> tags = new ArrayList<>();

                        // Compared with StartPatrolDialog, the second and fifth arguments, where
                        // that class passes stagId and the tag type, are empty strings here. The
                        // swipe is flagged "true" and stamped with the current epoch seconds.
                        final PatrolSwipe patrolSwipe =
                                new PatrolSwipe(
                                        tagId,
                                        "",
                                        patrolId,
                                        "true",
                                        "",
                                        tagNote,
                                        propertyId,
                                        AppHelper.getEpochSecondsText());

                        tags.add(patrolSwipe);

                        PatrolSwipe patrolSwipes = new PatrolSwipe();
                        // The callback body is empty, so whether this swipe sync succeeds does not
                        // affect the rest of the save.
                        patrolSwipes.syncPatrolSwipes(
                                tags,
                                PatrolCommentDialog.this,
                                new ResultCallback() {
                                    @Override
                                    public void onResult(boolean success, Object data) {
                                    }
                                });

                        TagDatabase tagDatabase1 = new TagDatabase(PatrolCommentDialog.this);

                        // The newest stored swipe supplies the incident's image URL. If it returns
                        // null, getImageUrl below throws NullPointerException.
                        TagRecord tagRecord = tagDatabase1.getLatestSwipe();

                        // Coordinates are 0.0 and 0.0, and the category is the one for code 0.
                        incident =
                                new Incident(
                                        tagId,
                                        tagNote,
                                        0.0,
                                        0.0,
                                        url,
                                        AppHelper.getEpochSecondsText(),
                                        noteEdit.getText().toString().trim(),
                                        "",
                                        "",
                                        Incident.AttachmentType.DECRIPTION_ONLY,
                                        Incident.IncidentStatus.SWIPED,
                                        Incident.categoryFromCode(0),
                                        0,
                                        0,
                                        tagNote,
                                        questionTitle,
                                        tagRecord.getImageUrl());

                        // Overwrites the description given to the constructor. For example, with 3
                        // missed points and the note "Gate locked", it becomes "You have 3 missed
                        // points.\nReason: Gate locked".
                        incident.description =
                                "You have "
                                        + missedPoints
                                        + " missed points.\n"
                                        + "Reason: "
                                        + noteEdit.getText().toString().trim();
                        // Clears every media path and keeps the type description-only, so the
                        // upload carries text alone.
                        incident.photoPath = "";
                        incident.videoPath = "";
                        incident.attachmentType = Incident.AttachmentType.DECRIPTION_ONLY;
                        incident.audioPath = "";

                        // This is the same backlog rule as in savePatrolDetails: an empty backlog
                        // while online uploads now, and anything else is stored locally.
                        int unsyncedSize =
                                new TagDatabase(PatrolCommentDialog.this)
                                        .getUnsyncedRecords(true)
                                        .size();

                        if (unsyncedSize <= 0) {

                            if (PrefsStore.getUserOfflinePreference(PatrolCommentDialog.this)
                                    && AppHelper.isInternetAvailable(PatrolCommentDialog.this)) {

                                // Upload the incident; the callback handles the response
                                new SurveyFetcher();
                                // The callback receives the incident, so a failed upload can still
                                // be acted on with it. With connectivity lost between the two
                                // checks, onResult(false, "") is called directly.
                                PatrolSaveCallback saveCallback =
                                        new PatrolSaveCallback(PatrolCommentDialog.this, incident);

                                if (PrefsStore.getUserOfflinePreference(PatrolCommentDialog.this)
                                        && AppHelper.isInternetAvailable(PatrolCommentDialog.this)) {

                                    MediaUploader mediaUploader =
                                            new MediaUploader(PatrolCommentDialog.this);
                                    try {
                                        new JSONObject();
                                        // buildUploadJson turns the incident into the request
                                        // body. CallbackForwarder routes the response to
                                        // saveCallback.
                                        mediaUploader.postData(
                                                AppHelper.buildUploadJson(
                                                        incident, PatrolCommentDialog.this),
                                                new CallbackForwarder(saveCallback));
                                    } catch (Exception e) {
                                        e.getLocalizedMessage();
                                    }
                                } else {
                                    saveCallback.onResult(false, "");
                                }

                            } else {
                                // Offline / No connectivity path
                                saveLocalIncident(incident);
                            }

                        } else {
                            // The swipe counter rises here and again in savePatrolDetails on the
                            // same path, so one save with a backlog while online moves "1" to "3".
                            if (PrefsStore.getUserOfflinePreference(PatrolCommentDialog.this)
                                    && AppHelper.isInternetAvailable(PatrolCommentDialog.this)) {

                                int newCount =
                                        Integer.parseInt(
                                                PrefsStore.getSwipeNumber(
                                                        PatrolCommentDialog.this));

                                // Increase by 1 and save back
                                PrefsStore.setSwipeNumber(
                                        PatrolCommentDialog.this, String.valueOf(newCount + 1));
                            }

                            // With a backlog, the incident always goes to local storage, whether
                            // or not the device is online.
                            saveLocalIncident(incident);
                        }

                        try {
                            // Runs after the incident on every path, so the patrol details are
                            // saved even when the incident was only stored locally.
                            savePatrolDetails(PatrolCommentDialog.this);
                        } catch (JSONException e) {
                            // Only JSONException is caught here; a NumberFormatException from the
                            // swipe counter would propagate.
                            e.printStackTrace();
                        }
                    }
                });

        // Cancel comment
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing without setResult gives the caller RESULT_CANCELED.
                        finish();
                    }
                });

        // createFromAsset throws if the font file is missing from assets.
        Typeface montserratMedium =
                Typeface.createFromAsset(getAssets(), "font/Montserrat-Medium.ttf");

        Typeface montserratSemiBold =
                Typeface.createFromAsset(getAssets(), "font/Montserrat-SemiBold.ttf");

        syncText = (TextView) findViewById(R.id.text_sync);

        syncText.setTypeface(montserratMedium);

        // setFilters replaces any filters declared in the layout, so the emoji filter is the only
        // one on this field.
        noteEdit.setFilters(new InputFilter[] {new EmojiInputFilter()});
        noteEdit.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        noteEdit.setTypeface(montserratMedium);

        // The en_GB path reads string resources. Other locales read Translator at once, which may
        // run before the async load finishes; updateButtonText later fixes only the two buttons,
        // not the hint or syncText.
        if (PrefsStore.getLocale(this).equals("en_GB")) {
            syncText.setText(
                    getResources().getString(R.string.patrol_comment_start)
                            + " "
                            + missedPoints
                            + " "
                            + getResources().getString(R.string.patrol_comment_end));
        } else {
            saveButton.setText(
                    Translator.getInstance().translate("button_yes", getApplicationContext()));
            cancelButton.setText(
                    Translator.getInstance().translate("button_no", getApplicationContext()));
            noteEdit.setHint(
                    Translator.getInstance().translate("type_here", getApplicationContext()));
            syncText.setText(
                    Translator.getInstance().translate("patrol_comment_start", getApplicationContext())
                            + " "
                            + missedPoints
                            + " "
                            + Translator.getInstance().translate("patrol_comment_end", getApplicationContext()));
        }
        // Touches outside the dialog window do not close it, so the user must press one of the
        // buttons.
        this.setFinishOnTouchOutside(false);
    }

    /**
     * Updates button text after translations are loaded.
     */
    public final void updateButtonText() {

        // Sets only the save and cancel labels; the hint and syncText keep whatever onCreate set.
        Translator translator = Translator.getInstance();
        saveButton.setText(
                translator.translate("button_yes", getApplicationContext()));
        cancelButton.setText(
                translator.translate("button_no", getApplicationContext()));
    }

    // ----------------------------------------------------------------------
    // TranslationHost Interface Implementation
    // ----------------------------------------------------------------------

    @Override
    public void showLoading() {
    }

    /**
     * Empty, so ready notifications through this interface have no effect here; labels are applied
     * by the TranslationCallback in onCreate.
     */
    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {
    }

    /**
     * Empty, so translation errors are ignored and the labels keep their earlier text.
     */
    @Override
    public void onError(String message) {
    }
}
