/*
 * Robolectric tests of the flip viewer, opened on publication 7 at a chosen page. Helpers build
 * the activity from an intent and reach into the FlipViewController for the page images on show.
 * They also feed hand-made MotionEvents for swipes, pinches and taps, idling the looper afterwards
 * so the viewer's posted work runs before the checks. The tests follow the page number through
 * swipes, rotation, thumbnails, the index and the gallery. They also check the marker icon and the
 * bars, and check that zooming hides the right page and stops flipping until the page is zoomed
 * back out.
 */
package com.garsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.android.internal.view.menu.MenuBuilder;
import com.aphidmobile.flip.FlipViewController;
import com.garsatec.DownloadInfo.LoadIndex;
import com.garsatec.PublicationViewer.PublicationViewer;
import com.garsatec.PublicationViewer.TouchImageView;
import com.garsatec.PublicationViewerGallery.PublicationViewerGallery;
import com.garsatec.UserPreferences.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class FlipViewerTest extends AppTestBase {

    /**
     * Passes publication 7's downloaded folder, its number and the start page as the extras the
     * viewer reads. setup() takes the activity through create, start and resume, and the idle lets
     * the work it posted run before the caller looks at the pages.
     */
    private ActivityController<PublicationViewer> open(int page) throws Exception {
        Intent intent = new Intent(context, PublicationViewer.class).putExtra("pathImages", downloaded("7"))
                .putExtra("publicationNum", "7").putExtra("pageNum", page);
        ActivityController<PublicationViewer> controller = Robolectric.buildActivity(PublicationViewer.class, intent).setup();
        idle(1000);
        return controller;
    }

    /**
     * The viewer's flip container holds the FlipViewController as its first child, and every
     * helper below reaches the pages through it.
     */
    private static FlipViewController flip(Activity activity) {
        return (FlipViewController) ((ViewGroup) activity.findViewById(R.id.publication_viewer_flipview)).getChildAt(0);
    }

    /** The page image of the shown view (the second one is the right page of a spread). */
    private static TouchImageView image(Activity activity, int id) {
        // Returns null when the shown view has no view with that id, which the first test uses to
        // tell that portrait shows a single page.
        return (TouchImageView) flip(activity).getChildAt(0).findViewById(id);
    }

    /**
     * The zero-based position of the left (or only) page image.
     */
    private static int page(Activity activity) {
        return image(activity, R.id.detail_touchimagen)._position;
    }

    /**
     * Takes x,y pairs, one per finger, with pointer ids 0, 1, ... in order, and integer halving
     * drops an odd trailing value. Times, meta state, device, source and flags are zero and both
     * precisions are one, which is enough for events fed straight into dispatchTouchEvent.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A horizontal swipe by dx across the flip view. */
    private static void swipe(Activity activity, float dx) {
        View view = flip(activity);
        // Starts at the middle of the flip view, moves halfway and then the whole dx before
        // lifting, so a negative dx drags leftwards toward the next page or spread. The idle lets
        // the flip settle.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + dx / 2, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + dx, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + dx, y));
        idle(200);
    }

    /** Two fingers on a vertical line, put down `from` px apart and moved `to` px apart `moves` times. */
    private static void pinch(View view, float from, float to, int moves) {
        float y = 200;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, y - from / 2));
        // Pointer index 1 shifted into the action marks the second finger as the one going down,
        // and the event carries both fingers. With from 20 they sit at y 190 and 210.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                10, y - from / 2, 10, y + from / 2));
        // Every move uses the same target spacing, so with to 200 both fingers jump to y 100 and
        // 300 and the later moves repeat that spacing.
        for (int i = 0; i < moves; i++)
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, y - to / 2, 10, y + to / 2));
        // The second finger lifts before the first, in reverse of the order they went down.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                10, y - to / 2, 10, y + to / 2));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, y - to / 2));
    }

    private static void tap(View view) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 20));
        idle(1000);
    }

    /**
     * Compares the pixels of the Marcar item's icon with those of the given drawable resource,
     * because the two drawables are different objects even when they show the same image.
     */
    private boolean icon(MenuBuilder menu, int drawable) {
        return ((BitmapDrawable) find(menu, "Marcar").getIcon()).getBitmap()
                .sameAs(((BitmapDrawable) context.getDrawable(drawable)).getBitmap());
    }

    /**
     * Reads the height of the decoded bitmap rather than the view, so it shows which resolution of
     * the page file is loaded, not the on-screen scale.
     */
    private static int height(TouchImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight();
    }

    @Test
    public void pagesAndSpreadsFollowSwipeAndRotationAndHomeCloses() throws Exception {
        // Portrait at page 1 shows one page. Landscape then shows the spread of pages 0 and 1, and
        // a left swipe moves to the spread whose right page is 3. Turning back to portrait shows
        // that spread's left page 2, and a right swipe returns to page 1.
        ActivityController<PublicationViewer> controller = open(1);
        PublicationViewer activity = controller.get();
        assertEquals(1, page(activity));
        assertNull(image(activity, R.id.detail_touchimagen2));
        rotate(controller, "land");
        assertEquals(0, page(activity));
        assertEquals(1, image(activity, R.id.detail_touchimagen2)._position);
        swipe(activity, -300);
        assertEquals(3, image(activity, R.id.detail_touchimagen2)._position);
        rotate(controller, "port");
        assertEquals(2, page(activity));
        swipe(activity, 300);
        assertEquals(1, page(activity));
        ((View) activity.findViewById(android.R.id.home).getParent().getParent()).performClick(); // Up
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapTogglesBarsThumbnailMovesAndMarkFollowsThePage() throws Exception {
        // The first tap shows the action bar and the thumbnail strip, and the last tap hides them.
        // In between, the third thumbnail moves to page 2 and marking it stores the marker and
        // swaps the icon. A right swipe back to page 1 swaps the icon back, because that page has
        // no marker.
        PublicationViewer activity = open(0).get();
        MenuBuilder menu = menu(activity);
        View strip = activity.findViewById(R.id.publication_viewer_thumbmails);
        tap(image(activity, R.id.detail_touchimagen));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, strip.getVisibility());
        ViewGroup thumbnails = (ViewGroup) strip.findViewById(R.id.horitzontal_thumbmail);
        thumbnails.getChildAt(2).performClick();
        idle(200);
        assertEquals(2, page(activity));
        click(menu, "Marcar");
        assertTrue(UserPreferences.IsMarkerPage("7", 2));
        assertTrue(icon(menu, R.drawable.ic_is_favorite));
        swipe(activity, 300);
        assertTrue(icon(menu, R.drawable.ic_no_favorite));
        tap(image(activity, R.id.detail_touchimagen));
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void indexEntryAndGalleryChoiceMoveTheViewer() throws Exception {
        // Downloading 7 and filling its index before the viewer opens gives the Indice menu
        // entries to show.
        downloaded("7");
        new LoadIndex().FillIndex(context, "7");
        PublicationViewer activity = open(0).get();
        click(menu(activity), "Indice");
        idle(500);
        ExpandableListView index = (ExpandableListView) activity.findViewById(R.id.expandableList);
        // The fourth entry leads to page 3, and choosing it removes the list from the screen.
        index.performItemClick(index.getChildAt(3), 3, 0);
        idle(500);
        assertEquals(3, page(activity));
        assertNull(activity.findViewById(R.id.expandableList));
        click(menu(activity), "Galer\u00eda");
        // The gallery is not run. The test takes the intent the viewer started for a result and
        // hands back pageSelected 1 as that activity's answer.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PublicationViewerGallery.class.getName(), gallery.getComponent().getClassName());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("pageSelected", 1));
        idle(200);
        assertEquals(1, page(activity));
    }

    @Test
    @Config(qualifiers = "land-xhdpi")
    public void pinchShowsTheFullPageStopsFlippingAndZoomOutRestoresIt() throws Exception {
        // Runs in landscape, so the left page shares the screen with its right-hand page. region
        // is a view in the left image's parent whose left margin moves with the zoom.
        PublicationViewer activity = open(0).get();
        TouchImageView left = image(activity, R.id.detail_touchimagen);
        View region = ((View) left.getParent()).findViewById(R.id.detail_region1);
        // The fitted height and margin are taken before any zoom, because the last part of the
        // test must get the height back.
        int fitted = height(left);
        int fittedMargin = ((RelativeLayout.LayoutParams) region.getLayoutParams()).leftMargin;
        pinch(left, 20, 200, 2); // ten times the distance: +0.1 a move
        assertEquals(640, height(left)); // the file's p-0.jpg is 461x640
        assertEquals(View.GONE, ((View) image(activity, R.id.detail_touchimagen2).getParent()).getVisibility());
        int zoomedMargin = ((RelativeLayout.LayoutParams) region.getLayoutParams()).leftMargin;
        // A second pinch zooms further and pushes the region's margin on again.
        pinch(left, 20, 200, 2);
        int moreMargin = ((RelativeLayout.LayoutParams) region.getLayoutParams()).leftMargin;
        assertTrue(moreMargin > zoomedMargin && zoomedMargin > fittedMargin);
        // While the page is zoomed a swipe does not flip, so the page stays 0.
        swipe(activity, -300);
        assertEquals(0, page(activity));
        pinch(left, 200, 100, 20); // half the distance: -0.025 a move, down to 1
        // Zooming back down to scale 1 restores the fitted height and shows the right page again,
        // after which flipping moves to the spread starting at page 2.
        assertEquals(fitted, height(left));
        assertEquals(View.VISIBLE, ((View) image(activity, R.id.detail_touchimagen2).getParent()).getVisibility());
        idle(800);
        swipe(activity, -300);
        assertEquals(2, page(activity));

        // A TouchImageView made on its own checks the first fit. 0.3 is 300 over the bitmap's
        // height of 1000, whereas 200 over its width of 400 would give 0.5.
        TouchImageView fresh = new TouchImageView(activity, null);
        fresh.setImage(Bitmap.createBitmap(400, 1000, Bitmap.Config.ARGB_8888), 200, 300);
        float[] values = new float[9];
        fresh.getTransformationMatrix().getValues(values);
        assertEquals(0.3f, values[Matrix.MSCALE_Y], 0.001f); // fits the frame's height
    }
}
