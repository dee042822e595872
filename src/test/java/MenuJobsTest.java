/*
 * Each test starts and ends on main menu screen 4 of the shared game. It opens one entry, checks
 * its fields and the saved record, and leaves with back or the right soft key. The bar position is
 * animPhase; on the options screen, selectedOption holds an offset that maps the bar to an entry
 * when some entries are hidden.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and the screens it opens: options, high scores, help, about. */
public class MenuJobsTest extends GameDriver {

    @BeforeClass
    public static void menu() throws Exception {
        toMainMenu();
    }

    private static int cursor() throws Exception {
        return ((Byte) field("animPhase")).intValue();
    }

    @Test
    public void mainMenuMovesTheBarAndListsMoreGames() throws Exception {
        draw();
        assertEquals(8, ((Byte) field("itemCount")).intValue());
        press(DOWN);
        assertEquals(1, cursor());
        // The bar wraps: UP twice from 1 ends on the last entry, 7, and DOWN from 7 returns to 0.
        press(UP);
        press(UP);
        assertEquals(7, cursor());
        press(DOWN);
        assertEquals(0, cursor());
    }

    @Test
    public void optionsToggleMusicAndSaveOnBack() throws Exception {
        open(2);
        waitScreen(5, 2000);
        // flags[2] and musicEnabled both hold the music setting, so the toggle must change them
        // together.
        boolean music = ((boolean[]) field("flags"))[2];
        press(DOWN);                                 // music
        press(FIRE);
        assertEquals(!music, ((boolean[]) field("flags"))[2]);
        assertEquals(!music, field("musicEnabled"));
        press(UP);                                   // back
        press(FIRE);
        waitScreen(4, 2000);
        // Back saves the setting: bit 64 of record byte 0 is set exactly when music is now off.
        assertEquals(music ? 64 : 0, record()[0] & 64);
    }

    @Test
    public void controlsPageCyclesTheKeyLayout() throws Exception {
        open(2);
        waitScreen(5, 2000);
        press(DOWN);
        press(DOWN);
        press(DOWN);                                 // controls
        press(FIRE);
        int layout = stats()[16];
        press(DOWN);                                 // the layouts row
        press(FIRE);
        // The four layouts cycle, so layout 3 goes back to 0; back then saves the new layout in
        // record byte 25.
        assertEquals((layout + 1) % 4, stats()[16]);
        press(RIGHT_SOFT);
        press(UP);
        press(UP);
        press(UP);
        press(FIRE);                                 // back saves the layout
        waitScreen(4, 2000);
        assertEquals((layout + 1) % 4, record()[25]);
    }

    /** The options entry under the bar: its position plus the offset past hidden entries. */
    private static int entry() throws Exception {
        return cursor() + ((Byte) field("selectedOption")).intValue();
    }

    @Test
    public void optionsSkipWhatThePhoneLacks() throws Exception {
        set("audioReady", false);
        set("canUseOptionAlt", false);
        // With audioReady and canUseOptionAlt cleared, entries 1 and 2 are hidden, which leaves
        // back at 0, controls at 3 and language at 4. The finally block restores both flags so
        // other tests see every entry.
        try {
            open(2);
            waitScreen(5, 2000);
            draw();                                  // back, controls, language
            press(DOWN);
            // One DOWN from back skips the hidden entries and lands straight on 3.
            assertEquals(3, entry());
            press(UP);
            assertEquals("back", 0, entry());
            press(DOWN);
            press(FIRE);                             // the controls page and back
            press(RIGHT_SOFT);
            // Coming back from the controls page keeps the bar on controls.
            assertEquals(1, cursor());
            assertEquals(3, entry());
            press(DOWN);
            press(FIRE);                             // the language list, cancelled
            waitScreen(27, 2000);
            press(RIGHT_SOFT);
            waitScreen(17, 2000);
            assertEquals(2, cursor());
            assertEquals(4, entry());
            press(RIGHT_SOFT);
            waitScreen(4, 2000);
            open(2);
            waitScreen(5, 2000);
            // The offset resets when the screen is opened again, so the bar starts on back.
            assertEquals("back when opened again", 0, entry());
            press(RIGHT_SOFT);
            waitScreen(4, 2000);
        } finally {
            set("audioReady", true);
            set("canUseOptionAlt", true);
        }
    }

    @Test
    public void highScoresShowTheDefaults() throws Exception {
        open(3);
        waitScreen(6, 2000);
        draw();
        // The default table, since the record store was wiped before the first launch.
        assertArrayEquals(new int[] {10000, 8000, 6000, 4000, 2000}, (int[]) field("topScores"));
        press(RIGHT_SOFT);
        waitScreen(4, 2000);
    }

    @Test
    public void helpPagesDown() throws Exception {
        open(4);
        waitScreen(23, 2000);
        assertTrue(((Byte) field("maxPage")).intValue() >= 1);
        draw();
        press(DOWN);
        // One DOWN turns to the next page and moves scrollLine to 18.
        assertEquals(1, ((Byte) field("pageIndex")).intValue());
        assertEquals(18, ((Byte) field("scrollLine")).intValue());
        press(RIGHT_SOFT);
        waitScreen(4, 2000);
    }

    @Test
    public void aboutShowsTheDescriptor() throws Exception {
        open(5);
        waitScreen(24, 2000);
        String[] hints = (String[]) field("hints");
        // hints holds the descriptor's name first and, second, a line ending with its version.
        assertEquals("Knight Platformer", hints[0]);
        assertTrue(hints[1].endsWith(" 1.0.0"));
        draw();
        press(RIGHT_SOFT);
        waitScreen(4, 2000);
    }
}
