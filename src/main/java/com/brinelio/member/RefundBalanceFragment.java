package com.brinelio.member;

import com.brinelio.Retailer.DmtTransferFragment;

/**
 * A distributor takes an amount back from one of his retailers into his main wallet (drawer
 * Refund Balance). It is the balance transfer screen with Keyword REFUND, the amount checked
 * against the picked retailer's main balance.
 */
public class RefundBalanceFragment extends DmtTransferFragment {
    {
        keyword = "REFUND";
        walletId = "0";
        title = "Refund Balance";
    }

    @Override
    protected double walletBalance() {
        return selectedBalance;
    }
}
