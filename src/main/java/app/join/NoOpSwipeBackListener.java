/*
 * Swipe-back listener whose single callback ignores both values and does nothing.
 */
package app.join;

import io.mytag.mytagio.broadCastService.swipebacklib.SwipeBackLayout;

public final class NoOpSwipeBackListener implements SwipeBackLayout.d {
    @Override // io.mytag.mytagio.broadCastService.swipebacklib.SwipeBackLayout.d
    public void a(float dx, float dy) {
    }
}
