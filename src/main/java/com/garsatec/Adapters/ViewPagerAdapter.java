package com.garsatec.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garsatec.PublicationViewPager.PageFragment;

/**
 * Pages of the ViewPager viewer: one page a position in portrait, a spread of two in landscape.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

	private Context _context;
	private String _imagePath;

	public ViewPagerAdapter(FragmentManager fm, Context context, String imagePath) {
		super(fm);
		_context = context;
		_imagePath = imagePath;
	}

	@Override
	public Fragment getItem(int position) {
		return PageFragment.newInstance(_imagePath, position);
	}

	@Override
	public int getCount() {
		return FlipViewAdapter.GetCount(_context, _imagePath);
	}

	@Override
	public int getItemPosition(Object object) {
		// notifyDataSetChanged (rotation) rebuilds every page for the new layout.
		return POSITION_NONE;
	}
}
