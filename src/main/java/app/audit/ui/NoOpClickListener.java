/*
 * Click listener that ignores every tap; the holder argument is not stored.
 */
package app.audit.ui;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener {
    public NoOpClickListener(AuditAdapter.AuditRowHolder owner) {
    }

    @Override
    public void onClick(View v) {
        /* NO-OP */
    }
}
