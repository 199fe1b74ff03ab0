/*
 * Checks the volume page. The volume starts at 0 with sound off and moves in steps of 10 within 0
 * to 60. Raising it from 0 turns sound on and starts the menu music. The bar shows one segment for
 * each step.
 */
package ValroZo;

import static ValroZo.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: volume in steps of 10 within 0..60; raising it from silence starts the music. */
public class VolumeTest {
    @Test
    public void stepsClampAndSoundOn() throws Exception {
        toMenu(false);
        Object player = get("unnamed.GameScreen", "player");
        // It starts at 0 because the launch chose sound off.
        assertEquals(0, get(player, "volume"));
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor("the volume page", () -> sub() == 3);
        // LEFT at 0 stays at 0 and leaves the sound off.
        press(LEFT);
        assertEquals(0, get(player, "volume"));
        assertFalse((Boolean) get(canvas(), "soundOn"));
        // One RIGHT from 0 gives 10, turns sound on and starts the menu music.
        press(RIGHT);
        assertEquals(10, get(player, "volume"));
        assertTrue("sound turns on", (Boolean) get(canvas(), "soundOn"));
        assertTrue("the menu music starts", ((boolean[]) get(player, "playing"))[0]);
        // Six more steps would make 70, which is clamped to 60.
        for (int i = 0; i < 6; i++) {
            press(RIGHT);
        }
        assertEquals(60, get(player, "volume"));
        // The bar is read from the canvas and reaches six segments at 60, so the test waits for
        // it.
        waitFor("six bar segments", () -> get(canvas(), "volumeLevel").equals(6));
        press(LEFT);
        assertEquals(50, get(player, "volume"));
        press(SOFT_RIGHT);
        waitFor("the start menu", () -> sub() == 0);
    }
}
