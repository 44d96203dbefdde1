// Stand-in for the ad service's loader: contacts nothing, and fills the ad area with a plain label naming the placement.
package com.mivorio.dev750372.app881275;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivorio.dev750372.app881275.ads.AdPlacement;

public class AdLoader {

    public static void loadAd(Activity activity, LinearLayout adLayout, AdPlacement placement) {
        TextView label = new TextView(activity);
        label.setText("Ad: " + placement);
        adLayout.removeAllViews();
        adLayout.addView(label);
    }
}
