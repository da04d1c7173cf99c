/*
 * Builds each page on demand as a new ImageView, adds it to the pager's container and returns it
 * as the page key. That is why isViewFromObject is an identity check and destroyItem removes that
 * same view. The page count and each page's content come from the list passed in, which the
 * adapter keeps by reference.
 */
package app.rallavio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.rallavio.R;
import app.rallavio.model.Themes;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page per theme: the built-in default theme shows theme_default, the others their image.
 */
public class ThemePagerAdapter extends PagerAdapter {

    private Context ctx;
    private ArrayList<Themes> themeList;

    public ThemePagerAdapter(Context c, ArrayList<Themes> themeList) {
        this.ctx = c;
        this.themeList = themeList;
    }

    @Override
    public int getCount() {
        return themeList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(ctx);
        if (themeList.get(position).isNative) {
            imageView.setImageResource(R.drawable.theme_default);
        } else {
            // Picasso loads the remote image asynchronously into the view, so the page can stay
            // blank until the download finishes.
            Picasso.with(ctx).load(themeList.get(position).themeImage).into(imageView);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
