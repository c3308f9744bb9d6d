/*
 * Stand-in for the ad SDK's error (the SDK is not served here): it carries a message.
 */
package com.ironsource.c.d;

public class b_2 {

    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Ad error: " + message;
    }
}
