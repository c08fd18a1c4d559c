// Stand-in for the Facebook SDK (facebook-core, FacebookSdk), so the app's code compiles and runs
// on Robolectric. It does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
