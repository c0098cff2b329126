/*
 * A rotating marker placed on a page through RelativeLayout margins; a click opens the web view on
 * its URL. It keeps three coordinate pairs: the unscaled origin, the committed position _x/_y, and
 * the pending _xAux/_yAux. RepositionRegion moves the marker by a drag offset from the committed
 * position and NewCoordinates commits the result. Zoom rebuilds the position from the origin times
 * the scale, plus the page offset. InitializeCoordinates must run first, and the layout params
 * must already be RelativeLayout.LayoutParams.
 */
package com.garsatec.Views.CustomControls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garsatec.R;
import com.garsatec.Utils.Screen;
import com.garsatec.Webview.WebViewActivity;

public class Region extends ImageView  implements View.OnClickListener{
	
	/**
	 * Committed position, used as the base for drag offsets.
	 */
	private int _x;
	private int _y;
	
	/**
	 * Pending position from the last reposition or zoom; NewCoordinates copies it into _x/_y.
	 */
	private int _xAux;
	private int _yAux;
	
	/**
	 * Unscaled position, kept so that repeated zooms do not compound.
	 */
	private int _xOrigin;
	private int _yOrigin;
	
	private String _url = "";
	
	
	
	//**********Delegates*********************************
	public interface RegionDelegate{
		public abstract void SelectPage(int page);
	}
	public RegionDelegate delegate;
	//*****************************************
	
	public Region(Context context) {
		super(context);
		
		this.setImageResource(R.drawable.marker);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.region_rotate);
		this.startAnimation(animation);
		this.setOnClickListener(this);
	}

	public Region(Context context, AttributeSet attrs) {
		super(context, attrs);

		
		this.setImageResource(R.drawable.marker);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.region_rotate);
		this.startAnimation(animation);
		this.setOnClickListener(this);
	}
	
	public void InitializeCoordinates(int x, int y, String url)
	{
		this._x = x;
		this._y = y;
		
		this._xAux = this._x;
		this._yAux = this._y;
		
		this._xOrigin = x;
		this._yOrigin = y;
		
		this._url = url;
		
		this.setVisibility(VISIBLE);
	}
	
	public void RepositionRegion(int x, int y)
	{
		this._xAux = this._x + x;
		this._yAux = this._y + y;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
		// The right and bottom margins are set to the full screen size.
		params.setMargins(this._xAux,this._yAux, Screen.getInstance().get_width(this.getContext()), Screen.getInstance().get_height(this.getContext()));
		this.setLayoutParams(params);
		this.setAdjustViewBounds(true);
	}
	
	public void NewCoordinates()
	{
		// Commits the pending position, so later drags are measured from where the marker now
		// sits.
		this._x = this._xAux;
		this._y= this._yAux;
	}
	
	public void Zoom(double scale, int left, int top)
	{
		// With an origin of (100,50), Zoom(2,10,20) sets _x/_y to (200,100), places the marker at
		// (210,120) and stores (210,120) as the pending position.
		this._x = (int)(this._xOrigin * scale); 
		this._y = (int)(this._yOrigin * scale); 
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
		params.setMargins(this._x + left,this._y + top, Screen.getInstance().get_width(this.getContext()), Screen.getInstance().get_height(this.getContext()));
		this.setLayoutParams(params);
		this.setAdjustViewBounds(true);
		
		this._xAux = this._x + left;
		this._yAux = this._y + top;
	}

	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(this.getContext(),WebViewActivity.class);
		// Passes the URL from InitializeCoordinates, or an empty string if that was never called.
		intent.putExtra("url",this._url);
		((Activity)this.getContext()).startActivity(intent);
	}
	
	
}
