package calratec.comicus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.squareup.picasso.PicassoProvider;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The host's part of starting the app under Robolectric: Picasso's provider, which Robolectric does
 * not create from the manifest, then the launcher activity.
 */
final class Host {

    static MainMenuActivity startMain() {
        Robolectric.setupContentProvider(PicassoProvider.class, "calratec.comicus.com.squareup.picasso");
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    /** Lets worker threads post back to the main looper until done holds, for ten seconds at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
