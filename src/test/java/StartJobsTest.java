/*
 * Starts the game in the emulator and follows it from first launch to the main menu, then restarts
 * it to check what persists. The tests run in name order: the first leaves a language chosen and
 * the record store written. The second clears the class statics, which survive the restart, so
 * that only the saved record can bring the values back.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, language choice, loading, and what the record store keeps across a restart. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartJobsTest extends GameDriver {

    @Test
    public void a_languageIsChosenOnceThenLoadingReachesTheMenu() throws Exception {
        start();
        assertEquals(0, screen());
        waitScreen(1, 10000);
        assertNotNull(field("fontLibrary"));
        draw();
        // Moving down once and confirming picks language 1, which the restart must remember as
        // menuIndex 1.
        press(DOWN);
        press(FIRE);
        waitScreen(3, 2000);
        int bar = 0;
        // Samples loadStep every 10 ms while screen 3 shows and keeps the highest step seen.
        while (screen() == 3) {
            bar = Math.max(bar, ((Byte) field("loadStep")).intValue());
            Thread.sleep(10);
        }
        assertEquals(4, screen());
        assertTrue("bar " + bar, bar >= 5);
        assertEquals("Chargement...", ((String[][]) field("textTable"))[1][1]);
        Object[] highlighted = (Object[]) field("pressedArrowImages");
        for (int i = 0; i < 4; i++) {
            assertNotNull("highlighted arrow " + i, highlighted[i]);
        }

        restart();
        // After a restart the language screen (1) must never appear, and loading (screen 3) must
        // come within 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; screen() != 3; Thread.sleep(10)) {
            assertNotEquals(1, screen());
            assertTrue(System.currentTimeMillis() < end);
        }
        assertEquals(1, ((Byte) field("menuIndex")).intValue());
    }

    @Test
    public void b_settingsRecordSurvivesARestart() throws Exception {
        toMainMenu();
        boolean[] flags = (boolean[]) field("flags");
        flags[2] = false;                            // music off
        flags[3] = false;                            // vibration off
        flags[5] = true;                             // fire repeats
        ((int[]) field("stats"))[16] = 2;            // key layout
        ((int[]) field("topScores"))[0] = 50000;
        call("saveSettings", new Class[0], new Object[0]);
        call("saveHighScores", new Class[0], new Object[0]);
        // Passes the byte 3 with 24 and 1 to writeRecord; stats[4] must read 3 after the restart.
        call("writeRecord", new Class[] {byte[].class, int.class, int.class}, new Object[] {new byte[] {3}, 24, 1});
        // The top score sits in record bytes 1 to 3, low byte first: 50000 is 0xC350, stored as
        // 0x50, 0xC3, 0x00.
        assertEquals(50000, (record()[1] & 0xff) | (record()[2] & 0xff) << 8 | (record()[3] & 0xff) << 16);

        flags[2] = flags[3] = true;                  // the class's statics outlive the restart:
        flags[5] = false;                            // clear them, so that only the record can
        ((int[]) field("stats"))[16] = 0;            // bring the values back
        ((int[]) field("stats"))[4] = 0;
        ((int[]) field("topScores"))[0] = 0;
        restart();
        toMainMenu();
        flags = (boolean[]) field("flags");
        assertFalse(flags[2]);
        assertFalse((Boolean) field("musicEnabled"));
        assertFalse(flags[3]);
        assertTrue(flags[5]);
        assertEquals(2, ((int[]) field("stats"))[16]);
        assertEquals(3, ((int[]) field("stats"))[4]);
        assertEquals(50000, ((int[]) field("topScores"))[0]);
        // The second score is never set by this test, yet it must read 8000 after the restart.
        assertEquals(8000, ((int[]) field("topScores"))[1]);
    }
}
