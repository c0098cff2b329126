/*
 * Renders one page of the publication pager. newInstance stores the image path and pager position
 * in the fragment's arguments, and onCreateView reads them back to configure TouchImageView pages.
 * In landscape, position n shows pages 2n and 2n+1 side by side; in portrait it shows page n
 * alone.
 */
package com.garsatec.PublicationViewPager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garsatec.Constants.Constants;
import com.garsatec.R;
import com.garsatec.Utils.Screen;

public class PageFragment extends Fragment {

    // region Public Fields

    public PageFragmentDelegate delegate;

    // endregion

    // region Public Method

    static final public PageFragment newInstance(String imagePath, int position) {
        PageFragment p = new PageFragment();
        // The capacity of 1 is only an initial size hint; the Bundle grows to hold both entries.
        Bundle b = new Bundle(1);
        b.putString("imagePath", imagePath);
        b.putInt("position", position);
        // Arguments are kept when the system recreates the fragment, which plain fields are not,
        // so the values must travel this way.
        p.setArguments(b);
        return p;
    }

    // endregion

    // region Override Methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String imagePath = getArguments().getString("imagePath");
        final int position = getArguments().getInt("position");

        View root = inflater.inflate(R.layout.row_publication_viewer, container, false);

        if (Screen.getInstance().get_orientation_screen(getActivity()) == Constants.Orientation.LANDSCAPE) {
            // In landscape the inflated layout must contain both image views and both containers,
            // or the field assignments below throw on a null view.
            final TouchImageView imageBitMap = (TouchImageView) root
                    .findViewById(R.id.detail_touchimagen);
            final RelativeLayout container2 = (RelativeLayout) root.findViewById(R.id.detail_container_touchImage);
            imageBitMap._imagePath = imagePath;
            // Example: position 3 gives page 6 on the left and page 7 on the right. Each view's
            // fields are assigned before ResizeImage is called with the same page number.
            imageBitMap._position = position * 2;
            imageBitMap._page = container2;
            imageBitMap.ResizeImage(position * 2);

            final TouchImageView imageBitMap2 = (TouchImageView) root
                    .findViewById(R.id.detail_touchimagen2);
            final RelativeLayout container3 = (RelativeLayout) root.findViewById(R.id.detail_container_touchImage2);
            imageBitMap2._imagePath = imagePath;
            imageBitMap2._position = position * 2 + 1;
            imageBitMap2._page = container3;
            imageBitMap2.ResizeImage(position * 2 + 1);

        } else {
            final TouchImageView imageBitMap = (TouchImageView) root
                    .findViewById(R.id.detail_touchimagen);
            final RelativeLayout container2 = (RelativeLayout) root.findViewById(R.id.detail_container_touchImage);
            imageBitMap._imagePath = imagePath;
            imageBitMap._position = position;
            imageBitMap._page = container2;
            // In portrait the pager position and the page number are the same.
            imageBitMap.ResizeImage(position);
        }

        return root;
    }

    // endregion

    // region Public Declarations

    public static interface PageFragmentDelegate {
        public void PageFragmentClick(String imagePath, int position, int resource);
    }

    // endregion
}
