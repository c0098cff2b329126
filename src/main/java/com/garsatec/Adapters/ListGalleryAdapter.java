/*
 * Feeds the page gallery: the count is the number of p- files in the folder, read from disk on
 * every call. Each position gets a new PageGallery; first its thumbnail "th-<n>" is made and saved
 * if absent, so only the first showing of a page pays for the resize.
 */
package com.garsatec.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garsatec.PublicationViewerGallery.GalleryImageSuport;
import com.garsatec.R;
import com.garsatec.Utils.CacheHandler;
import com.garsatec.Views.CustomControls.PageGallery;

/**
 * One PageGallery a page, the gallery activity its delegate. A page with no thumbnail gets one
 * made from its page image.
 */
public class ListGalleryAdapter extends BaseAdapter {

	private Context _context;
	private String _pathImages;

	public ListGalleryAdapter(Context context, String pathImages) {
		_context = context;
		_pathImages = pathImages;
	}

	@Override
	public int getCount() {
		return CacheHandler.getInstance().CountFilesByName(_context, _pathImages, "p-");
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryImageSuport suport = new GalleryImageSuport();
		// Example: position 3 looks for th-3; if it is missing, page 3 is resized to the
		// gridColumnWidth by gridColumnHeight dimensions, in pixels, and saved as th-3.
		if (!suport.FileExist(_pathImages, "th-" + position)) {
			suport.SaveImage(_pathImages, suport.ResizeImage(position, _pathImages,
					_context.getResources().getDimension(R.dimen.gridColumnWidth),
					_context.getResources().getDimension(R.dimen.gridColumnHeight)), "th-" + position);
		}

		PageGallery page = new PageGallery(_context, _pathImages, position);
		// The context must implement PageGalleryDelegate, or this cast throws ClassCastException.
		page.delegate = (PageGallery.PageGalleryDelegate) _context;
		return page;
	}
}
