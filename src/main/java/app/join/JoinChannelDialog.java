/*
 * Dialog that asks for a channel code and submits it through NotificationRequests.joinChannel,
 * with a JoinCallback receiving the outcome. onCreate inflates the layout and keeps the code
 * field. For any locale other than en_GB, it loads the "broadcast" translations and relabels the
 * heading, description, hint and button. getLoader builds the loader dialog lazily, from string
 * resources for en_GB or from the "common" translations otherwise. Both submit paths show that
 * loader before sending the request. The three TranslationHost methods are empty.
 */
package app.join;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.api.PrefsStore;
import app.audit.ui.LoaderDialog;
import app.notification.api.NotificationRequests;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;

import io.mytag.mytagio.dev.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class JoinChannelDialog extends Dialog implements View.OnClickListener, TranslationHost {
    /**
     * Host activity. It is used for the loader, translation loading and the join request, while
     * getContext is used for text lookups.
     */
    public Activity activity;
    /**
     * Assigned in onCreate. The submit paths convert its text with String.valueOf.
     */
    public EditText codeInput;
    /**
     * Cached loader; it stays null until getLoader creates it.
     */
    public LoaderDialog loader;

    public JoinChannelDialog(Activity activity) {
        super(activity);
        Translator.getInstance();
        this.activity = activity;
    }

    /**
     * Creates the loader once and returns the cached one afterwards. For en_GB it is built at once
     * from resources. Otherwise it is assigned only inside the translation callback, so this call
     * returns null unless that callback has already run by the time load returns. That is why
     * every caller null-checks the result.
     */
    public final LoaderDialog getLoader() {
        if (this.loader == null) {
            // Intrinsics.areEqual compares null-safely, so a null locale takes the translated
            // branch instead of throwing.
            if (Intrinsics.areEqual(PrefsStore.getLocale(this.activity), "en_GB")) {
                Activity currentActivity = this.activity;
                this.loader = new LoaderDialog(currentActivity, currentActivity.getResources().getString(R.string.loader), this.activity.getResources().getString(R.string.loader_message));
            } else {
                Translator instance = Translator.getInstance();
                instance.load("common", this.activity, new TranslationCallback() {
                    @Override // app.translation.TranslationCallback
                    public void onLoaded(HashMap<String, String> hashMap) {
                        Translator instance = Translator.getInstance();
                        JoinChannelDialog joinChannelDialog = JoinChannelDialog.this;
                        // Uses the same "loader" and "loader_message" keys that the resource path
                        // uses.
                        joinChannelDialog.loader = new LoaderDialog(joinChannelDialog.activity, instance.translate("loader", joinChannelDialog.getContext()), instance.translate("loader_message", JoinChannelDialog.this.getContext()));
                    }
                });
            }
        }
        return this.loader;
    }

    @Override // app.translation.TranslationHost
    public void onError(String errorMessage) {
    }

    @Override // app.translation.TranslationHost
    public void onTranslationsReady(HashMap<String, String> stringsArray) {
    }

    @Override // app.translation.TranslationHost
    public void showLoading() {
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Acts only when the clicked view has the submit button id. onCreate also wires the same
        // submit steps directly onto that button.
        if (view.getId() == R.id.submit_button) {
            LoaderDialog loaderDialog = getLoader();
            if (loaderDialog != null) {
                loaderDialog.show();
            }
            EditText editText = this.codeInput;
            // The request is made with the activity, and the JoinCallback receives this dialog.
            // The request is sent whether or not a loader could be shown.
            new NotificationRequests().joinChannel(this.activity, String.valueOf(editText != null ? editText.getText() : null), new JoinCallback(this));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Feature id 1 is Window.FEATURE_NO_TITLE. Android requires window features to be
        // requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.activity_join_dialog);
        this.codeInput = (EditText) findViewById(R.id.edittext_join_code);
        Button button = (Button) findViewById(R.id.submit_button);
        PrefsStore.getLocale(getContext()).equals("en_GB");
        // English keeps the layout's built-in texts. Other locales replace them once the
        // "broadcast" strings have loaded.
        if (!PrefsStore.getLocale(getContext()).equals("en_GB")) {
            Translator instance = Translator.getInstance();
            instance.load("broadcast", this.activity, new TranslationCallback() {
                @Override // app.translation.TranslationCallback
                public void onLoaded(HashMap<String, String> hashMap) {
                    JoinChannelDialog joinChannelDialog = JoinChannelDialog.this;
                    Translator instance = Translator.getInstance();
                    // Views are looked up again inside the callback instead of reusing codeInput
                    // and the local button.
                    TextView headView = (TextView) joinChannelDialog.findViewById(R.id.textview_join_head);
                    TextView descriptionView = (TextView) joinChannelDialog.findViewById(R.id.description);
                    EditText editText = (EditText) joinChannelDialog.findViewById(R.id.edittext_join_code);
                    Button submitButton = (Button) joinChannelDialog.findViewById(R.id.submit_button);
                    headView.setText(instance.translate("join_channel_heading", joinChannelDialog.getContext()));
                    descriptionView.setText(instance.translate("join_channel_description", joinChannelDialog.getContext()));
                    editText.setHint(instance.translate("join_channel_text_note", joinChannelDialog.getContext()));
                    submitButton.setText(instance.translate("join_channel_submit", joinChannelDialog.getContext()));
                }
            });
        }
        // Shows the loader when getLoader returns one, then sends the current code text with a new
        // JoinCallback for this dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                LoaderDialog loader = JoinChannelDialog.this.getLoader();
                if (loader != null) {
                    loader.show();
                }
                EditText editText = JoinChannelDialog.this.codeInput;
                new NotificationRequests().joinChannel(JoinChannelDialog.this.activity, String.valueOf(editText != null ? editText.getText() : null), new JoinCallback(JoinChannelDialog.this));
            }
        });
    }
}
