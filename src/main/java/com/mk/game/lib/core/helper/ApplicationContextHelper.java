/*
 * Process-wide holder for the Application and a Context, built lazily through a nested holder
 * class; other helpers read the stored Context from here, so setContext or setApplication has to
 * run before they need it.
 */
package com.mk.game.lib.core.helper;

import android.app.Application;
import android.content.Context;

public class ApplicationContextHelper {
    private Application application = null;
    private Context context = null;

    public static ApplicationContextHelper getInstance() {
        return ApplicationContextHelperHolder.instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Context getContext() {
        return context;
    }

    private ApplicationContextHelper() {
    }

    public Application getApplication() {
        return application;
    }

    public void setContext(Context context) {
        this.context = context;
        // Passing the Application itself also fills the application field, so one call can set
        // both.
        if (context instanceof Application)
            this.application = (Application) context;
    }

    static class ApplicationContextHelperHolder {
        static final ApplicationContextHelper instance = new ApplicationContextHelper();

        private ApplicationContextHelperHolder() {
        }
    }
}
