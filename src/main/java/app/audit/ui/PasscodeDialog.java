/*
 * Dialog that switches the app lockdown on or off with a six-character passcode. onCreate derives
 * isLocked and lockState from the stored lockdown preference and wires both buttons to onClick.
 * The save button validates the entry. It then sends the entry to the lockdown endpoint through
 * submitPasscode when online, or checks it against the stored passcode in verifyPasscode when
 * offline. Success writes isLocked back as the preference; a failed server reply either wipes
 * local data or returns to the settings screen.
 */
package app.audit.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import io.mytag.mytagio.activity.SettingsViewActivity;
import io.mytag.mytagio.activity.UserOtpActivityNew;
import io.mytag.mytagio.dev.R;

import org.json.JSONObject;

import app.api.MediaUploader;
import app.api.PrefsStore;
import app.config.AppConfig;
import database.TagDatabase;
import app.media.AppHelper;

/**
 * Dialog for requesting the custom lock down passcode from user
 */
public class PasscodeDialog extends Dialog implements View.OnClickListener {

    /**
     * Sent as the "lockstatus" string: 0 when isLocked is true, 1 otherwise.
     */
    public int lockState;
    public Button confirmButton;
    public TextView lockText, lockDownText;
    public ImageView closeImage;

    public Activity activity;
    public EditText passcodeField;
    public LoaderDialog loadingDialog;
    public Boolean isLocked;

    public PasscodeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }



    /**
     * Creates the loader on first use; callers hide rather than dismiss it, so one instance serves
     * every request.
     */
    public final LoaderDialog getLoadingDialog() {
        if (loadingDialog == null) loadingDialog = new LoaderDialog(activity, "", activity.getResources().getString(R.string.message_loading));
        return loadingDialog;
    }


    /**
     * Offline check against the locally stored passcode: a match closes the dialog and saves
     * isLocked as the lockdown preference, anything else shows an error and keeps the dialog open.
     */
    public void verifyPasscode() {
        if (passcodeField.getText().toString().trim().equals(PrefsStore.getPasscode(activity))) {
            dismiss();
            PrefsStore.setAppLockdownPreference(activity, isLocked);
        } else {
            passcodeField.setError(getContext().getResources().getString(R.string.passcode_error));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button_save: {
                // The soft keyboard is toggled and the window input state set hidden before
                // validation starts.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                // Only an entry of exactly six characters after trimming passes; "12345" or
                // "1234567" gets the invalid-passcode error and no request is made.
                if (passcodeField.getText().toString().trim().length() == 0 || passcodeField.getText().toString().trim().length() != 6) {
                    passcodeField.setError(getContext().getResources().getString(R.string.invalid_passcode));
                    break;
                }

                // Locking application
                if (!isLocked) {

                    // The string "null" is what a successful unlock stores, marking that no
                    // passcode is held; with nothing to compare offline, setting one needs a
                    // connection.
                    if (PrefsStore.getPasscode(activity).equals("null")) {
                        if (AppHelper.isInternetAvailable(activity)) {
                            submitPasscode();
                        } else {
                            Toast.makeText(activity, R.string.message_internet_connection_failed, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (AppHelper.isInternetAvailable(activity)) {
                            submitPasscode();

                        } else {
                            verifyPasscode();
                        }

                    }


                } else {

                    // Unlocking if passcode matches
                    if (passcodeField.getText().toString().trim().equals(PrefsStore.getPasscode(activity))) {
                        // Reached only after the entry matched the stored passcode; online the
                        // server still confirms it, offline verifyPasscode applies the change
                        // locally.
                        if (AppHelper.isInternetAvailable(activity)) {
                            submitPasscode();
                        } else {
                            verifyPasscode();
                        }
                    } else {
                        passcodeField.setError(getContext().getResources().getString(R.string.invalid_passcode));
                        break;
                    }
                }

                break;
            }

            // Closing drops the change: it opens settings, finishes the host activity and
            // dismisses without touching stored preferences.
            case R.id.img_close: {
                Intent i = new Intent(activity, SettingsViewActivity.class);
                activity.startActivity(i);
                activity.finish();
                dismiss();
                break;
            }
        }
    }


    /**
     * Posts the passcode, the Android ID and lockState to the lockdown endpoint while the loader
     * shows. It checks connectivity itself, so offline it only shows a toast.
     */
    public final void submitPasscode() {


        if (AppHelper.isInternetAvailable(activity)) {

            getLoadingDialog().show();
            MediaUploader mediaUploader = new MediaUploader(activity);
            JSONObject _param_ = new JSONObject();

            try {
                _param_.put("passcode", passcodeField.getText().toString().trim());
                _param_.put("deviceid", Settings.Secure.getString(activity.getContentResolver(), "android_id"));
                _param_.put("lockstatus", String.valueOf(lockState));
            } catch (Exception e) {
                e.getMessage();
            }

            // 1 is the POST request method
            mediaUploader.sendJsonRequest(
                    1, AppConfig.Endpoints.lockDownEndpoint,
                    _param_, new ResultCallback() {
                        @Override
                        public void onResult(boolean success, @Nullable Object __temp) {
                            JSONObject __data = (JSONObject) __temp;

                            // Both a success flag and a non-null JSON body are needed; a
                            // successful call without a body takes the failure branch.
                            if (success && __data!=null) {

                                    getLoadingDialog().hide();
                                    dismiss();
                                    // Locking keeps the entered passcode for later offline checks;
                                    // unlocking resets it to "null", but only if the device is
                                    // still online.
                                    if (!isLocked) {
                                        PrefsStore.setPasscode(activity, passcodeField.getText().toString().trim());
                                    } else {
                                        if (AppHelper.isInternetAvailable(activity))
                                            PrefsStore.setPasscode(activity, "null");
                                    }                                    dismiss();

                                // Writes isLocked, the inverse of the value read in onCreate, so a
                                // completed submit flips the stored lockdown flag.
                                PrefsStore.setAppLockdownPreference(activity, isLocked);

                            } else{

                                String message = AppHelper.getStringOrEmpty(__data, "text");


                                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                // A message containing "retired" signs the device out: preferences
                                // and all database tables are cleared and the OTP screen opens
                                // with FLAG_ACTIVITY_CLEAR_TOP.
                                if (message.contains("retired")) {
                                    PrefsStore.clearAll(activity);
                                    Intent intent = new Intent(activity, UserOtpActivityNew.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    TagDatabase database = new TagDatabase(activity);
                                    database.clearAllTables();
                                    getLoadingDialog().hide();
                                    activity.startActivity(intent);
                                    activity.finish();
                                    dismiss();
                                } else {
                                    // Any other failure counts as a mismatch: settings reopens and
                                    // the preference is written as !isLocked, the value read in
                                    // onCreate, so the lockdown state is unchanged.
                                    Toast.makeText(activity, getContext().getResources().getString(R.string.passcode_mismatch), Toast.LENGTH_SHORT).show();
                                    Intent i = new Intent(activity, SettingsViewActivity.class);
                                    activity.startActivity(i);
                                    PrefsStore.setAppLockdownPreference(activity, !isLocked);
                                    getLoadingDialog().hide();
                                    dismiss();
                                    activity.finish();
                                }
                            }
                        }
                    });

        } else {
            Toast.makeText(activity, R.string.message_internet_connection_failed, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_box_lock_app);
        passcodeField = findViewById(R.id.editText_passcode);
        confirmButton = findViewById(R.id.button_save);
        closeImage = findViewById(R.id.img_close);

        // Example: a stored preference of false gives isLocked true, lockState 0 and the
        // deactivate label; a stored true gives isLocked false, lockState 1 and the activate
        // label.
        isLocked = !PrefsStore.getAppLockdownPreference(activity);
        lockState = isLocked ? 0 : 1;
        confirmButton.setText(isLocked ? activity.getString(R.string.lock_down_button_deactivate_text) : activity.getString(R.string.lock_down_button_activate_text));
        final Typeface font = Typeface.createFromAsset(activity.getAssets(), "font/Montserrat-Medium.ttf");
        passcodeField.setTypeface(font);

        lockDownText = findViewById(R.id.text_lock_down);
        lockText = findViewById(R.id.lock_text);
        lockDownText.setTypeface(font);
        lockText.setTypeface(font);
        confirmButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }
}
