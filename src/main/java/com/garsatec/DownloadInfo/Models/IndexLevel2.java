/*
 * A second-level index entry: its text and page, both strings.
 */
package com.garsatec.DownloadInfo.Models;

public class IndexLevel2 {

	private String Text;
	private String Page;

	public String getText() {
		return Text;
	}
	public String getPage() {
		return Page;
	}
}
