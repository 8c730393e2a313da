/*
 * Opens an InputDialogFragment to edit the text of one audit row when it is clicked. The dialog
 * gets a prompt, the EditText's current text, the selectedText and fieldType of the question at
 * the stored position, the mandatory flag and the adapter's darkTheme. The entered value comes
 * back through NoteValueCallback, which writes it into the same EditText.
 */
package app.audit.ui;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class NoteEditListener implements View.OnClickListener {

    public final EditText editText;
    public final AuditAdapter.AuditRowHolder rowHolder;
    public final AuditAdapter.RowType type;
    public final int position;
    public final boolean mandatory;

    @Override
    public void onClick(View view) {
        InputDialogFragment dialog = new InputDialogFragment();

        // Prompt is commentHint except for question rows, which get the question text with &#10;,
        // &amp; and &gt; decoded in that order; &lt; and others stay.
        dialog.setup((type == AuditAdapter.RowType.QUESTION
                        ? this.rowHolder.adapter.questions.get(this.position).question
                        .replaceAll("&#10;", "\n")
                        .replaceAll("&amp;", "&")
                        .replaceAll("&gt;", ">")
                        : this.rowHolder.adapter.commentHint),
                String.valueOf(this.editText.getText()),
                this.rowHolder.adapter.questions.get(this.position).selectedText,
                this.rowHolder.adapter.questions.get(this.position).fieldType,
                mandatory,
                this.rowHolder.adapter.darkTheme,
                new NoteValueCallback(NoteEditListener.this));
        // The cast to AppCompatActivity throws ClassCastException for any other context type.
        dialog.show(((AppCompatActivity) this.rowHolder.adapter.context).getSupportFragmentManager(), "CustomDialog");
    }

    /**
     * position indexes adapter.questions when the row is clicked, for every row type, so it must
     * still be a valid index at that moment.
     */
    public NoteEditListener(AuditAdapter.AuditRowHolder auditRowHolder, AuditAdapter.RowType type, int position, EditText editText, boolean mandatory) {
        this.rowHolder = auditRowHolder;
        this.type = type;
        this.position = position;
        this.editText = editText;
        this.mandatory = mandatory;
    }
}
