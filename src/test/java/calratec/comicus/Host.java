package calratec.comicus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import sites.ComicSites;

/**
 * The host's part of starting the app under Robolectric: the stand-in comic sites at the port that
 * the JVM's proxy settings name, Picasso's provider, which Robolectric does not create from the
 * manifest, then the launcher activity. Also what the tests do as a user and the device would.
 */
final class Host {

    static MainMenuActivity startMain() throws Exception {
        ComicSites.start(Integer.getInteger("http.proxyPort"));
        Robolectric.setupContentProvider(PicassoProvider.class, "calratec.comicus.com.squareup.picasso");
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    /** Lets worker threads post back to the main looper until done holds, for ten seconds at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int n = 0; n < 400 && !done.getAsBoolean(); n++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs action, then waits until view has the new adapter that a finished load sets. */
    static void reload(final AdapterView<?> view, Runnable action) throws InterruptedException {
        final Object before = view.getAdapter();
        action.run();
        await(() -> view.getAdapter() != before);
    }

    /** Lets animations run: they advance only when the window is drawn. */
    static void settle(Activity activity) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int n = 0; n < 30; n++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int n = 0; n < grid.getCount(); n++) {
            TextView title = (TextView) grid.getAdapter().getView(n, null, grid).findViewById(R.id.textComic);
            titles.add(title.getText().toString().trim());
        }
        return titles;
    }
}
