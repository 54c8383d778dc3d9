/*
 * Banner view that inflates ads_banner into itself and exposes the inflated root and the iv_drag
 * image so callers can attach a drag listener to it.
 */
package com.sylelor.mtools.compass.ads;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sylelor.mtools.compass.R;

public class AdBannerView extends LinearLayout {

    public LinearLayout bannerRoot;
    private final Context context;
    public ImageView dragHandle;

    public AdBannerView(Context context) {
        super(context);
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        LayoutInflater inflater = (LayoutInflater) ((Activity) context).getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as root, inflate attaches the layout and returns the root, so bannerRoot
        // refers to this view.
        bannerRoot = (LinearLayout) inflater.inflate(R.layout.ads_banner, this);
        this.context = context;
        dragHandle = (ImageView) bannerRoot.findViewById(R.id.iv_drag);
    }

}
