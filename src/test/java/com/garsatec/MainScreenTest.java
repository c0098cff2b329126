/*
 * Robolectric tests of the Garsatec main screen, which lists one cover per publication served from
 * the stub folder. The screen also handles downloads, deletion, filtering, markers, sharing, info
 * and styles. Most tests serve the stubs, start the activity and drive it through covers and menu
 * items found by their titles. They then check views, started intents, dialogs, files in the cache
 * folder and the values held by UserPreferences. Downloads and image loads finish later, so the
 * tests wait on a condition or idle the looper before checking.
 */
package com.garsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garsatec.Fragments.FragmentInfo;
import com.garsatec.Fragments.FragmentMarkersList;
import com.garsatec.SharedObjects.SharedCoversDownloading;
import com.garsatec.UserPreferences.UserPreferences;
import com.garsatec.Utils.ImageLoader;
import com.garsatec.Views.CustomControls.Cover;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTestBase {

    /**
     * The cover's image view: its drawable shows whether the cover has loaded, and its alpha
     * whether the publication is downloaded.
     */
    private static ImageView image(Cover cover) {
        return (ImageView) cover.findViewById(R.id.HttpImage);
    }

    @Test
    public void startShowsOneCoverPerPublicationWithSavedInfoAndStyle() throws Exception {
        // Stored data for publication 8 is written first: a downloaded number, a marker and a
        // style. Clearing the static marker and number lists and the info-loaded flag makes
        // start() read that data back from storage.
        UserPreferences.SavePreferencesNumsPublication(context, "8");
        UserPreferences.AddMarkerPage(context, "8", 1, "path");
        UserPreferences.SavePreferencesStyles(context, R.color.ColorBackground2);
        setStatic(UserPreferences.class, "_Markers", null);
        setStatic(UserPreferences.class, "_Nums", null);
        UserPreferences.appAreInfoLoaded = false;
        serve(new File("stubs/publications"));

        Garsatec activity = start();
        // Both cover images must load before the checks. Publication 7, not recorded as
        // downloaded, is dimmed to alpha 100, while 8 shows at the full 255.
        waitFor(() -> image(cover(activity, 0)).getDrawable() != null && image(cover(activity, 1)).getDrawable() != null);
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.covers)).getChildCount());
        assertEquals("7", cover(activity, 0).get_TextViewNum().getText().toString());
        assertEquals("8", cover(activity, 1).get_TextViewNum().getText().toString());
        assertEquals(100, image(cover(activity, 0)).getImageAlpha());
        assertEquals(255, image(cover(activity, 1)).getImageAlpha());
        assertEquals(context.getResources().getColor(R.color.ColorBackground2),
                ((ColorDrawable) activity.findViewById(R.id.magazzap).getBackground()).getColor());
        // Starting a second time must not add the saved marker again, so there is still exactly
        // one.
        start();
        assertEquals(1, UserPreferences.getMarkers(false).size());
    }

    @Test
    public void startWithTheServerDownSaysNoInternet() throws Exception {
        // No stub server is started here, so loading the publication list fails and the activity
        // shows the NoInternet alert.
        Robolectric.buildActivity(Garsatec.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context.getString(R.string.NoInternet), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void tapOnCoverDownloadsAndUnpacksThePublication() throws Exception {
        serve(new File("stubs/publications"));
        Garsatec activity = start();
        // Cover 1 is publication 8. Its progress bar shows as soon as it is tapped. Once the
        // download ends, the folder holds both page and thumbnail files, the bar is hidden and the
        // cover is no longer dimmed.
        Cover cover = cover(activity, 1);
        cover.get_ImageViewCover().performClick();
        assertEquals(View.VISIBLE, cover.get_Progressbar().getVisibility());
        waitFor(() -> cover.IsPublicationDownloaded());
        File folder = new File(context.getCacheDir(), "Garsatec/8");
        assertTrue(new File(folder, "p-3.jpg").isFile() && new File(folder, "th-0.jpg").isFile());
        assertEquals(View.GONE, cover.get_Progressbar().getVisibility());
        assertEquals(255, image(cover).getImageAlpha());
    }

    @Test
    public void tapWhileDownloadingAsksAndCancels() throws Exception {
        serve(new File("stubs/publications"));
        Garsatec activity = start();
        Cover cover = cover(activity, 0);
        cover.get_ImageViewCover().performClick();
        // A second tap while publication 7 is still downloading asks whether to cancel instead of
        // starting again.
        cover.get_ImageViewCover().performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.CancelDownloadZip), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling, sleeping and idling again gives the cancelled download time to stop and its
        // posted clean-up time to run. Afterwards the folder is gone and no publication is marked
        // as downloading.
        idle(500);
        Thread.sleep(300);
        idle(500);
        assertFalse(new File(context.getCacheDir(), "Garsatec/7").exists());
        assertFalse(cover.IsPublicationDownloaded());
        assertEquals(View.GONE, cover.get_Progressbar().getVisibility());
        assertEquals("", UserPreferences.get_PublicationNumberDowloading());
    }

    /** The screen made again (as a turn does) while a download waits on a server that doesn't answer yet. */
    @Test
    public void coverMadeAgainDuringADownloadAsksAndCancelsIt() throws Exception {
        serve(new File("stubs/publications"));
        // Port 0 takes a free port. Nothing accepts on this socket, so a download pointed at it
        // gets no answer until the socket closes at the end of the block.
        try (ServerSocket silent = new ServerSocket(0)) {
            Cover first = cover(start(), 0);
            first.set_Zip("http://127.0.0.1:" + silent.getLocalPort() + "/7.pdf");
            first.get_ImageViewCover().performClick();
            // Starting again builds a new cover for the same slot. It must still show the running
            // download and offer to cancel it, and cancelling must drop slot 0 from the shared
            // download list.
            Cover cover = cover(start(), 0);
            assertEquals(View.VISIBLE, cover.get_Progressbar().getVisibility());
            cover.get_ImageViewCover().performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(context.getString(R.string.CancelDownloadZip), message(dialog));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(100);
            assertFalse(SharedCoversDownloading.getInstance().get_listDownloadCovers().containsKey(0));
            assertEquals("", UserPreferences.get_PublicationNumberDowloading());
        }
    }

    @Test
    public void imageLoadedWithoutCacheShowsTheDownloadedImage() throws Exception {
        serve(new File("stubs/publications"));
        Garsatec activity = start();
        ImageView view = new ImageView(activity);
        // Loads page 0 of publication 7 straight from the stub server with the cache argument off.
        ImageLoader.getInstance().load(view, server.url() + "7/p-0.jpg", 150, 200, false, activity);
        waitFor(() -> view.getDrawable() != null);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void tapOnDownloadedCoverOpensTheViewerAtPageZero() throws Exception {
        // downloaded("7") gives the folder path the viewer intent must carry. The tap opens the
        // view-pager viewer, not the flip one, and loads the publication's index into IndexShared
        // on the way.
        String path = downloaded("7");
        serve(new File("stubs/publications"));
        Garsatec activity = start();
        cover(activity, 0).get_ImageViewCover().performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.garsatec.PublicationViewPager.PublicationViewer.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("pathImages"));
        assertEquals("7", intent.getStringExtra("publicationNum"));
        assertEquals(0, intent.getIntExtra("pageNum", -1));
        assertTrue(com.garsatec.DownloadInfo.Models.IndexShared.getInstance().isIndexExists());
    }

    @Test
    public void filterKeepsTheCoversWhoseNumberHoldsTheText() throws Exception {
        serve(new File("stubs/publications"));
        Garsatec activity = start();
        Menu menu = menu(activity);
        EditText search = (EditText) find(menu, "Filtrar").getActionView().findViewById(R.id.menu_search);
        search.setText("8");
        // The filter applies only delay_filter_publications ms after typing. 100 ms before that,
        // cover 7 is still shown. Once the delay passes it is hidden because its number does not
        // hold 8, while cover 8 stays.
        idle(context.getResources().getInteger(R.integer.delay_filter_publications) - 100);
        assertEquals(View.VISIBLE, cover(activity, 0).getVisibility());
        idle(100);
        assertEquals(View.GONE, cover(activity, 0).getVisibility());
        assertEquals(View.VISIBLE, cover(activity, 1).getVisibility());
    }

    @Test
    public void deleteModeRemovesAPublicationAndAcceptLeavesIt() throws Exception {
        // Only publication 7 is downloaded and has a marker, so in delete mode only its cover
        // shows the delete icon. Of the first three menu items, only the first stays visible.
        downloaded("7");
        UserPreferences.AddMarkerPage(context, "7", 2, "path");
        serve(new File("stubs/publications"));
        Garsatec activity = start();
        Menu menu = menu(activity);
        click(menu, "Eliminar");
        assertEquals(context.getString(R.string.tabbar_title_delete), activity.getSupportActionBar().getTitle());
        assertTrue(menu.getItem(0).isVisible());
        assertFalse(menu.getItem(1).isVisible() || menu.getItem(2).isVisible());
        assertEquals(View.VISIBLE, cover(activity, 0).get_ImageViewDelete().getVisibility());
        assertEquals(View.GONE, cover(activity, 1).get_ImageViewDelete().getVisibility());

        // Tapping the cover in delete mode removes the folder, the downloaded state and its
        // markers, then hides the icon.
        cover(activity, 0).get_ImageViewCover().performClick();
        assertFalse(new File(context.getCacheDir(), "Garsatec/7").exists());
        assertFalse(cover(activity, 0).IsPublicationDownloaded());
        assertTrue(UserPreferences.getMarkers(false).isEmpty());
        assertEquals(View.GONE, cover(activity, 0).get_ImageViewDelete().getVisibility());

        // Aceptar leaves delete mode and brings back the normal title and menu items.
        click(menu, "Aceptar");
        assertFalse(cover(activity, 0).get_delete());
        assertEquals(context.getString(R.string.tabbar_title), activity.getSupportActionBar().getTitle());
        assertTrue(menu.getItem(1).isVisible());
    }

    @Test
    public void shareOffersATextChooser() throws Exception {
        serve(new File("stubs/publications"));
        Garsatec activity = start();
        click(menu(activity), "Compartir");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent is read back from the chooser's EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(context.getString(R.string.SubjectSharedSocialNetwork), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(context.getString(R.string.TextSharedSocialNetwork), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void markersListOpensTheViewerAtTheMarkedPage() throws Exception {
        serve(new File("stubs/publications"));
        Garsatec activity = start();
        Menu menu = menu(activity);
        click(menu, "Marcadores");
        // With no markers saved, the menu only shows an alert.
        assertEquals(context.getString(R.string.NoMarkerSaved), message(ShadowAlertDialog.getLatestAlertDialog()));

        // The marker is stored at page index 2 and listed as Pag.3, since the list counts pages
        // from one. Choosing it opens the view-pager viewer with the stored index 2 and path, and
        // the title returns to the main one.
        UserPreferences.AddMarkerPage(context, "8", 2, "/images/8");
        click(menu, "Marcadores");
        idle(100);
        assertEquals(context.getString(R.string.tabbar_title_marks), activity.getSupportActionBar().getTitle());
        assertTrue(menu.getItem(0).isVisible());
        ListView list = (ListView) activity.findViewById(android.R.id.content).findViewById(android.R.id.list);
        assertEquals("Num.8 - Pag.3", list.getAdapter().getItem(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.garsatec.PublicationViewPager.PublicationViewer.class.getName(), intent.getComponent().getClassName());
        assertEquals("8", intent.getStringExtra("publicationNum"));
        assertEquals(2, intent.getIntExtra("pageNum", -1));
        assertEquals("/images/8", intent.getStringExtra("pathImages"));
        assertEquals(context.getString(R.string.tabbar_title), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void infoShowsTheServersInfoPageUntilAccept() throws Exception {
        serve(new File("stubs/publications"));
        Garsatec activity = start();
        Menu menu = menu(activity);
        click(menu, "Información");
        idle(100);
        // The info fragment takes the activity's content. Its web view loads info.html under the
        // server_url resource, and Aceptar hides it again.
        FragmentInfo info = (FragmentInfo) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        WebView web = (WebView) info.getView().findViewById(R.id.fragment_info_webview);
        assertEquals(context.getString(R.string.server_url) + "info.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(context.getString(R.string.tabbar_title_info), activity.getSupportActionBar().getTitle());

        click(menu, "Aceptar");
        idle(100);
        assertFalse(info.isVisible());
        assertEquals(context.getString(R.string.tabbar_title), activity.getSupportActionBar().getTitle());
    }

    @Test
    @Config(qualifiers = "large")
    public void stylesOnALargeScreenIsADialogThatSetsAndSavesTheBackground() throws Exception {
        // On the large screen of this test, Estilos opens a dialog. Picking the second entry, Dark
        // Gray, sets ColorBackground2 as the background, stores it and closes the dialog.
        serve(new File("stubs/publications"));
        Garsatec activity = start();
        click(menu(activity), "Estilos");
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        assertEquals("Dark Gray", list.getAdapter().getItem(1));
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle(100);
        assertFalse(dialog.isShowing());
        assertEquals(context.getResources().getColor(R.color.ColorBackground2),
                ((ColorDrawable) activity.findViewById(R.id.magazzap).getBackground()).getColor());
        assertEquals(R.color.ColorBackground2, UserPreferences.LoadPreferencesStyles(context));
        assertNotNull(activity.getSupportActionBar().getTitle());
    }
}
