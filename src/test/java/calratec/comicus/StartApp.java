package calratec.comicus;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app here: MainMenuActivity under Robolectric, its host, then prints what its grid
 * shows. The README's start command runs it; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainMenuActivity activity = Host.startMain();
        final GridView grid = (GridView) activity.findViewById(R.id.grid_truyen);
        Host.await(() -> grid.getAdapter() != null);
        System.out.println("MainMenuActivity is up; its grid shows " + grid.getCount() + " comics: " + Host.titles(grid));
        if (activity.findViewById(R.id.linear_search).getVisibility() == View.VISIBLE) {
            System.out.println("The list is empty: the linear_search block shows");
        }
    }
}
