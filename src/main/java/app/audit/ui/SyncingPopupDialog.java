/*
 * Informational dialog saying that a sync is in progress. It shows a title and a message in
 * Montserrat fonts. For locales other than en_GB it replaces both with the "syncing_popup" and
 * "syncing_popup_msg" translations once the "home" set loads.
 */
package app.audit.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.api.PrefsStore;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;

import io.mytag.mytagio.dev.R;

import java.util.HashMap;

public class SyncingPopupDialog extends Dialog implements View.OnClickListener, TranslationHost {
    public TextView titleLabel;
    public TextView messageLabel;
    public Activity activity;

    public SyncingPopupDialog(Activity activity2) {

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
        setContentView(R.layout.syncing_popup);

        Typeface Monserrat_Medium = Typeface.createFromAsset(this.activity.getAssets(), "font/Montserrat-Medium.ttf");
        Typeface Monserrat_SemiBold = Typeface.createFromAsset(this.activity.getAssets(), "font/Montserrat-SemiBold.ttf");
        // The syncing_popup layout reuses the sync_server and text_sync ids for its title and
        // message.
        this.titleLabel = findViewById(R.id.sync_server);
        this.messageLabel = findViewById(R.id.text_sync);
        this.titleLabel.setTypeface(Monserrat_SemiBold);
        this.messageLabel.setTypeface(Monserrat_Medium);

        // In en_GB the layout texts stay. Otherwise both labels change only after the asynchronous
        // load calls onLoaded.
        if (!PrefsStore.getLocale(getContext()).equals("en_GB")) {
            Translator.getInstance().load("home", this.activity, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    Translator translator = Translator.getInstance();
                    SyncingPopupDialog.this.titleLabel.setText(translator.translate("syncing_popup", SyncingPopupDialog.this.getContext()));
                    SyncingPopupDialog.this.messageLabel.setText(translator.translate("syncing_popup_msg", SyncingPopupDialog.this.getContext()));
                    translator.translate("sync_warning", SyncingPopupDialog.this.getContext());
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
