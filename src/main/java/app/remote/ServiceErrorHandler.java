package app.remote;

import app.audit.ui.ResultCallback;
import app.config.AppConfig;

import l.a.b.l_2;
import l.a.b.q_2;
import l.a.b.v;

import org.json.JSONObject;

public final class ServiceErrorHandler implements q_2.a {
    public final ResultCallback listener;

    public ServiceErrorHandler(final ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Exactly one false result reaches a set listener, from finally, whether or not the body
     * parsed.
     */
    @Override
    public final void a(final v error) {
        if (error != null) {
            error.toString();
        }
        JSONObject jsonObject = null;
        try {
            // A null error throws here and is swallowed, so the listener receives null.
            final l_2 m = error.m;
            if ((m != null ? m.a : null) != null) {
                final byte[] data = m.a;
                final String s = new String(data, n.o.a.a);
                // A body that is not a JSON object throws and leaves jsonObject null.
                jsonObject = new JSONObject(s);
                if (AppConfig.offlineMode == true) {}
            }
        } catch (Exception ex) {
            ex.getMessage();
            if (AppConfig.offlineMode == true) {}
        } finally {
            // the error body, if it could be parsed, is always reported as a failure
            if (AppConfig.offlineMode == true) {}
            final ResultCallback listener = this.listener;
            if (listener != null) {
                listener.onResult(false, jsonObject);
            }
        }
    }
}
