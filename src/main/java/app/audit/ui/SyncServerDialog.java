/*
 * Confirmation dialog for syncing with the server. Save resets the stored swipe number to "0",
 * starts a SyncQueue sync for the owning activity and closes the dialog, while Cancel only closes
 * it. onCreate sets up the views, fonts and button listeners. For locales other than en_GB it
 * loads the "home" translations and relabels the title, warning text and both buttons once they
 * arrive.
 */
package app.audit.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.api.PrefsStore;
import app.api.SyncQueue;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;

import io.mytag.mytagio.dev.R;

import java.util.HashMap;

/**
 * The TranslationHost callbacks are left empty; the translated labels arrive through the callback
 * passed to Translator.load.
 */
public class SyncServerDialog extends Dialog implements View.OnClickListener, TranslationHost {
    public TextView syncServerLabel;
    public TextView syncTextLabel;
    public Button cancelButton;
    public Button saveButton;
    public Activity activity;

    public SyncServerDialog(Activity activity2) {

        super(activity2);
        this.activity = activity2;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_save) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is FEATURE_NO_TITLE, and it must be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.sync_with_server);


        this.saveButton = (Button) findViewById(R.id.button_save);
        this.cancelButton = (Button) findViewById(R.id.button_cancel);

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe number is reset to "0" before startSync is called, and the dialog
                // closes afterwards.
                PrefsStore.setSwipeNumber(SyncServerDialog.this.getContext(), String.valueOf(0));
                new SyncQueue(SyncServerDialog.this.activity).startSync();
               dismiss();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Both fonts are loaded from the assets of the owning activity, so that activity must
        // bundle these font files.
        Typeface Monserrat_Medium = Typeface.createFromAsset(this.activity.getAssets(), "font/Montserrat-Medium.ttf");
        Typeface Monserrat_SemiBold = Typeface.createFromAsset(this.activity.getAssets(), "font/Montserrat-SemiBold.ttf");
        this.syncServerLabel = findViewById(R.id.sync_server);
        this.syncTextLabel = findViewById(R.id.text_sync);
        this.syncServerLabel.setTypeface(Monserrat_SemiBold);
        this.syncTextLabel.setTypeface(Monserrat_Medium);

        // In en_GB the layout's own texts stay. Otherwise all four labels switch when the
        // asynchronous load calls onLoaded.
        if (!PrefsStore.getLocale(getContext()).equals("en_GB")) {
            Translator.getInstance().load("home", this.activity, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    Translator translator = Translator.getInstance();
                    SyncServerDialog.this.syncServerLabel.setText(translator.translate("text_sync_server", SyncServerDialog.this.getContext()));
                    SyncServerDialog.this.cancelButton.setText(translator.translate("btn_guard_cancel", SyncServerDialog.this.getContext()));
                    SyncServerDialog.this.saveButton.setText(translator.translate("btn_guard_save", SyncServerDialog.this.getContext()));
                    SyncServerDialog.this.syncTextLabel.setText(translator.translate("sync_warning", SyncServerDialog.this.getContext()));
                    translator.translate("sync_warning", SyncServerDialog.this.getContext());
                }
            });
        } else {
        }

    }

    @Override
    public void showLoading() {
    }

    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {
    }

    @Override
    public void onError(String error) {
    }
}
