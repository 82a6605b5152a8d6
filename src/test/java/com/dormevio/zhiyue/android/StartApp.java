/*
 * Each step runs pending main-looper work, prints the screen, then builds the next started
 * activity from its own intent. The walk stops after five screens or when no screen was started.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.view.activity.SplashActivity;
import com.dormevio.zhiyue.stub.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the app under Robolectric with the server stand-in, builds the
 * launcher, follows each started intent and prints the screens reached and what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            for (int i = 0; activity != null && i < 5; i++) {
                // Idling first lets work posted during setup run before the screen is read.
                ShadowLooper.idleMainLooper();
                System.out.println("== " + activity.getClass().getSimpleName());
                print(activity.getWindow().getDecorView());
                Intent next = shadowOf(activity).getNextStartedActivity();
                // Building from the started intent keeps its extras, so the next screen reads the
                // meta or push data it was sent.
                activity = next == null ? null
                        : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        } finally {
            // The server is stopped even when a screen fails to build.
            server.stop();
        }
    }

    private static void print(View view) {
        // A hidden view is skipped along with its whole subtree, so a GONE badge isn't printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text is printed and not searched further; an empty one prints nothing.
        // Any ViewGroup is searched in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
