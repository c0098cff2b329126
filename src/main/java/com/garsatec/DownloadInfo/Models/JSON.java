package com.garsatec.DownloadInfo.Models;

import java.util.ArrayList;

/**
 * The catalogue, read with Gson from the "d" object of the server's answer.
 */
public class JSON {

	private ArrayList<Publication> List = new ArrayList<Publication>();

	public ArrayList<Publication> getList() {
		return List;
	}

	public static class Publication {
		private String Num;
		private String Cover;
		private String Pdf;

		public String getNum() {
			return Num;
		}
		public String getCover() {
			return Cover;
		}
		public String getPdf() {
			return Pdf;
		}
	}
}
