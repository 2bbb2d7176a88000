/*
 * Container screen that shows three child fragments as swipeable pages under tabs. onCreateView
 * inflates the layout and has setupPager fill a RechargePagerAdapter. The adapter keeps fragments
 * and titles in two lists filled in step, so the order of the addFragment calls is the tab order:
 * Mobile, DTH, Utility. The TabLayout then takes its labels from that adapter.
 */
package com.brinelio.Retailer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brinelio.R;

import java.util.ArrayList;
import java.util.List;

public class RechargeFragment2 extends Fragment {
    CoordinatorLayout rootView;

    private void setupPager(ViewPager pager) {
        // The child fragment manager is used because the pages live inside this fragment.
        RechargePagerAdapter fragmentPagerAdapter = new RechargePagerAdapter(getChildFragmentManager());
        fragmentPagerAdapter.addFragment(new RechargeFragment3(), "Mobile");
        fragmentPagerAdapter.addFragment(new RechargeFragment(), "DTH");
        fragmentPagerAdapter.addFragment(new UtilityPaymentFragment(), "Utility");

        pager.setAdapter(fragmentPagerAdapter);
    }


    public class RechargePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public RechargePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Adds to both lists together, so position i's fragment and title stay paired for getItem
         * and getPageTitle.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (CoordinatorLayout) inflater.inflate(R.layout.fragment_recharge, container, false);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        setupPager(viewPager);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Called after the adapter is set, so the tabs are built from its three page titles.
        tabLayout.setupWithViewPager(viewPager);


        return rootView;
    }
}
