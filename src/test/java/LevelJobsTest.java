/*
 * The tests run in name order on one shared game. The first finishes level 0 and so unlocks level
 * 1, the second picks level 1 in level select, and the third finishes level 1 without weapon 3.
 * flags[13] is set around each key run and cleared afterwards.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Winning a level (the key, the tally, the next level), then level select and the weapon-3 gate. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelJobsTest extends GameDriver {

    @BeforeClass
    public static void play() throws Exception {
        toMainMenu();
        toPlay();
    }


    /** With enough enemies beaten the boss event drops the key near x: the player picks it up, the tally follows. */
    private static void takeKey(int x) throws Exception {
        // Starts 24 pixels left of the key spot and sets stats()[36] to 10, the count of beaten
        // enemies. Walking over x and then back and forth gives the dropped key time to land and
        // be picked up, and the tally, screen 18, must follow within 300 frames.
        stats()[63] = x - 24;
        frames(3);
        stats()[36] = 10;
        walkTo(x + 4);
        frames(20);
        walkTo(x - 8);
        walkTo(x + 4);
        for (int i = 0; i < 300 && screen() != 18; i++) {
            frames(1);
        }
        assertEquals(18, screen());
    }

    @Test
    public void a_theKeyEndsTheLevelAndTheTallyPaysExtraLives() throws Exception {
        ((boolean[]) field("flags"))[13] = true;     // no enemy gets in the way meanwhile
        int[] s = stats();
        s[5] = 19990;                                // the tally's time bonus crosses 20,000
        int lives = s[55];
        takeKey(324);                                // level 0's, past its pit
        frames(60);
        // The tally grants the extra life; FIRE then saves 1 in byte 24 of the record and moves
        // stats()[20] to level 1.
        assertEquals(lives + 1, s[55]);
        assertEquals(1, s[19]);
        press(FIRE);
        assertEquals(1, record()[24]);
        assertEquals(1, s[20]);
        untilPlay();
        ((boolean[]) field("flags"))[13] = false;
    }

    @Test
    public void b_levelSelectStartsAnUnlockedLevel() throws Exception {
        press(RIGHT_SOFT);                           // pause, back to the main menu
        waitScreen(26, 2000);
        // Entry 3 of the pause menu leads back to the main menu after a question, answered here
        // with UP and FIRE.
        while (((Byte) field("animPhase")).intValue() != 3) {
            press(DOWN);
        }
        press(FIRE);
        press(UP);
        press(FIRE);
        waitScreen(4, 2000);
        open(1);
        assertEquals(0, stats()[20]);
        // RIGHT steps only through unlocked levels, wrapping from 1 back to 0.
        press(RIGHT);
        assertEquals(1, stats()[20]);
        press(RIGHT);                                // only levels 0 and 1 are open
        assertEquals(0, stats()[20]);
        press(LEFT);
        press(FIRE);
        untilPlay();
        assertEquals(1, stats()[20]);
    }

    @Test
    public void c_levelTwoGoesOnOnlyWithWeaponThree() throws Exception {
        ((boolean[]) field("flags"))[13] = true;
        int[] s = stats();
        takeKey(336);                                // level 1's, past its wall
        s[20] = 2;                                   // as if this were level 2, without the cross
        s[62] = 0;
        press(FIRE);
        // On level 2 without weapon 3, FIRE on the tally shows screen 19 and sets stats()[4] to 1;
        // the next FIRE still goes on to play level 2.
        assertEquals(19, screen());
        assertEquals(1, s[4]);
        press(FIRE);
        untilPlay();
        assertEquals(2, s[20]);
        ((boolean[]) field("flags"))[13] = false;
    }
}
