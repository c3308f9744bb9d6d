/*
 * Robolectric tests that follow a comic from a tap on the main grid through DetailComic to ReadNet
 * (nettruyen, pages as images) or ReadText (goctruyen, chapter text), and on into ListChapSelect.
 * Robolectric only records the activities that are started, so each step takes the recorded intent
 * and builds the next activity from it by hand. Host.await and Host.reload wait for loads that
 * finish on worker threads. The expected texts and page counts come from the comic sites' data as
 * ComicSites serves it.
 */
package calratec.comicus;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ironsource.c.d.b_2;
import com.ironsource.c.f.i;
import com.ironsource.c.l;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import calratec.comicus.model.Comic;

/** From a tap on the list through DetailComic to the readers and their chapter menu. */
@RunWith(RobolectricTestRunner.class)
public class ReadingFlowTest {

    /**
     * The chapter number is appended, as ComicSites.chapterUrl builds nettruyen links, e.g.
     * "...kiem-si-meo/chap-1".
     */
    private static final String NET_CHAPTER = "http://www.nettruyen.com/truyen-tranh/kiem-si-meo/chap-";

    private MainMenuActivity main;
    private GridView grid;

    @Before
    public void start() throws Exception {
        main = Host.startMain();
        grid = (GridView) main.findViewById(R.id.grid_truyen);
        Host.await(() -> grid.getAdapter() != null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the comic titled title, on goctruyen's list where goctruyen holds, and returns the intent that starts. */
    private Intent tap(boolean goctruyen, String title) throws InterruptedException {
        // goctruyen's list needs a drawer switch and a wait for its adapter; start() leaves
        // nettruyen's list showing.
        if (goctruyen) {
            final NavigationView navigation = (NavigationView) main.findViewById(R.id.nav_view);
            Host.reload(grid, () -> navigation.getMenu().performIdentifierAction(R.id.nav_camera, 0));
        }
        // indexOf gives -1 for a title that is not shown, so the title must be on the current
        // list.
        shadowOf(grid).performItemClick(Host.titles(grid).indexOf(title));
        // getNextStartedActivity removes the recorded intent from the queue, so each intent can be
        // read only once.
        return shadowOf(main).getNextStartedActivity();
    }

    private static DetailComic detail(Intent intent) throws InterruptedException {
        final DetailComic detail = Robolectric.buildActivity(DetailComic.class, intent).setup().get();
        // Waits until the title view has text before the fields are read.
        Host.await(() -> text(detail, R.id.text_detail_comic).length() > 0);
        return detail;
    }

    /** What DetailComic shows: title, summary, author, status and type. */
    private static List<String> shown(DetailComic detail) {
        return asList(text(detail, R.id.text_detail_comic), text(detail, R.id.text_desc), text(detail, R.id.text_author),
                text(detail, R.id.text_status), text(detail, R.id.text_type));
    }

    /** Opens the comic's details, then taps Read and returns the intent that starts. */
    private Intent read(boolean goctruyen, String title) throws InterruptedException {
        DetailComic detail = detail(tap(goctruyen, title));
        detail.findViewById(R.id.btn_read).performClick();
        // Only the intent that Read starts is checked here; the reader is built by the callers
        // that need it.
        return shadowOf(detail).getNextStartedActivity();
    }

    private static ReadNet readNet(Intent intent) throws InterruptedException {
        // setup() runs the lifecycle through resume, so the reader's first load has begun when it
        // returns.
        final ReadNet reader = Robolectric.buildActivity(ReadNet.class, intent).setup().get();
        Host.await(() -> ((GridView) reader.findViewById(R.id.list_image)).getAdapter() != null);
        return reader;
    }

    /** Taps the reader's button and waits for the chapter it loads. */
    private static void step(ReadNet reader, int button) throws InterruptedException {
        // A step counts as done only when the page grid holds a new adapter.
        Host.reload((GridView) reader.findViewById(R.id.list_image), () -> reader.findViewById(button).performClick());
    }

    private static void assertPages(ReadNet reader, int chapter, int pages) {
        assertEquals(pages, ((GridView) reader.findViewById(R.id.list_image)).getCount());
        assertEquals("http://nettruyen.com/img/kiem-si-meo-" + chapter + "-1.png", reader.imageUrls.get(0));
    }

    @Test
    public void tapAsksForInterstitialAndOpensDetail() throws Exception {
        final List<String> told = new ArrayList<>();
        // l keeps a single static listener, so this replaces the app's listener. Only b, the show
        // callback, records anything.
        l.a(new i() {
            @Override
            public void a(b_2 error) {
            }

            @Override
            public void b(b_2 error) {
                told.add(error.toString());
            }
        });
        Intent intent = tap(false, "Thám Tử Gió");
        assertEquals(DetailComic.class.getName(), intent.getComponent().getClassName());
        // NameUrl names the site, and the comic passed as DataLink is expected to carry the
        // detail-page URL in its genre field.
        assertEquals("nettruyen", intent.getStringExtra("NameUrl"));
        Comic comic = (Comic) intent.getSerializableExtra("DataLink");
        assertEquals("http://www.nettruyen.com/truyen-tranh/tham-tu-gio", comic.getGenre());
        // The tap must lead to one show-failure report, which l's b() posts to the main looper;
        // await idles that looper until it arrives.
        Host.await(() -> told.size() == 1);
    }

    @Test
    public void detailShowsEachSitesPageAndGoesBack() throws Exception {
        DetailComic detail = detail(tap(false, "Kiếm Sĩ Mèo"));
        // These are the data's values as the detail page lays them out, with the English labels
        // the screen adds in front.
        assertEquals(asList("Kiếm Sĩ Mèo", "Một chú mèo rời làng chài để học kiếm.", "Author: Nguyễn Văn An",
                "Status: Đang tiến hành", "Type: Action, Adventure"), shown(detail));
        // isFinishing shows that the fab called finish() on DetailComic.
        detail.findViewById(R.id.fab).performClick();
        assertTrue(detail.isFinishing());

        // goctruyen's detail page has another layout (detail-content, with spans in detail-info),
        // so both parsers are covered.
        detail = detail(tap(true, "Lục Hiệp Ký"));
        assertEquals(asList("Lục Hiệp Ký", "Sáu hiệp khách cùng giữ một lời thề.", "Author: Hoàng Văn Sơn",
                "Status: Hoàn thành", "Type: Kiếm hiệp"), shown(detail));
    }

    @Test
    public void detailKeepsWhatTheListGaveWithoutSummary() throws Exception {
        Intent intent = tap(false, "Rồng Mây");
        ((Comic) intent.getSerializableExtra("DataLink")).setGenre("http://www.nettruyen.com/truyen-tranh/da-go-xuong");
        DetailComic detail = detail(intent);
        assertEquals(asList("Rồng Mây", "", "", "", ""), shown(detail));

        // A goctruyen comic with no chapter yet has no button block, so no summary either.
        detail = detail(tap(true, "Bản Thảo Mới"));
        // Author, status and type are still filled from the detail-info spans; only the summary is
        // empty.
        assertEquals(asList("Bản Thảo Mới", "", "Author: Đỗ Mai", "Status: Sắp ra", "Type: Ngôn tình"), shown(detail));
    }

    @Test
    public void readOpensTheSitesReader() throws Exception {
        Intent intent = read(false, "Kiếm Sĩ Mèo");
        // nettruyen reads in ReadNet: Data points at chapter 1 and carries all 3 chapters, so the
        // reader can step between them.
        assertEquals(ReadNet.class.getName(), intent.getComponent().getClassName());
        assertEquals("nettruyen", intent.getStringExtra("NameUrl"));
        Comic comic = (Comic) intent.getSerializableExtra("Data");
        assertEquals(NET_CHAPTER + "1", comic.getUrl());
        assertEquals(3, comic.getChapters().size());

        intent = read(true, "Lục Hiệp Ký");
        // goctruyen reads in ReadText, starting from the "Đọc truyện" link of its detail page,
        // chapterUrl(1) = ".../luc-hiep-ky/chuong-1/".
        assertEquals(ReadText.class.getName(), intent.getComponent().getClassName());
        assertEquals("goctruyen", intent.getStringExtra("NameUrl"));
        assertEquals("http://goctruyen.com/truyen/luc-hiep-ky/chuong-1/", ((Comic) intent.getSerializableExtra("Data")).getUrl());
    }

    @Test
    public void readNetShowsPagesStepsWithinChaptersAndResumes() throws Exception {
        Intent intent = read(false, "Kiếm Sĩ Mèo");
        ReadNet reader = readNet(intent);
        assertPages(reader, 1, 3);
        // The reader's chapter list runs newest first (index 0 is chapter 3, 2 is chapter 1). At
        // chapter 1 back has no older chapter, so the index stays at 2.
        reader.findViewById(R.id.fab_back).performClick();
        assertEquals(2, reader.chapterIndex);
        // next moves to newer chapters, so the index falls: 2 to 1 is chapter 2 with 2 pages, then
        // 1 to 0 is chapter 3 with 4 pages.
        step(reader, R.id.fab_next);
        assertPages(reader, 2, 2);
        step(reader, R.id.fab_next);
        assertPages(reader, 3, 4);
        // At index 0 next has nowhere to go: the index stays and the progress bar is expected to
        // stay hidden.
        reader.findViewById(R.id.fab_next).performClick();
        assertEquals(0, reader.chapterIndex);
        assertEquals(View.GONE, reader.findViewById(R.id.progressBar1).getVisibility());
        // A second tap before the first chapter arrives: only the chapter last asked for shows.
        reader.findViewById(R.id.fab_back).performClick();
        // Two back taps from index 0 land on index 2, chapter 1 with 3 pages; reload waits only
        // for the adapter after the second tap.
        step(reader, R.id.fab_back);
        assertPages(reader, 1, 3);
        step(reader, R.id.fab_next);
        assertPages(reader, 2, 2);

        // Resumes chapter 2, with the index on it.
        reader = readNet(intent);
        // The intent's Data still names chapter 1, so chapter 2 can only come from what the first
        // reader kept.
        assertPages(reader, 2, 2);
        assertEquals(1, reader.chapterIndex);
        reader.findViewById(R.id.fab_home_net).performClick();
        // Home closes the reader.
        assertTrue(reader.isFinishing());
    }

    @Test
    public void readTextShowsChapterAndResumes() throws Exception {
        Intent intent = read(true, "Lục Hiệp Ký");
        final ReadText reader = Robolectric.buildActivity(ReadText.class, intent).setup().get();
        // Waits on the chapter text; the title is compared after trim, so whitespace around it
        // does not matter.
        Host.await(() -> text(reader, R.id.text_content).length() > 0);
        assertEquals("Lục Hiệp Ký", text(reader, R.id.text_content_title).trim());
        assertEquals("Sáu người gặp nhau ở quán trọ đầu núi.", text(reader, R.id.text_content));

        // The chapter remembered under the title comes before the comic's reader URL.
        ((Comic) intent.getSerializableExtra("Data")).setUrl("http://goctruyen.com/truyen/luc-hiep-ky/chuong-2/");
        // The intent now names chuong-2, yet chapter 1's text is expected because chapter 1 was
        // remembered under the title.
        final ReadText again = Robolectric.buildActivity(ReadText.class, intent).setup().get();
        Host.await(() -> text(again, R.id.text_content).length() > 0);
        assertEquals("Sáu người gặp nhau ở quán trọ đầu núi.", text(again, R.id.text_content));

        // goctruyen's detail page gives no chapter list: the arrows have nowhere to go.
        again.findViewById(R.id.fab_next_text).performClick();
        // next has no chapter to go to, so the progress bar is expected to stay hidden.
        assertEquals(View.GONE, again.findViewById(R.id.progressBar2).getVisibility());
        again.findViewById(R.id.fab_menu_text).performClick();
        Intent menu = shadowOf(again).getNextStartedActivity();
        assertEquals(ListChapSelect.class.getName(), menu.getComponent().getClassName());
        // The chapter menu opens with the empty chapter list that goctruyen's detail page gave.
        assertTrue(((List<?>) menu.getSerializableExtra("ListChap")).isEmpty());
        again.findViewById(R.id.fab_home_net_text).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void chapterMenuLoadsThePickedChapter() throws Exception {
        ReadNet reader = readNet(read(false, "Kiếm Sĩ Mèo"));
        reader.findViewById(R.id.fab_menu).performClick();
        ShadowActivity.IntentForResult menu = shadowOf(reader).getNextStartedActivityForResult();
        // 5 is the request code that the menu's result comes back under.
        assertEquals(5, menu.requestCode);
        ListChapSelect select = Robolectric.buildActivity(ListChapSelect.class, menu.intent).setup().get();
        ListView list = (ListView) select.findViewById(R.id.list_chap);
        List<String> titles = new ArrayList<>();
        for (int n = 0; n < list.getCount(); n++) {
            // Each row view is cast straight to TextView, so a row with another layout would fail
            // here.
            titles.add(((TextView) list.getAdapter().getView(n, null, list)).getText().toString());
        }
        // Newest first, so row 0 is Chapter 3.
        assertEquals(asList("Chapter 3", "Chapter 2", "Chapter 1"), titles);

        shadowOf(list).performItemClick(1);
        assertTrue(select.isFinishing());
        Intent picked = shadowOf(select).getResultIntent();
        // -9 is only a default that no row index equals, so a missing extra fails the check.
        assertEquals(1, picked.getIntExtra("result", -9));
        // receiveResult hands the pick to the reader's onActivityResult; row 1 is chapter 2, whose
        // load sets the new page adapter that reload waits for.
        Host.reload((GridView) reader.findViewById(R.id.list_image),
                () -> shadowOf(reader).receiveResult(menu.intent, shadowOf(select).getResultCode(), picked));
        assertPages(reader, 2, 2);
    }
}
