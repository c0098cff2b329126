/*
 * A ViewPager that builds its own ViewPagerAdapter from an image path, reports each newly selected
 * page to a delegate, and can block swiping. SetImagePath must be called before the first
 * loadData, because the adapter is created once with the path held at that moment. The view's
 * context must be a FragmentActivity, since its support fragment manager is handed to the adapter.
 */
package com.garsatec.PublicationViewPager;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garsatec.Adapters.ViewPagerAdapter;

public class PublicationViewPager extends ViewPager {

    // region Public Declaration

    public static interface PublicationViewPagerDelegate {
        public void ChangePhoto(int position);
    }

    // endregion

    // region Private Fields

    private ViewPagerAdapter _adapter;
    private String _imagePath = "";
    /**
     * When false, onInterceptTouchEvent returns false, so the pager never takes over a drag from
     * its child; PublicationViewer uses this while an image is zoomed.
     */
    private boolean _enabled = true;

    public PublicationViewPagerDelegate delegate;

    // endregion

    // region Constructores

    public PublicationViewPager(Context context) {
        super(context);
        CreateMethodsViewPager();
    }

    public PublicationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        CreateMethodsViewPager();
    }

    // endregion

    // region Private Methods

    private void CreateMethodsViewPager() {

        this.setOnPageChangeListener(new OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageSelected(final int position) {
                // Aqui conseguimos la página donde estamos. Para ponerme
                // encima el icono del marcador.
                if (delegate != null) delegate.ChangePhoto(position);
            }
        });
    }

    // endregion

    // region Public Methods

    public void SetImagePath(String imagePath) {
        _imagePath = imagePath;
    }

    public void loadData() {
        // The first call creates and attaches the adapter. Later calls keep that adapter and only
        // ask it to refresh, so changing the image path after the first load has no effect here.
        if (_adapter == null) {
            _adapter = new ViewPagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager(), getContext(), _imagePath);
            setAdapter(_adapter);
        } else {
            _adapter.notifyDataSetChanged();
        }

    }

    public void setPagingEnabled(boolean enabled) {
        _enabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this._enabled) return super.onInterceptTouchEvent(event);
        return false;
    }

    // endregion
}
