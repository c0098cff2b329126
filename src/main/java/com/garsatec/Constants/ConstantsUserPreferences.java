/*
 * Fixed names for the app's stored preferences, kept in one place so every reader and writer uses
 * the same text.
 */
package com.garsatec.Constants;

public class ConstantsUserPreferences {

	public static final String SHARED_PREFERENCES_NUMS = "PreferencesNums";
	public static final String SHARED_PREFERENCES_VIEWERTYPE_ISUNZIP = "PreferencesViewerTypeIsUnzip";
	public static final String SHARED_PREFERENCES_STYLES = "PreferencesStyles";
	public static final String SHARED_PREFERENCES_MARKERS = "PreferencesMarkers";
}
