package com.brinelio.member;

import com.brinelio.PreferenceStore;
import com.brinelio.Retailer.DmtTransferFragment;

/**
 * A distributor moves an amount from his main wallet to one of his retailers: drawer and grid
 * Bal Transfer, and Bal Transfer on a row of the member list. It is the DMT balance transfer
 * screen on the main wallet: BalanceTransfer with Keyword TRA, the retailers and the mini report
 * of WalletID 0, and the amount checked against the main balance.
 */
public class BalanceTransferFragment extends DmtTransferFragment {
    {
        keyword = "TRA";
        walletId = "0";
        title = "Balance Transfer";
    }

    @Override
    protected double walletBalance() {
        return Double.parseDouble(new PreferenceStore(getActivity()).getBalance());
    }

    /**
     * The member picked in the list comes preselected, once: his mobile is the search, so the
     * list holds him alone and the spinner picks him.
     */
    @Override
    public void loadRetailers() {
        if (ViewRetailerFragment.selectedRetailerId.length() > 0) {
            mobileEdit.setText(RetailerFragment.selectedMobile);
            ViewRetailerFragment.selectedRetailerId = "";
        }
        super.loadRetailers();
    }
}
