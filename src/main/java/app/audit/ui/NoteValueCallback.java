package app.audit.ui;

import io.mytag.mytagio.dev.R;

public class NoteValueCallback implements ResultCallback {

    public final NoteEditListener listener;

    @Override
    public void onResult(boolean success, Object value) {
        this.listener.editText.setText(String.valueOf(value));
        this.listener.editText.setBackground(k.h.c.a.c_2.b(this.listener.rowHolder.adapter.context, R.drawable.edittext_border));

    }

    public NoteValueCallback(NoteEditListener noteEditListener) {
        this.listener = noteEditListener;
    }
}
