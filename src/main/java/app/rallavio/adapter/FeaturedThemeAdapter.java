/*
 * Shows featured themes as a grid of preview images, each loaded by Picasso from the Themes item's
 * themeImage into a recycled tile. The list is the one passed to the constructor, kept without
 * copying, and binding only sets the image.
 */
package app.rallavio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.rallavio.R;
import app.rallavio.model.Themes;
import app.rallavio.utils.Utils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FeaturedThemeAdapter extends BaseAdapter {
    List<Themes> themeList = new ArrayList<>();
    Context ctx;

    public FeaturedThemeAdapter(Context c, ArrayList<Themes> themeList) {

        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ctx = c;
        // Keeps the caller's list itself, so later edits to it show once the grid redraws.
        this.themeList = themeList;
    }

    LayoutInflater inflater;

    @Override
    public int getCount() {
        return themeList.size();
    }

    @Override
    public Themes getItem(int position) {
        return themeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every theme reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder Holder;

        if (convertView == null) {

            Holder = new ViewHolder();

            // Uses the same tile layout as the downloaded theme grid, but only the theme image
            // view is looked up.
            convertView = inflater.inflate(R.layout.grid_item_changetheme, parent, false);

            Holder.ivTheme = (ImageView) convertView.findViewById(R.id.ivtheme);

            convertView.setTag(Holder);
        } else {
            Holder = (ViewHolder) convertView.getTag();
        }
        try {
            if (position == Utils.getIntFromUserDefaults(ctx, "param_valid_doneimagetheme")) {

            }

            // Logs the item's string form at error level on each bind.
            Log.e("image", String.valueOf(themeList.get(position)));
            // Picasso fetches the image asynchronously. A failure inside binding is printed, and
            // the tile is returned unchanged.
            Picasso.with(ctx)
                    .load(themeList.get(position).themeImage)
                    .into(Holder.ivTheme, new Callback() {
                        @Override
                        public void onSuccess() {

                        }


                        @Override
                        public void onError() {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public class ViewHolder {
        ImageView ivTheme;

    }

}
