/*
 * Builds and drives an action-bar menu. Its first item is a hidden accept item, followed by a
 * search field whose typing is debounced into delegate.Filterpublications, then share, markers,
 * info, styles and delete actions, which sit flat on large layouts and inside an overflow submenu
 * otherwise. Each action records its name in _Action. On small layouts the fragment actions push a
 * fragment over the activity content, while HideOptionsMenu leaves only the accept item.
 * AcceptAction then reads _Action to close the fragment or end delete mode and restore the menu.
 * CreateGarsatecMenu must run first, because the other methods read _menu and _context.
 */
package com.garsatec.SherlockMenus;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.garsatec.Fragments.FragmentInfo;
import com.garsatec.Fragments.FragmentMarkersList;
import com.garsatec.Fragments.FragmentStyles;
import com.garsatec.Garsatec;
import com.garsatec.R;
import com.garsatec.UserPreferences.UserPreferences;
import com.garsatec.Utils.Dialog;

import java.util.ArrayList;

public class GarsatecMenu {

	/**
	 * Callbacks to the host: DeletePublication(true) when delete mode starts,
	 * DeletePublication(false) when the accept item ends it, and Filterpublications with the
	 * search text after a typing pause.
	 */
	public interface GarsatecMenuDelegate {
		public void DeletePublication(boolean show);
		
		public void Filterpublications(String text);
	}
	
	private Menu _menu;
	
	/**
	 * Holds the name of the last started action: "ShowInfo", "ChangeBackground", "ShowMarketList"
	 * or "DeletePublication". AcceptAction compares these exact strings, so any change here must
	 * also be made there. While it is still empty, accepting only hides the accept item.
	 */
	private String _Action = "";
	
	public GarsatecMenuDelegate delegate;
	
	private String _searchText = "";
	
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs this menu, and the debounced filter runs on that thread.
	 */
	private Handler _searchHandler = new Handler();

	/**
	 * Must be a SherlockFragmentActivity, since every fragment and title call casts it; the styles
	 * and markers actions also cast it to Garsatec.
	 */
	public Context _context;
	
	/**
	 * The fragment pushed over the content on small layouts, kept so AcceptAction can dismiss it;
	 * it is null after a large-layout action.
	 */
	private SherlockDialogFragment _fragmentAux = null;
	
	public Menu CreateGarsatecMenu(Menu menu, Context context) {
		_context = context;
		
		MenuItem item;
		// Added first so that it sits at index 0, which ShowOptionsMenu and HideOptionsMenu rely
		// on when they toggle it apart from all the other items.
		item = menu.add("Aceptar");
		item.setIcon(R.drawable.ic_accept)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            	@Override
				public boolean onMenuItemClick(MenuItem item) {
            		AcceptAction(item);
					return true;
				}
				})
				.setVisible(false)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
				
		// The fixed id 1000 lets the next lines find this item again and reach the EditText inside
		// its collapsible action view.
		item = menu.add(Menu.NONE, 1000, Menu.NONE, "Filtrar");
		item.setIcon(R.drawable.ic_search)
			.setActionView(R.layout.collapsible_edittext)
			.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		EditText editText = (EditText)menu.findItem(1000).getActionView().findViewById(R.id.menu_search);
		editText.addTextChangedListener(filterTextWatcher);
		
		// R.bool.large_layout decides the layout here and in every action, so this one flag
		// chooses between dialogs and pushed fragments.
		if (_context.getResources().getBoolean(R.bool.large_layout)) {
			CreateMenuTablet(menu);
		}
		else{
			CreateMenuMobile(menu);
		}
		
		_menu = menu;
        return menu;
	}
	
	/**
	 * Leaves accept mode: restores the default title, hides item 0 and shows every other item,
	 * including the search field.
	 */
	public void ShowOptionsMenu() {
		((SherlockFragmentActivity)_context).getSupportActionBar().setTitle(_context.getResources().getString(R.string.tabbar_title));

		MenuItem item = _menu.getItem(0);
		item.setVisible(false);
		
		for(int i = 1; i < _menu.size(); i++) {
			_menu.getItem(i).setVisible(true);
		}
	}

	/**
	 * Enters accept mode with the given title; only item 0 stays visible until AcceptAction calls
	 * ShowOptionsMenu.
	 */
	public void HideOptionsMenu(String title) {
		((SherlockFragmentActivity)_context).getSupportActionBar().setTitle(title);
		
		_menu.getItem(0).setVisible(true);
		
		for(int i = 1; i < _menu.size(); i++) {
			_menu.getItem(i).setVisible(false);
		}
	}
	
	private void CreateMenuMobile(Menu menu){
		MenuItem subMenu1Item;
		
		// On small layouts the five actions go into one submenu whose own item carries the
		// more-options icon. Its items are not direct children of the menu, so the show/hide loops
		// toggle the submenu item as a whole.
		SubMenu subMenu1 = menu.addSubMenu("+ Acciones");
		subMenu1.add("Compartir")
				.setIcon(R.drawable.ic_shared)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						SharedSocialNetworks();
						return true;
					}
				})
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		subMenu1.add("Marcadores")
				.setIcon(R.drawable.ic_favorites)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						ShowMarkersList(item);
						return true;
					}
				})
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		subMenu1.add("Informaci\u00f3n")
				.setIcon(R.drawable.ic_info)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return ShowInfo();
					}
				})
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		subMenu1.add("Estilos")
				.setIcon(R.drawable.ic_styles)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return ChangeBackground(item);
					}
				})
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		subMenu1.add("Eliminar")
				.setIcon(R.drawable.ic_delete)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						DeletePublication();
						return true;
					}
				})
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		subMenu1Item = subMenu1.getItem();
		subMenu1Item.setIcon(R.drawable.ic_more_options);
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	
	private void CreateMenuTablet(Menu menu){
		menu.add("Compartir")
				.setIcon(R.drawable.ic_shared)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						SharedSocialNetworks();
						return true;
					}
				})
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		menu.add("Marcadores")
				.setIcon(R.drawable.ic_favorites)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						ShowMarkersList(item);
						return true;
					}
				})
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		menu.add("Informaci\u00f3n")
				.setIcon(R.drawable.ic_info)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return ShowInfo();
					}
				})
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		menu.add("Estilos")
				.setIcon(R.drawable.ic_styles)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return ChangeBackground(item);
					}
				})
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		menu.add("Eliminar")
				.setIcon(R.drawable.ic_delete)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						DeletePublication();
						return true;
					}
				})
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	/**
	 * Display dialog with information of publication
	 */
	private boolean ShowInfo() {
		_Action = "ShowInfo";
		
		FragmentManager fragmentManager = ((SherlockFragmentActivity)_context).getSupportFragmentManager();
		FragmentInfo newFragment = new FragmentInfo();
		
		_fragmentAux = null;
		
		// Large layouts show a floating dialog and keep the normal menu. Other layouts add the
		// fragment over android.R.id.content with a back-stack entry and switch to accept mode.
		if (_context.getResources().getBoolean(R.bool.large_layout)) {
			newFragment.show(fragmentManager, "dialog");
		}
		else {
			_fragmentAux = newFragment;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.add(android.R.id.content, newFragment).addToBackStack(null).commit();
			 
			HideOptionsMenu(_context.getResources().getString(R.string.tabbar_title_info));
		}

		// Returning false leaves the click unconsumed, so the activity's onOptionsItemSelected
		// also receives it.
		return false;
	}
	
	/**
	 * Display dialog with background styles
	 */
	private boolean ChangeBackground(MenuItem item) {
		_Action = "ChangeBackground";
		
		FragmentManager fragmentManager = ((SherlockFragmentActivity)_context).getSupportFragmentManager();
		
		FragmentStyles fragmentStyle = new FragmentStyles();
		// The context must be a Garsatec activity, otherwise this cast throws.
		fragmentStyle.delegate = (Garsatec)_context;
		fragmentStyle.context = _context;

		_fragmentAux = null;
		
		if (_context.getResources().getBoolean(R.bool.large_layout)) {
			fragmentStyle.show(fragmentManager, "dialog");
		}
		else {
			_fragmentAux = fragmentStyle;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.add(android.R.id.content, fragmentStyle).addToBackStack(null).commit();
			 
			HideOptionsMenu(_context.getResources().getString(R.string.tabbar_title_styles));
		}

		return false;
	}
	
	private void ShowMarkersList(MenuItem item) {
		ArrayList<String> markers = UserPreferences.getMarkers(true);
		
		// When there are no saved markers (null or empty), only a notice dialog is shown and
		// _Action keeps its previous value.
		if (markers == null || markers.size() == 0) {
    		Dialog dialog = new Dialog(_context, false);
        	dialog.EstablecerTetxoDialog(_context.getResources().getString(R.string.NoMarkerSaved));
        	dialog.show();
    		
    		return;
    	}

		_Action = "ShowMarketList";
		
		FragmentManager fragmentManager = ((SherlockFragmentActivity)_context).getSupportFragmentManager();
		FragmentMarkersList newFragment = new FragmentMarkersList();
		newFragment.delegate = (Garsatec)_context;

		_fragmentAux = null;
		
		if (_context.getResources().getBoolean(R.bool.large_layout)) {
			newFragment.show(fragmentManager, "dialog");
		}
		else {
			_fragmentAux = newFragment;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.add(android.R.id.content, newFragment).addToBackStack(null).commit();
			
			HideOptionsMenu(_context.getResources().getString(R.string.tabbar_title_marks));
		}
	}
	
	/**
	 * Works the same on every layout: accept mode starts at once and the delegate is told with
	 * true, and AcceptAction later sends false.
	 */
	private void DeletePublication() {
		_Action = "DeletePublication";
		
		HideOptionsMenu(_context.getResources().getString(R.string.tabbar_title_delete));
		
		if (delegate != null)
			delegate.DeletePublication(true);
	}
	
	/**
	 * Opens the system chooser for a plain-text ACTION_SEND with subject and body taken from
	 * string resources; no state in this class changes.
	 */
	private void SharedSocialNetworks() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, _context.getString(R.string.SubjectSharedSocialNetwork));
		sendIntent.putExtra(Intent.EXTRA_TEXT, _context.getString(R.string.TextSharedSocialNetwork));
		_context.startActivity(Intent.createChooser(sendIntent, _context.getString(R.string.SharedSocialNetworkTitle)));
	}

	/**
	 * Every branch starts by hiding the accept item. Delete restores the menu before telling the
	 * delegate. The fragment actions dismiss _fragmentAux and restore the menu only on small
	 * layouts, since on large layouts accept mode was never entered and _fragmentAux is null.
	 */
	private void AcceptAction(MenuItem item) {
    	item.setVisible(false);
    	
    	if (_Action.equals("DeletePublication")) {
    		ShowOptionsMenu();
    		
    		if (delegate != null)
    			delegate.DeletePublication(false);
    	} else if (_Action.equals("ChangeBackground")) {
			if (!_context.getResources().getBoolean(R.bool.large_layout)) {
				_fragmentAux.dismiss();
				ShowOptionsMenu();
			}
		} else if (_Action.equals("ShowInfo")) {
			if (!_context.getResources().getBoolean(R.bool.large_layout)) {
				_fragmentAux.dismiss();
				ShowOptionsMenu();
			}
		} else if (_Action.equals("ShowMarketList")) {
			if (!_context.getResources().getBoolean(R.bool.large_layout)) {
				_fragmentAux.dismiss();
				ShowOptionsMenu();
			}
		}
    }
	
	/**
	 * Reads _searchText when it runs rather than when it is posted, so it always sends the newest
	 * text.
	 */
	private Runnable StartFilterPublications = new Runnable() {
		@Override
		public void run() {
			if (delegate != null) {
				delegate.Filterpublications(_searchText);
			}
		}
	};
	
	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			_searchText = s.toString();
			
			// Each keystroke cancels the pending run and posts a new one, so filtering waits until
			// typing pauses for R.integer.delay_filter_publications milliseconds. Typing "abc"
			// quickly removes two posts and sends "abc" once.
			_searchHandler.removeCallbacks(StartFilterPublications);
			_searchHandler.postDelayed(StartFilterPublications, _context.getResources().getInteger(R.integer.delay_filter_publications));
		}
	};
}
