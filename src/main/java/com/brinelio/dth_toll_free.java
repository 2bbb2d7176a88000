package com.brinelio;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

/**
 * Only inflates the toll-free layout and hands its toolbar to W.
 */
public class dth_toll_free extends androidx.appcompat.app.e_2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth_toll_free);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        W(toolbar);
    }
}
