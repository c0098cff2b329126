package com.garsatec.DownloadInfo.Models;

import java.util.ArrayList;

/**
 * The regions of a page, read with Gson from "<page>-regions.txt" as RegionsSupport wraps it.
 */
public class Regions {

	private ArrayList<Region> List;

	public ArrayList<Region> getList() {
		return List;
	}

	public static class Region {
		private String X;
		private String Y;
		private Data Data;

		public String getX() {
			return X;
		}
		public String getY() {
			return Y;
		}
		public Data getData() {
			return Data;
		}
	}

	public static class Data {
		private String Url;

		public String getUrl() {
			return Url;
		}
	}
}
