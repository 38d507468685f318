// Stand-in for Google Play services' GoogleApiClient. It keeps the App Indexing actions started
// and not yet ended, so that a run can read what is indexed.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final List<Object> indexed = new ArrayList<>();
    private boolean connected;

    /**
     * Connects at once, while Play services' client connects asynchronously.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The actions started and not yet ended, in start order. */
    public List<Object> getIndexed() {
        return indexed;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
