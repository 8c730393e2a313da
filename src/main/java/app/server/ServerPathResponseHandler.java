/*
 * Filters a server response down to a server path and hands it to another ResultCallback.
 */
package app.server;

import app.audit.ui.ResultCallback;
import app.media.AppHelper;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ServerPathResponseHandler implements ResultCallback {

    public final ResultCallback callback;

    public ServerPathResponseHandler(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Forwards (true, serverPath) only when isSuccess is true, response is a HashMap whose
     * "success" entry equals the string "1", and AppHelper.hasMinLength(serverPath, 5) holds. In
     * every other case, failure included, the wrapped callback is not called.
     */
    @Override
    public final void onResult(boolean isSuccess, Object response) {
        if (isSuccess) {

            if (response != null) {
                HashMap responseMap = (HashMap) response;

                // A "success" value that is not a String, such as the number 1, throws
                // ClassCastException here.
                if (Intrinsics.areEqual((String) responseMap.get("success"), "1")) {
                    String serverPath = (String) responseMap.get("server_path");

                    if (AppHelper.hasMinLength(serverPath, 5)) {
                        callback.onResult(true, serverPath);
                    }
                }
            }
        } else {

        }
    }
}
