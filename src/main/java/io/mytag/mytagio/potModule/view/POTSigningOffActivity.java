package io.mytag.mytagio.potModule.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.MediaUploader;
import app.api.PrefsStore;
import app.audit.ui.LoaderDialog;
import app.audit.ui.ResultCallback;
import app.media.AppHelper;
import app.media.MediaUtils;
import app.network.PayloadBuilder;
import app.network.ServiceRequester;
import app.pot.model.PotSyncTask;
import app.pot.ui.SignOffHomeRunnable;
import app.server.SurveySaveCallback;

import com.google.android.material.snackbar.Snackbar;

import database.TagDatabase;

import io.mytag.mytagio.dev.R;

import java.io.File;
import java.util.HashMap;

/**
 * Signs off a POT task that has no survey: the user writes a comment and may attach a document.
 * The sign-off is stored as a sign_off_survey_answers row, the same record POTSurveyActivity
 * stores. When the app is online the document is uploaded and the row is posted to
 * signOffSurveySubmission; otherwise it stays stored for the sync queue. The dashboard opens one
 * second after the result is shown.
 */
public class POTSigningOffActivity extends AppCompatActivity {

    private static final int FILE_REQUEST_CODE = 201;

    private String tagId = "";
    private String url = "";
    private String tagNote = "";
    private String taskType = "";
    private String closedSchedule = "";
    private String nextRunDate = "";

    // Local path of the picked document; empty while none is attached.
    private String documentPath = "";
    private LoaderDialog loader;

    private EditText commentView;
    private TextView attachmentView;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PrefsStore.getThemeStatus(this)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_potsigning_off);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        tagId = getIntent().getStringExtra("tagid");
        url = getIntent().getStringExtra("url");
        tagNote = getIntent().getStringExtra("tagNote");
        taskType = getIntent().getStringExtra("taskType");
        closedSchedule = getIntent().getStringExtra("closedSchedule");
        nextRunDate = getIntent().getStringExtra("nextRunDate");

        ((TextView) findViewById(R.id.textview_tag_id)).setText(tagId + " , " + tagNote);
        commentView = findViewById(R.id.edittext_signoff_comment);
        attachmentView = findViewById(R.id.textview_attachment);
        submitButton = findViewById(R.id.button_signoff_submit);

        findViewById(R.id.imageview_header_inner_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.button_attach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("*/*");
                pick.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(pick, FILE_REQUEST_CODE);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOff();
            }
        });
    }

    /**
     * The picked document is copied into the app cache, so the upload can read it by path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                String path = MediaUtils.INSTANCE.copyUriToCache(this, data.getData());
                documentPath = path == null ? "" : path;
            } catch (Exception e) {
                e.printStackTrace();
                documentPath = "";
            }
            attachmentView.setText(documentPath.isEmpty() ? "" : new File(documentPath).getName());
        }
    }

    /**
     * Positional fields of PotSyncTask, as SurveyAdapter fills them: address = tag id,
     * nextRunDate = secure tag id, color = tag url, flag = task type, daysRemaining = question set
     * id, createdDate = answers, mytagId = media list, isSchedule = comment, redirectUrl = document.
     * The comment is required; a document too, unless the task type says it is optional or not
     * required.
     */
    private void signOff() {
        String type = taskType == null ? "" : taskType;
        String comment = commentView.getText().toString().trim();
        if (comment.isEmpty()) {
            showSnackbar(getResources().getString(R.string.pot_comment_warning));
            return;
        }
        if (documentPath.isEmpty() && !type.contains("No Documents Required")
                && !type.contains("Documents Optional")) {
            showSnackbar(getResources().getString(R.string.pot_warning));
            return;
        }
        submitButton.setEnabled(false);
        long now = AppHelper.getEpochSecondsBoxed();
        final PotSyncTask task = new PotSyncTask(tagId, "", url, type, "", "[]", "[]",
                PotSyncTask.SyncState.NONE, PotSyncTask.CompletionState.COMPLETED,
                now, now, tagNote, comment, documentPath);
        long id = new TagDatabase(this).saveSignOffAnswer(true, task, false);
        if (id == -1L) {
            showResult(false);
            return;
        }
        task.id = (int) id;
        if (PrefsStore.getUserOfflinePreference(this) && AppHelper.isInternetAvailable(this)) {
            getLoader().show();
            if (documentPath.isEmpty()) {
                submit(task);
            } else {
                new MediaUploader(this).uploadFile(documentPath, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, Object result) {
                        Object serverPath = result instanceof HashMap ? ((HashMap<?, ?>) result).get("server_path") : null;
                        if (success && serverPath instanceof String && !((String) serverPath).isEmpty()) {
                            // The server path replaces the local one before the row is posted.
                            task.redirectUrl = (String) serverPath;
                            new TagDatabase(POTSigningOffActivity.this).saveSignOffAnswer(false, task, false);
                            submit(task);
                        } else {
                            showResult(false);
                        }
                    }
                });
            }
        } else {
            // Stored unsynced; the sync queue posts it once the app is online.
            showResult(true);
        }
    }

    /**
     * Posts the stored row; SurveySaveCallback marks it SYNCED on success.
     */
    private void submit(PotSyncTask task) {
        ResultCallback resultHandler = new ResultCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                showResult(success);
            }
        };
        try {
            new ServiceRequester().submitSignOffSurvey(
                    new PayloadBuilder().buildSignOffSurvey(this, true, task),
                    this,
                    new SurveySaveCallback(task, this, resultHandler));
        } catch (Exception e) {
            e.printStackTrace();
            showResult(false);
        }
    }

    /**
     * Same messages as POTSurveyActivity: success, with the next due date when the schedule stays
     * closed ("1"), or submission failed. The dashboard opens one second later either way.
     */
    private void showResult(boolean success) {
        if (loader != null) {
            loader.hide();
        }
        String msg;
        if (success) {
            if ("1".equals(closedSchedule)) {
                msg = getResources().getString(R.string.pot_text_successfully) + " "
                        + getResources().getString(R.string.pot_but_next_due_date_still) + " "
                        + nextRunDate + " "
                        + getResources().getString(R.string.pot_based_on_the_criteria_at_last_sync);
            } else {
                msg = getResources().getString(R.string.pot_text_successfully);
            }
        } else {
            msg = getResources().getString(R.string.qn_failed);
        }
        showSnackbar(msg);
        new Handler().postDelayed(new SignOffHomeRunnable(this), 1000);
    }

    private void showSnackbar(String message) {
        LinearLayout layout = findViewById(R.id.coordinatorLayout);
        Snackbar.make(layout, message, Snackbar.LENGTH_LONG).show();
    }

    private LoaderDialog getLoader() {
        if (loader == null) {
            loader = new LoaderDialog(this,
                    getResources().getString(R.string.loader),
                    getResources().getString(R.string.loader_message));
        }
        return loader;
    }
}
