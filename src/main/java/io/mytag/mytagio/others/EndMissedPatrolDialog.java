/*
 * Dialog-styled activity that asks whether to end a patrol on which tags were missed. It reads the
 * patrol details from its launch intent and shows the missed-tag count. Yes forwards the details
 * to PatrolCommentDialog for a result. No marks the start tag's schedule and swipe state in
 * TagDatabase and closes. A result of 107 from the comment dialog is passed back to this
 * activity's caller. For locales other than en_GB the texts are replaced once the "pop"
 * translation set loads.
 */
package io.mytag.mytagio.others;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.api.PrefsStore;
import app.config.AppConfig;
import database.TagDatabase;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;

import io.mytag.mytagio.dev.R;

import java.util.HashMap;

public class EndMissedPatrolDialog extends Activity implements TranslationHost{
    public Button saveButton;
    public Button cancelButton;
    public TextView syncText;
    public TextView headerText;
    public String tagId;
    public String url;
    public String patrolId;
    public String questionTitle;
    public String tagNote;
    public String propertyId;
    /**
     * Used when the intent has no "missedpoints" extra, so the message then reads 0 tag(s).
     */
    public static final int defaultMissedPoints = 0;

    public EndMissedPatrolDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These locals are assigned once, so the anonymous click listeners can capture them as
        // effectively final.
        int missedPoints ;
        String startTag ;
        String stmissedtagid ;

        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; calling it after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.end_missed_patrol_dialog);
        saveButton = (Button) findViewById(R.id.button_save);
        cancelButton = (Button) findViewById(R.id.button_cancel);

        // Any missing string extra reads as null, and a missing int reads as defaultMissedPoints.
        tagId = getIntent().getStringExtra("tagid");
        url = getIntent().getStringExtra("url");
        patrolId = getIntent().getStringExtra("patrolid");
        missedPoints = getIntent().getIntExtra("missedpoints", defaultMissedPoints);
        propertyId = getIntent().getStringExtra("propertyId");
        startTag = getIntent().getStringExtra("startTag");
        questionTitle = getIntent().getStringExtra("questionTitle");
        tagNote = getIntent().getStringExtra("tagNote");
        stmissedtagid = getIntent().getStringExtra("stagid");

        // Yes keeps this activity open and starts the comment dialog with request code 3; its
        // outcome comes back through onActivityResult.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PatrolCommentDialog.class);
                intent.putExtra("tagid", tagId);
                intent.putExtra("url", url);
                intent.putExtra("missedpoints", missedPoints);
                intent.putExtra("patrolid", patrolId);
                intent.putExtra("propertyId", propertyId);
                intent.putExtra("questionTitle", questionTitle);
                intent.putExtra("tagNote", tagNote);
                startActivityForResult(intent, 3);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 // No writes the schedule status and the swipe state for startTag in two separate
                 // updates. It then finishes without setResult, so the caller receives
                 // RESULT_CANCELED.
                 TagDatabase db = new TagDatabase(EndMissedPatrolDialog.this);
                 db.updateScheduleStatus(startTag, "TRUE");
                db.updatePatrolSwipeState(startTag, "true");
                 finish();

            }
        });

        Typeface defaultFont = Typeface.createFromAsset(getAssets(), "font/Montserrat-Medium.ttf");
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "font/Montserrat-SemiBold.ttf");

        // The header and message views are looked up here, after the buttons' listeners are
        // already set.
        headerText = (TextView) findViewById(R.id.start_head);
        syncText = (TextView) findViewById(R.id.text_sync);
        headerText.setTypeface(boldFont);

        syncText.setTypeface(defaultFont);
        // For en_GB this English text stays. For other locales applyTranslations later replaces it
        // with stop_missed_text.
        syncText.setText("Do you want to end this patrol? Please note, you have missed  " + missedPoints + " tag(s)");

        if (PrefsStore.getLocale(this).equals("en_GB")) {
            if (AppConfig.offlineMode){
                // offline state is read but not acted on
            }
        } else {
            // The anonymous callback keeps a reference to this activity until loading completes,
            // then applyTranslations overwrites all four texts.
            Translator.getInstance().load("pop", this, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    if (AppConfig.offlineMode){
                        // offline state is read but not acted on
                    }
                    applyTranslations();
                }
            });
        }

        // Touching outside the window does not close it, so the user has to choose Yes or No, or
        // go back.
        setFinishOnTouchOutside(false);
    }

    /**
     * Looks up four keys with the application context and sets the header, the message and both
     * button labels. onCreate must have found the views first.
     */
    public final void applyTranslations() {
        Translator T = Translator.getInstance();
        headerText.setText(T.translate("stop_head", getApplicationContext()));
        syncText.setText(T.translate("stop_missed_text", getApplicationContext()));
        saveButton.setText(T.translate("button_yes", getApplicationContext()));
        cancelButton.setText(T.translate("button_no", getApplicationContext()));
    }

    @Override
    public void showLoading() {}

    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {}

    @Override
    public void onError(String message) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 107 with non-null data is passed on: the same code and intent go to
        // this activity's caller, and this activity finishes. Any other result leaves the dialog
        // open. The request code is not checked; 3 is the only request started here.
        if(resultCode == 107) {
            if (data != null) {
                setResult(resultCode, data);
                finish();
            }
        }
    }
}
