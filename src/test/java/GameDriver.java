/*
 * Test harness shared by every test class. Start launches the MIDlet once per JVM in headless
 * MicroEmulator and keeps its canvas in a static field, so all test classes drive the same running
 * game. The navigation helpers read the canvas's screenState, tick and stats fields through
 * reflection and send key codes straight to keyPressed and keyReleased. The record store directory
 * is wiped once, before the first launch, so tests begin from the default settings and scores.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet main in MicroEmulator (headless, on the system class loader, so that the
 * tests see the game's own class) and drives its canvas as a player does: keys, frames, screens.
 */
class GameDriver {

    /**
     * Key codes handed unchanged to the canvas's key handlers.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameCanvas canvas;
    private static boolean started;

    /**
     * Deletes children first, so each directory is empty by the time it is deleted.
     */
    private static void deleteAll(java.io.File f) {
        java.io.File[] in = f.listFiles();
        for (int i = 0; in != null && i < in.length; i++) {
            deleteAll(in[i]);
        }
        f.delete();
    }

    /** Ends the running game as the phone would (its thread stops) and starts the MIDlet anew. */
    static GameCanvas restart() throws Exception {
        ((Thread) field("gameThread")).stop();
        // Clearing canvas makes start launch the MIDlet again instead of returning the old canvas.
        canvas = null;
        return start();
    }

    static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            if (!started) {
                // a fresh phone: no record store from an earlier test class
                deleteAll(new java.io.File(System.getProperty("user.home"), ".microemulator"));
                started = true;
            }
            Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "main", "--propertiesjad", "src/main/jad/game.jad"});
            // Polls for up to 10 seconds (200 times 50 ms) for the current MIDlet to be main with
            // its canvas field set; if that never happens, null is returned.
            for (int i = 0; i < 200 && canvas == null; i++) {
                Thread.sleep(50);
                Object midlet = MIDletBridge.getCurrentMIDlet();
                if (midlet instanceof main) {
                    canvas = (GameCanvas) get(midlet, "canvas");
                }
            }
        }
        return canvas;
    }

    /** Starts the game, picks the first language when asked and waits for the main menu. */
    static void toMainMenu() throws Exception {
        start();
        // Waits up to 10 seconds for either the language screen 1 or main menu 4.
        for (int i = 0; i < 500 && screen() != 1 && screen() != 4; i++) {
            Thread.sleep(20);
        }
        if (screen() == 1) {
            press(FIRE);
        }
        waitScreen(4, 30000);
    }

    /** From the main menu: a new game, its story skipped, until play. */
    static void toPlay() throws Exception {
        open(0);
        untilPlay();
    }

    /** Skips the map, the story and the ready screen until play. */
    static void untilPlay() throws Exception {
        // FIRE passes screens 9 and 10, and the left soft key passes 16; the loop fails if play
        // screen 11 has not come within 60 seconds.
        for (long end = System.currentTimeMillis() + 60000; screen() != 11; Thread.sleep(50)) {
            assertTrue("screen " + screen(), System.currentTimeMillis() < end);
            if (screen() == 9 || screen() == 10) {
                press(FIRE);
            } else if (screen() == 16) {
                press(LEFT_SOFT);
            }
        }
    }

    /** Holds right or left until x reaches tx, or the player is stuck. */
    static void walkTo(int tx) throws Exception {
        // stats()[63] is the player's x; the key is held until x passes tx, 200 frames go by or
        // the screen leaves play.
        int key = tx > stats()[63] ? RIGHT : LEFT;
        canvas.keyPressed(key);
        for (int i = 0; i < 200 && (key == RIGHT ? stats()[63] < tx : stats()[63] > tx) && screen() == 11; i++) {
            frames(1);
        }
        canvas.keyReleased(key);
        frames(2);
    }

    /** Moves a menu's highlight bar down to the entry and opens it. */
    static void open(int entry) throws Exception {
        // animPhase holds the highlighted entry; DOWN is pressed at most 8 times, and FIRE is
        // pressed even if the entry was never reached.
        for (int i = 0; i < 8 && ((Byte) field("animPhase")).intValue() != entry; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** The settings record, as the game keeps it in the record store. */
    static byte[] record() throws Exception {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("record", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    static Object get(Object owner, String name) throws Exception {
        // A Class as owner reads a static field of that class.
        Field f = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    static Object call(String name, Class[] types, Object[] args) throws Exception {
        Method m = GameCanvas.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(canvas, args);
    }

    static Object field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }

    static void set(String name, Object value) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(canvas, value);
    }

    static int screen() throws Exception {
        return ((Byte) field("screenState")).intValue();
    }

    static int[] stats() throws Exception {
        return (int[]) field("stats");
    }

    /** Waits up to ms for the screen, failing with what the screen was instead. */
    static void waitScreen(int state, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (screen() != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screen() + ", expected " + state);
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the game loop to run n frames. */
    static void frames(int n) throws Exception {
        int end = ((Integer) field("tick")).intValue() + n;
        // Returns once tick has advanced by n, or after 200 ms per frame plus 500 ms, without
        // failing on the timeout.
        for (long limit = System.currentTimeMillis() + 200L * n + 500; ((Integer) field("tick")).intValue() < end
                && System.currentTimeMillis() < limit; ) {
            Thread.sleep(5);
        }
    }

    /** A key pressed and released, with a few frames for the game to see it. */
    static void press(int key) throws Exception {
        // Two frames after each edge so the game loop sees the press before the release.
        canvas.keyPressed(key);
        frames(2);
        canvas.keyReleased(key);
        frames(2);
    }

    static Image draw() {
        // Paints the canvas onto a 240 by 320 off-screen image, so painting runs without waiting
        // for the display.
        Image img = Image.createImage(240, 320);
        canvas.paint(img.getGraphics());
        return img;
    }
}
