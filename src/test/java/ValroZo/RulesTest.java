/*
 * Tests the rules of play directly on Level objects built through the emulator's class loader. The
 * phone is started once for the whole class and left at its sound prompt, so the static game
 * screen and its player exist while no game is running. Each world comes from newWorld, and
 * monkeys are placed by hand so that only the intended contacts happen. Collisions are run by
 * calling the event handler with the hero, one step at a time.
 */
package ValroZo;

import static ValroZo.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Array;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules play rests on, run on a world of their own while the phone waits at its prompt. */
public class RulesTest {
    /**
     * Started once for all tests, because every helper reads its classes through the running
     * MIDlet's loader.
     */
    @BeforeClass
    public static void phone() throws Exception {
        start();
    }

    /**
     * Builds a world on the real canvas, runs initialize and then startStage, and clears every
     * monkey, so a test's collisions come only from the monkeys it places.
     */
    private static Object newWorld() throws Exception {
        Object w = make("unnamed.Level", canvas());
        call(w, "initialize");
        call(w, "startStage");
        clearMonkeys(w);
        return w;
    }

    /**
     * Counts the world's effects that are active and have the given variant.
     */
    private static int activeEffects(Object w, int variant) throws Exception {
        int n = 0;
        for (Object e : (Object[]) get(w, "effects")) {
            n += (Boolean) call(e, "isActive") && get(e, "variant").equals(variant) ? 1 : 0;
        }
        return n;
    }

    /**
     * An action of -1 marks a slot as free, and findFreeSlot returns the lowest free index, or -1
     * when there is none.
     */
    @Test
    public void findFreeSlotTakesTheFirstInactive() throws Exception {
        Object w = make("unnamed.Level", canvas());
        Object slots = Array.newInstance(type("unnamed.GameObject"), 3);
        for (int i = 0; i < 3; i++) {
            Object slot = make("unnamed.SpriteEffect", w);
            set(slot, "action", 0);
            Array.set(slots, i, slot);
        }
        assertEquals(-1, call("unnamed.GameScreen", "findFreeSlot", slots));
        set(Array.get(slots, 2), "action", -1);
        set(Array.get(slots, 1), "action", -1);
        // Slots 1 and 2 are both free, so the lower index, 1, is returned.
        assertEquals(1, call("unnamed.GameScreen", "findFreeSlot", slots));
    }

    @Test
    public void fallingOntoAPoleScoresAndStands() throws Exception {
        Object w = newWorld();
        Object hero = get(w, "hero"), events = get(w, "events");
        // State 6 is the fall; at x 120 there is no pole below, so the state stays 6.
        call(hero, "changeState", 6);
        set(hero, "posX", 120);
        call(events, "handleEvent", hero);
        assertEquals("no pole, no landing", 6, get(hero, "actionIndex"));
        set(hero, "posX", 184);
        // At x 184 the fall lands. The action goes to 0, 5 points are scored and one effect of
        // variant 10 starts.
        call(events, "handleEvent", hero);
        assertEquals(0, get(hero, "actionIndex"));
        assertEquals(5, get(w, "currentScore"));
        assertEquals(1, activeEffects(w, 10));
        // A further event while standing moves the panda to the pole's x of 190.
        call(events, "handleEvent", hero);
        assertEquals("standing snaps to the pole", 190, get(hero, "posX"));
    }

    @Test
    public void balloonsPop() throws Exception {
        Object w = newWorld();
        Object hero = get(w, "hero"), events = get(w, "events");
        int x = (Integer) get(hero, "posX"), y = (Integer) get(hero, "posY");
        // The monkey sits 5 to the right of and 40 below the panda, so its plain balloon, floating
        // above it, touches the panda; the pop scores 5, makes the monkey fall with action 3, and
        // gives no boost.
        Object plain = monkeyAt(w, 0, x + 5, y + 40);
        call(events, "handleEvent", hero);
        assertEquals(5, get(w, "currentScore"));
        assertEquals(3, get(plain, "actionIndex"));
        assertFalse((Boolean) get(hero, "showBar"));

        // This monkey is far away at 1000,1000, so only its balloon, spawned on the panda, can
        // touch.
        Object special = monkeyAt(w, 1, 1000, 1000);
        Object balloon = ((Object[]) get(special, "subSprites"))[1];
        // The special balloon pop adds 10, taking 5 to 15. It fills the boost bar, counts one
        // bonus, starts one effect of variant 9 and turns on the hero's aura.
        call(balloon, "spawn", 1, 3, x, y, 19, 29);
        call(events, "handleEvent", hero);
        assertFalse((Boolean) call(balloon, "isActive"));
        assertEquals(15, get(w, "currentScore"));
        assertTrue("boost", (Boolean) get(hero, "showBar"));
        assertEquals(1, get(w, "bonusCount"));
        assertEquals(get(hero, "barMax"), get(hero, "barValue"));
        assertEquals("flash", 1, activeEffects(w, 9));
        assertTrue("aura", (Boolean) call(get(hero, "effect"), "isActive"));
    }

    @Test
    public void monkeyContactKillsThePandaUnlessBoosted() throws Exception {
        Object w = newWorld();
        Object hero = get(w, "hero"), events = get(w, "events");
        int x = (Integer) get(hero, "posX"), y = (Integer) get(hero, "posY");
        set(hero, "showBar", true);
        // While boosted, contact knocks the monkey into action 4 and spares the panda.
        Object monkey = monkeyAt(w, 0, x, y);
        call(events, "handleEvent", hero);
        assertEquals(4, get(monkey, "actionIndex"));
        assertNotEquals(4, get(hero, "actionIndex"));
        set(hero, "showBar", false);
        // The first monkey is reset so that only the second one touches the panda unboosted, which
        // puts the panda into action 4.
        call(monkey, "reset");
        monkeyAt(w, 1, x, y);
        call(events, "handleEvent", hero);
        assertEquals(4, get(hero, "actionIndex"));
    }

    @Test
    public void polesAndWavesSpawnAsTheWorldGrows() throws Exception {
        Object w = newWorld();
        set(w, "spawnLevel", 3);
        // Two calls at spawn level 3 give only one active pole at x 490, so repeating the call
        // makes no duplicate.
        call(w, "spawnPoles", false);
        call(w, "spawnPoles", false);
        int poles = 0;
        for (Object pole : (Object[]) get(w, "poles")) {
            poles += (Boolean) call(pole, "isActive") && get(pole, "posX").equals(490) ? 1 : 0;
        }
        assertEquals("one new pole per level", 1, poles);
        set(w, "cameraX", 100);
        // With the camera at 100, pole 0 lies behind the view and is freed.
        call(w, "spawnPoles", false);
        assertFalse("poles left behind are freed", (Boolean) call(((Object[]) get(w, "poles"))[0], "isActive"));

        set(w, "difficulty", 2);
        // At difficulty 2 a wave puts 16 monkeys between x 210 and 319.
        call(w, "spawnWave", false);
        int ahead = 0;
        for (Object monkey : (Object[]) get(w, "enemies")) {
            if ((Boolean) call(monkey, "isActive")) {
                int mx = (Integer) get(monkey, "posX");
                assertTrue(mx >= 210 && mx < 320);
                ahead++;
            }
        }
        assertEquals(16, ahead);
        call(w, "spawnWave", false);
        set(w, "difficulty", 6);
        // Difficulty 6 switches the wave table to stage index 1.
        call(w, "spawnWave", false);
        assertEquals("the harder table from difficulty 6", 1, get(w, "stageIndex"));
    }

    @Test
    public void saveAndLoadTheHighScore() throws Exception {
        Object w = make("unnamed.Level", canvas());
        Object board = make("unnamed.SaveManager", w);
        // With no record store yet, load reports false.
        assertFalse("no record store yet", (Boolean) call(board, "load"));
        set(w, "highScore", 42);
        assertTrue((Boolean) call(board, "save"));
        set(w, "highScore", 7);
        assertTrue((Boolean) call(board, "save"));
        set(w, "highScore", 0);
        // Each save overwrites the last, so 7 is read back even though 42 was saved first.
        assertTrue((Boolean) call(board, "load"));
        assertEquals(7, get(w, "highScore"));
    }

    @Test
    public void volumeIsClampedAndKeptOnlyForSlotsWithAControl() throws Exception {
        Object player = get("unnamed.GameScreen", "player");
        // 75 is clamped down to 60, and -5 up to 0.
        call(player, "setVolume", 0, 75);
        assertEquals(60, get(player, "volume"));
        call(player, "setVolume", 1, -5);
        assertEquals(0, get(player, "volume"));
        // Slot 2 keeps no volume, so the 0 from the last call stays instead of 30.
        call(player, "setVolume", 2, 30);
        assertEquals(0, get(player, "volume"));
    }
}
