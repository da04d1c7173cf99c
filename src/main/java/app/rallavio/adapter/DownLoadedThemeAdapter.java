/*
 * Shows downloaded themes as a grid of preview images. The theme whose package name matches the
 * SelectedThemePackageName stored in user defaults gets a green check. Native themes show a
 * bundled default image, and the others load their themeImage through Picasso. Tapping a preview
 * opens DownLoadedThemeActivity with the whole list, the tapped position and its package name.
 */
package app.rallavio.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.rallavio.R;
import app.rallavio.model.Themes;
import app.rallavio.ui.DownLoadedThemeActivity;
import app.rallavio.utils.Utils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DownLoadedThemeAdapter extends BaseAdapter {

    private String TAG = "DownLoadedThemeAdapter";

    ArrayList<Themes> themeList = new ArrayList<>();
    Context ctx;
    LayoutInflater inflater;

    public DownLoadedThemeAdapter(Context c, ArrayList<Themes> themeList) {
        this.ctx = c;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the caller's list rather than a copy, so later edits by the caller show after
        // refreshData.
        this.themeList = themeList;
    }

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder Holder;
        if (convertView == null) {
            Holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_item_changetheme, parent, false);
            Holder.ivTheme = (ImageView) convertView.findViewById(R.id.ivtheme);
            Holder.imgSelect = (ImageView) convertView.findViewById(R.id.img_select);
            convertView.setTag(Holder);

        } else {
            Holder = (ViewHolder) convertView.getTag();
        }
        try {
            // The stored package name is read from user defaults on each bind and compared by
            // value with this theme's packagename.
            if (Utils.getFromUserDefaults(ctx, "SelectedThemePackageName").equals(themeList.get(position).packagename)) {
                Holder.imgSelect.setVisibility(View.VISIBLE);
                Holder.imgSelect.setImageResource(R.drawable.ic_correct_gree);
            } else {
                // With no theme stored (an empty name), the first theme counts as selected. For
                // example, with nothing saved, position 0 gets the check and every other row's
                // marker is hidden.
                if (Utils.getFromUserDefaults(ctx, "SelectedThemePackageName").length() == 0 && position == 0) {
                    Holder.imgSelect.setVisibility(View.VISIBLE);
                    Holder.imgSelect.setImageResource(R.drawable.ic_correct_gree);
                } else {
                    // INVISIBLE, not GONE, so the marker still holds its place in the tile.
                    Holder.imgSelect.setVisibility(View.INVISIBLE);
                }
            }

            if (themeList.get(position).isNative) {

                Picasso.with(ctx).load(R.drawable.theme_default).into(Holder.ivTheme);

            } else {

                Log.e("image", String.valueOf(themeList.get(position)));
                // Picasso loads the remote image asynchronously into this row's ImageView.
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

            }
            // A new listener is set on each bind, replacing the one from the row's previous item,
            // so a tap always uses this position.
            Holder.ivTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, DownLoadedThemeActivity.class);
                    // The list goes in as a Serializable extra, since ArrayList matches putExtra's
                    // Serializable overload. Its Themes items must therefore be serializable when
                    // the intent is sent.
                    intent.putExtra("themeList", themeList);
                    intent.putExtra("selectedThemePosition", position);
                    intent.putExtra("selectedThemePackageName", themeList.get(position).packagename);
                    ctx.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void refreshData() {
        // Invalidation makes the grid drop and redraw its views, picking up edits to the shared
        // list and any change to the stored selection.
        notifyDataSetInvalidated();
    }


    public class ViewHolder {

        ImageView ivTheme, imgSelect;

    }

}
