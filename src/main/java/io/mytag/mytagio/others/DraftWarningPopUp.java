/*
 * Modal dialog shown over an activity, with a message and one button that closes it. onCreate
 * inflates the layout, applies the Montserrat-Medium font from the activity's assets to the text
 * and the button, and wires the button to dismiss. The TranslationHost callbacks are empty.
 */
package io.mytag.mytagio.others;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.translation.TranslationHost;

import io.mytag.mytagio.dev.R;

import java.util.HashMap;

public class DraftWarningPopUp extends Dialog implements
        View.OnClickListener, TranslationHost{

    /**
     * Owner of the dialog; its assets supply the font.
     */
    public Activity activity;
    public Button saveButton;
    public TextView syncText;

    public DraftWarningPopUp(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Dismisses for button_save and ignores every other id. The button's own listener, set in
        // onCreate, also dismisses.
        switch (v.getId()) {
            case R.id.button_save:
                dismiss();
                break;
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_warning_pop_up);
        // The views must be looked up after setContentView; before it, findViewById would return
        // null.
        syncText = (TextView) findViewById(R.id.text_sync);
        saveButton = (Button) findViewById(R.id.button_save);

        // createFromAsset reads the font file each time the dialog is created, and it throws if
        // the asset path is missing.
        Typeface robotoBold = Typeface.createFromAsset(activity.getAssets(), "font/Montserrat-Medium.ttf");
        syncText.setTypeface(robotoBold);
        saveButton.setTypeface(robotoBold);



        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();

            }
        });
    }

    @Override
    public void showLoading() {}

    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {}

    @Override
    public void onError(String message) {}
}
