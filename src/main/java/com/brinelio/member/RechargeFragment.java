/*
 * Shows two member-management screens as swipeable tabs: "Update" holds ChangeMobileFragment and
 * "Reset SMS PIN" holds ResetSmsPinFragment. The pager's adapter keeps both pages in the child
 * fragment manager, and the tab strip takes its labels from the adapter's titles. The activity
 * title is set from a string resource once the view exists.
 */
package com.brinelio.member;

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

public class RechargeFragment extends Fragment {

    CoordinatorLayout rootView;

    private void setupViewPager(ViewPager viewPager) {
        // Pages are registered before setAdapter, so the pager sees both of them from the start.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new ChangeMobileFragment(), "Update");
        adapter.addFragment(new ResetSmsPinFragment(), "Reset SMS PIN");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.recharge);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = (CoordinatorLayout) inflater.inflate(
                R.layout.fragment_member, container, false);

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Must follow setupViewPager: the tab strip builds one tab per adapter page, using
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    /**
     * Keeps pages and titles in two parallel lists, so index i of one always matches index i of
     * the other; addFragment appends to both together.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();


        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

    }
}
