// Stand-in for org.aviran.cookiebar2.CookieBar (top banner library, not served): shows a custom layout across the top of
// an activity's content, one at a time, and removes it after a duration unless auto-dismiss is off.
package org.aviran.cookiebar2;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CookieBar {

    public interface CustomViewInitializer {
        void initView(View view);
    }

    public static Builder build(Activity activity) {
        return new Builder(activity);
    }

    public static void dismiss(Activity activity) {
        View shown = activity.findViewById(android.R.id.content).findViewWithTag(CookieBar.class);
        if (shown != null) remove(shown);
    }

    private static void remove(View cookie) {
        if (cookie.getParent() != null) ((ViewGroup) cookie.getParent()).removeView(cookie);
    }

    public static class Builder {
        private final Activity activity;
        private int layout;
        private CustomViewInitializer initializer;
        private boolean autoDismiss = true;
        private long duration = 2000;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCustomView(int layoutId) {
            layout = layoutId;
            return this;
        }

        public Builder setCustomViewInitializer(CustomViewInitializer initializer) {
            this.initializer = initializer;
            return this;
        }

        public Builder setEnableAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setDuration(long millis) {
            duration = millis;
            return this;
        }

        /** Replaces the cookie shown in this activity, if any. */
        public void show() {
            dismiss(activity);
            ViewGroup content = activity.findViewById(android.R.id.content);
            View cookie = LayoutInflater.from(activity).inflate(layout, content, false);
            cookie.setTag(CookieBar.class);
            if (initializer != null) initializer.initView(cookie);
            content.addView(cookie, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            // The cookie is added and removed at once, with no slide-in or slide-out animation and
            // no swipe to dismiss, unlike the library, which animates it and can let the user
            // swipe it away.
            if (autoDismiss) cookie.postDelayed(() -> remove(cookie), duration);
        }
    }
}
