package io.mytag.mytagio.broadCastService.swipebacklib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Frame that lets the user drag its content away from dragEdge. Released past half of the drag
 * range (or flung, when fling-back is on) the content slides out and OnFinishListener.onFinish is
 * called, so the screen can close; released earlier it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * The edge the content is pulled away from. LEFT and RIGHT drag horizontally, TOP and BOTTOM
     * vertically (SwipeBackTouchListener relies on this order).
     */
    public enum DragEdge {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }

    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Pull listener, called on every move of the content: the first value is the share of the
     * finish distance covered (at most 1), the second the share of the whole drag range.
     */
    public interface d {
        void a(float fractionAnchor, float fractionScreen);
    }

    // Share of the drag range the content must pass before a release closes the screen.
    private static final float BACK_FACTOR = 0.5f;
    // Fling speed (px/s) towards the far side that closes the screen whatever the distance.
    private static final float FLING_BACK_VELOCITY = 2000f;

    public DragEdge dragEdge = DragEdge.TOP;

    private final ViewDragHelper viewDragHelper;
    private View target;
    private boolean enablePullToBack = true;
    private boolean enableFlingBack = true;
    private OnFinishListener onFinishListener;
    private d onPullToBackListener;
    private int draggingOffset;
    private int draggingState = ViewDragHelper.STATE_IDLE;

    // Finger positions and per-move deltas, kept here for SwipeBackTouchListener.
    private float lastX;
    private float lastY;
    private float newX;
    private float newY;
    private float offsetX;
    private float offsetY;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    public void setOnPullToBackListener(d listener) {
        this.onPullToBackListener = listener;
    }

    public void setEnablePullToBack(boolean enablePullToBack) {
        this.enablePullToBack = enablePullToBack;
    }

    public void setEnableFlingBack(boolean enableFlingBack) {
        this.enableFlingBack = enableFlingBack;
    }

    public float getLastX() {
        return lastX;
    }

    public void setLastX(float lastX) {
        this.lastX = lastX;
    }

    public float getLastY() {
        return lastY;
    }

    public void setLastY(float lastY) {
        this.lastY = lastY;
    }

    public float getNewX() {
        return newX;
    }

    public void setNewX(float newX) {
        this.newX = newX;
    }

    public float getNewY() {
        return newY;
    }

    public void setNewY(float newY) {
        this.newY = newY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    private boolean isHorizontal() {
        return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT;
    }

    private int getDragRange() {
        return isHorizontal() ? getWidth() : getHeight();
    }

    // The first child is the content that is dragged.
    private void ensureTarget() {
        if (target == null && getChildCount() > 0) {
            target = getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        if (!enablePullToBack || target == null) {
            return super.onInterceptTouchEvent(ev);
        }
        return viewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ensureTarget();
        if (target == null) {
            return super.onTouchEvent(event);
        }
        viewDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (viewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    // Slides the content to offset along the drag axis (0 = back in place).
    private void settleTo(int offset) {
        int left = 0;
        int top = 0;
        switch (dragEdge) {
            case LEFT:
                left = offset;
                break;
            case RIGHT:
                left = -offset;
                break;
            case TOP:
                top = offset;
                break;
            case BOTTOM:
                top = -offset;
                break;
        }
        if (viewDragHelper.settleCapturedViewAt(left, top)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void finish() {
        if (onFinishListener != null) {
            onFinishListener.onFinish();
        }
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == target && enablePullToBack;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return isHorizontal() ? getDragRange() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return isHorizontal() ? 0 : getDragRange();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (dragEdge == DragEdge.LEFT) {
                return Math.min(Math.max(left, 0), getDragRange());
            }
            if (dragEdge == DragEdge.RIGHT) {
                return Math.min(Math.max(left, -getDragRange()), 0);
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (dragEdge == DragEdge.TOP) {
                return Math.min(Math.max(top, 0), getDragRange());
            }
            if (dragEdge == DragEdge.BOTTOM) {
                return Math.min(Math.max(top, -getDragRange()), 0);
            }
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            draggingOffset = Math.abs(isHorizontal() ? left : top);
            int range = getDragRange();
            if (onPullToBackListener != null && range > 0) {
                float fractionAnchor = Math.min(1f, draggingOffset / (range * BACK_FACTOR));
                float fractionScreen = (float) draggingOffset / range;
                onPullToBackListener.a(fractionAnchor, fractionScreen);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == draggingState) {
                return;
            }
            // The content came to rest fully out of view: the swipe is complete.
            if (state == ViewDragHelper.STATE_IDLE && draggingState != ViewDragHelper.STATE_IDLE
                    && draggingOffset > 0 && draggingOffset >= getDragRange()) {
                finish();
            }
            draggingState = state;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (draggingOffset == 0) {
                return;
            }
            // Speed towards the far side of the drag edge.
            float velocity;
            switch (dragEdge) {
                case LEFT:
                    velocity = xvel;
                    break;
                case RIGHT:
                    velocity = -xvel;
                    break;
                case TOP:
                    velocity = yvel;
                    break;
                default:
                    velocity = -yvel;
                    break;
            }
            boolean back = draggingOffset >= getDragRange() * BACK_FACTOR
                    || (enableFlingBack && velocity > FLING_BACK_VELOCITY);
            settleTo(back ? getDragRange() : 0);
        }
    }
}
