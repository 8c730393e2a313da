package app.push.sync;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import io.mytag.mytagio.broadCastService.cloudMessage.MyFirebaseMessagingService;

import java.util.ArrayList;
import java.util.Set;

/**
 *  Decrements the pending count and sends the local "refresh-action" broadcast
 */
public final class RefreshBroadcastTask implements Runnable {

    public final MyFirebaseMessagingService service;

    @Override
    public final void run() {
        this.service.handler.post(new Runnable() {

            @Override
            public final void run() {
                MyFirebaseMessagingService service1 = service;
                // The stored count is decremented as in DecrementCountTask, so it is already
                // lowered when the broadcast is queued.
                String count = service1.prefs.getPendingCount(service1);
                Integer num = null;
                if (count != null) {
                    num = Integer.parseInt(count);
                    if (num != null) {
                        num = num - 1;
                        String.valueOf(num);
                    }
                }
                MyFirebaseMessagingService service2 = service;
                service2.prefs.setPendingCount(service2, String.valueOf(num));
                MyFirebaseMessagingService service3 = service;
                service3.prefs.getPendingCount(service3);
                // Only receivers registered under the action "refresh-action" are tried. If none
                // are registered, nothing is queued.
                Intent refreshIntent = new Intent("refresh-action");
                k.q.a.a broadcastManager = k.q.a.a.a(service);

                // Match the intent against the registered receivers and queue it for delivery
                synchronized (broadcastManager.d) {
                    // All matching and queuing below happen while holding the lock on
                    // broadcastManager.d.
                    String action = refreshIntent.getAction();
                    String type = refreshIntent.resolveTypeIfNeeded(broadcastManager.c.getContentResolver());
                    Uri data = refreshIntent.getData();
                    String scheme = refreshIntent.getScheme();
                    Set<String> categories = refreshIntent.getCategories();
                    // This intent is built with no flags, so debug is always false here and none
                    // of the Log.v calls run.
                    boolean debug = (refreshIntent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
                    if (debug) {
                        Log.v("LocalBroadcastManager",
                                "Resolving type " + type + " scheme " + scheme + " of intent " + refreshIntent);
                    }
                    // broadcastManager.e maps an action to its receiver records, so only records
                    // under this exact action are tried.
                    ArrayList receivers = broadcastManager.e.get(refreshIntent.getAction());
                    if (receivers != null) {
                        if (debug) {
                            Log.v("LocalBroadcastManager", "Action list: " + receivers);
                        }
                        ArrayList<k.q.a.a.c_2> matched = null;
                        for (int index = 0; index < receivers.size(); index++) {
                            k.q.a.a.c_2 record = (k.q.a.a.c_2) receivers.get(index);
                            if (debug) {
                                Log.v("LocalBroadcastManager", "Matching against filter " + record.a);
                            }
                            // c marks a record already collected in this pass, so a record listed
                            // twice is added only once.
                            if (record.c) {
                                if (debug) {
                                    Log.v("LocalBroadcastManager", "  Filter's target already added");
                                }
                                continue;
                            }
                            // Non-negative results are matches. The value carries match-quality
                            // bits, which is why it is logged in hex.
                            int match = record.a.match(action, type, scheme, data, categories, "LocalBroadcastManager");
                            if (match >= 0) {
                                if (debug) {
                                    Log.v("LocalBroadcastManager",
                                            "  Filter matched!  match=0x" + Integer.toHexString(match));
                                }
                                if (matched == null) {
                                    matched = new ArrayList<>();
                                }
                                matched.add(record);
                                record.c = true;
                            } else if (debug) {
                                String reason;
                                switch (match) {
                                    // Negative codes follow IntentFilter's NO_MATCH constants: -4
                                    // is category, -3 action, -2 data and -1 type.
                                    case -4:
                                        reason = "category";
                                        break;
                                    case -3:
                                        reason = "action";
                                        break;
                                    case -2:
                                        reason = "data";
                                        break;
                                    case -1:
                                        reason = "type";
                                        break;
                                    default:
                                        reason = "unknown reason";
                                        break;
                                }
                                Log.v("LocalBroadcastManager", "  Filter did not match: " + reason);
                            }
                        }
                        if (matched != null) {
                            for (int index = 0; index < matched.size(); index++) {
                                // The marks must be cleared before the lock is released, or these
                                // records would be skipped by every later broadcast.
                                matched.get(index).c = false;
                            }
                            // Delivery is deferred. The intent and its matched records are queued
                            // on f and sent when message 1 is handled.
                            broadcastManager.f.add(new k.q.a.a.b(refreshIntent, matched));
                            // Message 1 is sent only if none is already pending, so a burst of
                            // broadcasts is delivered by one message.
                            if (!broadcastManager.g.hasMessages(1)) {
                                broadcastManager.g.sendEmptyMessage(1);
                            }
                        }
                    }
                }
            }
        });
    }

    public RefreshBroadcastTask(MyFirebaseMessagingService  service) {

        this.service= service;
    }

}
