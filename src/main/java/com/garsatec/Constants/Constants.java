package com.garsatec.Constants;

import android.content.Context;

import com.garsatec.R;

public class Constants {

	public enum Orientation { PORTRAIT, LANDSCAPE }

	/**
	 * SDK level of the device; 0 until UtilidadesApi4 stores it.
	 */
	public static int FirmwareVersion = 0;

	/**
	 * Every server address starts from the server setting (R.string.server_url).
	 */
	public static String getUrlServer(Context context) {
		return context.getString(R.string.server_url);
	}

	public static String getUrlInfo(Context context) {
		return getUrlServer(context) + "info.html";
	}

	public static String getUrlPublications(Context context) {
		return getUrlServer(context) + "publications";
	}
}
