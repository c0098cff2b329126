/*
 * Fetches the catalogue on a background thread, parses it with Gson into SharedJSON, then posts
 * back to the main thread to add one Cover a publication to the covers layout. The menu drives
 * delete mode and the number filter through GarsatecMenuDelegate, and covers report deletes and
 * finished or cancelled downloads through CoverDelegate. UpdateCovers is the single place that
 * redraws each cover from its downloaded state and delete mode, and each callback that can change
 * either of them calls it. A missing network or a failed fetch or parse shows the NoInternet
 * dialog instead of covers.
 */
package com.garsatec;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.garsatec.ActivityBase.SherlockFragmentActivityBase;
import com.garsatec.Constants.Constants;
import com.garsatec.DownloadInfo.Models.JSON;
import com.garsatec.Fragments.FragmentMarkersList;
import com.garsatec.Fragments.FragmentStyles;
import com.garsatec.SharedObjects.SharedJSON;
import com.garsatec.SherlockMenus.GarsatecMenu;
import com.garsatec.UserPreferences.UserPreferences;
import com.garsatec.Utils.Dialog;
import com.garsatec.Utils.ImageLoader;
import com.garsatec.Utils.Utilities;
import com.garsatec.Views.CustomControls.Cover;
import com.google.gson.Gson;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Main screen: the publisher's catalogue as one Cover a publication, fetched from the server.
 */
public class Garsatec extends SherlockFragmentActivityBase implements GarsatecMenu.GarsatecMenuDelegate, Cover.CoverDelegate, FragmentStyles.FragmentStylesDelegate, FragmentMarkersList.FragmentMarkersListDelegate {

	/**
	 * In catalogue order: the position in this list matches the index given with set_index and the
	 * child order in _coversContainer.
	 */
	private LinearLayout _coversContainer;
	private ArrayList<Cover> _covers = new ArrayList<Cover>();
	/**
	 * Built in onCreateOptionsMenu; SelectBackground and SelectMarker use it, so they need the
	 * menu to have been created first.
	 */
	private GarsatecMenu _menuActionBar;
	/**
	 * While true, downloaded covers show their delete mark.
	 */
	private boolean _deleteMode = false;
	/**
	 * Bound to the main thread, where the fetched catalogue is laid out.
	 */
	private Handler _handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_garsatec);

		// The downloaded numbers and the markers are read from the preferences once per process.
		if (!UserPreferences.appAreInfoLoaded) {
			UserPreferences.LoadPreferencesNumsPublication(this);
			UserPreferences.LoadMarkers(this);
			UserPreferences.appAreInfoLoaded = true;
		}

		// The stored style gives a colour resource id, which is resolved to a colour here.
		findViewById(R.id.magazzap).setBackgroundColor(getResources().getColor(UserPreferences.LoadPreferencesStyles(this)));
		_coversContainer = (LinearLayout) findViewById(R.id.covers);

		LoadPublications();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		_menuActionBar = new GarsatecMenu();
		_menuActionBar.delegate = this;
		return super.onCreateOptionsMenu(_menuActionBar.CreateGarsatecMenu(menu, this));
	}

	// region Catalogue

	private void LoadPublications() {
		// Checked before any thread starts, so offline no request is made and the dialog runs at
		// once on the main thread.
		if (!Utilities.isOnline(this)) {
			ShowNoInternet.run();
			return;
		}

		final String url = Constants.getUrlPublications(this);
		new Thread() {
			public void run() {
				try {
					// The answer is {"d":{"List":[...]}}, read like RegionsSupport reads its file.
					String response = Utilities.ConvertStreamToString(new URL(url).openStream());
					JSONObject _response = new JSONObject(response);
					// The whole catalogue is stored in SharedJSON before ShowCovers is posted, so
					// the main thread reads a complete object; any failure in reading or parsing,
					// a missing "d" included, ends in ShowNoInternet.
					SharedJSON.getInstance().set_json(new Gson().fromJson(_response.getString("d"), JSON.class));
					_handler.post(ShowCovers);
				} catch (Exception e) {
					_handler.post(ShowNoInternet);
				}
			}
		}.start();
	}

	private Runnable ShowNoInternet = new Runnable() {
		@Override
		public void run() {
			Dialog dialog = new Dialog(Garsatec.this, false);
			dialog.EstablecerTetxoDialog(getResources().getString(R.string.NoInternet));
			dialog.show();
		}
	};

	private Runnable ShowCovers = new Runnable() {
		@Override
		public void run() {
			// Cover size given in dp and turned into pixels; if 200 dp comes out as 400 px, height
			// / 4 passes 100 to the loader.
			int width = Utilities.TransformDpiToPixels(150);
			int height = Utilities.TransformDpiToPixels(200);
			ArrayList<JSON.Publication> publications = SharedJSON.getInstance().get_json().getList();

			for (int i = 0; i < publications.size(); i++) {
				Cover cover = new Cover(Garsatec.this);
				cover.get_TextViewNum().setText(publications.get(i).getNum());
				ImageLoader.getInstance().load(cover.get_ImageViewCover(), publications.get(i).getCover(), true, width, height, false, true, height / 4, Garsatec.this);
				cover.set_Zip(publications.get(i).getPdf());
				cover.set_index(i);
				cover.set_delete(false);
				cover.delegate = Garsatec.this;
				cover.IsNowDowloading();

				_covers.add(cover);
				_coversContainer.addView(cover);
			}

			UpdateCovers();
		}
	};

	/**
	 * Dims the covers not yet downloaded, and shows the delete mark on the downloaded ones while
	 * in delete mode.
	 */
	private void UpdateCovers() {
		for (Cover cover : _covers) {
			boolean downloaded = cover.IsPublicationDownloaded();
			((ImageView) cover.get_ImageViewCover().findViewById(R.id.HttpImage)).setAlpha(downloaded ? 255 : 100);
			cover.set_delete(_deleteMode);
			// A cover not downloaded stays without a delete mark even in delete mode.
			cover.get_ImageViewDelete().setVisibility(_deleteMode && downloaded ? View.VISIBLE : View.GONE);
		}
	}

	// endregion

	// region GarsatecMenuDelegate

	@Override
	public void DeletePublication(boolean show) {
		_deleteMode = show;
		UpdateCovers();
	}

	@Override
	public void Filterpublications(String text) {
		for (Cover cover : _covers) {
			// A case-sensitive substring match on the shown number; an empty text shows every
			// cover, since every string contains "".
			cover.setVisibility(cover.get_TextViewNum().getText().toString().contains(text) ? View.VISIBLE : View.GONE);
		}
	}

	// endregion

	// region CoverDelegate

	@Override
	public void DeleteOk() {
		UpdateCovers();
	}

	@Override
	public void DownloadCoverFinishOrCancel() {
		UpdateCovers();
	}

	// endregion

	// region FragmentStylesDelegate, FragmentMarkersListDelegate

	@Override
	public void SelectBackground() {
		// Returns to the options menu once a background is chosen; SelectMarker does the same
		// after a marker.
		_menuActionBar.ShowOptionsMenu();
	}

	@Override
	public void SelectMarker() {
		_menuActionBar.ShowOptionsMenu();
	}

	// endregion
}
