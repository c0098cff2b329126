/*
 * Static preference store backed by SharedPreferences files: downloaded publication numbers, the
 * viewer's unzip flag, the background colour resource and page bookmarks. Publication numbers and
 * bookmarks are cached in static fields. LoadPreferencesNumsPublication and LoadMarkers must run
 * before the methods that read those fields. Each change rewrites the whole stored value and
 * commits it. Numbers are kept as one string of quoted tokens such as 'A''B'. Bookmarks are kept
 * as a list with one entry per publication, "number#imagesPath#'p1''p2'", and the entries are
 * joined with | when saved.
 */
package com.garsatec.UserPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsatec.Constants.ConstantsUserPreferences;
import com.garsatec.R;

import java.util.ArrayList;

public final class UserPreferences 
{
	public static boolean appAreInfoLoaded = false;
	
	/**
	 * Set by LoadPreferencesNumsPublication; the save, delete and exist methods use this in-memory
	 * copy.
	 */
	private static String _Nums;
	public static void SavePreferencesNumsPublication(Context context,String titleNum )
	{
		// There is no duplicate check. Saving a number twice stores two tokens, and a single
		// delete removes both, because replace removes every occurrence.
		_Nums = _Nums + "'" + titleNum + "'";
		SharedPreferences settings = context.getSharedPreferences(ConstantsUserPreferences.SHARED_PREFERENCES_NUMS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("NUMS", _Nums);
		editor.commit();
	}
	
	public static void DeletePreferencesNumsPublication(Context context,String titleNum )
	{
		_Nums = _Nums.replace("'" + titleNum + "'", "");
		SharedPreferences settings = context.getSharedPreferences(ConstantsUserPreferences.SHARED_PREFERENCES_NUMS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("NUMS", _Nums);
		editor.commit();
	}
	
	private static String _PublicationNumberDowloading = "";
	
	public static String get_PublicationNumberDowloading() {
		return _PublicationNumberDowloading;
	}
	public static void set_PublicationNumberDowloading(
			String _PublicationNumberDowloading) {
		UserPreferences._PublicationNumberDowloading = _PublicationNumberDowloading;
	}
	
	public static boolean ExistNumsPublication(Context context,String textNum )
	{
        
		// The surrounding quotes make the match exact per token, so "12" does not match a stored
		// '123'.
		return ((_Nums.indexOf("'" + textNum + "'")>-1)?true:false);	
	}
	
	public static void LoadPreferencesNumsPublication(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(ConstantsUserPreferences.SHARED_PREFERENCES_NUMS, Context.MODE_PRIVATE);
		_Nums = settings.getString("NUMS", "");
	}
	
	public static void SaveViewerTypeIsUnzipInfo(Context context, boolean IsUnzip)
	{
		SharedPreferences settings = context.getSharedPreferences(ConstantsUserPreferences.SHARED_PREFERENCES_VIEWERTYPE_ISUNZIP, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Isunzip", IsUnzip);
		editor.commit();
	}
	
	public static boolean LoadViewerTypeIsUnzipInfo(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(ConstantsUserPreferences.SHARED_PREFERENCES_VIEWERTYPE_ISUNZIP, Context.MODE_PRIVATE);
		return settings.getBoolean("Isunzip", false);
	}
	
	public static void SavePreferencesStyles(Context context, int backgroundResource)
	{
		SharedPreferences settings = context.getSharedPreferences(ConstantsUserPreferences.SHARED_PREFERENCES_STYLES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("BackgroundColor", backgroundResource);
		editor.commit();
	}
	
	public static int LoadPreferencesStyles(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(ConstantsUserPreferences.SHARED_PREFERENCES_STYLES, Context.MODE_PRIVATE);
		// -1 means nothing was saved; any value of -1 or less falls back to
		// R.color.ColorBackground1.
		int result = settings.getInt("BackgroundColor", -1);
		if(result <= -1)
		{
			result = R.color.ColorBackground1;
		}
		return result;
	}
	
	
	/**
	 * One string per publication in the form number#imagesPath#'page''page'. It is created by
	 * LoadMarkers and read or changed by the marker methods.
	 */
	private static ArrayList<String> _Markers;
    private static void SaveMarkers(Context context)
	{
    	String result="";
		SharedPreferences settings = context.getSharedPreferences(ConstantsUserPreferences.SHARED_PREFERENCES_MARKERS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Entries are joined with | and no trailing separator. An empty list stores "", which
		// LoadMarkers reads back as no bookmarks.
		for(int i=0; i<_Markers.size(); i++)
		{
			result = result + _Markers.get(i);
			if(i < _Markers.size() -1)
			{
				result = result + "|";
			}
		}
		editor.putString("Markers", result);
		editor.commit();
	}
	
	public static void LoadMarkers(Context context)
	{
		String result="";
		if(_Markers == null )
		{
			_Markers = new ArrayList<String>(); 
		}
		SharedPreferences settings = context.getSharedPreferences(ConstantsUserPreferences.SHARED_PREFERENCES_MARKERS, Context.MODE_PRIVATE);
		if(settings != null)
		{
		  result = settings.getString("Markers", "");
		}
		
		// An empty string means no bookmarks were saved. The | is escaped because split takes a
		// regular expression.
		if(!result.equals(""))
		{
			String[] arrMarkers = result.split("\\|");
			for(int i=0; i<arrMarkers.length; i++)
			{
				_Markers.add(arrMarkers[i]);
			} 
		}
	}
	
	/**
	 * Splits each entry on #. An entry whose page part is gone is skipped. In the page part,
	 * "'3''7'" becomes "'3'|'7'", which is split, stripped of quotes and parsed. Labels show
	 * page+1, so stored page 3 appears as "Pag.4". With getAllData, the label is followed by
	 * |number|page|imagesPath. Each entry is visited, because found is never set.
	 */
	public static ArrayList<String> getMarkers(boolean getAllData)
	{
		 boolean found=false;
		 ArrayList<String> markers = new ArrayList<String>();
		 
		 for(int i=0; !found && i<_Markers.size(); i++)
		 {
			 String numPub = _Markers.get(i).split("\\#")[0];			 
			 String pathImages = _Markers.get(i).split("\\#")[1];
			 if(_Markers.get(i).split("\\#").length > 2)
			 {
				 String[] pages = _Markers.get(i).split("\\#")[2].replace("''", "'|'").split("\\|");
				 for(int j=0; j<pages.length; j++)
				 {
					 int page = Integer.parseInt(pages[j].replace("'", ""));
					 if(getAllData)
					 {
						 markers.add("Num." + numPub + " - Pag." + (page+1)+"|"+numPub + "|"+page+"|"+pathImages);
					 }
					 else
					 {
						 markers.add("Num." + numPub + " - Pag." + (page+1)); 
					 }
					 
				 }
			 }
		 }
		 return markers;
	}
	
	public static boolean IsMarkerPage(String numPublication, int page)
	{
		boolean found=false;
		
		// Looks only at entries starting with "number#". The quoted token makes page '1' not match
		// '12'. The loop stops at the first entry that contains the page.
		for(int i=0; !found && i<_Markers.size(); i++)
		{
			if(_Markers.get(i).startsWith(numPublication+"#"))
			{
				if(_Markers.get(i).indexOf("'"+page+"'")>-1)
				{
					found=true;
				}
				else
				{
					found = false;
				}
			}
		}
		
		return found;
	}
	
	public static void AddMarkerPage(Context context, String numPublication, int page, String imagesPath)
	{
		boolean found=false;
		int i=0;
		// i is declared outside the loop, so when no entry matches it equals the list size and the
		// new entry is appended at the end.
		for(; !found && i<_Markers.size(); i++)
 		{
 			if(_Markers.get(i).startsWith(numPublication+"#"))
 			{
 				found=true;
 				String aux = _Markers.get(i);
 				// The page is appended even if its token is already present.
 				aux = aux + "'" + page + "'";
 				_Markers.set(i, aux);
 			}
 		}
		
		if(!found)
 		{
 			String aux = numPublication+"#"+imagesPath+"#"+"'" + page + "'";
 			_Markers.add(i, aux); 
 		}
		SaveMarkers(context);
	}
	
	public static void RemoveMarkerPage(Context context, String numPublication,int page)
	{
		
		boolean found=false;
		
		for(int i=0; !found && i<_Markers.size(); i++)
 		{
 			if(_Markers.get(i).startsWith(numPublication+"#"))
 			{
 				found=true;
 				String aux = _Markers.get(i);
 				// Removes every occurrence of the quoted page. If no quote is left, the entry has
 				// no pages and is dropped, e.g. "5#/img#'3'" without page 3 is deleted.
 				aux = aux.replace("'" + page + "'", "");
 				_Markers.set(i, aux);
 				
 				if(_Markers.get(i).indexOf("'") == -1)
 				{
 					// Removing during the loop is fine because found ends the loop straight after.
 					_Markers.remove(i);
 				}
 			}
 		}
		
		SaveMarkers(context);
	}
	
	public static void RemovepublicationMarkers(Context context, String numPublication)
	{
		
		boolean found=false;
		
		// Only the first entry for the publication is removed before the loop stops.
		for(int i=0; !found && i<_Markers.size(); i++)
 		{
 			if(_Markers.get(i).startsWith(numPublication+"#"))
 			{
 				found=true;
 				_Markers.remove(i);
 			}
 		}
		
		SaveMarkers(context);
	}
}
