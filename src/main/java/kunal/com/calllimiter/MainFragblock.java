/*
 * Runs the blacklist tab. It shows the blocked numbers read through Database_class and offers five
 * ways to add numbers from a floating button. Tapping a row opens a dialog to delete it, and menu
 * actions clear the list or save it to a file that Load from File reads back. A switch turns call
 * blocking on or off. The list, its cursorAdapter and the cursor are built in onActivityCreated
 * and rebuilt in onStart, which the clear and load handlers also call directly to refresh the
 * screen. The on/off flag lives in the MYPREFS shared preferences under Blocking, and the switch
 * starts or stops the CallBlocking service to match it.
 */
package kunal.com.calllimiter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.Switch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainFragblock extends Fragment {

    FloatingActionButton fab;
    SharedPreferences prefs;
    ActionBarDrawerToggle mDrawerToggle;
    ListView navigation_list;
    DrawerLayout drawerLayout;
    ListView lv;
    Switch switch1;
    /**
     * Cursor over the blacklist rows: column 1 holds the number and column 2 the name, which is
     * how the list, delete and save code all read it.
     */
    Cursor cs;
    cursorAdapter adapter;
    TextView statusText, switchHint, emptyView;
    /**
     * Storage key shared by the Save menu action and the Load from File option, so a saved list is
     * read back from the same place it was written.
     */
    private final String KEY="blacklist";
    /**
     * Preference name in MYPREFS for whether blocking is on; it is read whenever the switch is
     * drawn and written on every toggle.
     */
    private final String blockingKey = "Blocking";
    Intent launchIntent;
    Button start;
    public static TextView tv;
    Button stop,clear,logs;
    Handler progressHandler;
    View rootView;
    Internal read,write;
    Intent serviceIntent;
    static int i=1;
    /**
     * Labels of the add-numbers dialog, and the click handler branches on their index: 0 opens
     * Calllog, 1 Contacts_SE, 2 Manual, 3 BeginsWith and 4 loads from file. Reordering this array
     * changes which action each label runs.
     */
    final String contacts[]={"From Call Logs","From Contacts","Manual Input","Begins with","Load from File"};

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            Log.d("LIME","Fragment on createView");
            // The view is only inflated here; the lookups in it happen later, in onActivityCreated
            // and onStart, which both read rootView.
            rootView = inflater.inflate(R.layout.fragblock, container, false);
            Log.d("KILLI", "In OncreateView");
            return rootView;
    }

    /**
     * Runs after onActivityCreated each time the tab starts, and is also called directly after
     * loading from file or clearing the list. It reopens the database, swaps in a new adapter over
     * a fresh cursor, and resyncs the switch and its labels with the stored Blocking flag.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("LIME","Fragment onStart");
        Database_class ent=new Database_class(getActivity());
        ent.open();
        adapter.changeCursor(null);  //close the replaced adapter's cursor
        cs = ent.getCursor();      //refresh the cursor
        adapter = new cursorAdapter(getActivity(), cs, CursorAdapter.FLAG_AUTO_REQUERY);
        lv.setAdapter(adapter);             //update the contents of list
        ent.close();
        adapter.notifyDataSetChanged();
        // This finds the same switch view whose listener onActivityCreated installed, so only its
        // checked state and labels are reset here.
        switch1 = (Switch) rootView.findViewById(R.id.switch1);
        if (prefs.getBoolean(blockingKey, false)){                    //Check if call blocking is enabled or not
                switch1.setChecked(true);
                statusText.setText("Enable");
                switchHint.setText("Switch to Disable");
        }else {
                switch1.setChecked(false);
                statusText.setText("Disable");
                switchHint.setText("Switch to Enable");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Log.d("LIME","Fragment onCreate");
        // Loaded here because onActivityCreated and onStart both read prefs; MYPREFS is the same
        // preferences file MainFragcall uses.
        prefs =getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("LIME","Fragment onActivityCreated");
        // The ListView shows this view in place of the rows whenever the adapter is empty, for
        // example right after Delete all.
        lv=(ListView)rootView.findViewById(R.id.listView1);
        emptyView = (TextView)rootView.findViewById(R.id.emptyView);
        lv.setEmptyView(emptyView);
        Database_class entry=new Database_class(getActivity());
        entry.open();
        cs = entry.getCursor();
        // Builds the first adapter, which the following onStart replaces, so both places must set
        // up the cursor and adapter the same way.
        adapter = new cursorAdapter(getActivity(), cs, CursorAdapter.FLAG_AUTO_REQUERY);
        lv.setAdapter(adapter);
        entry.close();
        progressHandler=new Handler(){
            @Override
            public void handleMessage(Message msg)
            {

            }
        };


        /**
         * OnItemClick for the blacklist, a pop-up will open for deleting the number
         */
        //-------------------------------OnItemClick for block list-----------------------------------------------------------------------------------
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, final long id) {
                // The tapped row is read through the adapter's cursor. Column 1 is the number that
                // delete_row receives, and column 2 is the name shown in the prompt.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    Cursor row = (Cursor) lv.getItemAtPosition(position);
                    final String num = row.getString(1);
                    final String name = row.getString(2);

                    builder.setTitle("Delete");

                    // A null name, or one equal to the marker string checked here, counts as no
                    // usable name, so the prompt falls back to the number; bindView applies the
                    // same test.
                    if (name == null || name.equalsIgnoreCase("0545"))
                        builder.setMessage("Are you sure you want to delete " + num + " ?");
                    else
                        builder.setMessage("Are you sure you want to delete " + name + " ?");
                    builder.setCancelable(true);
                    builder.setNegativeButton(
                            "NO",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d("KLO", "Cancel button");
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton(
                            "YES",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d("KLO", "delete button");
                                    // The delete runs on its own database handle, which is closed
                                    // before the list is reread, so the new cursor is taken after
                                    // the removal.
                                    Database_class hu = new Database_class(getActivity());
                                    hu.open();
                                    hu.delete_row(num, "NumberList");           //delete the selected row
                                    hu.close();
                                    Log.d("KLO", "num is " + num);
                                    Database_class se = new Database_class(getActivity());
                                    se.open();
                                    // A fresh cursor replaces the existing adapter's, which it
                                    // closes, so the list drops the deleted row without building a
                                    // new adapter.
                                    Cursor cursor = se.getCursor();
                                    adapter.changeCursor(cursor);          //refresh the cursor
                                    se.close();
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog ad = builder.create();

                    ad.show();


            }
        });

        fab =(FloatingActionButton) rootView.findViewById(R.id.fab1);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers the five options in contacts. The first four open another screen with a
                // slide-in animation, and the list picks up new rows when onStart runs as this tab
                // becomes visible again.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Add Numbers");
                builder.setItems(contacts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent a = new Intent(getActivity(), Calllog.class);
                            startActivity(a);
                            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            dialog.dismiss();
                        } else if (which == 1) {
                            Intent a = new Intent(getActivity(), Contacts_SE.class);
                            // Contacts_SE receives 4 under the HELL extra; MainFragcall passes 1
                            // and 2 under the same extra name to Specific.
                            a.putExtra("HELL", 4);
                            startActivity(a);
                            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            dialog.dismiss();
                        } else if(which==2) {
                            Intent a = new Intent(getActivity(), Manual.class);
                            startActivity(a);
                            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            dialog.dismiss();
                        } else if(which==3){
                            Intent a = new Intent(getActivity(), BeginsWith.class);
                            startActivity(a);
                            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            dialog.dismiss();
                        }
                        else {
                            // Starts as an empty list, so a failed read, whose exceptions are only
                            // logged, falls through to the File is Empty toast instead of an
                            // import.
                            List<Blacklist_data> items_n = new ArrayList<Blacklist_data>();
                            try {
                                items_n = (List<Blacklist_data>) read.readObject(getActivity(), KEY);
                                Log.d("Error", "Read data");
                            } catch (IOException e) {
                                Log.d("Error", "Error is " + e.toString());
                            } catch (ClassNotFoundException e) {
                                Log.d("Error", "Error is " + e.toString());
                            }
                            // Each stored entry is inserted with its number and name in saved
                            // order, then onStart rebuilds the list so the new rows appear. For
                            // example, a file saved with three rows adds three entries and shows
                            // Blacklist Loaded.
                            if (items_n.size() > 0) {
                                Database_class db = new Database_class(getActivity());
                                db.open();
                                for (int g = 0; g < items_n.size(); g++) {
                                    db.createEntry(items_n.get(g).num, items_n.get(g).nam);
                                }
                                db.close();
                                onStart();
                                Toast.makeText(getActivity(), "Blacklist Loaded", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "File is Empty", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }

                });
                builder.setCancelable(true);
                AlertDialog ad = builder.create();
                ad.show();

            }
        });

            // These views are bound here before the switch state is applied, because onStart later
            // reuses statusText and switchHint without looking them up.
            statusText = (TextView)rootView.findViewById(R.id.textView1);
            switchHint = (TextView)rootView.findViewById(R.id.textView2);
            switch1 = (Switch)rootView.findViewById(R.id.switch1);
            if (prefs.getBoolean(blockingKey, false)){                    //Check if call blocking is enabled or not
                switch1.setChecked(true);
                statusText.setText("Enable");
                switchHint.setText("Switch to Disable");
            }else {
                switch1.setChecked(false);
                statusText.setText("Disable");
                switchHint.setText("Switch to Enable");
            }
            // Each toggle is saved first, and then the CallBlocking service is started or stopped
            // to match. The labels follow the state: checked shows Enable with Switch to Disable,
            // unchecked shows Disable with Switch to Enable.
            switch1.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Switch view, boolean checked) {
                    prefs.edit().putBoolean(blockingKey, checked).commit();
                    if (checked){
                        statusText.setText("Enable");
                        switchHint.setText("Switch to Disable");
                        Intent i=new Intent(getActivity(),CallBlocking.class);
                        getActivity().startService(i);

                    }
                    else{
                        statusText.setText("Disable");
                        switchHint.setText("Switch to Enable");
                        Intent o=new Intent(getActivity(),CallBlocking.class);
                        getActivity().stopService(o);

                    }
                }
            });


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_block, menu);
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


            case R.id.clear_file:
            {
                // Asks for confirmation. Only YES deletes every row of NumberList, after which
                // onStart rebuilds the now empty list so the empty view appears.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle("Delete all");
                builder.setMessage("Are you sure you want to clear the Blacklist ?");
                builder.setCancelable(true);
                builder.setNegativeButton(
                        "NO",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("KLO", "Cancel button");
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton(
                        "YES",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                Database_class db = new Database_class(getActivity());
                                db.open();
                                db.delete_All_Row("NumberList");        //delete all rows of the database
                                Log.d("KILLI", "Deleted all rows");
                                db.close();
                                onStart();
                                Toast.makeText(getActivity(),"Cleared all records",Toast.LENGTH_SHORT).show();
                                dialog.dismiss();

                            }
                        });
                AlertDialog ad = builder.create();

                ad.show();

                break;
            }

            case R.id.add_to_file:
            {
                // Copies every row's number and name into Blacklist_data objects in cursor order,
                // closing the cursor before the database, and writes the list under KEY for Load
                // from File to read. An empty blacklist writes an empty list, which a later load
                // reports as File is Empty.
                List<Blacklist_data> items = new ArrayList<Blacklist_data>();
                Database_class db=new Database_class(getActivity());            //copy database to a ArrayList
                db.open();
                Cursor c=db.getCursor();
                for(c.moveToFirst();!c.isAfterLast();c.moveToNext())
                {
                    items.add(new Blacklist_data(c.getString(1),c.getString(2)));
                }
                c.close();
                db.close();
                try {
                    // The toast is shown only once the write has succeeded.
                    write.writeObject(getActivity(),KEY,items);         //Write the data to file
                    Log.d("Error", "Written object ");
                    Toast.makeText(getActivity(),"BlackList Saved",Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Log.d("Error","Error is "+e.toString());
                }
                break;
            }

        }
        // Returns true for every item, including any this switch does not handle.
        return true;
    }

    /**
     * Turns each blacklist cursor row into a mai_item view. newView only inflates the layout and
     * bindView fills it, so a recycled view goes through bindView alone.
     */
    private class cursorAdapter extends CursorAdapter{

        Context appContext;
        Cursor simple;
        LayoutInflater inflater;
        public cursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            this.appContext=context;
            this.simple=c;
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return inflater.inflate(R.layout.mai_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (view == null) {
                inflater.inflate(R.layout.mai_item, null);
            }
            TextView number=(TextView)view.findViewById(R.id.textView1);
            TextView name=(TextView)view.findViewById(R.id.textView2);

            // When there is no usable name, the number moves to the name line and the number line
            // is blanked. For example, number 12345 with a null name puts "12345 " in textView2
            // and "" in textView1, while with name Ann textView2 gets "Ann " and textView1 "12345
            // ".
            String num = cursor.getString(1);
            String nam = cursor.getString(2);
            if (nam==null || nam.equalsIgnoreCase("0545")) {
                name.setText(num + " ");
                number.setText("");
            } else {
                name.setText(nam + " ");
                number.setText(num + " ");
            }


        }
    }

}
