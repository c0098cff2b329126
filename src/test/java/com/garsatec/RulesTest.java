/*
 * Robolectric tests that call the rules directly, apart from the last one, which drives the
 * view-pager viewer. Stored state is checked by clearing a static cache with setStatic and loading
 * it again, so each check reads what was saved rather than what is held in memory.
 */
package com.garsatec;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.garsatec.Adapters.FlipViewAdapter;
import com.garsatec.Adapters.ViewPagerAdapter;
import com.garsatec.DownloadInfo.LoadIndex;
import com.garsatec.DownloadInfo.Models.IndexShared;
import com.garsatec.PublicationViewPager.PublicationViewPager;
import com.garsatec.PublicationViewPager.PublicationViewer;
import com.garsatec.UserPreferences.UserPreferences;
import com.garsatec.Utils.CacheHandler;
import com.garsatec.Utils.Encryption;
import com.garsatec.Utils.Utilities;
import com.garsatec.Views.CustomControls.RegionsSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The rules the screens rest on: markers, downloaded numbers, regions, index, pages and spreads. */
public class RulesTest extends AppTestBase {

    @Test
    public void markersAreKeptPerPublicationAndPersist() throws Exception {
        // 17 holds the digit 7, so removing all markers of 17 must leave publication 7's marker.
        UserPreferences.AddMarkerPage(context, "17", 0, "/p17");
        UserPreferences.AddMarkerPage(context, "7", 0, "/p7");
        UserPreferences.RemovepublicationMarkers(context, "17");
        assertTrue(UserPreferences.IsMarkerPage("7", 0));
        UserPreferences.AddMarkerPage(context, "8", 1, "/p8");
        UserPreferences.AddMarkerPage(context, "7", 2, "/p7");
        UserPreferences.RemoveMarkerPage(context, "7", 0);
        // The list holds 8 with page index 1 and 7 with index 2, added in that order, yet 7 comes
        // first. Pages are shown counted from one.
        assertEquals(asList("Num.7 - Pag.3", "Num.8 - Pag.2"), UserPreferences.getMarkers(false));

        setStatic(UserPreferences.class, "_Markers", null);
        UserPreferences.LoadMarkers(context);
        // The full form joins label, number, page index and path with bars, and both markers come
        // back from storage in the same order.
        assertEquals(asList("Num.7 - Pag.3|7|2|/p7", "Num.8 - Pag.2|8|1|/p8"), UserPreferences.getMarkers(true));

        UserPreferences.RemovepublicationMarkers(context, "7");
        UserPreferences.RemoveMarkerPage(context, "8", 1);
        setStatic(UserPreferences.class, "_Markers", null);
        UserPreferences.LoadMarkers(context);
        // Removing all of 7 and the last marker of 8 leaves nothing stored.
        assertEquals(asList(), UserPreferences.getMarkers(true));
    }

    @Test
    public void downloadedNumbersPersist() {
        // Deleting 7 must not touch 17, whose text contains it, and this must still hold after the
        // numbers are loaded back.
        UserPreferences.SavePreferencesNumsPublication(context, "7");
        UserPreferences.SavePreferencesNumsPublication(context, "17");
        UserPreferences.DeletePreferencesNumsPublication(context, "7");
        UserPreferences.LoadPreferencesNumsPublication(context);
        assertFalse(UserPreferences.ExistNumsPublication(context, "7"));
        assertTrue(UserPreferences.ExistNumsPublication(context, "17"));
    }

    @Test
    public void eachEncryptionKeepsItsOwnKey() {
        // A second Encryption built with another key must leave the first one's output for the
        // same block unchanged, so each instance keeps its own key.
        byte[] block = new byte[16];
        Encryption first = new Encryption("0123456789abcdef");
        byte[] alone = first.encrypt(block);
        new Encryption("fedcba9876543210");
        assertArrayEquals(alone, first.encrypt(block));
    }

    /** A cache file that can't be opened (here a folder stands in its place) is skipped. */
    @Test
    public void cacheSavesSkipAFileThatCannotBeOpened() {
        // A folder where a cache file would go makes opening that file fail. One sits under the
        // external cache folder and one under the files folder, and the test passes as long as
        // neither save throws.
        new File(Utilities.GetExternalCacheDir(context), "a.ser").mkdirs();
        new File(context.getFilesDir(), "a.alr").mkdirs();
        // The finally restores the SD-card setting so the shared CacheHandler doesn't carry it
        // into other tests.
        CacheHandler.getInstance().setSaveSD(true);
        try {
            CacheHandler.getInstance().SaveInCache("x", "a.ser", context);
            CacheHandler.getInstance().SaveInCache("x", "a.alr", context);
        } finally {
            CacheHandler.getInstance().setSaveSD(false);
        }
    }

    @Test
    public void regionsScaleByWidthAndGetDefaultUrl() throws Exception {
        // 922 is the width the stub regions of publication 7, page 0, are scaled to. The second
        // region gets the bare site address as its URL.
        assertEquals(asList("240,600,http://www.sample-publisher.example/offer", "600,1000,http://www.sample-publisher.example"),
                new RegionsSupport().ReadFile(context, 922, "stubs/publications/7", 0));
    }

    @Test
    public void indexIsLoadedOnlyWhereThereIsOne() throws Exception {
        downloaded("7");
        downloaded("8");
        // Publication 7 has an index whose first title is Portada. Filling it for 8, which has
        // none, must clear that index rather than keep 7's entries.
        new LoadIndex().FillIndex(context, "7");
        assertTrue(IndexShared.getInstance().isIndexExists());
        assertEquals("Portada", IndexShared.getInstance().get_index().getTitle().get(0).getText());
        assertEquals("3", IndexShared.getInstance().get_index().getTitle().get(1).getTitle().get(1).getPage());

        new LoadIndex().FillIndex(context, "8");
        assertFalse(IndexShared.getInstance().isIndexExists());
        assertEquals(0, IndexShared.getInstance().get_index().getTitle().size());
    }

    @Test
    public void landscapeCountsHalfThePagesRoundedUp() throws Exception {
        // Deleting p-3.jpg leaves publication 8 three pages. In landscape both adapters count
        // ceil(3 / 2) = 2 spreads: pages 0 and 1, then page 2 alone.
        String dir = downloaded("8");
        new File(dir, "p-3.jpg").delete();
        assertEquals(3, FlipViewAdapter.GetCount(context, dir));
        assertEquals(3, new ViewPagerAdapter(null, context, dir).getCount());
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(2, FlipViewAdapter.GetCount(context, dir));
        assertEquals(2, new ViewPagerAdapter(null, context, dir).getCount());
    }

    /** In landscape the viewer moves by spreads: thumbnail and index pages turn into page / 2. */
    @Test
    public void landscapeViewerWorksBySpreads() throws Exception {
        // The qualifier is set before the activity is built, so the viewer starts in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        String dir = downloaded("7");
        new LoadIndex().FillIndex(context, "7");
        // Copies page and thumbnail 0 to numbers 4 and 5. Replacing every digit with 0 turns
        // th-4.jpg into th-0.jpg.
        for (String name : asList("p-4.jpg", "p-5.jpg", "th-4.jpg", "th-5.jpg"))
            Files.copy(new File(dir, name.replaceAll("\\d", "0")).toPath(), new File(dir, name).toPath());
        Intent intent = new Intent(context, PublicationViewer.class).putExtra("pathImages", dir)
                .putExtra("publicationNum", "7").putExtra("pageNum", 0);
        ActivityController<PublicationViewer> controller = Robolectric.buildActivity(PublicationViewer.class, intent).setup();
        PublicationViewer viewer = controller.get();
        PublicationViewPager pager = (PublicationViewPager) viewer.findViewById(R.id.publication_viewer_viewpager);
        idle(200);

        ViewGroup strip = (ViewGroup) viewer.findViewById(R.id.horitzontal_thumbmail);
        // The fourth thumbnail is page 3, which lies in spread 3 / 2 = 1.
        strip.getChildAt(3).performClick();
        idle(200);
        assertEquals(1, pager.getCurrentItem());

        click(menu(viewer), "Indice");
        idle(100);
        ExpandableListView index = (ExpandableListView) viewer.findViewById(R.id.expandableList);
        index.performItemClick(index.getChildAt(2), 2, 0); // Entrevista, page 1
        idle(200);
        // Page 1 lies in spread 1 / 2 = 0.
        assertEquals(0, pager.getCurrentItem());
    }
}
