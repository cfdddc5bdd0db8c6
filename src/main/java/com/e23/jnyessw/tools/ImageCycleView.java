/*
 * A banner pager that builds its ViewPager and a bottom title strip in code. setImageResources
 * installs the URL and title lists, resets the page adapter and starts a self-reposting runnable
 * that advances one page every 3 seconds. A page-change listener keeps the title in step, and
 * leaving the window stops the runnable. The title list is indexed by page position, so it needs
 * at least as many entries as the URL list.
 */
package com.e23.jnyessw.tools;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 首页轮播图：每3秒翻一页，下方显示当前标题
 */
public class ImageCycleView extends FrameLayout {
	private ViewPager mViewPager;
	private TextView mTitle;
	private ArrayList<String> mImageUrlList = new ArrayList<String>();
	private ArrayList<String> mImageTitleList = new ArrayList<String>();
	private ImageCycleViewListener mImageCycleViewListener;

	// 自动翻页
	private Runnable mImageTimerTask = new Runnable() {
		@Override
		public void run() {
			// Wraps from the last page to the first: with 3 pages, page 2 gives (2+1)%3 = 0. It
			// reposts itself, so it runs until removeCallbacks.
			mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageUrlList.size());
			postDelayed(this, 3000);
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		// 0x80000000 is black at half alpha, so the image shows through behind the title.
		mTitle.setBackgroundColor(0x80000000);
		mTitle.setPadding(10, 5, 10, 5);
		addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTitle.setText(mImageTitleList.get(position));
			}
		});
	}

	/**
	 * 装入图片地址和标题，从第一页开始
	 */
	public void setImageResources(ArrayList<String> imageUrlList, ArrayList<String> imageTitleList, ImageCycleViewListener imageCycleViewListener, int type) {
		mImageUrlList = imageUrlList;
		mImageTitleList = imageTitleList;
		mImageCycleViewListener = imageCycleViewListener;
		mViewPager.setAdapter(new ImageCycleAdapter());
		// Both lists must be non-empty: the first title is read directly, and the runnable takes
		// the URL count as a modulo.
		mTitle.setText(mImageTitleList.get(0));
		// Removing before posting keeps repeated calls from stacking several timers.
		removeCallbacks(mImageTimerTask);
		postDelayed(mImageTimerTask, 3000);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mImageTimerTask);
		super.onDetachedFromWindow();
	}

	private class ImageCycleAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageUrlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the ImageView itself, so identity is the test.
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the page index captured at creation. The listener given to
					// setImageResources must not be null.
					mImageCycleViewListener.onImageClick(position, v);
				}
			});
			ImageLoader.getInstance().displayImage(mImageUrlList.get(position), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);
	}
}
