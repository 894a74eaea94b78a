// Stand-in for the Audience Network ad SDK, which is not served here: an empty grey view of the
// ad's height where a banner would be; no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setBackgroundColor(0xFFE0E0E0);
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(adSize.getHeight() * density)));
    }

    /**
     * Requests nothing; the SDK fetches a banner.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
