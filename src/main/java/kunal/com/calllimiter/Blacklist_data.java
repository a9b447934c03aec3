/*
 * Holds a phone number and a name together as one serializable value.
 */
package kunal.com.calllimiter;

import java.io.Serializable;

public class Blacklist_data implements Serializable
{
String num;
String nam;

public Blacklist_data(String number, String nam)
{
this.num=number;
this.nam=nam;
}

}
