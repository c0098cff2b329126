package com.garsatec.DownloadInfo;

import android.content.Context;

import com.garsatec.DownloadInfo.Models.Index;
import com.garsatec.DownloadInfo.Models.IndexShared;
import com.garsatec.Utils.Utilities;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;

public class LoadIndex {

	/**
	 * Reads "index.txt" of the publication's folder (cacheDir/Garsatec/<num>) into IndexShared. A
	 * publication with no index, or one that can't be read, leaves isIndexExists false.
	 */
	public void FillIndex(Context context, String num) {
		Index index = null;

		try {
			File file = new File(context.getCacheDir() + File.separator + "Garsatec" + File.separator + num + File.separator + "index.txt");
			if (file.exists())
				index = new Gson().fromJson(Utilities.ConvertStreamToString(new FileInputStream(file)), Index.class);
		} catch (Exception e) {
			index = null;
		}

		IndexShared.getInstance().setIndexExists(index != null);
		IndexShared.getInstance().set_index(index != null ? index : new Index());
	}
}
