package com.garsatec.DownloadInfo;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a publication's zip off the main thread and unpacks its entries flat into the folder.
 * The delegate hears BeforeDownloadZip on Start, DownloadingZip from the download thread, and
 * DownloadZipOk or DownloadZipError on the thread that created this object.
 */
public class DownloadZip {

	public interface DownloadZipDelegate {
		public void BeforeDownloadZip();
		public void DownloadingZip(int downloadPercent);
		public void DownloadZipOk();
		public void DownloadZipError();
	}
	public DownloadZipDelegate delegate;

	public int _downloadPercent = 0;

	private String _url;
	private String _folder;
	private Handler _handler = new Handler();
	/**
	 * The running download; a thread that is no longer this one has been cancelled and reports
	 * nothing.
	 */
	private volatile DownloadThread _thread;

	public DownloadZip(Context context, String url, String folder) {
		_url = url;
		_folder = folder;
	}

	public void Start() {
		_downloadPercent = 0;
		if (delegate != null)
			delegate.BeforeDownloadZip();

		_thread = new DownloadThread();
		_thread.start();
	}

	public void CancelDownload() {
		DownloadThread thread = _thread;
		_thread = null;
		if (thread != null)
			thread.disconnect();

		if (delegate != null)
			delegate.DownloadZipError();
	}

	private void Finish(final DownloadThread thread, final boolean ok) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (thread != _thread)
					return;
				_thread = null;

				if (delegate != null) {
					if (ok)
						delegate.DownloadZipOk();
					else
						delegate.DownloadZipError();
				}
			}
		});
	}

	private class DownloadThread extends Thread {
		private HttpURLConnection _connection;

		public void run() {
			boolean ok = false;
			File zip = new File(_folder + ".zip");

			try {
				_connection = (HttpURLConnection) new URL(_url).openConnection();

				// A download cancelled while connecting makes no folder again.
				if (_connection.getResponseCode() == HttpURLConnection.HTTP_OK && _thread == this) {
					int length = _connection.getContentLength();
					long total = 0;
					byte[] buffer = new byte[8192];
					int read;

					new File(_folder).mkdirs();
					InputStream in = _connection.getInputStream();
					OutputStream out = new FileOutputStream(zip);
					while (_thread == this && (read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						total += read;
						if (length > 0 && total * 100 / length != _downloadPercent) {
							_downloadPercent = (int) (total * 100 / length);
							if (delegate != null)
								delegate.DownloadingZip(_downloadPercent);
						}
					}
					out.close();
					in.close();

					// Entries unpack flat: any folder in an entry's name is dropped.
					ZipInputStream zin = new ZipInputStream(new FileInputStream(zip));
					ZipEntry entry;
					int entries = 0;
					while (_thread == this && (entry = zin.getNextEntry()) != null) {
						entries++;
						if (entry.isDirectory())
							continue;
						out = new FileOutputStream(new File(_folder, new File(entry.getName()).getName()));
						while ((read = zin.read(buffer)) != -1)
							out.write(buffer, 0, read);
						out.close();
					}
					zin.close();

					// A body that is no zip gives no entry at all.
					ok = _thread == this && entries > 0;
				}
			} catch (Exception e) {
				ok = false;
			}

			zip.delete();
			Finish(this, ok);
		}

		public void disconnect() {
			if (_connection != null)
				_connection.disconnect();
		}
	}
}
