package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the licence checker of the Play licensing library (not served by the Maven
 * registry). It stands in for the licence server, which always refuses: every check answers
 * dontAllow with the "not licensed" reason, on the main thread. No key is checked or needed.
 */
public class LicenseChecker {

    private final Context context;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.context = context;
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(context.getMainLooper()).post(() -> callback.dontAllow(Policy.NOT_LICENSED));
    }
}
