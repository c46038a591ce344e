// Stand-in for the support library's ViewPager: a ViewGroup that asks its PagerAdapter for its
// pages, lays them side by side with the page margin, shows the current page, moves a page on a
// horizontal swipe or on setCurrentItem, and tells its OnPageChangeListeners about scrolling and
// page changes. The app's pagers have a fixed size.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        /**
         * This stub never calls onPageScrollStateChanged, unlike the support ViewPager, which
         * reports the idle, dragging and settling states.
         */
        void onPageScrollStateChanged(int state);
    }

    private static final class Page {
        final Object object;
        int position;

        Page(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    private final List<Page> pages = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };
    private final int touchSlop;
    private final int flingDistance;

    private PagerAdapter adapter;
    private int current;
    private int pageMargin;

    private boolean beingDragged;
    private boolean unableToDrag;
    private float initialMotionX;
    private float initialMotionY;
    private float lastMotionX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        flingDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterObserver(observer);
            for (Page page : new ArrayList<>(pages)) {
                adapter.destroyItem(this, page.position, page.object);
            }
            pages.clear();
        }
        adapter = newAdapter;
        current = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerObserver(observer);
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setPageMargin(int marginPixels) {
        pageMargin = marginPixels;
        requestLayout();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    // The move is made at once, smoothScroll or not.
    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, false);
    }

    /**
     * The count is read fresh on each call and never compared with the previous one; the support
     * ViewPager throws when the adapter's count changed without notifyDataSetChanged.
     */
    private int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    // Distance between the left edges of two neighbouring pages.
    private int stride() {
        return getWidth() - getPaddingLeft() - getPaddingRight() + pageMargin;
    }

    private int maxScroll() {
        int stride = stride();
        return stride > 0 ? Math.max(0, getCount() - 1) * stride : 0;
    }

    private int scrollFor(int item) {
        int stride = stride();
        return stride > 0 ? item * stride : 0;
    }

    // Makes a page for every position that has none.
    private void populate() {
        // The stub instantiates a page for every position the adapter counts and keeps them all.
        // The support ViewPager keeps pages only within its offscreen page limit of the current
        // page, one on each side by default.
        int count = getCount();
        for (int position = 0; position < count; position++) {
            if (pageAt(position) == null) {
                pages.add(new Page(adapter.instantiateItem(this, position), position));
            }
        }
        pages.sort((x, y) -> Integer.compare(x.position, y.position));
    }

    private Page pageAt(int position) {
        for (Page page : pages) {
            if (page.position == position) {
                return page;
            }
        }
        return null;
    }

    private Page pageForView(View child) {
        for (Page page : pages) {
            if (adapter.isViewFromObject(child, page.object)) {
                return page;
            }
        }
        return null;
    }

    // Called when the adapter's notifyDataSetChanged runs: pages the adapter no longer
    // knows are destroyed and made again.
    private void dataSetChanged() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (Page page : new ArrayList<>(pages)) {
            int position = adapter.getItemPosition(page.object);
            if (position < 0 || position >= count) {
                pages.remove(page);
                adapter.destroyItem(this, page.position, page.object);
            } else {
                page.position = position;
            }
        }
        current = Math.max(0, Math.min(current, count - 1));
        populate();
        if (!beingDragged) {
            scrollTo(scrollFor(current), 0);
        }
        requestLayout();
        invalidate();
    }

    private void setCurrentItemInternal(int item, boolean always) {
        int count = getCount();
        if (count <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, count - 1));
        boolean changed = item != current;
        if (!always && !changed) {
            return;
        }
        current = item;
        int dest = scrollFor(item);
        if (getScrollX() != dest) {
            scrollTo(dest, getScrollY());
            dispatchScrolled(dest);
        }
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    private void dispatchScrolled(int scrollX) {
        int stride = stride();
        int position = current;
        float offset = 0f;
        int offsetPixels = 0;
        if (stride > 0) {
            position = scrollX / stride;
            offsetPixels = scrollX - position * stride;
            offset = (float) offsetPixels / stride;
        }
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Every page fills the pager's inner size.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left0, int top0, int right0, int bottom0) {
        int stride = stride();
        int top = getPaddingTop();
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child.getVisibility() == GONE) {
                continue;
            }
            Page page = adapter == null ? null : pageForView(child);
            int position = page == null ? 0 : page.position;
            int left = getPaddingLeft() + position * stride;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (!beingDragged) {
            scrollTo(scrollFor(current), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            unableToDrag = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN) {
            if (beingDragged) {
                return true;
            }
            if (unableToDrag) {
                return false;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = lastMotionX = ev.getX();
                initialMotionY = ev.getY();
                beingDragged = false;
                unableToDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfNeeded(ev)) {
                    performDrag(ev.getX());
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = lastMotionX = ev.getX();
                initialMotionY = ev.getY();
                unableToDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged || startDragIfNeeded(ev)) {
                    performDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    settle(initialMotionX - ev.getX());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    settle(0f);
                }
                break;
            default:
                break;
        }
        return true;
    }

    // Starts a drag once the finger has moved far enough, and more across than down.
    private boolean startDragIfNeeded(MotionEvent ev) {
        if (beingDragged) {
            return true;
        }
        float dx = ev.getX() - lastMotionX;
        float xDiff = Math.abs(dx);
        float yDiff = Math.abs(ev.getY() - initialMotionY);
        if (xDiff > touchSlop && xDiff * 0.5f > yDiff) {
            beingDragged = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            lastMotionX = dx > 0 ? initialMotionX + touchSlop : initialMotionX - touchSlop;
            return true;
        }
        if (yDiff > touchSlop) {
            unableToDrag = true;
        }
        return false;
    }

    private void performDrag(float x) {
        float delta = lastMotionX - x;
        lastMotionX = x;
        int target = Math.max(0, Math.min(maxScroll(), Math.round(getScrollX() + delta)));
        if (target != getScrollX()) {
            scrollTo(target, getScrollY());
        }
        dispatchScrolled(getScrollX());
    }

    // Ends a drag: a long enough swipe moves on a page in its direction, otherwise the nearest
    // page is shown.
    private void settle(float totalDelta) {
        float position = (float) getScrollX() / stride();
        int target;
        // The swipe is judged on distance alone, and the pager then jumps to the target page. The
        // support ViewPager also requires a minimum fling velocity before a swipe turns the page,
        // and it animates the scroll to the target.
        if (Math.abs(totalDelta) > flingDistance) {
            target = totalDelta > 0 ? (int) Math.ceil(position) : (int) Math.floor(position);
        } else {
            target = Math.round(position);
        }
        beingDragged = false;
        unableToDrag = false;
        setCurrentItemInternal(target, true);
    }
}
