// Stand-in for the Facebook Audience Network ads SDK: never loads an ad; the banner is an empty view.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
