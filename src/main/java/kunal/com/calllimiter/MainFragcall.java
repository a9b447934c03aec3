/*
 * Runs the auto hangup tab. It shows a call time limit split into minutes and seconds, lets each
 * part be edited in a dialog, and turns the feature on or off through a switch or a floating
 * button. The limit and the on flag are kept in the MYPREFS shared preferences under MIN, SEC and
 * RUN, with 2 minutes and 0 seconds used when nothing is stored. onActivityCreated loads those
 * values, binds the views and installs each listener, and onStart rereads RUN whenever the tab
 * starts so the switch, button and labels agree with it. Two buttons open Specific with different
 * HELL extras.
 */
package kunal.com.calllimiter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.Switch;

public class MainFragcall extends Fragment {

    /**
     * Preference names in MYPREFS for the limit's minutes and seconds, the on flag and the
     * incoming flag.
     */
    public static final String MIN = "minutes";
    public static final String SEC = "seconds";
    public static final String RUN = "running";
    public static final String INC = "incoming";
    Button exclude, specific;
    /**
     * Loaded from RUN and INC in onActivityCreated; being static, they are shared by every
     * instance of this fragment.
     */
    static boolean isrunning,isincoming;
    /**
     * Copies of the stored limit, used to fill the minute and second labels when the views are set
     * up.
     */
    int min, sec;
    Context xt;
    SharedPreferences prefs,dprefs;
    Switch enable, incoming;
    AutoHangup hangupService;
    FloatingActionButton fab;
    TextView dialogTitle;
    EditText valueInput;
    TextView statusText, switchHint, minutes, seconds;
    View rootView;
    final Context context = getActivity();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragcall, container, false);
        Log.d("KILLI", "In OncreateView");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prefs =getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        dprefs= PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults apply when the keys are absent, so with nothing stored the labels display 2 and
        // 0.
        min = prefs.getInt(MIN, 2);
        sec = prefs.getInt(SEC, 0);
        isrunning = prefs.getBoolean(RUN, false);
        isincoming=prefs.getBoolean(INC,false);


        minutes = (TextView) rootView.findViewById(R.id.textView3);
        seconds = (TextView) rootView.findViewById(R.id.textView4);
        statusText = (TextView) rootView.findViewById(R.id.textView8);
        switchHint = (TextView) rootView.findViewById(R.id.textView9);
        // These labels hold the values the switch handler later parses and saves, so they must
        // always contain an integer string.
        minutes.setText("" + min);
        seconds.setText("" + sec);
        LinearLayout linear1 = (LinearLayout) rootView.findViewById(R.id.linear1);
        LinearLayout linear2 = (LinearLayout) rootView.findViewById(R.id.linear2);
        enable = (Switch) rootView.findViewById(R.id.switch1);
        fab= (FloatingActionButton) rootView.findViewById(R.id.fab1);
        specific = (Button) rootView.findViewById(R.id.specific);
        exclude = (Button) rootView.findViewById(R.id.exclude);
        // Both open Specific, which shows the list that its "HELL" extra names.
        specific.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Specific.class).putExtra("HELL", 1));
            }
        });
        exclude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Specific.class).putExtra("HELL", 2));
            }
        });
        // The floating button is visible only while auto hangup is off, giving a one-tap way to
        // turn it on. Every place that sets the on state also shows or hides it.
        enable.setChecked(isrunning);
        if (isrunning) {
            fab.setVisibility(View.INVISIBLE);
            statusText.setText("Enable");
            switchHint.setText("Switch to Disable");
        } else {
            fab.setVisibility(View.VISIBLE);
            statusText.setText("Disable");
            switchHint.setText("Switch to Enable");
        }

        enable.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                // RUN is written before anything else, so the stored flag follows the switch in
                // both directions.
                prefs.edit().putBoolean(RUN, checked).commit();
                if (checked) {
                    // On enabling, the limit shown on screen is stored again; for example, labels
                    // reading 1 and 30 store MIN 1 and SEC 30. The labels only receive ints or
                    // strings that passed isInteger, so these parses succeed.
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.remove(MIN);                           //Remove previous values
                    edit.remove(SEC);
                    edit.putInt(MIN, Integer.parseInt(minutes.getText().toString()));   //add the new values
                    edit.putInt(SEC, Integer.parseInt(seconds.getText().toString()));
                    edit.commit();
                    statusText.setText("Enable");
                    switchHint.setText("Switch to Disable");
                    Toast.makeText(getActivity(), "Auto Hangup is enabled", Toast.LENGTH_SHORT).show();
                    fab.setVisibility(View.INVISIBLE);
                } else {
                    fab.setVisibility(View.VISIBLE);
                    statusText.setText("Disable");
                    switchHint.setText("Switch to Enable");
                    Toast.makeText(getActivity(), "Auto Hangup is disabled", Toast.LENGTH_SHORT).show();
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning on from the button writes RUN and checks the switch, then hides the
                // button, matching the switch's enabled state.
                prefs.edit().putBoolean(RUN, true).commit();   //Enable auto hangup
                enable.setChecked(true);
                fab.setVisibility(View.INVISIBLE);
                statusText.setText("Enable");
                switchHint.setText("Switch to Disable");
                Toast.makeText(getActivity(), "Auto Hangup is enabled", Toast.LENGTH_SHORT).show();
            }
        });

        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each dialog inflates a fresh copy of the dialog layout and points the shared
                // valueInput and dialogTitle fields at it. The Save handler reads valueInput, so
                // it sees the box of the dialog just built.
                LayoutInflater li = getActivity().getLayoutInflater();              //Open the Dialog
                final View rt = li.inflate(R.layout.dialog, null);

                AlertDialog.Builder fg = new AlertDialog.Builder(getActivity());

                fg.setView(rt);
                valueInput = (EditText) rt.findViewById(R.id.editText);
                dialogTitle = (TextView) rt.findViewById(R.id.textView1);
                // The hint shows the stored value, so an empty box still tells the user the
                // current limit.
                valueInput.setHint("" + prefs.getInt(MIN, 2));
                dialogTitle.setText("Enter Minutes");
                // Not cancelable, so back or an outside tap does not close it; only Save or Cancel
                // does.
                fg.setCancelable(false);
                fg.setPositiveButton("Save",

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only input that passes isInteger is saved and shown. Anything
                                // else, such as 1.5 or an empty box, leaves MIN and the label
                                // unchanged and shows a toast.
                                if (isInteger(valueInput.getText().toString())) {

                                    SharedPreferences.Editor edit = prefs.edit();
                                    edit.putInt(MIN, Integer.parseInt(valueInput.getText().toString()));   //saving minutes
                                    edit.commit();
                                    minutes.setText("" + valueInput.getText().toString());
                                } else
                                    Toast.makeText(getActivity(), "Enter a valid Value", Toast.LENGTH_LONG).show();
                            }
                        });

                fg.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog gt = fg.create();
                gt.show();
            }
        });

        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the minutes dialog but for SEC, with 0 as the hint's fallback.
                LayoutInflater l1 = getActivity().getLayoutInflater();          //Open the Dialog
                AlertDialog.Builder fg = new AlertDialog.Builder(getActivity());
                final View rt =  l1.inflate(R.layout.dialog, null);
                dialogTitle = (TextView) rt.findViewById(R.id.textView1);
                dialogTitle.setText("Enter Seconds");
                fg.setView(rt);
                valueInput = (EditText) rt.findViewById(R.id.editText);
                valueInput.setHint("" + prefs.getInt(SEC, 0));
                fg.setCancelable(false);
                fg.setPositiveButton("Save",

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (isInteger(valueInput.getText().toString())) {
                                    SharedPreferences.Editor edit = prefs.edit();
                                    edit.putInt(SEC, Integer.parseInt(valueInput.getText().toString())); //saving seconds
                                    edit.commit();
                                    seconds.setText("" + valueInput.getText().toString());
                                } else
                                    Toast.makeText(getActivity(), "Enter a valid Value", Toast.LENGTH_LONG).show();
                            }
                        });

                fg.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog gt = fg.create();
                gt.show();
            }
        });


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    /**
     * Accepts an optional leading minus followed by one or more ASCII digits, within int range.
     * "-12" and "0" pass, while "", "-", "+5", "1.5" and "99999999999" fail. '/' and ':' are the
     * characters just before '0' and just after '9'.
     */
    public static boolean isInteger(String str) {
        if (str == null) {
            return false;
        }
        int length = str.length();
        if (length == 0) {
            return false;
        }
        int i = 0;
        if (str.charAt(0) == '-') {
            if (length == 1) {
                return false;
            }
            i = 1;
        }
        for (; i < length; i++) {
            char c = str.charAt(i);
            if (c <= '/' || c >= ':') {
                return false;
            }
        }
        // The digit scan accepts any length, so a value beyond the int range is caught here when
        // parseInt throws.
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    @Override
    public void onStart() {
        // This runs after onActivityCreated, so enable, fab, statusText and switchHint are already
        // set. RUN is re-read each time the tab starts so they match the stored flag.
        super.onStart();
        enable.setChecked(prefs.getBoolean(RUN, false));
        if (prefs.getBoolean(RUN, false)) {

            fab.setVisibility(View.INVISIBLE);
            statusText.setText("Enable");
            switchHint.setText("Switch to Disable");
        } else {

            fab.setVisibility(View.VISIBLE);
            statusText.setText("Disable");
            switchHint.setText("Switch to Enable");
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_auto, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //Open Settings
        switch (id){
            case R.id.action_settings:
            {
                Intent i = new Intent(getActivity(), PreferencActvity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            }
        }
        // Returns true for every item, including any this switch does not handle.
        return true;
    }

}
