/*
 * Reports each connectivity broadcast to the single static listener as connected or not; a missing
 * ConnectivityManager or no active network counts as disconnected.
 */
package io.mytag.mytagio.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityStateReceiver extends BroadcastReceiver {

    // The screen that wants to hear about connectivity changes sets itself here.
    public static ConnectivityListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        // A network that is still coming up already counts as connected here.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        // With no listener set, the change is dropped and not replayed later.
        if (listener != null) {
            listener.onConnectivityChanged(isConnected);
        }
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
