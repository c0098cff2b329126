/*
 * Shows images in ImageViews from a local file, from a cache file named after the URL, or by
 * downloading them one at a time. Every load overload ends in the full load, which calls get to
 * try the cache; on a miss it shows the spinner and queue adds a Group, and loadNext takes entries
 * one by one, reading cached files at once or starting a DownloadThread. The thread decodes and
 * optionally saves the image, then posts onLoad, which scales, optionally rounds and shows it,
 * clears _busy and calls loadNext again. _context, _thread and _busy are shared by all these
 * steps.
 */
package com.garsatec.Utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsatec.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class ImageLoader extends Application {
	private static ImageLoader _instance;

	/**
	 * Set by most public entry points and read by UpdatePhoto, get, loadNext and SaveCache, so it
	 * must be set before get or a queued load runs.
	 */
	private Context _context;
	
	/**
	 * The download in flight; onLoad reads its Group from here, and cancel sets it to null.
	 */
	private DownloadThread _thread;
	private Queue _queue = new LinkedList();
	/**
	 * True from the moment loadNext takes an entry until that entry is shown from cache or onLoad
	 * runs, so at most one download runs at a time.
	 */
	private boolean _busy = false;
	
	private int Ancho;
	private int Alto;
	private boolean Redondear;

	/**
	 * Devuelve la instancia (singleton)
	 * 
	 * @retun La instancia
	 */
	public static ImageLoader getInstance() {
		if (_instance == null)
			_instance = new ImageLoader();

		return _instance;
	}

	private ImageLoader() {
	}

	/**
	 * Posts to the UI thread through runOnUiThread, so _context must be an Activity at this point
	 * or the cast throws.
	 */
	private void UpdatePhoto(final ImageView image, final Bitmap img) {
		((Activity) _context).runOnUiThread(new Runnable() {
			public void run() {
				image.setVisibility(ImageView.VISIBLE);
				image.setImageBitmap(img);
			}
		});
	}

	/**
	 * Obtenemos el nombre del fichero de la imagen en caché
	 * 
	 * @param context
	 *            Contexto
	 * @param url
	 *            URL
	 * @param ancho
	 *            Ancho
	 * @param alto
	 *            Alto
	 */
	public String getNameImageCache(Context context, String url, int ancho,
			int alto) {
		// Storing the context is a side effect of this call; ancho and alto do not change the
		// name, which uses the same md5-plus-".jpg" scheme as get, loadNext and SaveCache.
		_context = context;

		Encryption enc = new Encryption("ENCRYPTION_KEY");
		return enc.md5(url) + ".jpg";
	}

	/**
	 * Importamos una imagen a una vista RelativeLayout
	 * 
	 * @param image
	 *            Contenedor RelativeLayout
	 * @param path
	 *            Ruta de la imagen
	 * @param ancho
	 *            Ancho
	 * @param alto
	 *            Alto
	 * @param context
	 *            Contexto
	 */
	public void LoadImageLocal(RelativeLayout image, String path, int ancho,
			int alto, Context context) {
		_context = context;
		// The layout must contain the HttpImage, HttpImageSpinner and HttpImageNoPhoto children;
		// the image is shown and both helpers are hidden.
		Bitmap img = Escalar(path, ancho, alto, true);
		UpdatePhoto((ImageView) image.findViewById(R.id.HttpImage), img);

		((ProgressBar) image.findViewById(R.id.HttpImageSpinner))
				.setVisibility(ProgressBar.INVISIBLE);
		((TextView) image.findViewById(R.id.HttpImageNoPhoto))
				.setVisibility(TextView.INVISIBLE);
	}
	public Bitmap LoadImageLocal(String path, int ancho, int alto) {
		return Escalar(path, ancho, alto, true); 
	}
	/**
	 * Importamos una imagen desde el caché a un ImageView
	 * 
	 * @param image
	 *            Contenedor ImageView
	 * @param filename
	 *            Nombre de fichero de la imagen
	 * @param ancho
	 *            Ancho
	 * @param alto
	 *            Alto
	 * @param context
	 *            Contexto
	 */
	public void LoadImageCache(ImageView image, String filename, int ancho,
			int alto, Context context) {
		Bitmap img = LoadImageCache(filename, ancho, alto, context);

		UpdatePhoto(image, img);
	}

	public Bitmap LoadImageCache(String filename, int ancho, int alto,
			Context context) {
		Bitmap img = null;
		_context = context;
		// The directory is chosen the same way SaveCache chooses it: the external cache directory
		// when CacheHandler says to save to SD, the app cache directory otherwise.
		if (CacheHandler.getInstance().isSaveSD())
			img = Escalar(Utilities.GetExternalCacheDir(_context).getPath() + "/" + filename,
					ancho, alto, true);
		else
			img = Escalar(_context.getCacheDir() + "/" + filename, ancho,
					alto, true);
		return img;
	}

	/**
	 * Obtenemos una imagen url y se importa a un ImageView
	 * 
	 * @param imageView
	 *            ImageView
	 * @param url
	 *            URL de la imagen
	 * @return Boolean, true si se pudo obtener (caché), false en la descarga
	 */
	public Boolean get(ImageView imageView, String url,
			boolean Redondear, int ancho, int alto, boolean scaleAlways) {
		// Only checks the cache and never downloads; false means the caller must queue the URL.
		// The Redondear parameter hides the field of the same name.
		Boolean ret = false;
		Encryption enc = new Encryption("ENCRYPTION_KEY");
		String filename = enc.md5(url) + ".jpg";

		if (filename != null && CacheHandler.getInstance().IsCached(filename, _context)) {
			ret = true;
			if (Redondear)
				UpdatePhoto(imageView, getRoundedCornerBitmap(LoadImageCache(filename, ancho, alto, _context)));
			else
				LoadImageCache(imageView, filename, ancho, alto, _context); 
			
		}

		return ret;
	}

	public void load(ImageView image, String url, int ancho, int alto,
			boolean redondear, Context context) {
		// Defaults cache to false.
		load(image, url, false, ancho, alto, redondear, context);
	}

	public void load(ImageView image, String url, boolean cache, int ancho,
			int alto, boolean redondear, Context context) {
		// No spinner or noPhoto view, scaleAlways false, and the noPhoto text size is half the
		// height.
		load(image, null, null, url, cache, ancho, alto, redondear,
				false, alto / 2, context);
	}

	public void load(RelativeLayout image, String url, boolean cache,
			int ancho, int alto, boolean redondear, boolean scaleAlways,
			int noPhotoSIze, Context context) {
		// Passes scaleAlways as true to the full load.
		load((ImageView) image.findViewById(R.id.HttpImage),
				(ProgressBar) image.findViewById(R.id.HttpImageSpinner),
				(TextView) image.findViewById(R.id.HttpImageNoPhoto), url,
				cache, ancho, alto, redondear, true, noPhotoSIze, context);
	}

	public void load(ImageView image, String url, boolean cache, int ancho,
			int alto, boolean redondear, boolean scaleAlways, Context context) {
		load(image, null, null, url, cache, ancho, alto, redondear,
				scaleAlways, alto / 2, context);
	}

	public void load(ImageView imageView, ProgressBar spinner,
			TextView noPhoto, String url, boolean cache, int ancho, int alto,
			boolean redondear, boolean scaleAlways, int noPhotoSize,
			Context context) {
		try {
			_context = context;
			// get reads _context, which is why it is assigned just before.
			Boolean imgLoaded = get(imageView, url, redondear, ancho, alto,
					scaleAlways);

			if (imgLoaded) {
				imageView.setVisibility(ImageView.VISIBLE);
				if (spinner != null)
					spinner.setVisibility(ProgressBar.GONE);
			} else {
				// The noPhoto text is prepared but kept GONE while the download is pending; onLoad
				// makes it visible if the download fails.
				if (noPhoto != null) {
					noPhoto.setText("No foto");
					
					noPhoto.setTextSize(noPhotoSize);
					noPhoto.setVisibility(TextView.GONE);
				}
				// The view is hidden and the spinner shown until onLoad replaces them.
				imageView.setVisibility(ImageView.INVISIBLE);
				if (spinner != null)
					spinner.setVisibility(ProgressBar.VISIBLE);
				queue(imageView, url, cache, ancho, alto, redondear,
						scaleAlways, spinner, noPhoto);
			}
		} catch (Exception ex) {
			if (imageView != null)
				imageView.setVisibility(ImageView.GONE);
			if (spinner != null)
				spinner.setVisibility(ProgressBar.GONE);
			if (noPhoto != null)
				noPhoto.setVisibility(TextView.VISIBLE);
		} catch (OutOfMemoryError oe) {
			if (imageView != null)
				imageView.setVisibility(ImageView.GONE);
			if (spinner != null)
				spinner.setVisibility(ProgressBar.GONE);
			if (noPhoto != null)
				noPhoto.setVisibility(TextView.VISIBLE);
		}
	}

	public void queue(ImageView image, String url, boolean cache, int ancho,
			int alto, boolean redondear, boolean scaleAlways,
			ProgressBar spinner, TextView noPhoto) {
		// If already in queue, remove it (only one (req) is shown at any given
		// time)
		Iterator it = _queue.iterator();

		if (image != null) {
			while (it.hasNext()) {
				Group group = (Group) it.next();
				// Only the image branch is shown here: a pending request for the same ImageView is
				// dropped, so a reused view receives just its newest URL.
				if (group.image.equals(image)) {
					it.remove();
					break;
				}
			}
		} else if (url != null) {
			while (it.hasNext()) {
				String _url = (String) it.next();
				if (_url.equals(url)) {
					it.remove();
					break;
				}
			}
		}

		// localPath starts empty and bitmap null; the download thread fills them in.
		_queue
				.add(new Group(image, url, "", null, cache, ancho, alto,
						redondear, scaleAlways, spinner, noPhoto));

		// Starts this entry at once only if nothing is in flight; otherwise it waits until onLoad
		// calls loadNext.
		loadNext();
	}

	public void clearQueue() {
		// Only the pending entries are dropped; a download already running still finishes and
		// calls onLoad.
		_queue = new LinkedList();
	}

	public void clearCache() {
	}

	public void cancel() {
		clearQueue();

		// disconnect does nothing, so a running thread still posts its callback; onLoad then finds
		// _thread null, shows nothing, and clears _busy, which keeps new entries waiting until
		// then.
		if (_thread != null) {
			_thread.disconnect();
			_thread = null;
		}
	}

	public void setMissingBitmap(Bitmap bitmap) {
	}

	/*
	 * ------------------------- PRIVATE -------------------------
	 */

	private void loadNext() {
		Iterator<?> it = _queue.iterator();

		if (!_busy && it.hasNext()) {
			_busy = true;

			Group group = (Group) it.next();

			// Removed before processing so queue() no longer finds it as a pending entry for its
			// view.
			it.remove();
			Encryption enc = new Encryption("ENCRYPTION_KEY");
			String filename = enc.md5(group.url) + ".jpg";

			// Cache hits are shown synchronously and the recursion moves to the next entry, one
			// call level per consecutive cached entry.
			if (CacheHandler.getInstance().IsCached(filename, _context)) {
				LoadImageCache(group.image, filename, group.ancho,
						group.alto, _context);
				_busy = false;
				loadNext();
			} else {
				_thread = new DownloadThread(group);
				_thread.start();
			}
		}
	}

	private void onLoad() {
		Bitmap img = null;
		
		// Null after cancel(); the display is skipped but _busy is still cleared and the queue
		// continues below.
		if (_thread != null) {
			Group group = _thread.group;

			if (group.spinner != null)
				group.spinner.setVisibility(ProgressBar.GONE);

			group.image.setVisibility(ImageView.VISIBLE);
			
			if (group.bitmap != null) {
				if (group.image != null) {					
					img = Escalar(group.localPath, group.ancho, group.alto, group.scaleAlways);
					// With no cache file (cache off, or the save failed) the downloaded bitmap is
					// scaled instead.
					if (img == null)
						img = Escalar(group.bitmap, group.ancho, group.alto);

					if (!group.redondear) {
						group.image.setImageBitmap(img);
					} else {
						group.image.setImageBitmap(getRoundedCornerBitmap(img));
					}
				}
			} else {
				// A failed download is shown as noPhoto only when the request carries a noPhoto
				// view; otherwise the image view stays as set above.
				if (group.image != null && group.noPhoto != null) {
					if (group.image != null)
						group.image.setVisibility(ImageView.GONE);
					if (group.spinner != null)
						group.spinner.setVisibility(ProgressBar.GONE);
					if (group.noPhoto != null)
						group.noPhoto.setVisibility(TextView.VISIBLE);
				}
			}
		}

		// Releasing _busy here is what lets loadNext start the next queued download.
		_thread = null;
		_busy = false;

		loadNext();
	}

	public Bitmap Escalar(Bitmap img, int ancho, int alto) {
		Bitmap retbitmap = null;
		try {
			// Scales only when the image is at least ancho by alto; a smaller image is returned
			// unchanged, and any exception, such as a null img, returns null.
			if (img.getHeight() >= alto && img.getWidth() >= ancho) {
				if (img.getWidth() < img.getHeight()) // Retrato
				{
					// Portrait keeps the width and follows the aspect ratio: 800x1200 with ancho
					// 200 gives scale 0.25 and a 200x300 result.
					float scale = ((float) ancho)
							/ img.getWidth();
					alto = (int) (scale * img.getHeight());
				} else if (img.getWidth() > img.getHeight()) // Paisaje
				{
					// Landscape keeps the height: 1200x800 with alto 300 gives scale 0.375 and a
					// 450x300 result. A square image is stretched to exactly ancho by alto.
					float scale = ((float) alto)
							/ img.getHeight();
					ancho = (int) (scale * img.getWidth());
				}
				// else es el mismo lado

				retbitmap = Bitmap.createScaledBitmap(img, ancho, alto, true);
			} else
				retbitmap = img;

		}
		catch (Exception ex) {
			
		}
		return retbitmap;
	}

	private Bitmap Escalar(String path, int ancho, int alto, boolean scaleAlways){
		Bitmap mBitmap = null;
		// An empty path returns null without touching the disk; path must not be null.
		if (!path.equals(""))
			mBitmap = ResizeImage(path, ancho, alto, scaleAlways);
		else
			mBitmap = null;
		
		return mBitmap;
	}
	
	/*
	 * ------------------------- GETTERS AND SETTERS -------------------------
	 */
	public void setAlto(int alto) {
		Alto = alto;
	}

	public int getAlto() {
		return Alto;
	}

	public void setAncho(int ancho) {
		Ancho = ancho;
	}

	public int getAncho() {
		return Ancho;
	}

	public void setRedondear(boolean redondear) {
		Redondear = redondear;
	}

	public boolean isRedondear() {
		return Redondear;
	}

	/**
	 * Redondeamos los bordes de la imagen
	 * 
	 * @param bitmap
	 *            Imagen
	 * @return Bitmap de la imagen con los bordes redondeados
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// The output is ARGB_8888 so the cut-off corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 3f;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// Draws an opaque rounded rectangle with a 3 px corner radius; only its alpha matters for
		// the next step.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the source pixels only where the rectangle was drawn, so the image comes
		// out with rounded, transparent corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/*
	 * ------------------------- SYNC STUFF -------------------------
	 */

	private class Group {
		public ImageView image;
		public String url;
		public String localPath;
		public Bitmap bitmap;
		public boolean cache;
		public int ancho;
		public int alto;
		public boolean redondear;
		public boolean scaleAlways;
		public ProgressBar spinner;
		public TextView noPhoto;

		public Group(ImageView image, String url, String localPath,
				Bitmap bitmap, boolean cache, int ancho, int alto,
				boolean redondear, boolean scaleAlways, ProgressBar spinner,
				TextView noPhoto) {
			this.image = image;
			this.url = url;
			this.localPath = localPath;
			this.bitmap = bitmap;
			this.cache = cache;
			this.ancho = ancho;
			this.alto = alto;
			this.redondear = redondear;
			this.scaleAlways = scaleAlways;
			this.spinner = spinner;
			this.noPhoto = noPhoto;
		}
		
		public void SaveCache() {
			// Cache image for next time
			FileOutputStream fos = null;
			try {
				Encryption enc = new Encryption("ENCRYPTION_KEY");
				String filename = enc.md5(url) + ".jpg";
				
				// Picks the same directory as LoadImageCache, so a later load of this URL can read
				// the file; localPath is set before opening the file, so it keeps the path even if
				// writing fails.
				if (CacheHandler.getInstance().isSaveSD())
					localPath = Utilities.GetExternalCacheDir(_context).getPath() + "/" + filename;
				else
					localPath = _context.getCacheDir().getPath() + "/"
						+ filename;
				fos = new FileOutputStream(new File(localPath));
				// Saved as JPEG at quality 100.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (IOException e) {
				try {
					if (fos != null)
						fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} finally {
				try {
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class PatchInputStream extends FilterInputStream {
		public PatchInputStream(InputStream in) {
			super(in);
		}

		/**
		 * A single skip on the wrapped stream may skip fewer bytes than asked; this keeps skipping
		 * until n bytes are skipped or a call skips none, and returns the total, which can be less
		 * than n.
		 */
		public long skip(long n) throws IOException {
			long total = 0L;
			while (total < n) {
				long skipped = in.skip(n - total);
				if (skipped == 0L)
					break;
				total += skipped;
			}
			return total;
		}
	}

	private class DownloadThread extends Thread {
		public Group group;

		/**
		 * A Handler built with no arguments is tied to the Looper of the thread that constructs
		 * this object, loadNext's caller, so onLoad runs there and not on the download thread.
		 */
		final Handler threadHandler = new Handler();

		final Runnable threadCallback = new Runnable() {
			public void run() {
				onLoad();
			}
		};

		public DownloadThread(Group group) {
			this.group = group;
		}

		public void run() {
			InputStream inStream = null;

			try {
				inStream = new URL(group.url).openStream();
				try {
					Bitmap img = BitmapFactory
							.decodeStream(new PatchInputStream(inStream));

					// If decodeStream returns null these calls throw and the inner catch sets
					// bitmap to null.
					int width = img.getWidth();
					int height = img.getHeight();

					// Images 10 px or smaller in either side count as no image: a 10x200 result
					// sets bitmap null, which onLoad treats as a failure.
					if (width > 10 && height > 10)
						group.bitmap = Bitmap.createBitmap(img, 0, 0, width,
								height);
					else
						group.bitmap = null;

					// Only requests queued with cache true are written to disk, and only this path
					// sets localPath.
					if (group.cache)
						group.SaveCache();
				}
				catch (Exception e) {
					group.bitmap = null;
				}

				inStream.close();
				// Set to null after a normal close so the check below only closes streams left
				// open by an exception.
				inStream = null;
			} catch (Exception e) {

			}

			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {
				}
			}

			disconnect();

			// Posted after every outcome the catches above handle, so onLoad always gets to clear
			// _busy.
			threadHandler.post(threadCallback);
		}

		public void disconnect() {

		}
	}

	/**
	 * Ajustamos el tamaño de la imagen
	 * 
	 * @param absPath
	 *            Ruta de la imagen
	 * @param ancho
	 *            Ancho deseado
	 * @param alto
	 *            Alto deseado
	 * @return Bitmap
	 */
	private Bitmap ResizeImage(String absPath, int ancho, int alto, boolean scaleAlways) {
		Bitmap mBitmap = null;
		try {
			// Decode image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first decode only supplies the dimensions; outWidth and outHeight are read from
			// these options below.
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			mBitmap = Utilities.DecodeFile(absPath, options);

			// Find the correct scale value. It should be the power of 2.
			final double width = options.outWidth;
			final double height = options.outHeight;

			int scale = 1;
			// Finds the largest power of two at which the sampled height still reaches alto.
			// Example: height 1000, alto 300 gives scale 2. alto must be greater than 0, or this
			// loop never ends.
			while (height / scale / 2 >= alto) {
				scale *= 2;
			}
		
			// Decode with inSampleSize
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			// Decoding at the power-of-two sample size from the loop above keeps the memory for
			// large files down before the exact resize.
			options2.inSampleSize = scale;
			options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options2.inPurgeable = true;
			options2.inInputShareable = true;
			options2.inDither = false;

			mBitmap = Utilities.DecodeFile(absPath, options2);

		
			double ratio;
			
			// The same aspect rule as Escalar(Bitmap), but applied even when it enlarges: width
			// 1000, height 1500 and ancho 200 give ratio 0.2 and alto 300. The int divided by a
			// double keeps the ratio fractional.
			if (width < height ) // Retrato
			{
				ratio = ancho / width;
				alto = (int) (height * ratio);
			} else if (width > height) { // Paisaje
				ratio = alto / height;
				ancho = (int) (width * ratio);
			}
			// else es el mismo lado
			
			mBitmap = Bitmap.createScaledBitmap(mBitmap, ancho, alto, true);
		} catch (Exception e) {
			// On any failure the file is decoded whole without scaling; for a missing file
			// BitmapFactory.decodeFile returns null.
			mBitmap = BitmapFactory.decodeFile(absPath);
		}

		return mBitmap;
	}
}
