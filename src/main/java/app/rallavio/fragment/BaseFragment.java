package app.rallavio.fragment;

import android.support.v4.app.Fragment;

import app.rallavio.ui.BaseActivity;

import com.google.android.gms.ads.AdView;

/**
 * Base for the fragments that show a banner ad; the host is a BaseActivity.
 */
public class BaseFragment extends Fragment {

    public void initBannerAds(AdView adView) {
        ((BaseActivity) getActivity()).loadBannerAds(adView);
    }
}
