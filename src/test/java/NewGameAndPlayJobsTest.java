/*
 * The tests run in name order. The first starts a new game from the main menu and follows its
 * screens into play. The second then drives the player through level 0 of that same game, with
 * flags[13] set to keep enemies away.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game: level loading, the story and intro, then play on level 0. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameAndPlayJobsTest extends GameDriver {

    @BeforeClass
    public static void menu() throws Exception {
        toMainMenu();
    }


    /** Holds a key for some frames. */
    private static void hold(int key, int n) throws Exception {
        canvas.keyPressed(key);
        frames(n);
        canvas.keyReleased(key);
        frames(1);
    }

    @Test
    public void newGameLoadsTellsTheStoryAndPlays() throws Exception {
        StringBuffer seen = new StringBuffer();
        int last = 4;
        canvas.keyPressed(FIRE);                     // the first entry
        canvas.keyReleased(FIRE);
        // Polls every 5 ms and records each screen change, so a short screen between menu 4 and
        // play 11 is not missed.
        for (long end = System.currentTimeMillis() + 60000; screen() != 11; Thread.sleep(5)) {
            assertTrue("screens " + seen, System.currentTimeMillis() < end);
            if (screen() != last) {
                last = screen();
                seen.append(last).append(' ');
            }
        }
        // Exactly these three screens, in this order, come between the menu and play.
        assertEquals("7 8 10 ", seen.toString());
        assertEquals(0, stats()[20]);
        // A new game starts on level 0 with 2 lives and a score of 0.
        assertEquals(2, stats()[55]);
        assertEquals(0, stats()[5]);
        assertNotNull(field("goldArmourImage"));
        assertNotNull(field("bronzeArmourImage"));
    }

    @Test
    public void playerWalksDucksJumpsClimbsFiresAndScores() throws Exception {
        waitScreen(11, 60000);
        int[] s = stats();
        ((boolean[]) field("flags"))[13] = true;     // no enemy gets in the way of the moves
        draw();
        int x = s[63], y = s[64];
        // The clock folded into one number, stats()[24] times 60 plus stats()[25], to check later
        // that it has gone down.
        int time = s[24] * 60 + s[25];
        hold(RIGHT, 4);
        assertTrue("walks", s[63] > x);
        canvas.keyPressed(DOWN);
        frames(2);
        // Bit 1 of stats()[56] is ducking; bit 64 is checked below for climbing.
        assertEquals("ducks", 1, s[56] & 1);
        canvas.keyReleased(DOWN);
        frames(2);
        // Key code 35 is Canvas.KEY_POUND; the jump lowers y, because smaller y is higher, and 20
        // frames later the player is back at the starting y.
        hold(35, 2);
        assertTrue("jumps", s[64] < y);
        frames(20);
        assertEquals("lands", y, s[64]);

        s[63] = 144;                                 // at the foot of level 0's ladder
        frames(2);
        hold(UP, 6);
        assertTrue("climbs", (s[56] & 64) != 0 && s[64] < y);
        hold(DOWN, 12);

        int score = s[5];
        s[63] = 150;
        s[64] = y;
        s[56] = 0;
        // Fires up to 60 times until the score rises. Each of the 7 shot slots is 12 ints from
        // stats()[70] on, with a non-zero first value while the shot is live, and the live count
        // must never exceed the weapon's limit at shotData[weapon * 11].
        for (int i = 0; i < 60 && s[5] == score; i++) {
            hold(FIRE, 1);
            int shots = 0;
            for (int k = 0; k < 7; k++) {
                shots += s[70 + 12 * k] != 0 ? 1 : 0;
            }
            assertTrue("shots " + shots, shots <= ((byte[]) field("shotData"))[s[62] * 11]);
        }
        assertTrue("an enemy was shot", s[5] > score);
        assertTrue("the clock runs", s[24] * 60 + s[25] < time);

        s[63] = 36;
        walkTo(64);                                  // the cross falls at x 60 and is picked up
        frames(20);
        // Walking back and forth over x 60 gives the falling cross time to land and be picked up,
        // which sets weapon 3.
        walkTo(52);
        walkTo(68);
        assertEquals("weapon", 3, s[62]);
        s[63] = 196;
        walkTo(220);                                 // the checkpoint
        frames(4);
        assertEquals("checkpoint", 1, s[21]);
    }
}
