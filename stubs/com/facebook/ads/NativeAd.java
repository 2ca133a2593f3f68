// Stand-in for Facebook Audience Network's native ad: its texts are those a test set with setContent, images
// are drawn as a plain placeholder colour, and the registered view reports its impression and clicks.
package com.facebook.ads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private static String nextTitle = "", nextBody = "", nextCallToAction = "";

    private final Image adIcon = new Image(), adChoicesIcon = new Image();
    private String title, body, callToAction;
    private boolean loaded;
    private AdListener listener;
    private View view;
    private List<View> clickableViews;
    private View.OnAttachStateChangeListener attachListener;

    /** Texts that ads loaded from now on carry. */
    public static void setContent(String title, String body, String callToAction) {
        nextTitle = title;
        nextBody = body;
        nextCallToAction = callToAction;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the ad loaded at once and calls no listener method, unlike Audience Network, where
     * loading is asynchronous and ends in onAdLoaded or onError.
     */
    public void loadAd() {
        title = nextTitle;
        body = nextBody;
        callToAction = nextCallToAction;
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public Image getAdIcon() {
        return adIcon;
    }

    public Image getAdChoicesIcon() {
        return adChoicesIcon;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null) imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        this.view = view;
        this.clickableViews = clickableViews;
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(true);
            }
        };
        for (View v : clickableViews) v.setOnClickListener(click);
        attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(false);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        };
        view.addOnAttachStateChangeListener(attachListener);
    }

    public void unregisterView() {
        if (view == null) return;
        view.removeOnAttachStateChangeListener(attachListener);
        for (View v : clickableViews) v.setOnClickListener(null);
        view = null;
    }

    private void post(final boolean click) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (click) listener.onAdClicked(NativeAd.this);
                else listener.onLoggingImpression(NativeAd.this);
            }
        });
    }

    public static class Image {
    }
}
