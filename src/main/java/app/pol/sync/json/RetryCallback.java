package app.pol.sync.json;

import app.audit.ui.ResultCallback;

/**
 * Requests the next page after a successful load while more pages remain.
 */
public final class RetryCallback implements ResultCallback {
    public final SyncStep parent;

    public RetryCallback(SyncStep p) {
        parent = p;
    }

    /**
     * A failed load (status false) requests nothing.
     */
    @Override
    public final void onResult(boolean status, Object data) {
        if (status) {
            // fewer results than one page: nothing more to load
            if (parent.loop.syncer.total < java.lang.Integer.parseInt(parent.loop.syncer.pageSize)) {
                return;
            }

            // cursor and pageSize must hold decimal integers, or parseInt throws here.
            int cursorOffset = java.lang.Integer.parseInt(parent.loop.syncer.cursor);
            int limit = java.lang.Integer.parseInt(parent.loop.syncer.pageSize);
            int total = parent.loop.syncer.total;

            // Advances one page while another page starts before total. With total 45, pageSize 20
            // and cursor 0, the cursor becomes 20. The next load gets NoOpCallback, so each result
            // requests at most one more page.
            if (cursorOffset < total - limit) {
                parent.loop.syncer.cursor = String.valueOf(cursorOffset + limit);
                parent.loop.syncer.loadPage(parent.loop.pending, false, true, NoOpCallback.INSTANCE);
            }
        }
    }
}
