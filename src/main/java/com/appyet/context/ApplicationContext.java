/*
 * Creates the app-wide managers once per process; activities reach them by casting
 * getApplicationContext to this class.
 */
package com.appyet.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import app.core.manager.ForumManager;
import app.core.manager.PreferenceManager;
import app.core.manager.ThemeManager;

public class ApplicationContext extends Application {

    public ThemeManager themeManager;
    public ForumManager forumManager;
    public PreferenceManager preferenceManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco must be initialised before its image views are used, so this call comes first.
        Fresco.initialize(this);
        themeManager = new ThemeManager(this);
        forumManager = new ForumManager(this);
        preferenceManager = new PreferenceManager(this);
    }
}
