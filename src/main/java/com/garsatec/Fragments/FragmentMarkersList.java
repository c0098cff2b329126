/*
 * Lists the user's saved markers in a titleless dialog. Each list row shows one marker string from
 * UserPreferences. Tapping a row splits the matching marker on '|' and opens PublicationViewer at
 * that marker's publication and page. It then closes the dialog and notifies an optional delegate.
 */
package com.garsatec.Fragments;

import android.app.Dialog;
import android.content.Intent;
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
import com.garsatec.PublicationViewPager.PublicationViewer;
import com.garsatec.R;
import com.garsatec.UserPreferences.UserPreferences;

import java.util.ArrayList;

public class FragmentMarkersList extends SherlockDialogFragment implements OnItemClickListener {

    // region Public Declarations

    public static interface FragmentMarkersListDelegate {
        /**
         * Called after the viewer has been started and the dialog has been dismissed.
         */
        public void SelectMarker();
    }

    // endregion

    // region Private Fields

    private ListView _list;

    /**
     * Optional; the caller assigns it before showing the dialog, and a null value simply skips the
     * callback.
     */
    public FragmentMarkersListDelegate delegate;

    // endregion

    // region Override Methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_markers_list, container, false);

        _list = (ListView) rootView.findViewById(android.R.id.list);

        // The strings are shown exactly as stored, one per row, through the platform's single-line
        // item layout.
        ArrayList<String> _markers = UserPreferences.getMarkers(false);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, android.R.id.text1, _markers);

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

    // endregion

    // region Override Methods From OnItemClickListener

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is used as an index into getMarkers(true), so that list must hold the
        // same entries, in the same order, as the getMarkers(false) list shown in the rows.
        String marker = UserPreferences.getMarkers(true).get(position);
        Intent intent = new Intent(getSherlockActivity(), PublicationViewer.class);
        // Field 1 is the publication number, field 2 the page and field 3 the image path; for
        // example "a|12|5|/imgs" opens publication "12" at page 5 with path "/imgs". A string with
        // fewer than four fields throws ArrayIndexOutOfBoundsException, and a non-numeric field 2
        // throws NumberFormatException.
        intent.putExtra("pathImages", marker.split("\\|")[3]);
        intent.putExtra("publicationNum", marker.split("\\|")[1]);
        intent.putExtra("pageNum", Integer.parseInt(marker.split("\\|")[2]));
        getSherlockActivity().startActivity(intent);
        dismiss();
        // The delegate runs after the dialog is dismissed, so the dialog is already closing when
        // the host reacts.
        if (delegate != null) delegate.SelectMarker();
    }

    // endregion
}
