/*
 * Two groups of tests. The first drives the main screen against the served stub folder, tapping
 * covers and reading the latest AlertDialog. The second runs DownloadZip directly against a
 * PublicationServer on a free port, recording every delegate call in order as a string in reports:
 * "before", each percent as digits, then "ok" or "error". The list is synchronized because
 * DownloadingZip arrives on the download thread while the end reports arrive on the main looper.
 */
package com.garsatec;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.garsatec.DownloadInfo.DownloadZip;
import com.garsatec.UserPreferences.UserPreferences;
import com.garsatec.Views.CustomControls.Cover;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.PublicationServer;

/** A cover's states on the main screen, and DownloadZip's reports. */
public class DownloadRulesTest extends AppTestBase {

    /**
     * The click goes to the cover's image, the view that reacts to taps.
     */
    private static Cover tap(Garsatec activity, int index) {
        Cover cover = cover(activity, index);
        cover.findViewById(R.id.CoverImage).performClick();
        return cover;
    }

    private File folder(String num) {
        return new File(context.getCacheDir(), "Garsatec/" + num);
    }

    @Test
    public void runningDownloadBlocksAnother() throws Exception {
        serve(new File("stubs/publications"));
        Garsatec activity = start();
        // The first tap starts a download and shows its progress bar; a tap on another cover while
        // it runs is refused with the PublicationNumIsDowloading dialog.
        assertTrue(tap(activity, 0).get_Progressbar().isShown());
        assertFalse(tap(activity, 1).get_Progressbar().isShown());
        assertEquals(context.getString(R.string.PublicationNumIsDowloading), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void offlineTapGivesNoInternet() throws Exception {
        serve(new File("stubs/publications"));
        Garsatec activity = start();
        // Taking the network away after the covers have loaded makes only the cover's own online
        // check fail.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Cover cover = tap(activity, 0);
        assertEquals(context.getString(R.string.NoInternet), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(cover.get_Progressbar().isShown());
    }

    // DownloadZip

    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    /**
     * Each delegate call is turned into one entry of reports, so a test can compare the whole
     * sequence.
     */
    private DownloadZip download(String url, File folder) {
        DownloadZip zip = new DownloadZip(context, url, folder.getPath());
        zip.delegate = new DownloadZip.DownloadZipDelegate() {
            public void BeforeDownloadZip() { reports.add("before"); }
            public void DownloadingZip(int percent) { reports.add("" + percent); }
            public void DownloadZipOk() { reports.add("ok"); }
            public void DownloadZipError() { reports.add("error"); }
        };
        return zip;
    }

    /** Serves the folder on a free port. */
    private File served(File root) throws Exception {
        root.mkdirs();
        // Port 0 lets the system choose a free port, read back through server.url(), unlike serve,
        // which uses the app's server setting.
        server = new PublicationServer(root, 0);
        server.start();
        return root;
    }

    /**
     * Waits for either end report, since tests of success and of failure both use it.
     */
    private void awaitEnd() throws Exception {
        waitFor(() -> reports.contains("ok") || reports.contains("error"));
    }

    @Test
    public void downloadUnpacksEntriesFlatAndReportsPercent() throws Exception {
        // 60000 seeded random bytes barely compress and are the same on every run, so the zip
        // spans several 8192-byte reads and reports several percents.
        byte[] page = new byte[60000];
        new Random(1).nextBytes(page);
        File root = served(new File(context.getCacheDir(), "served"));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "9.zip")))) {
            // A directory entry and a folder in the page's name check that directories are skipped
            // and p-0.jpg lands directly in the folder.
            zip.putNextEntry(new ZipEntry("pages/"));
            zip.putNextEntry(new ZipEntry("pages/p-0.jpg"));
            zip.write(page);
            zip.putNextEntry(new ZipEntry("index.txt"));
            zip.write("{}".getBytes());
        }
        File folder = folder("9");
        download(server.url() + "9.zip", folder).Start();
        awaitEnd();

        assertEquals("before", reports.get(0));
        // The last percent before "ok" is 100, because after the final read the total equals the
        // content length.
        assertEquals("100", reports.get(reports.size() - 2));
        // At least before, two percents, 100 and ok.
        assertTrue(reports.size() > 4);
        assertEquals("ok", reports.get(reports.size() - 1));
        assertEquals(asList("index.txt", "p-0.jpg"), asList(folder.list()).stream().sorted().toList());
        assertTrue(Arrays.equals(page, Files.readAllBytes(new File(folder, "p-0.jpg").toPath())));
    }

    @Test
    public void missingOrBadZipReportsErrorAndStartRunsAgain() throws Exception {
        File root = served(new File(context.getCacheDir(), "served"));
        Files.write(new File(root, "bad.zip").toPath(), "not a zip file".getBytes());
        download(server.url() + "bad.zip", folder("bad")).Start();
        awaitEnd();
        // Percents are filtered out, as the bad body can still report progress; a body that is no
        // zip gives no entries, so the result is an error.
        assertEquals(asList("before", "error"), reports.stream().filter(r -> !r.matches("\\d+")).toList());

        reports.clear();
        // late.zip is not on the server yet, so the response is not OK and only before and error
        // are reported, with no percent.
        DownloadZip zip = download(server.url() + "late.zip", folder("late"));
        zip.Start();
        awaitEnd();
        assertEquals(asList("before", "error"), reports);

        reports.clear();
        // One empty entry is enough: it counts as an entry, so the unpack succeeds.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(root, "late.zip")))) {
            out.putNextEntry(new ZipEntry("p-0.jpg"));
        }
        // The same object starts again; Start resets the percent and runs a new thread.
        zip.Start();
        awaitEnd();
        assertEquals("ok", reports.get(reports.size() - 1));
        assertTrue(new File(folder("late"), "p-0.jpg").exists());
    }

    @Test
    public void cancelReportsErrorAtOnceAndNothingAfter() throws Exception {
        served(new File("stubs/publications"));
        DownloadZip zip = download(server.url() + "7.zip", folder("7"));
        zip.Start();
        // Cancelling right after Start reports the error at once from CancelDownload itself.
        zip.CancelDownload();
        assertEquals("error", reports.get(reports.size() - 1));
        // The sleep lets the cancelled thread end, and idling runs any report it posted, which
        // Finish must drop since that thread is no longer the current one.
        Thread.sleep(500);
        idle(1000);
        assertEquals(asList("before", "error"), reports.stream().filter(r -> !r.matches("\\d+")).toList());
    }
}
