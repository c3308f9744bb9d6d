/*
 * Shows the details of one comic picked on the list screen and starts the reader for it. onCreate
 * takes the Comic and a site key from the intent. One of two loaders then fetches the comic's page
 * with Jsoup on a worker thread, writes what it parses back into the shared comic field and posts
 * showDetail to the UI thread. The loaders store values under shifted setters: the summary goes
 * into author, "Author: …" into status, "Status: …" into latestChapter and "Type: …" into
 * lastUpdated. The read button hands the comic, as filled so far, to ReadText or ReadNet according
 * to the site key.
 */
package calratec.comicus;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import calratec.comicus.model.Chapter;
import calratec.comicus.model.Comic;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class DetailComic extends AppCompatActivity {

    /**
     * Arrives from the list screen, is filled in place by a loader thread, and is read by
     * showDetail and the read button; its genre field holds the detail page URL.
     */
    Comic comic;
    /**
     * Compared case-insensitively with "goctruyen" both to pick the loader and to pick the reader;
     * any other value takes the nettruyen path.
     */
    String siteKey;

    /**
     * Labels follow the shifted fields: text_author shows status ("Author: …"), text_status shows
     * latestChapter ("Status: …") and text_type shows lastUpdated ("Type: …"). It touches views,
     * so it must run on the UI thread.
     */
    private void showDetail(Comic comic) {
        TextView txtName = (TextView) findViewById(R.id.text_detail_comic);
        txtName.setText(comic.getTitle().trim());
        // Picasso fetches the cover asynchronously, so the image can appear after the text is
        // already set.
        Picasso.get().load(comic.getCoverUrl()).into((ImageView) findViewById(R.id.image_Comic_Detail));
        // The summary is unset after a failed fetch or without a goctruyen button block: none shows.
        String summary = comic.getAuthor() == null ? "" : comic.getAuthor();
        // The one-argument Html.fromHtml is deprecated from API 24 (N), so the flag form is used
        // there; both render the summary's HTML tags as styled text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) findViewById(R.id.text_desc)).setText(Html.fromHtml(summary, Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) findViewById(R.id.text_desc)).setText(Html.fromHtml(summary));
        }
        TextView txtAuthor = (TextView) findViewById(R.id.text_author);
        txtAuthor.setText(comic.getStatus());
        TextView txtStatus = (TextView) findViewById(R.id.text_status);
        txtStatus.setText(comic.getLatestChapter());
        TextView txtType = (TextView) findViewById(R.id.text_type);
        txtType.setText(comic.getLastUpdated());
    }

    /**
     * Runs the fetch on a new thread because Android does not allow network calls on the main
     * thread. Only IOException is caught; on it the comic keeps the values it came with and
     * showDetail still runs.
     */
    private void loadGocDetail(final String detailUrl) {
        final StringBuilder loadError = new StringBuilder();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Document doc = Jsoup.connect(detailUrl).get();
                    Elements detailCon = doc.getElementsByClass("detail-content");
                    // get(0) needs the page to contain a detail-content block; without one an
                    // IndexOutOfBoundsException is thrown, which the IOException catch does not
                    // handle.
                    Elements detailInfo = detailCon.get(0).getElementsByClass("detail-info");
                    Elements detailButton = detailCon.get(0).getElementsByClass("detail-button");
                    // Summary and reading URL are set only when the page has a detail-button
                    // block; otherwise they keep their incoming values.
                    if (!detailButton.isEmpty()) {
                        comic.setAuthor(detailCon.get(0).getElementsByClass("detail-summary").html());
                        // The second anchor (index 1) of the button block supplies the URL handed
                        // on to the reader.
                        comic.setUrl(detailButton.select("a").get(1).attributes().get("href"));
                    }

                    // Spans are read by position: index 0 is the author, 1 the type and 3 the
                    // status, and index 2 is not used. With fewer than four spans, get(3) throws.
                    Elements info = detailInfo.get(0).select("span");
                    comic.setLastUpdated("Type: " + info.get(1).text());
                    comic.setStatus("Author: " + info.get(0).text());
                    comic.setLatestChapter("Status: " + info.get(3).text());
                } catch (IOException e) {
                    loadError.append("Error : ").append(e.getMessage()).append("\n");
                }
                // Views may only be changed on the UI thread, so the display step is posted there
                // after the fetch, whether or not the fetch succeeded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDetail(comic);
                    }
                });
            }
        }).start();
    }

    /**
     * Same threading and failure handling as loadGocDetail, but for the nettruyen layout inside
     * the element with id item-detail. It also builds the chapter list that ReadNet moves through,
     * and the first reading URL.
     */
    private void loadNetDetail(final String detailUrl) {
        final StringBuilder loadError = new StringBuilder();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Document doc = Jsoup.connect(detailUrl).get();
                    Elements listDetail = doc.getElementsByAttributeValue("id", "item-detail");
                    Elements listTopInfo = listDetail.get(0).getElementsByClass("list-info");
                    Elements listAuthor = listDetail.get(0).getElementsByClass("detail-content");
                    Elements listAction = listDetail.get(0).getElementsByClass("read-action");
                    Elements listChap = listDetail.get(0).getElementsByClass("list-chapter");

                    // Every anchor under list-chapter becomes a Chapter in page order, so index 0
                    // is the first link on the page; without that block the chapters stay as
                    // received.
                    if (!listChap.isEmpty()) {
                        List<Chapter> chaps = new ArrayList<>();
                        for (Element lin : listChap.select("a")) {
                            Chapter chapter = new Chapter();
                            chapter.setUrl(lin.attributes().get("href"));
                            chapter.setTitle(lin.text());
                            chaps.add(chapter);
                        }
                        comic.setChapters(chaps);
                    }
                    // The first read-action link becomes the reading URL; a second one, when
                    // present, is stored in summary, which showDetail does not display.
                    if (!listAction.isEmpty()) {
                        Elements actionLinks = listAction.select("a");
                        comic.setUrl(actionLinks.get(0).attributes().get("href"));
                        if (actionLinks.size() > 1)
                            comic.setSummary(actionLinks.get(1).attributes().get("href"));
                    }
                    // The inner HTML of the first paragraph in detail-content is the summary shown
                    // in text_desc.
                    comic.setAuthor(listAuthor.get(0).select("p").get(0).html());
                    // Each info row (kind, author, status) keeps its value in its second <p>, at
                    // index 1.
                    Elements rowInfo = listTopInfo.get(0).getElementsByClass("kind");
                    comic.setLastUpdated("Type: " + rowInfo.select("p").get(1).text());
                    rowInfo = listTopInfo.get(0).getElementsByClass("author");
                    comic.setStatus("Author: " + rowInfo.select("p").get(1).text());
                    rowInfo = listTopInfo.get(0).getElementsByClass("status");
                    comic.setLatestChapter("Status: " + rowInfo.select("p").get(1).text());
                } catch (IOException e) {
                    loadError.append("Error : ").append(e.getMessage()).append("\n");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDetail(comic);
                    }
                });
            }
        }).start();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_comic);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // genre carries the href the list screen scraped, which is the detail page URL the loaders
        // fetch.
        this.comic = (Comic) this.getIntent().getSerializableExtra("DataLink");
        this.siteKey = this.getIntent().getStringExtra("NameUrl");
        System.out.println(this.siteKey);
        // A missing NameUrl extra leaves siteKey null, and equalsIgnoreCase then throws.
        if (this.siteKey.equalsIgnoreCase("goctruyen"))
            loadGocDetail(comic.getGenre());
        else
            loadNetDetail(comic.getGenre());

        Drawable backDr = getResources().getDrawable(R.drawable.left);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setImageDrawable(backDr);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Button btnRead = (Button) findViewById(R.id.btn_read);
        btnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (siteKey.equalsIgnoreCase("goctruyen")) {
                    intent = new Intent(DetailComic.this, ReadText.class);
                } else {
                    intent = new Intent(DetailComic.this, ReadNet.class);
                }
                // The comic is serialized at click time, so a click before the loader finishes
                // passes it without the parsed URL or chapters.
                intent.putExtra("Data", comic);
                intent.putExtra("NameUrl", siteKey);

                startActivity(intent);
            }
        });

    }
}
