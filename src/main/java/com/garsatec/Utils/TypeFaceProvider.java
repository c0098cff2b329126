package com.garsatec.Utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces by family: none gives the default, a family name the font of that name in the assets,
 * loaded once.
 */
public class TypeFaceProvider {

	private static HashMap<String, Typeface> _typefaces = new HashMap<String, Typeface>();

	public static Typeface getTypeFace(Context context, String family) {
		if (family == null || family.equals(""))
			return Typeface.DEFAULT;

		if (!_typefaces.containsKey(family))
			_typefaces.put(family, Typeface.createFromAsset(context.getAssets(), family));

		return _typefaces.get(family);
	}
}
