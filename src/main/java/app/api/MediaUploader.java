/*
 * Sends app data to the backend and uploads media files to an S3 bucket, reporting each outcome
 * through a ResultCallback. Uploads go through a TransferUtility taken from Analytics, with an
 * anonymous TransferListener per file that turns transfer states, loss of network and errors into
 * maps built by buildResponse. JSON and status requests are Volley requests added to one static
 * queue, created on first use. The Context given at construction feeds the transfer utility, the
 * queue, the token lookup and the network check. The callback's second argument varies: a
 * JSONObject, a HashMap from buildResponse, a String, or null.
 */
package app.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.audit.ui.ResultCallback;
import app.config.AppConfig;
import app.media.AppHelper;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import remote.storage.Analytics;

import org.json.JSONObject;

public class MediaUploader {

    /**
     * Used for the transfer utility, the request queue, the auth token lookup and the connectivity
     * check.
     */
    public Context context;
    /**
     * Files of the current uploadFiles batch not yet completed. Every listener of the batch shares
     * it, and each new uploadFiles call overwrites it.
     */
    public int pendingCount = 0;

    /**
     * filePaths must not be null. Each valid path starts its own transfer, and a success result
     * comes only once the count reaches zero. Failures are reported per file, so one call can
     * reach the callback several times.
     */
    public void uploadFiles(ArrayList<String> filePaths, final ResultCallback callback) {
        pendingCount = filePaths.size(); // Number of files to upload

        for (String filePath : filePaths) {
            // A path under 5 characters after trimming, such as "a.jp", is rejected with a
            // failure, and the loop moves on to the next path.
            if (filePath == null || filePath.trim().length() < 5) {
                callback.onResult(false, buildResponse(false, "No media files included", ""));
            } else {
                File fileToUpload = new File(filePath);

                try {
                    TransferObserver observer;
                    TransferUtility transferUtility = Analytics.getTransferUtility(context);

                    // The object key uses the file name as it stands, without the renaming that
                    // uploadFile applies.
                    observer = transferUtility.upload(
                            "sample-uploads-store", "uploadedimages/" + fileToUpload.getName(), fileToUpload);
                    observer.setTransferListener(new TransferListener() {

                        @Override
                        public void onError(int id, Exception e) {
                            e.getLocalizedMessage();
                            if (callback != null) {
                                callback.onResult(false, buildResponse(false, "Amazon upload Failed", ""));
                            }
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                            // This runs on every progress event; only the first event while offline
                            // sends a failure.
                            if (!offlineReported && !isNetworkAvailable(MediaUploader.this)) {
                                offlineReported = true;
                                callback.onResult(false, buildResponse(false, "Upload Failed", ""));
                            }
                        }

                        // Each file's listener has its own flag, so progress events report going
                        // offline at most once per file. onStateChanged reports failures on its
                        // own.
                        private boolean offlineReported = false;

                        @Override
                        public void onStateChanged(int id, TransferState state) {
                            // Without a connection, every state change other than COMPLETED is
                            // reported as a failure.
                            if (state == TransferState.COMPLETED || isNetworkAvailable(MediaUploader.this)) {
                                if (callback == null) {
                                    return;
                                }
                                if (state == TransferState.COMPLETED) {
                                    // Only completions count down. With three files the count goes
                                    // 3, 2, 1, 0, and only the third completion calls back, with
                                    // the server_path of that last file alone.
                                    pendingCount--;
                                    String s3Key = observer.getKey();
                                    // The path is the AppConfig.host result followed by the
                                    // observer's key, for example ending in
                                    // "uploadedimages/photo.jpg".
                                    String serverPath = AppConfig.host("http://sample-uploads-store.example/") + s3Key;
                                    if (pendingCount == 0) // Only respond once all are uploaded
                                        callback.onResult(true, buildResponse(true, "Successfully Uploaded", serverPath));
                                } else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
                                    callback.onResult(false, buildResponse(false, "Upload Failed", ""));
                                }
                            } else {
                                callback.onResult(false, buildResponse(false, "Upload Failed", ""));
                            }
                        }
                    });

                } catch (Exception e) {
                    // An exception while setting up one file's transfer fails that file only. The
                    // loop still starts the rest.
                    callback.onResult(false, buildResponse(false, "Amazon upload Failed with exception", ""));
                }
            }
        }
        // With an empty list the loop never runs, so success is reported at once with an empty
        // server_path.
        if (filePaths.size() <= 0)
            callback.onResult(true, buildResponse(true, "Successfully Uploaded", ""));
    }

    /**
     * Uploads one file, renaming it when needed, and reports every completion as a success
     * carrying that file's URL.
     */
    public void uploadFile(String filePath, final ResultCallback callback) {
        if (filePath == null || filePath.trim().length() < 5) {
            callback.onResult(false, buildResponse(false, "No media files included", ""));
        } else {
            File fileToUpload = new File(filePath);

            // A one-element array lets the anonymous listener read the name after it is reassigned
            // below. A plain local variable would have to be effectively final.
            final String[] fileOnUploaded = {fileToUpload.getName()};

            try {
                TransferObserver observer;
                TransferUtility transferUtility = Analytics.getTransferUtility(context);

                /*
                 * A file name holding any character outside [a-zA-Z0-9._-]
                 * is replaced by a generated name.
                 * */
                Pattern pattern = Pattern.compile("[^a-zA-Z0-9._-]");
                Matcher matcher = pattern.matcher(fileOnUploaded[0]);

                // find() matches anywhere in the name, so a single disallowed character, such as a
                // space, gives a generated name. For example, "my photo.jpg" becomes "File_",
                // then the seconds text, then "_my_photo.jpg".
                if(matcher.find())
                    fileOnUploaded[0] = "File_" + AppHelper.getEpochSecondsText() + "_" + matcher.replaceAll("_");

                // The key uses the possibly renamed name, while the bytes still come from the
                // original file on disk.
                observer = transferUtility.upload(
                        "sample-uploads-store", "uploadedimages/" + fileOnUploaded[0], fileToUpload);
                observer.setTransferListener(new TransferListener() {

                    @Override
                    public void onError(int id, Exception e) {
                        e.getLocalizedMessage();
                        if (callback != null) {
                            callback.onResult(false, buildResponse(false, "Amazon upload Failed", ""));
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        if(!offlineReported && !isNetworkAvailable(MediaUploader.this)) {
                            offlineReported = true;
                            callback.onResult(false, buildResponse(false, "Upload Failed", ""));
                        }
                    }

                    // Plays the same role as the flag in uploadFiles: at most one offline failure
                    // from progress events.
                    private boolean offlineReported = false;

                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        if(state == TransferState.COMPLETED || isNetworkAvailable(MediaUploader.this)) {
                            if (callback == null) {
                                return;
                            }
                            if (state == TransferState.COMPLETED) {
                                // If building the URL throws, success is still reported, but with
                                // an empty server_path.
                                String serverPath = "";
                                try {
                                    // The URL is built from the same sanitized name used for the
                                    // key, not read back from the observer.
                                    String s3Key = AppConfig.host("http://sample-uploads-store.example/uploadedimages/") + fileOnUploaded[0];
                                    serverPath = s3Key;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                callback.onResult(true, buildResponse(true, "Successfully Uploaded", serverPath));
                            } else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
                                callback.onResult(false, buildResponse(false, "Upload Failed", ""));
                            }
                        }
                        else{
                            callback.onResult(false, buildResponse(false, "Upload Failed", ""));
                        }
                    }
                });

            } catch (Exception e) {
                callback.onResult(false, buildResponse(false, "Amazon upload Failed with exception", ""));
            }
        }
    }

    /**
     * postData and postSecondaryData differ only in the endpoint they post to.
     */
    public void postData(JSONObject bodyData, final ResultCallback callback) {
        // 1 = POST
        sendJsonRequest(1, AppConfig.Endpoints.callLegacyEndpoint, bodyData, callback);
    }

    public void postSecondaryData(JSONObject bodyData, final ResultCallback callback) {
        // 1 = POST
        sendJsonRequest(1, AppConfig.Endpoints.callEndpoint, bodyData, callback);
    }


    /**
     * Queues a JSON request that carries a bearer token and no-cache header. It returns at once,
     * and the result reaches the callback later on Volley's response delivery.
     */
    public final void sendJsonRequest(int method, String endpoint, JSONObject bodyData, final ResultCallback callback) {
        try {
            // Throws on a null body, which is reported as a failure below
            bodyData.toString();
            Request jsonObjReq = new JsonObjectRequest(method, endpoint,
                    bodyData, new Response.Listener() {

                @Override
                public void onResponse(Object o) {
                    JSONObject response = (JSONObject) o;
                    response.toString();
                    if (callback != null) {
                        try {
                            // Any value other than true, a missing field, or an exception while
                            // reading it gives false, with the same response attached.
                            if (AppHelper.getBooleanOrFalse(response, "success")) {
                                callback.onResult(true, response);
                            } else {
                                callback.onResult(false, response);
                            }
                        } catch (Exception e) {
                            callback.onResult(false, response);
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Stays null when there is no network response, as with a timeout or no
                    // connection, or when the body is not JSON.
                    JSONObject errorJson = null;
                    try {
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                String errorString = new String(error.networkResponse.data);
                                errorJson = new JSONObject(errorString);
                            }
                        }
                    } catch (Exception e) {
                        // The callback below still gets whatever could be parsed
                    } finally {
                        if (callback != null) {
                            callback.onResult(false, errorJson);
                        }
                    }
                }
            }) {


                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Cache-Control", "no-cache");
                    // The token is read whenever Volley asks for headers while performing the
                    // request, not when the request object is built.
                    headers.put("Authorization", "Bearer " + PrefsStore.getUserAuthorizationToken(context));
                    return headers;
                }

            };
            // Volley's DefaultRetryPolicy adds timeout times multiplier on each retry. Starting at
            // 8000 ms with 2 retries and multiplier 1.0, the attempts get 8 s, 16 s and 32 s.
            int socketTimeout = 8000;
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    2, 1.0F);

            jsonObjReq.setRetryPolicy(policy);
            RequestQueue uploadRequestQueue = getRequestQueue(context);
            // Keeps responses out of Volley's cache, so every call reaches the server.
            jsonObjReq.setShouldCache(false);
            uploadRequestQueue.add(jsonObjReq);
        } catch (Exception e) {
            if (callback != null) {
                // Here the callback gets a String rather than JSON, so callers must not assume a
                // JSONObject on failure.
                callback.onResult(false, "Failed, Exception");
            }
        }
    }


    /**
     * Fetches a status document with a GET request. Only a "status" of "1" succeeds, passing the
     * "data" object to the callback.
     */
    public void fetchStatus(final ResultCallback callback) {
        try {
            // 0 = GET
            StringRequest stringRequest = new StringRequest(0,
                    AppConfig.Endpoints.appUpdateEndpoint, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    String strResp = (String) response;
                    if (callback != null) {
                        if (strResp != null) {
                            try {
                                JSONObject obj = new JSONObject(strResp);
                                // The status is compared as a string, so
                                // {"status":"1","data":{...}} succeeds and passes the inner data
                                // object. Any other status, or a body that is not JSON, gives
                                // false with null.
                                if (AppHelper.getStringOrEmpty(obj, "status").equals("1")) {
                                    JSONObject data = (AppHelper.getJsonObjectSafe(obj, "data"));
                                    callback.onResult(true, data);
                                } else {
                                    callback.onResult(false, null);
                                }
                            } catch (Exception e) {
                                callback.onResult(false, null);
                            }
                        } else {
                            callback.onResult(false, null);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        // A network or HTTP error gives false with a String, not null as the
                        // response branch does.
                        callback.onResult(false, "Failed ");
                    }
                }
            }) {

                // Both overrides return empty maps, so this request sends no Authorization header
                // and no form parameters.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    return params;
                }

                @Override
                public Map<String, String> getParams() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    return headers;
                }
            };
            int socketTimeout = 8000;
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    2, 1.0F);

            stringRequest.setRetryPolicy(policy);
            getRequestQueue(context).add(stringRequest);
        } catch (Exception e) {
            // A failure while building or queuing the request is also reported as false with a
            // String.
            callback.onResult(false, "Failed, Exception");
        }
    }

    public MediaUploader(Context context) {
        this.context = context;
    }

    /**
     * One queue for the whole process, shared by every MediaUploader instance.
     */
    private static RequestQueue sharedRequestQueue;

    /**
     * synchronized so that concurrent first calls create only one queue. It is built from the
     * application context, so the queue does not keep the passed context alive.
     */
    private static synchronized RequestQueue getRequestQueue(Context ctx) {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        return sharedRequestQueue;
    }

    /**
     * For example, buildResponse(true, "Successfully Uploaded", null) gives success "1", that
     * message, and server_path "". Null text becomes "", so every key always holds a string.
     */
    public final HashMap<String, String> buildResponse(boolean success, String message, String serverPath) {
        HashMap<String, String> resp = new HashMap<>();
        resp.put("success", success ? "1" : "0");
        resp.put("message", message != null ? message : "");
        resp.put("server_path", serverPath != null ? serverPath : "");
        return resp;
    }

    /**
     * True only when there is an active network and it reports connected. No active network gives
     * null info, and so false.
     */
    public static boolean isNetworkAvailable(MediaUploader uploader) {
        ConnectivityManager cm =
                (ConnectivityManager) uploader.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info=cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
