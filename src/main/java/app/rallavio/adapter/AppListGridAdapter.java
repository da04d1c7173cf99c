/*
 * Fills a grid of app tiles, each showing the icon and label the PackageManager reports for the
 * App's package. When the package is not installed, the tile falls back to the App's own icon and
 * name. An item flagged isLastItem shows a plus tile instead of app data. AddMydata replaces the
 * items, and refreshData invalidates the grid so it redraws.
 */
package app.rallavio.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.rallavio.R;
import app.rallavio.model.App;

import java.util.ArrayList;

public class AppListGridAdapter extends BaseAdapter {

    private String TAG = "AppListGridAdapter";

    ArrayList<App> appList = new ArrayList<>();
    Context ctx;
    LayoutInflater inflater;
    /**
     * Fields shared by all rows. A row whose package lookup fails shows the App item's own icon
     * and name.
     */
    Drawable appIcon;
    String appName;

    public AppListGridAdapter(Context c) {
        this.ctx = c;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public App getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every tile reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder Holder;
        if (convertView == null) {
            Holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_app_list, parent, false);
            Holder.ivAppIcon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            Holder.tvAppName = (TextView) convertView.findViewById(R.id.tv_app_name);
            Holder.layAppData = (LinearLayout) convertView.findViewById(R.id.lay_appdata);
            Holder.layPlusIcon = (LinearLayout) convertView.findViewById(R.id.lay_plus_icon);
            convertView.setTag(Holder);

        } else {
            Holder = (ViewHolder) convertView.getTag();
        }
        // Any other failure while binding is printed, and the row is returned as it was, possibly
        // still showing a recycled tile's content.
        try {
            try {
                PackageManager packageManager = ctx.getPackageManager();
                // The lookup runs for every item, the plus tile included, before isLastItem is
                // checked.
                ApplicationInfo app = packageManager.getApplicationInfo(appList.get(position).getAppsPackagename(), 0);
                appIcon = packageManager.getApplicationIcon(app);
                appName = (String) packageManager.getApplicationLabel(app);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                appIcon = appList.get(position).getAppsIcon();
                appName = appList.get(position).getAppname();
            }
            if (appList.get(position).isLastItem) {
                // The app data layout is made INVISIBLE rather than GONE, so it still holds its
                // space in the tile's layout.
                Holder.layPlusIcon.setVisibility(View.VISIBLE);
                Holder.layAppData.setVisibility(View.INVISIBLE);

            } else {
                Holder.ivAppIcon.setImageDrawable(appIcon);
                // Concatenating with an empty string turns a null appName into the text "null"
                // rather than passing null to setText.
                Holder.tvAppName.setText("" + appName);
                // Both visibilities are set again on every bind, because a recycled plus tile
                // would otherwise keep its app data hidden.
                Holder.layPlusIcon.setVisibility(View.GONE);
                Holder.layAppData.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Replaces all items with apps and redraws. A null apps leaves the grid empty.
     */
    public void AddMydata(ArrayList<App> apps) {
        try {
            appList.clear();
            appList.addAll(apps);
        } catch (Exception e) {

        }
        notifyDataSetChanged();
    }

    public void refreshData() {
        // Invalidation tells the grid its current data is no longer valid, unlike the
        // notifyDataSetChanged used by AddMydata.
        notifyDataSetInvalidated();
    }

    public class ViewHolder {


        ImageView ivAppIcon;
        TextView tvAppName;
        LinearLayout layAppData;
        LinearLayout layPlusIcon;
    }

}
