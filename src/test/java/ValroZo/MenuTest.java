/*
 * Checks that the start-menu cursor wraps across the seven entries and that entries 1 and 2 open
 * the high-score and volume pages.
 */
package ValroZo;

import static ValroZo.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 2: title, then the seven-entry start menu. */
public class MenuTest {
    @Test
    public void cursorWrapsAndEntriesOpen() throws Exception {
        toMenu(false);
        assertEquals(0, get("unnamed.GameScreen", "cursor"));
        // UP from entry 0 wraps to entry 6, and DOWN from 6 wraps back to 0.
        press(UP);
        assertEquals(6, get("unnamed.GameScreen", "cursor"));
        press(DOWN);
        assertEquals(0, get("unnamed.GameScreen", "cursor"));
        press(DOWN);
        // SOFT_LEFT selects like FIRE, here on entry 1.
        press(SOFT_LEFT);
        waitFor("the high-score page", () -> sub() == 8);
        press(SOFT_RIGHT);
        waitFor("the start menu", () -> sub() == 0);
        // Going back resets the cursor to entry 0, so two DOWN presses reach entry 2.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor("the volume page", () -> sub() == 3);
    }
}
