/*
 * Shows the device's contacts as a list of ticked or unticked rows and, when the import button is
 * pressed, writes every ticked row to a table through Database_class. getContacts reads contacts
 * on a worker thread into the shared items list. It then posts to a Handler on the main thread,
 * which binds the adapter and closes the progress dialog. The adapter shows items and flips each
 * row's checked flag when its box changes. The import click later reads those same flags.
 */
package kunal.com.calllimiter;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lets the user tick device contacts and copies the ticked ones into the Specific, Exclude,
 * Whitelist or blacklist table, chosen by the "HELL" extra.
 */
public class Contacts_SE extends AppCompatActivity {
    static Cursor cachedCursor;
    /**
     * Static, so it holds the value from the most recent onCreate; the import click reads it at
     * click time.
     */
    static int extra;
    List<Data> results;
    /**
     * Filled by the worker thread in getContacts and then shared, as the same list object, with
     * the adapter and the import loop.
     */
    List<Data> items;
    Handler last;
    adapter listAdapter;
    ListView listView;
    Button importButton;
    Toolbar toolbar;
    Internal read;
    Internal write;
    final Context context = this;
    private static final String KEY = "key_contacts";
    static boolean enabled = true;
    int currentOrientation;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Lifecycle overrides here only add a log line under the tag "Error" after calling super.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("Error", "Inside ON stop");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("Error", "Inside ON Destroy");
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Error", "Inside ON Pause");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Error", "Inside ON Resume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Error", "Inside ON start");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy read the fontPath attribute on views as
        // layouts are inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default font before setContentView so the layout inflated below already picks
        // it up.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("eurof.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        Log.d("Error", "Inside ON Create");
        setContentView(R.layout.cantacts);
        // Set toolbar as ActionBar holder
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Initializing Button
        importButton = (Button) findViewById(R.id.button2);
        Button cancelButton = (Button) findViewById(R.id.button1);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Initializing ListView
        listView = (ListView) findViewById(R.id.listView1);
        items = new ArrayList<>();
        results = new ArrayList<>();
        // The launching intent must carry extras with "HELL". 1 means Specific, 2 Exclude, 3
        // Whitelist and 4 the blacklist; any other value makes the import button write nothing.
        extra = getIntent().getExtras().getInt("HELL");
        // This adapter is not attached to the list; the list view gets its adapter only in the
        // Handler once loading finishes.
        listAdapter = new adapter(this, items);
        listView.setFastScrollEnabled(true);
        listView.setFastScrollAlwaysVisible(true);
       getContacts();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("The", "inside on click listener");
                // Each ticked row opens its own Database_class, inserts, and closes it. Every
                // target table has a UNIQUE number column and the inserts use CONFLICT_REPLACE.
                // Importing a number already present therefore replaces that row, with a new _id,
                // instead of failing.
                for (int i=0; i<items.size();i++) {
                    if (items.get(i).isChecked()) {
                        Log.d("The", "IT is checked");

                        if (extra == 1) {
                            Log.d("The", "Entered into database num" + " Specific is " + items.get(i).getNumber() + " name is " + items.get(i).getName());
                            Database_class entry = new Database_class(context);
                            entry.open();
                            entry.createEntry_specific(items.get(i).getNumber(), items.get(i).getName());
                            entry.close();
                            Log.d("LOOP", "value entered in databse is " + items.get(i).getNumber() + " and name is " + items.get(i).getName());
                        } else if (extra == 2) {
                            Log.d("DFS", "Entered into database num" + " Exclude is " + items.get(i).getNumber() + " name is " + items.get(i).getName());
                            Database_class ene = new Database_class(context);
                            ene.open();
                            ene.createEntry_exclude(items.get(i).getNumber(), items.get(i).getName());
                            ene.close();
                        } else if (extra == 3) {
                            Log.d("DFS", "Entered into database num" + " Exclude is " + items.get(i).getNumber() + " name is " + items.get(i).getName());
                            Database_class ene = new Database_class(context);
                            ene.open();
                            ene.createEntry_whitelist(items.get(i).getNumber(), items.get(i).getName());
                            ene.close();
                        } else if (extra == 4) {
                            Database_class ene = new Database_class(context);
                            ene.open();
                            // createEntry writes to the NumberList table, the one isBlacklisted
                            // searches.
                            ene.createEntry(items.get(i).getNumber(), items.get(i).getName());
                            ene.close();
                        }
                    }
                }
                // Leaves the screen with the slide-out transition after all inserts have run.
                onBackPressed();
            }
        });
    }
    private void getContacts()
    {
      // The last argument makes the dialog non-cancelable, so the list cannot be used until the
      // worker reports back.
      final ProgressDialog progDailog = ProgressDialog.show(
                this,"Reading Contacts","Please Wait", false, false);
        // A no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread. handleMessage can therefore touch views, which the worker thread must not.
        final Handler progressHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Built over the same items list the worker has just finished filling; the message
                // carries no data.
                listAdapter = new adapter(context, items);
                listView.setAdapter(listAdapter);
                progDailog.dismiss();
            }
        };

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ContentResolver cr = getContentResolver();
                Cursor cur = cr.query(
                    ContactsContract.Contacts.CONTENT_URI, null, null, null,
                    ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");
                if (cur.getCount() > 0)
                {
                    while (cur.moveToNext())
                    {
                        String id = cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME));

                        // HAS_PHONE_NUMBER holds a count-like flag as text; contacts with zero are
                        // skipped without a phone query.
                        if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0)
                        {
                            // One extra query per contact, bound to its _ID, returning every phone
                            // row of that contact.
                            Cursor pCur = cr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{id}, null);
                            while (pCur.moveToNext())
                            {
                               // Hyphens and whitespace are stripped first. For example, "+91
                               // 98765-43210" becomes "+919876543210" with 13 characters, and the
                               // last ten, "9876543210", are kept. A bare ten-digit number fails
                               // the length test and adds no row. A contact with several
                               // qualifying numbers gives one row each.
                               String number = pCur.getString(pCur.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[\\-\\s]","");
                                if (number.length()>10) {
                                    Log.d("Strong", "length is " + number.length());
                                    items.add(new Data(number.substring(number.length()-10,number.length()), name));
                            }
                            }
                            pCur.close();
                        }
                    }
                }
                cur.close();
                // Sent only after both cursors are closed and the list is complete; the what value
                // 0 is not read.
                progressHandler.sendEmptyMessage(0);
            }
        }).start();
    }


    /**
     * One list row; checked starts false and is changed only through the adapter's checkbox
     * listener.
     */
    private class Data {
        String number;
        String name;
        boolean checked = false;

        public Data(String number, String name) {
            this.number = number;
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * Caches the three view lookups of a con_item row; it is stored as the row view's tag so
     * recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView number;
        TextView name;
        CheckBox checkBox;

        public ViewHolder(View v) {
            number = (TextView) v.findViewById(R.id.textView2);
            name = (TextView) v.findViewById(R.id.textView1);
            checkBox = (CheckBox) v.findViewById(R.id.checkBox1);
        }
    }



    /**
     * Binds rows to views and supplies fast-scroll sections; getItemId returns 0 for every
     * position.
     */
    private class adapter extends BaseAdapter implements SectionIndexer {

        List<Data> items;
        Context context;
        LayoutInflater inflater;

        public adapter(Context context, List<Data> items) {
            this.items = items;
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public Data getProduct(int position) {
            return (Data) getItem(position);
        }
        /**
         * A single listener shared by every row; it finds its row from the position stored in the
         * checkbox tag, not from captured state.
         */
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getProduct((Integer) buttonView.getTag()).setChecked(isChecked);
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Data item = items.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.con_item, parent,
                        false);
                holder = new ViewHolder(convertView);
                // A fresh row gets its holder stored as the tag; the next line then reads it back
                // for both fresh and recycled rows.
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            // Concatenating with an empty string turns a null name into the text "null" instead of
            // throwing.
            holder.name.setText("" + item.name);
            holder.number.setText("" + item.number);
            holder.checkBox.setOnCheckedChangeListener(listener);
            // The tag must be updated before setChecked below. setChecked can fire the listener on
            // a recycled box, and with the old tag it would write this item's state into the
            // previous item's flag.
            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(item.isChecked());



            return convertView;
        }

        @Override
        public Object[] getSections() {
            // One section per item, not per letter: names "alice", "Bob" give sections "A", "B".
            String[] sections = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                sections[i] = String.valueOf(items.get(i).getName().charAt(0)).toUpperCase();
            }
            return sections;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Data does not override equals, so indexOf finds the same object and returns
            // sectionIndex itself; section i maps to position i.
            return items.indexOf(items.get(sectionIndex));
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position reports section 0.
            return 0;
        }

    }

    // Go back to Home Activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home arrow is handled; true is returned for any item, so it is
        // treated as consumed.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        // The default back behaviour is run first; finish and the slide transition follow so this
        // exit matches the home-arrow exit.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
