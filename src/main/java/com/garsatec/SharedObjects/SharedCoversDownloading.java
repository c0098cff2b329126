/*
 * A lazily created, process-wide holder of one static map from Integer keys to DownloadZip
 * objects. The first getInstance call creates both the instance and an empty map. Because the
 * field is static, set_listDownloadCovers replaces the map for every caller.
 */
package com.garsatec.SharedObjects;

import android.annotation.SuppressLint;

import com.garsatec.DownloadInfo.DownloadZip;

import java.util.HashMap;

public class SharedCoversDownloading {
	
	private static HashMap<Integer, DownloadZip> _listDownloadCovers;
	
	private static SharedCoversDownloading _instance = null;
	
	@SuppressLint("UseSparseArrays")
	public static SharedCoversDownloading getInstance()
	{
		if (_instance == null)
		{
			_instance = new SharedCoversDownloading();
			_listDownloadCovers = new HashMap<Integer, DownloadZip>();
		}
		
		return _instance;
	}

	public HashMap<Integer, DownloadZip> get_listDownloadCovers() {
		return _listDownloadCovers;
	}

	public void set_listDownloadCovers(HashMap<Integer, DownloadZip> _listDownloadCovers) {
		SharedCoversDownloading._listDownloadCovers = _listDownloadCovers;
	}
	
	
}
