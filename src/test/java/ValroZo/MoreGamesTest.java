package ValroZo;

import static ValroZo.Phone.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Job 9: the more-games page goes back, or asks the phone to open the portal and ends. */
public class MoreGamesTest {
    @Test
    public void backOrOpenPortalAndEnd() throws Exception {
        List<String> asked = new ArrayList<String>();
        Message.addListener((level, title, text, e) -> asked.add(title + text));
        toMenu(false);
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
        press(FIRE);
        waitFor("the portal request", () -> asked.toString().contains("http://portal.example/gamecms/go/jpgd"));
        waitFor("the game loop to end", () -> !(Boolean) get("unnamed.GameScreen", "running"));
    }
}
