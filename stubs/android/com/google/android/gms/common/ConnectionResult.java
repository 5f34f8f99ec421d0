/*
 * Stand-in for Google Play services (a sign-in service, not rebuilt here): a failed connection,
 * with the intent that resolves it where there is one.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {

    private final PendingIntent resolution;

    public ConnectionResult(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return this.resolution != null;
    }

    public PendingIntent getResolution() {
        return this.resolution;
    }
}
