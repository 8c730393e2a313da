/*
 * Sets PrefsStore.clickReset to "1" on the first edit of a typing burst and schedules a
 * ClearTypingFlagTask that sets it back.
 */
package app.audit.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import app.api.PrefsStore;

import java.util.Timer;

public class GuardNameTextWatcher implements TextWatcher {
    /**
     * Stays true until the timer task clears it, so only the first keystroke of a burst writes
     * "1".
     */
    public boolean hasTyped = false;
    public Timer timer;


    public GuardNameTextWatcher(GuardNameDialog guardNameDialog) {

        this.timer = new Timer();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d("", "");
        // flags typing as active and clears the flag again after five seconds without input
        if (!this.hasTyped) {
            PrefsStore.clickReset = "1";
            this.hasTyped = true;
        }
        // A cancelled Timer cannot schedule again, so each edit starts a fresh Timer; the 5000 ms
        // delay restarts on every keystroke.
        this.timer.cancel();
        this.timer = new Timer();
        this.timer.schedule(new ClearTypingFlagTask(this), 5000);
    }
}
