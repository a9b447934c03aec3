/*
 * Checks that the main screen opens with two tabs, BLACKLIST then AUTO HANGUP, and that the first
 * tab's MainFragblock view holds a material Switch and a visible floating button.
 */
package kunal.com.calllimiter;

import android.support.design.widget.TabLayout;

import com.rey.material.widget.Switch;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start. */
public class MainActivityTest extends AppTest {

    @Test
    public void startsWithTheBlacklistAndAutoHangupTabs() {
        MainActivity main = startApp().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("BLACKLIST", tabs.getTabAt(0).getText());
        assertEquals("AUTO HANGUP", tabs.getTabAt(1).getText());
        // The check goes by class, so a plain Android Switch at switch1 would fail it.
        assertTrue(fragment(main, MainFragblock.class).getView().findViewById(R.id.switch1) instanceof Switch);
        assertTrue(fragment(main, MainFragblock.class).getView().findViewById(R.id.fab1).isShown());
    }
}
