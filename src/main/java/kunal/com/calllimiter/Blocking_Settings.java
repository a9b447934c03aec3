/*
 * Shows the blocking options screen and loads both checkbox states from the default shared
 * preferences, not from "MYPREFS".
 */
package kunal.com.calllimiter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Two checkboxes that store the "all" and "unknown" blocking flags in the default preferences,
 * where CallBlocking reads them.
 */
public class Blocking_Settings extends AppCompatActivity 
{
	/**
	 * Key names in the default preferences: checkBox2 shows the "all" flag and checkBox1 the
	 * "unknown" flag.
	 */
	public static final String ALL = "all";
	public final static String UN = "unknown";
CheckBox all_calls, unknown_calls;
SharedPreferences prefs;

protected void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
setContentView(R.layout.bsettings);
// A missing key reads as false, so both boxes start unchecked on first use.
SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
boolean unknown = prefs.getBoolean(UN, false);
boolean all = prefs.getBoolean(ALL, false);
all_calls=(CheckBox)findViewById(R.id.checkBox2);
unknown_calls=(CheckBox)findViewById(R.id.checkBox1);
all_calls.setChecked(all);
unknown_calls.setChecked(unknown);


all_calls.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
{
	SharedPreferences.Editor editor = prefs.edit();
	editor.remove(ALL);
	editor.putBoolean(ALL,isChecked);
	editor.commit();

}
});

unknown_calls.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
{
	SharedPreferences.Editor editor = prefs.edit();
	editor.remove(UN);
	editor.putBoolean(UN,isChecked);
	editor.commit();

}
});


}
}
