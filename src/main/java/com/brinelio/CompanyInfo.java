/*
 * Shows the Title and Notification string extras of the launching intent as subject and notice
 * text, and the OK button acts like a Back press.
 */
package com.brinelio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class CompanyInfo extends AppCompatActivity {
    TextView subjectView,noticeView;
    Button okButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);
        com.brinelio.PreferenceStore session = new com.brinelio.PreferenceStore(this);
        subjectView = (TextView) findViewById(R.id.tvSubject);
        noticeView  = (TextView) findViewById(R.id.tvNotice);
        okButton = (Button) findViewById(R.id.btnOk);

        Intent intent = getIntent();

        String notification = intent.getStringExtra("Notification");
        String title = intent.getStringExtra("Title");

        // Concatenating with "" turns a missing extra into the text "null" instead of passing null
        // to setText.
        subjectView.setText(title + "");
        noticeView.setText(notification + "");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
