/*
 * Shows one page's thumbnail, loaded from "th-<page>.jpg" in a folder and scaled to a given size,
 * inside a clickable black-bordered layout. FillImage sets up the layout, stores the page number
 * in the view tag and adds the image. The XML constructor builds nothing, so FillImage must be
 * called after inflation. A click parses the tag back to the page number and passes it, with the
 * view's position, to the delegate if one is set.
 */
package com.garsatec.Views.CustomControls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsatec.Utils.Utilities;


public class Thumbnail extends LinearLayout implements View.OnClickListener {

    private ImageView _thumbnail;
    public ThumbnailDelegate delegate;

    /**
     * Loads no image; callers must call FillImage before anything is shown.
     */
    public Thumbnail(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public Thumbnail(Context context, String path, int pagina, double width, double height) {
        super(context);

        FillImage(context, path, pagina, width, height);
    }

    private Bitmap ResizeImage(int pagina, String path, double width, double height){
        Bitmap bmp = null;
        try{
            String strFilePath = path + "/th-" + pagina + ".jpg";

            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first decode only fills outWidth and outHeight, so the real file size is known
            // before pixels are loaded.
            o.inJustDecodeBounds = true;
            o.inPreferredConfig = Bitmap.Config.RGB_565;

            Utilities.DecodeFile(strFilePath, o);

            //Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = (int)height;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // Sample size starts at 1 and doubles while both sides halved once more stay at least
            // the required height. A 1600x1200 image with height 200 stops at 4 (400x300).
            int scale = 1;
            while (true) {
                // Both sides are checked against the required height alone, so a narrow image
                // stops the doubling early.
                if (width_tmp / scale / 2 < REQUIRED_SIZE
                        || height_tmp / scale / 2 < REQUIRED_SIZE)
                    break;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            o2.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap mBitmap = Utilities.DecodeFile(strFilePath, o2);
            // The result is stretched to exactly width by height, whatever the source aspect
            // ratio.
            bmp = Bitmap.createScaledBitmap(mBitmap, (int)width, (int)height, true);

        }catch(Exception e){ }

        // Any failure, such as a missing file or a null decode, is swallowed and leaves bmp null,
        // so the ImageView shows nothing.
        return bmp;
    }

    public void FillImage(Context context, String path, int pagina,double width, double height){
        setOnClickListener(this);
        // onClick reads the page number back from this tag.
        setTag(pagina);

        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
        lp2.setMargins(Utilities.TransformDpiToPixels(10), Utilities.TransformDpiToPixels(5), Utilities.TransformDpiToPixels(10), Utilities.TransformDpiToPixels(5));

        setLayoutParams(lp2);
        setBackgroundColor(Color.BLACK);
        // A one-pixel padding over the black background draws a one-pixel border around the image.
        setPadding(1,1,1,1);

        // Image Thumbnail
        _thumbnail = new ImageView(getContext());
        _thumbnail.setImageBitmap(ResizeImage(pagina, path, width, height));
        addView(_thumbnail);

    }

    @Override
    public void onClick(View v) {
        // getLeft and getTop are relative to the parent and read 0 before layout.
        if (delegate != null)
            delegate.SelectPage(Integer.parseInt(getTag().toString()), this.getLeft(), this.getTop());
    }

    public interface ThumbnailDelegate{
        public void SelectPage(int pagina, int x, int y);
    }
}
