/*
 * Describes a quick action button by its label, its order and the listener that runs when it is
 * tapped. ButtonType names the kinds of button. NoOpClickListener supplies one shared listener
 * that does nothing.
 */
package app.survey.model2;

import android.view.View;

/**
 * Class: [QuickAction]
 * @description
 *
 * Quick action button with a label, an order and a click listener.
 *
 */
public final class QuickAction {

    /*
     ********************************************************************************
     *                                                                              *
     * Types of quick action buttons                                                *
     *                                                                              *
     ********************************************************************************
     */

    public enum ButtonType{
        EMERGENCY_CALL,
        LIVE_EVENT,
        SWIPE_LOGS,
        SCAN_QR,
        POC,
        POP,
        QNA,
        POT,
        MAN_DOWN
    }

    /*
     ********************************************************************************
     *                                                                              *
     * Constructor                                                                  *
     *                                                                              *
     ********************************************************************************
     */

    public static final class NoOpClickListener implements View.OnClickListener {

        /**
         * A single shared instance serves every caller, since the listener holds no state.
         */
        public static final NoOpClickListener INSTANCE = new NoOpClickListener();

        @Override
        public final void onClick(View view) {

        }
    }

    public QuickAction(int img, String label, ButtonType type, int order, View.OnClickListener onClickListener) {
        this.clickListener = QuickAction.NoOpClickListener.INSTANCE;
        this.label = label;
        this.order = order;
        // The no-op listener set above is replaced here, so a null onClickListener leaves
        // clickListener null.
        this.clickListener = onClickListener;
    }

    /*
     ********************************************************************************
     *                                                                              *
     * Variables                                                                    *
     *                                                                              *
     ********************************************************************************
     */

    public String label;
    /**
     * Stored exactly as given, with no range check.
     */
    public int order;
    /**
     * Public and mutable, so the listener can be swapped after construction. Assigning
     * NoOpClickListener.INSTANCE makes taps do nothing.
     */
    public View.OnClickListener clickListener;

}
