// Stand-in for App Indexing's AppIndex: start indexes an action on the client, end removes it.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Object APP_INDEX_API = "AppIndex.API";

    public static final Api AppIndexApi = new Api();

    public static final class Api {

        public void start(GoogleApiClient client, Action action) {
            client.getIndexed().add(action);
        }

        public void end(GoogleApiClient client, Action action) {
            client.getIndexed().remove(action);
        }
    }
}
