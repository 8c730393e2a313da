package unnamed;

import app.audit.ui.LoaderDialog;
import app.audit.ui.ResultCallback;
import app.prefs.PreferenceStore;

import io.mytag.mytagio.broadCastService.view.AvailableChannelActivity;

/**
 * Ends the channel list fetch started by AvailableChannelActivity. Mode 1 follows the first full
 * load, mode 0 an incremental one; both end the same way whatever the result: the unopened
 * message count is reset (the list now shows the counts per channel, as JoinChannelActivity does
 * when it opens), the loader shown before the fetch is hidden and the list is rebuilt from the
 * tables the fetch has just rewritten.
 */
public final class ChannelFetchCallback implements ResultCallback {
    public final int mode;
    public final AvailableChannelActivity activity;
    public final PreferenceStore prefs;

    public ChannelFetchCallback(int mode, AvailableChannelActivity activity, PreferenceStore prefs) {
        this.mode = mode;
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override // app.audit.ui.ResultCallback
    public void onResult(boolean success, Object result) {
        this.prefs.setInitMsgCount(this.activity, "0");
        // getLoader can return null until the translated loader has been built.
        LoaderDialog loader = this.activity.getLoader();
        if (loader != null) {
            loader.hide();
        }
        this.activity.loadChannels();
    }
}
