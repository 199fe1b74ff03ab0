/*
 * Checks the four-entry in-game menu. Opening it writes the current high score to the Panda record
 * store, and the test reads that back as an int from record 1. It then checks continue, the three
 * pages the other entries open, and the confirm page that leads back to the start menu.
 */
package ValroZo;

import static ValroZo.Phone.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 5: the in-game menu's four entries; opening it saves the high score. */
public class InGameMenuTest {
    @Test
    public void fourEntriesAndSave() throws Exception {
        toMenu(false);
        toPlay();
        // Clearing the monkeys keeps a collision from ending the game while the test is in the
        // menu.
        clearMonkeys(world());
        set(world(), "highScore", 35);
        press(SOFT_RIGHT);
        waitFor("the in-game menu", () -> mode() == 2);
        RecordStore store = RecordStore.openRecordStore("Panda", false);
        // The record is read as one four-byte big-endian int.
        assertEquals(35, new DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1))).readInt());
        press(UP);
        // UP from the first entry wraps to the last of the four, index 3.
        assertEquals(3, get("unnamed.GameScreen", "cursor"));
        press(DOWN);
        press(FIRE);
        waitFor("continue", () -> mode() == 0);
        press(SOFT_RIGHT);
        waitFor("the in-game menu", () -> mode() == 2);
        // Entries 1 to 3 open stages 3, 4 and 6. Each pass counts DOWN presses from the top, so
        // the test expects going back to leave the cursor on the first entry.
        int[] pages = {3, 4, 6};
        for (int entry = 1; entry <= 3; entry++) {
            for (int i = 0; i < entry; i++) {
                press(DOWN);
            }
            press(FIRE);
            int page = pages[entry - 1];
            waitFor("entry " + entry, () -> get("unnamed.GameScreen", "stage").equals(page));
            press(SOFT_RIGHT);
            waitFor("the menu again", () -> get("unnamed.GameScreen", "stage").equals(0));
        }
        // UP from the first entry wraps to the last one, which opens the confirm page; FIRE there
        // goes back to the start menu.
        press(UP);
        press(FIRE);
        waitFor("the confirm page", () -> get("unnamed.GameScreen", "stage").equals(6));
        press(FIRE);
        waitFor("the start menu", () -> screen() == 3 && sub() == 0);
    }
}
