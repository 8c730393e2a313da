/*
 * Groups stateless helpers used around tag swipes. URL checks and query parsing turn a scanned tag
 * URL into a tag id or a JSON map, NFC foreground dispatch sends NDEF http and https intents back
 * to the current activity, and buildUploadJson builds the server payload for each kind of
 * SortableItem from the item plus values read from PrefsStore, AppConfig and TagDatabase. Other
 * helpers format epoch-second timestamps, build media and log paths under external storage, write
 * and register JSON logs, and read JSON fields with defaults instead of exceptions. Most methods
 * catch their exceptions and return "", 0, false or an empty JSON object rather than failing. Only
 * the two survey-image methods need an instance; every other member is static.
 */
package app.media;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import app.api.PrefsStore;
import app.config.AppConfig;
import database.TagDatabase;
import app.survey.model2.AuditAnswer;
import app.survey.model2.Incident;
import app.survey.model2.JsonLog;
import app.survey.model2.MediaSyncRecord;
import app.survey.model2.SortableItem;
import app.survey.model2.TagRecord;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {

    /**
     * Query keys that extractTagId accepts as a tag id, compared case-sensitively: "tagID" and
     * "tagid" are both listed, while "TagId" would not match.
     */
    public static final List<String> tagParamNames =
            Arrays.asList("tagID", "tagid", "nfc");

    public static boolean isWhitelisted(String url) {
        boolean validUrl = false;

        try {
            List whiteListUrls = Arrays.asList(AppConfig.urls);
            // indexOf takes the first ".io", so any later ".io" becomes part of the tail that the
            // pattern must match.
            int domainEnd = url.indexOf(".io");

            if (domainEnd < 0) {
                validUrl = whiteListUrls.contains(url);
            } else {
                String prefix = url.substring(0, domainEnd);
                String rest = url.substring(domainEnd + ".io".length());
                // matches() needs the whole tail to fit, so an empty tail (nothing after ".io")
                // passes. DOTALL lets the path part run across line breaks.
                validUrl = whiteListUrls.contains(prefix)
                        && Pattern.compile("(:\\d+)?([/?#].*)?", Pattern.DOTALL).matcher(rest).matches();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return validUrl;
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range text, so a failure cannot be told
     * apart from a literal "0".
     */
    public static int parseIntOrZero(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return result;
    }

    /**
     * Same rule as parseIntOrZero, over the long range: "9999999999" parses here but gives 0
     * there.
     */
    public static long parseLongOrZero(String value) {
        long result = 0;
        try {
            result = Long.parseLong(value);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return result;
    }

    /**
     * Maps each key=value pair after the first "?" to a JSON string entry, URL-decoding both
     * sides. A URL without "?" gives split only one element, so index 1 throws and the empty
     * object is returned. A pair with no "=" gives pos -1; substring throws, and only that pair is
     * skipped. A repeated key keeps its last value, because put replaces. Text after a second "?"
     * is cut off by the split.
     */
    public static JSONObject queryToJson(String url) {
        JSONObject json = new JSONObject();
        try {
            String query = url.split("\\?")[1];
            for (String param : query.split("&")) {
                try {
                    int pos = param.indexOf("=");
                    // URLDecoder turns "+" into a space and %-escapes into their characters. A
                    // malformed escape such as "%zz" throws, and that pair is skipped.
                    String key = URLDecoder.decode(param.substring(0, pos), "UTF-8");
                    String value = URLDecoder.decode(param.substring(pos + 1), "UTF-8");
                    json.put(key, value);
                } catch (Exception ex) {
                    ex.getLocalizedMessage();
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return json;
    }

    /**
     * Walks the query pairs in order and tests each pair against every name in tagParamNames. The
     * break leaves only the inner name loop, so later pairs are still checked and the last
     * matching pair wins. For "u?tagid=A&nfc=B" the result is "B". Returns "" when there is no
     * query or no matching key.
     */
    public static String extractTagId(String inputUrl) {
        JSONObject json = new JSONObject();
        String tagId = "";
        try {
            String query = inputUrl.split("\\?")[1];
            for (String param : query.split("&")) {
                for (String name : tagParamNames) {
                    try {
                        // The position is found again for each name. A pair without "=" throws on
                        // every pass and is skipped for all names.
                        int pos = param.indexOf("=");
                        String key = URLDecoder.decode(param.substring(0, pos), "UTF-8");
                        if(name.equals(key)) {
                            String value = URLDecoder.decode(param.substring(pos + 1), "UTF-8");
                            tagId = value;
                            break;
                        }
                    } catch (Exception ex) {
                        ex.getLocalizedMessage();
                    }
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return tagId;
    }

    /**
     * Asks the NFC service to deliver NDEF tags with an http or https URI to this activity class
     * while it is in front. It hands over a PendingIntent that targets the same activity.
     * Foreground dispatch must be enabled while the activity is resumed and turned off through
     * disableNfcForeground before it pauses. With a null adapter nothing is registered, so devices
     * without NFC pass through quietly.
     */
    public static void enableNfcForeground(Activity activity,
                                           NfcAdapter nfcAdapter,
                                           boolean foreground) {
        Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        // true gives NEW_TASK and false gives SINGLE_TOP. SINGLE_TOP lets the tag intent reach a
        // running top instance through onNewIntent instead of creating another one.
        int flags = foreground ? Intent.FLAG_ACTIVITY_NEW_TASK : Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.setFlags(flags);

        // From API 31 a PendingIntent must say whether it is mutable; the NFC service fills in the tag.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        // There is one filter and an empty tech list, so matching relies only on the intent filter
        // built below.
        IntentFilter[] filters = new IntentFilter[1];
        String[][] techs = new String[][]{};

        filters[0] = new IntentFilter();

        filters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filters[0].addCategory(Intent.CATEGORY_DEFAULT);

        // Both schemes on one filter match either scheme. A filter with no data scheme would match
        // only intents that carry no data, and NDEF URI intents do carry data.
        filters[0].addDataScheme("http");
        filters[0].addDataScheme("https");
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, filters, techs);
        }
    }

    /**
     * Counterpart of enableNfcForeground, with the same null check so both can be called on
     * devices without NFC.
     */
    public static void disableNfcForeground(Activity activity, NfcAdapter nfcAdapter) {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(activity);
        }
    }

    /**
     * Reduces a message to one of a fixed set of known phrases by substring test, checked in the
     * order written, so the first phrase found wins. Any other message becomes "". A null message
     * throws NullPointerException from contains.
     */
    public static String normalizeErrorMessage(String errorMessage) {

        if (errorMessage.contains("TEST ERROR MESSAGE")) {
            errorMessage = "TEST ERROR MESSAGE";
        } else if (errorMessage.contains("Error with capturing swipe")) {
            errorMessage = "Error with capturing swipe";
        } else if (errorMessage.contains("Error sending data to PatrolHub")) {
            errorMessage = "Error sending data to PatrolHub";
        } else if (errorMessage.contains("Invalid tag format and/or no tag parameters found")) {
            errorMessage = "Invalid tag format and/or no tag parameters found";
        } else if (errorMessage.contains("This device is currently not registered")) {
            errorMessage = "This device is currently not registered";
        } else if (errorMessage.contains("No app token found")) {
            errorMessage = "No app token found";
        } else if (errorMessage.contains("Swipe not authorised to be captured from this device")) {
            errorMessage = "Swipe not authorised to be captured from this device";
        } else if (errorMessage.contains("Tag not assigned to client")) {
            errorMessage = "Tag not assigned to client";
        } else if (errorMessage.contains("This tag is not registered to a property")) {
            errorMessage = "This tag is not registered to a property";
        } else if (errorMessage.contains("DEV Tags being used on DeadZone app")) {
            errorMessage = "DEV Tags being used on DeadZone app";
        } else {
            errorMessage = "";
        }
        return errorMessage;
    }

    /**
     * Deletes only when the trimmed path has at least five characters, so null, blank or very
     * short paths are ignored. The result of delete is not checked, so a missing file goes
     * unreported.
     */
    public static void deleteFile(String filePath) {

        try {
            if (AppHelper.hasMinLength(filePath, 5)) {
                File fdelete = new File(filePath);
                fdelete.delete();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Treats createdAt as Unix seconds and multiplies by 1000 for Date, then formats in the
     * device's default time zone. For example, 90 becomes 90000 ms, and "mm:ss" in a
     * whole-hour-offset zone gives "01:30". An invalid pattern makes SimpleDateFormat throw, and
     * "" is returned.
     */
    public static String formatEpochSeconds(long createdAt, String format) {

        String formattedDate = "";

        try {
            long hitTime = Long.valueOf(createdAt);
            long time = hitTime * 1000;
            Date date = new Date(time);

            SimpleDateFormat formatter = new SimpleDateFormat(format);
            formattedDate = formatter.format(date);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return formattedDate;
    }

    /**
     * Same as formatEpochSeconds but in the named zone. TimeZone.getTimeZone falls back to GMT for
     * an unknown id instead of failing, so a misspelt zone formats as GMT.
     */
    public static String formatEpochSecondsInZone(long createdAt, String format, String zoneId) {

        String formattedDate = "";

        try {
            long hitTime = Long.valueOf(createdAt);
            long time = hitTime * 1000;
            Date date = new Date(time);

            SimpleDateFormat formatter = new SimpleDateFormat(format);
            formatter.setTimeZone(TimeZone.getTimeZone(zoneId));
            formattedDate = formatter.format(date);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return formattedDate;
    }

    /**
     * Draws numberOfCharactor characters from the 62 digits and letters and draws again until the
     * result mixes digits and letters; an all-digit or all-letter string is discarded. The length
     * must be at least 2, because a single character is always all-digit or all-letter and would
     * keep the loop drawing. A length of 0 gives "", which matches neither regex (both need one or
     * more characters), so it returns at once.
     */
    public static String randomAlphanumeric(int numberOfCharactor, String suffix) {

        String generatedString;

        do {
            SecureRandom rng = new SecureRandom();
            String characters = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
            StringBuilder sb = new StringBuilder(numberOfCharactor);
            for (int i = 0; i < numberOfCharactor; i++) {
                char c = characters.charAt(rng.nextInt(characters.length()));
                sb.append(c);
            }
            generatedString = sb.toString();
        } while (generatedString.matches("\\d+")
                || generatedString.matches("[a-zA-Z]+")
        );

        return generatedString;
    }

    /**
     * Builds the request body for one queued item, choosing the field set by the item's runtime
     * type. Incident, MediaSyncRecord and AuditAnswer each have their own branch, and anything
     * else is cast to TagRecord. Every branch sends the device's ANDROID_ID as deviceid, plus the
     * stored app token and guard name. Any exception, such as invalid JSON text in a response
     * field, stops filling and returns the object with only the keys put so far.
     */
    public static JSONObject buildUploadJson(SortableItem sortableItem,
                                             Context context) {

        JSONObject json = new JSONObject();

        try {

            if (sortableItem instanceof Incident) {

                Incident incident = (Incident) sortableItem;

                String android_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                json.put("deviceid", android_id);
                json.put("latlng", incident.getCoordinates());
                // The title is parsed as a URL: its query pairs go as tag_params and the full
                // string as tag_url. A title without "?" sends an empty tag_params object.
                json.put("tag_params", queryToJson(incident.title));
                json.put("tag_url", incident.title);
                json.put("timestamp", incident.createdAt);
                json.put("version", getAppVersionName(context));
                // Only PRODUCTION sends "LIVE"; every other environment, DEV_TESTING included,
                // sends "TEST".
                json.put("mode", AppConfig.environment == AppConfig.Environment2.PRODUCTION ? "LIVE" : AppConfig.environment == AppConfig.Environment2.DEV_TESTING ? "TEST" : "TEST");

                json.put("cmd", "call");
                json.put("apptoken", PrefsStore.getUserAuthorizationToken(context));
                json.put("incident_log", incident.description);
                json.put("guardName", PrefsStore.getGuardName(context));

                try {
                    // uniqueid is sent as "" when the id is null, left out entirely when the id is
                    // "", and sent unchanged otherwise.
                    if (incident.uniqueId != null) {
                        if (!incident.uniqueId.equals("")) {
                            json.put("uniqueid", incident.uniqueId);
                        }
                    } else {
                        json.put("uniqueid", "");
                    }

                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }

                if (incident.attachmentType == Incident.AttachmentType.NONE) {
                    json.put("image", "");
                }

                // Video incidents send only "video" and no "image" key; every non-photo, non-video
                // type sends an empty image. The media goes as its uploaded server path (signature
                // for a photo, notes for a video), which the upload callbacks set before this post.
                if (incident.attachmentType == Incident.AttachmentType.PHOTO_ONLY ||
                        incident.attachmentType == Incident.AttachmentType.PHOTO_AND_DESC) {
                    json.put("image", incident.signature);
                } else if (incident.attachmentType == Incident.AttachmentType.VIDEO_ONLY ||
                        incident.attachmentType == Incident.AttachmentType.VIDEO_AND_DESC) {
                    json.put("video", incident.notes);
                } else {
                    json.put("image", "");
                }

                // status is sent as 0, 1 or 2 for OPEN, DONE_SOLVED and DONE_NOT_SOLVED. A value
                // outside these three leaves the key out. A null status throws from the switch,
                // which ends the build with the keys added so far.
                switch (incident.status) {
                    case OPEN:
                        json.put("status", 0);
                        break;
                    case DONE_SOLVED:
                        json.put("status", 1);
                        break;
                    case DONE_NOT_SOLVED:
                        json.put("status", 2);
                        break;
                }

                json.put("questionId", incident.categoryCode);
                json.put("questionSetId", incident.mediaCode);

            } else if (sortableItem instanceof MediaSyncRecord) {

                MediaSyncRecord mediaSyncRecord = (MediaSyncRecord) sortableItem;

                String android_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                json.put("deviceid", android_id);
                json.put("date", mediaSyncRecord.createdAt);
                json.put("apptoken", PrefsStore.getUserAuthorizationToken(context));
                // Record fields are reused under server names: comment goes as question_set_id,
                // ownerId as tag_id and sessionId as stag_id.
                json.put("question_set_id", mediaSyncRecord.comment);
                json.put("tag_id", mediaSyncRecord.ownerId);
                json.put("stag_id", mediaSyncRecord.sessionId);
                json.put("guardName", PrefsStore.getGuardName(context));

                // photoPath must hold JSON array text. Otherwise new JSONArray throws, and
                // survey_response is missing from the returned object.
                JSONArray jsonArray =  new JSONArray(mediaSyncRecord.photoPath);
                json.put("survey_response", jsonArray);

            } else if (sortableItem instanceof AuditAnswer) {

                AuditAnswer auditAnswer = (AuditAnswer) sortableItem;

                String tagId = auditAnswer.tagId;
                int value = new TagDatabase(context).getAuditSource(tagId);

                String android_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                json.put("deviceid", android_id);
                json.put("date", auditAnswer.createdAt);
                json.put("apptoken", PrefsStore.getUserAuthorizationToken(context));
                json.put("question_set_id", auditAnswer.questionSetId);
                json.put("tag_id", auditAnswer.tagId);
                json.put("stag_id", auditAnswer.secureTagId);
                json.put("guardName", PrefsStore.getGuardName(context));

                // The tag's audit source from TagDatabase decides swipe_time: 1 sends the stored
                // sync timestamp, and any other value sends "".
                if (value == 1) {
                    json.put("swipe_time", PrefsStore.getSyncTimestamp(context));
                } else {
                    json.put("swipe_time", "");
                }

                JSONArray jsonArray = new JSONArray(auditAnswer.answer);
                json.put("audit_response", jsonArray);
                // Each build of an audit answer makes a new id, so building the same answer twice
                // sends two different uniqueid values.
                json.put("uniqueid", generateUniqueId());
                // total_score comes from the stored average in PrefsStore, not from the answer
                // being sent.
                json.put("total_score", PrefsStore.getAverage(context));
            } else {

                // Any item not matched above is cast to TagRecord. Another subclass throws
                // ClassCastException here, and the still-empty object is returned.
                TagRecord tagRecord = (TagRecord) sortableItem;

                String android_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                json.put("deviceid", android_id);
                json.put("latlng", tagRecord.getCoordinates());
                json.put("tag_params", queryToJson(tagRecord.title));
                json.put("tag_url", tagRecord.title);
                json.put("timestamp", tagRecord.createdAt);
                json.put("version", getAppVersionName(context));
                json.put("mode", AppConfig.environment == AppConfig.Environment2.PRODUCTION ? "LIVE" : AppConfig.environment == AppConfig.Environment2.DEV_TESTING ? "TEST" : "TEST");

                json.put("cmd", "call");
                json.put("apptoken", PrefsStore.getUserAuthorizationToken(context));
                json.put("guardName", PrefsStore.getGuardName(context));
                // TagRecord's generic fields carry swipe data: thumbUrl goes as shift_status,
                // extraC as swipe_type, extraD as patrol_id and extraX as tag_type.
                json.put("shift_status", tagRecord.thumbUrl);
                json.put("swipe_type", tagRecord.extraC);

                json.put("patrol_id", tagRecord.extraD);
                json.put("tag_type", tagRecord.extraX);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return json;
    }

    /**
     * Returns the package's versionName, or "" when the lookup throws. versionName itself may be
     * null when the manifest sets none.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            return packageInfo.versionName;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return "";
    }

    /**
     * Works like formatEpochSeconds, except that a null format falls back to "dd/MM/yyyy HH:mm".
     * Setting the default zone explicitly gives the same result as leaving it unset.
     */
    public static String formatEpochSecondsDefault(long createdAt, String format) {

        String formattedDate = "";

        try {
            if (format == null) {
                format = "dd/MM/yyyy HH:mm";
            }
            long time = createdAt * 1000;
            Date date = new Date(time);
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            formatter.setTimeZone(TimeZone.getDefault());
            formattedDate = formatter.format(date);
        } catch (Exception e) {
            e.getMessage();
        }

        return formattedDate;
    }

    /**
     * Parses both strings as "dd/MM/yyyy HH:mm:ss" in the default zone and returns the whole days
     * from randomTime to createdAt. If either string fails to parse, its Date stays null and the
     * subtraction below throws NullPointerException.
     */
    public static int daysBetween(String createdAt, String randomTime) {

        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date d1 = null;
        Date d2 = null;

        try {
            d1 = myFormat.parse(createdAt);
            d2 = myFormat.parse(randomTime);
            d1.toString();
            d2.toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long diff = d1.getTime() - d2.getTime();//in milliseconds

        // A day is 86,400,000 ms, and the division truncates toward zero. A gap of 1 day 23 hours
        // gives 1, and a randomTime later than createdAt gives a negative count.
        return (int) (diff / (24 * 60 * 60 * 1000));
    }

    /**
     * Returns a path in a fixed media folder under the external storage root and creates the
     * folder first if needed. Returns null only when the folder is missing and mkdirs fails. The
     * file itself is not created.
     */
    public static File getMediaFile(String fileName) {

        File myDirectory = new File(Environment.getExternalStorageDirectory(), "PATROLHUB/media");

        if (!myDirectory.exists()) {
            if (!myDirectory.mkdirs()) {
                return null;
            }
        }

        return new File(myDirectory.getPath() + File.separator + fileName);
    }

    /**
     * Same as getMediaFile but for the log folder, with ".json" added to the name. writeLogFile
     * relies on the null result when the folder cannot be made.
     */
    public static File getLogFile(String fileName) {

        File myDirectory = new File(Environment.getExternalStorageDirectory(), "PATROLHUB/log");

        if (!myDirectory.exists()) {
            if (!myDirectory.mkdirs()) {
                return null;
            }
        }

        return new File(myDirectory.getPath() + File.separator + fileName + ".json");
    }

    /**
     * Puts the current epoch milliseconds before a random UUID, as "<millis>-<uuid>". The UUID
     * keeps ids distinct even when two calls fall in the same millisecond.
     */
    public static String generateUniqueId() {

        UUID uuid = UUID.randomUUID();
        String myRandom = uuid.toString();

        return Long.valueOf(System.currentTimeMillis()).toString() + "-" + myRandom;

    }

    public static String buildHttpsUrl(String url) {
        String[] splitUrl = url.split("\\:", 2);
        return "https:" + splitUrl[1];
    }

    /**
     * Writes message to the named .json log, replacing earlier content because FileWriter opens
     * the file without append mode. It returns the File even when the write failed. When
     * getLogFile returns null, FileWriter throws NullPointerException; the Throwable branch
     * catches it, and null is returned.
     */
    public static File writeLogFile(String fileName, String message) {
        File dir = null;
        try {
            dir = AppHelper.getLogFile(fileName);
            FileWriter writer = new FileWriter(dir);
            try {
                writer.append(message);
                writer.flush();
            } finally {
                // close sits in finally so the file handle is released even when append or flush
                // throws.
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
            // e.g. no log directory could be created
        }
        return dir;
    }

    /**
     * Registers a written log file in TagDatabase as a "SWIPE" JsonLog with the current epoch
     * seconds in both time fields. This happens only when tag equals "SWIPE"; any other tag does
     * nothing. A null tag or dir throws NullPointerException.
     */
    public static void logSwipeEntry(File dir, Context context, String tag) {
        if (tag.equals("SWIPE")) {
            JsonLog jsonLog = new JsonLog(dir.getAbsolutePath(),
                    "SWIPE",
                    JsonLog.LogType.NONE,
                    AppHelper.currentEpochSeconds(),
                    AppHelper.currentEpochSeconds());

            TagDatabase tagDb = new TagDatabase(context);
            // saveFileLog returning -1 counts as failure. The failure only goes to logcat and is
            // not passed back to the caller.
            boolean success = tagDb.saveFileLog(true, jsonLog, false) != -1;
            if (!success) {
                Log.e("addEditJsonLog", "Failed");
            }
        }
    }


    /**
     * The name is "ZIP_", then the device's ANDROID_ID, then the current epoch seconds. Two calls
     * within the same second on one device therefore give the same name.
     */
    public static String buildZipFileName(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return "ZIP_" + android_id + "_" + AppHelper.getEpochSecondsText();
    }

    /**
     * The name is "JSON_" plus epoch seconds, so two calls in the same second return the same
     * name.
     */
    public static String generateJsonFileName() {
        return "JSON_" + getEpochSecondsText();
    }

    /**
     * Returns false at the first permission not granted. Below API 23, or with a null context, it
     * returns true without checking; below API 23 permissions are granted at install. Passing no
     * permissions also returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Trims the text, then upper-cases only its first character and leaves the rest as is: "
     * hello World " gives "Hello World". Null stays null, and blank text gives "".
     */
    public static String capitalize(String str) {
        if (str == null) {
            return null;
        }
        String strClean = str.trim();
        try {
            if (strClean.length() == 1) {
                return strClean.toUpperCase();
            } else if (strClean.length() > 1) {
                return strClean.substring(0, 1).toUpperCase() + strClean.substring(1);
            }
        } catch (Exception ignored) {}
        return "";
    }

    /**
     * Returns true only when an active network is connected or connecting and its type is Wi-Fi or
     * mobile data. Other types, such as Ethernet, return false. It checks the link type, not
     * whether a server can actually be reached.
     */
    public static boolean isInternetAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            Log.i("isInternet", "activeNetwork available!");
            // connected to wifi or cellular data
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ||
                    activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                Log.i("isInternet", "internet available!");
                return true;
            }
            Log.i("isInternet", "internet is not available!");
        } else {
            Log.i("isInternet", "activeNetwork is null!");
        }
        return false;
    }

    /**
     * Whitespace-only text counts as blank because the length is measured after trim.
     */
    public static boolean isNotBlank(String value) {
        return (value != null && value.trim().length() > 0);
    }

    /**
     * On the trimmed length, min is exclusive and max is inclusive. With min 2 and max 5, "ab"
     * fails and "abcde" passes.
     */
    public static boolean hasLengthInRange(
            String value, int min, int max) {
        return (value != null
                && value.trim().length() > min
                && value.trim().length() <= max);
    }

    /**
     * True when the value is a phone number: digits, optionally led by "+" and a bracketed area
     * code, with spaces, dashes or dots between them (SosNumberDialog's SOS number).
     */
    public static boolean isValid(String value) {
        return value != null && Patterns.PHONE.matcher(value).matches();
    }

    /**
     * min is inclusive here, unlike in hasLengthInRange: hasMinLength("ab", 2) is true.
     */
    public static boolean hasMinLength(String value, int min) {
        return (value != null && value.trim().length() >= min);
    }

    /**
     * Shows text on the view with a colour span on each e-mail-like match. Both the ClickableSpan
     * and the view's own click listener forward to the given listener, so a tap on the text
     * reaches it whether or not it lands on an address. Span clicks themselves fire only if the
     * view has a movement method such as LinkMovementMethod.
     */
    public static void linkifyEmails(TextView textView, String text, View.OnClickListener listener) {

        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan(){

            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }
        };

        Pattern pattern = Pattern.compile("\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}\\b");
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#3366CC"));
            spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spannableString);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        });


    }

    /**
     * Returns false for a missing key, a non-boolean value or a null object. getBoolean also
     * accepts the strings "true" and "false" in any case.
     */
    public static boolean getBooleanOrFalse(JSONObject jsonObject, String param) {
        try {
            return jsonObject.getBoolean(param);
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * getInt converts numeric strings and truncates decimals, so "12", 12.9 and "12.9" all give
     * 12. A missing key or a non-number gives 0.
     */
    public static int getIntOrZero(JSONObject jsonObject, String param) {
        try {
            return jsonObject.getInt(param);
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * A missing key or a non-array value gives a new empty array. A null jsonObject throws
     * NullPointerException past the inner catch and gives null, so callers can get either an empty
     * array or null.
     */
    public static JSONArray getJsonArraySafe(JSONObject jsonObject, String param) {
        try {
            JSONArray jsonArray = new JSONArray();
            try {
                JSONArray jsonA = jsonObject.getJSONArray(param);
                return jsonA;
            } catch (JSONException e) {
                return jsonArray;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Same rules as getJsonArraySafe: an empty object for a missing or wrong-typed key, and null
     * for a null jsonObject.
     */
    public static JSONObject getJsonObjectSafe(JSONObject jsonObject, String param) {
        try {
            JSONObject jsonNew = new JSONObject();
            try {
                JSONObject jsonO = jsonObject.getJSONObject(param);
                return jsonO;
            } catch (JSONException e) {
                return jsonNew;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * getString turns any present value into text, so 5 gives "5" and a JSON null gives "null". A
     * missing key or a null object gives "".
     */
    public static String getStringOrEmpty(JSONObject jsonObject, String param) {
        try {
            return jsonObject.getString(param);
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Returns the int versionCode as text. When the package is not found it returns "" and sends
     * the message to the Crashlytics log.
     */
    public static String getAppVersionCode(Context context) {
        String versionCode = "";
        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
        }
        return versionCode;
    }

    /**
     * fileName is appended unchanged to the base that AppConfig.host returns, so any characters
     * needing encoding must already be encoded.
     */
    public static String buildImageUrl(String fileName) {
        return AppConfig.host("http://patrolhub-app-bucket.example/uploadedimages/") + fileName;
    }

    /**
     * Keeps the leading "major.minor" of the release string and returns "Android " with the
     * whole-number major: "8.1.0" gives "Android 8". A release with no dot, such as "11", is left
     * whole by the regex and parses as 11.0, giving "Android 11". Non-numeric text throws
     * NumberFormatException.
     */
    public static String getAndroidVersion() {
        double my_version = Double.parseDouble(Build.VERSION.RELEASE.replaceAll("(\\d+[.]\\d+)(.*)", "$1"));

        if ( my_version >=4.1 && my_version <4.4 ){
            return "Android " + (int)my_version;
        }
        else if( my_version < 5.0 ){
            return "Android " + (int)my_version;
        }
        else if( my_version < 6.0 ){
            return "Android " + (int)my_version;
        }
        else if( my_version < 7.0 ){
            return "Android " + (int)my_version;
        }
        else if( my_version < 8.0 ){
            return "Android " + (int)my_version;
        }
        else if( my_version < 9.0 ){
            return "Android " + (int)my_version;
        }
        else if( my_version < 10.0 ){
            return "Android " + (int)my_version;
        }
        else if( my_version >= 10.0 ){
            return "Android " + (int)my_version;
        }
        return "Unsupported";
    }

    /**
     * Decodes with Base64.DEFAULT and reads the bytes as UTF-8. Invalid Base64 throws
     * IllegalArgumentException, which turns into null. Invalid UTF-8 bytes become replacement
     * characters instead of an error.
     */
    public static String decodeBase64(String base64String) {
        try {
            byte[] byteValue = Base64.decode(base64String, Base64.DEFAULT);
            return new String(byteValue, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * A null default adapter means the device has no NFC hardware. An adapter that exists but is
     * switched off still gives true.
     */
    public static boolean isNfcSupported(Context context) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        return  (nfcAdapter != null);
    }

    public static String extractEmails(String text) {

        StringBuilder emailStringBuilder = new StringBuilder();

        Pattern pattern = Pattern.compile("\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}\\b");
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            emailStringBuilder.append(matcher.group()).append("\n");
        }

        return emailStringBuilder.toString();
    }

    /**
     * Current epoch seconds as decimal text, truncated from milliseconds. buildZipFileName and
     * generateJsonFileName use it in their names.
     */
    public static String getEpochSecondsText() {
        Long currentEpochTime = System.currentTimeMillis() / 1000;
        return currentEpochTime.toString();
    }

    /**
     * Gives the same number as currentEpochSeconds; the boxed Long is unboxed on return.
     */
    public static long getEpochSecondsBoxed() {
        return Long.valueOf(System.currentTimeMillis() / 1000);
    }

    public static long currentEpochSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static String fetchFcmToken(Context context) {
        // A one-element array lets the listener write the token. On success the token is also
        // stored through PrefsStore, so later reads there see it.
        final String[] fcmToken = {""};

        // The token arrives asynchronously; the value returned is the one known at call time.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    fcmToken[0] = task.getResult();
                    PrefsStore.setFcmToken(context, fcmToken[0]);
                } else {
                    // A failed fetch is dropped here, and the stored token is left unchanged.
                    task.getException().getLocalizedMessage();
                }
            }
        });

        return fcmToken[0];
    }

    /**
     * For a content URI, returns the extension for the resolver's MIME type: image/jpeg gives
     * "jpg". Any other URI takes the extension from the last part of its path. The content branch
     * returns null when the type is unknown, the file branch returns "" when there is no
     * extension, and a URI with no scheme throws NullPointerException.
     */
    public static String getFileExtension(Context context, Uri uri) {

        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //If scheme is a content
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            return mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            //If scheme is a File
            //This will replace white spaces with %20 and also other special characters.
            //This will avoid returning null values on file name with spaces and special characters.
            return MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }
    }

    /**
     * Looks for "surveyImage" + imageName + ".jpg" in the public Downloads folder and under a
     * relative "Phone Storage/Download" path, which is resolved against the process working
     * directory. True if either file exists. It finds images that downloadSurveyImage saved with
     * the prefix "surveyImage".
     */
    public Boolean surveyImageExists(String imageName){
        String fileName = "/surveyImage" + imageName + ".jpg";

        File direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(direct, fileName);
        File file2 = new File("Phone Storage/Download",fileName);

        Boolean exists = false;

        if (file.exists() || file2.exists()) {
            exists = true;
        }

        return exists;
    }

    /**
     * Queues an HTTP download of imageUrl in the system DownloadManager, saved to public Downloads
     * as prefix + imageName + ".jpg" and allowed over mobile, Wi-Fi, metered and roaming links.
     * The method returns as soon as the request is queued, so the file appears later. The download
     * id from enqueue is not kept, so completion cannot be followed from here.
     */
    public void downloadSurveyImage(String imageUrl, Context context, String imageName, String prefix) {

        String fileName = prefix + imageName + ".jpg";

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(imageUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)
                .setTitle("Myapp" + " - " + "Downloading " + imageUrl)
                .setVisibleInDownloadsUi(true)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        downloadManager.enqueue(request);

    }

}
