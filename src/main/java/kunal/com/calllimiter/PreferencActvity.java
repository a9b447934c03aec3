package kunal.com.calllimiter;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings, kept in the default shared preferences: "notification" (CallBlocking) and "incoming"
 * (Camie, Outgoing), with entries that open Blocking_Settings and the Whitelist list.
 */
public class PreferencActvity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
