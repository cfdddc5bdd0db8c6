/*
 * Lets the user pick pictures from the device's media store in two steps. loadBuckets groups every
 * image by album into buckets, and the album list shows each name with its count. A tap on an
 * album stores the chosen bucket and swaps the list for the image grid. Grid taps toggle
 * ImageItem.isSelected and the selected list, capped together with what Bimp.drr already holds.
 * The done button appends the chosen paths to Bimp.drr and closes.
 */
package com.e23.jnyessw.imgstool;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.e23.jnyessw.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册选图：先选相册，再勾选图片，完成后把路径加入Bimp.drr
 */
public class PicActivity extends Activity {
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * Picks kept across albums in the order they were tapped; the done button copies their paths
	 * in this order.
	 */
	private List<ImageItem> selected = new ArrayList<ImageItem>();
	/**
	 * Album shown in the grid; it stays null until one is tapped, which keeps the grid empty.
	 */
	private ImageBucket bucket;
	private ListView bucketlv;
	private GridView imagegv;
	private Button okbtn;
	private ImageAdapter imageAdapter = new ImageAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic);
		loadBuckets();
		List<String> names = new ArrayList<String>();
		for (ImageBucket b : buckets) {
			names.add(b.bucketName + "(" + b.count + ")");
		}
		bucketlv = (ListView) findViewById(R.id.buckets);
		bucketlv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		bucketlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				bucket = buckets.get(position);
				bucketlv.setVisibility(View.GONE);
				imagegv.setVisibility(View.VISIBLE);
				imageAdapter.notifyDataSetChanged();
			}
		});
		imagegv = (GridView) findViewById(R.id.images);
		imagegv.setAdapter(imageAdapter);
		imagegv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = bucket.imageList.get(position);
				// The cap counts pictures already in Bimp.drr. With 4 there and 1 picked, 5 < 6
				// allows a second pick, and a third is refused with a toast. Unpicking is always
				// allowed.
				if (item.isSelected) {
					item.isSelected = false;
					selected.remove(item);
				} else if (selected.size() + Bimp.drr.size() < 6) {
					item.isSelected = true;
					selected.add(item);
				} else {
					Toast.makeText(PicActivity.this, "最多选择6张图片", Toast.LENGTH_SHORT).show();
				}
				okbtn.setText("完成(" + selected.size() + ")");
				imageAdapter.notifyDataSetChanged();
			}
		});
		okbtn = (Button) findViewById(R.id.pic_ok);
		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ImageItem item : selected) {
					Bimp.drr.add(item.imagePath);
				}
				finish();
			}
		});
		// Back leaves the grid first, and closes the screen only from the album list.
		findViewById(R.id.pic_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 在图片页返回相册列表
				if (imagegv.getVisibility() == View.VISIBLE) {
					imagegv.setVisibility(View.GONE);
					bucketlv.setVisibility(View.VISIBLE);
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * 从MediaStore读出所有图片，按相册分组
	 */
	private void loadBuckets() {
		Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, null);
		// With no cursor the album list stays empty.
		if (cur == null) {
			return;
		}
		// LinkedHashMap keeps albums in the order their first image appears in the cursor. Column
		// indexes follow the projection: 0 is the id, 1 the file path, 2 the album name.
		LinkedHashMap<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		while (cur.moveToNext()) {
			String name = cur.getString(2);
			ImageBucket b = map.get(name);
			if (b == null) {
				b = new ImageBucket();
				b.bucketName = name;
				b.imageList = new ArrayList<ImageItem>();
				map.put(name, b);
			}
			ImageItem item = new ImageItem();
			item.imageId = cur.getString(0);
			item.imagePath = cur.getString(1);
			b.imageList.add(item);
			b.count++;
		}
		cur.close();
		buckets.addAll(map.values());
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return bucket == null ? 0 : bucket.imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return bucket.imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			ImageItem item = bucket.imageList.get(position);
			ImageLoader.getInstance().displayImage("file://" + item.imagePath, (ImageView) convertView.findViewById(R.id.image));
			convertView.findViewById(R.id.isselected).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
