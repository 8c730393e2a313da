/*
 * Receives whether a result was stored locally, plus an untyped tag.
 */
package app.audit.ui;

public interface ResultCallback {
    void onResult(boolean locallyStored, Object tag);
}
