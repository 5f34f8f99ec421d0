/*
 * Stand-in for Google Play services (a sign-in service, not rebuilt here). The client connects
 * when the device has an account of type "com.google", and then works from the first such
 * account; without one the connection fails with a resolution that opens the system's account
 * chooser. Callbacks come on the main thread.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private Account account;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.connectionCallbacks = builder.connectionCallbacks;
        this.failedListeners = builder.failedListeners;
    }

    /** The account that the client is connected with, or null. */
    public Account getAccount() {
        return this.account;
    }

    public boolean isConnected() {
        return this.account != null;
    }

    public void connect() {
        Account[] accounts = AccountManager.get(this.context).getAccountsByType("com.google");
        this.account = accounts.length > 0 ? accounts[0] : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    for (ConnectionCallbacks callbacks : connectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                } else {
                    PendingIntent chooser = PendingIntent.getActivity(context, 0,
                            AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null),
                            PendingIntent.FLAG_IMMUTABLE);
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(new ConnectionResult(chooser));
                    }
                }
            }
        });
    }

    public void reconnect() {
        this.account = null;
        connect();
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListeners.add(listener);
            return this;
        }

        /** The stand-in serves any API that it is given. */
        public Builder addApi(String api) {
            return this;
        }

        /** The stand-in grants any scope that it is given. */
        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
