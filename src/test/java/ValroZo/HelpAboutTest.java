/*
 * Checks that Help and About scroll within their text and return to the start menu.
 */
package ValroZo;

import static ValroZo.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 8: Help and About scroll within their wrapped text and go back. */
public class HelpAboutTest {
    @Test
    public void scrollWithinTheTextAndBack() throws Exception {
        toMenu(false);
        // Three DOWN presses from the first entry reach the help entry.
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor("help", () -> sub() == 4);
        // The largest offset is the line count minus the lines that fit; for example, 20 lines
        // with 8 visible give 12.
        int last = ((String[]) get("unnamed.GameScreen", "lines")).length - (Integer) get(canvas(), "visibleLines");
        assertTrue("the help text needs scrolling", last > 0);
        // UP at the top leaves the offset at 0, so it never goes below the first line.
        press(UP);
        assertEquals(0, get(canvas(), "lineOffset"));
        // The loop presses DOWN one time more than needed, so the extra press checks that the
        // offset stops at the largest value.
        for (int i = 0; i <= last; i++) {
            press(DOWN);
        }
        assertEquals(last, get(canvas(), "lineOffset"));
        press(UP);
        assertEquals(last - 1, get(canvas(), "lineOffset"));
        press(SOFT_RIGHT);
        waitFor("the start menu", () -> sub() == 0);

        // Going back puts the cursor on the first entry, so three UP presses wrap to the last
        // entry and then step up to About.
        for (int i = 0; i < 3; i++) {
            press(UP);
        }
        press(FIRE);
        waitFor("about", () -> sub() == 5);
        String[] credits = (String[]) get("unnamed.GameScreen", "creditLines");
        int shown = (Integer) get(canvas(), "creditVisible");
        assertTrue(shown > 0 && shown <= credits.length);
        press(DOWN);
        press(DOWN);
        int offset = (Integer) get(canvas(), "creditOffset");
        // After scrolling, the visible window must still lie inside the credit lines.
        assertTrue(offset >= 0 && offset + shown <= credits.length);
        press(SOFT_RIGHT);
        waitFor("the start menu", () -> sub() == 0);
    }
}
