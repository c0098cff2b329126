/*
 * A lazily created single holder of a static JSON object; the first getInstance call makes a new
 * JSON, and set_json replaces it for all callers.
 */
package com.garsatec.SharedObjects;

import com.garsatec.DownloadInfo.Models.JSON;

public class SharedJSON {

	private static JSON _json;
	
	private static SharedJSON _instance = null;
	
	public static SharedJSON getInstance()
	{
		if (_instance == null)
		{
			_instance = new SharedJSON();
			_json = new JSON();
		}
		
		return _instance;
	}

	public JSON get_json() {
		return _json;
	}

	public void set_json(JSON _json) {
		SharedJSON._json = _json;
	}
}
