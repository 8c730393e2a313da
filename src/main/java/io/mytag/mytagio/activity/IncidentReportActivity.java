/*
 * Collects an incident report for a scanned tag: a note, an optional photo or video, and the
 * device position. The report is then uploaded, stored in the local tag database, or handed back
 * to the calling screen. onCreate reads the incident type extra, picks the layout and decides
 * which extras or database swipe supply the tag id, note, url and address. Photo and video capture
 * run in separate activities started for result, and onActivityResult records the returned file in
 * photoPath or videoPath. The upload button builds an Incident for the type, validates it for most
 * types, and then uploads it or saves it locally. Texts come from resources when the locale is
 * en_GB and otherwise from the Translator, which loads asynchronously.
 */
package io.mytag.mytagio.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.api.MediaUploader;
import app.api.PrefsStore;
import app.activity.callback.IncidentSubmitCallback;
import app.activity.callback.MediaUploadCallback;
import database.TagDatabase;
import app.survey.model2.Incident;
import app.survey.model2.TagRecord;
import app.permission.PermissionsKt;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;
import app.audit.ui.LoaderDialog;
import app.audit.ui.SwipeAddingDialog;
import app.media.AppHelper;

import com.google.android.material.snackbar.Snackbar;

import io.mytag.mytagio.dev.R;
import io.mytag.mytagio.manager.ApplicationManager;
import io.mytag.mytagio.manager.ConnectivityStateReceiver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Nearly all state is held in public fields so that the static helpers below, which take the
 * activity as a parameter, and the upload callbacks built from it can read and change the same
 * form. The activity also serves as location listener, connectivity listener and translation host.
 */
public class IncidentReportActivity extends AppCompatActivity implements ConnectivityStateReceiver.ConnectivityListener, LocationListener, TranslationHost {
    /**
     * Zero is the fallback for every int intent extra read in onCreate and the initial
     * formTypeCode.
     */
    public static final int DEFAULT_CODE = 0;
    public ImageView headerSettingsIcon;
    public ImageView headerLogo;
    public TextView questionView;
    /**
     * Kept across recreation through onSaveInstanceState and onRestoreInstanceState under the key
     * "pic_uri".
     */
    public Uri picUri;
    public TextView incidentDescriptionView;
    public ArrayList<String> permissionsToRequest;
    public ScrollView scrollView;
    public Button uploadButton;
    public LinearLayout surveyLabelsLayout;
    public RelativeLayout takePhotoButton;
    public String invalidUrlMessage;
    public RelativeLayout takeVideoButton;
    public String incidentFailedMessage;
    public String pendingVideoPath;
    public String warningMessage;
    public VideoView videoView;
    public String processWarning;
    public ImageView photoPreview;
    public String builderText;
    public EditText noteEditText;
    public String builderSuccessText;
    public TextView descriptionView;
    public String builderCancelText;
    public TextView descriptionTitle;
    public String loaderMessage;
    public TextView addPhotoText;
    public String loaderTitle;
    public TextView addVideoText;
    public String swipeConfirmationText;
    public TagRecord tagDetails;
    public String nonConformitySavedText;
    /**
     * Holds only NONE, PHOTO_ONLY or VIDEO_ONLY after updateMediaType. validateIncidentInput
     * rewrites it into the final kind, including the *_AND_DESC values, right before an Incident
     * is built.
     */
    public Incident.AttachmentType mediaType;
    public String emojiWarningText;
    public String photoPath;
    public String nonConformitySubmitText;
    public String videoPath;
    /**
     * Both stay 0.0 until requestLastLocation finds a last known fix or onLocationChanged delivers
     * one. An incident built before that carries 0.0, 0.0.
     */
    public double latitude;
    public double longitude;
    public LocationManager locationManager;
    public LoaderDialog loader;
    public Incident incidentData;
    public NfcAdapter nfcAdapter;
    /**
     * Set to -1 when neither the intent nor the database yields a swipe. onCreate treats any value
     * that is not positive as no swipe.
     */
    public long swipeId;
    public String tagId;
    public String tagNote;
    public String tagAddress;
    public String tagUrl;
    public String mediaTimestamp;
    public String mediaFileName;
    public String mediaPath;
    public LinearLayout noPermissionLayout;
    public LinearLayout contentLayout;
    public Button noPermissionButton;
    public Button cancelButton;
    public String resultUrl;
    public SwipeAddingDialog progressDialog;
    public ArrayList<String> grantedPermissions = new ArrayList<>();
    public ArrayList<String> requiredPermissions = new ArrayList<String>();
    /**
     * The list holds boxed Integer key codes, so contains(keyCode) in dispatchKeyEvent matches
     * through Integer.equals after autoboxing the int.
     */
    public final List ignoredKeyCodes = new ArrayList(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    /**
     * onCreate overwrites this with the INCIDENT_TYPE_IDENTIFIER extra. Every later branch calls
     * equals on it, so the caller must always send that extra.
     */
    public String incidentType = "NORMAL_INCIDENT_IDENTIFIER";
    /**
     * Set to 1 for the two non-conformity types and left at 0 otherwise. It is passed to
     * Incident.categoryFromCode and also chooses the font of the add-video label.
     */
    public int formTypeCode = DEFAULT_CODE;
    public int questionId = DEFAULT_CODE;
    public int questionSetId = DEFAULT_CODE;
    public String questionName = "", uniqueId = "", answerValue = "", questionSetName = "", score = "", label = "";
    public boolean darkTheme = false;
    /**
     * finishWithResult reports videoUpload true only when this equals "1".
     */
    public String videoUploadFlag = "";
    /**
     * "1" means the swipe record had an empty address, so tagId came from the record's tagId. It
     * then selects getSwipeByTagId instead of getSwipeByMyTagId.
     */
    public String tagLookupMode = "0";
    public int totalQuestions = 0;
    /**
     * True selects resource strings and false selects Translator lookups. onCreate sets it from
     * locale == "en_GB" only at its very end, so every earlier step of onCreate still sees this
     * TRUE default.
     */
    public Boolean useLocalizedStrings;
    public Translator translator;

    public IncidentReportActivity() {
        this.useLocalizedStrings = Boolean.TRUE;
        this.translator = Translator.getInstance();
    }

    /**
     * Returns exactly whether the note passed the length check, and sets mediaType as a side
     * effect. A valid note maps no media, photo and video to DECRIPTION_ONLY, PHOTO_AND_DESC and
     * VIDEO_AND_DESC, all accepted. An invalid note maps them to NONE, PHOTO_ONLY and VIDEO_ONLY,
     * all rejected.
     */
    public static boolean validateIncidentInput(IncidentReportActivity activity) {
        String note = activity.noteEditText.getText().toString();
        note.length();

        boolean noteValid;
        // When the helper rejects the note, the resource message is chosen by length. Zero
        // characters gives incident_warning, more than 200 gives incident_limit_warning, and any
        // other rejected length gives incident_invalid.
        if (AppHelper.hasLengthInRange(note, 0, 200)) {
            noteValid = true;
        } else {
            if (note.length() == 0) {
                activity.warningMessage = activity.getResources().getString(R.string.incident_warning);
            } else if (note.length() > 200) {
                activity.warningMessage = activity.getResources().getString(R.string.incident_limit_warning);
            } else {
                activity.warningMessage = activity.getResources().getString(R.string.incident_invalid);
            }
            // With a non-en_GB locale the translated incident_warning is shown whatever the
            // reason, so the length-specific resource texts only appear in en_GB.
            activity.showSnackbar(!activity.useLocalizedStrings
                    ? activity.translator.translate("incident_warning", activity.getApplicationContext())
                    : activity.warningMessage);
            noteValid = false;
        }

        // The minimum lengths are 3 for a photo path and 4 for a video path. An empty path, as set
        // when the other kind of media is captured, counts as absent.
        boolean hasPhoto = AppHelper.hasMinLength(activity.photoPath, 3);
        boolean hasVideo = AppHelper.hasMinLength(activity.videoPath, 4);
        if (!hasPhoto && !hasVideo) {
            activity.mediaType = noteValid ? Incident.AttachmentType.DECRIPTION_ONLY : Incident.AttachmentType.NONE;
        } else if (hasPhoto && noteValid) {
            activity.mediaType = Incident.AttachmentType.PHOTO_AND_DESC;
        } else if (hasVideo && noteValid) {
            activity.mediaType = Incident.AttachmentType.VIDEO_AND_DESC;
        } else if (hasPhoto) {
            activity.mediaType = Incident.AttachmentType.PHOTO_ONLY;
        } else if (hasVideo) {
            activity.mediaType = Incident.AttachmentType.VIDEO_ONLY;
        }

        Incident.AttachmentType type = activity.mediaType;
        return type != Incident.AttachmentType.NONE
                && type != Incident.AttachmentType.PHOTO_ONLY
                && type != Incident.AttachmentType.VIDEO_ONLY;
    }

    /**
     * Uploads only when the offline preference is true and a connection exists. It shows the
     * loader and hands the file to MediaUploader, whose MediaUploadCallback receives the
     * attachment type. Otherwise it stores the incident locally and schedules the finish.
     */
    public static void uploadWithMedia(IncidentReportActivity activity, Incident.AttachmentType mediaType, String filePath) {
        if (PrefsStore.getUserOfflinePreference(activity) && AppHelper.isInternetAvailable(activity)) {
            MediaUploader uploader = new MediaUploader(activity);
            activity.getLoader().show();
            uploader.uploadFile(filePath, new MediaUploadCallback(activity, mediaType));
        } else {
            activity.saveIncident(activity.incidentData);
            activity.finishAfterSave(true);
        }

    }

    /**
     * Same condition as uploadWithMedia, but posts only the JSON payload. An exception while
     * building or posting hides the loader and saves the incident locally instead.
     */
    public static void submitWithoutMedia(IncidentReportActivity activity) {
        // The incident JSON comes from AppHelper.buildUploadJson. IncidentSubmitCallback receives
        // the server outcome, so on this path the activity does not finish here.
        if (PrefsStore.getUserOfflinePreference(activity) && AppHelper.isInternetAvailable(activity)) {
            activity.getLoader().show();
            MediaUploader uploader = new MediaUploader(activity);

            try {
                JSONObject payload = new JSONObject();
                payload = AppHelper.buildUploadJson(activity.incidentData, activity);
                uploader.postData(payload, new IncidentSubmitCallback(activity));
            } catch (Exception e) {
                e.getLocalizedMessage();
                activity.getLoader().hide();
                activity.saveIncident(activity.incidentData);
                activity.finishAfterSave(true);
            }
        } else {
            activity.saveIncident(activity.incidentData);
            // On the local path the upload button is enabled again before finishAfterSave
            // schedules the finish one second later.
            activity.uploadButton.setEnabled(true);
            activity.finishAfterSave(true);
        }

    }

    /**
     * The submit handler calls this with false once validation passes, so a second tap during
     * saving or uploading cannot build another incident.
     */
    public static void setFormEnabled(IncidentReportActivity activity, boolean enabled) {
        activity.noteEditText.setEnabled(enabled);
        activity.takePhotoButton.setEnabled(enabled);
        activity.takeVideoButton.setEnabled(enabled);
        activity.uploadButton.setEnabled(enabled);
    }

    /**
     * Shrinks a bitmap so that its longer side matches that side's limit, keeping the aspect
     * ratio. For example, 4000x3000 with limits 1000x1000 gives factor 1000/4000 = 0.25, so
     * 1000x750; 3000x4000 gives 750x1000. A square image uses the height limit. The input is
     * recycled when a new bitmap is made, so callers must switch to the returned one. The same
     * object is returned when it already fits, and null on any exception.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > maxWidth || height > maxHeight) {
                float ratio;
                float scale;

                if (width > height) {
                    ratio = (float) maxWidth;
                    scale = (float) width;
                } else {
                    ratio = (float) maxHeight;
                    scale = (float) height;
                }

                float factor = ratio / scale;
                Matrix matrix = new Matrix();
                matrix.postScale(factor, factor);

                // The filter flag is false, so the scaled pixels are sampled rather than smoothed.
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
                bitmap.recycle();
                return newBitmap;
            } else {
                return bitmap;
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
        return null;

    }

    /**
     * Decodes the file at full size, scales it to the given limits, and shrinks it further until
     * it holds at most 3,000,000 bytes. It then applies the EXIF rotation and rewrites the file as
     * PNG. It returns null for a blank path or when any of these steps throws.
     */
    public static Bitmap loadScaledBitmap(String path, int maxWidth, int maxHeight) {
        if (!AppHelper.isNotBlank(path)) return null;
        Bitmap bmp;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            int iteration = 0;
            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(path, options);
            bmp.getByteCount();

            bmp = scaleBitmap(bmp, maxWidth, maxHeight);
            bmp.getByteCount();

            // At 4 bytes per pixel for the default ARGB_8888 decode, 1000x750 is exactly 3,000,000
            // bytes and passes. 1000x1000 is 4,000,000 bytes and enters the loop below.
            int maxSizeBytes = 3000000;

            // shrink further until the bitmap fits the size limit
            while (bmp.getByteCount() > maxSizeBytes) {
                // Each pass lowers both limits by one more pixel. A 1000x1000 bitmap becomes
                // 999x999, then 998x998, and so on until 866x866, which is 2,999,824 bytes. That
                // takes about 134 passes.
                iteration++;
                bmp = scaleBitmap(bmp, maxWidth - iteration, maxHeight - iteration);
                bmp.getByteCount();
            }

            bmp.getWidth();
            bmp.getHeight();
            bmp.getByteCount();
            // When the orientation step returns null, the getByteCount call in the next block
            // throws a NullPointerException. That exception is caught there, so this method also
            // returns null.
            bmp = fixImageOrientation(path, bmp);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            bmp.getByteCount();
            // The original file is replaced by the processed PNG, so the stored attachment matches
            // the preview in size and orientation. PNG is lossless and ignores the quality value
            // of 100. A failed write is only printed, and the bitmap is still returned.
            try (FileOutputStream fos = new FileOutputStream(path)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public void showLocationSettingsDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // In en_GB the three texts are read from resources here. Otherwise the dialog uses
        // whatever applyLocalizedTexts last stored in these fields.
        if (useLocalizedStrings) {
            builderText = getResources().getString(R.string.text_builder);
            builderSuccessText = getResources().getString(R.string.builder_success);
            builderCancelText = getResources().getString(R.string.builder_cancel);
        }
        alertDialogBuilder.setMessage(builderText);
        // The dialog cannot be dismissed by back or an outside touch; the user must pick one of
        // the two buttons.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(builderSuccessText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Opens the system location settings on top of this activity. Location is
                // requested again through onResume when the user returns.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        alertDialogBuilder.setNegativeButton(builderCancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Returns the permissions from the list that are not yet granted, in their original order.
     * Below API 23 the list is always empty, because permissions there are granted at install
     * time.
     */
    public final ArrayList<String> filterUngrantedPermissions(ArrayList<String> permissions) {
        ArrayList<String> result = new ArrayList<String>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                boolean hasPermission = (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
                if (!hasPermission) {
                    result.add(permission);
                }
            }
        }
        return result;
    }

    /**
     * Creates the loader dialog once and reuses it afterwards, so repeated show and hide calls act
     * on one dialog.
     */
    public final LoaderDialog getLoader() {
        if (loader == null) {

            // Both branches start from the resource strings. For other locales, the translation
            // callback then replaces the title and message fields whenever the incident
            // translations finish loading.
            if (PrefsStore.getLocale(this).equals("en_GB")) {
                loaderTitle = getResources().getString(R.string.loader);
                loaderMessage = getResources().getString(R.string.loader_message);
            } else {
                loaderTitle = getResources().getString(R.string.loader);
                loaderMessage = getResources().getString(R.string.loader_message);
                Translator.getInstance().load("incident", this, new TranslationCallback() {
                    @Override
                    public void onLoaded(HashMap<String, String> translations) {
                        Translator tr = Translator.getInstance();
                        loaderTitle = tr.translate("loader", getApplicationContext());
                        tr.translate("loader", getApplicationContext());
                        loaderMessage = tr.translate("loader_message", getApplicationContext());
                    }
                });
            }
            loader = new LoaderDialog(this, loaderTitle, loaderMessage);
        }
        return loader;
    }

    /**
     * Without fine or coarse location permission, this asks for fine location with request code
     * 101 and does nothing more. Otherwise it copies the first available last known fix and then
     * registers this activity for live updates. The fix is taken from the network provider first,
     * then GPS, then passive, so it is not necessarily the newest or the most accurate.
     */
    public final void requestLastLocation() {
        try {
            if (
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        101
                );
            } else {
                Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Location passiveLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                if (networkLocation != null) {
                    latitude = networkLocation.getLatitude();
                    longitude = networkLocation.getLongitude();
                    networkLocation.getAccuracy();
                } else if (gpsLocation != null) {
                    latitude = gpsLocation.getLatitude();
                    longitude = gpsLocation.getLongitude();
                    gpsLocation.getAccuracy();
                } else if (passiveLocation != null) {
                    latitude = passiveLocation.getLatitude();
                    longitude = passiveLocation.getLongitude();
                    passiveLocation.getAccuracy();
                } else {
                    // No provider has any cached fix, so the location error is shown. Latitude and
                    // longitude keep their previous values, which is 0.0 before any fix.
                    showSnackbar(
                            !useLocalizedStrings
                                    ? translator.translate("text_location_error", getApplicationContext())
                                    : getResources().getString(R.string.text_location_error)
                    );
                }

                // GPS updates arrive at most every 60,000 ms and only after a move of at least 1
                // m.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 60000L, 1.0F, this
                    );
                }

                // Network updates use the same 60,000 ms interval but need a move of 60,000 m, so
                // in practice mostly the time interval applies.
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 60000L, 60000.0F, this
                    );
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException from the location manager, is swallowed,
            // and the coordinates keep their previous values.
            e.getLocalizedMessage();
        }
    }


    /**
     * Builds the result for the caller and finishes. needsUpload true gives RESULT_OK plus the
     * incident's description and photo path and name; false gives RESULT_CANCELED. Both always
     * carry the answer value, score, label and question count. With a non-en_GB locale, finish
     * waits until the "home" translations have loaded.
     */
    public final void finishWithResult(boolean needsUpload) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("incidentUpload", true);

        if (needsUpload) {
            try {
                // If no incident was built, incidentData is null and the catch below drops only
                // these incident extras. The answer extras set after that point are still added.
                if (incidentData.description != null) {
                    resultIntent.putExtra("nc_description_identifier", incidentData.description);
                }

                if (incidentData.photoPath != null) {
                    // mediaFileName is derived from the captured photo's path in onActivityResult,
                    // so the caller receives both the full path and the bare file name.
                    resultIntent.putExtra("nc_media_identifier", incidentData.photoPath);
                    resultIntent.putExtra("nc_media_name_identifier", mediaFileName);
                }

                resultIntent.putExtra("nc_value_identifier", answerValue);
                resultIntent.putExtra("nc_score_identifier", score);
                resultIntent.putExtra("nc_label_identifier", label);
                resultIntent.putExtra("nc_questions_number_identifier", totalQuestions);

            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        if (videoUploadFlag.equals("1")) {
            resultIntent.putExtra("videoUpload", true);
        } else {
            resultIntent.putExtra("videoUpload", false);
        }

        if (needsUpload) {
            setResult(RESULT_OK, resultIntent);
            // putExtra with an existing key replaces the earlier value, so repeating these four
            // extras leaves each key with a single value.
            resultIntent.putExtra("nc_value_identifier", answerValue);
            resultIntent.putExtra("nc_score_identifier", score);
            resultIntent.putExtra("nc_label_identifier", label);
            resultIntent.putExtra("nc_questions_number_identifier", totalQuestions);
        } else {
            resultIntent.putExtra("nc_value_identifier", answerValue);
            resultIntent.putExtra("nc_score_identifier", score);
            resultIntent.putExtra("nc_label_identifier", label);
            resultIntent.putExtra("nc_questions_number_identifier", totalQuestions);
            setResult(RESULT_CANCELED, resultIntent);
        }

        if (!PrefsStore.getLocale(this).equals("en_GB")) {

            Translator.getInstance().load("home", IncidentReportActivity.this, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    finish();
                }
            });

        } else {
            resultIntent.putExtra("nc_score_identifier", score);
            resultIntent.putExtra("nc_label_identifier", label);
            resultIntent.putExtra("nc_questions_number_identifier", totalQuestions);
            finish();
        }
    }

    /**
     * Stores the incident against the current swipe record, tagDetails, in the local tag database.
     * When the database reports false, a failure message is shown. The loader is hidden in
     * finally, so it also closes when the save throws.
     */
    @SuppressLint("ResourceAsColor")
    public final void saveIncident(Incident incident) {
        try {
            getLoader().show();

            TagDatabase database = new TagDatabase(this);

            if (!database.saveIncidentForSwipe(tagDetails, incident)) {
                incidentFailedMessage = getResources().getString(R.string.incident_failed);
                showSnackbar(!useLocalizedStrings
                        ? translator.translate("incident_failed", getApplicationContext())
                        : incidentFailedMessage
                );
            }

        } catch (Exception e) {
            e.getLocalizedMessage();
        } finally {
            getLoader().hide();
        }
    }


    /**
     * Runs from the translation callback in onCreate for non-en_GB locales. It relabels the
     * visible views and caches the translated messages that later dialogs and snackbars read from
     * these fields.
     */
    public final void applyLocalizedTexts() {
        Translator tr = Translator.getInstance();

        tr.translate("text_live_event_description", getApplicationContext());
        descriptionView.setText(tr.translate("text_live_event_description", getApplicationContext()));

        descriptionTitle.setText(tr.translate("description", getApplicationContext()));

        // The non-conformity screen uses the "add_photo" and "save" labels; every other type uses
        // "add_image" and "live_event_upload".
        if (incidentType.equals("NON_CONFORMITY_IDENTIFIER")) {
            addPhotoText.setText(tr.translate("add_photo", getApplicationContext()));
            uploadButton.setText(tr.translate("save", getApplicationContext()));
        } else {
            addPhotoText.setText(tr.translate("add_image", getApplicationContext()));
            uploadButton.setText(tr.translate("live_event_upload", getApplicationContext()));
        }

        addVideoText.setText(tr.translate("add_video", getApplicationContext()));
        noteEditText.setHint(tr.translate("live_event_note", getApplicationContext()));

        invalidUrlMessage = tr.translate("message_invalid_tag_url", getApplicationContext());
        this.incidentFailedMessage = tr.translate("incident_failed", getApplicationContext());
        warningMessage = tr.translate("incident_warning", getApplicationContext());
        processWarning = tr.translate("process_warning", getApplicationContext());
        builderText = tr.translate("text_builder", getApplicationContext());
        builderSuccessText = tr.translate("builder_success", getApplicationContext());
        builderCancelText = tr.translate("builder_cancel", getApplicationContext());
        swipeConfirmationText = tr.translate("swipe_confirmation", getApplicationContext());
        nonConformitySavedText = tr.translate("non_confirmity_saved", getApplicationContext());
        nonConformitySubmitText = tr.translate("non_confirmity_submit", getApplicationContext());
        emojiWarningText = tr.translate("emoji_warning", getApplicationContext());
    }

    @SuppressLint("ResourceAsColor")
    public final void showSnackbar(String message) {
        // The snackbar is anchored to the coordinatorLayout view, cast to ConstraintLayout. Both
        // layouts that onCreate can set must therefore contain that id with that type. Colours are
        // swapped between the dark and light themes so the text always contrasts with its
        // background.
        Log.e("sync ", message);
        Snackbar snackbar = Snackbar.make((ConstraintLayout) findViewById(R.id.coordinatorLayout), message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        if (darkTheme) {
            snackbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary2));
        } else {
            snackbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.backgroundColorBlack));
        }
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        if (darkTheme) {
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.backgroundColorBlack));
        } else {
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textColorWhite));
        }
        textView.setTextSize(12f);
        // setTextAlignment centres the text from API 23; older versions centre it through gravity
        // instead.
        boolean supportsTextAlignment = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (supportsTextAlignment) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Most branches below switch on resultCode rather than requestCode, because the settings
        // and capture activities report their outcome through custom result codes.
        super.onActivityResult(requestCode, resultCode, data);

        // Code 102 comes back from the settings screen. The url is taken only when the returned
        // intent's flags equal exactly 1. It is then passed to this activity's own caller under
        // result code 102, and this screen closes.
        if (resultCode == 102) {
            if (data.getFlags() == 1)
                resultUrl = data.getStringExtra("url");
            Intent i = new Intent();
            i.putExtra("url", resultUrl);

            setResult(102, i);

            finish();
            return;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                new MediaController(this);

                try {
                    contentLayout.setVisibility(View.VISIBLE);

                    videoView = (VideoView) findViewById(R.id.videoView);
                    videoView.setVisibility(View.VISIBLE);

                    photoPreview.setVisibility(View.GONE);
                    pendingVideoPath = null;
                    videoView.setVideoURI(Uri.parse(pendingVideoPath));
                    videoView.requestFocus();
                    videoView.start();
                    videoPath = pendingVideoPath;
                    photoPath = "";
                    photoPreview.setVisibility(View.INVISIBLE);
                    updateMediaType();
                } catch (Exception e) {
                    e.getMessage();
                }
            } else if (requestCode == 200) {
                // Takes the photo from mediaPath. When mediaPath is blank, loadScaledBitmap
                // returns null and the warning branch below runs.
                contentLayout.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                try {
                    Bitmap scaledBitmap = loadScaledBitmap(mediaPath, 1000, 1000);
                    photoPreview.setVisibility(View.VISIBLE);
                    photoPreview.setImageBitmap(scaledBitmap);

                    // A null bitmap has already cleared the preview. Returning before photoPath is
                    // assigned leaves the previous photo path unchanged. The toast always uses the
                    // resource text, whatever the locale.
                    if (scaledBitmap == null) {
                        processWarning = getResources().getString(R.string.process_warning);
                        showSnackbar(
                                !useLocalizedStrings
                                        ? translator.translate("process_warning", getApplicationContext())
                                        : processWarning
                        );
                        Toast.makeText(this, processWarning, Toast.LENGTH_LONG).show();
                        return;
                    }

                    photoPath = mediaPath;

                    videoPath = "";

                    updateMediaType();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                updateMediaType();
            }
            return;
        }

        // Result code 100 is set by the photo capture activity, with the saved file under the
        // "finalFile" extra. It matches the request code used in openCameraForPhoto.
        if (resultCode == 100) {

            String finalPath = data.getStringExtra("finalFile");

            contentLayout.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            try {
                // loadScaledBitmap also rewrites the file in place, so the path stored below
                // points to the scaled and rotated image.
                Bitmap scaledBitmap = loadScaledBitmap(finalPath, 1000, 1000);
                photoPreview.setVisibility(View.VISIBLE);
                photoPreview.setImageBitmap(scaledBitmap);

                if (scaledBitmap == null) {
                    processWarning = getResources().getString(R.string.process_warning);
                    showSnackbar(!useLocalizedStrings
                            ? translator.translate("process_warning", getApplicationContext())
                            : processWarning
                    );
                    Toast.makeText(this, processWarning, Toast.LENGTH_LONG).show();
                    return;
                }

                photoPath = finalPath;

                // Keeps the last path segment up to its first dot. For
                // "/sdcard/pics/PIC_42_T7.jpg" the split on "/" gives 4 parts, and part 3 is
                // "PIC_42_T7.jpg", which yields "PIC_42_T7".
                int partCount = finalPath.split("/").length;
                String.valueOf(partCount);
                mediaFileName = photoPath.split("/")[partCount - 1].split("\\.")[0];

                // Only one attachment is kept: taking a photo clears the video path, and taking a
                // video clears the photo path.
                videoPath = "";

                updateMediaType();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == 110) {

            String finalPath = data.getStringExtra("finalFile");

            try {
                contentLayout.setVisibility(View.VISIBLE);

                videoView = (VideoView) findViewById(R.id.videoView);
                videoView.setVisibility(View.VISIBLE);

                photoPreview.setVisibility(View.GONE);
                pendingVideoPath = finalPath;
                videoView.setVideoURI(Uri.parse(finalPath));
                videoView.requestFocus();
                videoView.start();
                videoPath = pendingVideoPath;
                photoPath = "";
                photoPreview.setVisibility(View.INVISIBLE);
                updateMediaType();
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before setContentView, because a theme set after the views are
        // inflated would not apply to them.
        super.onCreate(savedInstanceState);

        if (PrefsStore.getThemeStatus(this)) {
            setTheme(R.style.DarkTheme);
            darkTheme = true;
        } else {
            setTheme(R.style.LightTheme);
            darkTheme = false;
        }

        setContentView(R.layout.activity_incident_report_new);
        getSupportActionBar().hide();
        // An empty stored locale is treated as en_GB and saved, so every later locale check has a
        // value to compare.
        if (PrefsStore.getLocale(this).equals("")) {
            PrefsStore.setLocale(this, "en_GB");
        }

        PermissionsKt.requestPermissions(this, 101);
        mediaType = Incident.AttachmentType.NONE;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        mediaTimestamp = "";
        mediaFileName = "";
        mediaPath = "";

        // A device without NFC only gets a warning; the rest of the form still works.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            String message;
            if (PrefsStore.getLocale(this).equals("en_GB")) {
                message = getString(R.string.nfc_warning);
            } else {
                message = Translator.getInstance().translate("nfc_warning", getApplicationContext());
            }

            showSnackbar(message);
        }

        Intent intent = getIntent();
        incidentType = intent.getStringExtra("INCIDENT_TYPE_IDENTIFIER");

        surveyLabelsLayout = findViewById(R.id.linear_layout_survey_labels);
        questionView = findViewById(R.id.tv_question);
        incidentDescriptionView = findViewById(R.id.tv_incident_description);
        contentLayout = findViewById(R.id.content_main);
        scrollView = findViewById(R.id.scrollView);
        descriptionView = findViewById(R.id.descriptionin);
        surveyLabelsLayout.setVisibility(View.GONE);

        if (darkTheme) {
            descriptionView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textColorWhite));
        } else {
            descriptionView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.backgroundColorBlack));
        }


        // Survey and audit incidents show the question labels and hide the plain description. The
        // audit type also reads the question set name, which is later stored in the audit
        // incident.
        if (incidentType.equals("SURVEY_INCIDENT_IDENTIFIER")) {
            formTypeCode = DEFAULT_CODE;
            intent.getStringExtra("PROPERTY_NAME_IDENTIFIER");
            questionSetId = intent.getIntExtra("QUESTION_SET_IDENTIFIER", DEFAULT_CODE);

            surveyLabelsLayout.setVisibility(View.VISIBLE);
            incidentDescriptionView.setVisibility(View.GONE);

        }
        else if (incidentType.equals("AUDIT_INCIDENT_IDENTIFIER")) {
            formTypeCode = DEFAULT_CODE;
            intent.getStringExtra("PROPERTY_NAME_IDENTIFIER");
            questionSetId = intent.getIntExtra("QUESTION_SET_IDENTIFIER", DEFAULT_CODE);
            questionSetName = intent.getStringExtra("QUESTION_SET_NAME");

            surveyLabelsLayout.setVisibility(View.VISIBLE);
            incidentDescriptionView.setVisibility(View.GONE);

        }

        else if (incidentType.equals("NON_CONFORMITY_IDENTIFIER")) {

            // The non-conformity layout replaces the one inflated above. Every view field found
            // earlier is therefore looked up again here; otherwise it would refer to views that
            // are no longer on screen.
            setContentView(R.layout.activity_non_conformation);

            scrollView = findViewById(R.id.scrollView);
            surveyLabelsLayout = findViewById(R.id.linear_layout_survey_labels);
            questionView = findViewById(R.id.tv_question);
            TextView incAnsText = findViewById(R.id.tv_answer);
            incidentDescriptionView = findViewById(R.id.tv_incident_description);
            contentLayout = findViewById(R.id.content_main);
            descriptionView = findViewById(R.id.descriptionin);

            formTypeCode = 1;

            intent.getStringExtra("PROPERTY_NAME_IDENTIFIER");
            questionSetId = intent.getIntExtra("QUESTION_SET_IDENTIFIER", DEFAULT_CODE);

            questionId = intent.getIntExtra("QUESTION_ID_IDENTIFIER", DEFAULT_CODE);

            questionName = intent.getStringExtra("QUESTION_IDENTIFIER");

            uniqueId = intent.getStringExtra("UNIQUE_IDENTIFIER");

            answerValue = intent.getStringExtra("ANSWER_IDENTIFIER");


            // Label and answer are returned to the caller by finishWithResult. The label also
            // appears in the highlighted part of the question header below.
            label = intent.getStringExtra("LABEL_IDENTIFIER");

            String ans = "answerrr";

            Log.d("Answer3", ""+ans+answerValue);


            surveyLabelsLayout.setVisibility(View.VISIBLE);
            incidentDescriptionView.setVisibility(View.GONE);
            questionView.setVisibility(View.VISIBLE);


            // The answer label is shown in a highlight colour through HTML markup. Escaped '>' is
            // restored and "&#10;" removed before parsing, because Html.fromHtml would otherwise
            // render them as text.
            String questionLabel = questionName+"  /  <font color=#f8c018>"+label+"</font>";

            questionView.setText(Html.fromHtml(questionLabel.replaceAll("&gt;", ">").replaceAll("&#10;", "")));

        }

        else if (incidentType.equals("AUDIT_NON_CONFORMITY_IDENTIFIER")) {

            // Same layout swap as the non-conformity branch. This type additionally reads score
            // and totalQuestions, which finishWithResult returns.
            setContentView(R.layout.activity_non_conformation);

            scrollView = findViewById(R.id.scrollView);
            surveyLabelsLayout = findViewById(R.id.linear_layout_survey_labels);
            questionView = findViewById(R.id.tv_question);
            TextView incAnsText = findViewById(R.id.tv_answer);
            incidentDescriptionView = findViewById(R.id.tv_incident_description);
            contentLayout = findViewById(R.id.content_main);
            descriptionView = findViewById(R.id.descriptionin);

            formTypeCode = 1;

            intent.getStringExtra("PROPERTY_NAME_IDENTIFIER");
            questionSetId = intent.getIntExtra("QUESTION_SET_IDENTIFIER", DEFAULT_CODE);

            questionId = intent.getIntExtra("QUESTION_ID_IDENTIFIER", DEFAULT_CODE);

            questionName = intent.getStringExtra("QUESTION_IDENTIFIER");

            uniqueId = intent.getStringExtra("UNIQUE_IDENTIFIER");

            answerValue = intent.getStringExtra("ANSWER_IDENTIFIER");

            score = intent.getStringExtra("score");

            label = intent.getStringExtra("LABEL_IDENTIFIER");

            totalQuestions = intent.getIntExtra("totalQuestions", 0);
            String ans = "answerrr";

            Log.d("score3", ""+ans+score);
            Log.d("Answer3", ans+answerValue);
            Log.d("Answer3", ans+totalQuestions);


            surveyLabelsLayout.setVisibility(View.VISIBLE);
            incidentDescriptionView.setVisibility(View.GONE);
            questionView.setVisibility(View.VISIBLE);


            String questionLabel = questionName+"  /  <font color=#f8c018>"+label+"</font>";

            // Uses the same highlight markup and character clean-up as the non-conformity branch.
            questionView.setText(Html.fromHtml(questionLabel.replaceAll("&gt;", ">").replaceAll("&#10;", "")));

        }

        // Hides the soft keyboard as soon as the scroll view is dragged. Returning false leaves
        // the event to the ScrollView, so scrolling still works.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent m) {
                if (m != null) {
                    switch (m.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            InputMethodManager imm = ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                            if (imm.isAcceptingText()) {
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }

                    }
                }
                return false;
            }
        });

        // The swipe progress dialog exists only for non-POC types. setProgressVisible is reached
        // only from branches that exclude POC, so it never finds the dialog missing.
        if (!incidentType.equals("POC_INCIDENT_IDENTIFIER")) {
            progressDialog = new SwipeAddingDialog(IncidentReportActivity.this);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
        }

        Typeface montsemibold = Typeface.createFromAsset(getAssets(), "font/Montserrat-SemiBold.ttf");
        Typeface montmedium = Typeface.createFromAsset(getAssets(), "font/Montserrat-Medium.ttf");
        descriptionView.setTypeface(montsemibold);

        TextView textViewTagId = (TextView) findViewById(R.id.textview_tag_id);

        addPhotoText = (TextView) findViewById(R.id.add_photo);
        addVideoText = (TextView) findViewById(R.id.add_video);
        descriptionTitle = (TextView) findViewById(R.id.description);
        textViewTagId.setTypeface(montsemibold);
        addPhotoText.setTypeface(montsemibold);

        if (formTypeCode == 1){
            addVideoText.setTypeface(montmedium);
        }
        else {
            addVideoText.setTypeface(montsemibold);
        }

        // A disabled GPS provider opens the settings dialog instead of requesting a location.
        // Location is requested again in onResume once a location permission is granted.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showLocationSettingsDialog();
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            requestLastLocation();
        }

        // The intent extras name the swipe chosen in the swipe log. Without them the latest swipe
        // from the local database is used.
        swipeId = getIntent().getLongExtra("swipe_id", -1L);
        tagId = getIntent().getStringExtra("tag_id");
        tagNote = getIntent().getStringExtra("tag_note");
        tagAddress = getIntent().getStringExtra("property");

        TagDatabase tagDB = new TagDatabase(this);

        // A positive swipe id from the intent selects that exact swipe; otherwise the newest swipe
        // in the database is used.
        TagRecord tagData = swipeId > 0 ? tagDB.getSwipeByTagId(tagId, swipeId) : tagDB.getLatestSwipe();

        if (tagData != null) {

            // The record's address becomes the displayed tag id. When the address is empty, the
            // record's own tagId is used instead, and the lookup mode switches so the later
            // database query matches on that field.
            tagId = tagData.address;
            if (tagId.equals("")) {
                tagLookupMode = "1";
                tagId = tagData.tagId;
            }

            tagNote = tagData.questionSet;
            swipeId = tagData.recordId;
            tagAddress = tagData.getImageUrl();


        } else {
            // Without a record, swipeId is -1, so the check below always takes the no-swipe
            // branch.
            tagId = "";
            tagNote = "";
            swipeId = -1;
        }

        tagDetails = null;
        // With a known swipe, each named type replaces tag id, note, url and address with its own
        // extras. POC, POP and POL use prefixed keys; the other types use the plain keys. The
        // label reads "note, [T]id", or just "[T]id" when the note is empty. The tag note extra
        // must be present, because equals is called on it.
        if (AppHelper.isNotBlank(tagId) && swipeId > 0) {
            if (incidentType.equals("POC_INCIDENT_IDENTIFIER")) {
                tagId = getIntent().getStringExtra("poctagid");
                tagNote = getIntent().getStringExtra("poctagnote");
                tagUrl = getIntent().getStringExtra("poctagurl");
                tagAddress = getIntent().getStringExtra("pocaddress");
                if (!tagNote.equals("")) {
                    textViewTagId.setText(tagNote + ", " + "[T]" + tagId);
                } else {
                    textViewTagId.setText("[T]" + tagId);
                }
            } else if (incidentType.equals("POP_INCIDENT_IDENTIFIER")) {
                tagId = getIntent().getStringExtra("poptagid");
                tagNote = getIntent().getStringExtra("poptagnote");
                tagUrl = getIntent().getStringExtra("poptagurl");
                tagAddress = getIntent().getStringExtra("popaddress");
                if (!tagNote.equals("")) {
                    textViewTagId.setText(tagNote + ", " + "[T]" + tagId);
                } else {
                    textViewTagId.setText("[T]" + tagId);
                }
            } else if (incidentType.equals("POL_INCIDENT_IDENTIFIER")) {
                tagId = getIntent().getStringExtra("poltagid");
                tagNote = getIntent().getStringExtra("poltagnote");
                tagUrl = getIntent().getStringExtra("poltagurl");
                tagAddress = getIntent().getStringExtra("poladdress");
                if (!tagNote.equals("")) {
                    textViewTagId.setText(tagNote + ", " + "[T]" + tagId);
                } else {
                    textViewTagId.setText("[T]" + tagId);
                }
            } else if (incidentType.equals("AUDIT_NON_CONFORMITY_IDENTIFIER")) {
                tagId = getIntent().getStringExtra("tagid");
                tagNote = getIntent().getStringExtra("tagnote");
                tagUrl = getIntent().getStringExtra("tagurl");
                tagAddress = getIntent().getStringExtra("address");
                if (!tagNote.equals("")) {
                    textViewTagId.setText(tagNote + ", " + "[T]" + tagId);
                } else {
                    textViewTagId.setText("[T]" + tagId);
                }
            } else if (incidentType.equals("NON_CONFORMITY_IDENTIFIER")) {
                tagId = getIntent().getStringExtra("tagid");
                tagNote = getIntent().getStringExtra("tagnote");
                tagUrl = getIntent().getStringExtra("tagurl");
                tagAddress = getIntent().getStringExtra("address");
                if (!tagNote.equals("")) {
                    textViewTagId.setText(tagNote + ", " + "[T]" + tagId);
                } else {
                    textViewTagId.setText("[T]" + tagId);
                }
            } else if (incidentType.equals("AUDIT_INCIDENT_IDENTIFIER")) {
                tagId = getIntent().getStringExtra("tagid");
                tagNote = getIntent().getStringExtra("tagnote");
                tagUrl = getIntent().getStringExtra("tagurl");
                tagAddress = getIntent().getStringExtra("address");
                if (!tagNote.equals("")) {
                    textViewTagId.setText(tagNote + ", " + "[T]" + tagId);
                } else {
                    textViewTagId.setText("[T]" + tagId);
                }
            } else if (incidentType.equals("SURVEY_INCIDENT_IDENTIFIER")) {
                tagId = getIntent().getStringExtra("tagid");
                tagNote = getIntent().getStringExtra("tagnote");
                tagUrl = getIntent().getStringExtra("tagurl");
                tagAddress = getIntent().getStringExtra("address");
                if (!tagNote.equals("")) {
                    textViewTagId.setText(tagNote + ", " + "[T]" + tagId);
                } else {
                    textViewTagId.setText("[T]" + tagId);
                }
            } else {
                // Only the generic type reads tagDetails from the database. The swipe dialog is
                // closed and the loader stays up while the lookup runs.
                setProgressVisible(false);

                getLoader().show();
                try {
                    TagDatabase localdb = new TagDatabase(getBaseContext());
                    if (tagLookupMode.equals("1")) {
                        tagDetails = localdb.getSwipeByTagId(tagId, swipeId);
                    } else {
                        tagDetails = localdb.getSwipeByMyTagId(tagId, swipeId);
                    }


                } catch (Exception e) {
                    e.getMessage();
                } finally {
                    getLoader().hide();
                }
                // The displayed note and address are copied onto the loaded record, so the
                // Incident built from tagDetails on submit carries them.
                tagDetails.questionSet = tagNote;
                tagDetails.setImageUrl(tagAddress);
                if (tagNote.equals("")) {
                    textViewTagId.setText("[T]" + tagId);
                } else {
                    textViewTagId.setText(tagNote + ", " + "[T]" + tagId);
                }
                textViewTagId.setTypeface(montsemibold);
            }
        } else { // no swiped tag available
            // Without a swipe, the named types still take their tag from the extras. Any other
            // type shows "No TAG" and opens the non-cancellable swipe dialog.
            if (incidentType.equals("POC_INCIDENT_IDENTIFIER")) {
                tagId = getIntent().getStringExtra("poctagid");
                tagNote = getIntent().getStringExtra("poctagnote");
                tagUrl = getIntent().getStringExtra("poctagurl");
                tagAddress = getIntent().getStringExtra("pocaddress");

                if (!tagNote.equals("")) {
                    textViewTagId.setText(tagNote + ", " + "[T]" + tagId);
                } else {
                    textViewTagId.setText("[T]" + tagId);
                }
            } else if (incidentType.equals("POP_INCIDENT_IDENTIFIER")) {
                tagId = getIntent().getStringExtra("poptagid");
                tagNote = getIntent().getStringExtra("poptagnote");
                tagUrl = getIntent().getStringExtra("poptagurl");
                tagAddress = getIntent().getStringExtra("popaddress");
                if (!tagNote.equals("")) {
                    textViewTagId.setText(tagNote + ", " + "[T]" + tagId);
                } else {
                    textViewTagId.setText("[T]" + tagId);
                }
            } else if (incidentType.equals("POL_INCIDENT_IDENTIFIER")) {
                tagId = getIntent().getStringExtra("poltagid");
                tagNote = getIntent().getStringExtra("poltagnote");
                tagUrl = getIntent().getStringExtra("poltagurl");
                tagAddress = getIntent().getStringExtra("poladdress");
                if (!tagNote.equals("")) {
                    textViewTagId.setText(tagNote + ", " + "[T]" + tagId);
                } else {
                    textViewTagId.setText("[T]" + tagId);
                }
            }
            else if (incidentType.equals("SURVEY_INCIDENT_IDENTIFIER")) {
                tagId = getIntent().getStringExtra("tagid");
                tagNote = getIntent().getStringExtra("tagnote");
                tagUrl = getIntent().getStringExtra("tagurl");
                tagAddress = getIntent().getStringExtra("address");
                if (!tagNote.equals("")) {
                    textViewTagId.setText(tagNote + ", " + "[T]" + tagId);
                } else {
                    textViewTagId.setText("[T]" + tagId);
                }
            }
            else if (incidentType.equals("AUDIT_NON_CONFORMITY_IDENTIFIER")) {
                tagId = getIntent().getStringExtra("tagid");
                tagNote = getIntent().getStringExtra("tagnote");
                tagUrl = getIntent().getStringExtra("tagurl");
                tagAddress = getIntent().getStringExtra("address");
                if (!tagNote.equals("")) {
                    textViewTagId.setText(tagNote + ", " + "[T]" + tagId);
                } else {
                    textViewTagId.setText("[T]" + tagId);
                }
            }
            else if (incidentType.equals("NON_CONFORMITY_IDENTIFIER")) {
                tagId = getIntent().getStringExtra("tagid");
                tagNote = getIntent().getStringExtra("tagnote");
                tagUrl = getIntent().getStringExtra("tagurl");
                tagAddress = getIntent().getStringExtra("address");
                if (!tagNote.equals("")) {
                    textViewTagId.setText(tagNote + ", " + "[T]" + tagId);
                } else {
                    textViewTagId.setText("[T]" + tagId);
                }
            }
            else if (incidentType.equals("AUDIT_INCIDENT_IDENTIFIER")) {
                tagId = getIntent().getStringExtra("tagid");
                tagNote = getIntent().getStringExtra("tagnote");
                tagUrl = getIntent().getStringExtra("tagurl");
                tagAddress = getIntent().getStringExtra("address");
                if (!tagNote.equals("")) {
                    textViewTagId.setText(tagNote + ", " + "[T]" + tagId);
                } else {
                    textViewTagId.setText("[T]" + tagId);
                }
            }
            else {
                textViewTagId.setText("No TAG");
                textViewTagId.setTypeface(montsemibold);
                setProgressVisible(true);
            }
        }


        headerSettingsIcon = (ImageView) findViewById(R.id.imageview_header_settings);
        headerLogo = (ImageView) findViewById(R.id.imageview_header_logo);

        // The logo opens the dashboard on top of this screen without finishing it.
        headerLogo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intentt = new Intent(IncidentReportActivity.this, HomeDashboardView.class);
                startActivity(intentt);
            }
        });

        headerSettingsIcon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(IncidentReportActivity.this, SettingsViewActivity.class);
                // The settings screen is started with request code 102. onActivityResult reacts to
                // the result code 102, which that screen returns.
                startActivityForResult(intent, 102);
            }
        });

        videoView = (VideoView) findViewById(R.id.videoView);
        photoPreview = (ImageView) findViewById(R.id.imageView);

        Typeface montmediumm = Typeface.createFromAsset(getAssets(), "font/Montserrat-Medium.ttf");
        noteEditText = (EditText) findViewById(R.id.edittext_incident_note);
        noteEditText.setTypeface(montmediumm);
        // The filter runs on every edit, so typed and pasted text both pass through EmojiFilter.
        InputFilter[] emojiFilters = {new EmojiFilter()};
        noteEditText.setFilters(emojiFilters);
        noteEditText.setTypeface(montmediumm);

        noteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The hint is cleared while the field has focus. On focus loss it returns as the
                // translated hint, or as the fixed "Type...." text in en_GB.
                if (hasFocus) {
                    noteEditText.setHint("");
                } else {
                    if (!(useLocalizedStrings)) {
                        noteEditText.setHint(translator.translate("live_event_note", getApplicationContext()));
                    } else {
                        noteEditText.setHint("Type....");
                    }
                }
            }
        });

        takePhotoButton = (RelativeLayout) findViewById(R.id.button_take_photo);
        takeVideoButton = (RelativeLayout) findViewById(R.id.button_take_video);
        uploadButton = (Button) findViewById(R.id.button_upload);

        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // API 33 is where the READ_MEDIA_* permissions replace the storage permissions. If
                // the matching set is missing, it is requested with code 107 and the tap ends, so
                // the user must tap again after granting.
                if (Build.VERSION.SDK_INT < 33) {
                    if (!AppHelper.hasPermissions(IncidentReportActivity.this, PermissionsKt.legacyPermissions)) {
                        ActivityCompat.requestPermissions(IncidentReportActivity.this, PermissionsKt.legacyPermissions, 107);
                        return;
                    }
                } else {
                    if (!AppHelper.hasPermissions(IncidentReportActivity.this, PermissionsKt.mediaPermissions)) {
                        ActivityCompat.requestPermissions(IncidentReportActivity.this, PermissionsKt.mediaPermissions, 107);
                        return;
                    }
                }


                openCameraForPhoto();
            }
        });


        // The camera permission is always required. Storage or media permissions are added
        // according to the same API 33 split that the capture buttons use.
        requiredPermissions.add(Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT < 33) {
            requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            requiredPermissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            requiredPermissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        }

        permissionsToRequest = filterUngrantedPermissions(requiredPermissions);


        if (Build.VERSION.SDK_INT < 33) {
            if (!AppHelper.hasPermissions(this, PermissionsKt.legacyPermissions)) {
                permissionsToRequest.addAll(Arrays.asList(PermissionsKt.legacyPermissions));
            }
        } else {
            if (!AppHelper.hasPermissions(this, PermissionsKt.mediaPermissions)) {
                permissionsToRequest.addAll(Arrays.asList(PermissionsKt.mediaPermissions));
            }
        }
        // One request for all of them: a second request while the first is pending is cancelled.
        if (permissionsToRequest.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                    permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                    107
            );
        }



        takeVideoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < 33) {
                    if (!AppHelper.hasPermissions(IncidentReportActivity.this, PermissionsKt.legacyPermissions)) {
                        ActivityCompat.requestPermissions(IncidentReportActivity.this, PermissionsKt.legacyPermissions, 107);
                        return;
                    }
                } else {
                    if (!AppHelper.hasPermissions(IncidentReportActivity.this, PermissionsKt.mediaPermissions)) {
                        ActivityCompat.requestPermissions(IncidentReportActivity.this, PermissionsKt.mediaPermissions, 107);
                        return;
                    }
                }

                openCameraForVideo();
            }
        });


        uploadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is disabled first so that a double tap cannot submit twice. Every
                // branch that fails validation enables it again.
                uploadButton.setEnabled(false);

                boolean proceed = false;

                // Non-conformity reports skip validation and are neither saved nor uploaded here.
                // finishAfterSave returns the note and photo to the caller through
                // finishWithResult instead.
                if (incidentType.equals("NON_CONFORMITY_IDENTIFIER")) {
                    setFormEnabled(IncidentReportActivity.this, false);

                    // With a loaded swipe record, the tag id is taken from the record title by
                    // AppHelper.extractTagId, and the title also serves as the url. Otherwise the
                    // extras read in onCreate are used.
                    incidentData = (tagDetails != null)
                        ? new Incident(
                            AppHelper.extractTagId(tagDetails.title),
                            "", latitude, longitude, tagDetails.title, AppHelper.getEpochSecondsText(),
                            noteEditText.getText().toString(), photoPath, videoPath, mediaType,
                            Incident.IncidentStatus.SWIPED, Incident.categoryFromCode(formTypeCode),
                            questionId, questionSetId, tagDetails.questionSet, "", ""
                        )
                        : new Incident(
                            tagId, tagNote, latitude, longitude, tagUrl, AppHelper.getEpochSecondsText(),
                            noteEditText.getText().toString(), photoPath, videoPath, mediaType,
                            Incident.IncidentStatus.SWIPED, Incident.categoryFromCode(formTypeCode),
                            questionId, questionSetId, tagNote, "", ""
                        );

                    Incident inc = incidentData;
                    inc.description = noteEditText.getText().toString();

                    inc.photoPath = photoPath;
                    inc.videoPath = videoPath;
                    inc.attachmentType = mediaType;
                    inc.uniqueId = uniqueId;

                    finishAfterSave(true);

                } else if (incidentType.equals("AUDIT_NON_CONFORMITY_IDENTIFIER")) {
                    setFormEnabled(IncidentReportActivity.this, false);

                    incidentData=  new Incident(
                            tagId, tagNote, latitude, longitude, tagUrl, AppHelper.getEpochSecondsText(),
                            noteEditText.getText().toString(), photoPath, videoPath, mediaType,
                            Incident.IncidentStatus.SWIPED, Incident.categoryFromCode(formTypeCode),
                            questionId, questionSetId, tagNote, "", ""
                    );

                    Incident inc = incidentData;
                    inc.description = noteEditText.getText().toString();

                    inc.photoPath = photoPath;
                    inc.videoPath = videoPath;
                    inc.attachmentType = mediaType;
                    inc.uniqueId = uniqueId;

                    finishAfterSave(true);
                }  else if (incidentType.equals("POC_INCIDENT_IDENTIFIER")) {
                    if (validateIncidentInput(IncidentReportActivity.this)) {
                        setFormEnabled(IncidentReportActivity.this, false);

                        // POC, POP and POL incidents pass "N/A" for the last two Incident values
                        // and an empty unique id.
                        incidentData=  new Incident(
                                tagId, tagNote, latitude, longitude, tagUrl, AppHelper.getEpochSecondsText(),
                                noteEditText.getText().toString(), photoPath, videoPath, mediaType,
                                Incident.IncidentStatus.SWIPED, Incident.categoryFromCode(formTypeCode),
                                questionId, questionSetId, tagNote, "N/A", "N/A"
                        );

                        Incident inc = incidentData;
                        inc.description = noteEditText.getText().toString();

                        inc.photoPath = photoPath;
                        inc.videoPath = videoPath;
                        inc.attachmentType = mediaType;
                        inc.uniqueId = "";

                        proceed = true;

                    } else {
                        uploadButton.setEnabled(true);
                    }
                } else if (incidentType.equals("POP_INCIDENT_IDENTIFIER")) {
                    if (validateIncidentInput(IncidentReportActivity.this)) {
                        setFormEnabled(IncidentReportActivity.this, false);

                        incidentData=  new Incident(
                                tagId, tagNote, latitude, longitude, tagUrl, AppHelper.getEpochSecondsText(),
                                noteEditText.getText().toString(), photoPath, videoPath, mediaType,
                                Incident.IncidentStatus.SWIPED, Incident.categoryFromCode(formTypeCode),
                                questionId, questionSetId, tagNote, "N/A", "N/A"
                        );

                        Incident inc = incidentData;
                        inc.description = noteEditText.getText().toString();

                        inc.photoPath = photoPath;
                        inc.videoPath = videoPath;
                        inc.attachmentType = mediaType;
                        inc.uniqueId = "";

                        proceed = true;
                    } else {
                        uploadButton.setEnabled(true);
                    }
                } else if (incidentType.equals("POL_INCIDENT_IDENTIFIER")) {
                    if (validateIncidentInput(IncidentReportActivity.this)) {
                        setFormEnabled(IncidentReportActivity.this, false);

                        incidentData=  new Incident(
                                tagId, tagNote, latitude, longitude, tagUrl, AppHelper.getEpochSecondsText(),
                                noteEditText.getText().toString(), photoPath, videoPath, mediaType,
                                Incident.IncidentStatus.SWIPED, Incident.categoryFromCode(formTypeCode),
                                questionId, questionSetId, tagNote, "N/A", "N/A"
                        );

                        Incident inc = incidentData;
                        inc.description = noteEditText.getText().toString();

                        inc.photoPath = photoPath;
                        inc.videoPath = videoPath;
                        inc.attachmentType = mediaType;
                        inc.uniqueId = "";

                        proceed = true;
                    } else {
                        uploadButton.setEnabled(true);
                    }
                } else if (!incidentType.equals("AUDIT_INCIDENT_IDENTIFIER")) {
                    if (validateIncidentInput(IncidentReportActivity.this)) {
                        setFormEnabled(IncidentReportActivity.this, false);

                        // For the generic type, the loaded swipe record supplies the note, url,
                        // label and image url. Without it, the intent values and the question set
                        // name are used.
                        if (tagDetails != null) {
                            incidentData = new Incident(
                                    tagId, tagDetails.questionSet, latitude, longitude, tagDetails.title, AppHelper.getEpochSecondsText(),
                                    noteEditText.getText().toString(), photoPath, videoPath, mediaType,
                                    Incident.IncidentStatus.SWIPED, Incident.categoryFromCode(formTypeCode),
                                    questionId, questionSetId, tagDetails.questionSet, tagDetails.getLabel(), tagDetails.getImageUrl()
                            );
                        } else {
                            incidentData = new Incident(
                                    tagId, tagNote, latitude, longitude, tagUrl, AppHelper.getEpochSecondsText(),
                                    noteEditText.getText().toString(), photoPath, videoPath, mediaType,
                                    Incident.IncidentStatus.SWIPED, Incident.categoryFromCode(formTypeCode),
                                    questionId, questionSetId, tagNote, questionSetName, "N/A"
                            );
                        }

                        Incident inc = incidentData;
                        inc.description = noteEditText.getText().toString();
                        inc.photoPath = photoPath;
                        inc.videoPath = videoPath;
                        inc.attachmentType = mediaType;
                        inc.uniqueId = "";

                        proceed = true;
                    } else {
                        uploadButton.setEnabled(true);
                    }
                } else {
                    if (validateIncidentInput(IncidentReportActivity.this)) {
                        setFormEnabled(IncidentReportActivity.this, false);

                        incidentData=  new Incident(
                                tagId, tagNote, latitude, longitude, tagUrl, AppHelper.getEpochSecondsText(),
                                noteEditText.getText().toString(), photoPath, videoPath, mediaType,
                                Incident.IncidentStatus.SWIPED, Incident.categoryFromCode(formTypeCode),
                                questionId, questionSetId, tagNote, questionSetName, "N/A"
                        );

                        Incident inc = incidentData;
                        inc.description = noteEditText.getText().toString();
                        inc.photoPath = photoPath;
                        inc.videoPath = videoPath;
                        inc.attachmentType = mediaType;
                        inc.uniqueId = "";

                        proceed = true;
                    } else {
                        uploadButton.setEnabled(true);
                    }
                }



                if (proceed) {
                    TagDatabase tagDatabase = new TagDatabase(IncidentReportActivity.this);
                    // Counts unsynced local records. With none pending and online submission
                    // possible, the incident is uploaded at once, and the uploader callbacks take
                    // over from there.
                    int pendingCount = tagDatabase.getUnsyncedRecords(true).size();
                    if (pendingCount <= 0) {
                        if (PrefsStore.getUserOfflinePreference(IncidentReportActivity.this) && AppHelper.isInternetAvailable(IncidentReportActivity.this)) {
                            // Both photo kinds are uploaded as PHOTO_AND_DESC and both video kinds
                            // as VIDEO_AND_DESC, each with the matching file path from
                            // incidentData.
                            if (mediaType == Incident.AttachmentType.PHOTO_ONLY || mediaType == Incident.AttachmentType.PHOTO_AND_DESC) {
                                uploadWithMedia(IncidentReportActivity.this, Incident.AttachmentType.PHOTO_AND_DESC, incidentData.photoPath);
                            } else if (mediaType == Incident.AttachmentType.VIDEO_ONLY || mediaType == Incident.AttachmentType.VIDEO_AND_DESC) {
                                uploadWithMedia(IncidentReportActivity.this, Incident.AttachmentType.VIDEO_AND_DESC, incidentData.videoPath);
                            } else {
                                submitWithoutMedia(IncidentReportActivity.this);
                            }
                            return;
                        }
                    } else if (PrefsStore.getUserOfflinePreference(IncidentReportActivity.this) && AppHelper.isInternetAvailable(IncidentReportActivity.this)) {
                        // When older records are still pending, the new incident is queued locally
                        // behind them rather than uploaded. If the device is online, the stored
                        // swipe counter is parsed, incremented by one and saved back as text.
                        int swipeNumber = Integer.parseInt(PrefsStore.getSwipeNumber(IncidentReportActivity.this)) + 1;
                        PrefsStore.setSwipeNumber(IncidentReportActivity.this, String.valueOf(swipeNumber));
                    }

                    saveIncident(incidentData);
                    finishAfterSave(true);
                }
            }
        });

        noPermissionLayout = findViewById(R.id.no_permission_layout);
        noPermissionButton = findViewById(R.id.no_permission_button);
        cancelButton = findViewById(R.id.cancel_button);
        noPermissionButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // On API 33 and above this checks camera plus both READ_MEDIA permissions. Below
                // 33 it checks camera plus external write and read. If all are granted, the
                // no-permission overlay is hidden; otherwise the app's system settings page opens
                // in a new task.
                if (
                        ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                                && (Build.VERSION.SDK_INT >= 33
                                ? ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED
                                : ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                ) {
                    noPermissionLayout.setVisibility(View.GONE);

                } else {
                    Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    appSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    appSettings.setData(uri);

                    startActivity(appSettings);
                }
            }
        });

        // Opens the dashboard without finishing this activity, so back from the dashboard returns
        // here.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(IncidentReportActivity.this, HomeDashboardView.class);
                startActivity(intent);
            }
        });
        // Computed at the very end of onCreate, so every earlier message in onCreate used the
        // resource texts. For other locales the incident translations load, and
        // applyLocalizedTexts relabels the form once they arrive.
        useLocalizedStrings = PrefsStore.getLocale(this).equals("en_GB");
        if (!(useLocalizedStrings)) {
            translator.load("incident", this, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    applyLocalizedTexts();
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        if (permsRequestCode == 107) {
            for (String permission : permissionsToRequest) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean hasPermission = (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
                    if (!hasPermission) {
                        grantedPermissions.add(permission);
                    }
                }
            }
            grantedPermissions.size();
        }

        // A permission for which the rationale should be shown counts as denied. One that is
        // neither rationale-worthy nor granted counts as "never ask again". Both cases show the
        // no-permission overlay, while granted ones are only logged.
        for (String permission : permissions) {
            String logPrefix;
            if (ActivityCompat.shouldShowRequestPermissionRationale(IncidentReportActivity.this, permission)) {
                logPrefix = "denied";
            } else {
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    Log.e("allowed", permission);
                    continue;
                }
                logPrefix = "set to never ask again";
            }
            Log.e(logPrefix, permission);
            noPermissionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // Location is requested again on each resume when either location permission is granted.
        // This is how a fix is obtained after the user grants permission or turns on GPS in
        // settings.
        super.onResume();
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                requestLastLocation();
            }
            AppHelper.enableNfcForeground(this, nfcAdapter, false);
            ApplicationManager applicationManager;
            synchronized (ApplicationManager.class) {
                applicationManager = ApplicationManager.instance;
            }
            Objects.requireNonNull(applicationManager);
            // The connectivity receiver keeps a single static listener, so the most recently
            // resumed activity receives its events. A missing ApplicationManager instance throws
            // in requireNonNull first, is swallowed, and leaves the listener unset.
            ConnectivityStateReceiver.listener = this;
        } catch (Exception e) {
            e.getLocalizedMessage();

        }

    }

    /**
     * Reads the EXIF orientation tag and rotates the bitmap by 90, 180 or 270 degrees so it
     * appears upright. Any other orientation value, including the mirrored ones, leaves the bitmap
     * as it is. Any failure returns null, which loadScaledBitmap then passes on as null.
     */
    public static Bitmap fixImageOrientation(String path, Bitmap bitmap) {
        try {
            try {
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED
                );

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateBitmap(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateBitmap(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = rotateBitmap(bitmap, 270);
                        break;
                    default:
                        break;
                }

                return bitmap;

            } catch (Exception e) {
                System.out.println("BELLA Camera Image Rotation Fix Exception :" + e.getLocalizedMessage());
                return null;
            }

        } catch (Throwable t) {
        }
        return null;

    }

    /**
     * Rotation swaps the sides for 90 and 270 degrees; for example, 1000x750 becomes 750x1000.
     * Filtering is on for smoother edges. The input is recycled, so callers must use the returned
     * bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float) degrees);

        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return rotated;
    }

    public void openCameraForPhoto() {
        // The suggested file name is "PIC_", then the epoch-seconds text, then "_" and the tag id.
        // The capture activity receives it under "mediaFileName", and its answer is handled
        // through result code 100.
        mediaTimestamp = AppHelper.getEpochSecondsText();

        mediaFileName = new StringBuilder("PIC_")
                .append(mediaTimestamp).append("_").append(tagId).toString();

        Intent intent = new Intent(IncidentReportActivity.this, MediaActivity.class);

        intent.putExtra("Image", "image");

        intent.putExtra("mediaFileName", mediaFileName);

        startActivityForResult(intent, 100);

    }

    public void openCameraForVideo() {

        // Same naming as photos with the "VID_" prefix. VideoActivity is started with request code
        // 110, and its answer is handled through result code 110.
        mediaTimestamp = AppHelper.getEpochSecondsText();

        mediaFileName = new StringBuilder("VID_")
                .append(mediaTimestamp).append("_").append(tagId).toString();

        Intent intent = new Intent(IncidentReportActivity.this, VideoActivity.class);

        intent.putExtra("Image", "video");

        intent.putExtra("mediaFileName", mediaFileName);

        startActivityForResult(intent, 110);
    }

    // set current attachment type from photo/video paths
    public final void updateMediaType() {
        // A path counts only when it has at least 5 characters. If both paths qualify, the video
        // check runs last and wins. This sets only NONE or an *_ONLY value; validateIncidentInput
        // adds the description part later.
        if (AppHelper.hasMinLength(photoPath, 5) || AppHelper.hasMinLength(videoPath, 5)) {
            if (AppHelper.hasMinLength(photoPath, 5)) {
                mediaType = Incident.AttachmentType.PHOTO_ONLY;
            }
            if (AppHelper.hasMinLength(videoPath, 5)) {
                mediaType = Incident.AttachmentType.VIDEO_ONLY;
            }
        } else {
            mediaType = Incident.AttachmentType.NONE;
        }
    }

    public final void setProgressVisible(boolean shouldShow) {
        // A shown dialog is made non-cancellable, so back cannot close it. Hiding is skipped when
        // the dialog is not showing.
        if (shouldShow) {
            progressDialog.show();
            progressDialog.setCancelable(false);
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
            }
        }
    }

    public final void finishAfterSave(boolean clearForm) {
        // Clears the note and shows the saved message. Both the non-conformity branch and the
        // other branch resolve the same non_confirmity_saved text.
        if (clearForm) {
            noteEditText.getText().clear();
            String message;
            if (incidentType.equals("NON_CONFORMITY_IDENTIFIER")) {
                nonConformitySavedText = getResources().getString(R.string.non_confirmity_saved);
                message = (!useLocalizedStrings)
                        ? translator.translate("non_confirmity_saved", getApplicationContext())
                        : nonConformitySavedText;
            } else {
                message = (useLocalizedStrings)
                        ? getResources().getString(R.string.non_confirmity_saved)
                        : translator.translate("non_confirmity_saved", getApplicationContext());
            }

            showSnackbar(message);
        }

        // The one-second delay keeps the snackbar visible before the activity closes. The
        // no-argument Handler binds to the calling thread's looper, so this method must run on the
        // UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWithResult(true);
            }
        }, 1000);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Consumes both the down and up events of the volume keys, so they never change the volume
        // while this screen has focus.
        int keyCode = keyEvent.getKeyCode();
        return ignoredKeyCodes.contains(keyCode) ? true : super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void onTranslationsReady(HashMap<String, String> labels) {
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {

    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass. It reports RESULT_CANCELED through finishWithResult,
        // after the "home" translations have loaded when the locale is not en_GB.
        if (!PrefsStore.getLocale(this).equals("en_GB")) {

            Translator.getInstance().load("home", IncidentReportActivity.this, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    finishWithResult(false);
                }
            });

        } else {
            finishWithResult(false);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update from either registered provider replaces the stored coordinates. A null
        // location is ignored.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            location.getAccuracy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A new intent delivered to this running activity is treated as a tag scan. Without a
        // stored guard name, only the swipe confirmation message is shown. Otherwise the intent's
        // data string is returned under result code 105 and the screen closes.
        super.onNewIntent(intent);
        if (PrefsStore.getGuardName(this).equals("")) {
            swipeConfirmationText = getResources().getString(R.string.swipe_confirmation);
            showSnackbar(!useLocalizedStrings
                    ? translator.translate("swipe_confirmation", getApplicationContext())
                    : swipeConfirmationText);
            return;
        }
        String url = intent.getDataString();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("url", url);

        setResult(105, resultIntent);
        finish();
    }

    @Override
    public void onPause() {
        // This covers location updates and NFC foreground dispatch only. The connectivity listener
        // stays registered until onDestroy.
        super.onPause();
        // When the lockdown preference is false, the task is brought back to the front on every
        // pause. On pause, location updates and NFC foreground dispatch are released only when the
        // preference is true.
        if (!PrefsStore.getAppLockdownPreference(this)) {
            ((ActivityManager)
                    getApplicationContext()
                            .getSystemService(ACTIVITY_SERVICE))
                    .moveTaskToFront(getTaskId(), 0);
        } else {
            try {
                if (locationManager != null) {
                    locationManager.removeUpdates(this);
                }
                AppHelper.disableNfcForeground(this, nfcAdapter);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // The static listener is cleared only when it still points at this activity, so a newer
        // instance that registered itself in onResume keeps its registration.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (ConnectivityStateReceiver.listener == this) {
            ConnectivityStateReceiver.listener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When "pic_uri" was saved as null, picUri is restored as null.
        picUri = savedInstanceState.getParcelable("pic_uri");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pic_uri", picUri);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onWindowFocusChanged(boolean isFocused) {
        super.onWindowFocusChanged(isFocused);
        // Below API 31, losing window focus broadcasts CLOSE_SYSTEM_DIALOGS, which collapses
        // system panels such as the notification shade. From API 31 apps are restricted from
        // sending that broadcast, so it is skipped there.
        if (!isFocused && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        }
    }

    @Override
    public void onError(String message) {
    }

    // rejects surrogate characters and other symbols such as emoji
    public class EmojiFilter implements InputFilter {
        /**
         * Inner class, so it reads the activity's locale flag and translator and shows its warning
         * through the activity's snackbar.
         */
        public EmojiFilter() {
        }

        @Override
        public CharSequence filter(CharSequence charSequence, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning "" drops the whole inserted range as soon as one character is a surrogate
            // or an OTHER_SYMBOL. For example, pasting "ok" followed by an emoji inserts nothing
            // at all, not even "ok". Returning null accepts the input unchanged. The warning is
            // padded with 19 spaces before and 20 after, and it is shown once for each rejected
            // insertion.
            emojiWarningText = getResources().getString(R.string.emoji_warning);
            for (int i = start; i < end; i++) {
                int type = Character.getType(charSequence.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    if (!useLocalizedStrings) {
                        showSnackbar(new StringBuilder("                   ")
                                .append(translator.translate("emoji_warning", getApplicationContext()))
                                .append("                    ").toString());
                    } else {
                        showSnackbar(new StringBuilder("                   ")
                                .append(emojiWarningText)
                                .append("                    ").toString());
                    }
                    return "";
                }
            }
            return null;
        }
    }
}
