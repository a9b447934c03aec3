package kunal.com.calllimiter;

/**
 * A phone number row of the call log. Calllog keeps a list of them that nothing fills yet.
 */
public class Data_Ph {
}
