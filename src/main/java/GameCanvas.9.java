import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
    private static GameState gameState = null;
    private static int mode = 1;
    private String[] messageLines = new String[2];
    private boolean fullRedraw = true;
    private boolean paused;
    private static int frameCounter3;
    private static Random random = new Random(System.currentTimeMillis());
    // Entity slots hold 23 ints each, starting at 158; data[63]/data[64] is the player position.
    private static int[] data = new int[491];
    // Per-type table with 20 bytes per enemy type.
    private static byte[] typeTable;
    /**
     * The spawners array must hold at least 5 * 13 = 65 ints.
     */
    private static int spawnerCount = 5;
    // Spawner records hold 13 ints each.
    private static int[] spawners;
    private static int index;
    private static int slot;
    private static int spawnType;
    private static int current;
    private static int nextX;
    private static int shotSlot;
    private static int roll;
    private static int enemyType;
    private static boolean spawnTick;

    /**
     * Advances one frame by running spawners first, then every occupied slot. Slot fields by
     * offset are: 0 nonzero while occupied; 1 type; 2 flag; 3 state; 4 timer; 5 and 6 x and y; 7
     * facing (1 when the player is to the left); 8 enables handleTouch when above 0; 13 and 14
     * frames, with -1 meaning no second frame; 15 countdown; 16 to 19 per-type values; 20 and 21
     * shot slots; 22 the spawner's field 12.
     */
    private void update() {
        // This is computed before the pause check. When data[20] is 3 or less, some speeds are
        // halved with integer division, so 6 becomes 3, -5 becomes -2 and 4 becomes 2.
        int speedDivisor = data[20] <= 3 ? 2 : 1;
        if (this.paused) {
            return;
        }
        // This is true on one frame in three, and only that frame may place a random spawn.
        if (frameCounter3 % 3 == 0) {
            spawnTick = true;
        } else {
            spawnTick = false;
        }
        // No spawner runs while data[36] is 10 or more.
        if (data[36] < 10) {
            // Spawner fields are: 0 armed flag, 1 to 4 the area passed to countOverlaps, 5 enemy
            // type, 6 chance or flag, 7 target slot, 8 and 9 position, 10 and 11 range sizes, and
            // 12 a value copied into the entity's field 180.
            for (index = 0; index < spawnerCount; index++) {
                if (spawners[index * 13] == 1 && 0 < countOverlaps(spawners[(index * 13) + 1], spawners[(index * 13) + 2], spawners[(index * 13) + 3], spawners[(index * 13) + 4])) {
                    current = spawners[(index * 13) + 7];
                    // A field 7 below 10 names a fixed slot. That spawner fires once and is
                    // disarmed even when the spawn is suppressed. A value of 10 or more means
                    // random spawns into slots 10 to 12, and the spawner stays armed.
                    if (current < 10) {
                        // With field 6 equal to 1, a fixed-slot spawn is dropped while data[20] is
                        // below 4.
                        if (spawners[(index * 13) + 6] == 1 && data[20] < 4) {
                            current = -1;
                        }
                        spawners[index * 13] = 0;
                        if (0 <= current) {
                            data[(23 * current) + 163] = spawners[(index * 13) + 8];
                            data[(23 * current) + 164] = spawners[(index * 13) + 9];
                        }
                    } else {
                        current = -1;
                        // A random spawn needs three things. First, a spawn tick. Second, at least
                        // one free slot among 10 to 12: their field 158 sits at 388, 411 and 434,
                        // so a zero product means one is empty. Third, a roll of 0 to 99 below
                        // field 6, which therefore acts as a percentage where 0 never spawns and
                        // 100 always does.
                        if (spawnTick && data[388] * data[411] * data[434] == 0 && abs(random.nextInt() % 100) < spawners[(index * 13) + 6]) {
                            slot = 10;
                            // There is no break, so the highest free slot among 10 to 12 wins. The
                            // product check above guarantees one of them is free, so current is
                            // never -1 in placement modes 0, 2, 3 and 4.
                            while (slot < 13) {
                                if (data[(23 * slot) + 158] == 0) {
                                    current = slot;
                                }
                                slot++;
                            }
                            // Placement mode comes from the type's byte 1. 0 is near the player, 1
                            // is a group of three, 2 is 90 px to one side, 3 is random inside the
                            // spawner rectangle, and 4 is the spawner point or 100 px to one side.
                            switch (typeTable[(spawners[(index * 13) + 5] * 20) + 1]) {
                                case 0:
                                    // x lands within 59 px either side of the player, and y lands
                                    // 30 to 69 px above.
                                    data[(23 * current) + 163] = data[63] + (random.nextInt() % 60);
                                    data[(23 * current) + 164] = (data[64] - abs(random.nextInt() % 40)) - 30;
                                    break;
                                case 1:
                                    // Group placement only happens when slots 10, 11 and 12 are
                                    // all empty, and it fills all three. x lands 80, 120 and 160
                                    // px right of the player, each jittered by -9 to +9 because
                                    // nextInt() % 10 can be negative.
                                    if (data[388] + data[411] + data[434] == 0) {
                                        spawnType = spawners[(index * 13) + 5];
                                        current = 10;
                                        while (current < 13) {
                                            data[(23 * current) + 163] = ((data[63] + 80) + ((current - 10) * 40)) + (random.nextInt() % 10);
                                            data[(23 * current) + 164] = 45 + (random.nextInt() % 20);
                                            data[(23 * current) + 158] = typeTable[(spawnType * 20) + 2];
                                            data[(23 * current) + 159] = spawnType;
                                            data[(23 * current) + 160] = 0;
                                            if (typeTable[(spawnType * 20) + 9] == 1) {
                                                data[37] = (data[37] + 1) % 6;
                                                if (data[37] == 5) {
                                                    data[(23 * current) + 160] = 1;
                                                }
                                            }
                                            data[(23 * current) + 161] = 0;
                                            data[(23 * current) + 162] = abs(random.nextInt() % 4);
                                            data[(23 * current) + 178] = 0;
                                            data[(23 * current) + 179] = 0;
                                            data[(23 * current) + 172] = -1;
                                            data[(23 * current) + 173] = 0;
                                            data[(23 * current) + 180] = spawners[(index * 13) + 12];
                                            data[(23 * current) + 166] = 2;
                                            current++;
                                        }
                                    }
                                    // This also runs when the group was not placed, so placement
                                    // mode 1 never falls through to the single-slot setup below.
                                    current = -1;
                                    break;
                                case 2:
                                    if (random.nextInt() % 2 == 0) {
                                        // This picks one side at random; y lands 5 to 14 px above
                                        // the player.
                                        data[(23 * current) + 163] = data[63] - 90;
                                    } else {
                                        data[(23 * current) + 163] = data[63] + 90;
                                    }
                                    data[(23 * current) + 164] = data[64] - (abs(random.nextInt() % 10) + 5);
                                    break;
                                case 3:
                                    // Positions are drawn inside the spawner's rectangle until
                                    // countOverlaps reports a hit and the spot is outside a 42 px
                                    // band starting 15 px left of the player. Fields 10 and 11
                                    // must be nonzero, since % by zero throws ArithmeticException.
                                    // The loop only ends once a drawn position passes both tests.
                                    do {
                                        data[(23 * current) + 163] = abs(random.nextInt() % spawners[(index * 13) + 10]) + spawners[(index * 13) + 8];
                                        data[(23 * current) + 164] = abs(random.nextInt() % spawners[(index * 13) + 11]) + spawners[(index * 13) + 9];
                                    } while ((0 >= countOverlaps(data[(23 * current) + 163], data[(23 * current) + 164], spawners[(index * 13) + 5], spawners[(index * 13) + 6])) || rangesOverlap(data[63] - 15, 42, data[(23 * current) + 163], typeTable[(data[(23 * current) + 159] * 20) + 5]));
                                    break;
                                case 4:
                                    // A 1 by 1 range means the exact spawner position; otherwise
                                    // the spawn goes 100 px to either side of the player and 40 px
                                    // above.
                                    if (spawners[(index * 13) + 10] == 1 && spawners[(index * 13) + 11] == 1) {
                                        data[(23 * current) + 163] = spawners[(index * 13) + 8];
                                        data[(23 * current) + 164] = spawners[(index * 13) + 9];
                                        break;
                                    }
                                    if (random.nextInt() % 2 == 0) {
                                        data[(23 * current) + 163] = data[63] - 100;
                                    } else {
                                        data[(23 * current) + 163] = data[63] + 100;
                                    }
                                    data[(23 * current) + 164] = data[64] - 40;
                                    break;
                                default:
                                    break;
                            }
                            // Clearing the tick lets only one spawner place a random spawn per
                            // tick, even if more spawners are armed and triggered.
                            spawnTick = false;
                        }
                    }
                    if (0 <= current) {
                        slot = current;
                        current = spawners[(index * 13) + 5];
                        // Field 158 starts at the type's byte 2. Since zero marks a free slot, a
                        // type whose byte 2 is 0 is placed but never updated.
                        data[(23 * slot) + 158] = typeTable[(current * 20) + 2];
                        data[(23 * slot) + 159] = current;
                        data[(23 * slot) + 160] = 0;
                        // data[37] cycles 0 to 5 across spawns of types whose byte 9 is 1, so
                        // every sixth such spawn gets field 160 set to 1. Group spawns advance the
                        // same counter.
                        if (typeTable[(current * 20) + 9] == 1) {
                            data[37] = (data[37] + 1) % 6;
                            if (data[37] == 5) {
                                data[(23 * slot) + 160] = 1;
                            }
                        }
                        data[(23 * slot) + 161] = 0;
                        data[(23 * slot) + 162] = 0;
                        data[(23 * slot) + 178] = 0;
                        data[(23 * slot) + 179] = 0;
                        data[(23 * slot) + 172] = -1;
                        data[(23 * slot) + 173] = 0;
                        data[(23 * slot) + 180] = spawners[(index * 13) + 12];
                        data[(23 * slot) + 166] = 2;
                        switch (current) {
                            case 0:
                                // Types 0 and 4 patrol from 30 px left of the spawner's x to 30 px
                                // right of x plus its width. They start with field 166 at 0, so
                                // handleTouch is not called for them yet.
                                data[(23 * slot) + 174] = spawners[(index * 13) + 8] - 30;
                                data[(23 * slot) + 175] = (spawners[(index * 13) + 8] + spawners[(index * 13) + 10]) + 30;
                                data[(23 * slot) + 176] = 0;
                                data[(23 * slot) + 177] = 0;
                                data[(23 * slot) + 166] = 0;
                                break;
                            case 1:
                                data[(23 * slot) + 174] = -5;
                                data[(23 * slot) + 175] = 0;
                                data[(23 * slot) + 176] = 0;
                                data[(23 * slot) + 177] = 0;
                                // Only random spawns in slots 10 to 12 start type 1 already
                                // moving. Such a spawn turns right when it starts left of the
                                // player. Field 165 is 1 while the speed is negative.
                                if (9 < slot) {
                                    data[(23 * slot) + 161] = 1;
                                    if (data[(23 * slot) + 163] + 20 < data[63] + 6) {
                                        data[(23 * slot) + 174] = -data[(23 * slot) + 174];
                                    }
                                }
                                if (data[(23 * slot) + 174] < 0) {
                                    data[(23 * slot) + 165] = 1;
                                } else {
                                    data[(23 * slot) + 165] = 0;
                                }
                                break;
                            case 2:
                                data[(23 * slot) + 174] = 0;
                                data[(23 * slot) + 175] = 0;
                                data[(23 * slot) + 176] = 0;
                                data[(23 * slot) + 177] = 0;
                                data[(23 * slot) + 165] = 1;
                                break;
                            case 3:
                                data[(23 * slot) + 174] = 0;
                                data[(23 * slot) + 175] = 0;
                                data[(23 * slot) + 176] = 0;
                                data[(23 * slot) + 177] = 0;
                                break;
                            case 4:
                                data[(23 * slot) + 174] = spawners[(index * 13) + 8] - 30;
                                data[(23 * slot) + 175] = (spawners[(index * 13) + 8] + spawners[(index * 13) + 10]) + 30;
                                data[(23 * slot) + 176] = 0;
                                data[(23 * slot) + 177] = 0;
                                // This snaps y to a multiple of 12, for example 100 becomes 96.
                                // Java's % keeps the sign, so a negative y rounds toward zero, for
                                // example -5 becomes 0.
                                data[(23 * slot) + 164] = data[(23 * slot) + 164] - (data[(23 * slot) + 164] % 12);
                                data[(23 * slot) + 166] = 0;
                                break;
                            case 6:
                                if (data[63] - (data[(23 * slot) + 163] + 14) < 0) {
                                    data[(23 * slot) + 174] = 1;
                                } else {
                                    data[(23 * slot) + 174] = -1;
                                }
                                if (data[64] - (data[(23 * slot) + 164] + 10) < 0) {
                                    data[(23 * slot) + 175] = 1;
                                } else {
                                    data[(23 * slot) + 175] = -1;
                                }
                                data[(23 * slot) + 176] = 0;
                                data[(23 * slot) + 177] = 0;
                                break;
                            case 7:
                                data[(23 * slot) + 174] = spawners[(index * 13) + 10];
                                data[(23 * slot) + 175] = spawners[(index * 13) + 11];
                                data[(23 * slot) + 176] = 0;
                                data[(23 * slot) + 177] = 0;
                                if (data[63] < data[(23 * slot) + 163] + 14) {
                                    data[(23 * slot) + 165] = 1;
                                } else {
                                    data[(23 * slot) + 165] = 0;
                                }
                                break;
                            case 8:
                                data[(23 * slot) + 174] = 0;
                                data[(23 * slot) + 175] = 0;
                                data[(23 * slot) + 176] = 0;
                                data[(23 * slot) + 177] = 0;
                                break;
                            case 11:
                                if (4 <= data[20] && spawners[(index * 13) + 6] == 0) {
                                    data[(23 * slot) + 161] = 1;
                                } else {
                                    data[(23 * slot) + 161] = 0;
                                }
                                data[(23 * slot) + 174] = 0;
                                data[(23 * slot) + 175] = 0;
                                data[(23 * slot) + 176] = 0;
                                data[(23 * slot) + 177] = 0;
                                break;
                            // Type 12 starts with a trail length of 8 in 174, x direction -1 in
                            // 175 and y direction -1 in 176. It also claims slot+1: that slot's
                            // field 158 becomes 0 so the update loop skips it, and its type
                            // becomes 13 so touch checks use type 13's sizes. All eight trail
                            // pairs start at the spawn point. Whatever held slot+1 is overwritten.
                            case 12:
                                data[(23 * slot) + 174] = 8;
                                data[(23 * slot) + 175] = -1;
                                data[(23 * slot) + 176] = -1;
                                data[(23 * slot) + 177] = 0;
                                // The following slot stores the trail positions of this entity.
                                data[(23 * (slot + 1)) + 158] = 0;
                                data[(23 * (slot + 1)) + 159] = current + 1;
                                data[(23 * (slot + 1)) + 160] = data[(23 * slot) + 163];
                                data[(23 * (slot + 1)) + 160 + 1] = data[(23 * slot) + 164];
                                data[(23 * (slot + 1)) + 160 + 2] = data[(23 * slot) + 163];
                                data[(23 * (slot + 1)) + 160 + 3] = data[(23 * slot) + 164];
                                data[(23 * (slot + 1)) + 160 + 4] = data[(23 * slot) + 163];
                                data[(23 * (slot + 1)) + 160 + 5] = data[(23 * slot) + 164];
                                data[(23 * (slot + 1)) + 160 + 6] = data[(23 * slot) + 163];
                                data[(23 * (slot + 1)) + 160 + 7] = data[(23 * slot) + 164];
                                data[(23 * (slot + 1)) + 160 + 8] = data[(23 * slot) + 163];
                                data[(23 * (slot + 1)) + 160 + 9] = data[(23 * slot) + 164];
                                data[(23 * (slot + 1)) + 160 + 10] = data[(23 * slot) + 163];
                                data[(23 * (slot + 1)) + 160 + 11] = data[(23 * slot) + 164];
                                data[(23 * (slot + 1)) + 160 + 12] = data[(23 * slot) + 163];
                                data[(23 * (slot + 1)) + 160 + 13] = data[(23 * slot) + 164];
                                data[(23 * (slot + 1)) + 160 + 14] = data[(23 * slot) + 163];
                                data[(23 * (slot + 1)) + 160 + 15] = data[(23 * slot) + 164];
                                break;
                            case 14:
                                data[(23 * slot) + 174] = 0;
                                data[(23 * slot) + 175] = 0;
                                data[(23 * slot) + 176] = 0;
                                data[(23 * slot) + 177] = 0;
                                data[(23 * slot) + 166] = 1;
                                break;
                            case 15:
                                data[(23 * slot) + 174] = 0;
                                data[(23 * slot) + 175] = 0;
                                // Field 176 is type 15's lane index, starting at 3. The steps at
                                // the decision point keep it within 0 to 3.
                                data[(23 * slot) + 176] = 3;
                                data[(23 * slot) + 177] = 0;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        // The loop counter is the static field index, so anything called from this loop that
        // writes index changes which slot runs next. Slots whose field 158 is 0 are skipped.
        for (index = 0; index < 13; index++) {
            if (data[(index * 23) + 158] != 0) {
                // The timer advances before the behaviour runs, so a state that resets it to 0
                // sees 1 on its next frame.
                data[(index * 23) + 162]++;
                // Inner switches leave with "break behavior" rather than a plain break because
                // most outer cases have no break after their inner switch. A plain break would
                // leave only the inner switch and fall through into the next enemy type's code.
                // Type 6 is the exception: its plain breaks end its inner switch and then reach
                // the shared frame assignment at the end of that case.
                behavior: switch (data[(index * 23) + 159]) {
                    case 0:
                        switch (data[(index * 23) + 161]) {
                            case 0:
                                // Type 0 runs in six-frame phases. During phase 1 field 176 is 1,
                                // which keeps this entity out of the handleTouch call after the
                                // switch. Phase 3 switches to walking.
                                switch (data[(index * 23) + 162] / 6) {
                                    case 0:
                                        if (data[63] < data[(index * 23) + 163]) {
                                            data[(index * 23) + 165] = 1;
                                        } else {
                                            data[(index * 23) + 165] = 0;
                                        }
                                        data[(index * 23) + 171] = typeTable[0] + data[(index * 23) + 165];
                                        data[(index * 23) + 172] = typeTable[0] + 8;
                                        break behavior;
                                    case 1:
                                        data[(index * 23) + 171] = typeTable[0] + 2 + data[(index * 23) + 165];
                                        data[(index * 23) + 172] = typeTable[0] + 8;
                                        data[(index * 23) + 166] = 2;
                                        data[(index * 23) + 176] = 1;
                                        break behavior;
                                    case 2:
                                        data[(index * 23) + 171] = typeTable[0] + 4 + data[(index * 23) + 165];
                                        data[(index * 23) + 172] = typeTable[0] + 8;
                                        data[(index * 23) + 176] = 0;
                                        break behavior;
                                    case 3:
                                        data[(index * 23) + 171] = typeTable[0] + 4 + data[(index * 23) + 165];
                                        data[(index * 23) + 172] = -1;
                                        data[(index * 23) + 161] = 1;
                                        data[(index * 23) + 162] = 0;
                                        if (data[63] < data[(index * 23) + 163] + 14) {
                                            data[(index * 23) + 165] = 1;
                                        } else {
                                            data[(index * 23) + 165] = 0;
                                        }
                                        break behavior;
                                    default:
                                        break behavior;
                                }
                            case 1:
                                data[(index * 23) + 171] = typeTable[0] + 4 + ((data[(index * 23) + 162] % 2) << 1) + data[(index * 23) + 165];
                                // (165 * -2) + 1 maps facing 0 to +1 and facing 1 to -1, so this
                                // walks 3 px per frame toward the facing side. The same mapping
                                // recurs throughout.
                                data[(index * 23) + 163] = data[(index * 23) + 163] + (3 * ((data[(index * 23) + 165] * (-2)) + 1));
                                if (data[(index * 23) + 163] < data[(index * 23) + 174] || data[(index * 23) + 175] < data[(index * 23) + 163]) {
                                    // Forcing the timer to 100 makes the check below pass on this
                                    // same frame, so the walk ends as soon as x leaves the patrol
                                    // range.
                                    data[(index * 23) + 162] = 100;
                                }
                                if (50 < data[(index * 23) + 162]) {
                                    data[(index * 23) + 161] = 2;
                                    data[(index * 23) + 162] = 0;
                                    data[(index * 23) + 166] = 0;
                                }
                                break behavior;
                            case 2:
                                switch (data[(index * 23) + 162] / 6) {
                                    case 0:
                                        data[(index * 23) + 171] = typeTable[0] + 4 + data[(index * 23) + 165];
                                        data[(index * 23) + 172] = typeTable[0] + 8;
                                        break behavior;
                                    case 1:
                                        data[(index * 23) + 171] = typeTable[0] + 2 + data[(index * 23) + 165];
                                        data[(index * 23) + 172] = typeTable[0] + 8;
                                        break behavior;
                                    case 2:
                                        data[(index * 23) + 171] = typeTable[0] + data[(index * 23) + 165];
                                        data[(index * 23) + 172] = typeTable[0] + 8;
                                        break behavior;
                                    case 3:
                                        data[(index * 23) + 171] = typeTable[0] + data[(index * 23) + 165];
                                        data[(index * 23) + 172] = typeTable[0] + 8;
                                        // The slot is freed at the end of the fourth phase.
                                        data[(index * 23) + 158] = 0;
                                        break behavior;
                                    default:
                                        break behavior;
                                }
                            default:
                                break behavior;
                        }
                    case 1:
                        switch (data[(index * 23) + 161]) {
                            case 0:
                                data[(index * 23) + 171] = typeTable[20] + 4;
                                if (20 < data[(index * 23) + 162]) {
                                    data[(index * 23) + 162] = 0;
                                    data[(index * 23) + 161] = 1;
                                }
                                break behavior;
                            case 1:
                                data[(index * 23) + 171] = typeTable[20] + ((data[(index * 23) + 162] % 2) << 1) + data[(index * 23) + 165];
                                // Speed 174 is -5 or 5, so halving gives 2 px per frame, truncated
                                // toward zero.
                                data[(index * 23) + 163] += data[(index * 23) + 174] / speedDivisor;
                                data[(index * 23) + 164] += clampedDelta(data[(index * 23) + 162] - 4
                                        + ((data[(index * 23) + 162] / 8 * (7 - data[(index * 23) + 162])) << 1), 15) / 5;
                                if (data[(index * 23) + 174] < 0) {
                                    // The entity despawns once it is more than 120 px past the
                                    // player in its direction of travel.
                                    if (data[(index * 23) + 163] < data[63] - 120) {
                                        data[(index * 23) + 158] = 0;
                                    }
                                } else if (data[63] + 120 < data[(index * 23) + 163]) {
                                    data[(index * 23) + 158] = 0;
                                }
                                // The timer wraps at 12, so the vertical pattern repeats every 12
                                // frames.
                                data[(index * 23) + 162] = data[(index * 23) + 162] % 12;
                                break behavior;
                            default:
                                break behavior;
                        }
                    case 2:
                        switch (data[(index * 23) + 161]) {
                            case 0:
                                data[(index * 23) + 171] = typeTable[40];
                                if (15 < data[(index * 23) + 162]) {
                                    data[(index * 23) + 161] = 1;
                                    data[(index * 23) + 162] = 0;
                                }
                                break behavior;
                            case 1:
                                data[(index * 23) + 171] = typeTable[40] + 1;
                                if (3 < data[(index * 23) + 162]) {
                                    // The second shot slot only opens when data[20] is above 3 and
                                    // the first slot is in use.
                                    shotSlot = -1;
                                    if (data[(index * 23) + 178] == 0) {
                                        shotSlot = 0;
                                    } else if (3 < data[20] && data[(index * 23) + 179] == 0) {
                                        shotSlot = 1;
                                    }
                                    if (0 <= shotSlot) {
                                        // The shot frame is the type's base frame plus its byte
                                        // 13; typeTable[53] is byte 13 of type 2.
                                        spawnSprite(index, shotSlot, data[(index * 23) + 159], typeTable[40] + typeTable[53], 0, 0);
                                    }
                                    data[(index * 23) + 161] = 0;
                                    data[(index * 23) + 162] = 0;
                                }
                                break behavior;
                            default:
                                break behavior;
                        }
                    case 3:
                        if (data[63] < data[(index * 23) + 163] + 14) {
                            data[(index * 23) + 165] = 1;
                        } else {
                            data[(index * 23) + 165] = 0;
                        }
                        // The player's y is copied into field 177 only while none of the bits 0x4c
                        // of data[56] are set.
                        if (0 == (data[56] & 0x4c)) {
                            data[(index * 23) + 177] = data[64];
                        }
                        switch (data[(index * 23) + 161]) {
                            case 0:
                                // This triggers when the player is within 40 px of the entity's
                                // centre (x + 14) and within 12 px vertically.
                                if (abs(data[63] - data[(index * 23) + 163] - 14) <= 40 && abs(data[64] - data[(index * 23) + 164]) <= 12) {
                                    data[(index * 23) + 161] = 1;
                                }
                                // Field 158 below 3 goes straight to climbing. 2 * facing - 1
                                // picks the side, so facing 1 gives +1.
                                if (data[(index * 23) + 158] < 3) {
                                    data[(index * 23) + 174] = (2 * data[(index * 23) + 165]) - 1;
                                    data[(index * 23) + 161] = 2;
                                }
                                data[(index * 23) + 171] = typeTable[60] + 8;
                                break behavior;
                            case 1:
                                roll = abs(random.nextInt() % 100);
                                // Field 176 is 0 on the ground and 1 after a climb. On the ground:
                                // 60% climb, 20% hop the other way (175 = 77 means no vertical
                                // motion), 20% shoot. When raised: 60% arc with vertical speed 5
                                // (rolls 50 to 59 use 77 instead), 20% drop, 20% shoot.
                                if (data[(index * 23) + 176] == 0) {
                                    if (roll < 60) {
                                        data[(index * 23) + 174] = (2 * data[(index * 23) + 165]) - 1;
                                        data[(index * 23) + 161] = 2;
                                    } else if (roll < 80) {
                                        data[(index * 23) + 174] = 1 - (2 * data[(index * 23) + 165]);
                                        data[(index * 23) + 163] += data[(index * 23) + 174] * 6;
                                        data[(index * 23) + 175] = 77;
                                        data[(index * 23) + 161] = 4;
                                    } else {
                                        data[(index * 23) + 161] = 5;
                                    }
                                } else if (roll < 60) {
                                    data[(index * 23) + 174] = 1 - (2 * data[(index * 23) + 165]);
                                    data[(index * 23) + 175] = 5;
                                    data[(index * 23) + 163] += data[(index * 23) + 174] * 6;
                                    if (50 <= roll) {
                                        data[(index * 23) + 175] = 77;
                                    }
                                    data[(index * 23) + 161] = 4;
                                } else if (roll < 80) {
                                    data[(index * 23) + 161] = 3;
                                } else {
                                    data[(index * 23) + 161] = 5;
                                }
                                data[(index * 23) + 162] = 0;
                                // (1 - 176) << 2 adds 4 to the frame on the ground and 0 when
                                // raised.
                                data[(index * 23) + 171] = typeTable[60] + ((-data[(index * 23) + 176] + 1) << 2)
                                        + ((data[(index * 23) + 162] % 2) << 1) + data[(index * 23) + 165];
                                break behavior;
                            case 2:
                                // The entity moves until its centre is 50 px from the player on
                                // the side given by 174, within 5 px. For example, with the player
                                // at 200 and the centre at 152 the distance is 48, and |50 - 48| =
                                // 2 counts as arrived. Meanwhile it rises 12 px per frame until it
                                // is 48 px above the y tracked in 177.
                                if (5 < abs(50 - abs((data[(index * 23) + 163] + 14) - data[63]))) {
                                    if (data[(index * 23) + 163] + 14 < data[63] + (50 * data[(index * 23) + 174])) {
                                        data[(index * 23) + 163] += 6;
                                    } else {
                                        data[(index * 23) + 163] -= 6;
                                    }
                                    if (data[(index * 23) + 177] - data[(index * 23) + 164] < 48) {
                                        data[(index * 23) + 164] -= 12;
                                    }
                                } else if (data[(index * 23) + 177] - data[(index * 23) + 164] < 48) {
                                    data[(index * 23) + 164] -= 12;
                                } else {
                                    data[(index * 23) + 176] = 1;
                                    data[(index * 23) + 161] = 1;
                                }
                                data[(index * 23) + 171] = typeTable[60] + ((data[(index * 23) + 162] % 2) << 1) + data[(index * 23) + 165];
                                break behavior;
                            case 3:
                                // The entity drops 12 px per frame and snaps onto 177 when less
                                // than 12 px remain, so it never ends below it.
                                if (data[(index * 23) + 164] < data[(index * 23) + 177]) {
                                    if (data[(index * 23) + 177] - data[(index * 23) + 164] < 12) {
                                        data[(index * 23) + 164] = data[(index * 23) + 177];
                                    } else {
                                        data[(index * 23) + 164] += 12;
                                    }
                                } else {
                                    data[(index * 23) + 176] = 0;
                                    data[(index * 23) + 161] = 1;
                                }
                                data[(index * 23) + 171] = typeTable[60] + ((data[(index * 23) + 162] % 2) << 1) + data[(index * 23) + 165];
                                break behavior;
                            case 4:
                                if (data[(index * 23) + 162] < 10 || 5 < abs(50 - abs((data[(index * 23) + 163] + 14) - data[63]))) {
                                    if (data[(index * 23) + 163] + 14 < data[63] + (50 * data[(index * 23) + 174])) {
                                        data[(index * 23) + 163] += 6;
                                    } else {
                                        data[(index * 23) + 163] -= 6;
                                    }
                                    // Vertical speed 175 counts down from 5 to -5, one step per
                                    // frame. 77 skips the vertical step and is never decremented.
                                    // The state ends only after at least 10 frames, on arrival,
                                    // once the speed is below -5 or is 77.
                                    if (data[(index * 23) + 175] != 77 && -5 <= data[(index * 23) + 175]) {
                                        data[(index * 23) + 164] += clampedDelta(data[(index * 23) + 175], 5);
                                        data[(index * 23) + 175]--;
                                    }
                                } else if (data[(index * 23) + 175] != 77 && -5 <= data[(index * 23) + 175]) {
                                    data[(index * 23) + 164] += clampedDelta(data[(index * 23) + 175], 10);
                                    data[(index * 23) + 175]--;
                                } else {
                                    data[(index * 23) + 161] = 1;
                                }
                                data[(index * 23) + 171] = typeTable[60] + ((-data[(index * 23) + 176] + 1) << 2)
                                        + ((data[(index * 23) + 162] % 2) << 1) + data[(index * 23) + 165];
                                break behavior;
                            case 5:
                                data[(index * 23) + 171] = typeTable[60] + data[(index * 23) + 165];
                                if (3 < data[(index * 23) + 162]) {
                                    shotSlot = -1;
                                    if (data[(index * 23) + 178] == 0) {
                                        shotSlot = 0;
                                    } else if (3 < data[20] && data[(index * 23) + 179] == 0) {
                                        shotSlot = 1;
                                    }
                                    if (0 <= shotSlot) {
                                        spawnSprite(index, shotSlot, data[(index * 23) + 159], typeTable[60] + typeTable[73], 0, 0);
                                    }
                                    data[(index * 23) + 161] = 1;
                                }
                                break behavior;
                            default:
                                break behavior;
                        }
                    case 4:
                        switch (data[(index * 23) + 161]) {
                            case 0:
                                data[(index * 23) + 171] = typeTable[80] + 4;
                                if (10 < data[(index * 23) + 162]) {
                                    data[(index * 23) + 161] = 1;
                                    data[(index * 23) + 166] = 2;
                                    if (data[63] < data[(index * 23) + 163] + 14) {
                                        data[(index * 23) + 165] = 1;
                                    } else {
                                        data[(index * 23) + 165] = 0;
                                    }
                                }
                                break behavior;
                            case 1:
                                // The entity walks 6 px per frame toward the facing side, or 3
                                // when halved.
                                data[(index * 23) + 163] += ((data[(index * 23) + 165] * (-2)) + 1) * 6 / speedDivisor;
                                if (data[(index * 23) + 174] < data[(index * 23) + 163] && data[(index * 23) + 163] < data[(index * 23) + 175]) {
                                    roll = abs(random.nextInt() % 100);
                                    // Inside the patrol range, rolls 0 to 7 (8%) start a leap and
                                    // rolls 8 and 9 (2%) stop to shoot. The timer resets on every
                                    // frame spent inside the range.
                                    if (roll < 8) {
                                        if (data[64] < data[(index * 23) + 164] + 10) {
                                            // Field 176 first holds the vertical direction toward
                                            // the player, flipped 30% of the time, and picks state
                                            // 2 (y grows) or state 3 (y shrinks). It is then
                                            // overwritten with the facing held during the leap.
                                            data[(index * 23) + 176] = -1;
                                        } else {
                                            data[(index * 23) + 176] = 1;
                                        }
                                        roll = abs(random.nextInt() % 100);
                                        if (roll < 30) {
                                            data[(index * 23) + 176] = -data[(index * 23) + 176];
                                        }
                                        // 177 counts from 3 down to -2, so a leap lasts six
                                        // frames, and facing flips when it reaches 0.
                                        data[(index * 23) + 177] = 3;
                                        if (data[(index * 23) + 176] == 1) {
                                            data[(index * 23) + 161] = 2;
                                        } else {
                                            data[(index * 23) + 161] = 3;
                                        }
                                        data[(index * 23) + 176] = data[(index * 23) + 165];
                                    } else if (roll < 10) {
                                        if (data[63] < data[(index * 23) + 163] + 14) {
                                            data[(index * 23) + 165] = 1;
                                        } else {
                                            data[(index * 23) + 165] = 0;
                                        }
                                        data[(index * 23) + 161] = 4;
                                    }
                                    data[(index * 23) + 162] = 0;
                                }
                                if (data[(index * 23) + 165] == 1) {
                                    if (data[(index * 23) + 163] < data[63] - 120) {
                                        data[(index * 23) + 158] = 0;
                                    }
                                } else if (data[63] + 120 < data[(index * 23) + 163]) {
                                    data[(index * 23) + 158] = 0;
                                }
                                data[(index * 23) + 171] = typeTable[80] + data[(index * 23) + 165];
                                break behavior;
                            case 2:
                            case 3:
                                if (data[(index * 23) + 177] == 3) {
                                    data[(index * 23) + 163] += ((clampedDelta(data[(index * 23) + 177] - 1, 3) * ((data[(index * 23) + 176] * (-2)) + 1)) << 1) / speedDivisor;
                                } else {
                                    data[(index * 23) + 163] += ((clampedDelta(data[(index * 23) + 177], 3) * ((data[(index * 23) + 176] * (-2)) + 1)) << 1) / speedDivisor;
                                }
                                if (data[(index * 23) + 161] == 2) {
                                    data[(index * 23) + 164] += 2;
                                } else {
                                    data[(index * 23) + 164] -= 2;
                                }
                                if (data[(index * 23) + 177] == 0) {
                                    data[(index * 23) + 165] = -(data[(index * 23) + 165] - 1);
                                }
                                if (data[(index * 23) + 177] <= -2) {
                                    data[(index * 23) + 161] = 1;
                                } else {
                                    data[(index * 23) + 177]--;
                                }
                                data[(index * 23) + 171] = typeTable[80] + data[(index * 23) + 165] + 2;
                                break behavior;
                            case 4:
                                // This acts only on frame 10, where the 3 < timer check inside is
                                // always true. 176 and 177 become dx and dy from the centre (x +
                                // 14, y + 10) to the player. If dy >= 0 and dy > dx, compared as
                                // signed values, the shot is passed (0, 8); otherwise it is passed
                                // ±8 sideways.
                                if (10 == data[(index * 23) + 162]) {
                                    data[(index * 23) + 176] = (data[63] - data[(index * 23) + 163]) - 14;
                                    data[(index * 23) + 177] = (data[64] - data[(index * 23) + 164]) - 10;
                                    if (data[(index * 23) + 177] >= 0 && data[(index * 23) + 177] > data[(index * 23) + 176]) {
                                        if (3 < data[(index * 23) + 162]) {
                                            shotSlot = -1;
                                            if (data[(index * 23) + 178] == 0) {
                                                shotSlot = 0;
                                            } else if (3 < data[20] && data[(index * 23) + 179] == 0) {
                                                shotSlot = 1;
                                            }
                                            if (0 <= shotSlot) {
                                                spawnSprite(index, shotSlot, data[(index * 23) + 159], typeTable[80] + 7, 0, 8);
                                            }
                                        }
                                    } else if (3 < data[(index * 23) + 162]) {
                                        shotSlot = -1;
                                        if (data[(index * 23) + 178] == 0) {
                                            shotSlot = 0;
                                        } else if (3 < data[20] && data[(index * 23) + 179] == 0) {
                                            shotSlot = 1;
                                        }
                                        if (0 <= shotSlot) {
                                            spawnSprite(index, shotSlot, data[(index * 23) + 159], typeTable[80] + data[(index * 23) + 165] + 5,
                                                    ((data[(index * 23) + 165] * (-2)) + 1) << 3, 0);
                                        }
                                    }
                                }
                                if (15 < data[(index * 23) + 162]) {
                                    data[(index * 23) + 161] = 1;
                                }
                                data[(index * 23) + 171] = typeTable[80] + data[(index * 23) + 165];
                                break behavior;
                            default:
                                break behavior;
                        }
                    case 5:
                        // The timer wraps at 16. Type 5 always moves left, 4 px per frame or 2
                        // when halved, and is removed 120 px left of the player.
                        data[(index * 23) + 162] = data[(index * 23) + 162] % 16;
                        data[(index * 23) + 163] -= 4 / speedDivisor;
                        data[(index * 23) + 164] += clampedDelta(-4 + data[(index * 23) + 162]
                                + ((data[(index * 23) + 162] / 9 * (-data[(index * 23) + 162] % 8)) << 1), 10);
                        data[(index * 23) + 171] = typeTable[100];
                        if (data[(index * 23) + 163] < data[63] - 120) {
                            data[(index * 23) + 158] = 0;
                        }
                        break;
                    case 6:
                        switch (data[(index * 23) + 161]) {
                            case 0:
                                // After two passes, counted in 177, the entity stops seeking and
                                // is removed once countOverlaps with a 40 by 40 area returns 0.
                                // Before that it stops when the player's offset from its centre is
                                // -50 to -40 or 40 to 50. It uses 174 = -1 for offsets below -50
                                // or from 0 to 39, and +1 for -39 to -1 or above 50.
                                if (data[(index * 23) + 177] < 2) {
                                    data[(index * 23) + 174] = 0;
                                    if (data[63] - (data[(index * 23) + 163] + 14) < -50 || (0 <= data[63] - (data[(index * 23) + 163] + 14) && data[63] - (data[(index * 23) + 163] + 14) < 40)) {
                                        data[(index * 23) + 174] = -1;
                                    }
                                    if ((-40 < data[63] - (data[(index * 23) + 163] + 14) && data[63] - (data[(index * 23) + 163] + 14) < 0) || 50 < data[63] - (data[(index * 23) + 163] + 14)) {
                                        data[(index * 23) + 174] = 1;
                                    }
                                    if (data[(index * 23) + 174] == 0) {
                                        data[(index * 23) + 162] = 0;
                                        data[(index * 23) + 161] = 1;
                                    }
                                } else if (countOverlaps(data[(index * 23) + 163], data[(index * 23) + 164], 40, 40) == 0) {
                                    data[(index * 23) + 158] = 0;
                                }
                                data[(index * 23) + 163] += data[(index * 23) + 174] * 6;
                                break;
                            case 1:
                                // For the first 9 frames y shrinks by 1 px per frame. After that y
                                // grows by 8 px per frame until the entity overlaps the player's
                                // band or 30 frames pass.
                                if (data[(index * 23) + 162] < 10) {
                                    data[(index * 23) + 164]--;
                                    break;
                                }
                                if (rangesOverlap(data[64] - 20, 20, data[(index * 23) + 164] + typeTable[144], typeTable[146]) || 30 < data[(index * 23) + 162]) {
                                    if (data[63] - (data[(index * 23) + 163] + 14) < 0) {
                                        data[(index * 23) + 174] = -1;
                                    } else {
                                        data[(index * 23) + 174] = 1;
                                    }
                                    data[(index * 23) + 175] = 0;
                                    data[(index * 23) + 176] = 0;
                                    data[(index * 23) + 162] = 0;
                                    data[(index * 23) + 161] = 2;
                                }
                                data[(index * 23) + 164] += 8;
                                break;
                            case 2:
                                data[(index * 23) + 163] += data[(index * 23) + 174] * 6;
                                // The swoop moves 6 px per frame sideways while the vertical step
                                // 5 - timer starts positive and turns negative. A pass ends once y
                                // + 10 is more than 50 px less than the player's y, and 177 counts
                                // it.
                                data[(index * 23) + 164] += clampedDelta(5 - data[(index * 23) + 162], 4);
                                if (data[(index * 23) + 164] + 10 - data[64] < -50) {
                                    data[(index * 23) + 177]++;
                                    data[(index * 23) + 162] = 0;
                                    data[(index * 23) + 161] = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        data[(index * 23) + 171] = typeTable[120];
                        break;
                    case 7:
                        // While field 173 is positive (it counts down at the end of each frame),
                        // type 7 only turns to the player and toggles its timer between 0 and 1.
                        // Frame +6 is kept if it is already showing.
                        if (0 < data[(index * 23) + 173]) {
                            if (data[63] < data[(index * 23) + 163] + 14) {
                                data[(index * 23) + 165] = 1;
                            } else {
                                data[(index * 23) + 165] = 0;
                            }
                            if (data[(index * 23) + 171] != typeTable[140] + 6) {
                                data[(index * 23) + 171] = typeTable[140] + data[(index * 23) + 165];
                            }
                            data[(index * 23) + 162] = (data[(index * 23) + 162] + 1) % 2;
                            break;
                        }
                        switch (data[(index * 23) + 161]) {
                            case 0:
                                data[(index * 23) + 171] = typeTable[140] + data[(index * 23) + 165] + (((data[(index * 23) + 162] % 4) / 2) << 1);
                                // The entity steps 2 px on even timer values only. Later tests
                                // override earlier ones: it pauses at the range edge or after 35
                                // frames, charges when the player is in its vertical band and
                                // within 30 px, and shoots downward when they overlap horizontally
                                // with the player less than 70 px below.
                                if (data[(index * 23) + 162] % 2 == 0) {
                                    data[(index * 23) + 163] += 2 * ((data[(index * 23) + 165] * (-2)) + 1);
                                    nextX = data[(index * 23) + 163] + (2 * ((data[(index * 23) + 165] * (-2)) + 1));
                                    if (nextX < data[(index * 23) + 174] || data[(index * 23) + 175] < nextX || 35 < data[(index * 23) + 162]) {
                                        data[(index * 23) + 161] = 1;
                                        data[(index * 23) + 162] = 0;
                                    }
                                    if (rangesOverlap(data[64] - 20, 20, data[(index * 23) + 164] + typeTable[144] - 30, typeTable[146] + 30) && abs(data[63] - (data[(index * 23) + 163] + 14)) < 30) {
                                        data[(index * 23) + 161] = 2;
                                        data[(index * 23) + 162] = 0;
                                    }
                                    if (rangesOverlap(data[63] + 1, 10, data[(index * 23) + 163] + typeTable[143], typeTable[(data[(index * 23) + 159] * 20) + 5]) && data[(index * 23) + 164] < data[64] && data[64] - data[(index * 23) + 164] < 70) {
                                        data[(index * 23) + 161] = 4;
                                        data[(index * 23) + 162] = 0;
                                    }
                                }
                                break behavior;
                            case 1:
                                data[(index * 23) + 171] = typeTable[140] + 6;
                                if (rangesOverlap(data[63] + 1, 10, data[(index * 23) + 163] + typeTable[143], typeTable[(data[(index * 23) + 159] * 20) + 5]) && data[(index * 23) + 164] < data[64]) {
                                    data[(index * 23) + 162] = 0;
                                    break behavior;
                                }
                                // After 5 idle frames it turns if the next step would leave the
                                // range 174 to 175, and otherwise turns 5% of the time.
                                if (5 < data[(index * 23) + 162]) {
                                    nextX = data[(index * 23) + 163] + (data[(index * 23) + 165] * (-2)) + 1;
                                    if (nextX >= data[(index * 23) + 174] && data[(index * 23) + 175] >= nextX) {
                                        roll = abs(random.nextInt() % 100);
                                        if (roll < 5) {
                                            data[(index * 23) + 165] = -(data[(index * 23) + 165] - 1);
                                        }
                                    } else {
                                        data[(index * 23) + 165] = -(data[(index * 23) + 165] - 1);
                                    }
                                    data[(index * 23) + 161] = 0;
                                    if (rangesOverlap(data[64] - 20, 20, data[(index * 23) + 164] + typeTable[144] - 30, typeTable[(data[(index * 23) + 159] * 20) + 6] + 30)) {
                                        data[(index * 23) + 161] = 2;
                                        data[(index * 23) + 162] = 0;
                                    }
                                }
                                break behavior;
                            case 2:
                                if (data[(index * 23) + 162] < 5) {
                                    if (data[63] < data[(index * 23) + 163] + 14) {
                                        data[(index * 23) + 165] = 1;
                                    } else {
                                        data[(index * 23) + 165] = 0;
                                    }
                                }
                                data[(index * 23) + 171] = typeTable[140] + data[(index * 23) + 165] + ((data[(index * 23) + 162] % 2) << 1);
                                nextX = data[(index * 23) + 163] + (3 * ((data[(index * 23) + 165] * (-2)) + 1));
                                // A charge moves 3 px per frame, clamped to the range 174 to 175.
                                // After 10 frames it shoots; losing the player ends the charge.
                                if (nextX < data[(index * 23) + 174]) {
                                    data[(index * 23) + 163] = data[(index * 23) + 174];
                                } else if (data[(index * 23) + 175] < nextX) {
                                    data[(index * 23) + 163] = data[(index * 23) + 175];
                                } else {
                                    data[(index * 23) + 163] = nextX;
                                }
                                if (10 < data[(index * 23) + 162]) {
                                    data[(index * 23) + 161] = 3;
                                    data[(index * 23) + 162] = 0;
                                }
                                if (!rangesOverlap(data[64] - 20, 20, data[(index * 23) + 164] + typeTable[144] - 30, typeTable[146] + 30) || 30 < abs(data[63] - (data[(index * 23) + 163] + 14))) {
                                    data[(index * 23) + 161] = 0;
                                    data[(index * 23) + 162] = 0;
                                }
                                break behavior;
                            case 3:
                                data[(index * 23) + 171] = (typeTable[140] + 4) + data[(index * 23) + 165];
                                if (3 < data[(index * 23) + 162]) {
                                    shotSlot = -1;
                                    if (data[(index * 23) + 178] == 0) {
                                        shotSlot = 0;
                                    } else if (3 < data[20] && data[(index * 23) + 179] == 0) {
                                        shotSlot = 1;
                                    }
                                    if (0 <= shotSlot) {
                                        spawnSprite(index, shotSlot, data[(index * 23) + 159], typeTable[140] + 7, ((data[(index * 23) + 165] * (-2)) + 1) << 3, 0);
                                    }
                                    data[(index * 23) + 161] = 2;
                                    data[(index * 23) + 162] = 0;
                                }
                                break behavior;
                            case 4:
                                data[(index * 23) + 171] = typeTable[140] + 6;
                                if (3 < data[(index * 23) + 162]) {
                                    shotSlot = -1;
                                    if (data[(index * 23) + 178] == 0) {
                                        shotSlot = 0;
                                    } else if (3 < data[20] && data[(index * 23) + 179] == 0) {
                                        shotSlot = 1;
                                    }
                                    if (0 <= shotSlot) {
                                        spawnSprite(index, shotSlot, data[(index * 23) + 159], typeTable[140] + 7, 0, 8);
                                    }
                                    data[(index * 23) + 161] = 1;
                                    data[(index * 23) + 162] = 0;
                                }
                                break behavior;
                            default:
                                break behavior;
                        }
                    case 8:
                    case 9:
                    case 10:
                        enemyType = data[(index * 23) + 159];
                        // Decisions use enemyType, which was read before these lines change field
                        // 159. A type change therefore acts next frame, and the frame set at the
                        // end still uses the old type.
                        if (enemyType == 8 && rangesOverlap(data[64] - 20, 20, data[(index * 23) + 164] + typeTable[144] - 30, typeTable[146] + 30) && abs(data[63] - (data[(index * 23) + 163] + 14)) < 30) {
                            if (data[63] < data[(index * 23) + 163] + 14) {
                                data[(index * 23) + 165] = 1;
                            } else {
                                data[(index * 23) + 165] = 0;
                            }
                            data[(index * 23) + 159] = 10;
                            // Type 10 is a hop where 175 is the vertical speed, rising by one per
                            // frame from -4 to 4. The entity then becomes type 9, which hops again
                            // after 5 frames.
                            data[(index * 23) + 175] = -4;
                        }
                        if (enemyType == 9) {
                            if (data[63] < data[(index * 23) + 163] + 14) {
                                data[(index * 23) + 165] = 1;
                            } else {
                                data[(index * 23) + 165] = 0;
                            }
                            if (5 < data[(index * 23) + 162]) {
                                data[(index * 23) + 159] = 10;
                                data[(index * 23) + 175] = -4;
                            }
                        }
                        if (enemyType == 10) {
                            // This moves 6 px per frame toward the facing side and is never
                            // halved.
                            data[(index * 23) + 163] += ((data[(index * 23) + 165] * (-2)) + 1) * 6;
                            data[(index * 23) + 164] += clampedDelta(data[(index * 23) + 175], 10);
                            if (data[(index * 23) + 175] < 4) {
                                data[(index * 23) + 175]++;
                            } else {
                                data[(index * 23) + 159] = 9;
                                data[(index * 23) + 162] = 0;
                            }
                        }
                        data[(index * 23) + 171] = typeTable[enemyType * 20];
                        break;
                    case 11:
                        switch (data[(index * 23) + 161]) {
                            case 0:
                            case 1:
                                if (data[63] < data[(index * 23) + 163] + 14) {
                                    data[(index * 23) + 165] = 1;
                                } else {
                                    data[(index * 23) + 165] = 0;
                                }
                                data[(index * 23) + 171] = typeTable[220] + data[(index * 23) + 165] + 2;
                                data[(index * 23) + 172] = typeTable[220] + 4;
                                if (5 < data[(index * 23) + 162]) {
                                    if (data[(index * 23) + 161] == 1) {
                                        // A decision made in state 1 always jumps, with a
                                        // horizontal step of -20 px per frame.
                                        data[(index * 23) + 174] = -20;
                                        data[(index * 23) + 175] = -3;
                                        data[(index * 23) + 161] = 3;
                                    } else {
                                        if (random.nextInt() % 2 == 0) {
                                            data[(index * 23) + 174] = 4;
                                        } else {
                                            data[(index * 23) + 174] = 6;
                                        }
                                        if (data[(index * 23) + 165] == 1) {
                                            data[(index * 23) + 174] = -data[(index * 23) + 174];
                                        }
                                        // nextInt() % 5 ranges from -4 to 4, so == 4 comes up
                                        // about one draw in ten, not one in five. When it does,
                                        // the walk direction is reversed.
                                        if (random.nextInt() % 5 == 4) {
                                            data[(index * 23) + 174] = -data[(index * 23) + 174];
                                        }
                                        data[(index * 23) + 175] = -3;
                                        // Rolls give 50% walk (state 2), 10% jump (state 3, with
                                        // no horizontal step when facing 0) and 40% shoot (state
                                        // 4).
                                        roll = abs(random.nextInt() % 100);
                                        if (roll < 50) {
                                            data[(index * 23) + 161] = 2;
                                        } else if (roll < 60) {
                                            if (data[(index * 23) + 165] == 0) {
                                                data[(index * 23) + 174] = 0;
                                            }
                                            data[(index * 23) + 161] = 3;
                                        } else {
                                            data[(index * 23) + 161] = 4;
                                        }
                                        data[(index * 23) + 162] = 0;
                                    }
                                }
                                break behavior;
                            case 2:
                                data[(index * 23) + 163] += data[(index * 23) + 174];
                                data[(index * 23) + 172] = typeTable[220] + (data[(index * 23) + 162] % 2) + 5;
                                if (5 < data[(index * 23) + 162]) {
                                    data[(index * 23) + 161] = 0;
                                }
                                break behavior;
                            case 3:
                                data[(index * 23) + 163] += data[(index * 23) + 174];
                                data[(index * 23) + 164] += clampedDelta(data[(index * 23) + 175], 10);
                                // Vertical speed climbs from -3 to 4 over seven frames. A timer of
                                // 5 lets state 0 decide again on the next frame.
                                data[(index * 23) + 175]++;
                                data[(index * 23) + 172] = typeTable[220] + 7;
                                if (data[(index * 23) + 175] == 4) {
                                    data[(index * 23) + 161] = 0;
                                    data[(index * 23) + 162] = 5;
                                }
                                break behavior;
                            case 4:
                                data[(index * 23) + 171] = typeTable[220] + data[(index * 23) + 165];
                                data[(index * 23) + 172] = typeTable[220] + 4;
                                if (5 < data[(index * 23) + 162]) {
                                    data[(index * 23) + 162] = 0;
                                    data[(index * 23) + 161] = 0;
                                    shotSlot = -1;
                                    if (data[(index * 23) + 178] == 0) {
                                        shotSlot = 0;
                                    } else if (data[(index * 23) + 179] == 0) {
                                        shotSlot = 1;
                                    }
                                    if (0 <= shotSlot) {
                                        spawnSprite(index, shotSlot, data[(index * 23) + 159], typeTable[220] + typeTable[233], ((data[(index * 23) + 165] * (-2)) + 1) * 6, 0);
                                    }
                                }
                                break behavior;
                            default:
                                break behavior;
                        }
                    case 12:
                        // The timer wraps at 40. Directions flip only when the player is over 80
                        // px away horizontally, or the vertical gap from y - 10 exceeds 70 px one
                        // way or 40 px the other.
                        data[(index * 23) + 162] = data[(index * 23) + 162] % 40;
                        if (80 < data[63] - (data[(index * 23) + 163] + 14)) {
                            data[(index * 23) + 175] = 1;
                        }
                        if (80 < (data[(index * 23) + 163] + 14) - data[63]) {
                            data[(index * 23) + 175] = -1;
                        }
                        if (70 < data[64] - (data[(index * 23) + 164] - 10)) {
                            data[(index * 23) + 176] = 1;
                        }
                        if (40 < (data[(index * 23) + 164] - 10) - data[64]) {
                            data[(index * 23) + 176] = -1;
                        }
                        if (data[(index * 23) + 175] < 0) {
                            data[(index * 23) + 165] = 1;
                        } else {
                            data[(index * 23) + 165] = 0;
                        }
                        // Shift the trail positions stored in the next slot by one step.
                        for (roll = data[(index * 23) + 174] - 1; roll > 0; roll--) {
                            // The trail holds up to eight (x, y) pairs in fields 160 to 175 of the
                            // next slot. Copying pair n-1 into pair n from the back means no pair
                            // is overwritten before it is read. With a length of 8, pairs 0 to 6
                            // move into 1 to 7.
                            int trailX = ((index + 1) * 23) + 160;
                            data[trailX + (roll << 1)] = data[trailX + ((roll - 1) << 1)];
                            int trailY = ((index + 1) * 23) + 160 + 1;
                            data[trailY + (roll << 1)] = data[trailY + ((roll - 1) << 1)];
                        }
                        // roll is 0 here only when the trail length in field 174 is at least 1.
                        // Only then is the head pair refreshed from the current position. A length
                        // of 0 leaves roll at -1 and the trail untouched.
                        if (roll == 0) {
                            data[((index + 1) * 23) + 160] = data[(index * 23) + 163];
                            data[((index + 1) * 23) + 160 + 1] = data[(index * 23) + 164];
                        }
                        roll = abs(random.nextInt() % 100);
                        // One roll drives everything: 0 to 3 reverse vertically, 0 to 9 dash 8 px
                        // horizontally, 10 to 19 step 6 px vertically, 20 and up take a 5 px
                        // diagonal step, and 96 to 99 (4%) shoot.
                        if (roll < 4) {
                            data[(index * 23) + 176] = -data[(index * 23) + 176];
                        }
                        if (roll < 10) {
                            data[(index * 23) + 163] += data[(index * 23) + 175] << 3;
                        } else if (roll < 20) {
                            data[(index * 23) + 164] += data[(index * 23) + 176] * 6;
                        } else {
                            data[(index * 23) + 163] += data[(index * 23) + 175] * 5;
                            data[(index * 23) + 164] += data[(index * 23) + 176] * 5;
                        }
                        if (95 < roll) {
                            shotSlot = -1;
                            if (data[(index * 23) + 178] == 0) {
                                shotSlot = 0;
                            } else if (data[(index * 23) + 179] == 0) {
                                shotSlot = 1;
                            }
                            if (0 <= shotSlot) {
                                spawnSprite(index, shotSlot, data[(index * 23) + 159], typeTable[240] + typeTable[253], ((data[(index * 23) + 165] * (-2)) + 1) << 3, 0);
                            }
                        }
                        data[(index * 23) + 171] = typeTable[240] + data[(index * 23) + 165];
                        break;
                    case 14:
                        switch (data[(index * 23) + 161]) {
                            case 0:
                                if (10 < data[(index * 23) + 162]) {
                                    data[(index * 23) + 161] = 1;
                                    data[(index * 23) + 162] = 0;
                                }
                                data[(index * 23) + 166] = 1;
                                data[(index * 23) + 171] = typeTable[280] + 6;
                                break behavior;
                            case 1:
                                data[(index * 23) + 166] = 2;
                                if (data[63] < data[(index * 23) + 163] + 14) {
                                    data[(index * 23) + 165] = 1;
                                } else {
                                    data[(index * 23) + 165] = 0;
                                }
                                roll = abs(random.nextInt() % 100);
                                // Rolls give 6% jump (only after 5 frames in this state), 3% shoot
                                // and 4% return to state 0.
                                if (roll < 6) {
                                    if (5 < data[(index * 23) + 162]) {
                                        if (data[63] - (data[(index * 23) + 163] + 14) < 0) {
                                            data[(index * 23) + 176] = -1;
                                        } else {
                                            data[(index * 23) + 176] = 1;
                                        }
                                        // Field 174 offsets the vertical step 8 - (timer + 174). 0
                                        // starts it near +7, while 8 starts it at -1.
                                        if (data[(index * 23) + 164] - 12 < data[64]) {
                                            data[(index * 23) + 174] = 0;
                                            data[(index * 23) + 175] = 8;
                                        } else {
                                            data[(index * 23) + 174] = 8;
                                            data[(index * 23) + 175] = 5;
                                        }
                                        data[(index * 23) + 161] = 2;
                                        data[(index * 23) + 162] = 0;
                                    }
                                } else if (roll < 9) {
                                    data[(index * 23) + 161] = 3;
                                    data[(index * 23) + 162] = 0;
                                } else if (roll < 13) {
                                    data[(index * 23) + 161] = 0;
                                    data[(index * 23) + 162] = 0;
                                }
                                data[(index * 23) + 171] = typeTable[280] + data[(index * 23) + 165] + ((data[(index * 23) + 162] % 2) << 1);
                                break behavior;
                            case 2:
                                data[(index * 23) + 163] += data[(index * 23) + 176] * 7;
                                data[(index * 23) + 164] += clampedDelta(8 - (data[(index * 23) + 162] + data[(index * 23) + 174]), 5);
                                // A jump ends after 8 frames or once y + 10 is more than 50 px
                                // less than the player's y; 177 counts jumps.
                                if (data[(index * 23) + 164] + 10 - data[64] < -50 || 8 < data[(index * 23) + 162]) {
                                    data[(index * 23) + 177]++;
                                    data[(index * 23) + 162] = 0;
                                    data[(index * 23) + 161] = 0;
                                }
                                data[(index * 23) + 171] = typeTable[280] + data[(index * 23) + 165] + 4;
                                break behavior;
                            case 3:
                                if (5 < data[(index * 23) + 162]) {
                                    data[(index * 23) + 162] = 0;
                                    data[(index * 23) + 161] = 1;
                                    shotSlot = -1;
                                    if (data[(index * 23) + 178] == 0) {
                                        shotSlot = 0;
                                    } else if (data[(index * 23) + 179] == 0) {
                                        shotSlot = 1;
                                    }
                                    if (0 <= shotSlot) {
                                        spawnSprite(index, shotSlot, data[(index * 23) + 159], typeTable[280] + typeTable[293], 0, 0);
                                    }
                                    data[(index * 23) + 171] = typeTable[280] + data[(index * 23) + 165] + 2;
                                }
                                break behavior;
                            default:
                                break behavior;
                        }
                    case 15:
                        if (data[63] < data[(index * 23) + 163] + 14) {
                            data[(index * 23) + 165] = 1;
                        } else {
                            data[(index * 23) + 165] = 0;
                        }
                        roll = abs(random.nextInt() % 100);
                        // The fire chance depends on state: (161 - 1) * 22 + 3 gives -19 (never)
                        // in state 0, 3% in state 1 and 25% in state 2. A second shot of type + 1
                        // fires on rolls below 5 in any state, so both shot slots can fill on one
                        // frame.
                        if (roll < (data[(index * 23) + 161] - 1) * 22 + 3) {
                            shotSlot = -1;
                            if (data[(index * 23) + 178] == 0) {
                                shotSlot = 0;
                            } else if (data[(index * 23) + 179] == 0) {
                                shotSlot = 1;
                            }
                            if (0 <= shotSlot) {
                                spawnSprite(index, shotSlot, data[(index * 23) + 159], typeTable[300] + 7 + data[(index * 23) + 165], ((data[(index * 23) + 165] * (-2)) + 1) * 5, 3);
                            }
                        }
                        if (roll < 5) {
                            shotSlot = -1;
                            if (data[(index * 23) + 178] == 0) {
                                shotSlot = 0;
                            } else if (data[(index * 23) + 179] == 0) {
                                shotSlot = 1;
                            }
                            if (0 <= shotSlot) {
                                spawnSprite(index, shotSlot, data[(index * 23) + 159] + 1, typeTable[300] + 7 + data[(index * 23) + 165], ((data[(index * 23) + 165] * (-2)) + 1) * 5, 3);
                            }
                        }
                        switch (data[(index * 23) + 161]) {
                            case 0:
                                if (10 < data[(index * 23) + 162]) {
                                    // This picks a direction of ±1, forced to +1 at lane 0 and -1
                                    // at lane 3, and a speed of 1 or 2. The lane is updated before
                                    // any movement.
                                    data[(index * 23) + 174] = (abs(random.nextInt() % 2) * (-2)) + 1;
                                    if (data[(index * 23) + 176] == 0) {
                                        data[(index * 23) + 174] = 1;
                                    }
                                    if (data[(index * 23) + 176] == 3) {
                                        data[(index * 23) + 174] = -1;
                                    }
                                    data[(index * 23) + 175] = abs(random.nextInt() % 2) + 1;
                                    data[(index * 23) + 176] += data[(index * 23) + 174];
                                    data[(index * 23) + 162] = 0;
                                    data[(index * 23) + 161] = 1;
                                }
                                data[(index * 23) + 171] = typeTable[300] + data[(index * 23) + 165];
                                data[(index * 23) + 172] = typeTable[300] + 4;
                                break behavior;
                            case 1:
                                if (data[(index * 23) + 162] % 4 == 0) {
                                    // The entity moves on every fourth frame by direction × speed
                                    // × 2 and stops once the timer passes 32 / speed. Speed 1
                                    // moves on frames 4 to 36, nine steps of 2 px for 18 px. Speed
                                    // 2 moves on frames 4 to 20, five steps of 4 px for 20 px.
                                    // Speed is 1 or 2 here, so this never divides by zero.
                                    data[(index * 23) + 163] += (data[(index * 23) + 174] * data[(index * 23) + 175]) << 1;
                                    if (32 / data[(index * 23) + 175] < data[(index * 23) + 162]) {
                                        // This reuses the firing roll: 60% pause for 10 to 39
                                        // frames in state 2, otherwise decide again.
                                        if (roll < 60) {
                                            data[(index * 23) + 177] = abs(random.nextInt() % 30) + 10;
                                            data[(index * 23) + 161] = 2;
                                        } else {
                                            data[(index * 23) + 161] = 0;
                                        }
                                        data[(index * 23) + 162] = 0;
                                    }
                                }
                                data[(index * 23) + 171] = typeTable[300] + data[(index * 23) + 165];
                                data[(index * 23) + 172] = typeTable[300] + ((data[(index * 23) + 162] % 8) / 4) + 5;
                                break behavior;
                            case 2:
                                if (data[(index * 23) + 177] < data[(index * 23) + 162]) {
                                    data[(index * 23) + 161] = 0;
                                    data[(index * 23) + 162] = 0;
                                }
                                data[(index * 23) + 171] = typeTable[300] + data[(index * 23) + 165] + 2;
                                data[(index * 23) + 172] = typeTable[300] + 4;
                                break behavior;
                            default:
                                break behavior;
                        }
                    default:
                        break;
                }
                // handleTouch gets x plus the type's byte 3 and y plus byte 4, with bytes 5 and 6
                // as sizes. It runs only while field 166 is above 0, and not for type 0 while its
                // field 176 is 1.
                if (0 < data[(index * 23) + 166] && (data[(index * 23) + 159] != 0 || data[(index * 23) + 176] != 1)) {
                    handleTouch(data[(index * 23) + 163] + typeTable[(data[(index * 23) + 159] * 20) + 3], typeTable[(data[(index * 23) + 159] * 20) + 5],
                            data[(index * 23) + 164] + typeTable[(data[(index * 23) + 159] * 20) + 4], typeTable[(data[(index * 23) + 159] * 20) + 6]);
                }
                if (data[(index * 23) + 159] == 12) {
                    current = data[(index * 23) + 174];
                    // Each trail point is passed to handleTouch with type 13's offsets and sizes.
                    // current and slot are shared statics reused as scratch here; the enclosing
                    // loop runs on index, which this loop leaves alone.
                    for (slot = 0; slot < current; slot++) {
                        handleTouch(data[((index + 1) * 23) + 160 + (slot << 1)] + typeTable[(data[((index + 1) * 23) + 159] * 20) + 3],
                                typeTable[(data[((index + 1) * 23) + 159] * 20) + 5],
                                data[((index + 1) * 23) + 160 + (slot << 1) + 1] + typeTable[(data[((index + 1) * 23) + 159] * 20) + 4],
                                typeTable[(data[((index + 1) * 23) + 159] * 20) + 6]);
                    }
                }
                // Field 173 counts down to 0 after the behaviour runs; type 7 reads it.
                if (0 < data[(index * 23) + 173]) {
                    data[(index * 23) + 173]--;
                }
            }
        }
    }
}
