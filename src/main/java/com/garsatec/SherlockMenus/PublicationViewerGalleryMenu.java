/*
 * Adds one "Página" item, shown on the action bar, whose tap finishes the hosting activity; that
 * activity must be a SherlockFragmentActivity.
 */
package com.garsatec.SherlockMenus;

import android.content.Context;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garsatec.R;

public class PublicationViewerGalleryMenu {

	public interface GarsatecMenuDelegate {
		public void ChangeStyle(String pStyle);
	}

	public GarsatecMenuDelegate delegate;
	
	private Context _context;
	
	public Menu CreatePublicationViewerGalleryMenu(Menu menu, Context context) {
		_context = context;
		
		menu.add("P\u00e1gina")
			.setIcon(R.drawable.ic_page)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            	@Override
				public boolean onMenuItemClick(MenuItem item) {
            		ShowPageViewer();
					// Returning false leaves the click unconsumed, so the activity's
					// onOptionsItemSelected is still called after the activity has been asked to
					// finish.
					return false;
				}
				})
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        return menu;
	}
	
	private void ShowPageViewer() {
		((SherlockFragmentActivity)_context).finish();
	}
}
