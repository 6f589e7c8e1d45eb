// Stand-in for Facebook Audience Network's native ad (com.facebook.ads), which no registry
// serves. An ad service is not rebuilt: loadAd gives, on the main thread, one plain ad whose
// text says it is a stand-in, with a placeholder image from the app's assets, so that the app's
// code that shows and clicks an ad runs. A click on a registered view is reported to the
// listener and opens nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class NativeAd implements Ad {
    /** The placeholder image, a plain shape shipped in src/main/assets. */
    static final String PLACEHOLDER_URL = "assets://standin/ad_placeholder.png";

    public enum MediaCacheFlag {
        NONE, ICON, IMAGE
    }

    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class Rating {
        private final double value;
        private final double scale;

        public Rating(double value, double scale) {
            this.value = value;
            this.scale = scale;
        }

        public double getValue() {
            return value;
        }

        public double getScale() {
            return scale;
        }
    }

    private final Context context;
    private final String placementId;
    private AdListener adListener;
    private ImpressionListener impressionListener;
    private View.OnTouchListener touchListener;
    private List<View> registeredViews = Collections.emptyList();
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public void loadAd() {
        loadAd(EnumSet.of(MediaCacheFlag.NONE));
    }

    /**
     * Ignores mediaCacheFlags and makes no request, so the load always succeeds on a later
     * main-loop turn; Audience Network fetches the ad from its servers and can report onError.
     */
    public void loadAd(EnumSet<MediaCacheFlag> mediaCacheFlags) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    @Override
    public void destroy() {
        unregisterView();
        adListener = null;
        impressionListener = null;
        loaded = false;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getId() {
        return placementId;
    }

    public String getAdTitle() {
        return loaded ? "Stand-in ad" : null;
    }

    public String getAdSubtitle() {
        return loaded ? "No ad service here" : null;
    }

    public String getAdBody() {
        return loaded ? "This ad is a stand-in: no ad network is reached." : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "Stand-in" : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image(PLACEHOLDER_URL, 64, 64) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image(PLACEHOLDER_URL, 64, 64) : null;
    }

    public Image getAdChoicesIcon() {
        return loaded ? new Image(PLACEHOLDER_URL, 64, 64) : null;
    }

    /**
     * Always null here, while Audience Network gives a loaded ad's AdChoices link.
     */
    public String getAdChoicesLinkUrl() {
        return null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setImpressionListener(ImpressionListener listener) {
        impressionListener = listener;
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        registeredViews = clickableViews;
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only reports the click; Audience Network also opens the ad's destination.
                    if (adListener != null) {
                        adListener.onAdClicked(NativeAd.this);
                    }
                }
            });
            if (touchListener != null) {
                clickable.setOnTouchListener(touchListener);
            }
        }
        // Logs the impression as soon as views are registered; Audience Network logs it once the
        // ad is shown on screen.
        if (impressionListener != null) {
            impressionListener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        for (View clickable : registeredViews) {
            clickable.setOnClickListener(null);
            clickable.setOnTouchListener(null);
        }
        registeredViews = Collections.emptyList();
    }
}
