package calratec.comicus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @Test
    public void failedLoadShowsEmptyState() throws Exception {
        final MainMenuActivity activity = Host.startMain();
        assertNotNull(activity.getSupportActionBar());
        Host.await(() -> ((GridView) activity.findViewById(R.id.grid_truyen)).getAdapter() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_search).getVisibility());
    }
}
