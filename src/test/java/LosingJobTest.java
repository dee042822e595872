/*
 * Plays on one game until every life is gone, checking the lives, the high-score table and its
 * saved record, and both answers to the continue question.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Losing: a life per death, then with none left the high-score table and the continue question. */
public class LosingJobTest extends GameDriver {

    @BeforeClass
    public static void play() throws Exception {
        toMainMenu();
        toPlay();
    }


    /** The time limit runs out: the player dies. */
    private static void timeOut() throws Exception {
        // Moves stats()[23] 100 past stats()[22], which the game takes as the time limit passing,
        // then waits for death screen 12.
        stats()[23] = stats()[22] + 100;
        waitScreen(12, 3000);
    }

    @Test
    public void deathsCostLivesThenTheTableAndContinue() throws Exception {
        int lives = stats()[55];
        timeOut();
        waitScreen(11, 30000);
        assertEquals(lives - 1, stats()[55]);

        stats()[55] = 0;
        stats()[5] = 7000;
        timeOut();
        waitScreen(20, 30000);
        assertEquals(2, ((Integer) field("insertedRank")).intValue());
        // 7000 enters at index 2, moving 6000 and 4000 down one place and dropping 2000.
        assertArrayEquals(new int[] {10000, 8000, 7000, 6000, 4000}, (int[]) field("topScores"));
        byte[] record = record();
        // 7000 is read back from record bytes 9 to 12, low byte first; the top byte is left
        // unmasked so its sign carries into the result.
        assertEquals(7000, (record[9] & 0xff) | (record[10] & 0xff) << 8 | (record[11] & 0xff) << 16 | record[12] << 24);
        press(FIRE);
        waitScreen(28, 2000);
        // animPhase 0 is the highlighted yes.
        assertEquals(0, ((Byte) field("animPhase")).intValue());
        press(FIRE);                                 // yes: the level again, score reset, two lives
        untilPlay();
        assertEquals(0, stats()[5]);
        assertEquals(2, stats()[55]);

        stats()[55] = 0;                             // a score that misses the table
        timeOut();
        waitScreen(28, 30000);
        press(DOWN);
        press(FIRE);                                 // no: the main menu
        waitScreen(4, 2000);
    }
}
