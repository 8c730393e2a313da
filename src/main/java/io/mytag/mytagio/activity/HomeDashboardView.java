package io.mytag.mytagio.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.callback.AuditNotSyncedCallback;
import app.activity.callback.DashboardInitCallback;
import app.activity.callback.HomeSyncCallback;
import app.activity.callback.OfflineModeCallback;
import app.activity.callback.OpenPropertyListCallback;
import app.activity.callback.PopNotSyncedCallback;
import app.activity.callback.QualityAuditUpdater;
import app.activity.callback.ServicesStatusCallback;
import app.activity.callback.SyncFailCallback;
import app.activity.callback.SyncResultCallback;
import app.activity.callback.TagSyncTask;
import app.activity.callback.UpdateBannerCallback;
import app.api.ApiErrorListener;
import app.api.ApiResponseListener;
import app.api.MediaUploader;
import app.api.PagedRequest;
import app.api.PrefsStore;
import app.api.SyncQueue;
import app.audit.ui.DashboardAdapter;
import app.audit.ui.GuardNameDialog;
import app.audit.ui.LoaderDialog;
import app.audit.ui.OfflineDialog;
import app.audit.ui.ResultCallback;
import app.audit.ui.SurveyView;
import app.audit.ui.SyncServerDialog;
import app.audit.ui.SyncingPopupDialog;
import app.config.AppConfig;
import app.media.AppHelper;
import app.remote.PayloadBuilder;
import app.server.PotScheduler;
import app.survey.model2.PopSchedule;
import app.survey.model2.QnaOffice;
import app.survey.model2.QuickAction;
import app.survey.model2.TagRecord;
import app.survey.sync.SurveyFetcher;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;
import database.TagDatabase;
import io.mytag.mytagio.broadCastService.view.AvailableChannelActivity;
import io.mytag.mytagio.dev.R;
import io.mytag.mytagio.polModule.POLActivity;
import io.mytag.mytagio.polModule.POLEndActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen: one tile per enabled service, the update banner, and the start-up syncs. It is the
 * host of the sync queue (SurveyView) and of the home dialogs and callbacks.
 */
public class HomeDashboardView extends AppCompatActivity implements SurveyView, TranslationHost, LocationListener {

    /**
     * Service switches. ServicesStatusCallback sets them from the server; until it answers they
     * hold the values stored at login.
     */
    public static boolean pocActive, popActive, qualityAuditActive, potActive, broadcastActive,
            emergencyActive, qrReadActive;
    /**
     * Last known location of the device, stored with swipes made on other screens.
     */
    public static double latitude, longitude;

    public Context context;
    /**
     * True for the en_GB locale (or none), whose texts are the bundled string resources; other
     * locales use Translator.
     */
    public boolean useLocalStrings;
    /**
     * Stored-records count (INIT_SWIPE_NUMBER) read by DashboardInitCallback.
     */
    public int storedCount;
    public boolean popLoaded;
    /**
     * Date of this start's automatic update check, stored by UpdateBannerCallback.
     */
    public String autoCheckDate;
    /**
     * Paging of the POC schedule download (ScheduleOpenCallback) and of the quality audit list
     * download (AuditOpenCallback). The page size matches the "count" header of PagedRequest.
     */
    public int totalItems;
    public String pageSize = "50";
    public String offset = "0";
    public int auditTotalItems;
    public String auditPageSize = "50";
    public String auditOffset = "0";

    private LoaderDialog loadingDialog;
    private OfflineDialog offlineDialog;
    private SyncingPopupDialog syncingPopup;
    private NfcAdapter nfcAdapter;
    private static RequestQueue pageQueue;

    /**
     * The type TagDatabase.checkQualityAuditFlag reports to.
     */
    public abstract static class AuditFlagCallback implements ResultCallback {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PrefsStore.getThemeStatus(this)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_home_dashboard);
        getSupportActionBar().hide();

        context = this;
        String locale = PrefsStore.getLocale(this);
        useLocalStrings = locale.equals("en_GB") || locale.equals("");

        pocActive = getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getBoolean("INIT_POC_STATUS", false);
        popActive = getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getBoolean("INIT_POP_STATUS", false);
        emergencyActive = getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getBoolean("INIT_EMERGENCY_STATUS", false);
        qrReadActive = getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getBoolean("INIT_QRREAD_STATUS", false);
        qualityAuditActive = getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getBoolean("INIT_QUALITY_AUDIT_STATUS", false);
        broadcastActive = getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getBoolean("INIT_BROADCAST_STATUS", false);
        potActive = getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getBoolean("INIT_POT_STATUS", false);

        RecyclerView tiles = findViewById(R.id.dashboard_tiles);
        tiles.setLayoutManager(new GridLayoutManager(this, 2));
        tiles.setAdapter(new DashboardAdapter(buildTiles(), this));

        findViewById(R.id.dashboard_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(HomeDashboardView.this, SettingsViewActivity.class), 102);
            }
        });
        if (broadcastActive) {
            View broadcast = findViewById(R.id.dashboard_broadcast);
            broadcast.setVisibility(View.VISIBLE);
            broadcast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(HomeDashboardView.this, AvailableChannelActivity.class));
                }
            });
        }
        findViewById(R.id.dashboard_sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SyncServerDialog(HomeDashboardView.this).show();
            }
        });

        if (!AppHelper.isNotBlank(PrefsStore.getGuardName(this))) {
            new GuardNameDialog(this).show();
        }

        // Service switches first; the start-up syncs depend on them.
        JSONObject body = new JSONObject();
        try {
            body.put("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            e.getMessage();
        }
        new MediaUploader(this).sendJsonRequest(1, AppConfig.Endpoints.servicesStatusEndpoint, body, new ResultCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                new ServicesStatusCallback(HomeDashboardView.this).onResult(success, result);
                new DashboardInitCallback(HomeDashboardView.this).onResult(success, result);
                // Records kept offline are offered for upload (DashboardInitCallback syncs only
                // when there are none).
                if (success && storedCount > 0 && AppHelper.isInternetAvailable(HomeDashboardView.this)) {
                    offlineDialog = new OfflineDialog(HomeDashboardView.this, storedCount);
                    offlineDialog.show();
                }
            }
        });

        autoCheckDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        new MediaUploader(this).fetchStatus(new UpdateBannerCallback(this));
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The last fix, then each new one while home lives (also under the other screens).
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                onLocationChanged(location);
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 1.0F, this);
        }
        // Tags swiped while home is shown come to onNewIntent.
        try {
            AppHelper.enableNfcForeground(this, nfcAdapter, false);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.disableNfcForeground(this, nfcAdapter);
        // Lockdown, as on the other screens: leaving home brings the task back to the front.
        if (!PrefsStore.getAppLockdownPreference(this)) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
    }

    /**
     * A swiped tag (its URL is the intent's data). Home started again from itself (singleTop)
     * carries none.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getDataString() != null) {
            processScannedCode(intent.getDataString(), "SWIPE", null);
        }
    }

    /**
     * A tag swiped on another screen comes back as 105 (url), from the POP screens as 107 (url,
     * popIdentifier, isSwipe) and through the settings header as 102 (url). A patrol point
     * (isSwipe "true") is recorded with the patrol it belongs to and opens nothing; "false" is no
     * swipe (the patrol goes on in the next result). A QR scan that is a whitelisted tag link is a
     * swipe; any other scanned text is checked as an ID (IdInformationActivity).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 105 || resultCode == 107 || resultCode == 102) {
            if (data != null && data.getStringExtra("url") != null && !"false".equals(data.getStringExtra("isSwipe"))) {
                String patrolId = null;
                if ("true".equals(data.getStringExtra("isSwipe"))) {
                    List<String> patrols = new TagDatabase(this).getSwipedPatrolIds(AppHelper.extractTagId(data.getStringExtra("url")));
                    patrolId = patrols.isEmpty() ? "" : patrols.get(0);
                }
                processScannedCode(data.getStringExtra("url"), "SWIPE", patrolId);
            }
            return;
        }
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan != null && scan.getContents() != null) {
            if (AppHelper.isWhitelisted(scan.getContents())) {
                processScannedCode(scan.getContents(), "QR", null);
            } else {
                Intent idCheck = new Intent(this, IdInformationActivity.class);
                idCheck.putExtra("encryptedString", scan.getContents());
                startActivity(idCheck);
            }
        }
    }

    /**
     * A swiped or scanned tag URL. Only whitelisted tag links (AppConfig.urls) with a query are
     * taken. A POL tag opens its shift screen, which records its own swipe. Any other swipe is
     * recorded in swipes: posted to /call when online with nothing waiting (SYNCED with the
     * reply's page, note and property), else kept SWIPED for the upload queue. Then the tag's
     * survey, its quality audit or the reply's web page opens; a patrol point (patrolId set)
     * carries its patrol_id and opens nothing.
     */
    public void processScannedCode(String code, String type, final String patrolId) {
        if (!code.contains("?") || !AppHelper.isWhitelisted(code)) {
            showMessage(getString(R.string.text_invalid_tag));
            return;
        }
        final String tagId = AppHelper.extractTagId(code);
        final TagDatabase database = new TagDatabase(this);
        String syncTime = AppHelper.getEpochSecondsText();
        PrefsStore.setSyncTimestamp(this, syncTime);
        if (!database.isPolTagAbsent(tagId)) {
            Intent shift = new Intent(this, "START".equals(database.getShiftStatus(tagId)) ? POLEndActivity.class : POLActivity.class);
            shift.putExtra("tagId", tagId);
            startActivity(shift);
            return;
        }
        final TagRecord swipe = new TagRecord(tagId, "", latitude, longitude, code, syncTime, TagRecord.SyncState.SWIPED, "", "", "NA", "NA", "", type, "", "");
        swipe.note = database.hasAssociatedTag(tagId) ? "SURVEY_SWIPE" : type;
        if (patrolId != null) {
            swipe.extraD = patrolId;
        }
        if (PrefsStore.getUserOfflinePreference(this) && (PrefsStore.getSwipeNumber(this).equals("") || PrefsStore.getSwipeNumber(this).equals("0"))
                && AppHelper.isInternetAvailable(this)) {
            getLoadingDialog().show();
            new MediaUploader(this).postSecondaryData(AppHelper.buildUploadJson(swipe, this), new ResultCallback() {
                @Override
                public void onResult(boolean success, Object payload) {
                    File log = AppHelper.writeLogFile(AppHelper.generateJsonFileName(), AppHelper.buildUploadJson(swipe, context).toString());
                    if (log != null) {
                        AppHelper.logSwipeEntry(log, context, "SWIPE");
                    }
                    getLoadingDialog().dismiss();
                    if (success) {
                        JSONObject reply = (JSONObject) payload;
                        swipe.description = AppHelper.getStringOrEmpty(reply, "loadUrlInWebWindow");
                        swipe.questionSet = AppHelper.getStringOrEmpty(reply, "tag_note");
                        swipe.address = AppHelper.getStringOrEmpty(reply, "mytagid");
                        swipe.setImageUrl(AppHelper.getStringOrEmpty(reply, "property_name"));
                        swipe.state = TagRecord.SyncState.SYNCED;
                        new TagDatabase(context).saveSwipe(true, swipe);
                        if (patrolId == null) {
                            openTag(swipe);
                        }
                    } else {
                        new TagDatabase(context).saveSwipe(true, swipe);
                        String message = AppHelper.getStringOrEmpty(payload instanceof JSONObject ? (JSONObject) payload : null, "message");
                        showMessage(AppHelper.isNotBlank(message) ? message : getString(R.string.text_sync_failed));
                    }
                }
            });
        } else {
            database.saveSwipe(true, swipe);
            if (patrolId == null) {
                openTag(swipe);
            }
        }
    }

    /**
     * What a recorded swipe opens: the tag's survey, its quality audit, or the web page of the
     * /call reply; a swipe kept offline for a plain tag is only confirmed.
     */
    private void openTag(final TagRecord swipe) {
        TagDatabase database = new TagDatabase(this);
        if (database.hasAssociatedTag(swipe.tagId)) {
            Intent survey = new Intent(this, SurveyActivity.class);
            survey.putExtra("tagId", swipe.tagId);
            survey.putExtra("status", "");
            survey.putExtra("tagurl", swipe.title);
            survey.putExtra("redirectUrl", swipe.description);
            startActivity(survey);
        } else if (database.hasPoolTag(swipe.tagId)) {
            database.checkQualityAuditFlag(swipe.tagId, new AuditFlagCallback() {
                @Override
                public void onResult(boolean flagged, Object result) {
                    new QualityAuditUpdater(HomeDashboardView.this, swipe.tagId, swipe, true).onResult(flagged, result);
                }
            });
        } else if (AppHelper.isNotBlank(swipe.description)) {
            Intent page = new Intent(this, WebViewActivity.class);
            page.putExtra("webViewUrl", swipe.description);
            startActivityForResult(page, 103);
        } else {
            showMessage(getString(R.string.swipe_msg));
        }
    }

    private ArrayList<QuickAction> buildTiles() {
        ArrayList<QuickAction> tiles = new ArrayList<>();
        if (qrReadActive) {
            tiles.add(new QuickAction(R.drawable.ic_tile_qr, getString(R.string.message_qr_code_reader), QuickAction.ButtonType.SCAN_QR, R.drawable.ic_tile_qr, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scan comes back to onActivityResult (IntentIntegrator.REQUEST_CODE).
                    new IntentIntegrator(HomeDashboardView.this).setCaptureActivity(QRReaderActivity.class).initiateScan();
                }
            }));
        }
        tiles.add(new QuickAction(R.drawable.ic_tile_incident, getString(R.string.incident_text), QuickAction.ButtonType.LIVE_EVENT, R.drawable.ic_tile_incident, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeDashboardView.this, IncidentReportActivity.class);
                intent.putExtra("INCIDENT_TYPE_IDENTIFIER", "NORMAL_INCIDENT_IDENTIFIER");
                startActivityForResult(intent, 100);
            }
        }));
        tiles.add(new QuickAction(R.drawable.ic_tile_logs, getString(R.string.label_swipe_logs), QuickAction.ButtonType.SWIPE_LOGS, R.drawable.ic_tile_logs, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(HomeDashboardView.this, SwipeLogsListActivity.class), 104);
            }
        }));
        if (pocActive) {
            tiles.add(new QuickAction(R.drawable.ic_tile_poc, getString(R.string.label_poc_schedule), QuickAction.ButtonType.POC, R.drawable.ic_tile_poc, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkOnline()) syncPocSchedule(true, true);
                }
            }));
        }
        if (popActive) {
            tiles.add(new QuickAction(R.drawable.ic_tile_pop, getString(R.string.pop_heading_patrol), QuickAction.ButtonType.POP, R.drawable.ic_tile_pop, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkOnline()) syncPopSchedule(HomeDashboardView.this, true, true, true);
                }
            }));
        }
        if (qualityAuditActive) {
            tiles.add(new QuickAction(R.drawable.ic_tile_audit, getString(R.string.quality_audit_heading), QuickAction.ButtonType.QNA, R.drawable.ic_tile_audit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkOnline()) syncQualityAudits(true, true);
                }
            }));
        }
        if (potActive) {
            tiles.add(new QuickAction(R.drawable.ic_tile_pot, getString(R.string.pot_heading), QuickAction.ButtonType.POT, R.drawable.ic_tile_pot, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkOnline()) {
                        getLoadingDialog().show();
                        new PotScheduler().fetchPots(HomeDashboardView.this, true, "POT", new SyncResultCallback(HomeDashboardView.this, true));
                    }
                }
            }));
        }
        if (emergencyActive) {
            tiles.add(new QuickAction(R.drawable.ic_tile_emergency, getString(R.string.sos_call_number), QuickAction.ButtonType.EMERGENCY_CALL, R.drawable.ic_tile_emergency, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String action = ContextCompat.checkSelfPermission(HomeDashboardView.this, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
                    startActivity(new Intent(action, Uri.parse("tel:" + PrefsStore.getSosNumber(HomeDashboardView.this))));
                }
            }));
        }
        return tiles;
    }

    /**
     * The server lists can only be loaded while the user's offline preference allows requests.
     */
    private boolean checkOnline() {
        if (PrefsStore.getUserOfflinePreference(this)) {
            return true;
        }
        showHomeMessage(R.string.offline_mode_on, new OfflineModeCallback(this));
        return false;
    }

    /**
     * en_GB shows the bundled string; other locales load the "home" translations and show the
     * text from the callback.
     */
    void showHomeMessage(int stringId, TranslationCallback translated) {
        if (useLocalStrings) {
            showMessage(getString(stringId));
        } else {
            Translator.getInstance().load("home", this, translated);
        }
    }

    public LoaderDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoaderDialog(this, getString(R.string.loader), getString(R.string.loader_message));
        }
        return loadingDialog;
    }

    public void showMessage(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    public void showErrorMessage(String message) {
        showMessage(message);
    }

    /**
     * A toast, so that it stays readable next to the error snackbar shown just before it.
     */
    public void showInfoMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // ---- Start-up syncs (DashboardInitCallback) and the tile loads ----

    public void syncPocSchedule(boolean openPocSchedule, boolean ignoreDateLimit) {
        offset = "0";
        loadSchedulePage(openPocSchedule, ignoreDateLimit);
    }

    /**
     * Requests the POC schedule page at offset; SyncScheduleCallback reads the reply and
     * ScheduleOpenCallback requests the next page or opens PocScheduleActivity.
     */
    public void loadSchedulePage(boolean openPocSchedule, boolean ignoreDateLimit) {
        if (openPocSchedule) getLoadingDialog().show();
        postPage(AppConfig.Endpoints.pocFullScheduleEndpoint, offset, ignoreDateLimit,
                new SyncScheduleCallback(this, openPocSchedule));
    }

    public void syncQualityAudits(boolean openAuditProperty, boolean ignoreDateLimit) {
        auditOffset = "0";
        loadAuditPage(openAuditProperty, ignoreDateLimit);
    }

    /**
     * Requests the quality audit list page at auditOffset; AuditScheduleCallback reads the reply
     * and AuditOpenCallback requests the next page or opens QualityAuditPropertyActivity.
     */
    public void loadAuditPage(boolean openAuditProperty, boolean ignoreDateLimit) {
        if (openAuditProperty) getLoadingDialog().show();
        postPage(AppConfig.Endpoints.auditListsEndpoint, auditOffset, ignoreDateLimit,
                new AuditScheduleCallback(this, openAuditProperty));
    }

    private void postPage(String endpoint, String startRow, boolean ignoreDateLimit, ResultCallback handler) {
        MediaUploader uploader = new MediaUploader(context);
        JSONObject body = new PayloadBuilder().buildSearchCriteriaPayload(context, ignoreDateLimit);
        Request request = new PagedRequest(uploader, Request.Method.POST, endpoint, body,
                new ApiResponseListener(uploader, handler), new ApiErrorListener(uploader, handler), startRow);
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 2, 1.0F));
        request.setShouldCache(false);
        if (pageQueue == null) {
            pageQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        pageQueue.add(request);
    }

    /**
     * Also run on a HomeDashboardView that is not shown (a patrol update push), so only
     * ctxt is used there: openPropertyList and showLoader are false on that path.
     */
    public void syncPopSchedule(Context ctxt, boolean ignoreDateLimit, final boolean openPropertyList, boolean showLoader) {
        if (showLoader) getLoadingDialog().show();
        JSONObject body = new PayloadBuilder().buildSearchCriteriaPayload(ctxt, ignoreDateLimit);
        new MediaUploader(ctxt).sendJsonRequest(1, AppConfig.Endpoints.popPointsEndpoint, body, new ResultCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                popLoaded = success;
                if (success) {
                    savePopPoints(ctxt, (JSONObject) result);
                }
                if (openPropertyList) {
                    if (!success) {
                        showHomeMessage(R.string.pop_not_synced, new PopNotSyncedCallback(HomeDashboardView.this));
                    }
                    new OpenPropertyListCallback(HomeDashboardView.this).onResult(success, result);
                }
            }
        });
    }

    /**
     * Stores the pop_points rows of a popPoints reply in pop_full_schedule (an update by tagId,
     * else an insert).
     */
    private static void savePopPoints(Context ctxt, JSONObject reply) {
        JSONArray rows = AppHelper.getJsonArraySafe(reply, "pop_points");
        TagDatabase database = new TagDatabase(ctxt);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            PopSchedule schedule = new PopSchedule(0, AppHelper.getStringOrEmpty(row, "tagId"),
                    AppHelper.getStringOrEmpty(row, "secure_tag_id"), AppHelper.getStringOrEmpty(row, "tagName"),
                    AppHelper.getStringOrEmpty(row, "propertyName"), AppHelper.getStringOrEmpty(row, "timeStamp"),
                    AppHelper.getStringOrEmpty(row, "tag_note"), AppHelper.getStringOrEmpty(row, "status"),
                    AppHelper.getStringOrEmpty(row, "tagurl"), AppHelper.getStringOrEmpty(row, "tagtype"),
                    AppHelper.getStringOrEmpty(row, "propertytype"), AppHelper.getStringOrEmpty(row, "patrolId"),
                    AppHelper.getStringOrEmpty(row, "propertyId"), AppHelper.getStringOrEmpty(row, "currentStatus"));
            if (database.savePopSchedule(false, schedule, false) < 1) {
                database.savePopSchedule(true, schedule, false);
            }
        }
    }

    /**
     * Survey question sets, one chain per office: the question sets, associated-tag updates
     * (HomeSyncCallback), removals (FollowUpSync), then the missing ones (MissingQuestionSync, which
     * closes the loader after the last office). lastSyncedTime is the INIT_QUESTION_STATUS time of
     * the previous sync.
     */
    public void syncQuestions(boolean showLoader, final String lastSyncedTime) {
        if (showLoader) getLoadingDialog().show();
        new SurveyFetcher().fetchOfficeDetails(context, new ResultCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                List<QnaOffice> offices = new TagDatabase(context).getQnaOffices();
                if (!success || offices.isEmpty()) {
                    getLoadingDialog().dismiss();
                    return;
                }
                for (int i = 0; i < offices.size(); i++) {
                    new SurveyFetcher().fetchLatestSurveyQuestionSet(context, offices.get(i).getOfficeId(), false, lastSyncedTime,
                            new HomeSyncCallback(HomeDashboardView.this, offices.get(i).getOfficeId(), i, offices.size(),
                                    lastSyncedTime));
                }
            }
        });
    }

    /**
     * Audit question sets, one chain per office: the question sets, associated-tag updates
     * (TagSyncTask), removals (TagSyncCallback), then the missing ones (AuditSyncCallback).
     * lastSyncedTime is the INIT_QUALITYQUESTION_TIMESTAMP time of the previous sync.
     */
    public void syncQualityQuestions(boolean showLoader, final String lastSyncedTime) {
        if (showLoader) getLoadingDialog().show();
        new SurveyFetcher().fetchOfficeDetails(context, new ResultCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                getLoadingDialog().dismiss();
                if (!success) {
                    return;
                }
                List<QnaOffice> offices = new TagDatabase(context).getQnaOffices();
                for (int i = 0; i < offices.size(); i++) {
                    new SurveyFetcher().fetchLatestAuditQuestionSet(context, offices.get(i).getOfficeId(), false, lastSyncedTime,
                            new TagSyncTask(HomeDashboardView.this, offices.get(i).getOfficeId(), i, offices.size(),
                                    lastSyncedTime));
                }
            }
        });
    }

    /**
     * Uploads every record kept on the device (SyncQueue reports back through SurveyView).
     */
    public void syncOfflineData(boolean showProgress) {
        if (showProgress) setProgressVisible(true);
        new SyncQueue(this).startSync();
    }

    /**
     * Opens the quality audit of a swiped tag once QualityAuditUpdater has cleared its
     * in-progress flag.
     */
    public static void applyAuditRecord(HomeDashboardView dashboard, String mytagId, TagRecord auditRecord, boolean refresh) {
        Intent auditing = new Intent(dashboard, SurveyAuditActivity.class);
        auditing.putExtra("tagId", mytagId);
        auditing.putExtra("status", "start");
        auditing.putExtra("tagurl", auditRecord.title);
        auditing.putExtra("type", "normal");
        auditing.putExtra("sourceType", 1);
        dashboard.startActivityForResult(auditing, 10022);
    }

    // ---- SurveyView (SyncQueue) ----

    @Override
    public void showError(String message) {
        showErrorMessage(message);
    }

    @Override
    public void dismissDialog() {
        if (offlineDialog != null && offlineDialog.isShowing()) {
            offlineDialog.dismiss();
        }
    }

    @Override
    public void showItems(List<SyncQueue.SyncTask> list) {
        setProgressVisible(false);
        boolean allSynced = true;
        for (SyncQueue.SyncTask task : list) {
            allSynced = allSynced && task.isSuccess();
        }
        if (allSynced) {
            showHomeMessage(R.string.synced, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    showMessage(Translator.getInstance().translate("synced", context));
                }
            });
        } else {
            showHomeMessage(R.string.sync_fail, new SyncFailCallback(this));
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        if (syncingPopup == null) {
            syncingPopup = new SyncingPopupDialog(this);
        }
        if (visible && !syncingPopup.isShowing()) {
            syncingPopup.show();
        } else if (!visible && syncingPopup.isShowing()) {
            syncingPopup.dismiss();
        }
    }

    // ---- TranslationHost (Translator.load) ----

    @Override
    public void showLoading() {
    }

    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {
    }

    @Override
    public void onError(String message) {
    }
}
