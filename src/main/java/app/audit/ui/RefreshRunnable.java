/*
 * Runnable that makes the survey adapter rebind every row when it runs.
 */
package app.audit.ui;

public class RefreshRunnable implements Runnable {

    public final SurveyAdapter screen;

    public RefreshRunnable(SurveyAdapter screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        this.screen.notifyDataSetChanged();
    }
}
