/*
 * Holds the package-scoped custom permission string constant for cloud-to-device messages.
 */
package com.mirelor.hotvegas.slots.vegas.android.free;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.mirelor.hotvegas.slots.vegas.android.free.permission.C2D_MESSAGE";
    }
}
