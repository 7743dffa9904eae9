package com.lordavia.p7zipapp.util;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.lordavia.core2.AppLogger;
import com.lordavia.p7zipapp.ui.dialog.RateDialogFragment;
import com.lordavia.preference.PreferenceStore;

/**
 * Asks a user who has not rated yet (KEY_IS_COMMENTED false) to rate, once per prompter, a short
 * while after the activity resumes. Built in a field initializer, so the constructor only keeps
 * the activity.
 */
public class CommentPrompter<T extends FragmentActivity> {

    private static final long PROMPT_DELAY_MS = 2000;

    private final T activity;
    /**
     * The main looper makes the dialog show on the UI thread, whichever thread built the prompter.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean prompted;
    private final Runnable promptRunnable = new Runnable() {
        @Override
        public void run() {
            // Set when shown, not when posted, so a prompt dropped by onPause is posted again on
            // the next resume.
            prompted = true;
            new RateDialogFragment().show(activity.getSupportFragmentManager(), "RateDialogFragment");
        }
    };

    public CommentPrompter(T activity) {
        this.activity = activity;
    }

    public void onResume() {
        if (!prompted && !((PreferenceStore) AppLogger.getService("WALLF_PREFERENCE_SERVICE")).getBoolean("KEY_IS_COMMENTED")) {
            // If the activity pauses within the 2 s delay, onPause removes this and nothing shows.
            handler.postDelayed(promptRunnable, PROMPT_DELAY_MS);
        }
    }

    /**
     * Drops a pending prompt, so an activity that is leaving shows nothing.
     */
    public void onPause() {
        handler.removeCallbacks(promptRunnable);
    }
}
