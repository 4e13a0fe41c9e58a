/*
 * Abstract contract only: subclasses supply the type number and build the view from the activity
 * passed in.
 */
package com.zh.base.module;

import android.app.Activity;
import android.view.View;

/**
 * One module of the book city page: its type number and the view that shows it.
 */
public abstract class CityModule {

    /** The module's view, or null when this type has none. */
    public abstract View generateModule(Activity activity);

    public abstract int returnModuleType();
}
