/*
 * Shows a publication's page images in a grid and hands the chosen page back to the activity that
 * started this screen. The image folder arrives as the "pathImages" intent extra and is passed to
 * ListGalleryAdapter. When a page is picked through PageGallery, SelectPage sets an OK result
 * carrying "pageSelected" and closes the screen. The home button and the "Página" menu item close
 * the screen without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.garsatec.PublicationViewerGallery;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.GridView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garsatec.ActivityBase.SherlockFragmentActivityBase;
import com.garsatec.Adapters.ListGalleryAdapter;
import com.garsatec.Constants.Constants;
import com.garsatec.R;
import com.garsatec.SherlockMenus.PublicationViewerGalleryMenu;
import com.garsatec.Utils.Screen;
import com.garsatec.Views.CustomControls.PageGallery;

public class PublicationViewerGallery extends SherlockFragmentActivityBase implements PageGallery.PageGalleryDelegate {
	
	private GridView _gridView;
	private ListGalleryAdapter _adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_publication_viewer_gallery);
		
		_gridView = (GridView) findViewById(R.id.gridView1);
		
		_adapter = new ListGalleryAdapter(this, getIntent().getStringExtra("pathImages"));
		_gridView.setAdapter(_adapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		getSupportActionBar().setTitle(getResources().getString(R.string.tabbar_title));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		RecuperarResolucionPantalla();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		PublicationViewerGalleryMenu menumagazzap = new PublicationViewerGalleryMenu();
		return super.onCreateOptionsMenu(menumagazzap.CreatePublicationViewerGalleryMenu(menu, this));
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		
		return true;
	}

	@Override
	public void SelectPage(int page) {
		// In landscape the index is halved with integer division, so index 7 is sent back as 3.
		if (Screen.getInstance().get_orientation_screen(this) == Constants.Orientation.LANDSCAPE)
			page = page/2;
		
		Intent intent = new Intent();
		intent.putExtra("pageSelected", page);
		setResult(RESULT_OK, intent);
		finish();
	}
}
