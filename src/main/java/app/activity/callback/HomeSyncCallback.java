package app.activity.callback;

import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.dev.R;

import org.json.JSONObject;

import app.api.PrefsStore;
import app.audit.ui.ResultCallback;
import app.config.AppConfig;
import app.media.AppHelper;
import app.remote.AuthorizedJsonRequest;
import app.remote.PayloadBuilder;
import app.remote.ServiceErrorListener;
import app.remote.ServiceResponseListener;
import app.survey.sync.SurveyFetcher;
import app.survey.sync.SurveyTagUpdateHandler;
import app.translation.Translator;

import app.analytics.Analytics;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public class HomeSyncCallback implements ResultCallback {
    public final int count;
    public final HomeDashboardView view;
    public final int index;
    public final int accountId;
    public final String lastSyncedTime;

    private static RequestQueue sharedQueue;

    private static synchronized RequestQueue getSharedQueue(HomeDashboardView context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }


    public HomeSyncCallback(HomeDashboardView view, int i, int i2, int i3, String str) {
        super();
        this.view = view;
        this.accountId = i;
        this.index = i2;
        this.count = i3;
        this.lastSyncedTime = str;
    }

    @Override
    public void onResult(boolean success, Object obj) {
        final HomeDashboardView view = this.view;
        if (success) {
            final int i = this.accountId;
            final int i2 = this.index;
            final int i3 = this.count;
            final String str = this.lastSyncedTime;

            final SurveyFetcher fetcher = new SurveyFetcher();
            final FollowUpSync fVar = new FollowUpSync(view, false, i, i2, i3, str);
            Intrinsics.checkNotNullParameter(view, "context");
            Intrinsics.checkNotNullParameter(str, "lastSyncedTime");
            Intrinsics.checkNotNullParameter(fVar, "responseHandler");
            if (PrefsStore.getUserOfflinePreference(view) && AppHelper.isInternetAvailable(view)) {
                try {
                    Ref.ObjectRef holder = new Ref.ObjectRef<>();
                    holder.element = new JSONObject();
                    JSONObject jsonObject = new PayloadBuilder().buildSyncPayload(view, i, false, str);
                    holder.element = jsonObject;
                    final SurveyTagUpdateHandler pVar = new SurveyTagUpdateHandler(fetcher, holder, i, view, fVar);
                    Intrinsics.checkNotNullParameter(view, "context");
                    String str2 = AppConfig.Endpoints.surveyFetchAssociatedTagsEndpoint;
                    Intrinsics.checkNotNullExpressionValue(str2, "Constants.SERVICES.URL_F\u2026H_ASSOCIATED_TAGS_UPDATES");

                    try {

                        String str3 = "SERVICE REQUEST BODY:" + jsonObject;
                        Request request = new AuthorizedJsonRequest(view, 1, str2,
                                jsonObject, pVar, 1, str2,
                                jsonObject,
                                new ServiceResponseListener<>(pVar),
                                new ServiceErrorListener(pVar));
                        request.setRetryPolicy(new DefaultRetryPolicy(8000, 2, 1.0f));
                        RequestQueue queue = getSharedQueue(view);
                        request.setShouldCache(false);
                        queue.add(request);
                    } catch (Exception e) {
                        Analytics.logException(e);
                        pVar.onResult(false, "Failed, Exception");
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    Analytics.logException(e);
                    fVar.onResult(false, "");
                }
            } else {
                fVar.onResult(false, "");
            }
        } else if (view.useLocalStrings) {
            view.showErrorMessage(view.getResources().getString(R.string.text_sync_failed));
        } else {
            this.view.showMessage(Translator.getInstance().translate("text_sync_failed", this.view.context));
        }
    }
}
