/*
 * Reports the outcome of one S3 transfer to a ResultCallback, using the MediaUploader only for
 * buildResponse. COMPLETED gives success with a URL built from AppConfig.host and the observer's
 * key. FAILED or CANCELED gives failure, and onError also reports failure. Other states and
 * progress are ignored, and unlike the inline listeners in MediaUploader, no network check is
 * made.
 */
package app.api;

import app.audit.ui.ResultCallback;
import app.config.AppConfig;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

public class UploadProgressListener implements TransferListener {

    public final MediaUploader uploader;
    public final ResultCallback callback;
    public final TransferObserver observer;

    public UploadProgressListener(MediaUploader mediaUploader, ResultCallback callback, TransferObserver observer) {
        this.uploader = mediaUploader;
        this.callback = callback;
        this.observer = observer;
    }

    @Override
    public void onStateChanged(int id, TransferState transferState) {
        // With no callback every state is ignored, including completion.
        if (callback == null) return;
        if (transferState == TransferState.COMPLETED) {
            // The observer passed at construction supplies the key, so it must be the observer
            // this listener is attached to.
            final String serverPath = AppConfig.host("http://sample-uploads-store.example/") + observer.getKey();
            callback.onResult(true, uploader.buildResponse(true, "Successfully Uploaded", serverPath));
        } else if (transferState == TransferState.FAILED || transferState == TransferState.CANCELED) {
            callback.onResult(false, uploader.buildResponse(false, "Upload Failed", ""));
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // Progress is not reported
    }

    @Override
    public void onError(int id, Exception e) {
        e.getLocalizedMessage();
        if (callback != null) {
            callback.onResult(false, uploader.buildResponse(false, "Amazon upload Failed", ""));
        }
    }
}
