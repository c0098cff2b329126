/*
 * An ImageView that shows the thumbnail "th-<page>.jpg" from a folder at the fixed grid-cell size
 * and reports its page to the delegate on click. The page is kept as the view's tag, and the click
 * handler parses it back, so FillImage must run before any click. The constructor that takes only
 * attributes does not call it.
 */
package com.garsatec.Views.CustomControls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garsatec.R;

import java.io.File;

public class PageGallery extends ImageView implements View.OnClickListener {

	public interface PageGalleryDelegate {

		public abstract void SelectPage(int page);
	}
	public PageGalleryDelegate delegate;
	
	
	public PageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public PageGallery(Context context, String imagePath, int page) {
		super(context);
		FillImage(context, imagePath, page);
	}
	
	public void FillImage(Context context, String imagePath, int page)
	{		
		this.setOnClickListener(this);
		this.setTag(page);
		
		int widthImage = (int) getResources().getDimension(R.dimen.gridColumnWidth);
		int heightImage = (int) getResources().getDimension(R.dimen.gridColumnHeight);	

		RelativeLayout.LayoutParams param_image = new RelativeLayout.LayoutParams(widthImage, heightImage);
		this.setLayoutParams(param_image);
		
		// decodeFile returns null when the file is missing or cannot be read, which leaves the
		// view empty.
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath + File.separator + "th-" + page + ".jpg");
		this.setImageBitmap(bitmap);
	}

		
	@Override
	public void onClick(View view) {		
		if(this.delegate != null)
			this.delegate.SelectPage(Integer.parseInt(this.getTag().toString()));
	}

}
