// Stand-in for AndroidSwipeLayout's SwipeLayout (no registry serves it): a row whose last child slides sideways to uncover the view added for that edge.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    /**
     * Only Left and Right exist here; the library's DragEdge also has Top and Bottom.
     */
    public enum DragEdge { Left, Right }

    public enum ShowMode { LayDown }

    /**
     * Only onOpen is declared here; the library's SwipeListener also has start, close, update and
     * release callbacks.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private View leftView;
    private View rightView;
    private ShowMode showMode;
    private float downX;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The mode is stored, but nothing in this stub reads it, unlike the library, which places the
     * edge view by it.
     */
    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public void addDrag(DragEdge edge, View child) {
        if (edge == DragEdge.Left) {
            leftView = child;
        } else {
            rightView = child;
        }
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = getChildAt(getChildCount() - 1);
        float dx = ev.getX() - downX;
        float limit = dragDistance(dx);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                surface.setTranslationX(Math.signum(dx) * Math.min(Math.abs(dx), limit));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (limit > 0 && Math.abs(dx) > limit / 2) {
                    surface.setTranslationX(Math.signum(dx) * limit);
                    for (SwipeListener listener : new ArrayList<>(listeners)) {
                        listener.onOpen(this);
                    }
                } else {
                    surface.setTranslationX(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private float dragDistance(float dx) {
        View edgeView = dx > 0 ? leftView : rightView;
        if (edgeView == null) {
            return 0;
        }
        return edgeView.getWidth() > 0 ? edgeView.getWidth() : getWidth();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getChildCount() > 0) {
            getChildAt(getChildCount() - 1).setTranslationX(0);
        }
    }
}
