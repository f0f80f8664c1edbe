/*
 * Application subclass that turns off the base class's default logger, gives no preference name,
 * and otherwise keeps the inherited startup.
 */
package com.dordedex.axiom.galaxy.pro;

import com.zenlenix.base.BaseApplication;

public class BreoApplication extends BaseApplication {



    @Override
    protected boolean useDefaultLogger() {
        return false;
    }

    @Override
    protected String getPreferenceName() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


}
