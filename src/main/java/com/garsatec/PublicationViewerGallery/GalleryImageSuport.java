/*
 * Stores and loads a publication's JPEG page images in a folder on disk. FileExist and SaveImage
 * build the same "<folder>/<name>.jpg" path, while ResizeImage reads "<folder>/p-<position>.jpg"
 * and returns a bitmap that fits inside a given width and height. Neither method reports failure:
 * SaveImage returns silently, and ResizeImage returns null when any step throws.
 */
package com.garsatec.PublicationViewerGallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garsatec.Utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class GalleryImageSuport {

	public boolean FileExist(String imagesPath, String name) {
		return new File(imagesPath + File.separator + name + ".jpg").exists();
	}
	
	public void SaveImage(String imagesPath, Bitmap media, String name) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Quality 100 is the highest JPEG quality, and the whole encoded image is held in
			// memory before it is written.
			media.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			File f = new File(imagesPath + File.separator + name + ".jpg");
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}
		} catch (Exception e) {
		}
	}
	
	public Bitmap ResizeImage(int position, String imagePath, double widthImage, double heightImage) {
		Bitmap bitmap = null;
		
		try {
			String pathImage = imagePath + "/p-" + position + ".jpg";

			BitmapFactory.Options o = new BitmapFactory.Options();
			// With inJustDecodeBounds set, this first decode only fills outWidth and outHeight,
			// which the sample-size loop and the target size both read.
			o.inJustDecodeBounds = true;
			o.inPreferredConfig = Bitmap.Config.RGB_565;
			Utilities.DecodeFile(pathImage, o);
			final int REQUIRED_SIZE = (int) heightImage;
			// Power-of-two sample size that keeps both dimensions at or above the required size
			int scale = 1;
			// Only heightImage sets the limit, and it applies to both sides. Example: a 1600x1200
			// image with heightImage 300 passes at 800x600, passes at 400x300 and fails at
			// 200x150, so scale ends at 4.
			while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap mBitmap = Utilities.DecodeFile(pathImage, o2);

			// The target size comes from the full-size bounds, not the sampled bitmap, and the
			// larger ratio is used so both sides fit. Fitting 1600x1200 into 500x300 gives factors
			// 3.2 and 4, so the result is 400x300. An image already inside the box keeps its size.
			double width = o.outWidth;
			double height = o.outHeight;
			double factorHeight = height / heightImage;
			double factorWidth = width / widthImage;
			double factor;

			if (height > heightImage || width > widthImage) {
				if (factorWidth > factorHeight)
					factor = factorWidth;
				else
					factor = factorHeight;

				width = (int) Math.round(width / factor);
				height = (int) Math.round(height / factor);
			}

			bitmap = Bitmap.createScaledBitmap(mBitmap, (int) width, (int) height, true);
		} catch (Exception e) {
		}
		
		return bitmap;
	}
}
