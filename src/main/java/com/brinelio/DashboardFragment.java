/*
 * Dashboard with a twelve-tile grid and a bottom navigation bar. Tile taps pass their position to
 * openSection, which maps it to a fragment, an activity or closing the host activity. The bottom
 * bar opens money-transfer and report screens, but only when the stored "DmtAllow" value is not
 * "FALSE". Several target fragments expose static fields that are set here just before the
 * fragment is created, so those fields act as shared state between the screens.
 */
package com.brinelio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.brinelio.Retailer.ChangePasswordFragment;
import com.brinelio.Retailer.DmtSenderFragment;
import com.brinelio.Retailer.DmtTransferFragment;
import com.brinelio.Retailer.DthReversalFragment;
import com.brinelio.Retailer.PurchaseReportFragment;
import com.brinelio.Retailer.ReceiptFragment;
import com.brinelio.Retailer.RechargeFragment2;
import com.brinelio.Retailer.SenderListFragment;
import com.brinelio.member.BalanceTransferFragment;
import com.brinelio.member.CreateRetailerFragment;
import com.brinelio.member.RechargeFragment;
import com.brinelio.member.RetailerFragment;
import com.brinelio.member.TransactionReportFragment;
import com.brinelio.member.ViewRetailerFragment;

import java.util.ArrayList;

public class DashboardFragment extends Fragment {
    GridView gridView;
    ArrayList<GridItem> gridItems = new ArrayList<>();
    /**
     * titles and icons are parallel arrays: index i gives tile i's label and icon, and the same
     * index is the case in openSection. For example, tapping "Recharge" at position 1 opens
     * RechargeFragment2. The arrays must keep the same length and order.
     */
    String[] titles = {"Bal Transfer", "Recharge", "Create Retailer", "View Retailer", "Transaction Report", "Add Money", "DTH Reversal", "Purchase Report", "Edit Member", "About", "Change Password", "Exit"};
    int[] icons = {R.drawable.balancetrans, R.drawable.recharge, R.drawable.addmem, R.drawable.member, R.drawable.treport, R.drawable.pay, R.drawable.complain, R.drawable.preport, R.drawable.modify, R.drawable.logo, R.drawable.changepwd, R.drawable.exit};
    FrameLayout rootFrame;

    BottomNavigationView bottomNavigation;

    PreferenceStore session;

    public DashboardFragment() {
    }

    /**
     * Cases 5 and 11 build no fragment: 5 starts PaymentChoiceActivity and 11 finishes the host
     * activity. An id outside 0 to 11 does nothing.
     */
    public void openSection(int id) {
        Fragment fragment = null;

        switch (id) {
            case 0:
                fragment = new BalanceTransferFragment();
                break;

            case 1:
                fragment = new RechargeFragment2();
                break;

            case 2:
                fragment = new CreateRetailerFragment();
                break;

            case 3:
                // Sets the static parentId fields to the logged-in member's id before the fragment
                // is built.
                ViewRetailerFragment.parentId = session.getMemberId();
                RetailerFragment.parentId = session.getMemberId();
                ViewRetailerFragment.parentId = session.getMemberId();

                fragment = new ViewRetailerFragment();
                break;

            case 4:
                // Clears the static search key and value and sets reportType "0". The bottom bar's
                // statement tab uses the same class with "1".
                ViewRetailerFragment.searchKey = "";
                ViewRetailerFragment.searchValue = "";
                ViewRetailerFragment.parentId = session.getMemberId();
                RetailerFragment.parentId = session.getMemberId();
                ViewRetailerFragment.parentId = session.getMemberId();

                TransactionReportFragment.reportType = "0";
                fragment = new TransactionReportFragment();

                break;

            case 5:
                Intent payIntent = new Intent(getActivity(), PaymentChoiceActivity.class);
                startActivity(payIntent);
                break;

            case 6:
                fragment = new DthReversalFragment();
                break;

            case 7:
                fragment = new PurchaseReportFragment();
                break;

            case 8:
                fragment = new RechargeFragment();
                break;

            case 9:
                fragment = new MemberFragment();
                break;

            case 10:
                fragment = new ChangePasswordFragment();
                break;

            case 11:
                getActivity().finish();
                break;

            default:
                break;
        }

        // Only cases that built a fragment reach here. The replace is committed with its
        // back-stack entry, so Back undoes it.
        if (fragment != null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootFrame = (FrameLayout) inflater.inflate(R.layout.fragment_dashboad_dist, container, false);


        bottomNavigation = rootFrame.findViewById(R.id.bottom_navigation_menu);

        session = new PreferenceStore(getContext());


        gridView = (GridView) rootFrame.findViewById(R.id.gridViewDashboard);

        // onCreateView runs again when this fragment returns from the back stack while gridItems
        // keeps its old entries. Without the clear, every tile would appear twice.
        gridItems.clear();
        for (int i = 0; i < titles.length; i++) {
            GridItem item = new GridItem();
            item.setIconRes(icons[i]);
            item.setTitle(titles[i]);

            gridItems.add(item);
        }

        GridItemAdapter adapter = new GridItemAdapter(getActivity(), gridItems);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openSection(position);
            }
        });

        // INVISIBLE hides the bar but keeps its layout space. The listener below repeats the
        // check, so a disabled account only ever sees the alert.
        if (session.getValue("DmtAllow").equals("FALSE")) {
            bottomNavigation.setVisibility(View.INVISIBLE);
        }

        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                Fragment fragment;

                // Shows the distributor's name and number from PreferenceStore so the user knows
                // whom to contact.
                if (session.getValue("DmtAllow").equals("FALSE")) {
                    DialogHelper.showAlert(getActivity(), "Unavailable", "This service is not activated in your Account to get Activated Please Contact " + session.getDistName() + "(" + session.getDistNumber() + ")");
                    return true;
                }

                FragmentManager fm;
                FragmentTransaction fragmentTransaction;

                switch (item.getItemId()) {
                    case R.id.bottomNavigationDMT:
                        // Resets the sender statics to empty, then commits with tag and back-stack
                        // name "dmt" and returns, skipping the shared commit below.
                        DmtSenderFragment.senderNumber = "";
                        DmtSenderFragment.senderName = "";
                        DmtSenderFragment.otp = "";

                        fragment = new SenderListFragment();
                        FragmentTransaction dmtTransaction = getFragmentManager().beginTransaction();
                        dmtTransaction.replace(R.id.content_frame, fragment, "dmt");
                        dmtTransaction.addToBackStack("dmt");
                        dmtTransaction.commit();
                        return true;

                    case R.id.bottomNavigationTransfer:
                        fragment = new DmtTransferFragment();
                        break;

                    case R.id.bottomNavigationReciept:
                        fragment = new ReceiptFragment();
                        break;

                    case R.id.bottomNavigationStatement:
                        TransactionReportFragment distributorReportFragment = new TransactionReportFragment();

                        fm = getFragmentManager();
                        // reportType is set before the commit. This replace is not added to the
                        // back stack, unlike the other tabs.
                        TransactionReportFragment.reportType = "1";
                        fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, distributorReportFragment);
                        fragmentTransaction.commit();

                        fm.findFragmentByTag(null);

                        return true;

                    case R.id.bottomNavigationSlab:
                        fragment = new SlabRateFragment();
                        break;

                    default:
                        // Unknown items are still reported as handled.
                        return true;
                }

                // Shared commit for the transfer, receipt and slab tabs, with a back-stack entry.
                fm = getFragmentManager();
                fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                return true;
            }
        });

        return rootFrame;
    }


    /**
     * Adapter that uses the view-holder pattern: a new view is inflated only when there is none to
     * recycle, and its child views are cached in the view's tag.
     */
    public class GridItemAdapter extends BaseAdapter {
        ArrayList<GridItem> items;
        private LayoutInflater inflater;

        public GridItemAdapter(Context context, ArrayList<GridItem> items) {
            this.items = items;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the GridItem at that position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View viw = convertView;
            GridViewHolder holder = null;
            final GridItem item = items.get(i);

            // Recycled views already carry a holder in their tag, so findViewById runs only once
            // per new view.
            if (convertView == null) {
                holder = new GridViewHolder();
                viw = inflater.inflate(R.layout.grid_itom, null);

                holder.label = (TextView) viw.findViewById(R.id.textViewGridItom);
                holder.icon = (ImageView) viw.findViewById(R.id.imageViewGridItom);
                viw.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            // Appending "" turns a null title into the text "null" rather than failing.
            holder.label.setText(item.getTitle() + "");
            holder.icon.setImageResource(item.getIconRes());

            return viw;
        }
    }

    class GridViewHolder {
        ImageView icon;
        TextView label;
    }

    class GridItem {
        int iconRes;
        String title;

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
