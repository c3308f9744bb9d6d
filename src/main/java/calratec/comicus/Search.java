/*
 * Collects a search term and hands it back to the caller that started this activity for a result.
 */
package calratec.comicus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Search extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        Button btn_search = (Button)findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText textView = (EditText) findViewById(R.id.text_search);
                String search = textView.getText().toString();
                Intent returnIntent = new Intent();
                // The typed text, which may be empty, goes back under the key "result" with
                // RESULT_OK, and finish closes the screen so the caller's onActivityResult
                // receives it.
                returnIntent.putExtra("result",search);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }
}
