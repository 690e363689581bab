/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView. onTouchEvent and whenMove
 * follow a downward drag that begins while position 0 is visible, moving the header through NONE,
 * PULL, RELEASE and REFRESHING and calling OnRefreshListener on release. The caller ends a refresh
 * with onRefreshComplete or setRefreshingDone. The footer follows setResultSize and setPageSize: a
 * short or empty page marks the list full, and otherwise an idle scroll to the last row calls
 * OnLoadListener once until onLoadComplete. onScroll also reports the scroll direction to an
 * optional listener.
 */
package com.zalritra.delivery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalritra.lang.OPLanguageHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView that refreshes when pulled down from its top (header) and loads the next page
 * when scrolled to its bottom (footer), as long as the last page was a full one.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    // states of the pull to refresh header
    private static final int NONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    // the header moves a third of the finger's way
    private static final int RATIO = 3;
    // how far past its height the header must be pulled to refresh on release
    private static final int SPACE = 20;

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    private RefreshListViewScrollListener refreshListViewScrollListener;

    private LinearLayout header;
    private TextView tip;
    private TextView lastUpdate;
    private ProgressBar refreshing;
    /**
     * Measured once in the constructor; a top padding of minus this height pushes the header fully
     * out of view.
     */
    private int headerContentHeight;

    private TextView more;
    private ProgressBar loading;

    /**
     * The first visible position from the latest onScroll; it is used to detect direction and to
     * allow a pull only when the header row is at the top.
     */
    private int firstVisibleItem;
    private int startY;
    /**
     * Says whether startY holds a valid starting point for the current gesture; it is reset on
     * ACTION_UP and ACTION_CANCEL.
     */
    private boolean isRecorded;
    private int state = NONE;

    /**
     * True from the onLoad call until onLoadComplete, so only one page load runs at a time.
     */
    private boolean isLoading;
    /**
     * Starts true so that no load fires before the first setResultSize.
     */
    private boolean isLoadFull = true;
    /**
     * With the defaults of 0 results on page 1, the footer first shows the "no_data" text.
     */
    private int resultSize;
    private int page = 1;
    private int pageSize = 10;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public interface RefreshListViewScrollListener {
        void onScrollUp();
        void onScrollDown();
        void onFirstItemShown();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 dp converted to pixels; for example, density 2 gives 20 px.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);

        // the header's top padding hides it or pulls it out; its content keeps its own padding
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(0, padding, 0, padding);
        tip = new TextView(context);
        lastUpdate = new TextView(context);
        refreshing = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        content.addView(tip);
        content.addView(lastUpdate);
        content.addView(refreshing);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        header.addView(content);
        // Measuring with 0 for both specs (UNSPECIFIED) gives the content's natural height,
        // including its vertical padding.
        header.measure(0, 0);
        headerContentHeight = header.getMeasuredHeight();
        // As a non-selectable header view it takes list position 0, so firstVisibleItem == 0 means
        // the header row is at the top.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, padding, 0, padding);
        loading = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        more = new TextView(context);
        more.setPadding(padding, 0, 0, 0);
        footer.addView(loading);
        footer.addView(more);
        // The footer is the last position, so getCount() - 1 in onScrollStateChanged refers to it.
        addFooterView(footer, null, false);

        // The initial state NONE hides the header and sets the pull text.
        refreshHeaderViewByState();
        updateFooter();
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setRefreshListViewScrollListener(RefreshListViewScrollListener listener) {
        this.refreshListViewScrollListener = listener;
    }

    /**
     * The refresh is over: the header closes and shows the time of this update.
     */
    public void onRefreshComplete() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // String.format puts the time where the "lastUpdateTime" text has its format specifier.
        lastUpdate.setText(String.format(getString("lastUpdateTime"), time));
        setRefreshingDone();
    }

    /**
     * Closes the header.
     */
    public void setRefreshingDone() {
        state = NONE;
        refreshHeaderViewByState();
    }

    public void onLoadComplete() {
        isLoading = false;
    }

    /**
     * The number of items of the page just loaded, and that page's number (from 1):
     * a page shorter than the page size is the last one.
     */
    public void setResultSize(int resultSize, int page) {
        this.resultSize = resultSize;
        this.page = page;
        updateFooter();
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        updateFooter();
    }

    private void updateFooter() {
        // With a page size of 10: 0 results on page 1 gives "no_data", 0 on page 3 gives
        // "load_full", 7 gives "load_full", and 10 shows "more" with the spinner and allows the
        // next load.
        if (resultSize == 0) {
            isLoadFull = true;
            more.setText(getString(page == 1 ? "no_data" : "load_full"));
            loading.setVisibility(View.GONE);
        } else if (resultSize < pageSize) {
            isLoadFull = true;
            more.setText(getString("load_full"));
            loading.setVisibility(View.GONE);
        } else {
            isLoadFull = false;
            more.setText(getString("more"));
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load fires only once scrolling stops with the footer row visible, no load already
        // running, the last page full, and a listener set.
        if (scrollState == SCROLL_STATE_IDLE && !isLoading && !isLoadFull
                && getLastVisiblePosition() == getCount() - 1 && onLoadListener != null) {
            isLoading = true;
            onLoadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (refreshListViewScrollListener != null) {
            // A first child with top 0 at position 0 means the list is scrolled fully to the top.
            if (firstVisibleItem == 0 && getChildCount() > 0 && getChildAt(0).getTop() == 0) {
                refreshListViewScrollListener.onFirstItemShown();
            }
            // A larger first position than in the previous call is reported as onScrollDown and a
            // smaller one as onScrollUp; an equal position reports nothing.
            if (firstVisibleItem > this.firstVisibleItem) {
                refreshListViewScrollListener.onScrollDown();
            } else if (firstVisibleItem < this.firstVisibleItem) {
                refreshListViewScrollListener.onScrollUp();
            }
        }
        // Stored even without a listener, because onTouchEvent and whenMove depend on it.
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Tracking starts only when the gesture begins with the header row at the top.
                if (firstVisibleItem == 0) {
                    isRecorded = true;
                    startY = (int) ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                whenMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release before the threshold closes the header again, and a release past it
                // starts the refresh; in REFRESHING the header simply stays open.
                if (state == PULL) {
                    state = NONE;
                    refreshHeaderViewByState();
                } else if (state == RELEASE) {
                    state = REFRESHING;
                    refreshHeaderViewByState();
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
                isRecorded = false;
                break;
        }
        // The event is always passed on, so normal list scrolling keeps working during a pull.
        return super.onTouchEvent(ev);
    }

    private void whenMove(MotionEvent ev) {
        // A drag that reaches the top partway through a gesture starts tracking from that point.
        if (!isRecorded && firstVisibleItem == 0) {
            isRecorded = true;
            startY = (int) ev.getY();
        }
        // Pulls are ignored while a refresh is still running.
        if (!isRecorded || state == REFRESHING) {
            return;
        }
        int space = (int) ev.getY() - startY;
        // With headerContentHeight 60, a 300 px drag gives 300/3 - 60 = 40, which is more than
        // SPACE 20, so the state becomes RELEASE. A 200 px drag gives 6 and stays PULL, with the
        // header partly shown.
        int topPadding = space / RATIO - headerContentHeight;
        switch (state) {
            case NONE:
                // The first downward move only changes the state; the padding follows on the next
                // move.
                if (space > 0) {
                    state = PULL;
                    refreshHeaderViewByState();
                }
                break;
            case PULL:
            case RELEASE:
                header.setPadding(0, topPadding, 0, 0);
                // Dragging back above the start returns to NONE, whose view update hides the
                // header again.
                int newState = space <= 0 ? NONE : (topPadding > SPACE ? RELEASE : PULL);
                if (newState != state) {
                    state = newState;
                    refreshHeaderViewByState();
                }
                break;
        }
    }

    private void refreshHeaderViewByState() {
        switch (state) {
            case NONE:
                // Only NONE and REFRESHING set the padding; in PULL and RELEASE it is set by
                // whenMove, and these two cases change only the text.
                header.setPadding(0, -headerContentHeight, 0, 0);
                tip.setText(getString("pull_to_refresh"));
                tip.setVisibility(View.VISIBLE);
                refreshing.setVisibility(View.GONE);
                break;
            case PULL:
                tip.setText(getString("pull_to_refresh"));
                break;
            case RELEASE:
                tip.setText(getString("release_to_refresh"));
                break;
            case REFRESHING:
                header.setPadding(0, 0, 0, 0);
                tip.setVisibility(View.GONE);
                refreshing.setVisibility(View.VISIBLE);
                break;
        }
    }

    private String getString(String key) {
        // Each text is looked up through OPLanguageHandler at the moment it is shown.
        return OPLanguageHandler.getInstance(getContext()).getStringValue(key);
    }
}
