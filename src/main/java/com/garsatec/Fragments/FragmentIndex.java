package com.garsatec.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.garsatec.Adapters.IndexAdapter;
import com.garsatec.Constants.Constants;
import com.garsatec.Constants.ConstantsPageViewer;
import com.garsatec.DownloadInfo.Models.IndexShared;
import com.garsatec.R;
import com.garsatec.Utils.Screen;
import com.garsatec.Views.CustomControls.HoritzontalThumbmails;

/**
 * Dialog listing the publication index from IndexShared in two levels. Picking an entry moves the
 * hosting activity to that page and closes the dialog, so the host must be a viewer (a
 * HoritzontalThumbmailsDelegate).
 */
public class FragmentIndex extends SherlockDialogFragment implements OnChildClickListener {

	private ExpandableListView _index;
	private IndexAdapter _indexAdapter;

	public FragmentIndex() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_index, container, false);

		_index = (ExpandableListView) rootView.findViewById(R.id.expandableList);
		// Null removes the default expand/collapse arrow from the headers.
		_index.setGroupIndicator(null);
		_indexAdapter = new IndexAdapter(getActivity());
		_index.setAdapter(_indexAdapter);
		_index.setOnChildClickListener(this);

		_index.setOnGroupClickListener(new OnGroupClickListener() {

			// Listener para las cabeceras
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {

				// Si tiene determinadas condiciones se mueve a la pagina
				// clickada
				if ((IndexShared
						.getInstance()
						.get_index()
						.getTitle()
						.get(groupPosition)
						.getTitle() == null || IndexShared.getInstance().get_index().getTitle()
						.get(groupPosition).getTitle().size() == 0)
						&& !IndexShared.getInstance().get_index().getTitle().get(groupPosition)
								.getPage().equals("")) {
					if (IndexShared.getInstance().get_index().getTitle().get(groupPosition)
							.getPage().length() < 3) {
						SelectPage(Integer.parseInt(IndexShared
								.getInstance().get_index().getTitle().get(groupPosition).getPage()));
						dismiss();
					}

				}
				// Returning false lets the list still expand or collapse the group after the jump.
				return false;
			}

		});

		// There is one group per level-one title, and ExpandIndex sets the starting state of all
		// of them.
		for (int i = 0; i < IndexShared.getInstance().get_index().getTitle().size(); i++) {
			if (ConstantsPageViewer.ExpandIndex) {
				_index.expandGroup(i);
			} else {
				_index.collapseGroup(i);
			}
		}

		return rootView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	/**
	 * An entry gives a page; in landscape the viewer moves by spreads, so page 5 is spread 2.
	 */
	private void SelectPage(int page) {
		if (Screen.getInstance().get_orientation_screen(getActivity()) == Constants.Orientation.LANDSCAPE)
			page = page / 2;
		((HoritzontalThumbmails.HoritzontalThumbmailsDelegate) getActivity()).SelectPage(page);
	}

	/*
	 * Listener para el click del indice. Le asignamos la pagina que
	 * tenga la entrada
	 */
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// Empezamos en la pagina correspondiente al click en el indice
		SelectPage(Integer.parseInt(IndexShared
						.getInstance()
						.get_index()
						.getTitle()
						.get(groupPosition)
						.getTitle()
						.get(childPosition)
						.getPage()));
		dismiss();
		// True marks the click as handled.
		return true;
	}

}
