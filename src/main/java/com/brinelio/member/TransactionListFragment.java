package com.brinelio.member;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brinelio.DashboardActivity;
import com.brinelio.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Chooses the period and an optional search text of a transaction report, then opens
 * TransactionReportFragment for them. The choice is kept in the statics below, which the report
 * sends as frmDate, toDate and (when its own search box is empty) SearchString.
 */
public class TransactionListFragment extends Fragment {
    /**
     * Empty until a period is chosen here, so a report opened from elsewhere sends no period and
     * no search text.
     */
    public static String searchText = "";
    public static String fromDate = "";
    public static String toDate = "";

    LinearLayout rootLayout;
    Button fromDateButton, toDateButton, showButton;
    EditText searchInput;
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    Calendar fromCalendar = Calendar.getInstance();
    Calendar toCalendar = Calendar.getInstance();

    /**
     * Opens a date picker on the given day; the day picked is written back into it and shown on
     * the button.
     */
    private void pickDate(final Calendar calendar, final Button button) {
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(year, month, day);
                button.setText(dateFormat.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_transaction_list, container, false);
        DashboardActivity.toolbar.setTitle("Show Transaction");
        fromDateButton = (Button) rootLayout.findViewById(R.id.btnFromDate);
        toDateButton = (Button) rootLayout.findViewById(R.id.btnToDate);
        searchInput = (EditText) rootLayout.findViewById(R.id.etSearch);
        showButton = (Button) rootLayout.findViewById(R.id.btnShow);
        // Both days start at today.
        fromDateButton.setText(dateFormat.format(fromCalendar.getTime()));
        toDateButton.setText(dateFormat.format(toCalendar.getTime()));
        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate(fromCalendar, fromDateButton);
            }
        });
        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate(toCalendar, toDateButton);
            }
        });
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDate = fromDateButton.getText().toString();
                toDate = toDateButton.getText().toString();
                searchText = searchInput.getText().toString().trim();
                // The member's report of the main wallet, as from the dashboard grid.
                TransactionReportFragment.reportType = "0";
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, new TransactionReportFragment());
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        return rootLayout;
    }
}
