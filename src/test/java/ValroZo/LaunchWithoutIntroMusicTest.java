package ValroZo;

import static ValroZo.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Job 1 when the intro music could not be loaded: the intro runs silent to the title. */
public class LaunchWithoutIntroMusicTest {
    @Test
    public void introEndsCleanlyWithNoPlayer() throws Exception {
        start();
        set("unnamed.SplashScreen", "music", null);
        ByteArrayOutputStream printed = errors();
        waitFor("the sound prompt", () -> !(Boolean) get("unnamed.SplashScreen", "showLogo"));
        press(SOFT_LEFT);
        waitFor("the title", () -> screen() == 2);
        // Any exception the game prints would land on standard error, so nothing may be there.
        assertEquals("", printed.toString());
    }
}
