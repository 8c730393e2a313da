/*
 * Ends a patrol for one property: a few seconds after opening, it records a final swipe for the
 * current tag, gathers the property's swipes and its pending schedules from the local TagDatabase,
 * and turns both into JSON arrays. savePatrol then either stores that patrol locally with status
 * NONE or sends it through SurveyFetcher with status SYNCED. When tagStatus is "progress" the flow
 * continues into StartPatrolDialog through goToStartPatrol. Otherwise the activity returns result
 * code 107 to its caller. The fields filled from the intent in onCreate are shared by every later
 * step, so onCreate must run before savePatrol or goToStartPatrol.
 */
package io.mytag.mytagio.others;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import database.TagDatabase;
import app.translation.Translator;
import app.translation.TranslationHost;
import app.survey.model2.PatrolSwipe;
import app.survey.model2.PatrolDetail;
import app.survey.model2.KeyValue;
import app.audit.ui.ResultCallback;
import app.media.AppHelper;
import app.survey.sync.SurveyFetcher;
import app.api.PrefsStore;
import app.translation.TranslationCallback;
import app.survey.model2.PopSchedule;

import io.mytag.mytagio.dev.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TranslationHost, but its callbacks here do nothing. Translated labels arrive instead
 * through the TranslationCallback passed in onCreate, which calls applyLabels.
 */
public class EndPatrolDialog extends Activity implements TranslationHost
{
    public TextView startHead, syncText;
    public Button saveButton,cancelButton;
    public String patrolId;
    public String propertyId;

    public EndPatrolDialog() {
    }

    /**
     * onCreate overwrites this default with the intent extra, which may be null. Only the exact
     * value "progress" changes behaviour; null and every other value take the non-progress path.
     */
    public String tagStatus ="Non Progress";
    public String tagNote;
    /**
     * url is either sent back in the result intent or passed on to StartPatrolDialog. tagId names
     * the schedule that goToStartPatrol updates.
     */
    public String url,tagId,sTagId;
    public static final int DEFAULT_INDEX = 0;

    /**
     * Runs on the main thread from the delayed runnable or the save button. It builds the two JSON
     * payloads and then chooses between local storage and an immediate upload.
     */
    public void savePatrol() throws JSONException {
        TagDatabase db1 = new TagDatabase(this);
        String message = "Message" + db1.getPatrolSwipes(propertyId);

        List<PatrolSwipe> patrolDetails = db1.getPatrolSwipes(propertyId);
        List<KeyValue> patrolDetails2 = new ArrayList<>();
        // The list is cast to ArrayList on each access, so getPatrolSwipes has to return an
        // ArrayList or this loop throws ClassCastException.
        for (int i = 0; i < ((ArrayList<PatrolSwipe>) patrolDetails).size(); i++) {

            KeyValue keyValue = new KeyValue();
            keyValue.key = ((ArrayList<PatrolSwipe>) patrolDetails).get(i).tagId;
            keyValue.value = ((ArrayList<PatrolSwipe>) patrolDetails).get(i).officerName;
            String time = ((ArrayList<PatrolSwipe>) patrolDetails).get(i).createdAt;
            patrolDetails2.add(keyValue);

        }

        String tagNotes = new Gson().toJson(patrolDetails2);
        tagNotes = tagNotes.replaceAll("\\\\", "");

        // The officer name is stored under "tagnotes". For example, one swipe of tag A by officer
        // X gives [{"mytagid":"A","tagnotes":"X"}]. An empty swipe list gives "[]".
        JSONArray swipeData = new JSONArray();
        for (int i = 0; i < patrolDetails2.size(); i++) {
            JSONObject swipjson = new JSONObject();
            swipjson.put("mytagid", patrolDetails2.get(i).key);
            swipjson.put("tagnotes", patrolDetails2.get(i).value);
            swipeData.put(swipjson);
        }

        TagDatabase db = new TagDatabase(EndPatrolDialog.this);
        List<PopSchedule> popSchedules=new ArrayList<>();
        String patrolEndText = "";
        String updatedAt = "";
        // A patrol in progress reports its unswiped schedules and is marked "end". Any other
        // status reports unpatrolled schedules with an empty end marker.
        if(tagStatus!=null && tagStatus.equals("progress")) {
            popSchedules = db.getUnswipedSchedules(propertyId);
            updatedAt = AppHelper.getEpochSecondsText();
            patrolEndText = "end";
        } else {
            updatedAt = AppHelper.getEpochSecondsText();
            popSchedules = db.getUnpatrolledSchedules(propertyId);
        }
        List<KeyValue> schedulesDetails = new ArrayList<>();
        for (int i = 0; i < popSchedules.size(); i++) {
            KeyValue keyValue = new KeyValue();
            keyValue.key = popSchedules.get(i).tagId;
            keyValue.value = popSchedules.get(i).tagNote;
            String date = popSchedules.get(i).timeStamp;
            schedulesDetails.add(keyValue);
        }

        String schedNotes = new Gson().toJson(schedulesDetails).toString();

        JSONArray cameraResult = new JSONArray();
        for (int i = 0; i < schedulesDetails.size(); i++) {
            JSONObject catObj = new JSONObject();
            catObj.put("mytagid", schedulesDetails.get(i).key);
            catObj.put("tagnotes", schedulesDetails.get(i).value);
            cameraResult.put(catObj);
        }
        Log.d("ARRAYDATA","savePatrolDetails: "+cameraResult.toString());

        // While unsynced items are pending, or when the app is offline, the patrol is only stored
        // locally with status "NONE".
        if (new TagDatabase(this).getUnsyncedRecords(true).size() > 0
                || !(PrefsStore.getUserOfflinePreference(this) && AppHelper.isInternetAvailable(this))) {
            // This branch runs when records are unsynced or the app is not online, so the counter
            // is bumped only in one case: online with pending unsynced records. Example: 3
            // unsynced and online stores the patrol locally and increments the number; 0 unsynced
            // and no internet stores it locally without incrementing.
            if (PrefsStore.getUserOfflinePreference(this) && AppHelper.isInternetAvailable(this)) {PrefsStore.setSwipeNumber(this, String.valueOf((Integer.parseInt(PrefsStore.getSwipeNumber(this))) + 1));}

            // Status "NONE" marks the record as not yet uploaded. The JSON arrays are passed as
            // strings.
            PatrolDetail patrolDetail = new PatrolDetail(patrolId, propertyId, " ", swipeData.toString(), cameraResult.toString(), "NONE", patrolEndText, updatedAt);
            try {
                TagDatabase db2 = new TagDatabase(this);
                db2.savePatrol(true, patrolDetail, false);

                // A patrol in progress moves straight to StartPatrolDialog instead of closing with
                // a result.
                if(tagStatus!=null && tagStatus.equals("progress")){
                        goToStartPatrol(url);
                } else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("url", url);
                    returnIntent.putExtra("popIdentifier", true);
                    // This branch is reached only when tagStatus is not "progress", so isSwipe is
                    // set to "true" here.
                    if(tagStatus!=null && tagStatus.equals("progress"))returnIntent.putExtra("isSwipe","false");
                    else returnIntent.putExtra("isSwipe","true");
                    // The caller receives result code 107 with the url, popIdentifier=true and
                    // isSwipe.
                    setResult(107, returnIntent);
                    finish();
                }
            } catch (Exception ex) {
                ex.getLocalizedMessage();
            }
        } else {
            // Without pending local items an online app sends the patrol
            if (PrefsStore.getUserOfflinePreference(this) && AppHelper.isInternetAvailable(this)) {
                PatrolDetail patrolDetail = new PatrolDetail(patrolId, propertyId, "", swipeData.toString(), cameraResult.toString(), "SYNCED",patrolEndText, updatedAt);
                new SurveyFetcher().savePatrolDetails(patrolDetail, this, new ResultCallback() {
                    @Override
                    public void onResult(boolean status, Object dataPack) {
                        // A failed upload only shows a toast. The flow below still navigates away,
                        // so the screen closes whether or not the upload succeeded.
                        if (!status) {
                            Toast t = Toast.makeText(EndPatrolDialog.this, "Failed to save the patrol.Data mismatche", Toast.LENGTH_LONG);
                            t.show();
                        }
                        if(tagStatus!=null && tagStatus.equals("progress")){
                            goToStartPatrol(url);
                        } else {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("url", url);
                            returnIntent.putExtra("popIdentifier", true);
                            if(tagStatus!=null && tagStatus.equals("progress"))returnIntent.putExtra("isSwipe","false");
                            else returnIntent.putExtra("isSwipe","true");
                            setResult(107, returnIntent);
                            finish();
                        }
                    }
                });
            }
        }
    }
    /**
     * Gives the schedule for tagId a fresh patrol id, built from a 12-character random string
     * seeded with the current epoch seconds, and marks it TRUE. It then opens StartPatrolDialog
     * with the same url and tag ids.
     */
    public void goToStartPatrol(String url){
        String currentTime1 = AppHelper.getEpochSecondsText();
        String rand = AppHelper.randomAlphanumeric(12, currentTime1);

        TagDatabase db = new TagDatabase(this);
        db.updateSchedulePatrolId(tagId, rand);
        db.updateScheduleStatus(tagId, "TRUE");
        // The save button is hidden in onCreate, so enabling it here does not make it visible.
        saveButton.setEnabled(true);
        Intent acIntent = new Intent(EndPatrolDialog.this, StartPatrolDialog.class);
        acIntent.putExtra("url", url);
        acIntent.putExtra("tagid", tagId);
        acIntent.putExtra("stagid", sTagId);
        // Request code 3 is used, but this class handles no activity result.
        startActivityForResult(acIntent, 3);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.end_patrol_dialog);

        // startTag is used only by the cancel button to restore that schedule's state.
        String startTag = getIntent().getStringExtra("startTag");
        tagId = getIntent().getStringExtra("tagid");
        sTagId = getIntent().getStringExtra("stagid");
        url = getIntent().getStringExtra("url");
        patrolId = getIntent().getStringExtra("patrolid");
        propertyId = getIntent().getStringExtra("propertyId");
        tagStatus = getIntent().getStringExtra("tagStatus");
        String tag = getIntent().getStringExtra("questionTitle");
        tagNote = getIntent().getStringExtra("tagNote");
        saveButton =findViewById(R.id.button_save);
        cancelButton =findViewById(R.id.button_cancel);

        // Does the same as the delayed runnable below. A click while that runnable is pending
        // would end the patrol twice.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ArrayList<PatrolSwipe> patrolSwipes = new ArrayList<>();
                            patrolSwipes.add(new PatrolSwipe(tagId, "", patrolId, "true", "", tagNote, propertyId, AppHelper.getEpochSecondsText()));
                            // The sync callback is empty, and savePatrol is called as soon as this
                            // call returns, without waiting for the sync's outcome.
                            new PatrolSwipe().syncPatrolSwipes(patrolSwipes, EndPatrolDialog.this, new ResultCallback() {
                                @Override
                                public void onResult(boolean status, Object dataPack) {

                                }
                            });

                    savePatrol();
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        });

        // Cancelling marks the starting schedule and its swipe as "true" again, then closes
        // without saving a patrol.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagDatabase db = new TagDatabase(EndPatrolDialog.this);
                db.updateScheduleStatus(startTag, "TRUE");
                db.updatePatrolSwipeState(startTag,"true");
                finish();
            }
        });

        Typeface mt = Typeface.createFromAsset(getAssets(), "font/Montserrat-Medium.ttf");
        Typeface mtSemi = Typeface.createFromAsset(getAssets(), "font/Montserrat-SemiBold.ttf");

        startHead = findViewById(R.id.start_head);
        syncText = findViewById(R.id.text_sync);
        startHead.setTypeface(mtSemi);
        syncText.setTypeface(mt);

        // Both buttons are hidden, so in practice the patrol is ended only by the delayed runnable
        // below.
        saveButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        // The patrol is ended automatically after a short delay
        new Handler().postDelayed(new Runnable() {
            // The Handler is created on the main thread during onCreate, so after 2500 ms this
            // runs on the UI thread. That lets savePatrol call finish and start activities
            // directly.
            public void run() {
                try {
                        ArrayList<PatrolSwipe> patrolSwipes = new ArrayList<>();
                        patrolSwipes.add(new PatrolSwipe(tagId, "", patrolId, "true", "", tagNote, propertyId, AppHelper.getEpochSecondsText()));
                        new PatrolSwipe().syncPatrolSwipes(patrolSwipes, EndPatrolDialog.this, new ResultCallback() {
                            @Override
                            public void onResult(boolean status, Object dataPack) {

                            }
                        });

                    savePatrol();
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        }, 2500);
        // en_GB keeps the layout's built-in texts. Any other locale loads the "pop" translations
        // and relabels the views once they arrive.
        if(!PrefsStore.getLocale(this).equals("en_GB")) {
            Translator t=Translator.getInstance();
            t.load("pop", this, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> values) {
                    applyLabels();
                }
            });
        }
        // Touching outside the dialog-styled window does not close it, so the automatic end cannot
        // be skipped that way.
        setFinishOnTouchOutside(false);
    }

    /**
     * Needs the views found in onCreate, so it may run only after setContentView and the
     * findViewById calls.
     */
    public final void applyLabels(){
        Translator t=Translator.getInstance();
        startHead.setText(t.translate("stop_head",getApplicationContext()));
        syncText.setText(t.translate("patrol_end_tag_msg",getApplicationContext()));
        saveButton.setText(t.translate("button_yes",getApplicationContext()));
        cancelButton.setText(t.translate("button_no",getApplicationContext()));
    }
    @Override
    public void onTranslationsReady(HashMap<String, String> values) {
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void showLoading() {

    }
}
