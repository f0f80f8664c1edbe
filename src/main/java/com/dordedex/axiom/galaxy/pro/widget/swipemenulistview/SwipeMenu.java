package com.dordedex.axiom.galaxy.pro.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's swipe menu, in order; a click reports the item's index.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    /**
     * The live list, not a copy. A row reads it once when built, so later adds don't show in that
     * row.
     */
    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
