/*
 * Builds list rows for chapters: each row inflates list_chap_select and shows the title of the
 * chapter at that position.
 */
package calratec.comicus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import calratec.comicus.model.Chapter;

class ChapterListAdapter extends ArrayAdapter<String> {

    private final Context context;
    private List<Chapter> chapters = null;

    /**
     * values sets the row count through the superclass, while the row text comes from chapters, so
     * chapters needs at least as many entries as values, in the same order.
     */
    public ChapterListAdapter(Context context, String[] values, List<Chapter> chapters) {
        super(context, R.layout.list_chap_select, values);
        this.context = context;
        this.chapters = chapters;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customView = inflater.inflate(R.layout.list_chap_select, null, false);

        // If chapters is shorter than values, get throws IndexOutOfBoundsException here.
        Chapter chapter = chapters.get(position);

        TextView text_chap = (TextView) customView.findViewById(R.id.text_chap);
        text_chap.setText(chapter.getTitle());

        return customView;
    }
}
