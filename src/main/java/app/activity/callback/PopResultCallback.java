/*
 * Whatever the result, returns to the caller with result code 107 and finishes
 * PopScheduleActivitynew. The extras carry the url given at construction, popIdentifier as true
 * and isSwipe as the string "true".
 */
package app.activity.callback;

import android.content.Intent;

import app.audit.ui.ResultCallback;
import io.mytag.mytagio.activity.PopScheduleActivitynew;

public class PopResultCallback implements ResultCallback {
    public final PopScheduleActivitynew activity;
    public final String url;
    
    public PopResultCallback(PopScheduleActivitynew activity, String url) {
        this.activity = activity;
        this.url = url;
    }
    
    @Override
    public void onResult(boolean success, Object result) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("url", url);
        returnIntent.putExtra("popIdentifier", true);
        // isSwipe is stored as a String, so the receiver must read it with getStringExtra, not
        // getBooleanExtra.
        returnIntent.putExtra("isSwipe", "true");
        activity.setResult(107, returnIntent);
        activity.finish();
    }
}
