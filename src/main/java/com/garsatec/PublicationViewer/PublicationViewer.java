/*
 * Shows a publication's page images in a flip view fed by an adapter reading from the image path
 * given in the intent. A thumbnail strip and the action bar start hidden and are toggled by taps
 * on a page. The activity is the delegate for the page images, the thumbnails, the action bar menu
 * and the flip listener. Page changes from those sources go through _selectedPage and are applied
 * by the delayed ShowPage runnable. In landscape one flip position holds two pages, so indices are
 * halved or doubled when the orientation changes or a bookmark is checked.
 */
package com.garsatec.PublicationViewer;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.aphidmobile.flip.FlipViewController;
import com.garsatec.ActivityBase.SherlockFragmentActivityBase;
import com.garsatec.Adapters.FlipViewAdapter;
import com.garsatec.Constants.Constants;
import com.garsatec.Constants.ConstantsPageViewer;
import com.garsatec.PublicationViewerGallery.PublicationViewerGallery;
import com.garsatec.R;
import com.garsatec.SherlockMenus.PublicationViewerMenu;
import com.garsatec.UserPreferences.UserPreferences;
import com.garsatec.Utils.Screen;
import com.garsatec.Views.CustomControls.HoritzontalThumbmails;

public class PublicationViewer   extends SherlockFragmentActivityBase implements TouchImageView.TouchImageViewDelegate,HoritzontalThumbmails.HoritzontalThumbmailsDelegate, PublicationViewerMenu.PublicationViewerMenuDelegate,FlipViewController.ViewFlipListener {

    private RelativeLayout _flipviewContainer;
    private RelativeLayout _thumbnailsContainer;

    private FlipViewController _flipView;
    private FlipViewAdapter _adapter;

    /**
     * Current flip position: a page number in portrait and a spread index in landscape.
     */
    private int _selectedPage=0;
    /**
     * Page requested by the caller, converted to a flip position in CreateElements.
     */
    private int _initializePage=0;


    private Handler _handlerActivateFlipView;

    private String _publicationNum="";
    private PublicationViewerMenu _menuActionBar;
    private String _imagesPath="";
    /**
     * Last view reported by the flip listener; HidePage does nothing until the first flip sets it.
     */
    private View _view;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _imagesPath=this.getIntent().getStringExtra("pathImages");
        _publicationNum=this.getIntent().getStringExtra("publicationNum");
        _initializePage=this.getIntent().getIntExtra("pageNum",0);

        setContentView(R.layout.activity_publication_viewer);

        CreateElements();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The orientation is checked after the screen data is refreshed, so it is the new
        // orientation.
        RecuperarResolucionPantalla();

        if (Screen.getInstance().get_orientation_screen(PublicationViewer.this)== Constants.Orientation.PORTRAIT){
            // Converts between spread and page indices. Example: page 7 in portrait becomes spread
            // 3 in landscape, and turning back gives page 6, the first page of that spread.
            _selectedPage=_selectedPage*2;
        }
        else{
            _selectedPage=_selectedPage/2;
        }

        int selectedPageAux=_selectedPage;
        _adapter.notifyDataSetChanged();
        // The adapter is attached again at the converted position, and the delayed ShowPage then
        // selects it and refreshes the bookmark icon.
        _flipView.setAdapter(_adapter,selectedPageAux);

        Handler mHandler = new Handler();
        mHandler.postDelayed(ShowPage,50);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result, for example when the gallery is left without choosing, leaves the current
        // page unchanged.
        if (requestCode==ConstantsPageViewer.PageViwer_GalleryReturnCode && data!=null){
            _selectedPage=data.getIntExtra("pageSelected",0);
            Handler mHandler = new Handler();
            mHandler.postDelayed(ShowPage,50);
        }
    }

    private void CreateElements(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.tabbar_title));

        // The bars start hidden; the thumbnail container is also set to GONE below, which keeps
        // ClickImage's toggle in step with the action bar.
        getSupportActionBar().hide();

        //Contenedores de la vista
        _flipviewContainer=(RelativeLayout) findViewById(R.id.publication_viewer_flipview);
        _thumbnailsContainer=(RelativeLayout) findViewById(R.id.publication_viewer_thumbmails);


        if(Screen.getInstance().get_orientation_screen(PublicationViewer.this)== Constants.Orientation.LANDSCAPE){
            // The requested page is converted into a spread index, since landscape shows two pages
            // per flip position.
            _initializePage=_initializePage/2;
        }

        _flipView = new FlipViewController(PublicationViewer.this, 1,Screen.getInstance().get_width(PublicationViewer.this));
        _flipView.setAnimationBitmapFormat(Bitmap.Config.RGB_565);
        _flipView.setOnViewFlipListener(this);
        _adapter = new FlipViewAdapter(PublicationViewer.this,_imagesPath);
        // The adapter is attached at position 0, and the starting page is selected at the end of
        // this method.
        _flipView.setAdapter(_adapter,0);
        _flipviewContainer.addView(_flipView);

        //Miniaturas de la publicacion

        HoritzontalThumbmails thumbnails= new HoritzontalThumbmails(PublicationViewer.this,_imagesPath);
        thumbnails.delegate=this;
        _thumbnailsContainer.addView(thumbnails);
        _thumbnailsContainer.setVisibility(View.GONE);

        _handlerActivateFlipView=new Handler();

        _flipView.setSelection(_initializePage);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // The menu exists only from here on; ShowPage, ChangeIconMarkFromPage and onViewFlipped
       // check it for null.
       _menuActionBar= new PublicationViewerMenu();
        return super.onCreateOptionsMenu(_menuActionBar.CreatePublicationViewerMenu(menu,PublicationViewer.this));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                finish();
                break;
        }
        return true;
    }


    @Override
    public void IsImageZoom(boolean isZoom) {
        // When zooming ends, flipping comes back 800 ms later; starting a zoom cancels that
        // pending step, turns flipping off and hides both bars.
        if (!isZoom){
            _handlerActivateFlipView.postDelayed(ActivateFlipView,800);
        }
        else{
            _handlerActivateFlipView.removeCallbacks(ActivateFlipView);
            _flipView.ActivateFlipView(false);
            _thumbnailsContainer.setVisibility(View.GONE);
            getSupportActionBar().hide();
        }
    }


    private Runnable ActivateFlipView= new Runnable() {
        @Override
        public void run() {
            _flipView.ActivateFlipView(true);
        }
    };


    @Override
    public void HidePage(Boolean hide,int page){
        // Works only in landscape and after a flip has set _view. Hiding keeps the container that
        // matches the page parity: even pages keep the first and odd pages keep the second.
        if (_view!=null){
            if (Screen.getInstance().get_orientation_screen(PublicationViewer.this)== Constants.Orientation.LANDSCAPE){
                RelativeLayout container= (RelativeLayout) _view.findViewById(R.id.detail_container_touchImage);
                RelativeLayout container2= (RelativeLayout) _view.findViewById(R.id.detail_container_touchImage2);

                if (hide){

                    // Hiding turns flipping off, and showing both containers does not turn it back
                    // on.
                    _flipView.ActivateFlipView(false);
                    if (page%2==0){
                        container.setVisibility(View.VISIBLE);
                        container2.setVisibility(View.GONE);
                    }
                    else{
                        container.setVisibility(View.GONE);
                        container2.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    container.setVisibility(View.VISIBLE);
                    container2.setVisibility(View.VISIBLE);

                    container.setGravity(Gravity.NO_GRAVITY);
                    container2.setGravity(Gravity.NO_GRAVITY);
                }

            }
        }


    }

    @Override
    public void ClickImage() {
        if (_thumbnailsContainer.isShown()){
            _thumbnailsContainer.setVisibility(View.GONE);
            getSupportActionBar().hide();
        }
        else{
            _thumbnailsContainer.setVisibility(View.VISIBLE);
            getSupportActionBar().show();
        }
        // The adapter is notified and all pages refreshed so the flip view redraws after the bars
        // change the visible area.
        _adapter.notifyDataSetChanged();
        _flipView.refreshAllPages();
    }

    @Override
    public boolean AreBarsShown() {
        // isShown is also false while an ancestor of the container is hidden.
        return _thumbnailsContainer.isShown();
    }


    @Override
    public void SelectPage(int position) {
        // The position comes from the thumbnail strip, and selecting it is delayed 100 ms through
        // ShowPage.
        _selectedPage=position;

        Handler mHandler = new Handler();
        mHandler.postDelayed(ShowPage,100);
    }

    @Override
    public void ShowGallery() {
        Intent intent = new Intent(PublicationViewer.this,
                PublicationViewerGallery.class);
        intent.putExtra("pathImages",_imagesPath);
        startActivityForResult(intent, ConstantsPageViewer.PageViwer_GalleryReturnCode);
    }

    @Override
    public String GetCurrentPublicationNumber() {
        return _publicationNum;
    }

    @Override
    public int GetSelectedPage() {
        return _selectedPage;
    }

    @Override
    public String GetImagesPath() {
        return _imagesPath;
    }


    private Runnable ShowPage= new Runnable() {
        @Override
        public void run() {
            //SI ESTA EN HORIZONTAL
            boolean selected;
            if (Screen.getInstance().get_orientation_screen(PublicationViewer.this)== Constants.Orientation.LANDSCAPE){
                // In landscape the bookmark is looked up for the first page of the spread.
                // Example: spread 3 checks page 6.
                selected=UserPreferences.IsMarkerPage(_publicationNum,(_selectedPage*2));
            }
            else{
                selected=UserPreferences.IsMarkerPage(_publicationNum,_selectedPage);
            }


            if (_menuActionBar!=null){
                _menuActionBar.ChangeIconMarker(selected);
            }

            // Selects the page after the icon is updated; the other runnable below does the same
            // update without moving the view.
            _flipView.setSelection(_selectedPage);
        }
    };




    /**
     * Updates only the bookmark icon, for flips where the view has already moved itself.
     */
    private Runnable ChangeIconMarkFromPage= new Runnable() {
        @Override
        public void run() {
            //SI ESTA EN HORIZONTAL
            boolean selected;
            if (Screen.getInstance().get_orientation_screen(PublicationViewer.this)== Constants.Orientation.LANDSCAPE){
                selected=UserPreferences.IsMarkerPage(_publicationNum,(_selectedPage*2));
            }
            else{
                selected=UserPreferences.IsMarkerPage(_publicationNum,_selectedPage);
            }


            if (_menuActionBar!=null){
                _menuActionBar.ChangeIconMarker(selected);
            }
        }
    };



    @Override
    public void onViewFlipped(View view, int position) {
        _view=view;
        _selectedPage=position;

        Handler mHandler = new Handler();
        // Runs without delay once the menu exists and waits 100 ms before that, but the runnable
        // still skips the icon while the menu is null.
        mHandler.postDelayed(ChangeIconMarkFromPage,_menuActionBar!=null ?0:100);
    }
}
