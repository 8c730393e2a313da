package app.audit.ui;

import android.view.View;
import android.widget.EditText;

/**
 * Opens an InputDialogFragment to edit one survey field. The result comes back through
 * InputValueCallback.
 */
public class QuestionClickListener implements View.OnClickListener {
    public final AnswerFragment.SurveyViewHolder holder;
    public final AnswerFragment.FieldKind kind;
    public final int position;
    public final EditText editText;
    public final boolean required;

    @Override
    public void onClick(View v) {
        InputDialogFragment fragFf = new InputDialogFragment();
        AnswerFragment.FieldKind b = this.kind;
        // Question and sign-off fields use the question text with &#10;, &amp; and &gt; decoded,
        // while other kinds use commentHint. Because &amp; is decoded before &gt;, "&amp;gt;" ends
        // up as ">".
        fragFf.setup((b == AnswerFragment.FieldKind.QUESTION || b == AnswerFragment.FieldKind.SIGN_OFF) ? ((AnswerFragment) this.holder.survey).fields.get(this.position).getQuestion().replaceAll("&#10;", "\n").replaceAll("&amp;", "&").replaceAll("&gt;", ">") : ((AnswerFragment) this.holder.survey).commentHint, String.valueOf(this.editText.getText()), ((AnswerFragment) this.holder.survey).fields.get(this.position).getWarningMessage(), ((AnswerFragment) this.holder.survey).fields.get(this.position).getType(), this.required, ((AnswerFragment) this.holder.survey).darkMode, new InputValueCallback(this));
        fragFf.show(((k.b.c.h) ((AnswerFragment) this.holder.survey).context).x(), "CustomDialog");
    }

    public QuestionClickListener(AnswerFragment.SurveyViewHolder holder, AnswerFragment.FieldKind kind, int position, EditText editText, boolean required) {

        this.holder = holder;
        this.kind = kind;
        this.position = position;
        this.editText = editText;
        this.required = required;
    }
}
