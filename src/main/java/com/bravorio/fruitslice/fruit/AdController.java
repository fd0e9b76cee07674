/*
 * Places and loads banner ads: showAdInScore builds a new banner inside a given layout, while
 * loadAd(Activity) loads the banner already declared in the activity's layout. Both end in the
 * private loadAd, which makes the view visible and requests an ad with default settings.
 */
package com.bravorio.fruitslice.fruit;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bravorio.fruitslice.R;
import com.bravorio.fruitslice.api.scoreclient.AdInScore;

import java.util.HashSet;
import java.util.Set;

public class AdController implements AdInScore {
    public static final AdController INSTANCE = new AdController();
    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final long serialVersionUID = 1L;
    public static final Set<String> KEYWORDS = new HashSet<String>();
    static {
        KEYWORDS.add("sport");
    }

    @Override
    public void showAdInScore(Activity activity, LinearLayout myLayout) {
        showAdInLayout(activity, myLayout);
    }

    /**
     * The banner is added at its natural size, centred horizontally, as the last child; each call
     * adds another banner.
     */
    private void showAdInLayout(Activity activity, LinearLayout myLayout) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AdController.AD_UNIT_ID);
        LinearLayout.LayoutParams adParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        myLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        myLayout.addView(adView, adParams);

        loadAd(adView);
    }

    /**
     * Loads the banner placed in the activity's layout.
     *
     * @param activity
     */
    public static void loadAd(Activity activity) {
        // The activity's content must hold an AdView with id ad_area, since the found view is cast
        // without a check.
        loadAd((AdView) activity.findViewById(R.id.ad_area));
    }

    private static void loadAd(AdView adView) {
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
    }
}
