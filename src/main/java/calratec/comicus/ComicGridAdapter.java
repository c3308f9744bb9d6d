/*
 * Builds grid cells for comics: each cell inflates custom_grid, shows the comic's title and has
 * Picasso load the comic's cover URL into its image view.
 */
package calratec.comicus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import calratec.comicus.model.Comic;

public class ComicGridAdapter extends ArrayAdapter<String> {

    private final Context context;
    private String[] names = null;
    private List<Comic> comics = null;

    /**
     * names sets the cell count through the superclass, and each cell reads comics at the same
     * position, so comics must be at least as long and in the same order.
     */
    public ComicGridAdapter(Context context, String[] names, List<Comic> comics) {
        super(context, R.layout.custom_grid, names);
        this.context = context;
        this.comics = comics;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customView = inflater.inflate(R.layout.custom_grid, null, true);
        final TextView textComic = (TextView) customView.findViewById(R.id.textComic);
        ImageView imgComic = (ImageView) customView.findViewById(R.id.imgComic);
        Comic comic = comics.get(position);

        textComic.setText(comic.getTitle());

        // Picasso loads the cover asynchronously and fills imgComic when it arrives, so getView
        // returns before the image is shown.
        Picasso.get().load(comic.getCoverUrl()).into(imgComic);

        return  customView;
    }
}
