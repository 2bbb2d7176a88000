/*
 * Shows a tabbed page with two child fragments that the user swipes between, titled About Us and
 * My Info. onCreateView inflates the layout and fills the ViewPager through setupViewPager before
 * the TabLayout is bound to it, so the tabs take their labels from the adapter's page titles.
 */
package com.brinelio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MemberFragment extends Fragment {

    CoordinatorLayout coordinatorLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Passing false inflates against the container's layout params without attaching, because
        // the fragment system adds the returned view itself.
        coordinatorLayout = (CoordinatorLayout) layoutInflater.inflate( R.layout.fragment_member, viewGroup, false);

        // The adapter must be set before setupWithViewPager below, because the TabLayout builds
        // its tabs from the adapter it finds at that moment.
        setupViewPager((ViewPager) coordinatorLayout.findViewById(R.id.viewpager));

        // Set up the tabs
        ((TabLayout) coordinatorLayout.findViewById(R.id.tabs)).setupWithViewPager((ViewPager) coordinatorLayout.findViewById(R.id.viewpager));
        return coordinatorLayout ;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so the host activity's title is set each time this page's
        // view is recreated.
        getActivity().setTitle(R.string.recharge);
    }


    /**
     * Keeps two parallel lists, so page i shows fragments[i] under titles[i]; addFragment is the
     * only way to grow both together.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

        adapter.addFragment(new AboutFragment(), "About Us");
        adapter.addFragment(new InfoFragment(), "My Info");

        viewPager.setAdapter(adapter);
    }
}
