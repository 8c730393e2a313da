package app.audit.ui;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class QuestionEditListener implements View.OnClickListener {

    public final EditText editText;
    public final AuditAdapter.AuditRowHolder rowHolder;
    public final AuditAdapter.RowType type;
    public final int position;
    public final boolean mandatory;

    @Override
    public void onClick(View view) {
        InputDialogFragment dialog = new InputDialogFragment();

        // Question rows show the question text with three entities decoded; others show
        // commentHint. &#10; is replaced before &amp;, so "&amp;#10;" ends as literal "&#10;".
        // Other entities such as &lt; stay.
        dialog.setup((type == AuditAdapter.RowType.QUESTION
                        ? this.rowHolder.adapter.questions.get(this.position).question
                        .replaceAll("&#10;", "\n")
                        .replaceAll("&amp;", "&")
                        .replaceAll("&gt;", ">")
                        : this.rowHolder.adapter.commentHint),
                String.valueOf(this.editText.getText()),
                this.rowHolder.adapter.questions.get(this.position).selectedText,
                this.rowHolder.adapter.questions.get(this.position).fieldType,
                this.mandatory,
                this.rowHolder.adapter.darkTheme,
                new TextValueCallback(QuestionEditListener.this));
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        dialog.show(((AppCompatActivity) this.rowHolder.adapter.context).getSupportFragmentManager(), "CustomDialog");
    }

    public QuestionEditListener(AuditAdapter.AuditRowHolder auditRowHolder, AuditAdapter.RowType type, int position, EditText editText, boolean mandatory) {
        this.rowHolder = auditRowHolder;
        this.type = type;
        this.position = position;
        this.editText = editText;
        this.mandatory = mandatory;
    }
}
