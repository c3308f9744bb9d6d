/*
 * Builds one list row per page: each row inflates cutom_listview and has Picasso load that page's
 * image URL into imgcomic_list.
 */
package calratec.comicus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class PageListAdapter extends ArrayAdapter<String> {

    private final Context context;
    private List<String> pageUrls = null;

    /**
     * names only sets the row count through the superclass; the images come from pageUrls at the
     * same position, so pageUrls must hold at least that many entries.
     */
    public PageListAdapter(Context context, String[] names, List<String> pageUrls) {
        super(context, R.layout.cutom_listview, names);
        this.context = context;
        this.pageUrls = pageUrls;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customView = inflater.inflate(R.layout.cutom_listview, null, false);

        String pageUrl = pageUrls.get(position);

        ImageView imageView = (ImageView) customView.findViewById(R.id.imgcomic_list);
        // The image loads asynchronously, so the row is returned before it appears.
        Picasso.get().load(pageUrl).into(imageView);

        return customView;
    }
}
