/*
 * Receives the value entered in the dialog opened by QuestionClickListener. It writes that value
 * as text into the listener's EditText and restores the edittext_border background using the
 * survey adapter's context.
 */
package app.audit.ui;

import android.content.Context;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import io.mytag.mytagio.dev.R;

public class InputValueCallback implements ResultCallback {
    public final QuestionClickListener owner;

    @Override
    public void onResult(boolean success, Object value) {
        this.owner.editText.setText(String.valueOf(value));
        EditText edittext = this.owner.editText;
        Context context = this.owner.holder.adapter.context;
        edittext.setBackground(ContextCompat.getDrawable(context, R.drawable.edittext_border));
    }

    public InputValueCallback(QuestionClickListener owner) {
        this.owner = owner;
    }
}
