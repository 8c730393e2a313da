/*
 * Saves a survey answer as the user types. Each text change looks up the question id of the field
 * at the stored position in the holder's adapter, then passes that id and the whole current text
 * to saveAnswer.
 */
package app.audit.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class AnswerTextWatcher implements TextWatcher {
    public final SurveyAdapter.SurveyViewHolder holder;
    public final int position;

    public AnswerTextWatcher(SurveyAdapter.SurveyViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One edit saves here and again in afterTextChanged, with the same id and text. The full
        // text is stored each time, not just the changed span.
        this.holder.adapter.saveAnswer(
                this.holder.adapter.fields.get(this.position).getQuestionId(),
                s.toString()
        );
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.holder.adapter.saveAnswer(
                this.holder.adapter.fields.get(this.position).getQuestionId(),
                s.toString()
        );
    }
}
