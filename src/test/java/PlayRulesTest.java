/*
 * Drives a running game through GameDriver and checks the play rules by writing game fields
 * directly, stepping frames and reading the state back. The class setup puts the game into play
 * once, and the tests share that session in name order. The wall test expects the player to have
 * landed from the layout test's jumps. Each test restores the clock flag, layout, tiles or spawner
 * count it changed, so the next test starts from a known state.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules play rests on: key layouts, the clock, hits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayRulesTest extends GameDriver {

    @BeforeClass
    public static void play() throws Exception {
        toMainMenu();
        toPlay();
        ((boolean[]) field("flags"))[13] = true;     // enemies do no harm until the hits are tested
    }

    private static int[] keyStates() throws Exception {
        return (int[]) field("keyStates");
    }

    /** keys[i] is the key that must drive keyStates[i] (0 up, 1 down, 2 left, 3 right, 4 fire, 5 jump) in the layout. */
    private static void checkLayout(int layout, int[] keys) throws Exception {
        // The layout is chosen by writing stats[16] directly; the layout test's finally block puts
        // it back to 0.
        stats()[16] = layout;
        for (int slot = 0; slot < keys.length; slot++) {
            canvas.keyPressed(keys[slot]);
            frames(2);
            // The key state is captured before the release and asserted only after it, so a
            // failing slot never leaves its key held down for the next slot or test.
            boolean held = keyStates()[slot] > 0;
            canvas.keyReleased(keys[slot]);
            frames(2);
            assertTrue("layout " + layout + " slot " + slot, held);
            assertEquals("layout " + layout + " slot " + slot + " released", 0, keyStates()[slot]);
        }
    }


    @Test
    public void a_keyLayoutsMapKeysToActions() throws Exception {
        boolean[] flags = (boolean[]) field("flags");
        flags[12] = true;                            // the clock stands still meanwhile
        try {
            checkLayout(0, new int[] {UP, DOWN, LEFT, RIGHT, FIRE, 35});
            checkLayout(1, new int[] {49, 55, 52, 53, 48, 35});
            checkLayout(2, new int[] {50, 56, 52, 54, 57, 35});
            checkLayout(3, new int[] {UP, DOWN, LEFT, RIGHT, 53, 35});
            // Every layout's slot 5 key (35) starts a jump; twenty frames let the player come
            // down, so the start point read below is on the ground.
            frames(20);                              // landed from the last jump
            int x = stats()[63], y = stats()[64];
            canvas.keyPressed(51);                   // layout 3: 3 jumps to the right
            frames(3);
            // A right jump needs x to grow and y to shrink, since y grows downwards: from 60,100 a
            // move to 63,95 passes.
            boolean jumpedRight = stats()[63] > x && stats()[64] < y;
            canvas.keyReleased(51);
            assertTrue(x + "," + y + " to " + stats()[63] + "," + stats()[64], jumpedRight);
        } finally {
            stats()[16] = 0;
            flags[12] = false;
        }
    }

    @Test
    public void b_clockCountsDownRoundingUpToTheSecond() throws Exception {
        boolean[] flags = (boolean[]) field("flags");
        flags[12] = true;                            // elapsed time is set here, not read from the clock
        try {
            // With 60000 at stats[23] and 500 elapsed, 59500 remain, which rounds up to 60 seconds
            // and reads 1 and 0 in stats[24] and stats[25]. With 59500 elapsed, 500 remain, which
            // round up to 1 second and read 0 and 1.
            stats()[23] = 60000;
            stats()[22] = 500;
            frames(2);
            assertEquals(1, stats()[24]);
            assertEquals(0, stats()[25]);
            stats()[22] = 59500;
            frames(2);
            assertEquals(0, stats()[24]);
            assertEquals(1, stats()[25]);
            // Half a second still on the clock keeps the game on screen 11.
            assertEquals(11, screen());
        } finally {
            stats()[22] = 0;
            flags[12] = false;
        }
    }

    @Test
    public void b_wallReleasesAThrownSpriteOnce() throws Exception {
        int[] s = stats();
        boolean[] flags = (boolean[]) field("flags");
        byte[][] map = (byte[][]) field("tileMap");
        Object spawners = field("spawnerCount");
        frames(30);                                  // landed from the jumps before
        // Tiles are 12 pixels square. With the player at 100,60, x is 102, so the sprite's ends
        // fall in columns 8 and 9 (110 / 12) of row 3 (36 / 12).
        int x = s[63] + 2, y = s[64] - 24, left = x / 12, right = (x + 8) / 12, row = y / 12;
        // The two tiles are saved so that the finally block can put the map back.
        byte a = map[left][row], b = map[right][row];
        set("spawnerCount", 0);                      // no enemies, and none spawn
        // Zeroes field 0 of each of the 13 enemy records, which lie 23 ints apart from stats[158];
        // enemy 0's field 19 is therefore stats[177].
        for (int i = 0; i < 13; i++) {
            s[158 + 23 * i] = 0;
        }
        // both ends of a type 4 sprite just over the player's head in a wall: it is released
        map[left][row] = map[right][row] = map[s[63] / 12][(s[64] + 1) / 12];
        set("armourLevel", (byte) 3);
        // 77 marks enemy 0's field 19, so the test can see that it is left as it was when the
        // sprite is released.
        s[177] = 77;
        flags[13] = false;
        try {
            frames(2);
            // The sprite record starts at stats[457]. Its other fields are filled first and the
            // slot is switched on last, so the record is complete by the time it is active.
            s[464] = s[471] = s[461] = s[462] = 0;
            s[458] = 4;
            s[459] = x;
            s[460] = y;
            s[457] = 1;                              // thrown by enemy 0, linked at stats[178]
            frames(3);
            // A field 0 back at 0 after three frames means the sprite was released.
            assertEquals(0, s[457]);
            assertEquals("enemy 0's field 19", 77, s[177]);
            assertEquals("hit by the released sprite", 3, ((Byte) field("armourLevel")).intValue());
        } finally {
            map[left][row] = a;
            map[right][row] = b;
            set("spawnerCount", spawners);
            flags[13] = true;
        }
    }

    /** An enemy touches the player where he stands, as soon as a touch can hurt him. */
    private static void hit() throws Exception {
        int[] s = stats();
        // Retries the touch every frame, for up to 200 frames, until stats[58] turns non-zero as
        // the knock-back starts. Leaving screen 11 ends both loops early.
        for (int i = 0; i < 200 && s[58] == 0 && screen() == 11; i++) {
            call("checkPlayerHit", new Class[] {int.class, int.class, int.class, int.class},
                    new Object[] {s[63], 12, s[64] - 16, 16});
            frames(1);
        }
        for (int i = 0; i < 60 && s[58] != 0 && screen() == 11; i++) {
            frames(1);                               // knocked back until he lands
        }
    }

    @Test
    public void c_aHitCostsTheArmourThenALife() throws Exception {
        int[] s = stats();
        ((boolean[]) field("flags"))[13] = false;
        set("armourLevel", (byte) 0);                // no spare armour level,
        s[57] = 1;                                   // the armour on
        // The first hit takes the armour off (stats[57] back to 0) and play goes on; the second,
        // with no armour and no spare level left, ends on screen 12.
        hit();
        assertEquals(0, s[57]);
        assertEquals(11, screen());
        assertFalse("vibrated", (Boolean) field("vibrateRequested"));
        hit();
        assertEquals(12, screen());
    }
}
