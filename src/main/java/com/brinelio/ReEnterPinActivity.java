/*
 * Second step of setting a new four-digit PIN: the user types it again on an on-screen keypad and
 * it is compared with PinActivity.enteredPin. Each digit tap goes through appendDigit, which grows
 * pinBuffer and highlights the matching box, and the clear key removes the last digit. When four
 * digits are held, verifyPin either stores the PIN through the PreferenceStore and opens
 * DashboardActivity, or shows a toast and resets all four boxes and the buffer.
 */
package com.brinelio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ReEnterPinActivity extends Activity {
	TextView title;
    TextView number1;
	TextView number2;
	TextView number3;
	TextView number4;
	TextView number5;
	TextView number6;
	TextView number7;
	TextView number8;
	TextView number9;
	TextView number0;
	TextView clearButton;
	TextView tickSign;

	EditText pin1;
	EditText pin2;
	EditText pin3;
	EditText pin4;
    /**
     * Digits typed so far, the only state the keypad methods share; its length picks which of the
     * four boxes to highlight or reset.
     */
    String pinBuffer = "";
    PreferenceStore session;

	boolean pin1Clicked;
	boolean pin2Clicked;
	boolean pin3Clicked;
	boolean pin4Clicked;

    /**
     * Wires each digit key to appendDigit with its own digit and sets up the clear key; onCreate
     * calls it only after all views are looked up.
     */
    public void setupKeypad(){
    	number1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("1");
			}
		});

    	number2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("2");
			}
		});

    	number3.setOnClickListener(new OnClickListener() {
    		@Override
			public void onClick(View v) {
				appendDigit("3");
			}
		});

    	number4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("4");
			}
		});

    	number5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("5");
			}
		});

    	number6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("6");
			}
		});

    	number7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("7");
			}
		});
    	number8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("8");
			}
		});
    	number9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("9");
			}
		});
    	number0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("0");
			}
		});

    	clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText txt;
				// The length is read before the last digit is dropped, so the box being cleared is
				// the one that digit lit. For example, with "123" box pin3 goes back to the plain
				// drawable and the buffer becomes "12".
				int len = pinBuffer.length();

				if(len==1){
					txt = pin1;
					txt.setBackgroundResource(R.drawable.pin);
				}else if(len==2){
					txt = pin2;
					txt.setBackgroundResource(R.drawable.pin);
				}else if(len==3){
					txt = pin3;
					txt.setBackgroundResource(R.drawable.pin);
				}else if(len==4){
					txt = pin4;
					txt.setBackgroundResource(R.drawable.pin);
				}

				// On an empty buffer no box matches above and this guard skips the substring, so
				// pressing clear with nothing typed only resets the tick's color.
				if(pinBuffer.length()>0){
					pinBuffer = pinBuffer.substring(0, pinBuffer.length()-1);
				}

				// Both branches show the same check mark and differ only in color: the fixed color
				// and a verify call when four digits remain, otherwise the theme's primary color.
				if(pinBuffer.length()==4){
					tickSign.setText("\u2713");
					tickSign.setTextColor(Color.parseColor("#017539"));
					verifyPin();
				}else{
					tickSign.setText("\u2713");
					tickSign.setTextColor(getResources().getColor(R.color.colorPrimary));
				}

			}
		});
    }

    /**
     * Adds one digit and lights the box for the new length, e.g. buffer "12" plus "3" gives length
     * 3 and pin3 gets the input drawable.
     */
    public void appendDigit(String digit){
    	EditText txt;
    		pinBuffer += digit.trim();
    		int len = pinBuffer.length();
        	if(len==1){
        		txt = pin1;
        		txt.setBackgroundResource(R.drawable.pin_input);
        	}else if(len==2){
        		txt = pin2;
        		txt.setBackgroundResource(R.drawable.pin_input);
        	}else if(len==3){
        		txt = pin3;
        		txt.setBackgroundResource(R.drawable.pin_input);
        	}else if(len==4){
        		txt = pin4;
        		txt.setBackgroundResource(R.drawable.pin_input);
        	}
        	// Verifying as soon as the fourth digit arrives means a fifth tap never reaches the
        	// buffer: a match finishes the activity, and a mismatch empties the buffer first.
        	if(pinBuffer.length()==4){
        		verifyPin();
        	}
    }

    public void verifyPin(){
    	String msg = "";
    	if(pinBuffer.length()==4){
    		// Only an exact string match counts; on success the method returns early, so the toast
    		// and reset below run only for failures.
    		if(PinActivity.enteredPin.equals(pinBuffer)){
    			session.setUserPin(pinBuffer);
				startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
				finish();
				return;
    		}else{
    			msg = "Pin Not Match";
    		}
    	}else{
    		msg = "Pin must be 4 digit long";
    	}
    	// Every failure path ends with all four boxes back to the plain drawable and an empty
    	// buffer, so the user starts the whole PIN over.
    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    	pin1.setBackgroundResource(R.drawable.pin);
    	pin2.setBackgroundResource(R.drawable.pin);
    	pin3.setBackgroundResource(R.drawable.pin);
    	pin4.setBackgroundResource(R.drawable.pin);
    	pinBuffer = "";
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin);
        session = new PreferenceStore(this);

		title = (TextView) findViewById(R.id.tvTitle);
		number1 = (TextView) findViewById(R.id.textNumber1);
		number2 = (TextView) findViewById(R.id.textNumber2);
		number3 = (TextView) findViewById(R.id.textNumber3);
		number4 = (TextView) findViewById(R.id.textNumber4);
		number5 = (TextView) findViewById(R.id.textNumber5);
		number6 = (TextView) findViewById(R.id.textNumber6);
		number7 = (TextView) findViewById(R.id.textNumber7);
		number8 = (TextView) findViewById(R.id.textNumber8);
		number9 = (TextView) findViewById(R.id.textNumber9);
		number0 = (TextView) findViewById(R.id.textNumber0);

		pin1 = (EditText) findViewById(R.id.pin1);
		pin2 = (EditText) findViewById(R.id.pin2);
		pin3 = (EditText) findViewById(R.id.pin3);
		pin4 = (EditText) findViewById(R.id.pin4);

		clearButton = (TextView) findViewById(R.id.tvClear);
		clearButton.setText("<<");


        tickSign = (TextView) findViewById(R.id.TickSign);
		tickSign.setText("\u2713");
		title.setText("Re Enter New PIN");

		// TYPE_NULL keeps the soft keyboard from opening on the boxes, so digits can only come
		// from the on-screen keypad.
		pin1.setInputType(InputType.TYPE_NULL);
		pin2.setInputType(InputType.TYPE_NULL);
		pin3.setInputType(InputType.TYPE_NULL);
		pin4.setInputType(InputType.TYPE_NULL);

		pin1.setBackgroundResource(R.drawable.pin);
		pin2.setBackgroundResource(R.drawable.pin);
		pin3.setBackgroundResource(R.drawable.pin);
		pin4.setBackgroundResource(R.drawable.pin);

		pin1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pin1Clicked = true;
			}
		});
		pin2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pin2Clicked = true;
			}
		});
		pin3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pin3Clicked = true;
			}
		});
		pin4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pin4Clicked = true;
			}
		});


		// Called last because its listeners use the number, clear, tick and pin views assigned
		// above.
		setupKeypad();

	}
}
