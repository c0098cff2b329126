package com.garsatec.PublicationViewPager;

/**
 * Holds the zoom callbacks that the ViewPager viewer implements.
 */
public class ZoomView {

	public interface ZoomViewDelegate {
		public void onZoomStarted(float zoom, float zoomx, float zoomy);
		public void onZooming(float zoom, float zoomx, float zoomy);
		public void onZoomEnded(float zoom, float zoomx, float zoomy);
	}
}
