/*
 * Timer task that clears the owning watcher's hasTyped flag and sets the shared
 * PrefsStore.clickReset value back to "0".
 */
package app.audit.ui;

import app.api.PrefsStore;

import java.util.TimerTask;

public class ClearTypingFlagTask extends TimerTask {
    public final GuardNameTextWatcher owner;



    @Override
    public void run() {
        this.owner.hasTyped = false;
        PrefsStore.clickReset = "0";
    }

    public ClearTypingFlagTask(GuardNameTextWatcher owner) {

        this.owner = owner;
    }
}
