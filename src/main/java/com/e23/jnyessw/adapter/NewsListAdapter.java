/*
 * Binds a list of News items to rows of the newslist_item layout, reusing inflated rows through a
 * ViewHolder kept in each row's tag. Row padding and thumbnail size are fixed once in the
 * constructor as fractions of MyConstants.Config.EquipmentWidth and reapplied on every bind.
 * Thumbnails are handed to the shared ImageLoader, and a static listener fades in each image URI
 * only the first time it is shown. Tapping a row starts NewsShowActivity with the News item and
 * the channel name cname as extras.
 */
package com.e23.jnyessw.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e23.jnyessw.MyConstants;
import com.e23.jnyessw.R;
import com.e23.jnyessw.activitys.NewsShowActivity;
import com.e23.jnyessw.bean.News;
import com.e23.jnyessw.tools.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {
    private Context mContext;
    private List<News> mList;
    /**
     * The four sizes are truncated fractions of the screen width; for a width of 1080 this gives
     * itempadding1 49, itempadding2 33, imgw 270 and imgh 194 (1080 × 0.18 = 194.4).
     */
    private int imgw = 0;
    private int imgh = 0;
    private int itempadding1;
    private int itempadding2;
    /**
     * Rebuilt on every getView call, so it only holds the params of the most recently bound row.
     */
    private LinearLayout.LayoutParams thumbparams;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private String cname;

    public NewsListAdapter(Context context, List<News> list, String cname) {
        this.mList = list;
        this.mContext = context;
        this.cname = cname;
        itempadding1 = (int) (MyConstants.Config.EquipmentWidth * 0.046);
        itempadding2 = (int) (MyConstants.Config.EquipmentWidth * 0.031);
        imgw = (int) (MyConstants.Config.EquipmentWidth * 0.25);
        imgh = (int) (MyConstants.Config.EquipmentWidth * 0.18);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the News object; code that needs the item must read the list
        // itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final News news = mList.get(position);
        ViewHolder holder = null;
        // A row is inflated only when the ListView has none to recycle; a recycled row brings its
        // holder back through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.newslist_item, parent, false);
            holder = new ViewHolder();
            holder.rightlayout = (RelativeLayout) convertView.findViewById(R.id.rightlayout);
            holder.itemlayout = (LinearLayout) convertView.findViewById(R.id.itemlayout);
            holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.stime = (TextView) convertView.findViewById(R.id.stime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.itemlayout.setPadding(itempadding1, itempadding1, itempadding1, itempadding2);

        // Both branches set the size, margin and visibility because a recycled row may still carry
        // the opposite state from its previous item. An empty thumb collapses the image to 0×0
        // with no margin and hides it. Any other value gets imgw × imgh with itempadding2 as its
        // right margin.
        if (news.getThumb().equals("")) {
            thumbparams = new LinearLayout.LayoutParams(0, 0);
            thumbparams.setMargins(0, 0, 0, 0);
            holder.thumb.setLayoutParams(thumbparams);
            holder.thumb.setVisibility(View.GONE);
        } else {
            thumbparams = new LinearLayout.LayoutParams(imgw, imgh);
            thumbparams.setMargins(0, 0, itempadding2, 0);
            holder.thumb.setLayoutParams(thumbparams);
            holder.thumb.setVisibility(View.VISIBLE);
        }

        holder.title.setText(Util.ToDBC(news.getTitle()));

        holder.stime.setText(news.getProcesstime());

        // The loader is called for every row, including those whose thumb is empty and whose image
        // view is hidden.
        imageLoader.displayImage(news.getThumb(), holder.thumb, MyConstants.Config.IM_IMAGE_OPTIONS,
                animateFirstListener);

        // A new listener replaces the old one on each bind. It reads the item from mList at click
        // time using the captured position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent mIntent = new Intent(mContext, NewsShowActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("news", mList.get(position));
                mBundle.putString("cname", cname);
                mIntent.putExtras(mBundle);
                mContext.startActivity(mIntent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        public RelativeLayout rightlayout;
        public LinearLayout itemlayout;
        public ImageView thumb;
        public TextView title;
        public TextView stime;
    }

    /**
     * 图片加载第一次显示监听器
     *
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so all listener instances share the set of URIs already shown. It is
         * synchronized because the loader may call back from more than one thread. URIs are only
         * ever added, so each one fades in at most once per process.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is ignored. The view is assumed to be the ImageView passed to
            // displayImage.
            if (loadedImage != null) {

                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
