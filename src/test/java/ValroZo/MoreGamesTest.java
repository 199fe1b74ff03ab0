package ValroZo;

import static ValroZo.Phone.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

/** Job 9: the more-games page goes back, or asks the phone to open the portal and ends. */
public class MoreGamesTest {
    @Test
    public void backOrOpenPortalAndEnd() throws Exception {
        List<String> asked = requests();
        toMenu(false);
        // Two presses up from entry 0 wrap to entry 5, the more-games page.
        press(UP);
        press(UP);
        press(FIRE);
        waitFor("the more-games page", () -> sub() == 13);
        press(SOFT_RIGHT);
        waitFor("the start menu", () -> sub() == 0);
        press(UP);
        press(UP);
        press(FIRE);
        waitFor("the more-games page", () -> sub() == 13);
        // Fire here asks for the portal and ends the game loop.
        press(FIRE);
        assertPortalOpenedAndEnded(asked);
    }
}
