package com.garsatec.DownloadInfo.Models;

import java.util.ArrayList;

/**
 * A publication's index, read with Gson from its "index.txt".
 */
public class Index {

	private ArrayList<IndexLevel1> Title = new ArrayList<IndexLevel1>();

	public ArrayList<IndexLevel1> getTitle() {
		return Title;
	}
}
