/*
 * Drives the start menu's exit entry: backing out of the exit confirm once, then confirming it,
 * checking that the more-games page shows while the game loop is still running, and that FIRE
 * there asks the phone for the portal and ends the loop.
 */
package ValroZo;

import static ValroZo.Phone.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

/** Job 10: exit confirm, then the more-games page, then the portal and the end. */
public class ExitTest {
    @Test
    public void confirmThenMoreGamesThenPortal() throws Exception {
        List<String> asked = requests();
        toMenu(false);
        // UP from the first entry wraps the cursor to the last one, the exit entry.
        press(UP);
        press(FIRE);
        waitFor("the exit confirm", () -> sub() == 6);
        press(SOFT_RIGHT);
        waitFor("the start menu", () -> sub() == 0);
        press(UP);
        // SOFT_LEFT selects the entry just as FIRE does.
        press(SOFT_LEFT);
        waitFor("the exit confirm", () -> sub() == 6);
        press(FIRE);
        assertTrue("the more-games page", (Boolean) get("unnamed.GameScreen", "showMoreGames"));
        assertTrue((Boolean) get("unnamed.GameScreen", "running"));
        press(FIRE);
        assertPortalOpenedAndEnded(asked);
    }
}
