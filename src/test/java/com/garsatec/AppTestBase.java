package com.garsatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.LinearLayout;

import com.android.internal.view.menu.MenuBuilder;
import com.garsatec.DownloadInfo.Models.IndexShared;
import com.garsatec.SharedObjects.SharedCoversDownloading;
import com.garsatec.UserPreferences.UserPreferences;
import com.garsatec.Utils.ImageLoader;
import com.garsatec.Views.CustomControls.Cover;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import server.PublicationServer;

/** Shared set-up of the tests: the app's static state, the server stand-in, menus and waiting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected PublicationServer server;

    @Before
    public void resetApp() throws Exception {
        // The app keeps its state in statics, which outlive a test in Robolectric's sandbox.
        setStatic(UserPreferences.class, "_Markers", null);
        setStatic(ImageLoader.class, "_instance", null);
        SharedCoversDownloading.getInstance().get_listDownloadCovers().clear();
        IndexShared.getInstance().setIndexExists(false);
        UserPreferences.set_PublicationNumberDowloading("");
        // What the main screen does once at the start.
        UserPreferences.LoadPreferencesNumsPublication(context);
        UserPreferences.LoadMarkers(context);
        UserPreferences.appAreInfoLoaded = true;
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    protected static void setStatic(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Serves the folder on the port of the app's server setting. */
    protected void serve(File folder) throws Exception {
        server = new PublicationServer(folder, Uri.parse(context.getString(R.string.server_url)).getPort());
        server.start();
    }

    /** Lets the main looper and background threads run until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the main screen and waits for its covers. */
    protected Garsatec start() throws Exception {
        Garsatec activity = Robolectric.buildActivity(Garsatec.class).setup().get();
        LinearLayout covers = (LinearLayout) activity.findViewById(R.id.covers);
        waitFor(() -> covers.getChildCount() > 0);
        return activity;
    }

    protected static Cover cover(Garsatec activity, int index) {
        return (Cover) ((LinearLayout) activity.findViewById(R.id.covers)).getChildAt(index);
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The sample publication as a finished download: its folder and its downloaded mark. */
    protected String downloaded(String num) throws Exception {
        File dir = new File(context.getCacheDir(), "Garsatec/" + num);
        dir.mkdirs();
        for (File f : new File("stubs/publications/" + num).listFiles())
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        UserPreferences.SavePreferencesNumsPublication(context, num);
        return dir.getPath();
    }

    /** The options menu as the window builds it. */
    protected static MenuBuilder menu(Activity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Taps the item of that title, in the menu or one of its submenus. */
    protected static void click(Menu menu, String title) {
        MenuItem item = find(menu, title);
        if (item == null) throw new AssertionError("no menu item " + title);
        ((MenuBuilder) menu).performItemAction(item, 0);
    }

    protected static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) return item;
            if (item.hasSubMenu()) {
                MenuItem sub = find(item.getSubMenu(), title);
                if (sub != null) return sub;
            }
        }
        return null;
    }

    /** Turns the screen, as the device does for an activity that handles the change itself. */
    protected static void rotate(ActivityController<?> controller, String orientation) {
        RuntimeEnvironment.setQualifiers("+" + orientation);
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        idle(200);
    }
}
