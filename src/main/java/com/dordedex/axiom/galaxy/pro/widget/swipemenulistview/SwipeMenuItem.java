package com.dordedex.axiom.galaxy.pro.widget.swipemenulistview;

import android.content.Context;

/**
 * One item of a row's swipe menu: an icon of the given width.
 */
public class SwipeMenuItem {

    /**
     * Pixels, used as the item view's layout width. Left at 0, the item takes no room.
     */
    private int width;
    private int icon;

    /**
     * The menu's views are made with the list's own context.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    int getWidth() {
        return width;
    }

    int getIcon() {
        return icon;
    }
}
