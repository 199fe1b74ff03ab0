/*
 * Checks that the story panel pages two rows at a time. FIRE shows the second row of a page, and
 * after the page is done FIRE turns to the next. It then presses through the story and watches for
 * the loading screen and the zoom-in before play begins.
 */
package ValroZo;

import static ValroZo.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 3: the story panel pages two rows at a time, then loading and the zoom lead into play. */
public class StoryTest {
    @Test
    public void storyPagesThenLoadingThenPlay() throws Exception {
        toMenu(false);
        press(FIRE);
        // Waits for more than four lines, so the story has at least one more page to turn to.
        waitFor("the story panel", () -> sub() == 1 && (Integer) get("unnamed.GameScreen", "lineCount") > 4);
        press(FIRE);
        // The first FIRE brings up the page's second row, so the line index becomes 1.
        assertEquals("the first press shows the page's second row", 1, get("unnamed.GameScreen", "lineIndex"));
        waitFor("the page to be done", () -> (Boolean) get("unnamed.GameScreen", "pageDone"));
        assertEquals(0, get("unnamed.GameScreen", "pageIndex"));
        // Once the page is done, FIRE turns to page 1.
        press(FIRE);
        assertEquals(1, get("unnamed.GameScreen", "pageIndex"));
        boolean loading = false, zoom = false;
        // Presses FIRE at most 40 times, stopping as soon as the story screen is left.
        for (int i = 0; i < 40 && screen() == 3; i++) {
            press(FIRE);
        }
        // Polls every 20 ms, faster than waitFor's 50 ms, so the brief loading screen (6) and zoom
        // mode (1) are caught.
        long end = System.currentTimeMillis() + 60000;
        while (!(screen() == 4 && mode() == 0) && System.currentTimeMillis() < end) {
            loading |= screen() == 6;
            zoom |= screen() == 4 && mode() == 1;
            Thread.sleep(20);
        }
        assertTrue("the loading screen showed", loading);
        assertTrue("the game image zoomed in", zoom);
        waitFor("play", () -> screen() == 4 && mode() == 0 && heroAction() <= 1);
    }
}
