/*
 * Shows a pager of ad pages built from a list of AdItem entries, one page per entry. Each page is
 * inflated from a layout and given the entry's title and an image. The image is loaded through
 * Universal Image Loader at the screen width and a fixed height taken at construction. Each page
 * gets its own click listener that carries the entry's link, title and item. The view made in
 * instantiateItem is also the key object the pager hands back to isViewFromObject and destroyItem,
 * so those two work on that same view.
 */
package com.dalralio.lawyerapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.AdItem;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;

import java.util.List;

public class AdPagerAdapter2 extends PagerAdapter {
    /**
     * Cast to AdItem per page, so every element must be an AdItem or instantiateItem throws
     * ClassCastException.
     */
    private List items;
    private DisplayImageOptions options;
    /**
     * Requested image height in pixels, passed unchanged to the URL builder; the width comes from
     * the screen at bind time.
     */
    private int imageHeight = 0;

    Context context;

    public AdPagerAdapter2(Context context, List items, int height) {
        this.context = context;
        this.items = items;
        this.imageHeight = height;
        // The same placeholder drawable covers loading, an empty URI and a failed load, and
        // results are cached in memory and on disk so revisiting a page does not refetch.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.homepage_ixon_tupian)
                .showImageForEmptyUri(R.drawable.homepage_ixon_tupian).showImageOnFail(R.drawable.homepage_ixon_tupian).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View parent = LayoutInflater.from(context).inflate(R.layout.ad_item, null);
        AdItem item = (AdItem) items.get(position);
        ImageView newsImage = (ImageView) parent.findViewById(R.id.news_itemimg);
        TextView title = (TextView) parent.findViewById(R.id.tv_title);
        title.setText(item.getTitle());
        // The context is cast to Activity here, so this adapter must be built with an Activity,
        // not an application context.
        int screenWidth = AppConfig.getScreenWidth((Activity) context);
        String url = ImageOptions.buildImageUrl(item.getImageUrl(), screenWidth, imageHeight, 0);
        CommonUtils.logDebug("AdPagerAdapter --->", url);
        ImageLoader.getInstance().displayImage(url, newsImage, options,new ScaleImageLoadListener(this));
        parent.setOnClickListener(new ProductClickListener(this, context, item.getUrl(), item.getTitle(), item.getItem()));
        ((ViewPager) container).addView(parent, 0);
        return parent;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key object.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, and restoreState ignores what it gets, so pages are rebuilt from the
        // list after recreation.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public int getCount() {
        // Reads the list size live, so changes to the shared list take effect once the pager is
        // told to refresh.
        return items.size();
    }

}
