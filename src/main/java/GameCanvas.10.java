import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private boolean paused = false;
    private static FontLibrary codec;
    private static GameState gameHandle = null;
    private int lineHeight = 0;
    private static int stage = 1;
    private String[] labels = new String[2];
    private byte[] buttonCodes = {-1, -1};
    private String[][] textTable;
    private String[] strings;
    private byte menuIndex = 0;
    private int animTick = 0;
    private boolean alertShown = false;
    private static byte screenState = 0;
    private Animator animator = null;
    private byte barLevel = 0;
    private boolean leftHeld;
    private boolean downHeld;
    private boolean fireHeld;
    private boolean dirty2 = false;
    private boolean gameOver = false;
    private boolean hasSecondSoftKey = false;
    private boolean active = true;
    private byte difficulty = 3;
    private boolean audioReady;
    private boolean dragging;
    private boolean gameOver2;
    private byte dragState;
    private boolean firstRun2;
    private byte highestProgress;
    private boolean ready;
    private long startTime;
    private boolean alive;
    private boolean flashing;
    private boolean keyFired;
    private static boolean[] flags = new boolean[14];
    private static int[] stats = new int[491];
    private static byte[] bitmapData;
    private static byte[][] tileMap;
    private static long lastTick;
    private static long lastFrame;
    private static byte[] spriteData;
    private static int maxLevels = 3;
    private static int[] events;
    private static byte[] animData;
    private static int bonusCounter;
    private static int[] keyStates = new int[7];
    private static int bonusScore;
    private static int animPhase2;
    private static int loopIndex;
    private static int column;
    private static int actionType;
    private static int enemyX;
    private static int enemyY;
    private static int health;
    private static int deaths;
    private static int lapCount;
    private static boolean actionLatched;
    private static int lastScore;
    private static int[] digits = new int[5];
    private int gridCount;
    private byte[] buffer;
    private byte[] outputQueue;

    private void updateSprites() {
        if (flashing) {
            return;
        }
        // loopIndex, column, actionType, enemyX and enemyY are static scratch fields also used by
        // updateEvents. Nothing called inside this loop may change loopIndex.
        loopIndex = 0;
        while (loopIndex < 3) {
            // Each slot at 457 + 7*i holds the owner code, sprite type, x, y, x step, y step and
            // tag, in that order.
            if (0 < stats[7 * loopIndex + 457]) {
                stats[7 * loopIndex + 459] += stats[7 * loopIndex + 461];
                stats[7 * loopIndex + 460] += stats[7 * loopIndex + 462];
                // Type 4 is stopped by solid tiles. Both ends of its hitbox are tested on the
                // 12-pixel grid, and a tile counts as solid when the low two bits of its second
                // bitmapData byte are set.
                if (stats[7 * loopIndex + 458] == 4) {
                    enemyX = stats[7 * loopIndex + 459] + spriteData[stats[7 * loopIndex + 458] * 20 + 14];
                    enemyY = stats[7 * loopIndex + 460] + spriteData[stats[7 * loopIndex + 458] * 20 + 15];
                    if (isInsideMap(enemyX, enemyY) && 0 < (bitmapData[(tileMap[enemyX / 12][enemyY / 12] << 1) + 1] & 3)) {
                        // Releasing clears the owner's link at 178 or 179 as well as the slot
                        // itself.
                        column = (actionType = stats[7 * loopIndex + 457] - 1) % 2;
                        actionType /= 2;
                        stats[23 * actionType + 178 + column] = 0;
                        stats[7 * loopIndex + 457] = 0;
                    }
                    enemyX = stats[7 * loopIndex + 459] + spriteData[stats[7 * loopIndex + 458] * 20 + 14] + spriteData[stats[7 * loopIndex + 458] * 20 + 16];
                    enemyY = stats[7 * loopIndex + 460] + spriteData[stats[7 * loopIndex + 458] * 20 + 15];
                    if (isInsideMap(enemyX, enemyY) && 0 < (bitmapData[(tileMap[enemyX / 12][enemyY / 12] << 1) + 1] & 3)) {
                        column = (actionType = stats[7 * loopIndex + 457] - 1) % 2;
                        actionType /= 2;
                        stats[23 * actionType + 178 + column] = 0;
                        stats[7 * loopIndex + 457] = 0;
                    }
                }
                // The arguments are x, width, y and height of the hitbox, read from bytes 14 to 17
                // of the sprite type's 20-byte record.
                handleTouch(stats[7 * loopIndex + 459] + spriteData[stats[7 * loopIndex + 458] * 20 + 14], spriteData[stats[7 * loopIndex + 458] * 20 + 16],
                        stats[7 * loopIndex + 460] + spriteData[stats[7 * loopIndex + 458] * 20 + 15], spriteData[stats[7 * loopIndex + 458] * 20 + 17]);
                // A sprite that meets neither square tested by countOverlaps is released.
                if (countOverlaps(stats[7 * loopIndex + 459], stats[7 * loopIndex + 460], 20, 20) == 0) {
                    column = (actionType = stats[7 * loopIndex + 457] - 1) % 2;
                    actionType /= 2;
                    stats[23 * actionType + 178 + column] = 0;
                    stats[7 * loopIndex + 457] = 0;
                }
            }
            loopIndex++;
        }
    }

    /**
     * Whatever the parameter names say, the arguments arrive as a box's x, width, y and height.
     */
    private void handleTouch(int pointerX, int pointerY, int targetX, int targetY) {
        try {
            if (alive) {
                return;
            }
            // No hit registers while alive is set or while stats[58] or stats[59] is nonzero.
            if (stats[58] != 0 || stats[59] != 0) {
                return;
            }
            // When bit 0 of stats[56] is set, the player's box is 8 high instead of 16.
            if (0 != (stats[56] & 1)) {
                if (rangesOverlap(stats[63] + 1, 10, pointerX, pointerY) && rangesOverlap(stats[64] - 9, 8, targetX, targetY)) {
                    // Only bits 0xb0 of stats[56] are kept before 4 and 2 are set.
                    stats[56] = (stats[56] & 0xb0) + 4;
                    stats[56] = stats[56] | 2;
                    stats[61] = -3;
                    // highestProgress counts hits that can still be absorbed. When it is 0,
                    // stats[58] is set instead. Otherwise one is spent and startTime restarts.
                    if (highestProgress == 0) {
                        stats[58] = 1;
                    } else {
                        highestProgress--;
                        startTime = System.currentTimeMillis();
                    }
                    stats[15] = 1;
                    gameOver = true;
                    keyFired = true;
                }
                return;
            }
            if (!rangesOverlap(stats[63] + 1, 10, pointerX, pointerY) || !rangesOverlap(stats[64] - 18, 16, targetX, targetY)) {
                return;
            }
            stats[56] = (stats[56] & 0xb0) + 4;
            stats[56] = stats[56] | 2;
            stats[61] = -3;
            if (highestProgress == 0) {
                stats[58] = 1;
            } else {
                highestProgress--;
                startTime = System.currentTimeMillis();
            }
            stats[15] = 1;
            gameOver = true;
            keyFired = true;
            if (stats[57] != 0) {
                return;
            }
        } catch (Exception ex) {}
    }

    private void updateEvents() {
        try {
            loopIndex = 0;
            while (loopIndex < maxLevels) {
                // Events are 10-int records, and word 0 equal to 1 marks a live one. Each is
                // tested against a 12 by 20 box standing on the player's position.
                if (events[loopIndex * 10] == 1 && rangesOverlap(stats[63], 12, events[loopIndex * 10 + 1], events[loopIndex * 10 + 3])
                        && rangesOverlap(stats[64] - 20, 20, events[loopIndex * 10 + 2], events[loopIndex * 10 + 4])) {
                    // health is borrowed here as the target item slot (event word 6) and is reset
                    // to 0 after the loop.
                    health = events[loopIndex * 10 + 6];
                    switch (actionType = events[loopIndex * 10 + 5]) {
                        case 0:
                            actionType = 10;
                            break;
                        case 1:
                            actionType = 11;
                            break;
                        case 2:
                            if (stats[57] == 0) {
                                actionType = 12;
                                break;
                            }
                            actionType = -1;
                            break;
                        case 3:
                            if (10 <= stats[36]) {
                                stats[17] = 3;
                                sendValue(3, 1);
                                stats[18] = 1;
                                actionType = 13;
                                break;
                            }
                            actionType = -1;
                            break;
                        case 4:
                            actionType = 3;
                            break;
                        case 5:
                            if (stats[21] == 0) {
                                // Rounds the remaining time up to whole seconds: 30000 total and
                                // 12345 elapsed give 18.
                                stats[26] = (stats[23] + 999 - stats[22]) / 1000;
                                stats[23] = stats[35] * 1000;
                                stats[22] = 0;
                                lastTick = System.currentTimeMillis();
                            }
                            if (stats[20] % 4 != 2) {
                                stats[41] = stats[46] * 12;
                            }
                            events[loopIndex * 10] = 0;
                            stats[21] = 1;
                            actionType = -1;
                            break;
                        case 6:
                            stats[17] = 2;
                            sendValue(2, 1);
                            stats[18] = 1;
                            if (stats[20] % 4 != 2) {
                                stats[41] = stats[46] * 12;
                            }
                            events[loopIndex * 10] = 0;
                            actionType = -1;
                            break;
                        default:
                            break;
                    }
                    // The stored kind is actionType + 1, so 0 marks an empty item slot. Cases that
                    // set -1 store nothing.
                    if (0 <= actionType) {
                        stats[(health << 2) + 106] = actionType + 1;
                        stats[(health << 2) + 107] = events[loopIndex * 10 + 7];
                        stats[(health << 2) + 108] = events[loopIndex * 10 + 8];
                        stats[(health << 2) + 109] = events[loopIndex * 10 + 9];
                        events[loopIndex * 10] = 0;
                    }
                }
                loopIndex++;
            }
            health = 0;
            loopIndex = 0;
            // Item slots are 4 ints at 106 + 4*i: kind+1, x, y and a landed flag. Only items not
            // yet landed fall.
            while (loopIndex < 13) {
                if (0 < stats[(loopIndex << 2) + 106] && stats[(loopIndex << 2) + 109] == 0) {
                    // Kind 14 falls 3 pixels per call and all others fall 4.
                    if (stats[(loopIndex << 2) + 106] == 14) {
                        stats[(loopIndex << 2) + 108] += 3;
                    } else {
                        stats[(loopIndex << 2) + 108] += 4;
                    }
                    if (isInsideMap(stats[(loopIndex << 2) + 107], stats[(loopIndex << 2) + 108])) {
                        // Both ends of the item's width, taken from bytes 2 and 4 of its 8-byte
                        // animData record, are tested at the new y.
                        if (0 < (bitmapData[(tileMap[(stats[(loopIndex << 2) + 107] + animData[(stats[(loopIndex << 2) + 106] - 1 << 3) + 2]) / 12][stats[(loopIndex
                                << 2) + 108] / 12] << 1) + 1] & 3) || 0 < (bitmapData[(tileMap[(stats[(loopIndex << 2) + 107]
                                + animData[(stats[(loopIndex << 2) + 106] - 1 << 3) + 2] + animData[(stats[(loopIndex << 2) + 106] - 1 << 3) + 4])
                                / 12][stats[(loopIndex << 2) + 108] / 12] << 1) + 1] & 3)) {
                            // Snaps the item one pixel above the top of its tile row, so y 50
                            // becomes 47.
                            stats[(loopIndex << 2) + 108] = stats[(loopIndex << 2) + 108] - stats[(loopIndex << 2) + 108] % 12 - 1;
                            stats[(loopIndex << 2) + 109] = 1;
                        }
                    } else {
                        stats[(loopIndex << 2) + 106] = 0;
                    }
                }
                loopIndex++;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Returns 0, 1 or 2, one count for each square the box meets. The first is a 120-pixel square
     * inset by 4, the second the enclosing 128-pixel square, both placed at stats[44] and
     * stats[48].
     */
    private int countOverlaps(int x, int y, int w, int h) {
        int count = 0;
        if (rangesOverlap(x, w, stats[44] + 4, 120) && rangesOverlap(y, h, stats[48] + 4, 120)) {
            count++;
        }
        if (rangesOverlap(x, w, stats[44], 128) && rangesOverlap(y, h, stats[48], 128)) {
            count++;
        }
        return count;
    }

    /**
     * stats[42] and stats[43] give the map size in 12-pixel tiles. Callers test this before
     * indexing tileMap.
     */
    private static boolean isInsideMap(int x, int y) {
        if (x >= 0 && y >= 0) {
            if (stats[42] * 12 > x && stats[43] * 12 > y) {
                return true;
            }
            return false;
        }
        return false;
    }

    private void spawnSprite(int entity, int side, int spriteType, int tag, int dirX, int dirY) {
        // Takes the first of the three 7-int slots at 457 that is free. If all three are taken,
        // nothing spawns.
        for (int slot = 0; slot < 3; slot++) {
            if (stats[slot * 7 + 457] == 0) {
                if (side == 0) {
                    stats[entity * 23 + 178] = slot + 1;
                } else {
                    stats[entity * 23 + 179] = slot + 1;
                }
                // Slot word 0 holds entity*2 + side + 1, so 0 means free. Release reverses it as
                // side = (code-1)%2 and entity = (code-1)/2. The entity word at 178 or 179 holds
                // slot+1 for the same reason.
                stats[slot * 7 + 457] = (entity << 1) + side + 1;
                stats[slot * 7 + 458] = spriteType;
                if (spriteType == 16) {
                    // When stats[entity*23+165] is 1 the spawn offset is added from the left.
                    // Otherwise it is mirrored inside a 40-pixel-wide frame.
                    if (stats[entity * 23 + 165] == 1) {
                        stats[slot * 7 + 459] = stats[entity * 23 + 163] + spriteData[spriteType * 20 + 7];
                    } else {
                        stats[slot * 7 + 459] = stats[entity * 23 + 163] + 40 - spriteData[spriteType * 20 + 7];
                    }
                    stats[slot * 7 + 460] = stats[entity * 23 + 164] + spriteData[spriteType * 20 + 8];
                } else {
                    if (stats[entity * 23 + 165] == 1) {
                        stats[slot * 7 + 459] = stats[entity * 23 + 163] + spriteData[spriteType * 20 + 7];
                    } else {
                        stats[slot * 7 + 459] = stats[entity * 23 + 163] + 40 - spriteData[spriteType * 20 + 7];
                    }
                    stats[slot * 7 + 460] = stats[entity * 23 + 164] + spriteData[spriteType * 20 + 8];
                }
                // A direction of (0, 0) means aim at the player instead of using dirX and dirY.
                if (dirX == 0 && dirY == 0) {
                    // aim at the player using an approximate distance for normalisation
                    int targetX = stats[63] + 5;
                    int targetY = stats[64] - 10;
                    int startX = stats[slot * 7 + 459];
                    int startY = stats[slot * 7 + 460];
                    byte speed = spriteData[58];
                    int y0 = startY;
                    int x0 = startX;
                    int ty = targetY;
                    int tx = targetX;
                    GameCanvas self = this;
                    int dx = (tx - x0) * speed;
                    int dy = (ty - y0) * speed;
                    int dist;
                    // Distance is taken as max + min/2, so a delta of (30, 40) gives 55 against a
                    // true 50.
                    if (abs(dx) < abs(dy)) {
                        dist = abs(dx) + abs(dy) - (abs(dx) >> 1);
                    } else {
                        dist = abs(dx) + abs(dy) - (abs(dy) >> 1);
                    }
                    // A target on the spawn point would divide by zero, so the shot goes
                    // horizontally at full speed instead.
                    if (dist == 0) {
                        dist = speed;
                        dx = speed;
                        dy = 0;
                    }
                    // The speed factor in dx, dy and dist cancels, so the step comes out near
                    // speed long. With speed 4 and delta (30, 40): dx 120, dy 160, dist 220, scale
                    // 181, step (2, 2).
                    int scale = speed * 10000 / dist;
                    enemyX = (dx * scale + 99) / 10000;
                    enemyY = (dy * scale + 99) / 10000;
                    stats[slot * 7 + 461] = enemyX;
                    stats[slot * 7 + 462] = enemyY;
                } else {
                    stats[slot * 7 + 461] = dirX;
                    stats[slot * 7 + 462] = dirY;
                }
                stats[slot * 7 + 463] = tag;
                return;
            }
        }
    }

    /**
     * One-dimensional overlap test that includes touching edges, so (0, 10) and (10, 5) count as
     * overlapping.
     */
    private static boolean rangesOverlap(int start, int length, int otherStart, int otherLength) {
        if (start < otherStart) {
            if (otherStart <= start + length) {
                return true;
            }
        } else if (start <= otherStart + otherLength) {
            return true;
        }
        return false;
    }

    private void packSaveWords() {
        byte[] buf = new byte[23];
        // Each of the five digits values is written as 4 bytes, low byte first, so 300 becomes 2C
        // 01 00 00.
        for (int i = 0; i < 5; i++) {
            int value = digits[i];
            int width = 4;
            int offset = i << 2;
            int rest = value;
            byte[] out = buf;
            for (int k = 0; k < 4; k++) {
                out[k + offset] = (byte) (rest % 256);
                rest /= 256;
            }
        }
        // These 20 bytes go to record offsets 1 to 20, between the settings byte at 0 and the byte
        // at 25.
        writeRecord(buf, 1, 20);
    }

    private void saveSettings() {
        // Bit 64 is set when flags[2] is off, bit 32 when flags[3] is off, and bit 8 when flags[5]
        // is on.
        int flagsByte = 0;
        if (!flags[2]) {
            flagsByte += 64;
        }
        if (!flags[3]) {
            flagsByte += 32;
        }
        if (flags[5]) {
            flagsByte += 8;
        }
        byte[] record;
        (record = new byte[1])[0] = (byte) flagsByte;
        writeRecord(record, 0, 1);
        record[0] = (byte) stats[16];
        writeRecord(record, 25, 1);
    }

    private int writeRecord(byte[] data, int offset, int length) {
        RecordStore store = null;
        // Reading first loads the whole 200-byte record into outputQueue. It also creates the
        // store if it is missing, which the open below depends on because it passes false.
        readRecord(outputQueue, 0, 200);
        int retry = 0;
        int tries = 0;
        // Makes up to 10 attempts 10 ms apart, closing the store before each retry. It returns 1
        // either way.
        do {
            if (tries < 10) {
                try {
                    if ((store = RecordStore.openRecordStore("record", false)).getNumRecords() == 0) {
                        store.addRecord(outputQueue, offset, length);
                    }
                    // Only the given range is overlaid, and the full record is then written back
                    // as record 1.
                    System.arraycopy(data, 0, outputQueue, offset, length);
                    store.setRecord(1, outputQueue, 0, outputQueue.length);
                    store.closeRecordStore();
                    System.gc();
                    retry = 0;
                } catch (Exception ex) {
                    try {
                        if (store != null) {
                            store.closeRecordStore();
                            store = null;
                        }
                        System.gc();
                        Thread.sleep(10L);
                    } catch (Exception ex2) {}
                    retry = 1;
                    tries++;
                }
            }
        } while (retry == 1 && tries < 10);
        return 1;
    }

    private int readRecord(byte[] data, int offset, int length) {
        RecordStore store = null;
        int retry = 0;
        int tries = 0;
        do {
            if (tries < 10) {
                try {
                    // A new store gets one 200-byte record taken from buffer, and buffer is then
                    // replaced by the stored copy.
                    if ((store = RecordStore.openRecordStore("record", true)).getNumRecords() == 0) {
                        store.addRecord(buffer, 0, 200);
                    }
                    buffer = store.getRecord(1);
                    // Exactly 200 bytes are copied, so data must have at least that much room.
                    System.arraycopy(buffer, 0, data, 0, 200);
                    store.closeRecordStore();
                    retry = 0;
                } catch (Exception ex) {
                    System.out.println(ex);
                    try {
                        if (store != null) {
                            store.closeRecordStore();
                            store = null;
                        }
                        System.gc();
                        Thread.sleep(10L);
                    } catch (Exception ex2) {}
                    retry = 1;
                    tries++;
                }
            }
        } while (retry == 1 && tries < 10);
        return 1;
    }

    // Extracts entry "index" from a packed archive: stored raw, or LZ-compressed as a bit stream.
    private static byte[] unpackData(byte[] data, int index) {
        int part1;
        int part2;
        // Each entry has a 6-byte header slot: a 3-byte big-endian start offset, then a 3-byte
        // big-endian stored length.
        int pos = (part2 = (part1 = (data[index * 6] & 0xff) << 16) + ((data[index * 6 + 1] & 0xff) << 8)) + (data[index * 6 + 2] & 0xff);
        int lenHi;
        int lenMid;
        int len;
        // A stored length of 0 marks a raw entry, whose data starts with its own 3-byte big-endian
        // size.
        if ((len = (lenMid = (lenHi = (data[index * 6 + 3] & 0xff) << 16) + ((data[index * 6 + 4] & 0xff) << 8)) + (data[index * 6 + 5] & 0xff))
                == 0) {
            int outHi;
            int outMid;
            int outLen;
            byte[] raw = new byte[outLen = (outMid = (outHi = (data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 8)) + (data[pos++] & 0xff)];
            for (int k = 0; k < outLen; k++) {
                raw[k] = data[pos++];
            }
            return raw;
        }
        byte[] bits = new byte[len];
        for (int k = 0; k < len; k++) {
            bits[k] = data[pos++];
        }
        int outHi;
        int outMid;
        int outLen;
        // The bit stream opens with the 3-byte big-endian unpacked size, and decoding stops once
        // that many bytes are written.
        byte[] output = new byte[outLen = (outMid = (outHi = (bits[0] & 0xff) << 16) + ((bits[1] & 0xff) << 8)) + (bits[2] & 0xff)];
        int outPos = 0;
        // The top 3 bits of byte 3 hold the field width minus one, so widths run from 1 to 8 bits.
        int lenBits = (bits[3] & 0xff) >> 5 & 7;
        lenBits++;
        // Reading starts after the 24 size bits and the 3 width bits, and bits are taken most
        // significant first.
        int bitPos = 27;
        int written = 0;
        while (written < outLen) {
            int value = 0;
            // A 1 bit starts a back reference: distance minus one, then length minus one, each
            // lenBits wide. A 0 bit is followed by an 8-bit literal.
            if (((bits[bitPos / 8] & 0xff) >> 7 - bitPos++ % 8 & 1) == 1) {
                int length = 0;
                for (int k = 0; k < lenBits; k++) {
                    value = (value << 1) + ((bits[bitPos / 8] & 0xff) >> 7 - bitPos++ % 8 & 1);
                }
                value++;
                for (int k = 0; k < lenBits; k++) {
                    length = (length << 1) + ((bits[bitPos / 8] & 0xff) >> 7 - bitPos++ % 8 & 1);
                }
                length++;
                for (int k = 0; k < length; k++) {
                    // Indexing with k % value lets a length exceed its distance: distance 2 and
                    // length 5 after "ab" write "ababa".
                    output[written + k] = output[written - value + k % value];
                }
                written += length;
                continue;
            }
            for (int k = 0; k < 8; k++) {
                value = (value << 1) + ((bits[bitPos / 8] & 0xff) >> 7 - bitPos++ % 8 & 1);
            }
            output[written] = (byte) value;
            written++;
        }
        System.gc();
        return output;
    }

    private static void drawText(Graphics graphics, String text, int x, int y, int w, int h, int extra) {
        codec.drawString(graphics, text, x, y, w, h, extra);
    }

    private static void drawTextClipped(Graphics graphics, String text, int x, int y, int w, int h, int clipX, int clipY, int clipW, int clipH) {
        codec.drawStringClipped(graphics, text, x, y, w, h, clipX, clipY, clipW, clipH);
        // Restores the full 240 by 320 clip so that later drawing is not cut to the text box.
        graphics.setClip(0, 0, 240, 320);
    }

    protected final void hideNotify() {
        alertShown = false;
        if (screenState == 10) {
            bonusScore = 0;
            reset();
        } else if (screenState == 11 && !flags[12]) {
            // Rebases the clock so that stats[22] keeps the elapsed play time across the
            // interruption.
            lastTick = System.currentTimeMillis() - stats[22];
            lastFrame = System.currentTimeMillis();
            stats[22] = (int) (lastFrame - lastTick);
        }
        leftHeld = false;
        downHeld = false;
        fireHeld = false;
        dirty2 = false;
        dragging = true;
        dragState = 0;
        keyStates[0] = 0;
        gridCount = 0;
        lastScore = 0;
        bonusCounter = 0;
        actionLatched = true;
        // States 9 and 10 start play. Minutes and seconds come from stats[23] in milliseconds, so
        // 125000 gives 2 and 5.
        if (screenState != 9 && screenState != 10) {
            if (screenState == 7 || screenState == 8) {
                screenState = 7;
                ready = true;
                barLevel = 2;
            }
        } else {
            animPhase2 = 0;
            bonusScore = 0;
            lastFrame = lastTick = System.currentTimeMillis();
            deaths = 0;
            lapCount = 0;
            stats[24] = stats[23] / 60000;
            stats[25] = stats[23] / 1000 % 60;
            stats[22] = 0;
            flags[9] = true;
            stats[18] = 1;
            keyStates[4] = 2;
            // Because state becomes 11 here, the next block moves it straight on to pause state
            // 26.
            screenState = 11;
            if (stats[20] % 4 == 3) {
                stats[17] = 2;
            } else {
                stats[17] = 1;
            }
        }
        if (screenState == 11 || screenState == 12) {
            // firstRun2 records whether the paused state was 12.
            firstRun2 = screenState == 12;
            screenState = 26;
            buttonCodes[0] = 9;
            buttonCodes[1] = 11;
            labels[0] = textTable[menuIndex][4];
            labels[1] = strings[2];
        }
        if (animator != null) {
            GameCanvas self = this;
            animator.stop();
        }
        reset();
    }

    protected final void showNotify() {
        alertShown = false;
        if (screenState == 10) {
            bonusScore = 0;
            gameOver2 = false;
        }
        keyStates[0] = 0;
        gridCount = 0;
        lastScore = 0;
        bonusCounter = 0;
        actionLatched = true;
        leftHeld = false;
        downHeld = false;
        fireHeld = false;
        dirty2 = false;
        reset();
        ready = false;
    }
}
