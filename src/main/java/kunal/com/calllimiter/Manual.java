/*
 * Activity where the user types a phone number and an optional name, to be stored through
 * Database_class.createEntry. Pressing add reads both fields and parses the number with
 * libphonenumber. The default region is the country of the network the device is registered on.
 * Only numbers that libphonenumber validates are saved, keyed by their national number without a
 * country code. The screen closes after add in every case, with a toast first when the number
 * fails to parse or is invalid; cancel, Up and Back also close it.
 */
package kunal.com.calllimiter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Manual extends AppCompatActivity {

    String number;
    Toolbar toolbar;
    Context activity;
    EditText num;
    EditText nameInput;
    String name;
    String original;

    /**
     * Wraps the base context so Calligraphy can apply its font to the views inflated by this
     * activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets eurof.ttf as the default font before setContentView, so the layout inflated next
        // picks it up.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("eurof.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.manual);
        activity = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Button cancel = (Button) findViewById(R.id.button1);
        Button add = (Button) findViewById(R.id.button2);

        num = (EditText) findViewById(R.id.editText1);
        nameInput = (EditText) findViewById(R.id.editText2);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getStrings();


                // An empty number field skips parsing and storage and goes straight to finish.
                if(!number.isEmpty()) {
                    Log.d("SIEVE", "1");
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    TelephonyManager telephony = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    // Lower-case ISO code of the current network, such as "in". It is upper-cased
                    // for parse, and input without a country code is read as a national number of
                    // that region.
                    String country = telephony.getNetworkCountryIso();
                    Phonenumber.PhoneNumber numberProto = null;

                    try {
                        // A parse failure leaves numberProto null, so only the toast shows before
                        // the activity finishes.
                        numberProto = phoneUtil.parse(number, country.toUpperCase());
                    } catch (NumberParseException e) {
                        Log.d("SIEVE", e.toString() + " country code is " + country.toUpperCase());
                        Toast.makeText(getApplicationContext(), "Please Enter a Valid Number", Toast.LENGTH_LONG).show();
                    }
                    Log.d("SIEVE", "2" + numberProto);
                    if (numberProto != null) {

                        Log.d("SIEVE", "3");
                        // parse accepts many strings that are not real numbers, so validity is
                        // checked separately.
                        if (phoneUtil.isValidNumber(numberProto)) {
                            try {
                                // Reformats the number in international style and parses it again,
                                // this time with the lower-case region; the result is validated
                                // once more before saving.
                                numberProto = phoneUtil.parse(phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL), country);
                            } catch (NumberParseException e) {
                                e.printStackTrace();
                            }
                            Log.d("SIEVE", "4");
                            if (numberProto != null && phoneUtil.isValidNumber(numberProto)) {
                                final Database_class entry = new Database_class(activity);
                                entry.open();
                                // getNationalNumber is a long turned into a string, so the country
                                // code and any leading zero are dropped; "+91 98765 43210" becomes
                                // "9876543210". The name may be an empty string if the field was
                                // left blank.
                                entry.createEntry(numberProto.getNationalNumber() + "", name);
                                entry.close();
                                Log.d("SIEVE", "5");
                            }
                        } else {
                            Log.d("SIEVE", "6");
                            Toast.makeText(getApplicationContext(), "Please Enter a Valid Number", Toast.LENGTH_LONG).show();
                        }

                    }
                }
                // Finishes after every add press, including invalid input, so retrying means
                // opening the screen again.
                finish();

            }
        });


    }


    private void getStrings() {
        number = num.getText().toString();

        name = nameInput.getText().toString();


    }


    /**
     * True for an optional minus sign followed by one or more ASCII digits: "42" and "-7" pass,
     * while null, "", "-", "+5" and "4.2" fail. There is no range check, so "99999999999" passes
     * even though it does not fit in an int.
     */
    public static boolean isInteger(String s) {
        boolean isValidInteger = false;
        if (s != null) {
            int length = s.length();
            if (length != 0) {
                int i = 0;
                // an optional leading minus sign
                if (s.charAt(0) == '-') {
                    if (length == 1) {
                        return isValidInteger;
                    }
                    i = 1;
                }
                for (; i < length; i++) {
                    char c = s.charAt(i);
                    if (c < '0' || c > '9') {
                        return isValidInteger;
                    }
                }
                isValidInteger = true;
            }
        }

        return isValidInteger;
    }

    /**
     * Up closes the screen with a slide-right animation; every item is reported as handled because
     * the method returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
        return true;
    }


    /**
     * Back finishes the screen with the same slide-right transition as Up.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

}
