package com.garsatec.Constants;

public class ConstantsPageViewer {

	/**
	 * FragmentIndex opens its groups expanded when true.
	 */
	public static boolean ExpandIndex = true;

	/**
	 * Request code of the gallery in both viewers.
	 */
	public static final int PageViwer_GalleryReturnCode = 100;
}
