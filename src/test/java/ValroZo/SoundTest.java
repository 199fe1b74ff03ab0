/*
 * Checks each sound flag in the player's playing array. The menu music plays at the menu, the game
 * music replaces it in play, and the jump sound starts on a jump. The special balloon's sound
 * starts when a special balloon is popped.
 */
package ValroZo;

import static ValroZo.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 12: menu music, game music, the jump sound and the special balloon's sound. */
public class SoundTest {
    @Test
    public void eachTrackPlaysWhereItBelongs() throws Exception {
        toMenu(true);
        Object player = get("unnamed.GameScreen", "player");
        // The test holds the array itself, so later checks see the player's updates as long as the
        // field is not replaced.
        boolean[] playing = (boolean[]) get(player, "playing");
        assertTrue("menu music", playing[0]);
        toPlay();
        assertFalse(playing[0]);
        assertTrue("game music", playing[1]);
        Object w = world();
        clearMonkeys(w);
        waitFor("the slide", () -> heroAction() == 1);
        press(FIRE);
        waitFor("the jump", () -> heroAction() == 5);
        assertTrue("jump sound", playing[2]);
        waitFor("the landing", () -> heroAction() == 0);
        waitFor("the slide", () -> heroAction() == 1);
        // STAR stops the slide, so the panda stays put for the balloon.
        press(STAR);
        clearMonkeys(w);
        // The monkey is placed far away so that only its balloon, spawned on the panda, touches
        // it.
        Object monkey = monkeyAt(w, 0, 1000, 1000);
        int x = (Integer) get(hero(), "posX"), y = (Integer) get(hero(), "posY");
        call(((Object[]) get(monkey, "subSprites"))[1], "spawn", 0, 3, x, y, 19, 29);
        // The boost bar shows only after a special balloon pops, so it marks the moment to check
        // the sound.
        waitFor("the special balloon to pop", () -> (Boolean) get(hero(), "showBar"));
        assertTrue("special balloon sound", playing[3]);
    }
}
