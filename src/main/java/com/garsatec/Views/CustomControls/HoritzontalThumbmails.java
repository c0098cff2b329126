/*
 * A horizontal strip with one Thumbnail per file whose name matches "th-" in the image folder.
 * When a thumbnail is tapped, an enlarged preview appears at the tap's x offset: a single page in
 * portrait, or the two-page spread in landscape. The preview hides itself a second later, and the
 * page index goes to the delegate, halved in landscape. Only the constructor that takes an image
 * path inflates and fills the strip.
 */
package com.garsatec.Views.CustomControls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garsatec.Constants.Constants;
import com.garsatec.R;
import com.garsatec.Utils.CacheHandler;
import com.garsatec.Utils.Screen;

public class HoritzontalThumbmails extends HorizontalScrollView implements
		Thumbnail.ThumbnailDelegate {

	private Thumbnail _thumbnailSelected;
	/**
	 * Folder holding the "th-<page>" thumbnail files; the preview reads from it too.
	 */
	private String _imagePath;
	private LinearLayout _container;
	
	public interface HoritzontalThumbmailsDelegate{
		public abstract void SelectPage(int page);
	}
	public HoritzontalThumbmailsDelegate delegate;

	public HoritzontalThumbmails(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HoritzontalThumbmails(Context context, String imagesPath) {
		super(context);
		_imagePath = imagesPath;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.horitzontal_thumbmails, this, true);
		_thumbnailSelected = (Thumbnail) this.findViewById(R.id.horitzontal_thumbmail_selected);
		_container = (LinearLayout) findViewById(R.id.horitzontal_thumbmail);

		AddThumbmailImages(imagesPath);

	}

	private void AddThumbmailImages(String imagePath) {

		// The number of thumbnails equals the number of files whose name matches "th-" in the
		// folder, and pages are indexed from 0 up to that count minus one.
		int numThumbMails = CacheHandler.getInstance().CountFilesByName(this.getContext(), imagePath, "th-");

		for (int i = 0; i < numThumbMails; i++) {

			Thumbnail thumbnail = new Thumbnail(this.getContext(), imagePath, i, getResources().getDimension(R.dimen.thumbmail_width), getResources().getDimension(R.dimen.thumbmail_height));
			thumbnail.delegate = this;
			_container.addView(thumbnail);
		}

	}

	private Runnable HidePage = new Runnable() {
        @Override
        public void run() {
        	_thumbnailSelected.setVisibility(View.GONE);
        }
    };

	// **********Calbacks*******************
	@Override
	public void SelectPage(int page, int x, int y) {

		int position = page;
		// Clears the preview before it is refilled for the newly tapped page.
		_thumbnailSelected.removeAllViews();
		
		if (Screen.getInstance().get_orientation_screen(this.getContext()) == Constants.Orientation.PORTRAIT)
		{
			// The preview is drawn at 1.2 times the strip's thumbnail size.
			_thumbnailSelected.FillImage(this.getContext(), _imagePath, page, getResources().getDimension(R.dimen.thumbmail_width) * 1.2, getResources().getDimension(R.dimen.thumbmail_height) * 1.2);
		}
		else
		{
			// In landscape, two pages make one position: page 4 and page 5 both show pages 4 and 5
			// and report position 2.
			position = page/2;
			
			if(page % 2==0)
			{	
				_thumbnailSelected.FillImage(this.getContext(), _imagePath, page, getResources().getDimension(R.dimen.thumbmail_width) * 1.2, getResources().getDimension(R.dimen.thumbmail_height) * 1.2);
				_thumbnailSelected.FillImage(this.getContext(), _imagePath, page +1, getResources().getDimension(R.dimen.thumbmail_width) * 1.2, getResources().getDimension(R.dimen.thumbmail_height) * 1.2);
			}
			else
			{
				_thumbnailSelected.FillImage(this.getContext(), _imagePath, page -1, getResources().getDimension(R.dimen.thumbmail_width) * 1.2, getResources().getDimension(R.dimen.thumbmail_height) * 1.2);
				_thumbnailSelected.FillImage(this.getContext(), _imagePath, page, getResources().getDimension(R.dimen.thumbmail_width) * 1.2, getResources().getDimension(R.dimen.thumbmail_height) * 1.2);
			}
		}
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The left margin puts the preview at the x where the thumbnail was tapped.
        layoutParams.setMargins(x,0,0,0);
        _thumbnailSelected.setLayoutParams(layoutParams);
		_thumbnailSelected.setVisibility(View.VISIBLE);	
		
        // Each tap drops the hide still pending from an earlier one, so the preview stays a full
        // second.
        removeCallbacks(HidePage);
        postDelayed(HidePage, 1000);
		
		if(this.delegate != null)
		{
			this.delegate.SelectPage(position);
		}
	}
	
}
