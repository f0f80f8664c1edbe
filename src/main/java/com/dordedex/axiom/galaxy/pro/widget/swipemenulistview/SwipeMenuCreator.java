package com.dordedex.axiom.galaxy.pro.widget.swipemenulistview;

/**
 * Builds the menu that a swiped row shows.
 */
public interface SwipeMenuCreator {
    /**
     * Called once for each new row, with that row's own empty menu. A reused row keeps the menu it
     * was built with.
     */
    void create(SwipeMenu menu);
}
