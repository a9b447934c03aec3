/*
 * Lets the user turn a "beginswith" flag on or off and add a number to the database. The switch
 * takes its starting state from the "MYPREFS" preferences and writes each change straight back,
 * updating the two labels to match. The add button stores the typed text through Database_class
 * with "0545" in the name position, the same value Blocking_Logs treats as no name, and then
 * closes the screen.
 */
package kunal.com.calllimiter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rey.material.widget.Switch;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BeginsWith extends AppCompatActivity{
SharedPreferences prefs;
Button add, cancel;
TextView statusText, switchHint;
Switch enable;
Toolbar toolbar;
EditText number;
final Context context=this;
/**
 * Key for the switch state in "MYPREFS"; a missing value reads as false and is shown as "Disable".
 */
public static final String BEG="beginswith";

/**
 * Wrapping the base context lets the Calligraphy default font set in onCreate apply to this
 * screen's views.
 */
protected void attachBaseContext(Context newBase) {
	super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
}


@Override
protected void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
CalligraphyConfig.initDefault(
		new CalligraphyConfig.Builder()
		.setDefaultFontPath("eurof.ttf")
		.setFontAttrId(R.attr.fontPath)
		.build()
		);
setContentView(R.layout.beginswith);
toolbar = (Toolbar) findViewById(R.id.toolbar);
setSupportActionBar(toolbar);
getSupportActionBar().setHomeButtonEnabled(true);
getSupportActionBar().setDisplayHomeAsUpEnabled(true);
statusText=(TextView)findViewById(R.id.textView1);
switchHint=(TextView)findViewById(R.id.textView2);
add=(Button)findViewById(R.id.button2);
cancel=(Button)findViewById(R.id.button1);
number=(EditText)findViewById(R.id.editText1);
enable=(Switch)findViewById(R.id.switch1);
prefs = getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
enable.setChecked(prefs.getBoolean(BEG, false));
if(prefs.getBoolean(BEG, false))
{
 statusText.setText("Enable");
 switchHint.setText("Switch to Disable");
}
else
{
 statusText.setText("Disable");
 switchHint.setText("Switch to Enable");	
}

enable.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener(){

@Override
public void onCheckedChanged(Switch check, boolean checked) {
	SharedPreferences.Editor editor = prefs.edit();
	editor.remove(BEG);
	editor.putBoolean(BEG, checked);
	Log.d("Strong", "current state is "+checked);
	// commit writes synchronously, so the new state is stored before the labels change.
	editor.commit();
	if(checked == true)
	{
	 statusText.setText("Enable");
	 switchHint.setText("Switch to Disable");
	}
	else
	{
	 statusText.setText("Disable");
	 switchHint.setText("Switch to Enable");	
	}
}
});

cancel.setOnClickListener(new View.OnClickListener(){

@Override
public void onClick(View view) {
	BeginsWith.this.finish();
}
});

add.setOnClickListener(new View.OnClickListener(){
@Override
public void onClick(View view)
{
	String num=number.getText().toString();
	// An empty field saves nothing, but the screen still closes below.
	if(!num.isEmpty())
	{
	Database_class db=new Database_class(context);
	// The database is opened and closed around this single insert.
	db.open();
	db.createEntry(num,"0545");
	db.close();
	}	
	BeginsWith.this.finish();
}   
});
}

@Override
public boolean onOptionsItemSelected(MenuItem item)
{
// The result does not depend on the chosen item: every menu item finishes the screen with the
// slide-out animation.
switch (item.getItemId())
{
case android.R.id.home:
}

finish();
overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
return true;
}

@Override
public void onBackPressed()
{
	super.onBackPressed();
	finish(); 
	overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
}
}
