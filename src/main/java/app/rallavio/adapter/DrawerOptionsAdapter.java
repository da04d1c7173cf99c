package app.rallavio.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import app.rallavio.R;

import java.util.ArrayList;

/**
 * The drawer's rows. It keeps the caller's list, so a renamed option shows on the next bind.
 */
public class DrawerOptionsAdapter extends ArrayAdapter<String> {

    public DrawerOptionsAdapter(Context context, ArrayList<String> options) {
        super(context, R.layout.layout_drawer, options);
    }
}
