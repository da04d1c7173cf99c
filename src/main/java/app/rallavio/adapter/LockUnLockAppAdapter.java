/*
 * Backs a list of apps with a checkbox per row that shows each App's status field. Its Context
 * must be an UpdateAppListActivity, because checking a row casts it to reach that activity's
 * collections. A check adds the app's package to listLockPackages and sets status on the
 * activity's listMessageApps entry at the same position. Unchecking a row changes nothing here,
 * and AddMydata replaces the rows.
 */
package app.rallavio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.rallavio.R;
import app.rallavio.model.App;
import app.rallavio.ui.UpdateAppListActivity;
import app.rallavio.utils.Utils;

import java.util.ArrayList;

public class LockUnLockAppAdapter extends BaseAdapter {
    private ArrayList<App> data = new ArrayList<>();
    private String TAG = "LockUnLockAppAdapter";
    ArrayList<String> listApp = new ArrayList<>();
    private LayoutInflater inflater;
    private Context ctx;

    public LockUnLockAppAdapter(Context c) {
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ctx = c;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public App getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder Holder;

        if (convertView == null) {
            Holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_app, null);
            Holder.txtappname = (TextView) convertView.findViewById(R.id.txtappname);
            Holder.imgicon = (ImageView) convertView.findViewById(R.id.imgicon);
            Holder.tgonoff = (CheckBox) convertView.findViewById(R.id.tgOnOff);
            convertView.setTag(Holder);

        } else {
            Holder = (ViewHolder) convertView.getTag();
        }
        Holder.txtappname.setText(data.get(position).getAppname());
        Holder.txtappname.setTypeface(Utils.getTypeface(ctx));
        Holder.imgicon.setImageDrawable(data.get(position).getAppsIcon());
        // The checkbox shows the App's status field on every bind. The recycled row's old listener
        // is dropped first, so that setChecked does not act for the previous item.
        Holder.tgonoff.setOnCheckedChangeListener(null);
        Holder.tgonoff.setChecked(data.get(position).status);
        Holder.tgonoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The activity's listMessageApps is indexed by this adapter's position, so the two
                // lists must hold the same apps in the same order. If the activity's list is
                // shorter, a check throws IndexOutOfBoundsException.
                if (isChecked) {
                    ((UpdateAppListActivity) ctx).listLockPackages.add(data.get(position).getAppsPackagename());
                    ((UpdateAppListActivity) ctx).listMessageApps.get(position).status = true;
                }


                // Logs the sizes of the activity's selectedApps and listMessageApps at error level
                // after each toggle.
                Log.e(TAG, "Selected Apps===>" + ((UpdateAppListActivity) ctx).selectedApps.size());
                Log.e(TAG, "Selected Apps1===>" + ((UpdateAppListActivity) ctx).listMessageApps.size());

            }
        });

        return convertView;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes by the caller alter the rows on the
     * next redraw.
     */
    public ArrayList<App> returndata() {
        return data;
    }

    /**
     * Replaces all rows with apps and redraws. A null apps leaves the list empty.
     */
    public void AddMydata(ArrayList<App> apps) {
        try {
            data.clear();
            data.addAll(apps);
        } catch (Exception e) {

        }
        notifyDataSetChanged();
    }


    /**
     * Holds a row's views in its tag, so a recycled row skips the lookups.
     */
    class ViewHolder {
        ImageView imgicon;

        CheckBox tgonoff;
        TextView txtappname;


    }

}
