/*
 * Builds the publication viewer's action-bar menu and handles clicks on its items: an index item
 * (added only when IndexShared reports an index), a page-bookmark toggle and a gallery item.
 * CreatePublicationViewerMenu must run first, because it stores the context and menu that the
 * click handlers and ChangeIconMarker read later. The delegate, usually the hosting activity,
 * supplies the current publication number, selected page and images path. Bookmarks are stored by
 * UserPreferences; this class decides which page numbers to add or remove and keeps the bookmark
 * icon in step.
 */
package com.garsatec.SherlockMenus;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garsatec.Constants.Constants;
import com.garsatec.DownloadInfo.Models.IndexShared;
import com.garsatec.Fragments.FragmentIndex;
import com.garsatec.R;
import com.garsatec.UserPreferences.UserPreferences;
import com.garsatec.Utils.Screen;

public class PublicationViewerMenu
{
	private Menu _menu;
	private Context _context;
	/**
	 * Set by CreatePublicationViewerMenu when the context implements the interface; the marking
	 * and gallery handlers check it for null before using it.
	 */
	public PublicationViewerMenuDelegate delegate; 
	
	public interface PublicationViewerMenuDelegate
	{
		int GetSelectedPage();
		String GetCurrentPublicationNumber();
		String GetImagesPath();
		void ShowGallery();
	}
	
	public Menu CreatePublicationViewerMenu(Menu menu, Context context)
    {
		_context = context;
		
		// When the context does not implement the interface, the delegate is left as it was, so a
		// value assigned from outside is kept.
		if(_context instanceof PublicationViewerMenuDelegate)
		{
			delegate = (PublicationViewerMenuDelegate)_context;			
		}
		
		// Adding the index item first moves the bookmark item from position 0 to position 1;
		// ChangeIconMarker repeats this check to find the bookmark item.
		if(IndexShared.getInstance().isIndexExists())
		{
			menu.add("Indice")
			.setIcon(R.drawable.ic_page)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return ShowIndex(item);
				}
			})
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}
			
		// The item starts with the not-bookmarked icon; ChangeIconMarker switches it after each
		// toggle.
		menu.add("Marcar")
		.setIcon(R.drawable.ic_no_favorite)
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return MarkPage(item);
			}
		})
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		menu.add("Galer\u00eda")
		.setIcon(R.drawable.ic_gallerry)
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				ShowGallery();
				return true;
			}
		})
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		_menu = menu;
    	return menu;
    }
	
	 private boolean MarkPage(MenuItem item)
	 {
		 boolean isMarker=false;
		 
		 if(delegate != null)
	     {
			 String publicationNumber = delegate.GetCurrentPublicationNumber();
			 int pageNumber = delegate.GetSelectedPage();
			 // In landscape the selected page is treated as a two-page spread index and doubled to
			 // get its left page, e.g. spread 3 gives page 6 with partner page 7.
			 if(Screen.getInstance().get_orientation_screen(_context) == Constants.Orientation.LANDSCAPE)
			 {
				 pageNumber = pageNumber*2;
			 }
			 
		     // Reads UserPreferences' static marker list, so LoadMarkers must have been called
		     // before the first click.
		     isMarker = UserPreferences.IsMarkerPage(publicationNumber, pageNumber);
		     
		     if (isMarker) 
		     {
		    	 UserPreferences.RemoveMarkerPage(_context, publicationNumber, pageNumber);
		    	 
		    	 // In landscape both pages of the spread are unmarked: an even page pairs with the
		    	 // next page, an odd page with the previous one, e.g. 6 pairs with 7.
		    	 if(Screen.getInstance().get_orientation_screen(_context) == Constants.Orientation.LANDSCAPE)
				 {
		    		 int otherPage = 0;
		    		 if((pageNumber%2) == 0)
		    		 {
		    			 otherPage = pageNumber+1;
		    		 }
		    		 else
		    		 {
		    			 otherPage = pageNumber-1; 
		    		 }
		    		 //Borro la otra pagina tambien si aplica
		    		 UserPreferences.RemoveMarkerPage(_context, publicationNumber, otherPage);
				 }		    	 
		     }
		     else
		     {
		    	 // The images path is stored only when this creates a new entry for the
		    	 // publication; later pages reuse the stored path.
		    	 UserPreferences.AddMarkerPage(_context, publicationNumber, pageNumber, delegate.GetImagesPath());
		    	 
		    	 if(Screen.getInstance().get_orientation_screen(_context) == Constants.Orientation.LANDSCAPE)
		    	 {
		    		 int otherPage = 0;
		    		 if((pageNumber%2) == 0)
		    		 {
		    			 otherPage = pageNumber+1;
		    		 }
		    		 else
		    		 {
		    			 otherPage = pageNumber-1; 
		    		 }
		    		 //Marco la otra pagina tambien si aplica
		    		 UserPreferences.AddMarkerPage(_context, publicationNumber, otherPage, delegate.GetImagesPath());
		    	 }
		     }
	     }
	     
	     // The icon is set to the opposite of the state read before the toggle.
	     ChangeIconMarker(!isMarker);
	     return true;
	    }
	 
	 private void ShowGallery()
	 {
		 if(delegate != null)
		 {
			 delegate.ShowGallery();
		 }
	 }
	 
	 /**
	  * Casts the context to SherlockFragmentActivity to get its fragment manager. On layouts
	  * flagged large_layout the index opens as a dialog. Otherwise it is added over the activity
	  * content and put on the back stack, so Back closes it.
	  */
	 private boolean ShowIndex(MenuItem item)
	 {
		 FragmentManager fm = ((SherlockFragmentActivity)_context).getSupportFragmentManager();
	    	FragmentIndex indexFragment = new FragmentIndex(); 
	        
	    	if(_context.getResources().getBoolean(R.bool.large_layout))
	        {
	    		indexFragment.show(fm, "dialog");
	        }
	        else
	        {
	        	FragmentTransaction transaction = fm.beginTransaction();
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	            transaction.add(android.R.id.content, indexFragment).addToBackStack(null).commit();
	        }
	    	return false;
	 }
	 
	 /**
	  * The bookmark item is at position 1 when the index item exists and at 0 otherwise. _menu
	  * must already be set by CreatePublicationViewerMenu.
	  */
	 public void ChangeIconMarker(boolean isMarker)
	 {
		 int indexIconmarker = 0;
		 if(IndexShared.getInstance().isIndexExists())
		 {
			 indexIconmarker=1; 
		 }
		 if(isMarker)
		 {
			 _menu.getItem(indexIconmarker).setIcon(R.drawable.ic_is_favorite);
		 }
		 else
		 {
			 _menu.getItem(indexIconmarker).setIcon(R.drawable.ic_no_favorite);
		 }
	 }
}
