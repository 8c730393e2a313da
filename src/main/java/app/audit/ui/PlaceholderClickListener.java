/*
 * A click listener that ignores its holder and does nothing on click.
 */
package app.audit.ui;

import android.view.View;

public class PlaceholderClickListener implements View.OnClickListener {
    public PlaceholderClickListener(SurveyAdapter.SurveyViewHolder holder) {
    }

    @Override
    public void onClick(View v) {
    }
}
