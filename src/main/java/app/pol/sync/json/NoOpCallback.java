package app.pol.sync.json;

import app.audit.ui.ResultCallback;

/** Callback that does nothing. */
public final class NoOpCallback implements ResultCallback {
    /**
     * Shared stateless instance, for loads whose result needs no handling.
     */
    public static final NoOpCallback INSTANCE = new NoOpCallback();
    @Override public final void onResult(boolean status, Object data) { /* intentional no-op */ }
}
