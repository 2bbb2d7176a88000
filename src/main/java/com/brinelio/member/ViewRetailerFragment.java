package com.brinelio.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The member list of a distributor: drawer and grid View Retailer, and "Show Member" on a
 * distributor row. The list, its ViewRetailer search, the rows and the row options (Bal Transfer,
 * Show Transaction, Show Member; In-Active refused) are RetailerFragment's. This class holds the
 * statics the other screens set and read; parentId and selectedCompanyName are RetailerFragment's
 * own, inherited.
 */
public class ViewRetailerFragment extends RetailerFragment {
    /** The member whose Bal Transfer option was chosen in the list; the dashboard clears them. */
    public static String selectedRetailerId = "", selectedRetailerName = "";
    /** A search left from this screen; the dashboard clears it. */
    public static String searchKey = "", searchValue = "";
    /**
     * Set by "Show Member": the distributor whose members the next screen lists (his name, the
     * title shown and his member id as ParentID). Empty for the session member's own list.
     */
    public static String viewMemberName = "", viewTitle = "", viewParentId = "";

    private final String memberName, title, memberParentId;

    /**
     * Each screen keeps the distributor it was opened for, so that Back shows that list again,
     * and clears the statics, so that a screen opened from the menu lists the session member's.
     */
    public ViewRetailerFragment() {
        memberName = viewMemberName;
        title = viewTitle;
        memberParentId = viewParentId;
        viewMemberName = viewTitle = viewParentId = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewMemberName = memberName;
        viewTitle = title;
        viewParentId = memberParentId;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        viewMemberName = viewTitle = viewParentId = "";
        return view;
    }
}
