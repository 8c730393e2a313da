/*
 * Activity shown as a dialog that asks whether to start a new patrol at a tag; PatrolCommentDialog
 * opens it with request code 3. Yes reads the tag's stored patrol id, type, note and property id
 * and syncs one swipe for it. No resets the tag's schedule and swipe state and returns result 104,
 * which PatrolCommentDialog passes to its own caller. For locales other than en_GB, the labels are
 * replaced once the "pop" translations load.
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

import app.audit.ui.PatrolDialogResultListener;
import app.api.PrefsStore;
import database.TagDatabase;
import app.media.AppHelper;
import app.survey.model2.PatrolSwipe;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;

import io.mytag.mytagio.dev.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Confirmation dialog asking the officer whether a new patrol should be started.
 *
 * If YES → records a new swipe for the tag.
 * If NO  → resets the tag's patrol state and returns to the previous screen.
 */
public class StartPatrolDialog extends Activity implements TranslationHost {

    /** UI Components */
    public Button saveButton;
    public Button cancelButton;
    public TextView headText;
    public TextView startText;

    /** Intent values */
    public String url;
    /**
     * Both tag ids come from the intent; tagId is the key for every database lookup and update in
     * this class.
     */
    public String tagId;
    public String stagId;

    // ----------------------------------------------------------------------
    // Activity Lifecycle
    // ----------------------------------------------------------------------

    @Override
    public void onCreate(Bundle b) {

        super.onCreate(b);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.start_patrol_dialog);

        saveButton = (Button) findViewById(R.id.button_save);
        cancelButton = (Button) findViewById(R.id.button_cancel);

        // read the intent extras
        url = getIntent().getStringExtra("url");
        tagId = getIntent().getStringExtra("tagid");
        stagId = getIntent().getStringExtra("stagid");

        // start patrol
        saveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each lookup takes the first row for tagId; an empty result makes get(0)
                        // throw IndexOutOfBoundsException. The patrol id read here is the one
                        // openStartPatrolDialog wrote just before launching this dialog.
                        TagDatabase tagDb = new TagDatabase(StartPatrolDialog.this);

                        final String patrolId =
                                tagDb.getPatrolIds(tagId)
                                        .get(0);

                        // get tag type
                        final String tagType =
                                tagDb.getTagTypes(tagId)
                                        .get(0);
                        final String tagNote =
                                tagDb.getTagNotes(tagId)
                                        .get(0);

                        final String propertyId =
                                tagDb.getPropertyIds(tagId)
                                        .get(0);

                        final ArrayList<PatrolSwipe> tags = new ArrayList<>();

                        // Unlike the swipe saved by PatrolCommentDialog, this one carries the
                        // scanned stagId and the stored tag type.
                        final PatrolSwipe patrolSwipe =
                                new PatrolSwipe(
                                        tagId,
                                        stagId,
                                        patrolId,
                                        "true",
                                        tagType,
                                        tagNote,
                                        propertyId,
                                        AppHelper.getEpochSecondsText());

                        tags.add(patrolSwipe);

                        PatrolSwipe patrolSwipes = new PatrolSwipe();
                        // No context is passed. The result goes to a PatrolDialogResultListener
                        // built on this activity, and this handler neither sets a result nor
                        // finishes.
                        patrolSwipes.syncPatrolSwipes(tags, null, new PatrolDialogResultListener(StartPatrolDialog.this));
                    }
                });

        // Cancel
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        TagDatabase tagDb = new TagDatabase(StartPatrolDialog.this);

                        // reset the schedule status and the swipe's is_swipe flag

                        tagDb.updateScheduleStatus(tagId, "FALSE");
                        // Sets the stored swipe state for tagId back to "false", paired with the
                        // schedule status reset just above it.
                        tagDb.updatePatrolSwipeState(tagId, "false");
                        Intent intent = new Intent();
                        intent.putExtra("url", url);
                        intent.putExtra("popIdentifier", true);
                        // isSwipe is the text "true", not a boolean, matching what
                        // PatrolCommentDialog sends on its own return path.
                        intent.putExtra("isSwipe", "true");
                        // Code 104 is one of the two codes PatrolCommentDialog forwards, so this
                        // result reaches the screen behind it.
                        setResult(104, intent);
                        finish();
                    }
                });

        // Both faces load from assets; SemiBold goes to the heading and Medium to the body text.
        Typeface montserratMedium =
                Typeface.createFromAsset(getAssets(), "font/Montserrat-Medium.ttf");

        Typeface montserratSemiBold =
                Typeface.createFromAsset(getAssets(), "font/Montserrat-SemiBold.ttf");

        // These views must be found before updateLabels can run, since it writes to them.
        headText = (TextView) findViewById(R.id.start_head);
        startText = (TextView) findViewById(R.id.text_start);

        headText.setTypeface(montserratSemiBold);
        startText.setTypeface(montserratMedium);

        // load translations unless the preferred locale is English
        if (!PrefsStore.getLocale(this).equals("en_GB")) {
            // Loads asynchronously, so the layout's text shows until updateLabels replaces all
            // four labels.
            Translator.getInstance().load("pop", this, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    updateLabels(); // Re-apply UI labels
                }
            });
        }

        // Touches outside the dialog window do not close it, so the user must choose Yes or No.
        this.setFinishOnTouchOutside(false);
    }

    /**
     * Updates UI labels after translations are loaded.
     */
    public final void updateLabels() {

        Translator t = Translator.getInstance();
        // Each key is looked up through the app context.
        headText.setText(t.translate("start_head", getApplicationContext()));
        t.translate("start_head", getApplicationContext());

        startText.setText(t.translate("start_text", getApplicationContext()));
        saveButton.setText(t.translate("button_yes", getApplicationContext()));
        cancelButton.setText(t.translate("button_no", getApplicationContext()));
    }

    // ----------------------------------------------------------------------
    // TranslationHost Interface Implementation
    // ----------------------------------------------------------------------

    @Override
    public void showLoading() {
    }

    /**
     * Empty; labels change only through the TranslationCallback registered in onCreate.
     */
    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {
    }

    /**
     * Empty, so a failed load leaves the layout's original labels in place.
     */
    @Override
    public void onError(String message) {
    }
}
