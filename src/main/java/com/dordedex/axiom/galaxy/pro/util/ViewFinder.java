/*
 * Static shortcuts for findViewById. findView casts the result to the caller's expected type
 * without checking it.
 */
package com.dordedex.axiom.galaxy.pro.util;

import android.view.View;

public class ViewFinder {

    public static View find(View root, int id) {
        return root.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }
}
