/*
 * Wraps Glide requests for common image-view cases: URL or resource loads, placeholder and error
 * drawables, center cropping, and a forwarded request listener. Every request is built on the
 * application context, so loads are not tied to an activity's lifecycle.
 */
package com.free.hot.novel.newversion.image;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zh.base.AppContext;

public class ImageLoader {

    public static void loadWithPlaceholders(ImageView view, int placeHolderRes, int errorRes, String uri) {
        Glide.with(AppContext.getContext())
                .load(uri)
                .placeholder(placeHolderRes)
                .error(errorRes)
                .into(view);
    }

    public static void loadWithFallback(ImageView view, int errorRes, String uri) {
        // An empty or null uri loads the errorRes resource itself, so the view shows the fallback
        // image instead of making a URL request that would fail.
        if (TextUtils.isEmpty(uri)) {
            Glide.with(AppContext.getContext())
                    .load(Integer.valueOf(errorRes))
                    .placeholder(errorRes)
                    .error(errorRes)
                    .into(view);
        } else {
            Glide.with(AppContext.getContext())
                    .load(uri)
                    .placeholder(errorRes)
                    .error(errorRes)
                    .into(view);
        }
    }

    /**
     * Uses the shared default loading background color as both the placeholder and the error
     * image.
     */
    public static void loadDefault(ImageView view, String uri) {
        loadWithFallback(view, com.base.R.color.default_loading_bg, uri);
    }

    /**
     * Uses the translate color resource as both the placeholder and the error image.
     */
    public static void loadTranslucent(ImageView view, String uri) {
        loadWithFallback(view, com.ikan.novel.R.color.translate, uri);
    }

    public static void loadResource(ImageView view, int id) {
        Glide.with(AppContext.getContext())
                .load(Integer.valueOf(id))
                .into(view);
    }

    public static void loadUrl(String uri, ImageView imageView) {
        Glide.with(AppContext.getContext())
                .load(uri)
                .into(imageView);
    }
    
    /**
     * centerCrop scales the image to fill the view and trims what overflows.
     */
    public static void loadUrlCropped(String uri, ImageView imageView) {
        Glide.with(AppContext.getContext())
        		.load(uri)
        		.centerCrop()
        		.into(imageView);
    }
    
    /**
     * Forwards both callbacks to the caller's listener and returns false from each, which leaves
     * Glide to set the loaded or error drawable on the view itself. The caller's return values are
     * ignored.
     */
    public static void loadUrlWithListener(String uri, ImageView imageView, final RequestListener listener) {
    	 Glide.with(AppContext.getContext())
    	 		.load(uri)
    	 		.listener(new RequestListener<String, GlideDrawable>() {

					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target,
							boolean isFirstResource) {
						listener.onException(e, model, target, isFirstResource);
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource,
							String model, Target<GlideDrawable> target,
							boolean isFromMemoryCache, boolean isFirstResource) {
						listener.onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
						return false;
					}
				})
		   		.into(imageView);
     }

}
