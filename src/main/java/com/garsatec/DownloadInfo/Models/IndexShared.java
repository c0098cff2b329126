package com.garsatec.DownloadInfo.Models;

/**
 * Lazy singleton holding the index of the publication being read. The first call creates an
 * empty index, and set_index replaces it for every caller.
 */
public class IndexShared {

	private static Index _index;

	private static boolean _indexExists = false;

	private static IndexShared _instance = null;

	public static IndexShared getInstance()
	{
		if (_instance == null)
		{
			_instance = new IndexShared();
			_index = new Index();
		}

		return _instance;
	}

	public Index get_index() {
		return _index;
	}

	public void set_index(Index _index) {
		IndexShared._index = _index;
	}

	public boolean isIndexExists() {
		return _indexExists;
	}

	public void setIndexExists(boolean indexExists) {
		IndexShared._indexExists = indexExists;
	}
}
