/*
 * Static helpers used by the views: text truncation, file-name hashing, density-based sizing,
 * cache-directory lookup, stream and bitmap decoding, a connectivity check and a two-pass bitmap
 * downscale. The methods keep no state of their own. The sizing helpers read the density from the
 * Screen singleton. The two-argument ResizeImageHeight works out the space left below the action
 * bar and the thumbnail strip, then hands that box to the four-argument overload.
 */
package com.garsatec.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.garsatec.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class Utilities {

	
	/**
	 * Cuts texto to longitud-1 characters, drops the last two words of that prefix and appends "
	 * ...". For example, "one two three four five" with longitud 14 gives the prefix "one two
	 * three", which splits into three words, and the loop keeps only "one", so the result is "one
	 * ...".
	 */
	public static String CutText(String texto, int longitud)
	{
		String [] palabras = new String[0];	
		// texto must be at least longitud characters long and longitud at least 1, or the
		// substring calls throw.
		String textoAux =texto.substring(0, longitud-1);
		
		if (!texto.substring(longitud-1, longitud).equals("")) {
		  palabras = textoAux.split(" ");
		} 
		
		
		
		if(palabras.length > 0)
		{
			textoAux = "";
			// The bound length-2 skips the last two words, the second of which may have been cut
			// mid-word by the prefix; with two or fewer words the result is just " ..." after
			// trim.
			for(int i=0 ; i < palabras.length-2; i++)
	    	{
				textoAux = textoAux + palabras[i] + " ";
	    	}    	
		}

		return textoAux.trim() + " ...";
	}
	
	public static String GetNameMD5(String ico , String ext)
	{
		//MD5
		Encryption enc = new Encryption("ENCRYPTION_KEY_PLACEHOLDER");
		// The name is built by passing ico through encryptAsBase64 and then md5 on the same
		// Encryption instance, with ext appended unchanged.
		String sig=enc.encryptAsBase64(ico);
		sig = enc.md5(sig);
		return sig+ext;
	}
	
	public static void ReleaseImages(Bitmap imagen)
	{		
        imagen.recycle();
	}
	
	public static int TransformDpiToPixels(int dpi)
	{
		// Scales by get_Dpi()/160, so if get_Dpi returns 240, a value of 10 becomes 15; the int
		// cast truncates any fraction.
		return (int) (dpi * (Screen.getInstance().get_Dpi() / 160.0));
	}
	
	public static File GetExternalCacheDir(Context context)
	{
		File f = null;

		// Use getExternalCacheDir() method
		try {
		    // Looks up getExternalCacheDir by reflection, so the result is null, with a printed
		    // stack trace, when the method is missing or the call fails.
		    Method m = context.getClass().getMethod(
		            "getExternalCacheDir");
		    f = (File) m.invoke(context);
		} catch (NoSuchMethodException e) {
		    e.printStackTrace();
		} catch (InvocationTargetException e) {
		    e.printStackTrace();
		} catch (IllegalAccessException e) {
		    e.printStackTrace();
		}

		return f;
	}
	
	public static int GetHeightScreen(Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}
	
	public static int GetDimension(int valueBase)
	{
		// Maps low density to ×0.75, medium to ×1, high to ×1.5 and any other value to ×2; for
		// example, 40 at low density becomes 30.
		return (Screen.getInstance().get_Dpi()==DisplayMetrics.DENSITY_LOW)? (int) (valueBase * 0.75): (Screen.getInstance().get_Dpi()==DisplayMetrics.DENSITY_MEDIUM)? valueBase*1 : (Screen.getInstance().get_Dpi()==DisplayMetrics.DENSITY_HIGH)? (int) (valueBase * 1.5) : valueBase*2;
	}

	public static String CalculateEncryption(String value)
	{
    	Encryption senc =  new Encryption();
    	return senc.encryptftcws(value.getBytes(),"ENCRYPTION_KEY_PLACEHOLDER");
	}
	
	public static String ConvertStreamToString(java.io.InputStream is)
	    throws Exception {    
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));    
	    StringBuilder sb = new StringBuilder();    
	    String line = null;    
	    try {
	    	// readLine strips line terminators, so lines are joined with no separator between
	    	// them.
	    	while ((line = reader.readLine()) != null)       
	    		sb.append(line);    
	    } finally {
	    	// The caller's stream is closed even when reading throws.
	    	is.close();    
	    }
	    return sb.toString(); 
	}

	/**
	 * Decodes the file at path with the given options and closes it again.
	 */
	public static Bitmap DecodeFile(String path, BitmapFactory.Options options) throws IOException {
		FileInputStream stream = new FileInputStream(path);
		try {
			// decodeStream returns null for data it cannot decode; the finally block closes the
			// file stream in every case.
			return BitmapFactory.decodeStream(stream, null, options);
		} finally {
			stream.close();
		}
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		
		// getActiveNetworkInfo returns null when there is no active network, which counts as
		// offline.
		return netInfo != null && netInfo.isConnected();
	}
	
	public static Bitmap ResizeImageHeight(Context context, int resource)
	{
		// context must be a SherlockFragmentActivity or the cast throws; an action bar height of
		// 0, as before layout, falls back to 56.
		int actionBarHeight = (((SherlockFragmentActivity)context).getSupportActionBar().getHeight() == 0)?  56 : ((SherlockFragmentActivity)context).getSupportActionBar().getHeight();
		int heightHoritzontaThumbnails = (int) (context.getResources().getDimension(R.dimen.thumbmail_height) + 10);
		int heightScreen = Screen.getInstance().get_height(context) - actionBarHeight - heightHoritzontaThumbnails;
		int widthScreen = Screen.getInstance().get_width(context);
		return ResizeImageHeight(context, resource, heightScreen, widthScreen);		
	}
	
	public static Bitmap ResizeImageHeight(Context context, int resource, int heightImage, int widthImage)
	{		
		Bitmap mBitmap;
		
		try {
			
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the image dimensions into options, without allocating
			// pixels.
			options.inJustDecodeBounds =  true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			
			BitmapFactory.decodeResource(context.getResources(), resource, options);
			
			int REQUIRED_SIZE = heightImage;
			// Find the correct scale value. It should be the power of 2.
			int scale = 2;
			while (true) {
				// Doubles scale while both halved sampled sides still reach heightImage. For a
				// 2048×1536 image and a height of 300: at 2, 512 and 384 both reach 300, so scale
				// becomes 4; at 4, 256 is below 300, so the loop stops at 4.
				if ((options.outWidth / scale / 2) < REQUIRED_SIZE || (options.outHeight / scale / 2) < REQUIRED_SIZE) {
					break;
				}
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = scale;
			options2.inPreferredConfig = Bitmap.Config.RGB_565;
			
			mBitmap = BitmapFactory.decodeResource(context.getResources(), resource,options2);
			
			// The target size is taken from the full-size bounds, not from the sampled bitmap.
			double width = options.outWidth;
			double height = options.outHeight;
			double factorHeight = height / heightImage;
			double factorWidth = width / widthImage;
			
			
			if(height > heightImage || width > widthImage){
				
				//******Retain aspect ratio********************
				double factor = (factorWidth > factorHeight)? factorWidth :  factorHeight;
				width = (int)Math.round(width / factor);
				height = (int)Math.round(height / factor);
			}
	        
			// inSampleSize is at least 2, so an image that already fits both bounds is scaled back
			// up to its original dimensions here.
			mBitmap =  Bitmap.createScaledBitmap(mBitmap, (int)width, (int)height, true);	
			
		} catch (Exception e) {
			
			// Any exception in the decode or scale steps, such as a null bitmap from a failed
			// decode, yields null.
			mBitmap = null;
		}
		
        return mBitmap;
	}
}
