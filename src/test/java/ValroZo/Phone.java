package ValroZo;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Runs the game in MicroEmulator inside the test JVM, as the phone does. The game's classes live
 * in the emulator's MIDlet class loader, so their state is read by name through that loader.
 */
public final class Phone {
    /**
     * Codes passed straight to keyPressed: the soft keys are negative, the rest are keypad
     * characters.
     */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = '5', UP = '2', DOWN = '8',
            LEFT = '4', RIGHT = '6', STAR = '*';

    private Phone() {
    }

    public static void start() throws Exception {
        // A 240x320 screen, with record stores kept in memory rather than on disk.
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory", "ValroZo.MyMIDlet"});
        // The canvas is a field of the MIDlet, so wait until the MIDlet exists and has made it.
        waitFor("the MIDlet's canvas", () -> MIDletBridge.getCurrentMIDlet() != null
                && get("ValroZo.MyMIDlet", "canvas") != null);
    }

    /** Launch through the logo, the sound prompt and the intro to the start menu. */
    public static void toMenu(boolean music) throws Exception {
        start();
        waitFor("the sound prompt", () -> !(Boolean) get("unnamed.SplashScreen", "showLogo"));
        // Soft left answers yes to sound, soft right no.
        press(music ? SOFT_LEFT : SOFT_RIGHT);
        waitFor("the title", () -> screen() == 2);
        press(FIRE);
        waitFor("the start menu", () -> screen() == 3 && sub() == 0);
    }

    /** From the start menu, through the story panel and the loading screen, into play. */
    public static void toPlay() throws Exception {
        press(FIRE);
        waitFor("the story panel", () -> sub() == 1);
        // Fire pages through the story; at most 40 presses, stopping once the screen leaves state
        // 3.
        for (int i = 0; i < 40 && screen() == 3; i++) {
            press(FIRE);
        }
        // Play has begun once the hero's action is 0.
        waitFor("play", () -> screen() == 4 && mode() == 0 && world() != null
                && get(get(world(), "hero"), "action").equals(0));
    }

    public static Object hero() throws Exception {
        return get(world(), "hero");
    }

    public static int heroAction() throws Exception {
        return (Integer) get(hero(), "actionIndex");
    }

    /**
     * Takes every monkey and its balloons off the board, so nothing touches the panda by chance. A
     * monkey's reset leaves its balloons as they were, and a later wave that reuses the monkey
     * without a special balloon brings the old one back where it was.
     */
    public static void clearMonkeys(Object level) throws Exception {
        for (Object monkey : (Object[]) get(level, "enemies")) {
            call(monkey, "reset");
            for (Object balloon : (Object[]) get(monkey, "subSprites")) {
                call(balloon, "stop");
            }
        }
    }

    /** Puts a still monkey (20x31, bottom at y) at x, with one plain balloon floating above it. */
    public static Object monkeyAt(Object level, int index, int x, int y) throws Exception {
        Object monkey = ((Object[]) get(level, "enemies"))[index];
        call(monkey, "reset", index, 1, x, y, 20, 31, 1, 0, 10);
        // Balloon 1 is the one the tests spawn as special; stopping it leaves only the plain one.
        call(((Object[]) get(monkey, "subSprites"))[1], "stop");
        return monkey;
    }

    /**
     * Stops the slide, puts a monkey whose balloon the panda pops, then one the panda runs into;
     * returns the first monkey once the score panel shows.
     */
    public static Object popThenMeetMonkey(Object level, int scoreAfterPop) throws Exception {
        // Star stops the slide; waiting for dy 0 keeps the panda still while the monkeys are
        // placed.
        waitFor("the slide", () -> heroAction() == 1);
        press(STAR);
        waitFor("the slide to stop", () -> get(hero(), "dy").equals(0));
        clearMonkeys(level);
        int x = (Integer) get(hero(), "posX"), y = (Integer) get(hero(), "posY");
        // Its bottom is 40 below the panda, so the balloon above it reaches the panda, not the
        // monkey.
        Object popped = monkeyAt(level, 0, x + 5, y + 40);
        waitFor("the balloon to pop", () -> get(level, "currentScore").equals(scoreAfterPop));
        // The second monkey sits right on the panda, a contact that leads to the score panel.
        monkeyAt(level, 1, x, y);
        waitFor("the score panel", () -> mode() == 5);
        return popped;
    }

    /** Starts collecting what the MIDlet asks the phone to handle, such as a URL to open. */
    public static List<String> requests() {
        List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        // Title and text are joined, so a caller can search one string.
        Message.addListener((level, title, text, e) -> asked.add(title + text));
        return asked;
    }

    /** Starts collecting what is printed to standard error, where the game prints its exceptions. */
    public static ByteArrayOutputStream errors() {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes output visible at once; System.err stays redirected for the rest of the
        // JVM run.
        System.setErr(new PrintStream(printed, true));
        return printed;
    }

    public static void assertPortalOpenedAndEnded(List<String> asked) throws Exception {
        // toString joins every message, so the URL is found in any of them.
        waitFor("the portal request", () -> asked.toString().contains("http://portal.example/gamecms/go/jpgd"));
        waitFor("the game loop to end", () -> !(Boolean) get("unnamed.GameScreen", "running"));
    }

    public static void press(int key) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        // Held 130 ms, then 100 ms after release, so presses stay apart.
        Thread.sleep(130);
        display.keyReleased(key);
        Thread.sleep(100);
    }

    public static int screen() throws Exception {
        // state, subState, mode and world are static fields of GameScreen.
        return (Integer) get("unnamed.GameScreen", "state");
    }

    public static int sub() throws Exception {
        return (Integer) get("unnamed.GameScreen", "subState");
    }

    public static int mode() throws Exception {
        return (Integer) get("unnamed.GameScreen", "mode");
    }

    public static Object world() throws Exception {
        return get("unnamed.GameScreen", "world");
    }

    public static Object canvas() throws Exception {
        return get("ValroZo.MyMIDlet", "canvas");
    }

    public static Class<?> type(String name) throws Exception {
        // The MIDlet's loader, not the test's: a class of the same name from another loader is a
        // separate class with its own statics.
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    /** A field of an object, or a static field when target is a class name. */
    public static Object get(Object target, String name) throws Exception {
        // A String target names a class, so its field is static and read with null.
        return field(target, name).get(target instanceof String ? null : target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof String ? null : target, value);
    }

    /** Calls the method of that name and argument count; a class name calls a static one. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        // Walks up the superclasses, so inherited private methods are found; the first match by
        // name and count wins, and argument types are not checked.
        for (Class<?> c = target instanceof String ? type((String) target) : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    // Boxed arguments such as Integer are unboxed by invoke to fit int parameters.
                    return m.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static Object make(String name, Object... args) throws Exception {
        // The first constructor with that argument count is used.
        for (java.lang.reflect.Constructor<?> k : type(name).getDeclaredConstructors()) {
            if (k.getParameterTypes().length == args.length) {
                k.setAccessible(true);
                return k.newInstance(args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) throws Exception {
        // Each class up the chain is searched, so private and inherited fields both work; the
        // nearest class wins when names repeat.
        for (Class<?> c = target instanceof String ? type((String) target) : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // Polls every 50 ms for up to 60 s; one last check after the deadline gives the failure
        // message.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, done.call());
    }
}
