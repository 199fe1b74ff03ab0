package ValroZo;

import static ValroZo.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 6: the high score is saved when a game ends, read back at launch and shown on entry 1. */
public class HighScoreTest {
    @Test
    public void savedAtGameEndAndReadBack() throws Exception {
        toMenu(false);
        toPlay();
        Object w = world();
        popThenMeetMonkey(w, 5);
        press(FIRE);
        waitFor("the play-again screen", () -> mode() == 4);

        set(w, "highScore", 0);
        // A new SaveManager loads the stored score, as at launch.
        make("unnamed.SaveManager", w);
        assertEquals("a new launch reads the saved score", 5, get(w, "highScore"));
        set(w, "highScore", 0);
        press(SOFT_RIGHT);
        waitFor("the start menu", () -> screen() == 3 && sub() == 0);
        press(DOWN);
        press(FIRE);
        waitFor("the high-score page", () -> sub() == 8);
        assertEquals(5, get(w, "highScore"));
    }
}
