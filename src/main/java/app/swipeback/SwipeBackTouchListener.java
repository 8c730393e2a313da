/*
 * Feeds raw touch positions into a SwipeBackLayout. On a down event it records the start point. On
 * each move it stores how far the finger went on each axis and switches pull-to-back on or off
 * according to the layout's drag edge. It always returns false, so the event is never consumed.
 */
package app.swipeback;

import android.view.MotionEvent;
import android.view.View;

import io.mytag.mytagio.broadCastService.swipebacklib.SwipeBackLayout;

public final class SwipeBackTouchListener implements View.OnTouchListener {

    public final SwipeBackLayout swipeBackLayout;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        SwipeBackLayout swipeBackLayout;
        // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE; any other action, such as up or cancel,
        // changes nothing.
        if (motionEvent.getAction() == 0) {
            this.swipeBackLayout.setLastY(motionEvent.getRawY());
            this.swipeBackLayout.setLastX(motionEvent.getRawX());
        } else if (motionEvent.getAction() != 2) {
            return false;
        } else {
            this.swipeBackLayout.setNewY(motionEvent.getRawY());
            this.swipeBackLayout.setNewX(motionEvent.getRawX());
            swipeBackLayout = this.swipeBackLayout;
            swipeBackLayout.setOffsetY(Math.abs(swipeBackLayout.getNewY() - this.swipeBackLayout.getLastY()));
            SwipeBackLayout swipeBackLayout2 = this.swipeBackLayout;
            // The last position is updated right after each offset is taken. Offsets therefore
            // measure movement since the previous move event, not since the down. Example: x going
            // from 100 to 130 and y from 200 to 205 gives offsetX 30 and offsetY 5.
            swipeBackLayout2.setLastY(swipeBackLayout2.getNewY());
            SwipeBackLayout swipeBackLayout3 = this.swipeBackLayout;
            swipeBackLayout3.setOffsetX(Math.abs(swipeBackLayout3.getNewX() - this.swipeBackLayout.getLastX()));
            SwipeBackLayout swipeBackLayout4 = this.swipeBackLayout;
            swipeBackLayout4.setLastX(swipeBackLayout4.getNewX());
            // which offset must dominate depends on the layout's drag direction
            switch (this.swipeBackLayout.dragEdge.ordinal()) {
                // Ordinals 0 and 2 enable pull-to-back only when the step is more horizontal than
                // vertical, so 30 against 5 enables it. Ordinals 1 and 3 need the opposite. Equal
                // offsets disable it in both cases.
                case 0:
                case 2:
                    swipeBackLayout = this.swipeBackLayout;
                    swipeBackLayout.setEnablePullToBack(swipeBackLayout.getOffsetY() < this.swipeBackLayout.getOffsetX());
                    break;
                case 1:
                case 3:
                    swipeBackLayout = this.swipeBackLayout;
                    swipeBackLayout.setEnablePullToBack(swipeBackLayout.getOffsetY() > this.swipeBackLayout.getOffsetX());
                    break;
                default:
                    return false;
            }
        }
        return false;
    }

    public SwipeBackTouchListener(SwipeBackLayout swipeBackLayout) {
        this.swipeBackLayout = swipeBackLayout;
    }
}
