/*
 * Callback that takes a success flag and a result value of any type.
 */
package app.audit.ui;

public interface ResultCallback2 {
    void onResult(boolean success, Object value);
}
