package app.media;

/** Where Analytics.log writes: BOTH is logcat and the Crashlytics log. */
public enum LogTarget {
    BOTH
}
