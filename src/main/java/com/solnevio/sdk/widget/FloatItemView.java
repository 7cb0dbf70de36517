/*
 * A single floating-menu entry showing an icon, a text label and an optional red dot. Each
 * constructor inflates the same "pj_widget_float_item" layout into this view and looks up its
 * child views by name through ResourceUtils. The icon comes either from a drawable resource or
 * from a URL loaded through ImageLoader. The red dot is toggled afterwards with showRedpoint.
 */
package com.solnevio.sdk.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnevio.sdk.utils.ImageLoaderFactory;
import com.solnevio.sdk.utils.ResourceUtils;

public class FloatItemView extends LinearLayout {
    ImageView icon;
    TextView desc;
    ImageView redpoint;
    /**
     * Stays null when the drawable-resource constructor is used; only the URL constructors create
     * it.
     */
    private ImageLoader mImageLoader;
    /**
     * Stays null unless the four-argument constructor is used.
     */
    public String mId;

    public FloatItemView(Context context, @DrawableRes int iconId, String text) {
        super(context);
        // Passing this as the root attaches the inflated views as children, which is what lets the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(context, "pj_widget_float_item"),
                this);
        icon = (ImageView) this.findViewById(ResourceUtils.getId(context, "pj_iv_icon"));
        desc = (TextView) this.findViewById(ResourceUtils.getId(context, "pj_tv_desc"));
        redpoint = (ImageView) this.findViewById(ResourceUtils.getId(context, "pj_iv_redpoint"));
        icon.setImageResource(iconId);
        desc.setText(text);
    }

    public FloatItemView(Context context, String iconUrl, String txt) {
        super(context);
        mImageLoader = ImageLoaderFactory.getImageLoader(context);
        LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(context, "pj_widget_float_item"),
                this);
        icon = (ImageView) this.findViewById(ResourceUtils.getId(context, "pj_iv_icon"));
        desc = (TextView) this.findViewById(ResourceUtils.getId(context, "pj_tv_desc"));
        redpoint = (ImageView) this.findViewById(ResourceUtils.getId(context, "pj_iv_redpoint"));
        // The icon is filled in asynchronously by the loader, so it may stay blank briefly after
        // construction.
        mImageLoader.displayImage(iconUrl, icon);
        desc.setText(txt);
    }


    public FloatItemView(Context context, String iconUrl, String txt, String id) {
        super(context);
        mImageLoader = ImageLoaderFactory.getImageLoader(context);
        mId = id;
        LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(context, "pj_widget_float_item"),
                this);
        icon = (ImageView) this.findViewById(ResourceUtils.getId(context, "pj_iv_icon"));
        desc = (TextView) this.findViewById(ResourceUtils.getId(context, "pj_tv_desc"));
        redpoint = (ImageView) this.findViewById(ResourceUtils.getId(context, "pj_iv_redpoint"));
        mImageLoader.displayImage(iconUrl, icon);
        desc.setText(txt);
    }

    /**
     * GONE also frees the dot's space in the layout, unlike INVISIBLE.
     */
    public void showRedpoint(boolean v){
        if (v){
            redpoint.setVisibility(View.VISIBLE);
        }else{
            redpoint.setVisibility(View.GONE);
        }
    }
}
