/*
 * Receives broadcasts and ignores them, since onReceive has an empty body.
 */
package kunal.com.calllimiter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangeReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
    }


}
