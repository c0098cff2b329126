/*
 * Displays one publication in the swipe pager, with a thumbnail strip and an action bar that start
 * hidden and are toggled by tapping the image. The image path, publication number and starting
 * page come from the launching Intent. _selectedPage holds the pager index, which is a two-page
 * spread in landscape and a single page in portrait; it is halved or doubled on rotation and when
 * markers are checked. Page changes from thumbnails, the index, the gallery and swipes all go
 * through _selectedPage, then a delayed runnable refreshes the marker icon and, for SelectPage,
 * moves the pager.
 */
package com.garsatec.PublicationViewPager;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garsatec.ActivityBase.SherlockFragmentActivityBase;
import com.garsatec.Constants.Constants;
import com.garsatec.Constants.ConstantsPageViewer;
import com.garsatec.PublicationViewerGallery.PublicationViewerGallery;
import com.garsatec.R;
import com.garsatec.SherlockMenus.PublicationViewerMenu;
import com.garsatec.UserPreferences.UserPreferences;
import com.garsatec.Utils.Screen;
import com.garsatec.Views.CustomControls.HoritzontalThumbmails;

public class PublicationViewer extends SherlockFragmentActivityBase implements ZoomView.ZoomViewDelegate, TouchImageView.TouchImageViewDelegate, HoritzontalThumbmails.HoritzontalThumbmailsDelegate, PublicationViewerMenu.PublicationViewerMenuDelegate, PublicationViewPager.PublicationViewPagerDelegate {

	// region Private Fields

	private int _selectedPage = 0;

	private String _publicationNum = "";
	private String _imagesPath = "";

	private PublicationViewPager _viewpager;
	private RelativeLayout _thumbnailsContainer;
	private PublicationViewerMenu _menuActionBar;

	// endregion

	// region Override Methods

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_imagesPath = getIntent().getStringExtra("pathImages");
		_publicationNum = getIntent().getStringExtra("publicationNum");
		// pageNum defaults to 0 when absent; it is a page number, which CreateElements halves in
		// landscape.
		_selectedPage = getIntent().getIntExtra("pageNum", 0);

		setContentView(R.layout.activity_publication_viewpager);
		CreateElements();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		RecuperarResolucionPantalla();
		// Bars are hidden after a rotation so the new layout starts uncluttered, as on first load.
		_thumbnailsContainer.setVisibility(View.GONE);
		getSupportActionBar().hide();

		int selectedPageAux = 0;

		// Going to portrait doubles the index (spread 3 becomes page 6). Going to landscape halves
		// it with integer division (page 7 becomes spread 3, the spread that holds pages 6 and 7).
		if (Screen.getInstance().get_orientation_screen(this) == Constants.Orientation.PORTRAIT) {
			_selectedPage = _selectedPage * 2;
			selectedPageAux = _selectedPage;
		} else {
			_selectedPage = _selectedPage / 2;
			selectedPageAux = _selectedPage;
		}

		// The existing adapter is refreshed before the pager is moved to the converted index.
		_viewpager.loadData();
		SelectPage(selectedPageAux);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a gallery result that carries data is handled; a missing pageSelected extra falls
		// back to 0.
		if (requestCode == ConstantsPageViewer.PageViwer_GalleryReturnCode
				&& data != null) {
			_selectedPage = data.getIntExtra("pageSelected", 0);
			SelectPage(_selectedPage);
		}
	}

	// endregion

	// region Private Methods

	private void CreateElements() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.tabbar_title));
		getSupportActionBar().hide();

		
		if (Screen.getInstance().get_orientation_screen(this) == Constants.Orientation.LANDSCAPE) {
			// Converts the Intent's page number to a spread index, e.g. page 5 becomes spread 2.
			_selectedPage = _selectedPage / 2;

		} 
		_viewpager = (PublicationViewPager) findViewById(R.id.publication_viewer_viewpager);
		_viewpager.delegate = this;
			_viewpager.SetImagePath(_imagesPath);
			_viewpager.loadData();
			
			// SelectPage posts ShowPage 100 ms later, so the pager moves only after loadData has
			// attached the adapter.
			SelectPage(_selectedPage);

		_thumbnailsContainer = (RelativeLayout) findViewById(R.id.publication_viewer_thumbmails);
		HoritzontalThumbmails thumbnails = new HoritzontalThumbmails(this, _imagesPath);
		thumbnails.delegate = this;
		_thumbnailsContainer.addView(thumbnails);
		_thumbnailsContainer.setVisibility(View.GONE);


	}

	// endregion

	// region Create Menu

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// _menuActionBar stays null until this runs, which is why both runnables check it and
		// ChangePhoto picks its delay from it.
		_menuActionBar = new PublicationViewerMenu();

		return super.onCreateOptionsMenu(_menuActionBar
				.CreatePublicationViewerMenu(menu, this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		return true;
	}

	/**
	 * Refreshes only the marker icon, for a page the pager already shows after a swipe. In
	 * landscape it checks page 2n, the first page of spread n.
	 */
	private Runnable ChangeIconMarkFromPage = new Runnable() {
		@Override
		public void run() {

			boolean isMark = false;

			if (Screen.getInstance().get_orientation_screen(PublicationViewer.this) == Constants.Orientation.LANDSCAPE) {
				isMark = UserPreferences.IsMarkerPage(
						_publicationNum, _selectedPage * 2);
			} else {
				isMark = UserPreferences.IsMarkerPage(
						_publicationNum, _selectedPage);
			}

			if (_menuActionBar != null) {
				_menuActionBar.ChangeIconMarker(isMark);
			}
		}
	};

	/**
	 * Same marker check as ChangeIconMarkFromPage, then moves the pager; it is posted by
	 * SelectPage, where the pager has not yet moved.
	 */
	private Runnable ShowPage = new Runnable() {
		@Override
		public void run() {

			boolean isMark = false;

			if (Screen.getInstance().get_orientation_screen(PublicationViewer.this) == Constants.Orientation.LANDSCAPE) {
				isMark = UserPreferences.IsMarkerPage(
						_publicationNum, _selectedPage * 2);
			} else {
				isMark = UserPreferences.IsMarkerPage(
						_publicationNum, _selectedPage);
			}

			if (_menuActionBar != null) {
				_menuActionBar.ChangeIconMarker(isMark);
			}

			_viewpager.setCurrentItem(_selectedPage);
		}
	};

	// endregion

	// region Override Methods From ZoomViewDelegate

	@Override
	public void onZoomStarted(float zoom, float zoomx, float zoomy) {

	}

	@Override
	public void onZooming(float zoom, float zoomx, float zoomy) {

	}

	@Override
	public void onZoomEnded(float zoom, float zoomx, float zoomy) {

	}

	// endregion

	// region Override Methods From TouchImageViewDelegate

	@Override
	public void IsImageZoom(boolean isZoom) {
		// While zoomed, swiping is blocked so drags pan the image, and the bars are hidden so they
		// do not cover it.
		if (isZoom == false) {
			_viewpager.setPagingEnabled(true);
		} else {
			_viewpager.setPagingEnabled(false);
			_thumbnailsContainer.setVisibility(View.GONE);
			getSupportActionBar().hide();
		}
	}

	@Override
	public void ClickImage() {
		// isShown is also false when an ancestor is hidden, so a tap shows the bars whenever the
		// strip is not actually visible.
		if (_thumbnailsContainer.isShown()) {
			_thumbnailsContainer.setVisibility(View.GONE);
			getSupportActionBar().hide();
		} else {
			_thumbnailsContainer
					.setVisibility(RelativeLayout.VISIBLE);
			getSupportActionBar().show();
		}
	}

	@Override
	public boolean AreBarsShown() {
		return _thumbnailsContainer.isShown();
	}

	// endregion

	// region Override Methods From HoritzontalThumbmailsDelegate

	@Override
	public void SelectPage(int position) {
		// ShowPage reads _selectedPage when it runs, not when it is posted, so a second call
		// within 100 ms decides where the pager lands.
		_selectedPage = position;
		Handler mHandler = new Handler();
		mHandler.postDelayed(ShowPage, 100);
	}

	// endregion

	// region Override Methods From PublicationViewerMenuDelegate

	@Override
	public void ShowGallery() {
		Intent intent = new Intent(this, PublicationViewerGallery.class);
		intent.putExtra("pathImages", _imagesPath);
		startActivityForResult(intent,
				ConstantsPageViewer.PageViwer_GalleryReturnCode);
	}

	@Override
	public String GetCurrentPublicationNumber() {
		return _publicationNum;
	}

	@Override
	public int GetSelectedPage() {
		// In landscape this is a spread number, not a page number.
		return _selectedPage;
	}

	@Override
	public String GetImagesPath() {
		return _imagesPath;
	}

	// endregion

	// region Override Methods From PublicationViewPagerDelegate

	@Override
	public void ChangePhoto(int position) {
		_selectedPage = position;
		Handler mHandler = new Handler();
		// Once the menu exists the icon updates at once; before that it waits 100 ms, and the
		// runnable skips the update if the menu is still null.
		mHandler.postDelayed(ChangeIconMarkFromPage,
				_menuActionBar != null ? 0 : 100);
	}

	// endregion
}
