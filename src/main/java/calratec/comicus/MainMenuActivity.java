/*
 * Lists comics scraped from one of two sites in a grid and opens DetailComic for the tapped one.
 * Each loader fetches a listing page with Jsoup on a worker thread and appends Comic objects to
 * the list that was current when it started. It also sets siteKey to its site and posts showComics
 * to the UI thread, but only if that list is still current. Drawer items switch site by replacing
 * the list before loading. A Search activity started with request code 5 returns a keyword that is
 * used only for nettruyen. siteKey is shared between loader threads, the grid's click handler and
 * the search and retry paths.
 */
package calratec.comicus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ironsource.c.l;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import calratec.comicus.model.Comic;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class MainMenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Identity matters here: assigning a new list starts a fresh result set, and a loader whose
     * captured list is no longer this field drops its display step.
     */
    private List<Comic> comics = new ArrayList<Comic>();
    /**
     * Null until a loader thread assigns it. It is written on worker threads and read on the UI
     * thread; DetailComic and the search and retry paths branch on its value.
     */
    String siteKey;

    /**
     * Appends to the current comics list from a worker thread, so callers that want a fresh list
     * replace it first. siteKey is set before the fetch, so it changes even when the load fails.
     * The list is the one current when the load starts, and it shows only if no later load has
     * replaced it.
     */
    private void loadNetComics(final String listUrl) {
        final StringBuilder loadError = new StringBuilder();
        final List<Comic> list = comics;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    siteKey = "nettruyen";
                    Document doc = Jsoup.connect(listUrl).get();
                    // Items live in the first row under the element with id ctl00_divCenter; both
                    // get(0) calls need that structure to be present.
                    Elements contents = doc.getElementsByAttributeValue("id", "ctl00_divCenter");
                    Elements rows = contents.get(0).getElementsByClass("row");
                    Elements items = rows.get(0).getElementsByClass("item");
                    for (Element item : items) {
                        Elements msgs = item.getElementsByClass("message_main");
                        // skip comics tagged with adult genres
                        if (msgs.size() > 0) {
                            if (msgs.get(0).text().contains("Ecchi") || msgs.get(0).text().contains("Adult") || msgs.get(0).text().contains("Smut")
                                    || msgs.get(0).text().contains("Soft Yuri") || msgs.get(0).text().contains("Soft Yaoi") || msgs.get(0).text().contains("Shoujo")) {
                                System.out.println(msgs.get(0).text());
                                continue;
                            }
                        }

                        // The first anchor of the item's image block carries the detail URL,
                        // stored as genre for DetailComic, and the title, which is stored with
                        // "Truyện tranh" removed.
                        Elements images = item.getElementsByClass("image");
                        Elements aTags = images.get(0).select("a");
                        Comic comic = new Comic();
                        comic.setGenre((aTags.get(0).attributes().get("href")));
                        comic.setTitle(aTags.get(0).attributes().get("title").replace("Truyện tranh", ""));
                        Elements aImgs = aTags.select("img[src]");
                        // The cover URL comes from the img's data-original attribute, not from
                        // src.
                        String strSrc = aImgs.get(0).attributes().get("data-original");
                        if (strSrc.startsWith("//")) {
                            strSrc = strSrc.replaceFirst("//", "http://");
                        }
                        System.out.println(strSrc);
                        comic.setCoverUrl(strSrc);
                        list.add(comic);
                    }
                } catch (IOException e) {
                    // Items parsed before the failure stay in the list and are still shown.
                    loadError.append("Error : ").append(e.getMessage()).append("\n");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list == comics)
                            showComics(list);
                    }
                });
            }
        }).start();
    }

    /**
     * Null or empty input shows the linear_search panel; any other input hides it. The adapter
     * receives a String array of the same length with every entry null, together with the comics.
     */
    private void showComics(final List<Comic> comics) {
        int size = 0;
        if (comics != null)
            size = comics.size();
        if (size < 1) {
            LinearLayout layEmpty = (LinearLayout) findViewById(R.id.linear_search);
            layEmpty.setVisibility(View.VISIBLE);
        } else {
            LinearLayout layEmpty = (LinearLayout) findViewById(R.id.linear_search);
            layEmpty.setVisibility(View.GONE);
        }

        String[] result = new String[size];
        ComicGridAdapter adapter = new ComicGridAdapter(this, result, comics);
        GridView gridView = (GridView) findViewById(R.id.grid_truyen);
        gridView.setAdapter(adapter);
        // siteKey is read when an item is tapped, not when the grid is built. It is sent under
        // NameUrl and the comic under DataLink, the keys DetailComic reads.
        gridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        l.b();
                        Comic comic = comics.get(position);
                        Intent intent = new Intent(MainMenuActivity.this, DetailComic.class);
                        intent.putExtra("NameUrl", siteKey);
                        intent.putExtra("DataLink", comic);

                        startActivity(intent);
                    }
                });
    }

    /**
     * Same flow as loadNetComics, but for goctruyen's fixed listing page; the caller passes no
     * URL, and search does not apply to this site.
     */
    private void loadGocComics() {
        final StringBuilder loadError = new StringBuilder();
        final List<Comic> list = comics;

        final String listUrl = "http://goctruyen.com/truyen-moi-dang/";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Set before fetching, so the key switches even when the request fails.
                    siteKey = "goctruyen";
                    Document doc = Jsoup.connect(listUrl).get();
                    Elements contents = doc.getElementsByClass("main-content");
                    // The attribute selector matches only anchors whose class attribute is exactly
                    // w3-hover-opacity, so an anchor with further classes is not picked.
                    Elements aTags = contents.get(0).select("a[class='w3-hover-opacity']");
                    if (aTags.size() > 0) {
                        for (Element tag : aTags) {
                            Comic comic = new Comic();
                            comic.setGenre(tag.attributes().get("href"));
                            // Every "Truyện" in the title is removed, and on this site the cover
                            // comes from src.
                            comic.setTitle(tag.attributes().get("title").replace("Truyện", ""));
                            Elements aImgs = tag.select("img[src]");
                            String strSrc = aImgs.get(0).attributes().get("src");
                            if (strSrc.startsWith("//")) {
                                strSrc = strSrc.replaceFirst("//", "http://");
                            }
                            System.out.println(strSrc);
                            comic.setCoverUrl(strSrc);
                            list.add(comic);
                        }
                    }
                } catch (IOException e) {
                    loadError.append("Error : ").append(e.getMessage()).append("\n");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list == comics)
                            showComics(list);
                    }
                });
            }
        }).start();
    }

    /**
     * camera and gallery each replace the list and load one site; slideshow does nothing; manage
     * opens Search with request code 5, which onActivityResult handles. Every selection closes the
     * drawer and is reported as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_camera) {
            comics = new ArrayList<Comic>();
            loadGocComics();
        } else if (id == R.id.nav_gallery) {
            comics = new ArrayList<Comic>();
            loadNetComics("http://nettruyen.com");
        } else if (id == R.id.nav_slideshow) {

        } else if (id == R.id.nav_manage) {
            Intent intent = new Intent(this, Search.class);
            startActivityForResult(intent, 5);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 5) {
            // The search result is used only while the nettruyen list is
            // active; other sites ignore it.
            if (resultCode == RESULT_OK) {
                // Uri.encode percent-encodes the keyword, so "one piece" is sent as
                // keyword=one%20piece.
                String searchString = data.getStringExtra("result");
                if (siteKey.equalsIgnoreCase("nettruyen")) {
                    // A fresh list makes any earlier load that is still running discard its
                    // results.
                    comics = new ArrayList<Comic>();
                    loadNetComics("http://www.nettruyen.com/tim-truyen?keyword=" + Uri.encode(searchString));
                }
            }
        }
    }

    /**
     * Back first closes an open drawer; only when the drawer is closed does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Retry from the empty-results panel reloads the nettruyen home page. It does not replace
        // comics, so the new items are appended to the current list.
        Button btSearch = (Button) findViewById(R.id.cancel_search);
        btSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Perform action on click
                if (siteKey.equalsIgnoreCase("nettruyen")) {
                    loadNetComics("http://nettruyen.com");
                }
            }
        });


        // The first load fills the list created when the field was initialised, and it is shown
        // unless a drawer choice has replaced that list by then.
        loadNetComics("http://nettruyen.com");

        l.a(this,"YOUR_IRONSOURCE_APP_KEY", l.a_2.INTERSTITIAL);
        l.a();
        l.a(new com.ironsource.c.f.i() {
            @Override
            public void a(com.ironsource.c.d.b_2 ironSourceError) {
                System.out.println(ironSourceError.toString());
            }

            @Override
            public void b(com.ironsource.c.d.b_2 ironSourceError) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        l.b(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        l.a(this);
    }
}
