package com.garsatec.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.garsatec.Constants.Constants;
import com.garsatec.PublicationViewer.TouchImageView;
import com.garsatec.R;
import com.garsatec.Utils.CacheHandler;
import com.garsatec.Utils.Screen;

/**
 * Views of the flip viewer: one page a position in portrait, a spread of two in landscape.
 */
public class FlipViewAdapter extends BaseAdapter {

	private Context _context;
	private String _imagesPath;

	public FlipViewAdapter(Context context, String imagesPath) {
		_context = context;
		_imagesPath = imagesPath;
	}

	/**
	 * The pages (p-<n>.jpg) in portrait, and half of them rounded up in landscape.
	 */
	public static int GetCount(Context context, String imagesPath) {
		int pages = CacheHandler.getInstance().CountFilesByName(context, imagesPath, "p-");
		if (Screen.getInstance().get_orientation_screen(context) == Constants.Orientation.LANDSCAPE)
			return (pages + 1) / 2;
		return pages;
	}

	@Override
	public int getCount() {
		return GetCount(_context, _imagesPath);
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
		// Built anew each time, so the pages are fitted again after the bars change.
		View root = LayoutInflater.from(_context).inflate(R.layout.row_publication_viewer_flip, parent, false);

		if (Screen.getInstance().get_orientation_screen(_context) == Constants.Orientation.LANDSCAPE) {
			FillPage(root, R.id.detail_touchimagen, R.id.detail_container_touchImage, position * 2);
			FillPage(root, R.id.detail_touchimagen2, R.id.detail_container_touchImage2, position * 2 + 1);
		} else {
			FillPage(root, R.id.detail_touchimagen, R.id.detail_container_touchImage, position);
		}

		return root;
	}

	private void FillPage(View root, int imageId, int containerId, int page) {
		TouchImageView image = (TouchImageView) root.findViewById(imageId);
		image._imagePath = _imagesPath;
		image._position = page;
		image._page = (RelativeLayout) root.findViewById(containerId);
		image.ResizeImage(page);
	}
}
