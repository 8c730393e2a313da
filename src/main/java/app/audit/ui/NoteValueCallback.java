/*
 * Writes an InputDialogFragment result into the NoteEditListener's EditText and restores the
 * edittext_border background. success is not checked, and a null value shows as "null".
 */
package app.audit.ui;

import androidx.core.content.ContextCompat;

import io.mytag.mytagio.dev.R;

public class NoteValueCallback implements ResultCallback {

    public final NoteEditListener listener;

    @Override
    public void onResult(boolean success, Object value) {
        this.listener.editText.setText(String.valueOf(value));
        this.listener.editText.setBackground(ContextCompat.getDrawable(this.listener.rowHolder.adapter.context, R.drawable.edittext_border));

    }

    public NoteValueCallback(NoteEditListener noteEditListener) {
        this.listener = noteEditListener;
    }
}
