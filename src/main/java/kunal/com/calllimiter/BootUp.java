/*
 * Starts the CallBlocking service when a broadcast arrives and the "Blocking" flag in "MYPREFS" is
 * true. It does not check the intent's action, so any broadcast delivered here has the same
 * effect.
 */
package kunal.com.calllimiter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootUp extends BroadcastReceiver
{
	private final String blockingPrefKey;
	public BootUp()
	{
		blockingPrefKey = "Blocking";
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences prefs = context.getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
		boolean  blockValue = prefs.getBoolean(blockingPrefKey, false);
		if(blockValue == true)
		{
			Intent i = new Intent(context, CallBlocking.class);
			context.startService(i);
		}
	}
}
