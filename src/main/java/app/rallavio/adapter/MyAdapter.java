/*
 * Shows apps in rows with a name, an icon and two toggles, a CheckBox and a SwitchCompat, which
 * both mirror the App's status field. Neither toggle has a listener, so state changes come through
 * setSelected, which writes status and redraws. AddMydata replaces all rows.
 */
package app.rallavio.adapter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.rallavio.R;
import app.rallavio.model.App;
import app.rallavio.utils.Utils;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter {
    private ArrayList<App> data = new ArrayList<>();
    private String TAG = "MyAdapter";
    private LayoutInflater inflater;
    private Context ctx;

    public MyAdapter(Context c) {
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

    /**
     * pos must be a valid index into data, or ArrayList throws IndexOutOfBoundsException. The
     * redraw then shows the new value on both toggles.
     */
    public void setSelected(int pos, boolean value) {
        data.get(pos).status = value;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder Holder;

        if (convertView == null) {
            Holder = new ViewHolder();
            // Uses list_item_app, which holds both the tgOnOff checkbox and the tgOnOff1 switch.
            convertView = inflater.inflate(R.layout.list_item_app, null);
            Holder.txtappname = (TextView) convertView.findViewById(R.id.txtappname);
            Holder.imgicon = (ImageView) convertView.findViewById(R.id.imgicon);
            Holder.switchCompat = (SwitchCompat) convertView.findViewById(R.id.tgOnOff1);
            Holder.tgonoff = (CheckBox) convertView.findViewById(R.id.tgOnOff);
            convertView.setTag(Holder);

        } else {
            Holder = (ViewHolder) convertView.getTag();
        }
        Holder.txtappname.setText(data.get(position).getAppname());
        Holder.txtappname.setTypeface(Utils.getTypeface(ctx));
        Holder.imgicon.setImageDrawable(data.get(position).getAppsIcon());
        // Both toggles are set on every bind, so a recycled row never shows the previous item's
        // state.
        Holder.tgonoff.setChecked(data.get(position).status);
        Holder.switchCompat.setChecked(data.get(position).status);
        return convertView;
    }

    /**
     * Hands out the live list, so edits by the caller show on the next redraw.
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
     * Caches a row's views in its tag for reuse.
     */
    class ViewHolder {
        ImageView imgicon;
        SwitchCompat switchCompat;

        CheckBox tgonoff;
        TextView txtappname;


    }

}
