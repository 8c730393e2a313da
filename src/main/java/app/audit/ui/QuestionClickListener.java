/*
 * Click handler for a survey field. It opens an InputDialogFragment prefilled with the field's
 * current text and passes an InputValueCallback that writes the entered value back into the same
 * EditText. The prompt, warning message, field type, required flag and dark mode come from the
 * SurveyAdapter that owns the holder, read at the stored position.
 */
package app.audit.ui;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class QuestionClickListener implements View.OnClickListener {
    public final SurveyAdapter.SurveyViewHolder holder;
    public final SurveyAdapter.FieldKind kind;
    /**
     * Fixed at construction; fields.get(position) is read again on each click.
     */
    public final int position;
    public final EditText editText;
    public final boolean required;

    @Override
    public void onClick(View v) {
        InputDialogFragment fragFf = new InputDialogFragment();
        SurveyAdapter.FieldKind b = this.kind;
        // Question and sign-off fields use the question text with &#10;, &amp; and &gt; decoded,
        // while other kinds use commentHint. Because &amp; is decoded before &gt;, "&amp;gt;" ends
        // up as ">".
        fragFf.setup((b == SurveyAdapter.FieldKind.QUESTION || b == SurveyAdapter.FieldKind.SIGN_OFF) ? ((SurveyAdapter) this.holder.adapter).fields.get(this.position).getQuestion().replaceAll("&#10;", "\n").replaceAll("&amp;", "&").replaceAll("&gt;", ">") : ((SurveyAdapter) this.holder.adapter).commentHint, String.valueOf(this.editText.getText()), ((SurveyAdapter) this.holder.adapter).fields.get(this.position).getWarningMessage(), ((SurveyAdapter) this.holder.adapter).fields.get(this.position).getType(), this.required, ((SurveyAdapter) this.holder.adapter).darkMode, new InputValueCallback(this));
        // The adapter context is cast to AppCompatActivity to reach the support fragment manager,
        // so the adapter must hold an activity of that type.
        fragFf.show(((AppCompatActivity) ((SurveyAdapter) this.holder.adapter).context).getSupportFragmentManager(), "CustomDialog");
    }

    public QuestionClickListener(SurveyAdapter.SurveyViewHolder holder, SurveyAdapter.FieldKind kind, int position, EditText editText, boolean required) {

        this.holder = holder;
        this.kind = kind;
        this.position = position;
        this.editText = editText;
        this.required = required;
    }
}
