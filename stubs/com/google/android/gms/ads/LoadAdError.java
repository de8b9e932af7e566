/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members this app calls. No ad ever fills. */
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /**
     * Stub-only helper; the Mobile Ads SDK has no such factory.
     */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.");
    }
}
