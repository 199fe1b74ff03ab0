/*
 * Hides the game canvas behind a plain Form, as an incoming call would, and checks that play
 * pauses and the game music flag clears. Showing the canvas again keeps the pause in place. Only a
 * key press brings back play and the music.
 */
package ValroZo;

import static ValroZo.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Job 11: hiding the canvas pauses play and stops the music; any key resumes it. */
public class PauseTest {
    @Test
    public void hideStopsMusicAndAnyKeyResumes() throws Exception {
        toMenu(true);
        toPlay();
        clearMonkeys(world());
        // The player is a static field of the game screen; playing[1] is the game music flag.
        Object player = get("unnamed.GameScreen", "player");
        assertTrue(((boolean[]) get(player, "playing"))[1]);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Displayable game = display.getCurrent();
        // Making a Form current hides the canvas, which is what triggers the pause.
        display.setCurrent(new Form("call"));
        waitFor("the pause", () -> screen() == 5);
        assertFalse("the music stops", ((boolean[]) get(player, "playing"))[1]);
        display.setCurrent(game);
        // Gives the canvas time to show again, so the next line proves that showing it alone does
        // not resume play.
        Thread.sleep(300);
        assertEquals(5, screen());
        // Any key resumes play; DOWN is used here.
        press(DOWN);
        waitFor("play again", () -> screen() == 4 && mode() == 0);
        assertTrue("the game music plays again", ((boolean[]) get(player, "playing"))[1]);
    }
}
