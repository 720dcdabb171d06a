package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Umeng share's UMShareAPI (not served by the registry; there are no share
 * platforms here). The share platforms' screens answer through onActivityResult; with none of
 * them here there is nothing to hand on.
 */
public class UMShareAPI {
    /**
     * Umeng common's UMConfigure.init looks this field up to tell a share SDK that it works with
     * (7.1.0 on) from an older one, which it warns of in a toast.
     */
    private static boolean isZyb;
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
