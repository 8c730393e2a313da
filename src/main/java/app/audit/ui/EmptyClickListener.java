/*
 * A click listener that does nothing; the SurveyViewHolder given to its constructor is not kept.
 */
package app.audit.ui;

import android.view.View;

public class EmptyClickListener implements View.OnClickListener {
    public EmptyClickListener(SurveyAdapter.SurveyViewHolder surveyViewHolder) {
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
    }
}
