package com.minotia.Intelligentplant.community.circleimageview;

import android.content.Context;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stands in for the app's missing round avatar view of the community screens: the round image
 * view that can also load its picture from a URL.
 */
public class CircleImageView extends com.minotia.Intelligentplant.view.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURL(String url) {
        ImageLoader.getInstance().displayImage(url, this);
    }
}
