/*
 * Shows a retailer dashboard as a grid of twelve tiles and a bottom navigation bar. onCreateView
 * builds items from the parallel arrays itemTitles and itemIcons and gives the list to
 * DashboardAdapter for the GridView. Tile clicks go to openSection by grid position. Both the grid
 * and the bottom bar replace what sits in R.id.content_frame through getFragmentManager(), so that
 * container must exist in the host's layout. The bottom bar first checks the stored DmtAllow
 * value, and some screens are set up by writing static fields on other fragments before they are
 * created.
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
import com.brinelio.Retailer.RechargeFragment;
import com.brinelio.Retailer.RechargeFragment3;
import com.brinelio.Retailer.ReceiptFragment;
import com.brinelio.Retailer.SenderListFragment;
import com.brinelio.Retailer.UtilityPaymentFragment;
import com.brinelio.member.TransactionReportFragment;

import java.util.ArrayList;

public class DashboardFragment2 extends Fragment
{
    /**
     * Caches the two child views of one grid cell, so getView finds them through the cell's tag
     * instead of calling findViewById again.
     */
    class DashboardViewHolder
    {
        ImageView iconView;
        TextView titleView;
    }

    /**
     * One tile's data: a drawable resource id and its caption, copied from itemIcons and
     * itemTitles in onCreateView.
     */
    class DashboardItem
    {

        int iconRes;
        String title;

        public int getIconRes()
        {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }


        public void setIconRes(int iconRes)
        {
            this.iconRes = iconRes;
        }

    }

    FrameLayout rootLayout;
    GridView gridView;
    PreferenceStore session;
    ArrayList<DashboardItem> items=new ArrayList<DashboardFragment2.DashboardItem>();
    /**
     * Tile captions in grid order. Index i pairs with itemIcons[i], and openSection's switch uses
     * the same index, so reordering this array also needs the switch cases reordered.
     */
    String itemTitles[]={"Mobile Recharge",
    "DTH Recharge","Utility Payment","Transaction Report","Add Money","Purchase Report",
    "DTH Reversal","Toll Free","About Us","Change Password","My Info","Exit"};
    /**
     * Needs at least as many entries as itemTitles, because the loop in onCreateView reads
     * itemIcons[i] for every title index.
     */
    int itemIcons[]={R.drawable.mblrecharge,R.drawable.dth,R.drawable.billpay,R.drawable.treport,
    R.drawable.pay,R.drawable.preport,R.drawable.complain,
    R.drawable.operater,R.drawable.logo,R.drawable.changepwd,R.drawable.myinf,R.drawable.exit};

    /**
     * position indexes itemTitles. Positions 4, 7 and 11 start an activity or call
     * finish() and leave targetFragment null, so no transaction runs. Positions outside 0..11 do
     * nothing.
     */
    public void openSection(int position)
    {
        Fragment targetFragment=null;
        switch (position)
        {
            case 0:
                targetFragment=new RechargeFragment3();
                break;
            case 1:
                targetFragment=new RechargeFragment();
                break;
            case 2:
                targetFragment=new UtilityPaymentFragment();
                break;
            case 3:
                // Sets the static reportType to 0 before the fragment is created. The bottom bar's
                // Statement entry sets the same field to 1, so each path that opens this fragment
                // sets it first.
                TransactionReportFragment.reportType="0";
                targetFragment=new TransactionReportFragment();
                break;
            case 4:
                // Add Money starts PaymentChoiceActivity as a separate activity instead of
                // replacing the content frame, so no back-stack entry is added here.
                Intent paymentIntent = new Intent(getActivity(), PaymentChoiceActivity.class);
                startActivity(paymentIntent);
                break;
            case 5:
                targetFragment=new PurchaseReportFragment();
                break;
            case 6:
                targetFragment=new DthReversalFragment();
                break;
            case 7:
                Intent tollFreeIntent = new Intent(getActivity(), dth_toll_free.class);
                startActivity(tollFreeIntent);
                break;
            case 8:
                targetFragment=new AboutFragment();
                break;
            case 9:
                targetFragment=new ChangePasswordFragment();
                break;
            case 10:
                targetFragment=new InfoFragment();
                break;
            case 11:
                // Exit shows no fragment. It only calls finish() on the object getActivity() returns.
                getActivity().finish();
                break;
        }

        if(targetFragment!=null)
        {
            // getFragmentManager() returns the manager this fragment belongs to, so replace swaps
            // whatever that manager shows in R.id.content_frame.
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, targetFragment);
            // One transaction carries the fragment and its back-stack entry, so Back undoes it.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootLayout=(FrameLayout) inflater.inflate(R.layout.fragment_dashboard_retailer,container,false);
        // The bottom bar listener reads this store later for DmtAllow and for the distributor name
        // and number.
        session=new PreferenceStore(getContext());
        gridView=(GridView) rootLayout.findViewById(R.id.gridViewDashboard);

        // The fragment object can outlive its view, for example when it comes back from the back
        // stack. Clearing the list first keeps a second onCreateView from adding another twelve
        // tiles.
        items.clear();
        for (int i = 0; i < (itemTitles.length); i++) {
            DashboardItem item=new DashboardFragment2.DashboardItem();
            item.setIconRes(itemIcons[i]);
            item.setTitle(itemTitles[i]);
            items.add(item);
        }
        // The adapter keeps a reference to this same items list.
        DashboardFragment2.DashboardAdapter adapter=new DashboardFragment2.DashboardAdapter(getActivity(),items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position equals the index into itemTitles, because DashboardAdapter
                // shows items in list order.
                openSection(position);
            }
        });

        BottomNavigationView bottomNavigationView = rootLayout.findViewById(R.id.bottom_navigation_menu);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // equals is called on the stored value, so it must not be null. Any value other
                // than exactly FALSE, compared case-sensitively, enables every bottom entry.
                if(!session.getValue("DmtAllow").equals("FALSE"))
                {
                    Fragment targetFragment=null;
                    switch (item.getItemId())
                    {
                        case R.id.bottomNavigationSlab:
                            targetFragment=new SlabRateFragment();
                            break;
                        case R.id.bottomNavigationStatement:
                            // Statement returns early and skips the shared block below. It calls
                            // findFragmentByTag(null) on the manager instead of running a second transaction.
                            TransactionReportFragment retailerReportFragment = new TransactionReportFragment();
                            FragmentManager fragmentManager = getFragmentManager();
                            // Set to 1 for this entry, where the grid's Transaction Report tile
                            // uses 0. Unlike the shared block below, this transaction is not added
                            // to the back stack.
                            TransactionReportFragment.reportType="1";
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame, retailerReportFragment);
                            fragmentTransaction.commit();
                            fragmentManager.findFragmentByTag(null);
                            return true;

                        case R.id.bottomNavigationDMT:
                            // Clears the static sender fields on DmtSenderFragment before the
                            // sender list opens, so no earlier sender number, name or otp carries
                            // over.
                            DmtSenderFragment.senderNumber="";
                            DmtSenderFragment.senderName="";
                            DmtSenderFragment.otp="";
                            targetFragment=new SenderListFragment();
                            break;
                        case R.id.bottomNavigationReciept:
                            targetFragment=new ReceiptFragment();
                            break;
                        case R.id.bottomNavigationTransfer:
                            targetFragment=new DmtTransferFragment();
                            break;

                    }


                    if(targetFragment!=null)
                    {
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, targetFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();


                    }

                }
                else
                {
                    // Shown for every bottom entry when DmtAllow is FALSE. It names the
                    // distributor stored in the session.
                    DialogHelper.show(getActivity(),"Unavailable","This service is not activated in your Account to get Activated Please Contact "+session.getDistName()+"("+session.getDistNumber()+")");
                }


                // Returning true shows the tapped entry as selected, even when the dialog was
                // shown instead.
                return  true;
            }
        });
        return rootLayout;
    }

    /**
     * Binds each DashboardItem to a cell inflated from R.layout.grid_itom and reuses recycled
     * cells through the view holder stored as each cell's tag.
     */
    public class DashboardAdapter  extends BaseAdapter
    {
        private  LayoutInflater inflater;
        ArrayList<DashboardItem> items;

        public DashboardAdapter(Context context, ArrayList<DashboardItem> items)
        {
            this.items=items;
            inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int i)
        {
            // Returns the position itself, not the DashboardItem. Callers get the data by indexing
            // items.
            return i;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup)
        {
            DashboardItem entry = items.get(i);

            DashboardViewHolder viewHolder;

            // A null convertView means no recycled cell is available, so one is inflated and its
            // holder attached. Otherwise the holder stored earlier is read back from the tag.
            if(convertView==null)
            {
                viewHolder=new DashboardFragment2.DashboardViewHolder();
                // Inflating with a null parent ignores the layout params declared on the root of
                // grid_itom.
                convertView=inflater.inflate(R.layout.grid_itom,null);

                viewHolder.titleView=(TextView) convertView.findViewById(R.id.textViewGridItom);
                viewHolder.iconView=(ImageView) convertView.findViewById(R.id.imageViewGridItom);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder=(DashboardFragment2.DashboardViewHolder) convertView.getTag();
            }

            // Both views are set on every call, because a recycled cell still shows the previous
            // position's title and icon.
            viewHolder.titleView.setText(""+entry.getTitle());
            viewHolder.iconView.setImageResource(entry.getIconRes());
            return convertView;
        }
    }





}
