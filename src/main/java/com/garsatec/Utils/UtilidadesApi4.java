package com.garsatec.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garsatec.Constants.Constants;

public class UtilidadesApi4 {
		
	/**
	 * Comprobamos si la característica (feature) está disponible
	 * @param ctx Contexto
	 * @param feature Característica
	 * @return boolean, true disponible, false en caso contrario
	 */
	public static boolean IsFeatureAvailable(Context ctx, String feature) {
	    PackageManager packageManager = ctx.getPackageManager();
	    boolean result = false;
	    
	    // Getting all feature available of the device through the PackageManager.
	    FeatureInfo[] featuresList = packageManager.getSystemAvailableFeatures();
	    for (FeatureInfo f : featuresList) {
	        if (f != null && f.name != null && f.name.equals(feature) )
	        	result = true;
	    }
	    
	    return result;
	}

	/**
	 * Deshabilitamos la aceleración por hardware en un contenedor de imagen (ImageView)
	 * @param image ImageView
	 */
	@SuppressLint("NewApi")
	public static void DisableImageViewAccelerationHardware(ImageView image) {
		// 0 means not yet known; the SDK level is cached on first use.
		if (Constants.FirmwareVersion == 0)
			Constants.FirmwareVersion = Build.VERSION.SDK_INT;
		
		// setLayerType exists only from Honeycomb on, so older devices skip it. A software layer
		// turns off hardware drawing for this view only.
		if (Constants.FirmwareVersion >= Build.VERSION_CODES.HONEYCOMB)
			image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	/**
	 * Deshabilitamos la aceleración por hardware en un contenedor boton (Button)
	 * @param btn Button
	 */
	@SuppressLint("NewApi")
	public static void DisableButtonAccelerationHardware(Button btn) {
		if (Constants.FirmwareVersion == 0)
			Constants.FirmwareVersion = Build.VERSION.SDK_INT;
		
		if (Constants.FirmwareVersion >= Build.VERSION_CODES.HONEYCOMB)
			btn.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
