// Stand-in for App Indexing's Action: equal to another built from the same four values.
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.Arrays;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final Object[] values;

    private Action(Object... values) {
        this.values = values;
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action(type, name, webUrl, appUri);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Action && Arrays.equals(values, ((Action) other).values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        return values[1] + " " + values[2];
    }
}
