/*
 * Whatever the result, dismisses the dashboard's loading dialog and opens PopPropertyList for a
 * result under request code 105. FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top
 * instead of stacking another.
 */
package app.activity.callback;

import android.content.Intent;

import app.audit.ui.ResultCallback;
import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.activity.PopPropertyList;

public class OpenPropertyListCallback implements ResultCallback {
    public final HomeDashboardView dashboard;
    
    public OpenPropertyListCallback(HomeDashboardView dashboard) {
        this.dashboard = dashboard;
    }
    
    @Override
    public void onResult(boolean success, Object result) {
        dashboard.getLoadingDialog().dismiss();
        Intent intent = new Intent(dashboard, PopPropertyList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        dashboard.startActivityForResult(intent, 105);
    }
}
