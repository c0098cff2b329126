/*
 * Offers two fixed background colours in a titleless dialog. Picking one paints the activity's
 * view with id magazzap in that colour and stores the colour resource id through UserPreferences.
 * It then dismisses itself and notifies an optional delegate. The public context field must be
 * assigned before a row is tapped, because it is what gets passed to SavePreferencesStyles.
 */
package com.garsatec.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.garsatec.R;
import com.garsatec.UserPreferences.UserPreferences;

/**
 * This fragment has a listview with two backgrounds for the application.
 */
public class FragmentStyles extends SherlockDialogFragment implements OnItemClickListener {

	// region Public Declaration

	public static interface FragmentStylesDelegate {
		public void SelectBackground();
	}

	// endregion

	// region Private Fields

	private ListView _list;
	/**
	 * Row order is significant: onItemClick maps position 0 to ColorBackground1 and position 1 to
	 * ColorBackground2.
	 */
	String[] values = new String[] { "Light Gray", "Dark Gray" };

	public FragmentStylesDelegate delegate;
	/**
	 * Not set by this class; whoever creates the fragment must assign it, or null reaches
	 * SavePreferencesStyles.
	 */
	public Context context;

	// endregion

	// region Override Methods

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_styles,
				container, false);

		_list = (ListView) rootView.findViewById(android.R.id.list);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, android.R.id.text1, values);
		_list.setAdapter(adapter);
		_list.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only two rows exist, so any other position just falls through to dismiss.
		if (position == 0) {
			int color = getResources().getColor(R.color.ColorBackground1);
			// The hosting activity must contain a view with id magazzap; otherwise findViewById
			// returns null and this line throws.
			getActivity().findViewById(R.id.magazzap).setBackgroundColor(color);
			// The resource id is saved, not the resolved colour value, so whatever reads the
			// preference has to resolve it through getColor again.
			UserPreferences.SavePreferencesStyles(context, R.color.ColorBackground1);
		} else if (position == 1) {
			int color = getResources().getColor(R.color.ColorBackground2);
			getActivity().findViewById(R.id.magazzap).setBackgroundColor(color);
			UserPreferences.SavePreferencesStyles(context,R.color.ColorBackground2);
		}
		dismiss();
		if (delegate != null)
			delegate.SelectBackground();

	}

	// endregion
}
