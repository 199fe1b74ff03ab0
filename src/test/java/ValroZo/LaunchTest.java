/*
 * Follows a launch through the logo, the sound prompt with music chosen, and the title, then waits
 * until the intro animation moves on.
 */
package ValroZo;

import static ValroZo.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class LaunchTest {
    @Test
    public void logoSoundPromptIntroAndTitle() throws Exception {
        start();
        assertTrue((Boolean) get("unnamed.SplashScreen", "showLogo"));
        waitFor("the sound prompt", () -> !(Boolean) get("unnamed.SplashScreen", "showLogo"));
        // Only the soft keys answer the prompt, so FIRE must leave it showing.
        press(FIRE);
        assertTrue("other keys are ignored at the prompt", (Boolean) get("unnamed.SplashScreen", "showSound"));
        // SOFT_LEFT chooses sound on.
        press(SOFT_LEFT);
        assertTrue((Boolean) get("unnamed.SplashScreen", "musicOn"));
        waitFor("the title", () -> screen() == 2);
        assertEquals(34, get("unnamed.SplashScreen", "animIndex"));
        assertTrue((Boolean) get(canvas(), "soundOn"));
        // Records the intro tick and waits for it to grow, which shows the title animation keeps
        // running.
        int tick = (Integer) get(canvas(), "introTick");
        waitFor("the panda to drop in", () -> (Integer) get(canvas(), "introTick") > tick);
    }
}
