/*
 * Stand-in for the ad SDK's interstitial listener (the SDK is not served here): the two callbacks
 * the app implements.
 */
package com.ironsource.c.f;

import com.ironsource.c.d.b_2;

public interface i {

    /** An interstitial failed to load. */
    void a(b_2 error);

    /** An interstitial failed to show. */
    void b(b_2 error);
}
