/*
 * Counts activities that have started but not stopped. The callback object registered with the
 * Application updates the count and calls the listener when it goes from 0 to 1 and from 1 to 0.
 * register must run before any activity starts for the count to match, and it keeps one listener,
 * replacing any earlier one.
 */
package com.dorlavex.yaokansdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app comes to the front (its first started activity) and goes to the back (its
 * last started activity stops), by counting started activities.
 */
public class AppFrontBackHelper {

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }

    private OnAppStatusListener listener;
    /**
     * When one activity opens another, the new one starts before the old one stops, so the count
     * goes 1, 2, 1 and never reaches 0 in between.
     */
    private int started;

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            started++;
            // Only the step to 1 reports front; a second activity starting makes it 2 and reports
            // nothing.
            if (started == 1 && listener != null) {
                listener.onFront();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            started--;
            // Only the last stop reports back; stopping one of two activities leaves 1 and is
            // silent.
            if (started == 0 && listener != null) {
                listener.onBack();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public void register(Application application, OnAppStatusListener listener) {
        this.listener = listener;
        application.registerActivityLifecycleCallbacks(callbacks);
    }
}
