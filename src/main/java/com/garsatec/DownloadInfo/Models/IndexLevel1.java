/*
 * One first-level index entry read by Gson: its text, its page as a string, and its child entries,
 * null when absent.
 */
package com.garsatec.DownloadInfo.Models;

import java.util.ArrayList;

public class IndexLevel1 {

	private String Text;
	private String Page;
	private ArrayList<IndexLevel2> Title;

	public String getText() {
		return Text;
	}
	public String getPage() {
		return Page;
	}
	public ArrayList<IndexLevel2> getTitle() {
		return Title;
	}
}
