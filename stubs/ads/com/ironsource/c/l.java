/*
 * Stand-in for the ad SDK's entry class (the SDK is not served here, and ad services are not
 * rebuilt). It keeps the SDK's short names and only the members the app calls. No ad network can be
 * reached from here: each load or show reports that to the listener, and the app goes on.
 */
package com.ironsource.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.c.d.b_2;
import com.ironsource.c.f.i;

public class l {

    /** The ad units an app can ask for at init. */
    public enum a_2 {
        INTERSTITIAL
    }

    private static i listener;

    /** Init with the app key and the ad unit. */
    public static void a(Activity activity, String appKey, a_2 adUnit) {
        System.out.println("Ad stand-in: no ad network here; " + adUnit + " ads will not load");
    }

    /** Loads an interstitial: the failure reaches the listener, as the SDK's callbacks do, on the main thread. */
    public static void a() {
        report(true);
    }

    /** Shows the loaded interstitial, of which there is none. */
    public static void b() {
        report(false);
    }

    /** Sets the interstitial listener. */
    public static void a(i interstitialListener) {
        listener = interstitialListener;
    }

    /** Resume with the activity. */
    public static void a(Activity activity) {
    }

    /** Pause with the activity. */
    public static void b(Activity activity) {
    }

    private static void report(final boolean load) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                b_2 error = new b_2("No ad network is reachable: no interstitial to " + (load ? "load" : "show"));
                if (load) {
                    listener.a(error);
                } else {
                    listener.b(error);
                }
            }
        });
    }
}
