/*
 * Puts the InputDialogFragment result into the QuestionEditListener's EditText as
 * String.valueOf(value) and resets its edittext_border background, whatever the success flag says.
 */
package app.audit.ui;

import androidx.core.content.ContextCompat;

import io.mytag.mytagio.dev.R;

public class TextValueCallback implements ResultCallback {

    public final QuestionEditListener listener;

    @Override
    public void onResult(boolean success, Object value) {
        this.listener.editText.setText(String.valueOf(value));
        this.listener.editText.setBackground(ContextCompat.getDrawable(this.listener.rowHolder.adapter.context, R.drawable.edittext_border));

    }

    public TextValueCallback(QuestionEditListener questionEditListener) {
        this.listener = questionEditListener;
    }
}
