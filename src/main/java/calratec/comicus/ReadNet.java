/*
 * Shows a chapter's page images in a grid and lets the reader move between the comic's chapters.
 * onCreate takes the comic from DetailComic and picks the start URL: the last chapter opened, read
 * from a private file named after the title, or else the comic's reading URL. It then sets
 * chapterIndex to the matching chapter. Every load goes through loadImages, which records the
 * chapter URL in that file, scrapes image URLs on a worker thread and hands them to showImages on
 * the UI thread. The arrow buttons and the chapter picker, which answers with request code 5, all
 * change chapterIndex and then call loadImages.
 */
package calratec.comicus;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import calratec.comicus.model.Comic;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 * Reader that shows one chapter's page images in a grid and moves through the comic's chapter
 * list. chapterIndex is the index of the current chapter in that list.
 */
public class ReadNet extends AppCompatActivity {

    /**
     * Compared by identity when a load finishes, so only the most recently started load reaches
     * the grid.
     */
    List<String> imageUrls = new ArrayList<>();
    Comic comic;
    String siteKey;
    /**
     * The arrow buttons keep it within 0 to chapters.size() - 1; the picker's result is used as
     * given.
     */
    int chapterIndex;
    private ProgressBar progressBar;

    /**
     * imageUrls is replaced before the worker starts. The new list is filled off the UI thread and
     * then handed to showImages, which hides the progress bar.
     * A load that a later one has replaced shows nothing.
     */
    private void loadImages(final String chapterUrl) {
        imageUrls = new ArrayList<>();
        final List<String> urls = imageUrls;
        final StringBuilder loadError = new StringBuilder();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // remember the last opened chapter under the comic's title
                    saveText(chapterUrl, comic.getTitle());
                    // The chapter is saved before fetching, so a failed fetch still becomes the
                    // resume point.
                    Document doc = Jsoup.connect(chapterUrl).get();
                    Elements readDetails = doc.getElementsByClass("reading-detail");
                    // Every img inside any reading-detail block contributes its src, in page
                    // order.
                    Elements images =readDetails.select("img");
                    for(Element image : images) {
                        urls.add(image.attributes().get("src"));
                    }
                } catch (IOException e) {
                    // Images collected before the failure are still shown, and the progress bar is
                    // still hidden.
                    loadError.append("Error : ").append(e.getMessage()).append("\n");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (urls == imageUrls)
                            showImages(urls);
                    }
                });
            }
        }).start();
    }

    /**
     * MODE_PRIVATE overwrites the file, so it holds only the latest chapter URL. Any exception is
     * printed and the save is skipped, including a title that openFileOutput rejects because it
     * contains a path separator.
     */
    private void saveText(String text, String fileName) {
        try {
            FileOutputStream fOut = openFileOutput(fileName, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fOut);

            osw.write(text);
            osw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter gets a String array of nulls of the same length, plus the URL list; the progress
     * bar is hidden however many images there are, including none.
     */
    private void showImages(List<String> images) {
        int size = 0;

        if (images != null)
            size = images.size();
        String[] result = new String[size];
        PageListAdapter adapter = new PageListAdapter(this, result, images);
        GridView gridView = (GridView) findViewById(R.id.list_image);
        gridView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns only the first line of the file, or null when the file cannot be opened.
     * An empty file gives "".
     */
    private String readText(String fileName) {
        String ret = null;
        try {
            FileInputStream inputStream = openFileInput(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = bufferedReader.readLine();
            StringBuffer stringBuffer = new StringBuffer().append(line == null ? "" : line);

            inputStream.close();
            inputStreamReader.close();
            ret = stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * The picker returns a chapter index under "result", or 0 if it is absent; the progress bar
     * stays visible until that chapter's images arrive.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                progressBar.setVisibility(View.VISIBLE);
                chapterIndex = data.getIntExtra("result",0);
                loadImages(comic.getChapters().get(chapterIndex).getUrl());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_net);
        // Both extras come from DetailComic, under the keys Data and NameUrl.
        comic = (Comic)this.getIntent().getSerializableExtra("Data");
        siteKey = (String)this.getIntent().getSerializableExtra("NameUrl");
        progressBar=(ProgressBar)findViewById(R.id.progressBar1);

        String pageUrl = null;
        // Starts at the last chapter in page order. A null comic is skipped here but dereferenced
        // just below. The loop below moves it to the chapter resumed, when that is in the list.
        if(comic != null && comic.getChapters().size() > 0) {
            chapterIndex = comic.getChapters().size() - 1;
        }
        // This is the same file name saveText uses, so it yields the URL saved by the last
        // loadImages call for this title.
        String read = readText(comic.getTitle());
        if (read == null || read.isEmpty())
            pageUrl = comic.getUrl();
        else pageUrl = read;
        // The last chapter with an equal URL wins. With no match, chapterIndex keeps its start
        // value, for example 9 for 10 chapters, even though pageUrl is not that chapter.
        for (int i = 0; i < comic.getChapters().size(); i++) {
            if (comic.getChapters().get(i).getUrl().equals(pageUrl))
                chapterIndex = i;
        }

        loadImages(pageUrl);

        Drawable homeDr = getResources().getDrawable(R.drawable.home);
        FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fab_home_net);
        fab.setImageDrawable(homeDr);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Drawable backDr = getResources().getDrawable(R.drawable.left_arrow);
        FloatingActionButton fabBack = (FloatingActionButton)findViewById(R.id.fab_back);
        fabBack.setImageDrawable(backDr);
        // The back arrow moves to a higher index and clamps at the end. For example, with 10
        // chapters index 9 becomes 10, is reset to 9 and nothing loads.
        fabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chapterIndex ++;
                if(chapterIndex > comic.getChapters().size() - 1) {
                    chapterIndex = comic.getChapters().size() - 1;
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                String url = comic.getChapters().get(chapterIndex).getUrl();
                System.out.println(url);
                loadImages(url);
            }
        });

        Drawable nextDr = getResources().getDrawable(R.drawable.right_arrow);
        FloatingActionButton fabNext = (FloatingActionButton)findViewById(R.id.fab_next);
        fabNext.setImageDrawable(nextDr);
        // The next arrow moves to a lower index and clamps at 0 without loading; the progress bar
        // is shown before the check and hidden again when it clamps.
        fabNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                chapterIndex --;
                if(chapterIndex < 0) {
                    chapterIndex = 0;
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                String url = comic.getChapters().get(chapterIndex).getUrl();
                loadImages(url);
            }
        });

        Drawable menuDr = getResources().getDrawable(R.drawable.menu);
        FloatingActionButton fabMenu = (FloatingActionButton)findViewById(R.id.fab_menu);
        fabMenu.setImageDrawable(menuDr);
        // Opens the chapter picker with the chapter list, which the cast requires to be
        // Serializable; the choice comes back through onActivityResult.
        fabMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReadNet.this, ListChapSelect.class);
                intent.putExtra("ListChap", (Serializable) comic.getChapters());
                startActivityForResult(intent, 5);
            }
        });

    }
}
