/*
 * Takes the port from the app's server_url string, starts the publication server on it, and only
 * then builds the launcher activity. The wait loop advances the main looper until covers with
 * their images appear. After that it prints the title, menu, catalogue size and cover numbers, and
 * draws the window. The finally block stops the server even when a step throws, so the port is
 * released.
 */
package com.garsatec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.garsatec.SharedObjects.SharedJSON;
import com.garsatec.Views.CustomControls.Cover;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.PublicationServer;

/**
 * The app's start here, where Robolectric is its host (not one of the tests; the README's start
 * command runs it): serves stubs/publications, launches the manifest's launcher activity, prints
 * what the screen shows and writes target/screenshots/start.png, on an xhdpi screen as a phone has.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int port = Uri.parse(context.getString(R.string.server_url)).getPort();
        PublicationServer server = new PublicationServer(new File("stubs/publications"), port);
        server.start();
        try {
            // The launcher class is loaded by name and built with the launch intent; the result is
            // cast to Garsatec, so any other launcher activity makes this throw
            // ClassCastException.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Garsatec activity = (Garsatec) Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup().get();
            LinearLayout covers = (LinearLayout) activity.findViewById(R.id.covers);
            // Each round sleeps 50 ms of real time, which lets threads off the main looper
            // progress, then advances the main looper's clock by 50 ms and runs what is due. It
            // stops once at least one cover exists and every cover shows its image, or after 200
            // rounds (about 10 s of sleep). A timeout is no error: the printout then shows
            // whatever is on screen.
            for (int i = 0; i < 200 && (covers.getChildCount() == 0 || !imagesShown(covers)); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }

            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            // MenuBuilder is an internal framework class, so it is reached by reflection;
            // onCreatePanelMenu fills it as the options panel would, without any menu opening on
            // screen.
            Menu menu = (Menu) Class.forName("com.android.internal.view.menu.MenuBuilder")
                    .getConstructor(Context.class).newInstance(activity);
            activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            for (int i = 0; i < menu.size(); i++) {
                System.out.println("Menu: " + menu.getItem(i).getTitle() + (menu.getItem(i).isVisible() ? "" : " (hidden)"));
                if (menu.getItem(i).hasSubMenu())
                    for (int j = 0; j < menu.getItem(i).getSubMenu().size(); j++)
                        System.out.println("Menu:   " + menu.getItem(i).getSubMenu().getItem(j).getTitle());
            }
            System.out.println("Catalogue: " + SharedJSON.getInstance().get_json().getList().size() + " publications");
            for (int i = 0; i < covers.getChildCount(); i++)
                System.out.println("Cover: Num." + ((Cover) covers.getChildAt(i)).get_TextViewNum().getText());

            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's current size, which needs the window laid out by
            // setup(); a zero width or height makes createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshots/start.png");
            png.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(png);
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Returns true for an empty layout, which is why the wait loop also checks that covers has
     * children.
     */
    private static boolean imagesShown(LinearLayout covers) {
        for (int i = 0; i < covers.getChildCount(); i++)
            if (((Cover) covers.getChildAt(i)).findViewById(R.id.HttpImage).getVisibility() != View.VISIBLE)
                return false;
        return true;
    }
}
