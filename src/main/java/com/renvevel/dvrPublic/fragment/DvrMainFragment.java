/*
 * Hosts the main screen: a ViewPager2 with preview, gallery and settings pages, tied to a
 * TabLayout whose tabs use a custom icon-and-title view. onCreate builds the fragment list and the
 * matching title and icon arrays in one order. onCreateView wires the adapter and the tab
 * mediator, which index all three by page position.
 */
package com.renvevel.dvrPublic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.renvevel.dvrPublic.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class DvrMainFragment extends Fragment {
    private TabLayout mTabLayout;
    private ViewPager2 mViewPager;
    private String[] mTabTitle;
    private int[] mTabIcon;
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragments.add(new PreviewFragment());
        mFragments.add(new GalleryFragment());
        mFragments.add(new SettingFragment());

        // The title and icon arrays must keep the same order and length as mFragments, since the
        // tab mediator reads them by page position.
        mTabTitle = new String[]{getString(R.string.preview_fragment_title), getString(R.string.gallery_fragment_title),
                getString(R.string.setting_fragment_title)};
        mTabIcon = new int[]{R.drawable.preview_selector, R.drawable.gallery_selector, R.drawable.settings_selector};
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dvr_main, container, false);

        mTabLayout = view.findViewById(R.id.tab_layout);
        mViewPager = view.findViewById(R.id.view_pager);
        mViewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getItemCount() {
                return mFragments.size();
            }
        });

        // A limit of 3 reaches every other page from any of the three, so all pages stay created
        // while the user switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        new TabLayoutMediator(mTabLayout, mViewPager, (tab, position) -> {
            // Runs once per tab position; each tab gets its own inflated layout showing the icon
            // selector and title at that position.
            View tabView = getLayoutInflater().inflate(R.layout.tablayout_icon, null);
            ((ImageView) tabView.findViewById(R.id.icon)).setImageResource(mTabIcon[position]);
            ((TextView) tabView.findViewById(R.id.text1)).setText(mTabTitle[position]);
            tab.setCustomView(tabView);
        }).attach();

        return view;
    }

    /**
     * FragmentStateAdapter tags its fragments f plus the item id, which by default is the
     * position, so f0 is the PreviewFragment at position 0; this holds only while it stays first
     * in mFragments and has been attached.
     */
    public void backDeal() {
        ((PreviewFragment)getChildFragmentManager().findFragmentByTag("f0")).toggleFullScreen();
    }
}
