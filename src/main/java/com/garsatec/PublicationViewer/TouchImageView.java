/*
 * Displays one publication page image with pinch-zoom and drag, and keeps up to ten overlay Region
 * views aligned with it. A touch listener turns gestures into a Matrix: a pinch accumulates a
 * scale factor held between 1 and 2 and applied around the pinch midpoint, and a one-finger drag
 * translates only after a zoom has enabled scrolling. Entering the zoom range loads a
 * higher-resolution copy of the page file through ResizeImageHeight, and returning to scale 1
 * reloads a screen-fitted copy through ResizeImage. Both loaders rebuild the regions through
 * ReadRegions and report to the delegate, which they take from the hosting Context. _imagePath,
 * _position and _page must be set before a load can complete.
 */
package com.garsatec.PublicationViewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.garsatec.Constants.Constants;
import com.garsatec.R;
import com.garsatec.Utils.Screen;
import com.garsatec.Utils.Utilities;
import com.garsatec.Views.CustomControls.Region;
import com.garsatec.Views.CustomControls.RegionsSupport;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Touch implementation for ImageView
 */
public class TouchImageView extends ImageView implements View.OnClickListener {
	
	/**
	 * Implement this to know if there are ZOOM
	 *
	 */
	public interface TouchImageViewDelegate {
		/**
	     * Visibility of bars
	     * 
	     * @return true if the bars are shown
	     */
	    public boolean AreBarsShown();
	    
	    /**
	     * Click image to hide/show bars
	     */
	    public void ClickImage();
	    
		/**
		 * Hide or show page
		 */
		public void HidePage(Boolean hide, int position);
		
		/**
		 * If Zoom image is full size or small size
		 * @param isZoom
		 */
		public void IsImageZoom(boolean isZoom);
	}
	/**
	 * Receives bar, page and zoom notifications; both resize methods overwrite it with the hosting
	 * Context cast to this interface, so that Context must implement it.
	 */
	public TouchImageViewDelegate delegate;
	/**
	 * Page that the imageView is loaded
	 */
	public RelativeLayout _page;
    /**
     * position of image
     */
    public int _position;
    /**
     * Folder containing the page images
     */
	public String _imagePath="";
	/**
	 * Currently loaded image: 1 zoomed (full size), 0 fitted to screen, -1 none
	 */
	private int _imageLoaded = -1;
	/**
	 * Image Resize Full Size
	 */
	private Boolean isResizeImageLoaded= false; 
	private static final String TAG = "Touch";
	
	/**
	 * Bounds for scaleAcumulado: reaching 1 triggers the fitted reload, and 2 is the deepest zoom
	 * allowed.
	 */
	private static final float MIN_ZOOM = 1f, MAX_ZOOM = 2f;

	// These matrices will be used to scale points of the image
	Matrix matrixOriginal = new Matrix();
	/**
	 * Displayed transform; each pinch step rebuilds it from matrixOriginal instead of scaling the
	 * previous result, so scale never compounds across move events.
	 */
	Matrix matrix = new Matrix();
	/**
	 * Snapshot taken when a finger goes down, so each drag move is computed from the gesture start
	 * rather than added to the last move.
	 */
	Matrix savedMatrix = new Matrix();

	// The 3 states (events) which the user is trying to perform
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * One of NONE, DRAG or ZOOM; set on finger down and reset to NONE when any finger lifts.
	 */
	int mode = NONE;

	// these PointF objects are used to record the point(s) the user is touching
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spread recorded when the second finger goes down; it is not updated during moves, so
	 * every zoom step compares against the gesture's starting spread.
	 */
	float oldDist = 1f;
	float oldDistAux = -1f;
	
	/**
	 * Set once a pinch step runs and cleared when the zoom falls back to MIN_ZOOM, so a drag moves
	 * the image only while zoomed.
	 */
	boolean canScroll = false;
	/**
	 * Latest drag offset from the touch start, in pixels, passed on to the regions; reset to -1
	 * when the view returns to fitted size.
	 */
	float xAux=-1;
	float yAux=-1;
	/**
	 * Zoom factor summed over pinch moves, kept within MIN_ZOOM..MAX_ZOOM and kept across
	 * gestures.
	 */
	float scaleAcumulado = 1;
	
	// Regions
	private ArrayList<String> _regions;
	/**
	 * Overlay views bound in order to the first ten region entries; each stays null until
	 * ReadRegions finds an entry for it, and the touch handler skips the null ones.
	 */
	private Region _region1;
	private Region _region2;
	private Region _region3;
	private Region _region4;
	private Region _region5;
	private Region _region6;
	private Region _region7;
	private Region _region8;
	private Region _region9;
    private Region _region10;
	
	@SuppressLint("NewApi")
	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		super.setClickable(true);
		
		matrixOriginal.setTranslate(1f, 1f);
		matrix.setTranslate(1f, 1f);
		setImageMatrix(matrix);
		// MATRIX scale type is needed for the view to draw with the matrix passed to
		// setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		
		// Clicks reach onClick through the performClick call in the touch listener; that listener
		// returns true, so the view's own click detection never sees the events.
		this.setOnClickListener(this);
		
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent rawEvent) {
				WrapMotionEvent event = WrapMotionEvent.wrap(rawEvent);
                // Handle touch events here...
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // First finger: snapshot the matrix and the start point so that later moves and
                // the tap test are measured from here.
                case MotionEvent.ACTION_DOWN:
                	savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    mode = DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    // A second finger closer than 10 px is ignored and mode stays DRAG; otherwise
                    // the pinch midpoint is fixed for the rest of the gesture.
                    if (oldDist > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                		Log.d(TAG, "mode=ZOOM" );
                    }
                    break;
                case MotionEvent.ACTION_UP: 
                	
                	int xDiff = (int) Math.abs(event.getX() - start.x);
					int yDiff = (int) Math.abs(event.getY() - start.y);
					// A release within 8 px of the start on both axes counts as a tap: a move of
					// (5,7) clicks, (9,0) does not.
					if (xDiff < 8 && yDiff < 8)
						performClick();
					
					// Each region is told the gesture ended so it can update its coordinates after
					// a drag or zoom.
					if(_region1!= null)
						_region1.NewCoordinates();
					
					if(_region2!= null)
						_region2.NewCoordinates();
					
					if(_region3!= null)
						_region3.NewCoordinates();
					
					if(_region4!= null)
						_region4.NewCoordinates();
					
					if(_region5!= null)
						_region5.NewCoordinates();
					
					if(_region6!= null)
						_region6.NewCoordinates();
					
					if(_region7!= null)
						_region7.NewCoordinates();
					
					if(_region8!= null)
						_region8.NewCoordinates();
					
					if(_region9!= null)
						_region9.NewCoordinates();
					
					if(_region10!= null)
						_region10.NewCoordinates();
					
					// falls through: lifting the finger also ends the gesture
                case MotionEvent.ACTION_POINTER_UP:
                    // Any finger lifting ends the gesture, so continuing with the remaining finger
                    // does nothing until a new ACTION_DOWN.
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                	if (mode == DRAG) {
                		// Drag has no effect at fitted size, because canScroll is only true after
                		// a pinch step.
                		if (canScroll) {
		                    // Restart from the snapshot and apply the total offset: starting at
		                    // (100,100) with the finger now at (150,80) gives a translation of
		                    // (50,-20).
		                    matrix.set(savedMatrix);
		                    xAux = event.getX() - start.x;
		                    yAux = event.getY() - start.y;
		                	matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points
		                	
		                	
			                // Regions move by the same offset, truncated to whole pixels.
			                if(_region1!= null)
			                	_region1.RepositionRegion((int)xAux,(int) yAux);
			                
			                if(_region2!= null)
			                	_region2.RepositionRegion((int)xAux,(int) yAux);
			                
			                if(_region3!= null)
			                	_region3.RepositionRegion((int)xAux,(int) yAux);
			                
			                if(_region4!= null)
			                	_region4.RepositionRegion((int)xAux,(int) yAux);
			                
			                if(_region5!= null)
			                	_region5.RepositionRegion((int)xAux,(int) yAux);
			                
			                if(_region6!= null)
			                	_region6.RepositionRegion((int)xAux,(int) yAux);
			                
			                if(_region7!= null)
			                	_region7.RepositionRegion((int)xAux,(int) yAux);
			                
			                if(_region8!= null)
			                	_region8.RepositionRegion((int)xAux,(int) yAux);
			                
			                if(_region9!= null)
			                	_region9.RepositionRegion((int)xAux,(int) yAux);
			                
			                if(_region10!= null)
			                	_region10.RepositionRegion((int)xAux,(int) yAux);
                		}
		
                    } else if (mode == ZOOM) { 
                        float newDist = spacing(event);
                        // Spreads of 10 px or less are skipped, which also avoids dividing by a
                        // tiny distance.
                        if (newDist > 10f) {
                        	canScroll = true;
                        	
                        	// scale step derived from the finger distance ratio
                        	float scale = (newDist / oldDist)/100;
                        	
                        	// With oldDist 200, newDist 300 gives 0.015, which is added; newDist
                        	// 150 gives 0.0075, so 5*0.0075 = 0.0375 is subtracted. A ratio of
                        	// exactly 1 gives 0.01, which is not above 0.01, so 0.05 is
                        	// subtracted. Because oldDist is fixed, a held spread adds the same
                        	// step on every move event.
                        	if (scale > 0.01f)
                        		scaleAcumulado+=scale;
                        	else
                        		scaleAcumulado-=5*scale;
                        	
                        	// Clamp to the allowed zoom range
                        	if (scaleAcumulado>=MAX_ZOOM){
                        		scaleAcumulado = MAX_ZOOM;
                        		matrix.set(matrixOriginal);
                        	} else if(scaleAcumulado<=MIN_ZOOM){
                        		// Back at fitted size: clear the drag offsets and scrolling, then
                        		// reload the fitted bitmap; ResizeImage does nothing if it is
                        		// already shown.
                        		xAux=-1;
	                            yAux=-1;
                        		canScroll = false;
                        		scaleAcumulado = MIN_ZOOM;
                        		matrix.set(matrixOriginal);
                        		ResizeImage(_position);
                        	} else if (!isResizeImageLoaded){
                        		// The first step inside the zoom range loads the high-resolution
                        		// page once; isResizeImageLoaded stays true until ResizeImage
                        		// clears it.
                        		ResizeImageHeight(_position);
                        	}
                        	
                        	// Rebuild from the baseline so the displayed scale equals
                        	// scaleAcumulado, about the midpoint fixed at pointer-down; this also
                        	// discards any drag translation.
                        	matrix.set(matrixOriginal);
                            matrix.postScale(scaleAcumulado, scaleAcumulado, mid.x, mid.y);	// setting the scaling of the matrix...
                            
                            
                            // Regions follow the zoom only once a delegate exists, which the
                            // resize methods set.
                            if(delegate!= null){
            	            	
		                    	RectF rect = new RectF();
		                    	// Mapping an empty rectangle at the origin yields where image
		                    	// point (0,0) lands, that is, the matrix's current offset, which
		                    	// the regions receive together with the scale.
		                    	matrix.mapRect(rect);
		                        
		                        if(_region1!= null)
		                        	_region1.Zoom(scaleAcumulado,(int)rect.left, (int)rect.top);
		                        
		                        if(_region2!= null)
		                        	_region2.Zoom(scaleAcumulado,(int)rect.left, (int)rect.top);
		                        
		                        if(_region3!= null)
		                        	_region3.Zoom(scaleAcumulado,(int)rect.left, (int)rect.top);
		                        
		                        if(_region4!= null)
		                        	_region4.Zoom(scaleAcumulado,(int)rect.left, (int)rect.top);
		                        
		                        if(_region5!= null)
		                        	_region5.Zoom(scaleAcumulado,(int)rect.left, (int)rect.top);
		                        
		                        if(_region6!= null)
		                        	_region6.Zoom(scaleAcumulado,(int)rect.left, (int)rect.top);
		                        
		                        if(_region7!= null)
		                        	_region7.Zoom(scaleAcumulado,(int)rect.left, (int)rect.top);
		                        
		                        if(_region8!= null)
		                        	_region8.Zoom(scaleAcumulado,(int)rect.left, (int)rect.top);
		                        
		                        if(_region9!= null)
		                        	_region9.Zoom(scaleAcumulado,(int)rect.left, (int)rect.top);
		                        
		                        if(_region10!= null)
		                        	_region10.Zoom(scaleAcumulado,(int)rect.left, (int)rect.top);	                            
                            }                            
                        }
                        
                        
                    }
                    break;
                }
                
                // The matrix is applied after every event, even when it did not change; returning
                // true consumes the event.
                setImageMatrix(matrix);
                return true; // indicate event was handled				
			}
		});
	}

	/*
	 * --------------------------------------------------------------------------
	 * Method: spacing Parameters: MotionEvent Returns: float Description:
	 * checks the spacing between the two fingers on touch
	 */
	@SuppressLint("FloatMath")
	private float spacing(WrapMotionEvent event) {
		// Needs two pointers. Example: fingers at (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/*
	 * --------------------------------------------------------------------------
	 * Method: midPoint Parameters: PointF object, MotionEvent Returns: void
	 * Description: mid value for zooming
	 */
	private void midPoint(PointF point, WrapMotionEvent event) {
		// Average of the two pointers: (0,0) and (30,40) give (15,20).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/*--------------------------------------------------------------------------
	 * Method: 	getTransformationMatrix
	 * Parameters:
	 * Returns:	Matrix
	 */
	public Matrix getTransformationMatrix() {

		// return the currently applied geometric transformation.
		return matrix;
	}
	
	/**
	 * Shows bm scaled uniformly by the smaller of the width and height ratios, so it fits inside
	 * width by heightFrameLayout, then centers it. Example: a 2000x2000 bitmap in 1080x1600 gives
	 * ratios 0.54 and 0.8, so a scale of 0.54 and offsets (0,260). The scale is appended to the
	 * current matrix about mid, which is (0,0) until a pinch sets it.
	 */
	public void setImage(Bitmap bm, int width, int heightFrameLayout) {
		super.setImageBitmap(bm);
		float scaleX;
		// Calculate the new image dimensions,
		// movementX and movementY and new scaleX and scaleY (in matrix).
		if((float) heightFrameLayout/bm.getHeight() >= (float) width/bm.getWidth()){
			scaleX = (float) width / (float) bm.getWidth();
		} else {
			scaleX = (float) heightFrameLayout / (float) bm.getHeight();
		}
		
		// Matrix for all operations on the image
		savedMatrix.set(matrix);
		matrix.set(savedMatrix);
		matrix.postScale(scaleX, scaleX, mid.x, mid.y);	// setting the scaling of the matrix...
		setImageMatrix(matrix);
		
		float scaleY = scaleX;
		// Half of the unused space on each axis goes on either side, which centers the image.
		float movementY = (heightFrameLayout - (bm.getHeight() * scaleY));
		float movementX = (width - (bm.getWidth() * scaleX));
	
		movementY = movementY / 2;
		movementX = movementX / 2;
	
		// Center the scaled image
		savedMatrix.set(matrix);
		matrix.set(savedMatrix);
		matrix.postTranslate(movementX, movementY);
		setImageMatrix(matrix);
	}
	
	/*
	 * --------------------------------------------------------------------------
	 * Method: ReadRegions Parameters: int Returns: void Description:
	 * loads the page regions ("x,y,value" entries) and places them on the page
	 */
	private void ReadRegions(int width) {
		try {
			
			// RegionsSupport returns one "x,y,value" string per region of this page, scaled for
			// the given width; a null or empty list leaves the region fields as they were.
			_regions = new RegionsSupport().ReadFile(getContext(), width, _imagePath, _position);
			
			if (_regions !=null && _regions.size()>0){
				
				for (int i=0;i<_regions.size();i++){
					// Entry i goes to view detail_region(i+1) inside _page, and entries past the
					// tenth are skipped. A non-numeric x or y throws NumberFormatException, which
					// is not caught here and reaches the caller's catch.
					if(i==0){
						_region1 = (Region) _page.findViewById(R.id.detail_region1);
						_region1.InitializeCoordinates(Integer.parseInt((_regions.get(i).split("\\,"))[0]),Integer.parseInt((_regions.get(i).split("\\,"))[1]), _regions.get(i).split("\\,")[2]);
						_region1.RepositionRegion(0, 0);
					} else if(i==1){
						_region2 = (Region) _page.findViewById(R.id.detail_region2);
						_region2.InitializeCoordinates(Integer.parseInt((_regions.get(i).split("\\,"))[0]),Integer.parseInt((_regions.get(i).split("\\,"))[1]), _regions.get(i).split("\\,")[2]);
						_region2.RepositionRegion(0, 0);
					} else if(i==2){
						_region3 = (Region) _page.findViewById(R.id.detail_region3);
						_region3.InitializeCoordinates(Integer.parseInt((_regions.get(i).split("\\,"))[0]),Integer.parseInt((_regions.get(i).split("\\,"))[1]), _regions.get(i).split("\\,")[2]);
						_region3.RepositionRegion(0, 0);
					} else if(i==3){
						_region4 = (Region) _page.findViewById(R.id.detail_region4);
						_region4.InitializeCoordinates(Integer.parseInt((_regions.get(i).split("\\,"))[0]),Integer.parseInt((_regions.get(i).split("\\,"))[1]), _regions.get(i).split("\\,")[2]);
						_region4.RepositionRegion(0, 0);
					} else if(i==4){
						_region5 = (Region) _page.findViewById(R.id.detail_region5);
						_region5.InitializeCoordinates(Integer.parseInt((_regions.get(i).split("\\,"))[0]),Integer.parseInt((_regions.get(i).split("\\,"))[1]), _regions.get(i).split("\\,")[2]);
						_region5.RepositionRegion(0, 0);
					} else if(i==5){
						_region6 = (Region) _page.findViewById(R.id.detail_region6);
						_region6.InitializeCoordinates(Integer.parseInt((_regions.get(i).split("\\,"))[0]),Integer.parseInt((_regions.get(i).split("\\,"))[1]), _regions.get(i).split("\\,")[2]);
						_region6.RepositionRegion(0, 0);
					} else if(i==6){
						_region7 = (Region) _page.findViewById(R.id.detail_region7);
						_region7.InitializeCoordinates(Integer.parseInt((_regions.get(i).split("\\,"))[0]),Integer.parseInt((_regions.get(i).split("\\,"))[1]), _regions.get(i).split("\\,")[2]);
						_region7.RepositionRegion(0, 0);
					} else if(i==7){
						_region8 = (Region) _page.findViewById(R.id.detail_region8);
						_region8.InitializeCoordinates(Integer.parseInt((_regions.get(i).split("\\,"))[0]),Integer.parseInt((_regions.get(i).split("\\,"))[1]), _regions.get(i).split("\\,")[2]);
						_region8.RepositionRegion(0, 0);
					} else if(i==8){
						_region9 = (Region) _page.findViewById(R.id.detail_region9);
						_region9.InitializeCoordinates(Integer.parseInt((_regions.get(i).split("\\,"))[0]),Integer.parseInt((_regions.get(i).split("\\,"))[1]), _regions.get(i).split("\\,")[2]);
						_region9.RepositionRegion(0, 0);
					} else if(i==9){
						_region10 = (Region) _page.findViewById(R.id.detail_region10);
						_region10.InitializeCoordinates(Integer.parseInt((_regions.get(i).split("\\,"))[0]),Integer.parseInt((_regions.get(i).split("\\,"))[1]), _regions.get(i).split("\\,")[2]);
						_region10.RepositionRegion(0, 0);
					}
				}
			}
		} catch (JSONException e) {
			// JSON or IO failures are printed and the method returns, so the image stays loaded
			// without updated regions.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}


	/** 
	 * Load file height image resize
	 * @param position
	 */
	public void ResizeImageHeight(int position){
		
		try {
			// Set before the guard and before any decoding, so zoom moves stop calling this method
			// even if the load below fails.
			isResizeImageLoaded = true;
			// _imageLoaded changes before decoding. If anything below fails, the exception is
			// swallowed and _imageLoaded is cleared, so the next zoom-in tries again.
			if (_imageLoaded != 1) {
				_imageLoaded = 1;
				
				String pathImage = _imagePath + "/p-" + position +".jpg";
				BitmapFactory.Options o = new BitmapFactory.Options();
		        o.inJustDecodeBounds = true;
		        o.inPreferredConfig = Bitmap.Config.RGB_565;
		        // Bounds-only decode: it fills outWidth and outHeight without allocating pixels.
		        Utilities.DecodeFile(pathImage, o);
		         
		        // The new size we want to scale to
		        final int REQUIRED_SIZE = o.outHeight;
		         
		        // Find the correct scale value. It should be the power of 2.
		        int width_tmp = o.outWidth;
		        int scale = 1;
		        
		        // low density screens start with a coarser sample size
		        if (Screen.getInstance().get_Dpi()<=DisplayMetrics.DENSITY_MEDIUM){
		        	scale = 2;
		        }
		        // The sample size doubles while the sampled width is still at least the full
		        // height. A 2000x1000 file gives 2000>=1000 (2), then 1000>=1000 (4), then 500
		        // stops at 4. A 1200x1600 file stays at 1, or 2 on low-density screens.
		        while (width_tmp / scale >= REQUIRED_SIZE) {
		            scale *= 2;
		        }
		         
		        BitmapFactory.Options o2 = new BitmapFactory.Options();
		        o2.inSampleSize = scale;
		        o2.inPreferredConfig = Bitmap.Config.RGB_565;
		        Bitmap  mBitmap = Utilities.DecodeFile(pathImage, o2);
				
				setImageBitmap(mBitmap);
				
				// A Context that does not implement the interface throws ClassCastException, which
				// is caught below and clears _imageLoaded.
				delegate = (TouchImageViewDelegate)getContext();
			    if(delegate!= null ){
			    	delegate.HidePage(true, _position);
			    	
			    	// While zoomed, the page is hidden through the delegate and this view fills
			    	// its parent.
			    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		    		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		    		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		    		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					setLayoutParams(params);
		    	}
				
	     		// Regions are laid out for the decoded bitmap's width, which depends on the sample
	     		// size.
	     		ReadRegions(mBitmap.getWidth());
	     		
	     		if(delegate!= null ){
	     			delegate.IsImageZoom(true);
	     		}
				
			}
		} catch (Exception exception) {
			_imageLoaded = -1;
		}
	}
	/** Load file resize
	 * @param position
	 */
	public void ResizeImage(int position) {
		try {
			// Cleared first so that the next zoom step above MIN_ZOOM loads the high-resolution
			// copy again.
			isResizeImageLoaded = false;
			if (_imageLoaded != 0) {
				_imageLoaded = 0;
				
				String pathImage = _imagePath + "/p-" + position +".jpg";
				boolean areBarsShown =true;
				int heightActionBar = 0;
				// The action bar reports height 0 before layout; 56 px is used in that case. A
				// Context that is not a SherlockFragmentActivity throws here and is caught below.
				if(((SherlockFragmentActivity)getContext()).getSupportActionBar().getHeight()==0)
		    		heightActionBar= 56;
				else
		    		heightActionBar= ((SherlockFragmentActivity)getContext()).getSupportActionBar().getHeight();
				
				// Thumbnail strip height plus a 10 px margin, and a status bar of 20 dp converted
				// to pixels.
				int heightHoritzontaThumbnails = (int) (getResources().getDimension(R.dimen.thumbmail_height)+10);
				int notificationsbar = Utilities.TransformDpiToPixels(20);
				delegate = (TouchImageViewDelegate)getContext();
				
				if(delegate!= null )
					areBarsShown=delegate.AreBarsShown();
				
				
				int height;
				int width;
				// In portrait with the bars shown, the space for the page excludes the action bar,
				// the thumbnails and the status bar; otherwise only the status bar is excluded.
				if (areBarsShown && Screen.getInstance().get_orientation_screen(getContext())!=Constants.Orientation.LANDSCAPE){					
			    	height = Screen.getInstance().get_height(getContext())-heightActionBar-heightHoritzontaThumbnails-notificationsbar;
			    	width = Screen.getInstance().get_width(getContext());		    	
				} else {
					height = Screen.getInstance().get_height(getContext())-notificationsbar;
			    	width = Screen.getInstance().get_width(getContext());	
				}
				
				
				BitmapFactory.Options o = new BitmapFactory.Options();
		        o.inJustDecodeBounds = true;
		        o.inPreferredConfig = Bitmap.Config.RGB_565;
		        Utilities.DecodeFile(pathImage, o);
		         
		        // The new size we want to scale to
		        final int REQUIRED_SIZE = height;
		         
		        // Find the correct scale value. It should be the power of 2.
		        int width_tmp = o.outWidth;
		        int scale = 1;
		        
		        // Same doubling as in ResizeImageHeight, but compared against the available screen
		        // height.
		        while (width_tmp / scale>= REQUIRED_SIZE) {
		            scale *= 2;
		        }
		        
		        BitmapFactory.Options o2 = new BitmapFactory.Options();
		        o2.inSampleSize = scale;
		        o2.inPreferredConfig = Bitmap.Config.RGB_565;
		        Bitmap  mBitmap = Utilities.DecodeFile(pathImage, o2);
				// The target size starts from the file's full dimensions from the bounds pass, not
				// from the sampled bitmap, so createScaledBitmap may enlarge the sampled bitmap.
				double widthBitmap= o.outWidth;
				double heightBitmap = o.outHeight;
				double porcentajeHeight = heightBitmap / height;
				double porcentajeWidth = widthBitmap / width; 
				
				// Fit inside the screen keeping the aspect ratio
				if(heightBitmap > height || widthBitmap > width){
					double factor;
					// The larger overflow ratio wins so that both sides fit. Example: 1600x2400
					// into 1080x1500 gives 1.48 and 1.6, so dividing by 1.6 yields 1000x1500.
					if (porcentajeWidth > porcentajeHeight){
						factor = porcentajeWidth;
					}else{
						factor = porcentajeHeight;
					}
					widthBitmap = (int) Math.round(widthBitmap / factor);
					heightBitmap = (int) Math.round(heightBitmap / factor);
				}
						
				mBitmap = Bitmap.createScaledBitmap( mBitmap, (int) widthBitmap, (int) heightBitmap, true);
				
				setImageBitmap(mBitmap);
				
				if(delegate!= null ){
					// At fitted size this view wraps its bitmap and sits centered, and the page is
					// shown again through the delegate.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		    		params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		    		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		    		params.addRule(RelativeLayout.CENTER_IN_PARENT);
					setLayoutParams(params);
					delegate.HidePage(false, _position);
				}
				
				// Regions are laid out for the fitted width, matching what is displayed.
				ReadRegions((int) widthBitmap);
				
				if(delegate!= null ){
	     			delegate.IsImageZoom(false);
	     		}
			}
		} catch (Exception exception) {
			// Any failure clears the loaded marker, so the next return to MIN_ZOOM tries this load
			// again.
			_imageLoaded = -1;
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are forwarded only once a delegate has been set, which normally happens in the
		// first resize call.
		if(delegate!= null)
			delegate.ClickImage();
	}
}
