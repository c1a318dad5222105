/*
 * A single static Context shared across the app, null until something assigns it.
 */
package app.common.base.core;

import android.content.Context;

/**
 * The application context under the name the workers use; BaseApplication sets it with its own.
 */
public class App {
    public static Context context;
}
