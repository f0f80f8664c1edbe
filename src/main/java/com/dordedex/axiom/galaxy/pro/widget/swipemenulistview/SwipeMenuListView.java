/*
 * Wraps the given adapter so each row becomes a MenuRow: the adapter's view, with a menu beside it
 * built by the creator. dispatchTouchEvent claims a gesture as a swipe once the horizontal travel
 * passes the touch slop and exceeds the vertical travel. It then slides the row with the finger,
 * and on release snaps it fully open or fully closed. openRow holds the single open row, and a
 * touch that lands on any other row closes it first. Gestures that never become swipes go to
 * ListView unchanged, so taps and scrolling behave as usual.
 */
package com.dordedex.axiom.galaxy.pro.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows slide sideways under a horizontal swipe to show the menu that the
 * creator builds. A tap on a menu item reaches the menu item listener; a plain tap on a row still
 * reaches the item click listener.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Swipe to the left, the menu on the right of the row.
     */
    public static final int DIRECTION_LEFT = 1;
    /**
     * Swipe to the right, the menu on the left of the row.
     */
    public static final int DIRECTION_RIGHT = -1;

    /**
     * Sign applied both to the finger's travel and to the row's scroll, so one offset formula
     * serves both directions.
     */
    private int direction = DIRECTION_LEFT;
    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    private OnMenuStateChangeListener onMenuStateChangeListener;

    /**
     * Start point of the current gesture; the swipe test and the drag distance are both measured
     * from it.
     */
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Row under the finger at ACTION_DOWN, or null when no MenuRow is there.
     */
    private MenuRow touchRow;
    /**
     * The one row whose menu is open, or null; set only on a release past the halfway point and
     * cleared by closeMenu.
     */
    private MenuRow openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // Any open row belongs to the old adapter's views, so the open state is forgotten.
        openRow = null;
        // Count, items, ids and data observers all delegate to the given adapter, so its change
        // notifications still refresh this list. A null adapter is passed through unwrapped.
        super.setAdapter(adapter == null ? null : new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row view in this list comes from this wrapper, so a recycled view is a
                // MenuRow. Its content is offered back to the inner adapter for reuse.
                MenuRow row = (MenuRow) convertView;
                View content = adapter.getView(position, row == null ? null : row.content, parent);
                // content is final and a view can have only one parent, so a new content view gets
                // a new MenuRow, which also builds a new menu.
                if (row == null || row.content != content) {
                    row = new MenuRow(content);
                }
                // A reused row takes its new position, so menu clicks report the item now shown,
                // and it is slid closed.
                row.position = position;
                row.setOffset(0);
                return row;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // pointToPosition gives -1 off the rows, which makes a negative child index;
                // getChildAt then returns null, as it does for views that are not MenuRows, so no
                // swipe can start.
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchRow = child instanceof MenuRow ? (MenuRow) child : null;
                if (openRow != null && openRow != touchRow) {
                    closeMenu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Example with a slop of 16: dx=20 and dy=5 start a swipe, while dx=20 and dy=25
                // leave the gesture to the list's scrolling.
                if (!swiping && touchRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // The gesture is the row's from here on: the list and the row's views drop
                    // their press, so no click follows.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // The list and the row's pressed views see a cancel; the copy is recycled
                    // straight after.
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeStart(touchRow.position);
                    }
                }
                if (swiping) {
                    // An open row starts from its full width, so dragging it continues from where
                    // it is. Example, swipe left on an open 200px menu: the finger moves right 50,
                    // so offset is 200 - 50*1 = 150.
                    int start = touchRow == openRow ? touchRow.menuWidth() : 0;
                    touchRow.setOffset((int) (start - dx * direction));
                    // Consumed here, so the list does not scroll while a row is being dragged.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeEnd(touchRow.position);
                    }
                    // Snaps open past half the menu width. Example, 200px menu: offset 101 opens
                    // it, offset 100 closes it.
                    if (touchRow.offset * 2 > touchRow.menuWidth()) {
                        touchRow.setOffset(touchRow.menuWidth());
                        if (openRow != touchRow) {
                            openRow = touchRow;
                            if (onMenuStateChangeListener != null) {
                                onMenuStateChangeListener.onMenuOpen(openRow.position);
                            }
                        }
                    } else {
                        touchRow.setOffset(0);
                        if (openRow == touchRow) {
                            closeMenu();
                        }
                    }
                    // The release is consumed, so a finished swipe never becomes a click on the
                    // row.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * openRow must be non-null, and every caller checks this first. The field is cleared before
     * the row is slid back and the listener is told.
     */
    private void closeMenu() {
        MenuRow row = openRow;
        openRow = null;
        row.setOffset(0);
        if (onMenuStateChangeListener != null) {
            onMenuStateChangeListener.onMenuClose(row.position);
        }
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener onMenuStateChangeListener) {
        this.onMenuStateChangeListener = onMenuStateChangeListener;
    }

    /**
     * @param direction DIRECTION_LEFT or DIRECTION_RIGHT
     */
    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    /**
     * A row: the adapter's view, with the menu laid out beside it, off the row until it slides in.
     */
    private class MenuRow extends ViewGroup {

        final View content;
        final LinearLayout menuView;
        final SwipeMenu menu = new SwipeMenu();
        int position;
        int offset;

        /**
         * With no creator the menu stays empty and menuWidth is 0, so setOffset always clamps to 0
         * and a swipe never opens anything.
         */
        MenuRow(View content) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            addView(content);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                // Each menu item becomes an icon centred in a view of the item's width, as tall as
                // the row.
                ImageView itemView = new ImageView(getContext());
                itemView.setImageResource(menu.getMenuItems().get(i).getIcon());
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads position when clicked, not when built, so a reused row reports its
                        // current item. A listener that returns true keeps the menu open.
                        boolean keepOpen = onMenuItemClickListener != null
                                && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen && openRow == MenuRow.this) {
                            closeMenu();
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(
                        menu.getMenuItems().get(i).getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        /**
         * Measured width, which is 0 until the row is first measured; setOffset clamps to 0 until
         * then.
         */
        int menuWidth() {
            return menuView.getMeasuredWidth();
        }

        /**
         * Slides the row by offset pixels towards the swipe, kept between closed and fully open.
         */
        void setOffset(int offset) {
            // Clamped between 0 and the menu width, for example 300 becomes 200 with a 200px menu.
            // With DIRECTION_LEFT, a positive scroll pulls the right-hand menu into view; with
            // DIRECTION_RIGHT, a negative scroll reveals the menu laid out to the left.
            this.offset = Math.max(0, Math.min(offset, menuWidth()));
            scrollTo(this.offset * direction, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            int height = content.getMeasuredHeight();
            // The menu's width is the sum of its item widths, because it is measured
            // unconstrained. Its height is forced to the content's height.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, b - t);
            // The menu sits just outside the row's bounds on the side the swipe reveals: past the
            // right edge for left swipes, before the left edge for right swipes.
            int menuLeft = direction == DIRECTION_LEFT ? width : -menuWidth();
            menuView.layout(menuLeft, 0, menuLeft + menuWidth(), b - t);
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * @return true to keep the menu open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }
}
