/*
 * Runs a screen that takes a six-digit code and registers this device with a server. The code
 * comes from six one-character fields, read when the confirm button is tapped, or from the
 * launching intent's data URL, which onCreate parses and submits at once. onCreate sets the theme
 * and binds the views. It also wires the fields with text watchers and delete-key listeners that
 * move focus and a highlight colour forward and back. submitOtp checks the code length and
 * permissions, builds a JSON body with device details and a push token, and posts it through a
 * lazily created Volley queue; OtpVerifyCallback receives the outcome. NFC foreground dispatch is
 * switched on in onResume and off in onPause.
 */
package io.mytag.mytagio.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.api.ErrorResponseListener;
import app.api.JsonSuccessListener;
import app.api.MediaUploader;
import app.api.NoCacheJsonRequest;
import app.api.PrefsStore;
import app.activity.callback.OtpVerifyCallback;
import app.config.AppConfig;
import app.permission.PermissionsKt;
import app.audit.ui.LoaderDialog;
import app.media.AppHelper;

import com.google.android.material.snackbar.Snackbar;

import io.mytag.mytagio.dev.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class UserOtpActivityNew extends AppCompatActivity {
    public static final int DEFAULT_FLAGS = 0;

    
    /**
     * The six digit fields, in order. Watchers move forward from 1 to 6 as each field gets a
     * character, and delete-key listeners move back from 6 to 1.
     */
    public EditText otpDigit1, otpDigit2, otpDigit3, otpDigit4, otpDigit5, otpDigit6;
    /**
     * The code being verified. The confirm button writes it by joining the six fields, the intent
     * URL parse in onCreate writes it from the decoded query, and submitOtp reads it.
     */
    public String otpCode;
    /**
     * Anchor view for snackbars, looked up again on every showSnackbar call.
     */
    public ConstraintLayout rootLayout;
    /**
     * Created on first use by getProgressDialog and then reused for later submissions.
     */
    public LoaderDialog progressDialog;
    /**
     * Null when the device has no NFC hardware; onResume and onPause still pass it to AppHelper,
     * each inside a try block.
     */
    public NfcAdapter nfcAdapter;
    /**
     * Set in onCreate from the stored theme choice; showSnackbar uses it to pick background and
     * text colours.
     */
    public boolean darkTheme=false;

    /**
     * deviceType, deviceId and osVersion are filled in onCreate and sent as "type", "deviceid" and
     * "osversion" in the request body.
     */
    public String deviceType;
    public String deviceId;
    public String osVersion;

    public int sdkVersion;
    public Button confirmButton;
    /**
     * Panel that submitOtp shows when permissions are missing; the cancel and no-permission
     * buttons both hide it.
     */
    public LinearLayout noPermissionLayout;
    public Button noPermissionButton;
    public Button cancelButton;

    /**
     * Starts empty. submitOtp stores a freshly fetched token here when preferences hold an empty
     * one.
     */
    public String fcmToken="";

    /**
     * Created on the first request and kept, so later submissions share one queue built from the
     * application context.
     */
    private RequestQueue requestQueue;


    /**
     * Sets up theme, views and listeners, and may forward a logged-in user to the dashboard. It
     * may also auto-submit a code carried in the intent's data URL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so the inflated layout uses that theme's
        // attributes.
        if(PrefsStore.getThemeStatus(this)) {
            setTheme(R.style.DarkTheme);
            darkTheme = true ;
        }
        else {
            setTheme(R.style.LightTheme);
            darkTheme = false ;
        }
        setContentView(R.layout.activity_user_otp_new);
        getSupportActionBar().hide();
        getIntent().getDataString();


               otpDigit1 = findViewById(R.id.editText1);
               otpDigit2 = findViewById(R.id.editText2);
               otpDigit3 = findViewById(R.id.editText3);
               otpDigit4 = findViewById(R.id.editText4);
               otpDigit5 = findViewById(R.id.editText5);
               otpDigit6 = findViewById(R.id.editText6);
                getSupportActionBar().hide();

                String versionRelease = Build.VERSION.RELEASE;
               sdkVersion =  Build.VERSION.SDK_INT;
               deviceType = "android";
               // ANDROID_ID is a per-device identifier from the platform settings, sent as
               // "deviceid".
               deviceId = Settings.Secure.getString(getContentResolver(),   Settings.Secure.ANDROID_ID);
                osVersion = AppHelper.getAndroidVersion();

                confirmButton=(Button)findViewById(R.id.button_otp_confirm) ;
                noPermissionLayout=(LinearLayout)findViewById(R.id.no_permission_layout) ;

                // Starts the runtime permission request as soon as the screen opens, with request
                // code 101.
                PermissionsKt.requestPermissions(UserOtpActivityNew.this, 101);
                noPermissionButton=findViewById(R.id.no_permission_button);
                cancelButton=(Button) findViewById(R.id.cancel_button);
                // Cancel only hides the panel; it does not change permissions or retry the
                // submission.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        noPermissionLayout.setVisibility(View.GONE);
                    }
                });

                // If every permission is now granted the panel simply closes. Otherwise the app's
                // system details page opens for this package so the user can grant them by hand.
                noPermissionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        if(PermissionsKt.hasAllPermissions(getApplicationContext()))
                        {
                            noPermissionLayout.setVisibility(View.GONE);
                        }else{
                            noPermissionLayout.setVisibility(View.GONE);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }
                    }
                });


                // Internet is checked before the code is assembled. The six fields are joined in
                // order, so "1","2","3","4","5","6" gives "123456". A blank field adds nothing, so
                // one empty field yields five characters, which submitOtp then handles through its
                // length check.
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if (AppHelper.isInternetAvailable(UserOtpActivityNew.this))
                        {
                            otpCode=otpDigit1.getText().toString()+otpDigit2.getText().toString()+otpDigit3.getText().toString()+otpDigit4.getText().toString()+otpDigit5.getText().toString()+otpDigit6.getText().toString();
                            Log.d("userOtpbug","new");
                            submitOtp();
                        } else {
                            showSnackbar(
                                    getString(R.string.message_internet_connection_failed));
                        }

                    }
                });

               String existingSOSNumber =  PrefsStore.getSosNumber(this);

               SharedPreferences prefs = getSharedPreferences("SHARED_PREFERENCE_IO_TAG", MODE_PRIVATE);
               String initialMyTagState =  prefs.getString("INIT_LOCATION_NAME","");
               PrefsStore.getUserAuthorizationToken(this);
               // A stored authorization token counts as logged in. NEW_TASK with CLEAR_TASK starts
               // the dashboard in a fresh task, but onCreate keeps running, so the listeners below
               // are still attached.
               boolean isLoggedIn =  PrefsStore.getUserAuthorizationToken(this)!=null ;
                if (isLoggedIn) {
                    Intent startVehicleMonitorIntent = new Intent(this,HomeDashboardView.class);
                    startVehicleMonitorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(startVehicleMonitorIntent);
                }
                     if (getIntent().getDataString() != null) {
                         String url = getIntent().getDataString();
                         // A URL without "?", a decoded text without "=", or a code shorter than
                         // six characters in fillOtpDigits throws ArrayIndexOutOfBoundsException.
                         // A null decode result throws NullPointerException. Both end in the catch
                         // below with a toast, and nothing is submitted.
                         try {
                             String[] temp = url.split("\\?");
                             String domain_name = temp[0];
                             String decodedString = AppHelper.decodeBase64(temp[1]);
                             String[] temp2 = decodedString.split("=");
                             String label_name = temp2[0];
                             otpCode = temp2[1];
                             // Runs before the text watchers are attached further down, so filling
                             // the fields here does not trigger their focus-moving logic.
                             fillOtpDigits(otpCode);
                             submitOtp();
                         } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                             e.printStackTrace();
                             e.getLocalizedMessage();
                             String url_error = getResources().getString(R.string.error_url) + e.getLocalizedMessage();
                             Toast.makeText(this, url_error, Toast.LENGTH_LONG).show();
                         }
                     }
                // The highlight colour marks the active field: colorPrimary2 for the field
                // awaiting input, backgroundColorGrey once it is filled.
                otpDigit1.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2), PorterDuff.Mode.SRC_ATOP);
                otpDigit1.requestFocus();
                // When field 1 gets one character, it turns grey and focus and highlight pass to
                // field 2. Emptying field 1 does nothing here because there is no earlier field.
                otpDigit1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable editable) {
                if (editable.length() == 1) {
                    otpDigit1.getBackground().mutate().setColorFilter(getResources().getColor(R.color.backgroundColorGrey), PorterDuff.Mode.SRC_ATOP);
                    otpDigit2.requestFocus();
                    otpDigit2.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2), PorterDuff.Mode.SRC_ATOP);
                }
                else if (editable.length() == 0) {
                }
                } });

                // Fields 2 to 5 follow one pattern: one character moves focus and highlight to the
                // next field, and becoming empty moves focus back to the previous one.
                otpDigit2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void afterTextChanged(Editable editable) {
                // This also fires when a delete-key listener calls clear(). That is why those
                // listeners call requestFocus after clearing: it overrides the jump back that this
                // branch makes.
                if (editable.length() == 1) {
                    otpDigit2.getBackground().mutate().setColorFilter(getResources().getColor(R.color.backgroundColorGrey), PorterDuff.Mode.SRC_ATOP);
                    otpDigit3.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2), PorterDuff.Mode.SRC_ATOP);
                    otpDigit3.requestFocus();
                }
                else if (editable.length() == 0) {
                    otpDigit1.requestFocus();
                }
                }
                });

                otpDigit3.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void afterTextChanged(Editable editable) {
                if (editable.length() == 1) {
                    otpDigit3.getBackground().mutate().setColorFilter(getResources().getColor(R.color.backgroundColorGrey), PorterDuff.Mode.SRC_ATOP);
                    otpDigit4.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2), PorterDuff.Mode.SRC_ATOP);
                    otpDigit4.requestFocus();
                }
                else if (editable.length() == 0) {
                    otpDigit2.requestFocus();
                }
                } });

                otpDigit4.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void afterTextChanged(Editable editable) {
                if (editable.length() == 1) {
                    otpDigit4.getBackground().mutate().setColorFilter(getResources().getColor(R.color.backgroundColorGrey), PorterDuff.Mode.SRC_ATOP);
                    otpDigit5.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2), PorterDuff.Mode.SRC_ATOP);
                    otpDigit5.requestFocus();
                }
                else if (editable.length() == 0) {
                    otpDigit3.requestFocus();
                }
                } });

                otpDigit5.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void afterTextChanged(Editable editable) {
                if (editable.length() == 1) {
                    otpDigit5.getBackground().mutate().setColorFilter(getResources().getColor(R.color.backgroundColorGrey), PorterDuff.Mode.SRC_ATOP);
                    otpDigit6.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2), PorterDuff.Mode.SRC_ATOP);
                    otpDigit6.requestFocus();
                }
                else if (editable.length() == 0) {
                    otpDigit4.requestFocus();
                }
                } });

                // Field 6 is the last one, so a character only greys it, and clearing it sends
                // focus back to field 5.
                otpDigit6.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void afterTextChanged(Editable editable) {
                if (editable.length() == 1) {
                    otpDigit6.getBackground().mutate().setColorFilter(getResources().getColor(R.color.backgroundColorGrey), PorterDuff.Mode.SRC_ATOP);
                }
                else if (editable.length() == 0) {
                    otpDigit5.requestFocus();
                }
                } });

                // Delete on field 1 clears it and keeps focus and highlight there. Returning false
                // on ACTION_DOWN lets the field's own key handling still run, while other actions
                // such as ACTION_UP return true and are consumed here.
                otpDigit1.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_DEL) {
                             /*
                              * Perform action on key press
                              */
                                otpDigit1.getText().clear();
                                otpDigit1.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2), PorterDuff.Mode.SRC_ATOP);
                                otpDigit1.requestFocus();
                                return false;
                            } else {
                                return false;
                            /*
                             * Do not perform action otherwise
                             */
                            }
                        } else {
                            return true;
                        /*
                         * Do not perform action otherwise
                         */
                        }
                    }

                });

                // Delete on field 2 depends on whether it is empty. If it is, field 1 is cleared
                // and gets focus and highlight, and field 2 turns grey. Otherwise field 2 clears
                // itself and keeps focus. For example, field 1 = "4", field 2 empty, focus on 2:
                // Delete leaves both empty with focus on 1.
                otpDigit2.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_DEL) {
                                /*
                                 * Perform action on key press
                                 */
                                if(otpDigit2.getText().toString().equals("")){
                                    otpDigit1.getText().clear();
                                    otpDigit1.requestFocus();
                                    otpDigit1.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2), PorterDuff.Mode.SRC_ATOP);
                                    otpDigit2.getBackground().mutate().setColorFilter(getResources().getColor(R.color.backgroundColorGrey), PorterDuff.Mode.SRC_ATOP);
                                }
                                else{
                                    // clear() fires field 2's watcher, which moves focus to field
                                    // 1. The requestFocus that follows pulls focus back to field
                                    // 2.
                                    otpDigit2.getText().clear();
                                    otpDigit2.requestFocus();
                                    otpDigit2.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2), PorterDuff.Mode.SRC_ATOP);
                                }

                                return false;
                            } else {
                                return false;
                                /*
                                 * Do not perform action otherwise
                                 */
                            }
                        } else {
                            return true;
                            /*
                             * Do not perform action otherwise
                             */
                        }
                    }

                });

                // Same delete rule as field 2, one position on: an empty field 3 clears field 3's
                // predecessor and moves there, otherwise field 3 clears itself.
                otpDigit3.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_DEL) {
                                /*
                                 * Perform action on key press
                                 */
                                if(otpDigit3.getText().toString().equals("")) {
                                    otpDigit2.getText().clear();
                                    otpDigit2.requestFocus();
                                    otpDigit2.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2), PorterDuff.Mode.SRC_ATOP);
                                    otpDigit3.getBackground().mutate().setColorFilter(getResources().getColor(R.color.backgroundColorGrey), PorterDuff.Mode.SRC_ATOP);
                                }
                                else{
                                    otpDigit3.getText().clear();
                                    otpDigit3.requestFocus();
                                    otpDigit3.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2), PorterDuff.Mode.SRC_ATOP);
                                }

                                return false;
                            } else {
                                return false;
                                /*
                                 * Do not perform action otherwise
                                 */
                            }
                        } else {
                            return true;
                            /*
                             * Do not perform action otherwise
                             */
                        }
                    }

                });

                // Same delete rule for field 4, falling back to field 3 when empty.
                otpDigit4.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_DEL) {
                                /*
                                 * Perform action on key press
                                 */
                                if(otpDigit4.getText().toString().equals("")) {
                                    otpDigit3.getText().clear();
                                    otpDigit3.requestFocus();
                                    otpDigit3.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2), PorterDuff.Mode.SRC_ATOP);
                                    otpDigit4.getBackground().mutate().setColorFilter(getResources().getColor(R.color.backgroundColorGrey), PorterDuff.Mode.SRC_ATOP);
                                }
                                else{
                                    otpDigit4.getText().clear();
                                    otpDigit4.requestFocus();
                                    otpDigit4.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2), PorterDuff.Mode.SRC_ATOP);
                                }


                                return false;
                            } else {
                                return false;
                                /*
                                 * Do not perform action otherwise
                                 */
                            }
                        } else {
                            return true;
                            /*
                             * Do not perform action otherwise
                             */
                        }
                    }

                });

                // Same delete rule for field 5, falling back to field 4 when empty.
                otpDigit5.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_DEL) {
                                /*
                                 * Perform action on key press
                                 */
                                if(otpDigit5.getText().toString().equals("")) {

                                    otpDigit4.getText().clear();
                                    otpDigit4.requestFocus();
                                    otpDigit4.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2), PorterDuff.Mode.SRC_ATOP);
                                    otpDigit5.getBackground().mutate().setColorFilter(getResources().getColor(R.color.backgroundColorGrey), PorterDuff.Mode.SRC_ATOP);
                                }
                                else{
                                    otpDigit5.getText().clear();
                                    otpDigit5.requestFocus();
                                    otpDigit5.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2), PorterDuff.Mode.SRC_ATOP);
                                }


                                return false;
                            } else {
                                return false;
                                /*
                                 * Do not perform action otherwise
                                 */
                            }
                        } else {
                            return true;
                            /*
                             * Do not perform action otherwise
                             */
                        }
                    }

                });

                // Same delete rule for field 6, falling back to field 5 when empty.
                otpDigit6.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_DEL) {
                                /*
                                 * Perform action on key press
                                 */
                                if(otpDigit6.getText().toString().equals("")) {

                                    otpDigit5.getText().clear();
                                    otpDigit5.requestFocus();
                                    otpDigit5.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2), PorterDuff.Mode.SRC_ATOP);
                                    otpDigit6.getBackground().mutate().setColorFilter(getResources().getColor(R.color.backgroundColorGrey), PorterDuff.Mode.SRC_ATOP);
                                }
                                else{
                                    otpDigit6.getText().clear();
                                    otpDigit6.requestFocus();
                                    otpDigit6.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2), PorterDuff.Mode.SRC_ATOP);
                                }

                                return false;
                            } else {
                                return false;
                                /*
                                 * Do not perform action otherwise
                                 */
                            }
                        } else {
                            return true;
                            /*
                             * Do not perform action otherwise
                             */
                        }
                    }

                });

                // getDefaultAdapter returns null without NFC hardware. The screen still works for
                // typed codes and only shows a warning.
                nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter == null)
            {
                showSnackbar(getResources().getString(R.string.nfc_warning));
            }

    }

    /**
     * A new intent with data only prompts the user with a message. Unlike onCreate, it does not
     * parse or submit the URL, and since setIntent is not called, getIntent() still returns the
     * launch intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.e("onNewIntent", "1");
        super.onNewIntent(intent);
        Log.e("onNewIntent", "2");
        intent.getDataString();
        if (intent.getDataString() != null) {
            showSnackbar(getResources().getString(R.string.swipe_msg));
        }

    }
    /**
     * Foreground dispatch is enabled on every resume so NFC intents go to this activity while it
     * is in front. Any exception, such as one from a null adapter, is swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            AppHelper.enableNfcForeground(this, nfcAdapter, false);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Validates otpCode, checks permissions, then posts the registration request. It returns right
     * after queueing, and the result arrives later on OtpVerifyCallback through the success and
     * error listeners. Without permissions it logs each permission state and shows the
     * no-permission panel instead.
     */
    public final void submitOtp() {

                if (AppHelper.hasMinLength(otpCode, 6))
                {
                    if(PermissionsKt.hasAllPermissions(getApplicationContext()))
                    {
                        // The dialog comes from getProgressDialog, so repeated submissions reuse
                        // one instance.
                        getProgressDialog().show();
                        MediaUploader mediaUploader = new MediaUploader(UserOtpActivityNew.this);
                        JSONObject jsonBodyObj = new JSONObject();
                        // If any put throws, the keys after it are skipped. The request is still
                        // sent with whatever was added before the failure.
                        try {
                            jsonBodyObj.put("mytagcode", otpCode);
                            jsonBodyObj.put("version",AppHelper.getAppVersionName(UserOtpActivityNew.this));
                            jsonBodyObj.put("type", deviceType);
                            jsonBodyObj.put("appref", "Deadzone");
                            jsonBodyObj.put("apprefcode", "ADD02");
                            jsonBodyObj.put("deviceid", deviceId);
                            jsonBodyObj.put("osversion", osVersion);

                            String registerId;
                            // A stored token of "" means none is saved yet. In that case a token
                            // is fetched through AppHelper and kept in fcmToken; otherwise the
                            // stored value is sent.
                            if(PrefsStore.getFcmToken(UserOtpActivityNew.this).equals("")) {
                                registerId = AppHelper.fetchFcmToken(UserOtpActivityNew.this);
                                fcmToken = registerId;
                            } else {
                                registerId = PrefsStore.getFcmToken(UserOtpActivityNew.this);
                            }

                            jsonBodyObj.put("fcmregid", registerId);

                        } catch(Exception e) {
                            e.getMessage();
                        }
                        // The same callback is given to both listeners and is also called directly
                        // with false if building or queueing the request throws.
                        OtpVerifyCallback otpVerifyCallback = new OtpVerifyCallback(UserOtpActivityNew.this);
                        String url = AppConfig.Endpoints.registerDeviceEndpoint;
                        try {
                            jsonBodyObj.toString();
                            // Method code 1 is POST in Volley's Request.Method constants.
                            Request<JSONObject> jsonReq = new NoCacheJsonRequest(mediaUploader, 1,
                                            url,
                                            jsonBodyObj
                                    , new JsonSuccessListener(mediaUploader,otpVerifyCallback), new ErrorResponseListener(mediaUploader,otpVerifyCallback));
                            // The timeout is 8000 ms with 2 retries and a backoff multiplier of
                            // 1.0. The timeout never grows, so the worst case is three attempts of
                            // 8000 ms each, about 24 seconds before the error listener runs.
                            jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                                    8000,
                                    2, 1.0f));
                            if (requestQueue == null) {
                                requestQueue = Volley.newRequestQueue(mediaUploader.context.getApplicationContext());
                            }
                            // Caching is turned off so each submission reaches the server instead
                            // of being answered from a stored response.
                            jsonReq.setShouldCache(false);
                            requestQueue.add(jsonReq);
                        }catch (Exception e){
                            e.getLocalizedMessage();
                            otpVerifyCallback.onResult(false, "Failed, Exception");
                        }
                    }
                    else{
                        // Each permission is checked separately only to log its state. In these
                        // results 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
                        int check1= ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        int check2= ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                        int check3= ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.CALL_PHONE");
                        int check4= ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.POST_NOTIFICATIONS");
                        int check5= ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);

                        int check6= ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
                        int check7= ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
                        int check8= ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
                        int check9= ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_MEDIA_IMAGES");
                        int check10= ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_MEDIA_VIDEO");
                        int check11= ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_MEDIA_AUDIO");

                        android.util.Log.e("shouldShowRationale",check1+"");
                        Log.e("shouldShowRationale1", check2+"");
                        Log.e("shouldShowRationale2", check3+"");
                        Log.e("shouldShowRationale3", check4+"");
                        Log.e("shouldShowRationale4", check5+"");

                        Log.e("shouldShowRationale5", check6+"");
                        Log.e("shouldShowRationale6", check7+"");
                        Log.e("shouldShowRationale7", check8+"");
                        Log.e("shouldShowRationale8", check9+"");
                        Log.e("shouldShowRationale9", check10+"");
                        Log.e("shouldShowRationale10", check11+"");

                        Log.e("noPermissionLayout","have no permission");
                        Log.e("noPermissionLayout","Visibility 0 - "+noPermissionLayout.getVisibility());
                        noPermissionLayout.setVisibility(View.GONE);
                        Log.e("noPermissionLayout","Visibility 1 - "+noPermissionLayout.getVisibility());

                        noPermissionLayout.setVisibility(View.INVISIBLE);
                        Log.e("noPermissionLayout","Visibility 2 - "+noPermissionLayout.getVisibility());

                        // Ends with the panel visible, so the user can open the settings page or
                        // dismiss it.
                        noPermissionLayout.setVisibility(View.VISIBLE);
                        Log.e("noPermissionLayout","Visibility 3 - "+noPermissionLayout.getVisibility());

                    }
                }
                else {
                        // An empty or all-space code gets the "enter code" message, and any other
                        // code that failed the length check gets "invalid". For example, "" shows
                        // enter_otp and "123" shows invalid_otp.
                        String otpError = otpCode.trim().length() > 0 ? getResources().getString(R.string.invalid_otp)
                                : getResources().getString(R.string.enter_otp);
                        showSnackbar(otpError);
                }
    }

    /**
     * Puts one character of code into each of the six fields, in order; characters after the sixth
     * are ignored. "123456" splits to ["1","2","3","4","5","6"] with first = 0. An empty code
     * splits to [""], which makes first = 1, so s[1] throws ArrayIndexOutOfBoundsException. Any
     * code shorter than six characters throws the same way.
     */
    public final void fillOtpDigits(String code) {
        String[] s = code.split("");
        // older runtimes put an empty element before the first character
        int first = s.length > 0 && s[0].isEmpty() ? 1 : 0;
        otpDigit1.setText(s[first]);
        otpDigit2.setText(s[first + 1]);
        otpDigit3.setText(s[first + 2]);
        otpDigit4.setText(s[first + 3]);
        otpDigit5.setText(s[first + 4]);
        otpDigit6.setText(s[first + 5]);
    }


    /**
     * Shows a long snackbar with theme-dependent colours. Dark theme uses a colorPrimary2
     * background with black text, and light theme uses a black background with white text. The
     * message is also written to the error log.
     */
    @SuppressLint("ResourceAsColor")
    public final void showSnackbar(String msg) {
        Log.e("sync ", msg);
        rootLayout = findViewById(R.id.root_linear_layout);
        Snackbar snackbar = Snackbar.make(rootLayout, msg, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(darkTheme
                ? ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary2)
                : ContextCompat.getColor(getApplicationContext(),R.color.backgroundColorBlack));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(darkTheme
                ? ContextCompat.getColor(getApplicationContext(),R.color.backgroundColorBlack)
                : ContextCompat.getColor(getApplicationContext(),R.color.textColorWhite));
        // The float overload of setTextSize uses scaled pixels, so the message size follows the
        // user's font scale.
        textView.setTextSize(12);
       // On API 23 and above the text is centred with text alignment, and on older versions with
       // horizontal gravity.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
       } else {
           textView.setGravity(Gravity.CENTER_HORIZONTAL);
       }
       snackbar.show();
    }

    /**
     * Creates the verification dialog on first call with its title and message strings, then
     * returns that same instance on every later call.
     */
    public final LoaderDialog getProgressDialog() {
        if (this.progressDialog == null) {
            progressDialog = new LoaderDialog(this, getResources().getString(R.string.title_otp_is_being_verified),
                    getResources().getString(R.string.message_otp_is_being_verified));
        }
        return progressDialog;
    }

    /**
     * Turns off the NFC foreground dispatch that onResume enabled, since it must not stay active
     * once the activity leaves the foreground. Any exception, including one caused by a null
     * adapter, is ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            AppHelper.disableNfcForeground(this, nfcAdapter);
        } catch(Exception ignored) {}
    }
}
