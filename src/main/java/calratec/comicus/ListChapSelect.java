/*
 * Builds a ListView from the chapter list the caller serialized into its intent and ends on the
 * first tap, so the caller learns only a row index and must map it onto its own copy of the list.
 */
package calratec.comicus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import calratec.comicus.model.Chapter;

/**
 * Lists the chapters passed under "ListChap" and returns the tapped position under "result" with
 * RESULT_OK (-1). The readers start it with request code 5.
 */
public class ListChapSelect extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_chap);
        List<Chapter> chapters = (List<Chapter>) getIntent().getSerializableExtra("ListChap");

        ListView listView = (ListView) findViewById(R.id.list_chap);
        listView.setAdapter(new ChapterListAdapter(this, new String[chapters.size()], chapters));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent returnIntent = new Intent();
                // position counts rows in the order the adapter shows them; in the reading tests
                // the rows read Chapter 3, 2, 1, so tapping row 1 returns 1 for Chapter 2.
                returnIntent.putExtra("result", position);
                // setResult has to come before finish(), or the caller gets no result.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }
}
