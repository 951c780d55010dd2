/*
 * Loads images from a URL into ImageViews through Glide, bound to the application instance rather
 * than to the view's activity.
 */
package com.priverel.youxianwang.utils;

import android.widget.ImageView;

import com.priverel.youxianwang.App;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtil {
    /**
     * Centre-crops the image so that it fills the view.
     */
    public static void loadIcon(String url,ImageView imageView){
        RequestOptions options = new RequestOptions()
                .centerCrop();
        Glide.with(App.getInstance()).load(url).apply(options).into(imageView);
    }
    /**
     * Requests a 100 by 100 image and fits it inside the view without cropping.
     */
    public static void loadAnimIcon(String url, final ImageView imageView){
        RequestOptions options = new RequestOptions()
                .override(100,100)
                .fitCenter();
        Glide.with(App.getInstance()).load(url).apply(options).into(imageView);
    }
}
