// Stand-in for the phone's telephony under Robolectric. Robolectric's own TelephonyManager shadow
// keeps the network country and the call state; this one adds the hidden static getITelephony(),
// whose endCall() ends the current call: the call state goes back to idle, and endedCalls counts
// it. Runs and tests name it among the shadows in robolectric.properties, and set the count back
// to 0 where they set up the phone.
package phone;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;

@Implements(TelephonyManager.class)
public class PhoneShadow extends ShadowTelephonyManager {
    /** The calls ended through endCall since the phone was set up. */
    public static int endedCalls;

    @Implementation
    protected static ITelephony getITelephony() {
        return new ITelephony() {
            @Override
            public boolean endCall() {
                TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
                if (phone.getCallState() == TelephonyManager.CALL_STATE_IDLE)
                    return false;
                endedCalls++;
                ((ShadowTelephonyManager) Shadow.extract(phone)).setCallState(TelephonyManager.CALL_STATE_IDLE);
                return true;
            }
        };
    }
}
