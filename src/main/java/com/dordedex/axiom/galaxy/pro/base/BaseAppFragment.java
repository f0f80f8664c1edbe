/*
 * Narrows getBaseActivity to BaseAppActivity by casting, so any other host activity throws
 * ClassCastException.
 */
package com.dordedex.axiom.galaxy.pro.base;

import com.zenlenix.base.BaseFragment;

public abstract class BaseAppFragment<T> extends BaseFragment<T> {

    @Override
    public BaseAppActivity getBaseActivity() {
        return (BaseAppActivity) super.getBaseActivity();
    }
}
