/*
 * Backs a list of installed apps in which each row shows an app's name, icon and a checkbox tied
 * to the App's status field. AddMydata fills the data list, and getView reads it on every bind.
 * The Context passed in must be an AppListActivity, since toggling a row casts it to reach that
 * activity's selectedApps and listMessageApps. Unchecking a row clears the App's status and
 * removes the app from both activity collections. A toggle in either direction may first play a
 * lock sound.
 */
package app.rallavio.adapter;

import android.content.Context;
import android.media.MediaPlayer;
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
import app.rallavio.ui.AppListActivity;
import app.rallavio.utils.Utils;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {
    /**
     * Owned by the adapter. AddMydata copies items into it, and returndata hands out this same
     * list, so callers see and can change the live rows.
     */
    private ArrayList<App> data = new ArrayList<>();
    private String TAG = "AppListAdapter";
    private LayoutInflater inflater;
    private Context ctx;

    public AppListAdapter(Context c) {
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
        // The checkbox shows the App's status field on every bind, so a recycled row never keeps
        // the previous row's state. The old listener is dropped first, so that setChecked does not
        // act for the previous item.
        Holder.tgonoff.setOnCheckedChangeListener(null);
        Holder.tgonoff.setChecked(data.get(position).status);
        Holder.tgonoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A stored value of 0 turns the sound on, and any other value keeps the toggle
                // silent. A new MediaPlayer is made for each toggle and frees itself in
                // onCompletion.
                int valid_sound = Utils.getIntFromUserDefaults(ctx, "param_valid_sound");
                if (valid_sound == 0) {
                    MediaPlayer mp = MediaPlayer.create(ctx, R.raw.lock_sound);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                }


                // The position captured at bind time picks the item, so the listener acts on the
                // row as it was last bound. Checking a row does nothing here beyond the sound;
                // only unchecking edits the App and the activity's collections.
                if (!isChecked) {
                    data.get(position).status = false;
                    ((AppListActivity) ctx).selectedApps.remove(data.get(position).getAppsPackagename());
                    ((AppListActivity) ctx).listMessageApps.remove(data.get(position));
                }
                Log.e(TAG, "Selected Apps===>" + ((AppListActivity) ctx).selectedApps.size());
                Log.e(TAG, "Selected Apps1===>" + ((AppListActivity) ctx).listMessageApps.size());



            }
        });
        return convertView;
    }

    public ArrayList<App> returndata() {
        return data;
    }

    /**
     * Replaces all rows with apps and redraws. If apps is null, addAll throws after the clear,
     * and the list redraws empty.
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
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView imgicon;

        CheckBox tgonoff;
        TextView txtappname;


    }

}
