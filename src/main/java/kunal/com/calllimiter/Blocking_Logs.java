/*
 * Lists the logged call records from Database_class and lets the user clear them all, copy one
 * into the phone's call log, or delete one. Each change opens the database again, fetches a fresh
 * log cursor and hands it to the list's adapter. Rows are read by column position: 1 is the
 * number, 2 the name and 3 the time in milliseconds, both in the list and in the dialogs.
 */
package kunal.com.calllimiter;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Blocking_Logs extends AppCompatActivity {

ListView logList;
Button clear_logs;
/**
 * Built only when the first cursor is non-null; the clear and delete actions then replace its
 * cursor.
 */
cursorAdapter adapter;
Toolbar toolbar;
private final Context context = this;
SimpleDateFormat dateFormat=new SimpleDateFormat("dd MMM yyyy");
/**
 * hh is the 12-hour field with no AM/PM marker, so 14:05 shows as 02:05.
 */
SimpleDateFormat timeFormat=new SimpleDateFormat("hh:mm");
SimpleDateFormat bestest=new SimpleDateFormat("hh:mm:ss dd MM yyyy");
/**
 * Choices for the row dialog; the index of the tapped choice picks the branch in its click
 * handler.
 */
final String[] contacts = new String[]
	{
		"Move to Phone Call Logs","Delete this Record"
	};

/**
 * Wrapping lets the default font configured in onCreate apply to this screen.
 */
protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	}



protected void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
	CalligraphyConfig.initDefault(
			new CalligraphyConfig.Builder()
			.setDefaultFontPath("eurof.ttf")
			.setFontAttrId(R.attr.fontPath)
			.build()
			);
setContentView(R.layout.block_logs);
toolbar = (Toolbar) findViewById(R.id.toolbar);
setSupportActionBar(toolbar);
getSupportActionBar().setHomeButtonEnabled(true);
getSupportActionBar().setDisplayHomeAsUpEnabled(true);
logList=(ListView)findViewById(R.id.listView1);
clear_logs=(Button)findViewById(R.id.button1);
Database_class entry=new Database_class(this);
entry.open();
Cursor cs = entry.getCursor_Log();

// With no cursor the list gets no adapter.
if(cs!=null)
{
adapter=new cursorAdapter(context, cs, CursorAdapter.FLAG_AUTO_REQUERY);
logList.setAdapter(adapter);
} 
entry.close();
clear_logs.setOnClickListener(new View.OnClickListener(){

@Override
public void onClick(View view)
{
Database_class jkl=new Database_class(context);
jkl.open();
// Removes every "Log" record before the list is reloaded.
jkl.delete_All_Row("Log");
jkl.close();

Database_class lkj=new Database_class(context);
lkj.open();
Cursor cs = lkj.getCursor_Log();

if(cs!=null)
{
adapter.changeCursor(null); // closes the replaced adapter's cursor
adapter=new cursorAdapter(context, cs, CursorAdapter.FLAG_AUTO_REQUERY);
logList.setAdapter(adapter);	
}
lkj.close();
// Created on the main thread inside the click listener, so handleMessage runs there and refreshes
// the list after this click returns.
final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message mesg)
	    {
		//refresh your views here
		super.handleMessage(mesg);
		adapter.notifyDataSetChanged();
		}
	};
mHandler.sendEmptyMessage(0);
}


});

logList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

@Override
public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
AlertDialog.Builder builder=new AlertDialog.Builder(context);
builder.setItems(contacts, new DialogInterface.OnClickListener(){

@Override
public void onClick(DialogInterface dialog, int which) {

      // Index 0 is "Move to Phone Call Logs"; any other index takes the delete path.
      if(which==0)
      {
      Cursor row=(Cursor)logList.getItemAtPosition(position);
	String num=row.getString(1);
	String name=row.getString(2);
	Long time=row.getLong(3);
	ContentValues values = new ContentValues();
	// The record is inserted as a new incoming call of zero duration at its logged time; writing
	// the system call log needs the WRITE_CALL_LOG permission.
	values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0); 
	values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE); 
	values.put(CallLog.Calls.DATE, time); 
	values.put(CallLog.Calls.DURATION, 0);
	values.put(CallLog.Calls.NUMBER,num );
	values.put(CallLog.Calls.NEW, 1);
	values.put(CallLog.Calls.CACHED_NAME, name); 
	values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
	values.put(CallLog.Calls.CACHED_NUMBER_LABEL, ""); 
	Blocking_Logs.this.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	row.close();
	Database_class entry=new Database_class(getApplicationContext());
	entry.open();
	Cursor cs = entry.getCursor_Log();
   
	if(cs!=null)
	{
	// swapCursor installs the new cursor without closing the one it replaces.
	adapter.swapCursor(cs);
	}
	entry.close();
      }
      else
      {
      final AlertDialog.Builder builder = new AlertDialog.Builder(context);
	final Cursor row=(Cursor)logList.getItemAtPosition(position);
	final String num=row.getString(1);
	final String name=row.getString(2);
	builder.setTitle("Delete");

	// The prompt names the contact unless the name is null or the "0545" marker, in which case it
	// shows the number.
	if(name!=null)
	{
	if(!name.equalsIgnoreCase("0545"))
	{
		builder.setMessage("Are you sure you want to delete "+ name + " ?");
	}
	else
	{
		builder.setMessage("Are you sure you want to delete "+ num + " ?");
	}
	}
	else
	{
	 builder.setMessage("Are you sure you want to delete " + num + " ?");
	}

	builder.setCancelable(true);
	builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int which) {
	Log.d("KLO","Cancel button");  
	dialog.dismiss();
	}
	});
	builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {


	public void onClick(DialogInterface dialog, int which) {
	Log.d("KLO","delete button");
	Database_class hu=new Database_class(context);
	hu.open();
	// Deletion is keyed by the number, not by the row's position.
	hu.delete_row(num,"Log");
	hu.close();
	Log.d("KLO","num is "+ num);
	Database_class se=new Database_class(context);
	se.open();
	Cursor jk = se.getCursor_Log();
	// changeCursor closes the previous cursor, unlike swapCursor in the move branch.
	adapter.changeCursor(jk);
	se.close();
	dialog.dismiss();
	}
	});
	AlertDialog ad=builder.create();
	ad.show();

}
}

}).setNegativeButton("Cancel", 
	new DialogInterface.OnClickListener(){
	public void onClick(DialogInterface d,int id)
	{
		d.cancel();
	}
}
);

builder.setCancelable(true);
AlertDialog ck=builder.create();
ck.show();

}

});
}


/**
 * Inflates block_logs_item for each row and fills it from the column order above, using the
 * activity's date and time formats.
 */
private class cursorAdapter extends CursorAdapter
{
Cursor simple;
Context appContext;
LayoutInflater inflater;
public cursorAdapter(Context context, Cursor cursor, int flags) 
{
super(context, cursor, flags);
this.appContext = context;
this.simple = cursor;
this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
}

@Override
public void bindView(View view, Context context, Cursor cursor) 
{
TextView number = (TextView) view.findViewById(R.id.textView2);
TextView name =  (TextView) view.findViewById(R.id.textView1);
TextView date =  (TextView) view.findViewById(R.id.textView3);
TextView time =  (TextView) view.findViewById(R.id.textView4);
String num = cursor.getString(1);
String nam = cursor.getString(2);
// The stored long is taken as milliseconds since the epoch when building the Date.
long tim = cursor.getLong(3);
Date result = new Date(tim);
String da = dateFormat.format(result);
String ti = timeFormat.format(result);

// With no name, or the "0545" marker, the number takes the name line and the number line is left
// blank.
if(nam == null || nam.equalsIgnoreCase("0545"))
{
name.setText(num + " ");
number.setText("");
time.setText("" + ti);
date.setText("" + da);
}
else
{
name.setText(nam + " ");
number.setText(num + " ");
time.setText("" + ti);
date.setText("" + da);
}
}

@Override
public View newView(Context context, Cursor cursor, ViewGroup parent) 
{
return inflater.inflate(R.layout.block_logs_item, parent, false);
}
}
  
@Override
public boolean onOptionsItemSelected(MenuItem item)
{
// Only the home item finishes with the slide-out animation, yet every item is reported as handled.
switch (item.getItemId())
{
case android.R.id.home:
finish();
overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
}

return true;
}

@Override
public void onBackPressed()
{
// The transition is set after the default back handling has finished the activity.
super.onBackPressed();
overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right); 
}

}
