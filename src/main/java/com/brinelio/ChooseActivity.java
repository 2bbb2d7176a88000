/*
 * Lets the user pick a role before the dashboard opens. Each of the two buttons stores a role and
 * type value in PreferenceStore, then starts DashboardActivity. DashboardActivity treats only a
 * user_choose of "retailer" (ignoring case) as a retailer; any other value gets the distributor
 * menus.
 */
package com.brinelio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class ChooseActivity extends AppCompatActivity {
    Button distriButton, retailerButton;
    PreferenceStore session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);
        session = new PreferenceStore(this);

        distriButton = (Button) findViewById(R.id.btnDistri);

        retailerButton = (Button) findViewById(R.id.btnRetailer);


        // The values are written before startActivity, so DashboardActivity reads the new role
        // when its onCreate runs.
        distriButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.setUserChoose("distri");
                session.setType("1");
                Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(i);
            }
        });


        retailerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.setUserChoose("retailer");
                session.setType("2");
                Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(i);

            }
        });
    }

}
