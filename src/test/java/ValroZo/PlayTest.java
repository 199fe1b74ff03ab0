/*
 * Plays one short game through. A jump lands on the next pole for 5 points, and a balloon pop
 * brings the score to 10. Running into a monkey then shows the score panel, and two FIRE presses
 * start a new game.
 */
package ValroZo;

import static ValroZo.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 4: slide, jump, land, pop a balloon, die, score panel, play again. */
public class PlayTest {
    @Test
    public void jumpLandPopDieAndPlayAgain() throws Exception {
        toMenu(false);
        toPlay();
        Object w = world();
        clearMonkeys(w);
        waitFor("the slide", () -> heroAction() == 1);
        // FIRE during the slide starts the jump.
        press(FIRE);
        waitFor("the landing", () -> heroAction() == 0 && get(w, "currentScore").equals(5));
        // The next pole stands at x 190, and standing snaps the panda onto it.
        waitFor("the panda to stand on the next pole", () -> get(hero(), "posX").equals(190));
        assertEquals("each landing spawns the next pole", 3, get(w, "spawnLevel"));
        assertEquals("each jump spawns the next wave", 2, get(w, "difficulty"));

        // The pop adds 5 to the 5 from the landing, so the score reaches 10.
        Object popped = popThenMeetMonkey(w, 10);
        assertEquals("its monkey falls", 3, get(popped, "actionIndex"));
        assertEquals(10, get(w, "highScore"));
        // FIRE on the score panel moves on to the play-again screen, and a second FIRE starts a
        // new game.
        press(FIRE);
        waitFor("the play-again screen", () -> mode() == 4);
        press(FIRE);
        // A new game puts the panda back at x 40 with a score of 0.
        waitFor("a new game", () -> screen() == 4 && mode() == 0 && heroAction() <= 1
                && get(hero(), "posX").equals(40) && get(w, "currentScore").equals(0));
    }
}
