/*
 * Robolectric tests of the publication viewer on publication 7. Each test opens PublicationViewer
 * at a page index through intent extras, drives it by swipes, taps, menu clicks, rotation or
 * gallery results, and checks the outcome. Which pages are on screen is told by colour: the centre
 * pixel of each shown image is matched to the nearest of p-0.jpg to p-3.jpg in dir, which the
 * @Before step sets for every test. The last test checks WebViewActivity on its own.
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
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsatec.DownloadInfo.LoadIndex;
import com.garsatec.PublicationViewPager.PublicationViewer;
import com.garsatec.PublicationViewerGallery.PublicationViewerGallery;
import com.garsatec.UserPreferences.UserPreferences;
import com.garsatec.Views.CustomControls.Region;
import com.garsatec.Webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class ViewPagerViewerTest extends AppTestBase {

    /**
     * Folder of publication 7's files, as returned by downloaded("7") before each test; distance
     * decodes the page images from it.
     */
    private String dir;

    @Before
    public void download() throws Exception {
        dir = downloaded("7");
    }

    /**
     * page is a zero-based index, so open(0) is the page whose marker reads Pag.1. The controller
     * is returned rather than the activity so that tests can rotate it.
     */
    private ActivityController<PublicationViewer> open(int page) {
        Intent intent = new Intent(context, PublicationViewer.class).putExtra("pathImages", dir)
                .putExtra("publicationNum", "7").putExtra("pageNum", page);
        ActivityController<PublicationViewer> controller = Robolectric.buildActivity(PublicationViewer.class, intent).setup();
        idle(1000);
        return controller;
    }

    /** The pager page on screen after a frame is drawn (Robolectric draws none; the pager scrolls as it draws). */
    private static ViewGroup page(Activity viewer) {
        // The bitmap is thrown away: the two draws matter only for the scroll they move the pager
        // by, and the page is then found from that scroll.
        View screen = viewer.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        screen.draw(canvas);
        screen.draw(canvas);
        ViewGroup pager = viewer.findViewById(R.id.publication_viewer_viewpager);
        // The child whose left edge equals the pager's scrollX is the one in view; when none does,
        // the call fails with an AssertionError rather than returning a neighbouring page.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return (ViewGroup) pager.getChildAt(i);
        throw new AssertionError("no page on screen");
    }

    /** The pages on screen, told by their colour: each sample page is one colour. */
    private List<Integer> shown(Activity viewer) {
        List<Integer> pages = new ArrayList<>();
        ViewGroup page = page(viewer);
        // A page lacking an image id, or whose image has no drawable, adds nothing. One image
        // gives a one-entry list and two give two, as List.of(2, 3) after rotating to landscape.
        for (int id : new int[] {R.id.detail_touchimagen, R.id.detail_touchimagen2}) {
            ImageView image = page.findViewById(id);
            if (image == null || image.getDrawable() == null) continue;
            int colour = centre(((BitmapDrawable) image.getDrawable()).getBitmap()), best = 0;
            // Compares against pages 0 to 3 and keeps the smallest distance; on a tie the lower
            // page stays, since only a strictly smaller distance replaces best.
            for (int n = 1; n < 4; n++)
                if (distance(colour, n) < distance(colour, best)) best = n;
            pages.add(best);
        }
        return pages;
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** How far a colour is from that of page n. */
    private int distance(int colour, int n) {
        // Decodes the page file on every call, so each image checked in shown() costs six decodes,
        // two in each of three rounds.
        int page = centre(BitmapFactory.decodeFile(dir + "/p-" + n + ".jpg"));
        // Summed RGB difference, from 0 to 765: a centre of (200, 10, 10) against a page centre of
        // (190, 20, 10) gives 10 + 10 + 0 = 20.
        return Math.abs(Color.red(colour) - Color.red(page)) + Math.abs(Color.green(colour) - Color.green(page))
                + Math.abs(Color.blue(colour) - Color.blue(page));
    }

    private static void tapPage(Activity viewer) {
        // Only the first image of the page in view is clicked, also in landscape.
        page(viewer).findViewById(R.id.detail_touchimagen).performClick();
        idle(1000);
    }

    /** Drags the page from right to left, as a finger does to go to the next page. */
    private static void swipe(Activity viewer) {
        View pager = viewer.findViewById(R.id.publication_viewer_viewpager);
        // Starts at 80% of the width and ends at 20%, at mid height. On a 720-pixel-wide pager
        // that is 576 to 144, moved in ten steps of 43.2 pixels 10 ms apart, with the up event 10
        // ms after the last move.
        float from = pager.getWidth() * 0.8f, to = pager.getWidth() * 0.2f, y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        idle(1000);
    }

    private static int icon(Menu menu) {
        // The item comes from find under the title Marcar; the shadow reports the drawable
        // resource its icon was created from, which the tests compare with ic_no_favorite and
        // ic_is_favorite.
        return shadowOf(find(menu, "Marcar").getIcon()).getCreatedFromResId();
    }

    @Test
    public void pagesSwipeRotateAndHome() throws Exception {
        ActivityController<PublicationViewer> controller = open(1);
        PublicationViewer viewer = controller.get();
        // Opening at index 1 shows page 1. A swipe moves to 2, landscape shows 2 with 3 beside it,
        // and portrait returns to 2 alone, so the position survives both rotations.
        assertEquals(List.of(1), shown(viewer));
        swipe(viewer);
        assertEquals(List.of(2), shown(viewer));
        rotate(controller, "land");
        assertEquals(List.of(2, 3), shown(viewer));
        rotate(controller, "port");
        assertEquals(List.of(2), shown(viewer));
        // Home, as the action bar's up button reports it (its own view acts only on a window menu).
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void tapOnPageTogglesBars() throws Exception {
        PublicationViewer viewer = open(0).get();
        View strip = viewer.findViewById(R.id.publication_viewer_thumbmails);
        // The action bar starts hidden; each tap on the page toggles it together with the
        // thumbnail strip.
        assertFalse(viewer.getSupportActionBar().isShowing());
        tapPage(viewer);
        assertTrue(viewer.getSupportActionBar().isShowing());
        assertTrue(strip.isShown());
        tapPage(viewer);
        assertFalse(viewer.getSupportActionBar().isShowing());
        assertFalse(strip.isShown());
    }

    @Test
    public void thumbnailTapPreviewsAndMoves() throws Exception {
        PublicationViewer viewer = open(0).get();
        tapPage(viewer);
        LinearLayout thumbnails = (LinearLayout) viewer.findViewById(R.id.horitzontal_thumbmail);
        // The publication has four pages, so there are four thumbnails.
        assertEquals(4, thumbnails.getChildCount());
        thumbnails.getChildAt(2).performClick();
        View preview = viewer.findViewById(R.id.horitzontal_thumbmail_selected);
        // The preview is tagged with the clicked thumbnail's index. It is visible 50 after the
        // click and hidden after a further 1000, by which time the viewer is on page 2.
        assertEquals(2, preview.getTag());
        idle(50);
        assertTrue(preview.isShown());
        idle(1000);
        assertFalse(preview.isShown());
        assertEquals(List.of(2), shown(viewer));
    }

    @Test
    public void regionTapOpensWebView() throws Exception {
        PublicationViewer viewer = open(0).get();
        ViewGroup page = page(viewer);
        Region offer = page.findViewById(R.id.detail_region1);
        // Of three region views, the first two are shown on this page and the third is not.
        assertTrue(offer.isShown());
        assertTrue(page.findViewById(R.id.detail_region2).isShown());
        assertFalse(page.findViewById(R.id.detail_region3).isShown());
        ImageView image = page.findViewById(R.id.detail_touchimagen);
        int width = ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
        // The expected left margin is 120 scaled by the drawn bitmap's width over 461; a bitmap
        // 922 pixels wide gives (int) (120 * 2.0) = 240.
        assertEquals((int) (120 * (width / 461.0)), ((RelativeLayout.LayoutParams) offer.getLayoutParams()).leftMargin);
        offer.performClick();
        // Clicking the region starts WebViewActivity with the url extra set.
        Intent web = shadowOf(viewer).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.sample-publisher.example/offer", web.getStringExtra("url"));
    }

    @Test
    public void markTogglesMarkerAndIcon() throws Exception {
        ActivityController<PublicationViewer> controller = open(0);
        PublicationViewer viewer = controller.get();
        Menu menu = menu(viewer);
        assertEquals(R.drawable.ic_no_favorite, icon(menu));
        click(menu, "Marcar");
        // Markers are labelled with the one-based page number, so index 0 is stored as Pag.1.
        assertEquals(List.of("Num.7 - Pag.1"), UserPreferences.getMarkers(false));
        assertEquals(R.drawable.ic_is_favorite, icon(menu));
        swipe(viewer);
        // Marking is per page: after the swipe, the icon shows the new page as unmarked.
        assertEquals(R.drawable.ic_no_favorite, icon(menu));
        rotate(controller, "land");
        // In landscape the icon shows marked because a shown page carries a marker. Clicking then
        // clears that marker, and a further click marks both shown pages, giving Pag.1 and Pag.2.
        assertEquals(R.drawable.ic_is_favorite, icon(menu));
        click(menu, "Marcar");
        assertEquals(List.of(), UserPreferences.getMarkers(false));
        assertEquals(R.drawable.ic_no_favorite, icon(menu));
        click(menu, "Marcar");
        assertEquals(List.of("Num.7 - Pag.1", "Num.7 - Pag.2"), UserPreferences.getMarkers(false));
    }

    @Test
    @Config(qualifiers = "+land")
    public void galleryTapReturnsPage() throws Exception {
        PublicationViewer viewer = open(3).get();
        // Opening at index 3 in landscape shows the pair 2 and 3.
        assertEquals(List.of(2, 3), shown(viewer));
        click(menu(viewer), "Galer\u00eda");
        Intent request = shadowOf(viewer).getNextStartedActivity();
        PublicationViewerGallery gallery = Robolectric.buildActivity(PublicationViewerGallery.class, request).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.gridView1);
        assertEquals(4, grid.getChildCount());
        // Clicking the second grid cell finishes the gallery with a result. Feeding it back
        // through receiveResult moves the viewer to the landscape pair that holds page 1, which is
        // 0 and 1.
        grid.getChildAt(1).performClick();
        assertTrue(gallery.isFinishing());
        shadowOf(viewer).receiveResult(request, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle(1000);
        assertEquals(List.of(0, 1), shown(viewer));

        click(menu(viewer), "Galer\u00eda");
        request = shadowOf(viewer).getNextStartedActivity();
        gallery = Robolectric.buildActivity(PublicationViewerGallery.class, request).setup().get();
        // Leaving through the Página item finishes without a result intent, and the viewer keeps
        // its pages.
        click(menu(gallery), "P\u00e1gina");
        assertTrue(gallery.isFinishing());
        assertNull(shadowOf(gallery).getResultIntent());
        shadowOf(viewer).receiveResult(request, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle(1000);
        assertEquals(List.of(0, 1), shown(viewer));
    }

    @Test
    public void indexEntryMovesViewer() throws Exception {
        new LoadIndex().FillIndex(context, "8"); // publication 8 has no index
        assertNull(find(menu(open(0).get()), "Indice"));
        new LoadIndex().FillIndex(context, "7");
        PublicationViewer viewer = open(0).get();
        click(menu(viewer), "Indice");
        idle(100);
        ExpandableListView list = (ExpandableListView) viewer.findViewById(R.id.expandableList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i)).getText().toString());
        // These are the visible rows in order. Row 3 is a child row, so clicking it picks an entry
        // rather than expanding a group.
        assertEquals(List.of("Portada", "Contenido", "Entrevista", "Reportaje"), rows);
        assertEquals(ExpandableListView.PACKED_POSITION_TYPE_CHILD, ExpandableListView.getPackedPositionType(list.getExpandableListPosition(3)));
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        idle(1000);
        // The click moves the viewer to page 3 and removes the index list from the window.
        assertEquals(List.of(3), shown(viewer));
        assertNull(viewer.findViewById(R.id.expandableList));
    }

    @Test
    public void webViewShowsGivenUrl() {
        String url = "http://www.sample-publisher.example/offer";
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(context, WebViewActivity.class).putExtra("url", url)).setup().get();
        // The shadow records the last URL loaded into the web view, which must be the extra passed
        // in.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview_webview)).getLastLoadedUrl());
    }
}
