/*
 * Decodes one page image from disk and shrinks it to fit the screen area left after the action
 * bar, thumbnail strip and notification bar. It then shows the image and places up to ten Region
 * overlay views found in the page layout. Callers must set _page, _imagePath and _position before
 * calling ResizeImage, because the region lookup and region file reading use them. ResizeImage
 * loads once per view and tries again only after a failed attempt. Taps go to the hosting
 * activity, which the constructor takes as the delegate.
 */
package com.garsatec.PublicationViewPager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.garsatec.Constants.Constants;
import com.garsatec.R;
import com.garsatec.Utils.Screen;
import com.garsatec.Utils.Utilities;
import com.garsatec.Views.CustomControls.Region;
import com.garsatec.Views.CustomControls.RegionsSupport;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class TouchImageView extends ImageView implements View.OnClickListener{
   /**
    * Overlay views for region entries 0 to 9, looked up by id inside _page; each stays null until
    * ReadRegions receives at least that many entries.
    */
   private Region _region1;
   private Region _region2;
   private Region _region3;
   private Region _region4;
   private Region _region5;
   private Region _region6;
   private Region _region7;
   private Region _region8;
   private Region _region9;
   private Region _region10;


   /**
    * Layout that holds the detail_region views; if it is null when regions exist, the lookup
    * throws and ResizeImage treats the load as failed.
    */
   public RelativeLayout _page;
   /**
    * Page index passed to RegionsSupport when reading regions; the argument of ResizeImage only
    * chooses the image file, and nothing ties the two together.
    */
   public int _position;
   public String _imagePath="";


    /**
     * Starts at -1, becomes 0 when ResizeImage begins a load, and returns to -1 only when that
     * load throws.
     */
    private int _imageLoaded=-1;

   /**
    * Region entries as returned by RegionsSupport, each a comma-separated string whose first two
    * fields are parsed as integers and whose third is passed on as text.
    */
   private ArrayList<String> _regions;

    /**
     * Receives taps and can be replaced or cleared by callers because it is public; onClick checks
     * it for null.
     */
    public TouchImageViewDelegate delegate;


    /**
     * Interfaz para comunicar cuando se pulsa sobre la imagen
     */

    public interface TouchImageViewDelegate {
        public void ClickImage();
        public boolean AreBarsShown();
        public void IsImageZoom(boolean isZoom);
    }




    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(this);

        // The cast requires the hosting Context to implement TouchImageViewDelegate; any other
        // Context makes construction throw ClassCastException.
        delegate= (TouchImageViewDelegate) this.getContext();
    }


    float xAux=-1;
    float yAux=-1;

    float scaleAcumulado = 1.0f;


    /**
     * Reads the region entries for the current image, using the width of the image as displayed,
     * and binds each entry to the matching overlay view in _page.
     */
    private void ReadRegions(int width){

       try {
           _regions = new RegionsSupport().ReadFile(getContext(),width, _imagePath, _position);

           if (_regions!=null && _regions.size()>0){
               // Only indices 0 to 9 have a matching view, so entries past the tenth are read but
               // ignored.
               for (int i=0;i<_regions.size();i++){
                   if (i==0){
                       _region1= (Region) _page.findViewById(R.id.detail_region1);
                       // Example: the entry "120,45,abc" gives coordinates 120 and 45 and the text
                       // "abc". A missing field or a non-numeric coordinate throws an unchecked
                       // exception that is not caught here and reaches the handler in ResizeImage.
                       _region1.InitializeCoordinates(Integer.parseInt(_regions.get(i).split("\\,")[0]),Integer.parseInt(_regions.get(i).split("\\,")[1]),_regions.get(i).split("\\,")[2]);
                       _region1.RepositionRegion(0,0);
                   }
                   else if (i==1){
                       _region2= (Region) _page.findViewById(R.id.detail_region2);
                       _region2.InitializeCoordinates(Integer.parseInt(_regions.get(i).split("\\,")[0]),Integer.parseInt(_regions.get(i).split("\\,")[1]),_regions.get(i).split("\\,")[2]);
                       _region2.RepositionRegion(0,0);
                   }
                   else if (i==2){
                       _region3= (Region) _page.findViewById(R.id.detail_region3);
                       _region3.InitializeCoordinates(Integer.parseInt(_regions.get(i).split("\\,")[0]),Integer.parseInt(_regions.get(i).split("\\,")[1]),_regions.get(i).split("\\,")[2]);
                       _region3.RepositionRegion(0,0);
                   }
                   else if (i==3){
                       _region4= (Region) _page.findViewById(R.id.detail_region4);
                       _region4.InitializeCoordinates(Integer.parseInt(_regions.get(i).split("\\,")[0]),Integer.parseInt(_regions.get(i).split("\\,")[1]),_regions.get(i).split("\\,")[2]);
                       _region4.RepositionRegion(0,0);
                   }
                   else if (i==4){
                       _region5= (Region) _page.findViewById(R.id.detail_region5);
                       _region5.InitializeCoordinates(Integer.parseInt(_regions.get(i).split("\\,")[0]),Integer.parseInt(_regions.get(i).split("\\,")[1]),_regions.get(i).split("\\,")[2]);
                       _region5.RepositionRegion(0,0);
                   }
                   else if (i==5){
                       _region6= (Region) _page.findViewById(R.id.detail_region6);
                       _region6.InitializeCoordinates(Integer.parseInt(_regions.get(i).split("\\,")[0]),Integer.parseInt(_regions.get(i).split("\\,")[1]),_regions.get(i).split("\\,")[2]);
                       _region6.RepositionRegion(0,0);
                   }
                   else if (i==6){
                       _region7= (Region) _page.findViewById(R.id.detail_region7);
                       _region7.InitializeCoordinates(Integer.parseInt(_regions.get(i).split("\\,")[0]),Integer.parseInt(_regions.get(i).split("\\,")[1]),_regions.get(i).split("\\,")[2]);
                       _region7.RepositionRegion(0,0);
                   }
                   else if (i==7){
                       _region8= (Region) _page.findViewById(R.id.detail_region8);
                       _region8.InitializeCoordinates(Integer.parseInt(_regions.get(i).split("\\,")[0]),Integer.parseInt(_regions.get(i).split("\\,")[1]),_regions.get(i).split("\\,")[2]);
                       _region8.RepositionRegion(0,0);
                   }
                   else if (i==8){
                       _region9= (Region) _page.findViewById(R.id.detail_region9);
                       _region9.InitializeCoordinates(Integer.parseInt(_regions.get(i).split("\\,")[0]),Integer.parseInt(_regions.get(i).split("\\,")[1]),_regions.get(i).split("\\,")[2]);
                       _region9.RepositionRegion(0,0);
                   }
                   else if (i==9){
                       _region10= (Region) _page.findViewById(R.id.detail_region10);
                       _region10.InitializeCoordinates(Integer.parseInt(_regions.get(i).split("\\,")[0]),Integer.parseInt(_regions.get(i).split("\\,")[1]),_regions.get(i).split("\\,")[2]);
                       _region10.RepositionRegion(0,0);
                   }
               }
           }
       } catch (JSONException e) {
           // Failures to read or parse the region file are only logged; the image stays shown
           // without new regions and the load flag stays at 0, so no retry happens.
           e.printStackTrace();
       } catch (IOException e) {
           e.printStackTrace();
       }
   }




    /**
     * Scales the page image for the given position to the available screen area, shows it, then
     * lays out regions at the resulting width.
     */
    public void ResizeImage(int position){
        try{
            // The flag is set before any decoding, so only the first call does work. If that call
            // fails, the flag is cleared and a later call tries again.
            if (_imageLoaded!=0){
                _imageLoaded=0;
                // Example: _imagePath "/data/pub" and position 3 give "/data/pub/p-3.jpg".
                String pathImage =_imagePath+"/p-"+position+".jpg";
                int heightActionBar=0;
                int heightHoritzontaThumbnails=0;
                int heightTotal=0;
                int widthTotal=0;
                // The default of 20 pixels is replaced by 20 dp converted to pixels whenever the
                // bars are counted.
                int notificationsbar=20;
                boolean areBarsShown=true;

                if (areBarsShown){
                    // Falls back to 56 pixels when the action bar reports a height of zero.
                    if (((SherlockFragmentActivity) getContext()).getSupportActionBar().getHeight()==0)
                        heightActionBar=56;
                    else
                        heightActionBar=((SherlockFragmentActivity) getContext()).getSupportActionBar().getHeight();
                    // Thumbnail strip height plus a 10 pixel margin.
                    heightHoritzontaThumbnails= (int) (getResources().getDimension(R.dimen.thumbmail_height)+10);
                    notificationsbar=Utilities.TransformDpiToPixels(20);
                }

                // In landscape only the notification bar is subtracted, so the image gets almost
                // the full screen height; portrait also removes the action bar and the thumbnail
                // strip.
                if (areBarsShown && Screen.getInstance().get_orientation_screen(getContext())!= Constants.Orientation.LANDSCAPE){
                    heightTotal=Screen.getInstance().get_height(getContext())-heightActionBar-heightHoritzontaThumbnails-notificationsbar;
                    widthTotal=Screen.getInstance().get_width(getContext());
                }
                else{
                    heightTotal=Screen.getInstance().get_height(getContext())-notificationsbar;
                    widthTotal=Screen.getInstance().get_width(getContext());
                }

                BitmapFactory.Options o = new BitmapFactory.Options();
                // This pass only fills outWidth and outHeight, which decide the sample size before
                // the real decode.
                o.inJustDecodeBounds = true;
                o.inPreferredConfig = Bitmap.Config.RGB_565;

                Bitmap mBitmap = Utilities.DecodeFile(pathImage, o);


                // Find the correct scale value. It should be the power of 2.
                int width_tmp=o.outWidth;
                int scale=1;
                // Doubles the sample size until the subsampled width falls below heightTotal.
                // Example: outWidth 2000 and heightTotal 700 give 2000 and then 1000, both at
                // least 700, and stop at 4 because 500 is less than 700.
                while(true){
                    if(width_tmp / scale < heightTotal)
                        break;
                    else
                        scale *=2;
                }

                // Decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                o2.inPreferredConfig = Bitmap.Config.RGB_565;
                mBitmap = Utilities.DecodeFile(pathImage, o2);

                // The target size is computed from the original bounds, not from the subsampled
                // bitmap. Example: 2000x2800 into 480x700 gives ratios 4.17 and 4, so the factor
                // is 4.17 and the target is 480x672. An image that already fits keeps its original
                // size, because factor stays 0.
                double width = o.outWidth;
                double height = o.outHeight;

                double heightRatio = height / heightTotal;
                double widthRatio = width / widthTotal;
                double factor = 0;
                if (height > heightTotal || width > widthTotal) {
                    factor = (heightRatio > widthRatio) ? heightRatio : widthRatio;

                    width = (int) Math.round(width / factor);
                    height = (int) Math.round(height / factor);
                }

                // Stretches or shrinks the subsampled bitmap to the target size, so the sample
                // size only limits the memory used during decoding.
                mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) width, (int) height, true);
                setImageBitmap(mBitmap);
                // Regions are placed using the displayed width, so their coordinates follow the
                // same scaling as the image.
                ReadRegions((int) width);
            }
        }catch(Exception e){
            // Any failure in decoding, scaling or region parsing resets the flag so a later call
            // loads again.
            _imageLoaded=-1;
        }
    }


    @Override
    public void onClick(View v) {
        if (delegate!=null){
            delegate.ClickImage();
        }
    }
}
