package remote.storage;

import android.content.Context;

import app.audit.ui.ResultCallback;
import app.config.AppConfig;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import java.net.URL;

/**
 * S3 helper for media uploads: builds the TransferUtility that MediaUploader uploads with, and
 * turns the server path of an uploaded object back into the object's S3 URL.
 */
public class Analytics {

    /** Bucket MediaUploader uploads into. */
    public static final String BUCKET = "sample-uploads-store";

    /**
     * The tree names no S3 credentials, so requests are sent unsigned (the bucket must accept
     * them).
     */
    public static AmazonS3Client getS3Client() {
        AmazonS3Client client = new AmazonS3Client(new AnonymousAWSCredentials());
        // The host setting (AppConfig.host) points the client at another S3 service, path-style.
        String endpoint = AppConfig.host("");
        if (!endpoint.isEmpty()) {
            client.setEndpoint(endpoint);
            client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
        return client;
    }

    public static TransferUtility getTransferUtility(Context context) {
        return TransferUtility.builder()
                .context(context.getApplicationContext())
                .s3Client(getS3Client())
                .defaultBucket(BUCKET)
                .build();
    }

    /**
     * serverPath is the path MediaUploader reports ("http://<host>/uploadedimages/<name>"); its
     * path part is the object key. Calls back (true, java.net.URL) with the object's URL, or
     * (false, message) when serverPath is not a URL.
     */
    public static void fetchMediaUrl(Context context, String serverPath, ResultCallback callback) {
        URL url;
        try {
            String key = new URL(serverPath).getPath();
            if (key.startsWith("/")) {
                key = key.substring(1);
            }
            url = getS3Client().getUrl(BUCKET, key);
        } catch (Exception e) {
            app.analytics.Analytics.logException(e);
            callback.onResult(false, e.getMessage());
            return;
        }
        callback.onResult(true, url);
    }
}
