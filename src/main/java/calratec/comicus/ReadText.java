package calratec.comicus;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;

import calratec.comicus.model.Comic;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 * Shows the text of one chapter of the Comic passed in the "Data" extra. chapterIndex selects a
 * chapter and always stays within 0 to size-1 of the chapter list.
 */
public class ReadText extends AppCompatActivity {

    String nameUrl;
    Comic comic;
    String content;
    int chapterIndex;
    int loads;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_text);
        comic = (Comic) getIntent().getSerializableExtra("Data");
        nameUrl = (String) getIntent().getSerializableExtra("NameUrl");
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);

        TextView text_content = (TextView)findViewById(R.id.text_content_title);
        text_content.setText(comic.getTitle());

        // Starts at the last entry of the chapter list. An empty list leaves the index at 0.
        // The loop below moves it to the chapter resumed, when that is in the list.
        if (comic != null && comic.getChapters().size() > 0) {
            chapterIndex = comic.getChapters().size()-1;
        } else {
            chapterIndex = 0;
        }
        // The file named after the comic title holds the chapter URL saved by loadChapter, so
        // reopening resumes there. readFromFile returns null when no such file exists, and then
        // the comic URL is loaded instead. An empty file, which gives "", does the same.
        String str = readFromFile(comic.getTitle());
        if (str == null || str.isEmpty()) {
            str = comic.getUrl();
        }
        for (int i = 0; i < comic.getChapters().size(); i++) {
            if (comic.getChapters().get(i).getUrl().equals(str))
                chapterIndex = i;
        }
        loadChapter(str);

        Drawable setIcon = getResources().getDrawable(R.drawable.home);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_home_net_text);
        fab.setImageDrawable(setIcon);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        setIcon = getResources().getDrawable(R.drawable.left_arrow);
        fab = (FloatingActionButton) findViewById(R.id.fab_back_text);
        fab.setImageDrawable(setIcon);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves toward the end of the list. At the last index it clamps and loads nothing;
                // with 10 chapters, index 9 stays 9.
                chapterIndex += 1;
                if (chapterIndex > comic.getChapters().size() - 1) {
                    chapterIndex = comic.getChapters().size()-1;
                    return;
                }
                String url = comic.getChapters().get(chapterIndex).getUrl();
                System.out.println(url);
                loadChapter(url);
            }
        });

        setIcon = getResources().getDrawable(R.drawable.right_arrow);
        fab = (FloatingActionButton) findViewById(R.id.fab_next_text);
        fab.setImageDrawable(setIcon);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
                // Moves toward the start of the list. At index 0 it clamps and loads nothing.
                // It also hides the progress bar it just showed.
                chapterIndex -= 1;
                if (chapterIndex < 0) {
                    chapterIndex = 0;
                    progressBar.setVisibility(ProgressBar.GONE);
                    return;
                }
                String url = comic.getChapters().get(chapterIndex).getUrl();
                System.out.println(url);

                loadChapter(url);
            }
        });

        setIcon = getResources().getDrawable(R.drawable.menu);
        fab = (FloatingActionButton) findViewById(R.id.fab_menu_text);
        fab.setImageDrawable(setIcon);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReadText.this, ListChapSelect.class);
                intent.putExtra("ListChap", (Serializable)comic.getChapters());
                // Request code 5 must match the check in onActivityResult.
                startActivityForResult(intent, 5);
            }
        });
    }

    /**
     * Saves the URL under the comic title first, then fetches the chapter on a background thread.
     * content is reset to "" beforehand, so a failed fetch shows empty text.
     * Only the latest load shows its text.
     */
    private void loadChapter(final String url) {
        content = "";
        final int load = ++loads;

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                String text = "";
                try {
                    saveToFile(url, comic.getTitle());
                    Elements doc = Jsoup.connect(url).get().getElementsByClass("chapter-content");

                    text = doc.html();

                } catch (IOException e) {
                    builder.append("Error : ").append(e.getMessage()).append("\n");
                }

                // Views may only be touched on the UI thread, so the result is posted back to it.
                final String shown = text;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (load == loads) {
                            content = shown;
                            showContent(content);
                        }
                    }
                });
            }
        });

        th.start();

    }

    /**
     * Overwrites the app-private file with data. Any error is printed and otherwise ignored.
     */
    private void saveToFile(String data, String filename) {
        try {
            FileOutputStream f = openFileOutput(filename, Context.MODE_PRIVATE);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(f);
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showContent(String content) {
        TextView text_content = (TextView)findViewById(R.id.text_content);
        text_content.setText(content);
        progressBar.setVisibility(progressBar.GONE);
    }

    /**
     * Reads only the first line, which is enough for the single URL that saveToFile writes.
     * Returns null if the file cannot be opened or read.
     * An empty file gives "".
     */
    private String readFromFile(String filename) {

        String ret = null;

        try {
            FileInputStream inputStream = openFileInput(filename);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer sb = new StringBuffer();
            String line = bufferedReader.readLine();
            sb.append(line == null ? "" : line);

            inputStream.close();
            inputStreamReader.close();
            ret = sb.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // "result" carries the chosen list position and defaults to 0.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
            chapterIndex = data.getIntExtra("result", 0);
            loadChapter(comic.getChapters().get(chapterIndex).getUrl());
        }
    }
}
