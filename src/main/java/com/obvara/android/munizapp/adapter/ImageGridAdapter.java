/*
 * Fills report grid cells. Every cell is a bare ImageView sized from the static dp values, which
 * are converted to pixels on each getView call. The remote flag, fixed at construction, decides
 * whether a PathBitmap's path is loaded over the network or its bitmap is shown as is.
 */
package com.obvara.android.munizapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obvara.android.munizapp.image.UriImageLoader;
import com.obvara.android.munizapp.model.PathBitmap;
import com.obvara.android.munizapp.util.AppUtils;

import java.util.ArrayList;

/**
 * Square photo cells for a report's grid: attached photos show their bitmap, a report's remote
 * photos are loaded from their URL. Sizes are in dp.
 */
public class ImageGridAdapter extends BaseAdapter {
	public static final int IMAGE_SIZE = 120;
	public static final int IMAGE_PADDING = 4;
	/**
	 * These are static and mutable, so a change reaches every adapter's next getView call. getView
	 * reads only the width, for both sides.
	 */
	public static int imageWidth = IMAGE_SIZE;
	public static int imageHeight = IMAGE_SIZE;
	public static int imagePadding = IMAGE_PADDING;

	private Context context;
	private ArrayList<PathBitmap> images;
	private boolean remote;

	public ImageGridAdapter(Context context, ArrayList<PathBitmap> images, boolean remote) {
		this.context = context;
		this.images = images;
		this.remote = remote;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		int size = (int) AppUtils.dpToPixels(context, imageWidth);
		if (imageView == null) {
			imageView = new ImageView(context);
			int padding = (int) AppUtils.dpToPixels(context, imagePadding);
			// The cell is the image plus padding on each side: 120 dp and 4 dp give a 128 dp
			// square. Only new views get these params, so a recycled view keeps its old size.
			imageView.setLayoutParams(new AbsListView.LayoutParams(size + 2 * padding, size + 2 * padding));
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		PathBitmap image = images.get(position);
		if (remote) {
			// A new loader with no listener is made for every call. The request asks for size by
			// size pixels from the path.
			new UriImageLoader(context, null).displayFromUrl(imageView, image.getPath(), size, size);
		} else {
			imageView.setImageBitmap(image.getBitmap());
		}
		return imageView;
	}
}
