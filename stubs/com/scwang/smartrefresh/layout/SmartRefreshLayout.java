// Stand-in for SmartRefreshLayout 1.x: a layout around one scrolling content view. Pulling the
// content past its start starts a refresh, past its end starts loading more (vertical, or
// horizontal in a subclass); the content follows the finger while pulled.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout {
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private boolean enableAutoLoadMore = true;
    private boolean disableContentWhenRefresh;
    private boolean refreshing;
    private boolean loadingMore;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private final int touchSlop;
    private float downPos;
    private boolean dragging;
    private final ViewTreeObserver.OnScrollChangedListener autoLoadMore = () -> {
        View content = getChildAt(0);
        if (enableAutoLoadMore && content != null && canScroll(content, -1) && !canScroll(content, 1)) {
            startLoadMore();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Pull direction: false for up/down, true for left/right. */
    protected boolean isHorizontal() {
        return false;
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /** Loads more as soon as the content is scrolled to its end, without a pull. */
    public void setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
    }

    /** Ignores touches on the content while refreshing or loading more. */
    public void setDisableContentWhenRefresh(boolean disable) {
        disableContentWhenRefresh = disable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Setting this listener does not turn loading more on here, whereas the library's setter
     * enables it unless load-more was set by hand, so setEnableLoadMore(true) is needed.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Starts a refresh at once; false when refreshing is off or one is already running. */
    public boolean autoRefresh() {
        if (!enableRefresh || refreshing || loadingMore) return false;
        refreshing = true;
        // The listener runs at once on the calling thread, whereas the library calls it only after
        // its header has opened.
        if (refreshListener != null) refreshListener.onRefresh(this);
        return true;
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void finishLoadMore() {
        loadingMore = false;
    }

    private void startLoadMore() {
        if (!enableLoadMore || refreshing || loadingMore) return;
        loadingMore = true;
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
    }

    private boolean canScroll(View content, int direction) {
        return isHorizontal() ? content.canScrollHorizontally(direction) : content.canScrollVertically(direction);
    }

    private float pos(MotionEvent ev) {
        return isHorizontal() ? ev.getX() : ev.getY();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(autoLoadMore);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(autoLoadMore);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (disableContentWhenRefresh && (refreshing || loadingMore)) return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (content == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downPos = pos(ev);
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float delta = pos(ev) - downPos;
            dragging = (delta > touchSlop && enableRefresh && !canScroll(content, -1))
                    || (delta < -touchSlop && enableLoadMore && !canScroll(content, 1));
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (!dragging || content == null) return super.onTouchEvent(ev);
        float pulled = pos(ev) - downPos;
        // No header or footer is drawn, so the only feedback of a pull is the content moving half
        // the finger's travel: a 200 px pull moves it 100 px.
        if (isHorizontal()) content.setTranslationX(pulled / 2); else content.setTranslationY(pulled / 2);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            content.setTranslationX(0);
            content.setTranslationY(0);
            dragging = false;
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(pulled) > touchSlop * 4) {
                if (pulled > 0) autoRefresh(); else startLoadMore();
            }
        }
        return true;
    }
}
