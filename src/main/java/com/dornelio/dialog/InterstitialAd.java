/*
 * Shows a paid advertiser's image as a translucent full-screen dialog, limited by a shared show
 * interval. All scheduling state is static. showAd opens a dialog when an advertiser is selected
 * and one of its images is cached on disk. Otherwise it asks Command.getInterstitialAd to fetch
 * candidates, after which the shared handler picks one and prefetches its images. Each dialog
 * snapshots that advertiser in onCreate, reports the impression, requests the next candidate, and
 * on stop posts a delayed message that frees the advertiser's bitmaps.
 */
package com.dornelio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dornelio.CallbackInterface;
import com.dornelio.DorneLio;
import com.dornelio.command.Command;
import com.dornelio.model.Icon;
import com.dornelio.model.PayAdvertiser;
import com.dornelio.util.Util;
import com.bravorio.fruitslice.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class InterstitialAd extends Dialog implements View.OnClickListener {
    /**
     * Alpha out of 255 for the window backdrop; 180 leaves the screen behind partly visible.
     */
    private static final int BACKGROUND_DRAWABLE_ALPHA = 180;
    public static final int DEFAULT_SHOW_INTERVAL = 0;
    public static final int PURCHASED_SHOW_INTERVAL = 0;

    private ImageButton defaultCloseButton;
    private ImageView fullScreenCloseButton;
    private RelativeLayout interstitialFullScreen;
    private ImageView interstitialFullScreenImageView;
    private RelativeLayout interstitialDefault;
    private ImageView interstitialDefaultImageView;
    private String appUrl;
    private String appPackageName;
    private PayAdvertiser shownAdvertiser;
    /**
     * Time of the last shown ad in epoch milliseconds. A value of 0 means no ad has been scheduled
     * yet, which showAd treats as a first run.
     */
    private static long timestamp;
    /**
     * Advertiser chosen by the handler for the next dialog; null until a fetch succeeds with a
     * candidate.
     */
    private static PayAdvertiser payAdvertiser;
    /**
     * Scratch lists for the impression report: onCreate fills one pair, sends it and clears them
     * again.
     */
    private static List<String> fromPackages = new ArrayList<String>();
    private static List<String> toPackages = new ArrayList<String>();
    private long dlgCreateTime;
    /**
     * Runs on the looper of the thread that loads the class and receives both fetch results and
     * delayed bitmap-recycle requests.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Command.COMMAND_SUCCESS_MESSAGE:
                // Picks the next advertiser from payAdvertisers, the list handed to
                // Command.getInterstitialAd, and starts downloading any image not yet cached on
                // disk. No completion handler is passed, so showAd later checks readiness through
                // the files' existence.
                payAdvertiser = Util.getToBeShownPayAdvertiser(payAdvertisers);
                if (payAdvertiser != null) {
                    Icon hImgIcon = payAdvertiser.getAppHImage();
                    Icon vImgIcon = payAdvertiser.getAppVImage();
                    if (hImgIcon != null && !hImgIcon.isIconDownload()) {
                        hImgIcon.downloadIcon(null);
                    }
                    if (vImgIcon != null && !vImgIcon.isIconDownload()) {
                        vImgIcon.downloadIcon(null);
                    }
                }
                break;
            // Frees the bitmaps of the advertiser that the closed dialog showed (msg.obj). The
            // files stay on disk, so renderBitmap reloads them.
            case Icon.RECYCLE_ICON_BITMAP_MESSAGE:
                Icon.recycleIcon(((PayAdvertiser) msg.obj).getAppHImage());
                Icon.recycleIcon(((PayAdvertiser) msg.obj).getAppVImage());
                break;
            }
        }
    };
    private static List<PayAdvertiser> payAdvertisers = new ArrayList<PayAdvertiser>();
    /**
     * Minimum seconds between two ads. Both default constants are 0, which removes the wait once
     * an ad is ready.
     */
    private static int showInterval = DEFAULT_SHOW_INTERVAL;

    /**
     * Either opens a dialog or starts a fetch, never both in one call. When an ad is ready but the
     * interval has not elapsed, nothing happens.
     */
    public static void showAd(Context context) {
        long now = System.currentTimeMillis();
        if (timestamp == 0) {
            // On the first call the timestamp is back-dated by 95% of the interval, so the first
            // ad waits only the last 5%. With showInterval 100, timestamp = now - 95000, and an ad
            // becomes due once more than 100000 ms have passed, about 5 s later.
            timestamp = now - (showInterval - showInterval / 20) * 1000;
        }
        if (InterstitialAd.isInterstitialReady()) {
            if ((now - timestamp) > showInterval * 1000) {
                InterstitialAd interstitialAd = new InterstitialAd(context);
                // FLAG_FULLSCREEN hides the status bar over the dialog; it is set before show so
                // the window opens full-screen.
                interstitialAd.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                interstitialAd.show();
                // Only a shown ad restarts the interval.
                timestamp = now;
            }
        } else {
            if (Util.isNetworkReady(context) && !InterstitialAd.isInterstitialReady()) {
                Command.getInterstitialAd(payAdvertisers, handler);
            }
        }
    }

    /**
     * True only when an advertiser is selected, its target app is not installed and at least one
     * of its two images is cached as a file. A bitmap in memory is not needed.
     */
    private static boolean isInterstitialReady() {
        boolean result = false;
        if (payAdvertiser != null && !Util.isTargetAppInstalled(payAdvertiser.getPackageName())) {
            Icon hImgIcon = payAdvertiser.getAppHImage();
            Icon vImgIcon = payAdvertiser.getAppVImage();
            if (hImgIcon != null && hImgIcon.isIconDownload()) {
                result = true;
            }
            if (vImgIcon != null && vImgIcon.isIconDownload()) {
                result = true;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Changes the interval in seconds while keeping the fraction of it already waited.
     */
    public static void setShowInterval(int showInterval) {
        int oldInterval = InterstitialAd.showInterval;
        InterstitialAd.showInterval = showInterval;
        long now = System.currentTimeMillis();
        // Rescale the time already waited to the new interval
        if (oldInterval > 0 && timestamp > 0 && timestamp < now) {
            // For example, 30 s waited of an old 60 s interval becomes 60 s of a new 120 s
            // interval, so timestamp = now - 60000 and the ad stays half due. An old interval of 0
            // is skipped because it is the divisor.
            timestamp = now - (long) ((now - timestamp) * 1.0f / oldInterval * showInterval);
        }
    }

    /**
     * Returns the single static handler, so outside callers feed the same fetch-and-prefetch path
     * as showAd.
     */
    public static Handler getHandler() {
        return handler;
    }

    public static List<PayAdvertiser> getPayAdvertisers() {
        return payAdvertisers;
    }

    /**
     * The translucent no-title theme lets the backdrop from generateBackgroundDrawable show over
     * the screen behind.
     */
    public InterstitialAd(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start of the one-second window in which image taps are ignored; see onClick.
        dlgCreateTime = System.currentTimeMillis();
        // Copied now, so later reselection of the static advertiser does not change where a click
        // goes or whose bitmaps are freed. This relies on showAd only building the dialog while
        // payAdvertiser is non-null.
        shownAdvertiser = payAdvertiser;
        appUrl = payAdvertiser.getAppUrl();
        appPackageName = payAdvertiser.getPackageName();
        // Must run before addContentView, since Android rejects window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        fullScreenCloseButton = new ImageView(getContext());
        fullScreenCloseButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.close_button));
        fullScreenCloseButton.setOnClickListener(this);
        // Width of the close image, used to pad the ad so the corner button overlaps only its
        // edge.
        int crossWidth = fullScreenCloseButton.getDrawable().getIntrinsicWidth();

        RelativeLayout wholeContent = new RelativeLayout(getContext());
        LinearLayout advContent = new LinearLayout(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout holds both the full-screen and the default variants;
        // handleAdvImageView shows one and hides the other.
        advContent.addView(inflater.inflate(R.layout.interstitial, null));

        interstitialFullScreen = (RelativeLayout) advContent.findViewById(R.id.interstitialFullScreen);
        interstitialFullScreenImageView = (ImageView) advContent.findViewById(R.id.interstitialFullScreenImageView);
        interstitialDefault = (RelativeLayout) advContent.findViewById(R.id.interstitialDefault);
        interstitialDefaultImageView = (ImageView) advContent.findViewById(R.id.interstitialDefaultImageView);

        // Passes the static advertiser, which equals shownAdvertiser at this point.
        handleAdvImageView(payAdvertiser);

        interstitialFullScreenImageView.setOnClickListener(this);
        interstitialDefaultImageView.setOnClickListener(this);

        wholeContent.addView(advContent);
        // Only the full-screen variant uses the floating close image. The default variant has its
        // own close button inside the layout.
        if (interstitialFullScreen.getVisibility() == View.VISIBLE) {
            // Half the close width goes on every side. With a 60 px image the ad is inset 30 px,
            // and the button aligned to the top right sits half over that padding.
            advContent.setPadding(crossWidth / 2, crossWidth / 2, crossWidth / 2, crossWidth / 2);
            wholeContent.addView(fullScreenCloseButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The RelativeLayout turns the plain params into RelativeLayout.LayoutParams, so this
            // cast holds.
            RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) fullScreenCloseButton.getLayoutParams();
            rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else {
            defaultCloseButton = (ImageButton) advContent.findViewById(R.id.defaultCloseButton);
            defaultCloseButton.setOnClickListener(this);
        }
        addContentView(wholeContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // No system dim, so the only darkening is the translucent background drawable.
        getWindow().getAttributes().dimAmount = 0.0f;
        getWindow().setBackgroundDrawable(generateBackgroundDrawable());

        // Reports one impression of this app showing the advertiser's package. The lists are
        // cleared afterwards so the next report starts empty.
        fromPackages.add(getContext().getPackageName());
        toPackages.add(payAdvertiser.getPackageName());
        try {
            Command.shownAd(fromPackages, toPackages, Command.AdType.INTERSTITIAL);
        } catch (UnsupportedEncodingException e) {
            // Failures while building the report are only logged, and the dialog still shows.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fromPackages.clear();
        toPackages.clear();

        // Requests the next candidate right away, so the handler can choose and prefetch it while
        // this ad is on screen.
        Command.getInterstitialAd(payAdvertisers, handler);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The 500 ms delay and the snapshot in shownAdvertiser let the dialog finish with the
        // images before their bitmaps are freed, even if payAdvertiser has already moved on.
        handler.sendMessageDelayed(handler.obtainMessage(Icon.RECYCLE_ICON_BITMAP_MESSAGE, shownAdvertiser), 500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back closes the dialog without calling the close-button callback.
        case KeyEvent.KEYCODE_BACK:
            dismiss();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close controls notify the host app through InterstitialCloseButtonPressed,
        // after dismissing.
        if (v == fullScreenCloseButton || v == defaultCloseButton) {
            dismiss();
            CallbackInterface callBackInterface = DorneLio.getCallBack();
            if (callBackInterface != null) {
                callBackInterface.InterstitialCloseButtonPressed();
            }
        } else if (v == interstitialFullScreenImageView || v == interstitialDefaultImageView) {
            // Taps within 1000 ms of onCreate are dropped. If the dialog was created at t, a tap
            // at t+800 ms does nothing, and one at t+1200 ms opens the ad and closes the dialog.
            if (System.currentTimeMillis() - dlgCreateTime > 1000) {
                Util.clickAdvEvent(getContext(), appUrl, appPackageName, fromPackages, toPackages, Command.AdType.INTERSTITIAL);
                dismiss();
            }
        }
    }

    /**
     * A rectangle drawn with the default black paint at alpha 180, filling the window behind the
     * ad.
     */
    private Drawable generateBackgroundDrawable() {
        ShapeDrawable rectBgDrawable = new ShapeDrawable(new RectShape());
        rectBgDrawable.setAlpha(BACKGROUND_DRAWABLE_ALPHA);
        return rectBgDrawable;
    }

    /**
     * In portrait the vertical image gets the full-screen layout; in landscape the horizontal one
     * does. If the preferred image is missing or not cached yet, the other one goes into the
     * default layout. At least one image must be cached.
     */
    private void handleAdvImageView(PayAdvertiser payAdvertiser) {
        Icon hImgIcon = payAdvertiser.getAppHImage();
        Icon vImgIcon = payAdvertiser.getAppVImage();
        boolean selectHImg = false;
        boolean selectVImg = false;
        DisplayMetrics display = getContext().getResources().getDisplayMetrics();
        // Portrait means the display is taller than it is wide; a square display takes the
        // landscape branch.
        if (display.heightPixels > display.widthPixels) {
            if (vImgIcon != null && vImgIcon.isIconDownload()) {
                selectVImg = true;
                interstitialFullScreen.setVisibility(View.VISIBLE);
                interstitialDefault.setVisibility(View.GONE);
            } else {
                selectHImg = true;
                interstitialFullScreen.setVisibility(View.GONE);
                interstitialDefault.setVisibility(View.VISIBLE);
            }
        } else {
            if (hImgIcon != null && hImgIcon.isIconDownload()) {
                selectHImg = true;
                interstitialFullScreen.setVisibility(View.VISIBLE);
                interstitialDefault.setVisibility(View.GONE);
            } else {
                selectVImg = true;
                interstitialFullScreen.setVisibility(View.GONE);
                interstitialDefault.setVisibility(View.VISIBLE);
            }
        }
        // The full-screen view always gets the image matching the orientation, and the default
        // view gets the fallback. For example, portrait 1080x1920 with only the horizontal image
        // cached gives the default layout showing that image.
        if (interstitialFullScreen.getVisibility() == View.GONE) {
            if (selectVImg) {
                vImgIcon.renderBitmap(interstitialDefaultImageView);
            } else {
                hImgIcon.renderBitmap(interstitialDefaultImageView);
            }
        } else {
            if (selectHImg) {
                hImgIcon.renderBitmap(interstitialFullScreenImageView);
            } else {
                vImgIcon.renderBitmap(interstitialFullScreenImageView);
            }
        }
    }
}
