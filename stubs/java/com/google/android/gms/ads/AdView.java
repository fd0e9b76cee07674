/*
 * Stand-in for the ad service's banner view (stubs/): it takes a size and a unit id (in code, or
 * from the layout's adSize and adUnitId attributes, declared in stubs/res) and a request, and shows
 * a plain grey box of the banner's size. No ad is fetched or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest request;
    private AdSize size;
    private String adUnitId;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdView);
        if ("BANNER".equals(a.getString(R.styleable.AdView_adSize))) {
            size = AdSize.BANNER;
        }
        adUnitId = a.getString(R.styleable.AdView_adUnitId);
        a.recycle();
    }

    public void setAdSize(AdSize size) {
        this.size = size;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The banner's size in dp, as the ad service lays it out. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (size == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (size.width * density), widthMeasureSpec),
                resolveSize((int) (size.height * density), heightMeasureSpec));
    }

    /** Like the ad service, refuses a banner that has no size or unit id. */
    public void loadAd(AdRequest adRequest) {
        if (size == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        request = adRequest;
    }

    /** True once a request was handed in; the stand-in never finishes loading. */
    public boolean isLoading() {
        return request != null;
    }
}
