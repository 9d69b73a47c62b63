/*
 * Runs the whole app once under Robolectric with native graphics. It starts the backend on a free
 * port, sets the adapi.host property, launches the manifest's launcher activity, prints the text
 * of every visible view, and writes the drawn screen to a PNG.
 */
package com.jaltalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import gameapi.AdBackend;

/**
 * Starts the app as a user would: the ad backend stand-in on 127.0.0.1 with AdApi pointed at it,
 * then the manifest's launcher activity. Prints what the screen shows and saves it as
 * target/screen.png. Not part of the test run: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = AdBackend.start(0, Paths.get("stubs/gameapi/ad_config.json"), System.out);
        // Set before the activity starts, so the app's first config request already goes to this
        // server.
        System.setProperty("adapi.host", "http://127.0.0.1:" + server.getAddress().getPort());
        System.out.println("AdBackend on " + System.getProperty("adapi.host"));

        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the manifest's launcher entry, so the run follows whichever
        // activity the manifest names.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start and resume. visible attaches the window so the decor view
        // gets a size.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().visible().get();
        // Runs the tasks already posted to the main looper, such as screen updates, before the
        // screen is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        print(screen);
        // Sized from the laid-out decor view. A zero width or height here would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
        server.stop(0);
    }

    /**
     * Walks the view tree depth first. It skips any view that is not VISIBLE together with all its
     * children, and prints each TextView's text with its class name.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
