/*
 * Runs as a foreground service that ends the current call once a time limit read from the
 * "MYPREFS" preferences has passed. onCreate registers the Notif receiver, shows an ongoing
 * notification whose tap broadcasts "android.action.HELL", and toasts the limit. onStartCommand
 * then posts a delayed task on the shared handler that ends the call through reflection and stops
 * the service. A notification tap stops the service through Notif, and onDestroy clears the posted
 * tasks and unregisters the receiver, so the registration here and its removal there must stay
 * paired.
 */
package kunal.com.calllimiter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class AutoHangup extends Service {
	 SharedPreferences prefs;
	  final Context context = this;
	  /**
	   * Notification id passed to startForeground, tying the ongoing notification to the service's
	   * foreground state.
	   */
	  public final int id_ = 8797;
	  /**
	   * Keys for the limit in "MYPREFS"; a missing minutes value reads as 5 and missing seconds as
	   * 0, so the default limit is 300 seconds.
	   */
	  public static final String SEC = "seconds";
	  public static final String MIN = "minutes";
	  /**
	   * Only setIsRunning writes this flag inside this class.
	   */
	  public static boolean isRunning = false;
	  Handler mhandler;
	  public static final String INC = "incoming"; 
	  public static final String RUN = "running";
	  Notif notif;
	 
@Override
public IBinder onBind(Intent intent) 
{
	// Binding throws, so the service can be used only through start calls.
	throw new UnsupportedOperationException("Not yet implemented");
}
	 
public static boolean isRunning() {
		return isRunning;
	}

public static void setIsRunning(boolean newRunningState)
{
	isRunning = newRunningState;
}

public void onCreate()
{
	super.onCreate();
	prefs = context.getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
	mhandler = new Handler();
	int min = prefs.getInt(MIN, 5);
	int sec = prefs.getInt(SEC, 0);
	Log.d("JKL", "Min is "+min + " sec is "+sec);
	long total = (min*60)+sec;
	notif = new Notif();
	// The notification's PendingIntent below broadcasts this same action, which is how a tap
	// reaches notif.
	IntentFilter cancelFilter = new IntentFilter("android.action.HELL");
	
	context.registerReceiver(notif, cancelFilter);
	Log.d("Serv","service is created");
	NotificationManager mNotifyMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
	mBuilder.setContentTitle("Call Limiter");
	mBuilder.setContentText("Tap to cancel Auto-Hangup");
	mBuilder.setAutoCancel(false);
	mBuilder.setOngoing(true);
	
	Intent cancelIntent = new Intent("android.action.HELL");
	// Request code 0 with FLAG_UPDATE_CURRENT gives one shared PendingIntent for this action
	// across service starts.
	PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    mBuilder.setContentIntent(pendingIntent);
	mBuilder.setSmallIcon(R.drawable.limiter);
	Notification notification= mBuilder.build();
	// A zero minute value shows only seconds; otherwise the whole minutes and any seconds left,
	// so 1 minute 30 seconds shows as "1 minutes 30 seconds".
	if(min==0)
{
	Toast.makeText(this, "Call will be disconnected after "+total+" seconds", Toast.LENGTH_LONG).show();

}
	else
	{
		Toast.makeText(this, "Call will be disconnected after "+(total/60)+" minutes"+(total%60==0 ? "" : " "+(total%60)+" seconds"), Toast.LENGTH_LONG).show();	
	}
	// The built notification stays shown under id_ until the service stops.
	startForeground(id_, notification); 
}

public int onStartCommand(Intent intent, int flags, int startId)
{
	Log.d("Serv","service is running");
	prefs = context.getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
	int min = prefs.getInt(MIN, 5);
	int sec = prefs.getInt(SEC, 0);
	Log.d("JKL", "Min is "+min + " sec is "+sec);
	// Each start command reads the limit again and schedules its own hangup, on the one handler
	// made in onCreate, so onDestroy drops them all.
	long total = (min*60)+sec;
	// With the defaults of 5 minutes and 0 seconds, total is 300 and the delay is 300000 ms.
	mhandler.postDelayed(new Runnable(){
		@Override
		public void run()
		{
			try
			{
		      Log.d("Persistent","Inside CallStatechanged inisde try menu_schedule");
		      // End the call through the hidden ITelephony interface
		      TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		      Class c = Class.forName(telephonyManager.getClass().getName());
		      @SuppressWarnings("rawtypes")
				Method m = c.getDeclaredMethod("getITelephony");
		      m.setAccessible(true);
		      ITelephony telephonyService = (ITelephony) m.invoke(telephonyManager);
		      telephonyService.endCall();
		      // Reached only after endCall returns; on any exception the service keeps running
		      // with its notification.
		      AutoHangup.this.stopSelf();
			}
			catch(Exception e)
			{
			Log.d("Persistence","error is "+e.getMessage());
			}
		
}}, 1000*total);
	// START_STICKY lets the system restart the service after it is killed, which runs this method
	// again and schedules a new hangup.
	return START_STICKY;
}
	
public void onDestroy()
{
	super.onDestroy();
	// Drops every pending hangup so none fires after a stop from the notification.
	mhandler.removeCallbacksAndMessages(null);
	unregisterReceiver(notif);
	Log.d("Serv","service is destroyed");
}
		
class Notif extends BroadcastReceiver
{
	@Override
	public void onReceive(Context c, Intent intent)
	{

		// Runs when the notification is tapped; it stops the service without ending the call.
		AutoHangup.this.stopSelf();
		
	}
}
		
}
