// Stand-in for the phone's hidden telephony interface, which the app reaches through
// TelephonyManager's getITelephony(). SDK 35's copy has no endCall, so the project declares its
// own; phone.PhoneShadow hands back an implementation under Robolectric.
package com.android.internal.telephony;

public interface ITelephony {
    /** Ends the current call; true when there was one to end. */
    boolean endCall();
}
