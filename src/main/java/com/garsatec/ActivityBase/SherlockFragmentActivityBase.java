package com.garsatec.ActivityBase;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.garsatec.Utils.Screen;

/**
 * Base of the app's screens: fills Screen (width, height, dpi) before the subclass builds its
 * views, since the page views size themselves from it.
 */
public class SherlockFragmentActivityBase extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Recuperar resolucion pantalla
		RecuperarResolucionPantalla();
	}

	protected void RecuperarResolucionPantalla() {

		// Recuperar dimensiones de la pantalla.

		DisplayMetrics dm = new DisplayMetrics();
		// Keeps the shared Screen values in step with the current orientation and density.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Screen.getInstance().set_height(dm.heightPixels);
		Screen.getInstance().set_width(dm.widthPixels);
		Screen.getInstance().set_Dpi(dm.densityDpi);
	}
}
