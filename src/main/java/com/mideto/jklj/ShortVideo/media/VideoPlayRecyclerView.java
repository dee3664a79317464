/*
 * Vertical list that snaps one page at a time through a PagerSnapHelper and remembers the page it
 * last reported. A page is reported after the first layout that finds a snapped view, and again
 * whenever scrolling stops on a different page. The adapter must be a VideoPlayAdapter for the
 * report to be delivered.
 */
package com.mideto.jklj.ShortVideo.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical RecyclerView that pages one item at a time. Its VideoPlayAdapter hears of the first page
 * once it is laid out and of each page the user settles on.
 */
public class VideoPlayRecyclerView extends RecyclerView {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    /**
     * Adapter position last reported, or NO_POSITION before the first report.
     */
    private int currentPosition = NO_POSITION;

    public VideoPlayRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, VERTICAL, false));
        snapHelper.attachToRecyclerView(this);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Pages put in above the selected one move it down; it stays the selected page.
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Example: with page 3 selected, two pages inserted at 0 or at 3 make it 5, while
                // two inserted at 4 leave it at 3.
                if (positionStart <= currentPosition) currentPosition += itemCount;
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs only until a page has been reported, so later layouts do not report it again.
        if (currentPosition == NO_POSITION) selectSnappedPage();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) selectSnappedPage();
    }

    private void selectSnappedPage() {
        View view = snapHelper.findSnapView(getLayoutManager());
        int position = view == null ? NO_POSITION : getChildAdapterPosition(view);
        // Settling again on the page already reported sends nothing, so the adapter hears once per
        // arrival on a page.
        if (position != NO_POSITION && position != currentPosition) {
            currentPosition = position;
            ((VideoPlayAdapter<?>) getAdapter()).onPageSelected(position, view);
        }
    }
}
