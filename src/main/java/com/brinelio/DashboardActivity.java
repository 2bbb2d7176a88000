/*
 * Runs a navigation-drawer home screen whose titles, icons, home fragment and screen choices
 * depend on whether the stored user_choose is "retailer" or anything else (distributor). A drawer
 * tap goes through selectDrawerItem to showFragment, which swaps content_frame and adds a back
 * stack entry. onBackPressed closes the drawer, restores the home fragment, and finishes on a
 * second press within 2 seconds. Any options menu item runs fetchBalance on a background thread.
 * fetchBalance posts member credentials to a base URL chosen by call count, stores the returned
 * balances in PreferenceStore, shows them in a dialog and may speak them. Nearly every method
 * reads the shared PreferenceStore session.
 */
package com.brinelio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.brinelio.Retailer.ChangePasswordFragment;
import com.brinelio.Retailer.DthReversalFragment;
import com.brinelio.Retailer.PaymentRequestFragment;
import com.brinelio.Retailer.PurchaseReportFragment;
import com.brinelio.Retailer.RechargeFragment2;
import com.brinelio.member.BalanceTransferFragment;
import com.brinelio.member.CreateRetailerFragment;
import com.brinelio.member.RechargeFragment;
import com.brinelio.member.RefundBalanceFragment;
import com.brinelio.member.TransactionReportFragment;
import com.brinelio.member.ViewRetailerFragment;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {
    /**
     * These are static, so they outlive this instance; onCreate reassigns them through
     * setupToolbar, setupDrawerToggle and the drawer lookup.
     */
    public static Toolbar toolbar;
    public static DrawerLayout drawerLayout;
    public static ActionBarDrawerToggle drawerToggle;
    PreferenceStore session;
    TextView headerFirst, headerSecond, headerThird, scrollText;
    ImageView logoView;
    /**
     * Each title array is indexed by drawer position. It must keep the same length and order as
     * its icon array and as the switch cases in selectDrawerItem: 9 entries for retailers, 12 for
     * distributors.
     */
    String[] retailerTitles = {"Recharge", "Report", "Payment Request", "DTH Reversal", "Purchase Report", "About Us", "Change Password", "Toll Free", "Exit"};
    String[] distributorTitles = {"Bal Transfer", "Refund Balance", "Create Retailer", "View Retailer", "Report", "Payment Request", "DTH Reversal", "Purchase Report", "Edit Retailer", "About Us", "Toll Free", "Exit"};
    MenuAdapter menuAdapter;
    TextToSpeech tts;
    /**
     * MenuAdapter.getView reads the icon at the same position as the title, so reordering one
     * array without the other mismatches rows.
     */
    int[] distributorIcons = {R.drawable.balancetrans, R.drawable.refund, R.drawable.addmem, R.drawable.member, R.drawable.treport, R.drawable.pay, R.drawable.complain, R.drawable.preport, R.drawable.modify, R.drawable.logo, R.drawable.operater, R.drawable.exit};
    int[] retailerIcons = {R.drawable.recharge, R.drawable.treport, R.drawable.pay, R.drawable.complain, R.drawable.preport, R.drawable.logo, R.drawable.changepwd, R.drawable.operater, R.drawable.exit};
    private ListView drawerList;
    /**
     * Set by the first Back press that reaches the exit logic and cleared 2000 ms later by a
     * Handler; while it is true, the next Back finishes the activity.
     */
    boolean exitPending = false;

    /**
     * Counts fetchBalance calls for this activity instance. The count alone, not the outcome of
     * earlier requests, decides which base URL the next request uses.
     */
    int requestCounter = 0;
    /**
     * fetchBalance overwrites this on calls 1 to 6, and a response of any kind saves it back
     * through session.setServerUrl.
     */
    String baseUrl = ApiUrls.aboutApiUrl;

    /**
     * Speaks through the tts field that fetchBalance creates, so call it only after that engine
     * has initialised. QUEUE_FLUSH drops anything still being spoken. A null or empty value speaks
     * a fixed greeting; any other value is spoken with " Rupay" appended.
     */
    private void speakText(String value) {
        if (value == null || "".equals(value)) {
            String message = "Aapka Account balance hai Rupay " + "Welcome To Acme Topup Services";

            tts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
        } else {
            tts.speak(value + " Rupay", TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Replaces content_frame in a transaction added to the back stack. A null
     * fragment only produces a log line, which is where the toll-free and exit items end up.
     */
    public void showFragment(Fragment fragment, int position) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            // The entry lets the default Back handling pop this replacement instead of finishing
            // the activity.
            ft.addToBackStack(null);
            ft.commit();

            // Highlights the matching drawer row; the logo click passes 0, so showing InfoFragment
            // marks the first row.
            drawerList.setItemChecked(position, true);
            drawerList.setSelection(position);

            // Any user_choose other than "retailer" (ignoring case) counts as distributor, the
            // same test used throughout this class.
            if (session.getValue("user_choose").equalsIgnoreCase("retailer")) {
                setTitle("Retailer");
            } else {
                setTitle("Distributor");
            }

            drawerLayout.closeDrawers();
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * Runs on the thread started by onOptionsItemSelected and picks a base URL by call count. Call
     * 1 reuses the stored server URL, and calls 2 to 6 step through the report, balance, recharge,
     * member and about URLs. From the seventh call on, no request is sent and only the cached
     * balances are shown. For example, the third menu tap posts to balanceApiUrl + "GetBal".
     */
    public void fetchBalance() {
        requestCounter = requestCounter + 1;
        Log.d("dbg", "serverreqcounter" + requestCounter);

        if (requestCounter == 1) {
        baseUrl = session.getServerUrl();
        }

        if (requestCounter == 2) {
            baseUrl = ApiUrls.reportApiUrl;
        }

        if (requestCounter == 3) {
            baseUrl = ApiUrls.balanceApiUrl;
        }

        if (requestCounter == 4) {
            baseUrl = ApiUrls.rechargeApiUrl;
        }

        if (requestCounter == 5) {
            baseUrl = ApiUrls.memberApiUrl;
        }

        if (requestCounter == 6) {
            baseUrl = ApiUrls.aboutApiUrl;
        } else if (requestCounter > 6) {
            // This code is on the background thread, so the dialog is posted to the UI thread;
            // Volley delivers the callbacks below on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.showDialog(DashboardActivity.this, "Live Account Balance", "Hi " + session.getMemberName() + "(" + session.getCompanyName() + ")\r\n" + "Regular Bal: " + session.getBalance() + "\r\n" + "DMT Balance:" + session.getDmtBalance());
                }
            });
            return;
        }

        Log.d("dbg", "Called Url" + baseUrl);

        // Sends uniqueToken and MemberID from the session as POST form fields.
        StringRequest balanceRequest = new StringRequest(Request.Method.POST, baseUrl + "GetBal",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Saves the URL even when the body later fails to parse; the next activity
                        // instance's first call starts from it through session.getServerUrl.
                        session.setServerUrl(baseUrl);
                        Log.d("dbg", response);
                        try {
                            // Expects a JSON array. Each element whose Status equals "True"
                            // (ignoring case) stores balance and Dmt_Balance, shows the dialog and
                            // starts speech, so several matching elements repeat all of it.
                            // Elements with any other status are skipped without a message.
                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonobject = jsonArray.getJSONObject(i);
                                String status = jsonobject.getString("Status");
                                if (status.equalsIgnoreCase("True")) {
                                    String balance = jsonobject.getString("balance");
                                    session.setBalance(balance);

                                    String dmtBalance = "" + jsonobject.getString("Dmt_Balance");

                                    session.setDmtBalance(dmtBalance);
                                    DialogHelper.showDialog(DashboardActivity.this, "Live Account Balance", "Hi " + session.getMemberName() + "(" + session.getCompanyName() + ")\r\n" + "Regular Bal: " + session.getBalance() + "\r\n" + "DMT Balance:" + session.getDmtBalance());


                                    // A new engine is created for each matching element, and
                                    // speech only happens in onInit once the engine reports its
                                    // status.
                                    tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                                        @Override
                                        public void onInit(int status) {
                                            // Speech is skipped only when VOICE is exactly
                                            // "FALSE". If the Hindi (India) locale is missing or
                                            // unsupported, only an error is logged.
                                            if (!session.getValue("VOICE").equals("FALSE")) {
                                                if (status == TextToSpeech.SUCCESS) {
                                                    int result = tts.setLanguage(new Locale("HIN", "IN"));
                                                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                                        Log.e("error", "This Language is not supported");
                                                    } else {

                                                        speakText("Regular Balanc" + session.getBalance() + "aur DMT Balanc" + session.getDmtBalance());
                                                    }

                                                } else {
                                                    Log.e("error", "Initilization Failed!");
                                                }
                                            }

                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key still shows the dialog, using the
                            // balances already stored in the session.
                            Log.d("dbg err", e.getMessage() + "");
                            DialogHelper.showDialog(DashboardActivity.this, "Live Account Balance", "Hi " + session.getMemberName() + "(" + session.getCompanyName() + ")\r\n" + "Regular Bal: " + session.getBalance() + "\r\n" + "DMT Balance:" + session.getDmtBalance());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors show the cached balances under a different title
                // without updating anything.
                DialogHelper.showDialog(DashboardActivity.this, "Account Balance", "Hi " + session.getMemberName() + "(" + session.getCompanyName() + ")\r\n" + "Regular Bal: " + session.getBalance() + "\r\n" + "DMT Balance:" + session.getDmtBalance());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                return params;
            }

        };
        // Builds a new request queue on every call.
        Volley.newRequestQueue(getApplication()).add(balanceRequest);
    }

    /**
     * Maps a drawer position to a screen for the current role and passes the result to
     * showFragment. The positions that start dth_toll_free or call finish leave fragment null, so
     * showFragment only logs for them. position must lie within the role's title array, or the
     * toolbar title lookup throws.
     */
    public void selectDrawerItem(int position) {
        Intent intent = null;
        Fragment fragment = null;
        if (session.getValue("user_choose").equalsIgnoreCase("retailer")) {
            toolbar.setTitle(retailerTitles[position]);
            switch (position) {
                case 0:
                    fragment = new RechargeFragment2();
                    break;
                case 1:
                    // Static state is set before the fragment is constructed; both roles set "0"
                    // for their Report entry.
                    TransactionReportFragment.reportType = "0";
                    fragment = new TransactionReportFragment();
                    break;
                case 2:
                    fragment = new PaymentRequestFragment();
                    break;
                case 3:
                    fragment = new DthReversalFragment();
                    break;
                case 4:
                    fragment = new PurchaseReportFragment();
                    break;
                case 5:
                    fragment = new AboutFragment();
                    break;
                case 6:
                    fragment = new ChangePasswordFragment();
                    break;
                case 7:
                    intent = new Intent(DashboardActivity.this, dth_toll_free.class);
                    startActivity(intent);
                   break;
                case 8:
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            toolbar.setTitle(distributorTitles[position]);
            switch (position) {
                case 0:
                    // Clears any retailer chosen earlier, which is held in static fields that
                    // outlive the fragment that set them.
                    ViewRetailerFragment.selectedRetailerId = "";
                    ViewRetailerFragment.selectedRetailerName = "";
                    fragment = new BalanceTransferFragment();
                    break;
                case 1:
                    fragment = new RefundBalanceFragment();
                    break;
                case 2:
                    fragment = new CreateRetailerFragment();
                    break;
                case 3:
                    fragment = new ViewRetailerFragment();
                    break;
                case 4:
                    ViewRetailerFragment.selectedRetailerId = "";
                    ViewRetailerFragment.selectedRetailerName = "";
                    TransactionReportFragment.reportType = "0";
                    fragment = new TransactionReportFragment();
                    break;
                case 5:
                    fragment = new com.brinelio.member.PaymentRequestFragment();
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
                    fragment = new AboutFragment();
                    break;
                case 10:
                    intent = new Intent(DashboardActivity.this, dth_toll_free.class);
                    startActivity(intent);
                    break;
                case 11:
                    finish();
                    break;

                default:
                    break;
            }
        }
        showFragment(fragment, position);
    }

    /**
     * Needs toolbar and drawerLayout assigned first, which onCreate does before calling this.
     * Invalidating the options menu on open and close makes onCreateOptionsMenu run again.
     */
    void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.app_name, R.string.app_name) {

            /* Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View drawerView) {
                Log.d("MainActivity", "OnDrawerClosed");
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }

            /* Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                Log.d("MainActivity", "OnDrawerOpened");
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        // Makes the toolbar's drawer indicator match the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    /**
     * Installs the toolbar as the action bar, titled with the company name, so the drawer toggle
     * can drive its home button.
     */
    void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(session.getCompanyName());
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * If the drawer is open it is only closed; otherwise the default back handling runs. While
     * exitPending is false, the role's home fragment is then put back into content_frame and the
     * title is reset.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        } else {
            super.onBackPressed();
        }
        if (exitPending) {
            // A second Back within 2 s leaves, however many empty entries the back stack holds.
            finish();
        } else {
            // On the first press, marks the exit as pending, restores the role's home fragment and
            // title, and arms a 2000 ms timer that clears the flag.
            exitPending = true;
            Fragment fragment = null;
            if (session.getValue("user_choose").equalsIgnoreCase("retailer")) {
                fragment = new DashboardFragment2();
            } else {
                fragment = new DashboardFragment();
            }
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            ft.commit();  // changes the fragment but not added to stack

            // separate empty transaction pushed to the back stack
            FragmentTransaction backStackTransaction = fragmentManager.beginTransaction();
            // The empty entry gives the next super.onBackPressed something to pop, so the default
            // handling does not finish the activity before the exit check runs.
            backStackTransaction.addToBackStack(null);
            backStackTransaction.commit();

            toolbar.setTitle(session.getCompanyName());

            // new Handler() binds to the calling thread's looper, here the main thread, so the
            // reset runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Created before any view is filled, because the header, menus and home fragment all read
        // from it.
        session = new PreferenceStore(this);
        logoView = (ImageView) findViewById(R.id.iconlogo);
        /*Initializing*/
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        logoView = (ImageView) findViewById(R.id.iconlogo);
        headerFirst = (TextView) findViewById(R.id.headerfirst);
        headerSecond = (TextView) findViewById(R.id.headerSecond);
        headerThird = (TextView) findViewById(R.id.headerThird);
        scrollText = (TextView) findViewById(R.id.textViewScrollText);
        scrollText.setSelected(true);
        scrollText.setText(session.getNotice());
        // Shows the cached balance once; fetchBalance does not touch this header.
        headerFirst.setText("Bal:" + session.getBalance());
        headerFirst.setTextColor(Color.parseColor("#0D29FB"));
        headerSecond.setText(session.getMemberName());
        headerThird.setText(session.getCompanyName());

        // setupToolbar must run first, because setupDrawerToggle passes the toolbar field to
        // ActionBarDrawerToggle.
        setupToolbar();
        setupDrawerToggle();

        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoFragment infoFragment = new InfoFragment();
                showFragment(infoFragment, 0);
            }
        });

        /*Setting the adapter*/
        try {
            // Any exception while building the adapter is reduced to a toast.
            if (session.getValue("user_choose").equalsIgnoreCase("retailer")) {

                menuAdapter = new MenuAdapter(this.getApplicationContext(), retailerTitles);
                drawerList.setAdapter(menuAdapter);
            } else {

                menuAdapter = new MenuAdapter(this.getApplicationContext(), distributorTitles);
                drawerList.setAdapter(menuAdapter);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error in selecting options", Toast.LENGTH_LONG).show();
        }
        /*Adding click listeners to the listview*/
        drawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectDrawerItem(position);
            }
        });

        // Starts with the role's home fragment, committed without a back stack entry, and then the
        // empty entry so that the first Back press reaches the exit logic in onBackPressed.
        Fragment fragment = null;
        if (session.getValue("user_choose").equalsIgnoreCase("retailer")) {
            fragment = new DashboardFragment2();
        } else {
            fragment = new DashboardFragment();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.commit();  // changes the fragment but not added to stack

        // separate empty transaction pushed to the back stack
        FragmentTransaction backStackTransaction = fragmentManager.beginTransaction();

        backStackTransaction.addToBackStack(null);
        backStackTransaction.commit();


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // any menu item fetches the live balance on a background thread
        int id = item.getItemId();

        // Each tap starts its own thread, so several quick taps each advance requestCounter and
        // move on to later URLs.
        Thread background = new Thread(new Runnable() {
            public void run() {
                fetchBalance();
            }
        });

        background.start();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drawer adapter over one title array. Icons come from the role's icon array at the same
     * position, so the titles passed in must belong to the role stored in the session.
     */
    public class MenuAdapter extends BaseAdapter {

        String[] items;
        Context context;
        private LayoutInflater inflater = null;

        public MenuAdapter(Context context, String[] titles) {
            items = titles;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        /**
         * Returns the position rather than the title.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Inflates a fresh row on every call without reusing convertView, and reads the role from
         * the session again for each row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();

            View rowView;
            rowView = inflater.inflate(R.layout.lnrlayout, null);
            holder.title = (TextView) rowView.findViewById(R.id.tvTitle);
            holder.icon = (ImageView) rowView.findViewById(R.id.tvImage);
            holder.title.setText(items[position]);
            if (session.getValue("user_choose").equalsIgnoreCase("retailer")) {

                holder.icon.setImageResource(retailerIcons[position]);
            } else {

                holder.icon.setImageResource(distributorIcons[position]);
            }
            return rowView;
        }

        public class ViewHolder {
            TextView title;
            ImageView icon;

        }
    }
}
