// Stand-in for the ad-channel reader HumeSDK: this build's package carries no ad channel id.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return null;
    }
}
