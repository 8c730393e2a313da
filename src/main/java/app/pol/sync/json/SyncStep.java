package app.pol.sync.json;

import android.content.Context;

/**
 * One paging step of a PatrolSyncer run: loop holds the syncer whose cursor advances and the
 * context the next page is loaded with.
 */
public final class SyncStep {
    public final Loop loop;

    public SyncStep(PatrolSyncer syncer, Context pending) {
        this.loop = new Loop(syncer, pending);
    }

    public static final class Loop {
        public final PatrolSyncer syncer;
        public final Context pending;

        public Loop(PatrolSyncer syncer, Context pending) {
            this.syncer = syncer;
            this.pending = pending;
        }
    }
}
