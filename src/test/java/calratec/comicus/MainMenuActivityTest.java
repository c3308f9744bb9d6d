/*
 * Robolectric tests of the main screen's comic grid, run against the local comic sites that Host
 * starts: the first front page, switching sites from the drawer, search through the Search
 * activity's result, the empty state and back handling. Each test begins in start(), which boots
 * MainMenuActivity with System.out captured and waits for the grid's first adapter. Loads finish
 * on worker threads. navigate waits for the grid's next adapter, but search returns at once, so
 * callers that expect a new list wrap it in Host.reload.
 */
package calratec.comicus;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    /**
     * The grid is compared as an ordered list, so these titles are in the order the grid shows
     * them.
     */
    private static final List<String> NETTRUYEN = asList("Kiếm Sĩ Mèo", "Thám Tử Gió", "Rồng Mây");
    private static final List<String> GOCTRUYEN = asList("Ngôi Làng Bên Sông", "Lục Hiệp Ký", "Bản Thảo Mới");

    private MainMenuActivity activity;
    private GridView grid;
    /** What the app printed while it started: the ad stand-in's report reaches the app's listener, which prints it. */
    private String printed;

    @Before
    public void start() throws Exception {
        // System.out is swapped only while the app starts, so that what the ad listener prints
        // then can be checked; the finally restores the console even if startup throws.
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            activity = Host.startMain();
        } finally {
            System.setOut(console);
        }
        printed = out.toString("UTF-8");
        grid = (GridView) activity.findViewById(R.id.grid_truyen);
        // The first load is asynchronous, and the grid has no items to check until an adapter is
        // set.
        Host.await(() -> grid.getAdapter() != null);
    }

    private void navigate(final int item) throws InterruptedException {
        final NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the drawer item's handler without opening the drawer;
        // reload then waits until the grid holds a different adapter object.
        Host.reload(grid, () -> navigation.getMenu().performIdentifierAction(item, 0));
    }

    /** Starts Search from the drawer, types keyword there and hands its result back. */
    private void search(String keyword) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_manage, 0);
        // Search is started for a result, so it is recorded as the next activity started for
        // result, and the test pins request code 5.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Search.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(5, started.requestCode);
        // Robolectric only records started activities, so Search is built by hand from the
        // recorded intent.
        Search search = Robolectric.buildActivity(Search.class, started.intent).setup().get();
        ((EditText) search.findViewById(R.id.text_search)).setText(keyword);
        search.findViewById(R.id.btn_search).performClick();
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(keyword, result.getStringExtra("result"));
        // receiveResult hands Search's result code and intent to the main activity's
        // onActivityResult, as the system would once Search finishes.
        shadowOf(activity).receiveResult(started.intent, shadowOf(search).getResultCode(), result);
    }

    @Test
    public void startShowsNettruyenFrontPageWithoutAdultComics() throws Exception {
        assertEquals(NETTRUYEN, Host.titles(grid));
        assertEquals(View.GONE, activity.findViewById(R.id.linear_search).getVisibility());
        // Builds a fresh item view for row 0; its cover arrives asynchronously, hence the wait for
        // a drawable.
        final ImageView cover = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgComic);
        Host.await(() -> cover.getDrawable() != null);
        // printed is also the failure message, so a failed check shows everything written during
        // start.
        assertTrue(printed, printed.contains("no interstitial to load"));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        // The navigation button has no id the test can use, so it is found by its content
        // description.
        for (int n = 0; n < toolbar.getChildCount(); n++) {
            if ("Open navigation drawer".equals(toolbar.getChildAt(n).getContentDescription())) {
                toolbar.getChildAt(n).performClick();
            }
        }
        // Opening the drawer is animated; settle draws the window repeatedly so the animation ends
        // before isDrawerOpen is read.
        Host.settle(activity);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerSwitchesBetweenSites() throws Exception {
        // As the expected titles show, nav_camera selects goctruyen's list and nav_gallery selects
        // nettruyen's.
        navigate(R.id.nav_camera);
        assertEquals(GOCTRUYEN, Host.titles(grid));
        navigate(R.id.nav_gallery);
        assertEquals(NETTRUYEN, Host.titles(grid));
    }

    @Test
    public void switchDuringTheFirstLoadShowsOnlyTheNewSite() throws Exception {
        // Only create() has run when the site is switched, so the first nettruyen load may still
        // be under way. The await passes only once the grid shows goctruyen's titles; if the
        // nettruyen load landed last, it would time out.
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).create();
        ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_camera, 0);
        final GridView grid = (GridView) controller.start().resume().visible().get().findViewById(R.id.grid_truyen);
        Host.await(() -> grid.getAdapter() != null && Host.titles(grid).equals(GOCTRUYEN));
    }

    @Test
    public void searchResultFillsGridOnlyWhileNettruyenIsActive() throws Exception {
        // The title match in the sites ignores case, so the lower-case keyword "sĩ mèo" finds only
        // "Kiếm Sĩ Mèo".
        Host.reload(grid, () -> search("sĩ mèo"));
        assertEquals(singletonList("Kiếm Sĩ Mèo"), Host.titles(grid));

        navigate(R.id.nav_camera);
        // The same adapter object is kept so the check below can prove that the search result
        // never replaced goctruyen's list.
        Object goctruyen = grid.getAdapter();
        search("sĩ mèo");
        // No new adapter is expected here, so there is nothing to await; the sleep and settle give
        // a stray load time to land before the check.
        Thread.sleep(500);
        Host.settle(activity);
        assertEquals(goctruyen, grid.getAdapter());
    }

    @Test
    public void emptyResultShowsCancelWhichReloadsFrontPage() throws Exception {
        // The sites answer a keyword that no title holds with an empty list, which the test
        // expects to show the linear_search block.
        Host.reload(grid, () -> search("không có truyện này"));
        assertEquals(0, grid.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_search).getVisibility());

        Host.reload(grid, () -> activity.findViewById(R.id.cancel_search).performClick());
        assertEquals(NETTRUYEN, Host.titles(grid));
        assertEquals(View.GONE, activity.findViewById(R.id.linear_search).getVisibility());
    }

    @Test
    public void failedLoadShowsEmptyState() throws Exception {
        // The proxy port is pointed at a port that was bound and released at once, so nothing
        // listens there and the load cannot connect. The finally puts the saved value back so
        // later tests reach the sites again.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            navigate(R.id.nav_gallery);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // navigate waits for a new adapter, so a failed load must still set one, and the test
        // expects it to be empty.
        assertEquals(0, grid.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_search).getVisibility());
    }

    @Test
    public void backClosesOpenDrawerElseLeavesAndMenuHasSettings() throws Exception {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // The first back press has to close the drawer without finishing the activity; the second
        // press, with the drawer closed, finishes it.
        activity.onBackPressed();
        Host.settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        MenuItem settings = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings);
        // true from onOptionsItemSelected means the toolbar's settings item was handled.
        assertTrue(activity.onOptionsItemSelected(settings));
    }
}
