import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    private boolean isRunning = false;
    private static int stage = 1;
    private String[] labels = new String[2];
    private byte[] buttonCodes = {-1, -1};
    private int animTick = 0;
    private static byte screenState = 0;
    private byte animPhase = 0;
    private byte animState = 0;
    private Animator animator = null;
    private byte barLevel = 0;
    private byte maxHits;
    private byte highestProgress;
    private boolean flashing;
    private boolean finished;
    private long elapsed;
    private static Image backdrop;// 背景底图
    private static Image backBuffer;  // 画布  备用  双缓冲
    private static Graphics bufferGraphics;               // 内部使用的作图用画布
    private static Graphics backGraphics;
    private static int frameCounter3;
    private static boolean[] flags = new boolean[14];
    private static int[] stats = new int[491];
    private static byte[] bitmapData; //地图砖块贴图数据
    private static byte[][] tileMap; //地图砖块排序（对应地图截面）
    private static Image[] battleImages;
    private static byte[] actionInfo;
    private static byte[] animData;
    private static int bonusCounter;
    private static int[] keyStates = new int[7];
    private static int bonusScore;
    private static int loopIndex;
    private static int column;
    private static int actionType;
    private static int enemyX;
    private static int enemyY;
    private static int ammo;
    private int imageAnchor;


    private void drawMap() {
        // Any exception, such as an index outside tileMap, ends the call silently with the stats
        // written so far.
        try {
            // The view is placed so the player sits 55 px from the left and 75 px from the top.
            // The quotient is the origin tile and the negated remainder the fine offset; x 110
            // gives column 4 and offset -7.
            stats[46] = (stats[63] - 55) / 12;
            stats[49] = (stats[64] - 75) / 12;
            stats[53] = 0 - ((stats[63] - 55) % 12);
            stats[54] = 0 - ((stats[64] - 75) % 12);
            stats[65] = 0;
            stats[66] = 0;
            // Near the left limit stats[41] the origin stops at stats[41]/12 and stats[65] takes
            // the negative overshoot, so the player moves off centre.
            if (stats[63] - stats[41] - 55 <= 0) {
                stats[65] = stats[63] - stats[41] - 55;
                stats[46] = stats[41] / 12;
                stats[53] = 0;
            }
            if (stats[64] - 75 <= 0) {
                stats[66] = stats[64] - 75;
                stats[49] = 0;
                stats[54] = 0;
            }
            // At the right end the origin column is capped at stats[42]-12 for 12 visible columns.
            // The fine offset may grow to 16 px, and the rest goes into stats[65]. Rows below do
            // the same with a 12 px cap.
            if ((stats[42] - 12) * 12 <= stats[63] - 55) {
                stats[46] = stats[42] - 12;
                if ((stats[42] - 12) * 12 <= stats[63] - 55 - 16) {
                    stats[65] = stats[63] - 55 - 16 - (stats[42] - 12) * 12;
                    stats[53] = 0 - (12 + 4);
                } else {
                    stats[53] = (stats[42] - 12) * 12 - (stats[63] - 55);
                }
            }
            if ((stats[43] - 12) * 12 <= stats[64] - 75) {
                stats[49] = stats[43] - 12;
                if ((stats[43] - 12) * 12 <= stats[64] - 75 - 12) {
                    stats[66] = stats[64] - 75 - 12 - (stats[43] - 12) * 12;
                    stats[54] = 0 - 12;
                } else {
                    stats[54] = (stats[43] - 12) * 12 - (stats[64] - 75);
                }
            }
            // flags[11] forces a full 12 by 12 repaint and resets the previous origin, so no
            // scroll is applied this call.
            if (flags[11]) {
                for (loopIndex = 0; loopIndex < 12; loopIndex++) {
                    for (column = 0; column < 12; column++) {
                        // loopIndex * 12 << 1 is (loopIndex * 12) << 1, so tiles land 24 pixels
                        // apart in the buffer while map positions use 12 per tile.
                        bufferGraphics.drawImage(battleImages[bitmapData[(tileMap[stats[46] + loopIndex][stats[49] + column] << 1)]], loopIndex * 12 << 1, column * 12 << 1, imageAnchor);
                    }
                }
                stats[47] = stats[46];
                stats[50] = stats[49];
                flags[11] = false;
            }
            // Positive means the origin moved left or up since the last call, negative means right
            // or down.
            stats[51] = stats[47] - stats[46];
            stats[52] = stats[50] - stats[49];
            backGraphics.drawImage(backdrop, 0, 0, imageAnchor);
            // Moves the earlier picture by the origin change in whole tiles of 24 px, so only the
            // exposed edge is painted below. Only one column and one row are repainted, so the
            // origin must move at most one tile per call.
            bufferGraphics.drawImage(backBuffer, stats[51] * 24, stats[52] * 24, imageAnchor);
            if (stats[51] < 0) {
                for (loopIndex = 11, column = 0; column < 12; column++) {
                    bufferGraphics.drawImage(battleImages[bitmapData[(tileMap[stats[46] + loopIndex][stats[49] + column] << 1)]], loopIndex * 12 << 1, column * 12 << 1, imageAnchor);
                }
            }

            if (0 < stats[51]) {
                for (loopIndex = 0, column = 0; column < 12; column++) {
                    bufferGraphics.drawImage(battleImages[bitmapData[(tileMap[stats[46] + loopIndex][stats[49] + column] << 1)]], loopIndex * 12 << 1, column * 12 << 1, imageAnchor);
                }
            }
            if (stats[52] < 0) {
                for (column = 11, loopIndex = 0; loopIndex < 12; loopIndex++) {
                    bufferGraphics.drawImage(battleImages[bitmapData[(tileMap[stats[46] + loopIndex][stats[49] + column] << 1)]], loopIndex * 12 << 1, column * 12 << 1, imageAnchor);
                }
            }

            if (0 < stats[52]) {
                for (column = 0, loopIndex = 0; loopIndex < 12; loopIndex++) {
                    bufferGraphics.drawImage(battleImages[bitmapData[(tileMap[stats[46] + loopIndex][stats[49] + column] << 1)]], loopIndex * 12 << 1, column * 12 << 1, imageAnchor);
                }
            }

            stats[47] = stats[46];
            stats[50] = stats[49];
            stats[51] = 0;
            stats[52] = 0;
            // The view origin in map pixels. Example: column 4 with offset -7 gives 48+7 = 55,
            // which is x 110 minus 55.
            stats[44] = stats[46] * 12 - stats[53];
            stats[48] = stats[49] * 12 - stats[54];
            return;
        } catch (Exception e) {
        }
    }

    /**
     * One frame of player logic. Movement keys act while their keyStates value is 2, jump and fire
     * on 1. Player state is the bit set in stats[56]: 1 down pose, 2 jump, 4 and 8 airborne
     * direction, 16 firing, 32 facing left, 64 on a ladder.
     */
    private void updatePlayer() {
        // Any exception, such as tileMap indexed past the map edge, ends the update quietly with
        // the changes made so far.
        try {
            // While flashing is set the whole update is skipped, so the player neither moves nor
            // collides.
            if (flashing) {
                return;
            }


            // The firing bit lasts two calls: fire sets stats[60] to 1, the next call counts it to
            // 0, and the one after clears bit 16.
            if (0 < ((stats[56] & 16))) {
                if (stats[60] == 0) {
                    stats[56] = stats[56] - 16;
                }
                stats[60]--;
            }

            // Mask 81 (64, 16, 1) blocks turning on a ladder, while firing or in the down pose.
            // Mask 31 also blocks walking while airborne.
            if ((keyStates[2]) == 2) {

                //左转
                if (((stats[56] & 81)) == 0) {
                    stats[56] = (stats[56] | 32);
                    //左移
                    if (((stats[56] & 31)) == 0) {
                        stats[67] = -1;
                    }
                }
            }

            if ((keyStates[3]) == 2) {
                if (((stats[56] & 81)) == 0) {
                    stats[56] = (stats[56] & 223);
                    if (((stats[56] & 31)) == 0) {
                        stats[67] = 1;
                    }
                }
            }


            if ((keyStates[0]) == 2) {
                if (((stats[56] & 30)) == 0) {
                    // Rounds x to the nearest column two ways: x 30 tests columns 3 and 2, x 24
                    // tests column 2 twice. When both hold a ladder (bit 4) the second snap wins.
                    loopIndex = ((stats[63] + 6) / 12);
                    actionType = (((stats[63] - 6) + 12 - 1) / 12);
                    column = (stats[64] / 12);
                    if ((0 < (bitmapData[((tileMap[loopIndex][column] << 1) + 1)] & 4))) {
                        stats[63] = (loopIndex * 12);
                        stats[68] = -1;
                        stats[56] = (stats[56] | 64);
                    }
                    if ((0 < (bitmapData[((tileMap[actionType][column] << 1) + 1)] & 4))) {
                        stats[63] = (actionType * 12);
                        stats[68] = -1;
                        stats[56] = (stats[56] | 64);
                    }
                }
            }
            if ((keyStates[1]) == 2) {
                if ((stats[56] & 30) == 0) {
                    loopIndex = ((stats[63] + 6) / 12);
                    actionType = ((stats[63] - 6 + 12 - 1) / 12);
                    // Tests the tile one pixel below the feet, so down can start a climb from a
                    // ladder top. Otherwise it only sets the down pose.
                    column = ((stats[64] + 1) / 12);
                    if ((0 < (bitmapData[((tileMap[loopIndex][column] << 1) + 1)] & 4))
                            || 0 < (bitmapData[((tileMap[actionType][column] << 1) + 1)] & 4)) {
                        if ((0 < (bitmapData[((tileMap[loopIndex][column] << 1) + 1)] & 4))) {
                            stats[63] = (loopIndex * 12);
                            stats[68] = 1;
                            stats[56] = (stats[56] | 64);
                        }
                        if ((0 < (bitmapData[((tileMap[actionType][column] << 1) + 1)] & 4))) {
                            stats[63] = (actionType * 12);
                            stats[68] = 1;
                            stats[56] = (stats[56] | 64);
                        }
                    } else {
                        stats[56] = (stats[56] | 1);
                    }
                }

            } else {
                if ((stats[56] & 16) == 0) {
                    stats[56] = (stats[56] & 254);
                }
            }
            if (keyStates[5] == 1) {
                loopIndex = (stats[63] / 12);
                column = (stats[64] / 12);
                if ((stats[56] & 94) == 0) {
                    // Keeps bits 16 and above and stores the horizontal direction in bits 4 and 8
                    // as stats[67]+2: -1 gives 4, 0 gives 8 and 1 gives 12. Every airborne call
                    // decodes it back into stats[67].
                    stats[56] = ((stats[56] & 240) + ((stats[67] + 2) << 2));
                    stats[56] = (stats[56] | 2);
                    stats[61] = -3;
                    stats[69] = (12 + (stats[57] << 1) + ((stats[56] & 32) >> 5));
                }
            }
            if ((keyStates[4] == 1) && ((stats[56] & 80) == 0))
            {
                if (stats[58] == 0) {
                    stats[56] = (stats[56] | 16);
                    stats[60] = 1;
                    // Each shot slot takes 12 ints from stats[70], and only the first slot whose
                    // field 70 is 0 is used. If all slots up to actionInfo[stats[62]*11] are busy,
                    // the shot is dropped.
                    for (loopIndex = 0; loopIndex < actionInfo[(stats[62] * 11)]; loopIndex++) {
                        //12个属性
                        if (stats[((loopIndex * 12) + 70)] == 0) {
                            stats[((loopIndex * 12) + 70)] = 1;
                            stats[((loopIndex * 12) + 71)] = stats[62];
                            // When stats[20]%4 is 3 and stats[158] is positive, shots aim toward
                            // stats[163]+14 instead of following the facing.
                            if (((stats[20] % 4) == 3) && (0 < stats[158])) {
                                if (stats[63] < (stats[163] + 14)) {
                                    stats[((loopIndex * 12) + 73)] = (1);
                                } else {
                                    stats[((loopIndex * 12) + 73)] = (-1);
                                }
                            } else {
                                // Facing bit 32 gives the direction: set gives -(2-1) = -1, clear
                                // gives -(0-1) = 1.
                                stats[((loopIndex * 12) + 73)] = (-(((stats[56] & 32) >> 4) - 1));
                            }

                            if (stats[((loopIndex * 12) + 73)] == 1) {
                                stats[((loopIndex * 12) + 74)] = (stats[63] + 3);
                            } else {
                                stats[((loopIndex * 12) + 74)] = (stats[63] - 11);
                            }
                            stats[((loopIndex * 12) + 75)] = (stats[64] + ((stats[56] & 1) * 6) - 12);
                            stats[((loopIndex * 12) + 78)] = 0;
                            stats[((loopIndex * 12) + 79)] = 0;
                            // Field 72 is twice the weapon type, plus 0 for a shot going right or
                            // 1 for a shot going left, since (-1+1)>>1 is 1 and (1+1)>>1 is 0.
                            stats[((loopIndex * 12) + 72)] = (stats[((loopIndex * 12) + 71)] << 1) + ((-stats[((loopIndex * 12) + 73)] + 1) >> 1);
                            break;
                        }

                    }
                }
            }
            actionType = ((stats[56] & 64) >> 5);
            if (0 < actionType) {
                stats[64] = (stats[64] + (stats[68] << 2));
                loopIndex = (stats[63] / 12);
                if (stats[68] == 1) {
                    column = ((stats[64] + 1) / 12);
                    // Leaving the ladder bottom puts y on the last pixel above that row, so the
                    // player stands on it.
                    if ((0 == (bitmapData[((tileMap[loopIndex][column] << 1) + 1)] & 4))) {
                        stats[56] = (stats[56] & 191);
                        stats[64] = (column * 12 - 1);
                    }
                } else {
                    column = (stats[64] / 12);
                    if ((0 == (bitmapData[((tileMap[loopIndex][column] << 1) + 1)] & 4))) {
                        stats[56] = (stats[56] & 191);
                        stats[64] = ((column + 1) * 12 - 1);
                    }
                }
            } else {
                if (0 < ((stats[56] & 12) >> 2)) {
                    stats[67] = (((stats[56] & 12) >> 2) - 2);
                    if (0 < stats[61]) {
                        stats[68] = clampedDelta(stats[61] - 1, 15);
                    } else {
                        stats[68] = clampedDelta(stats[61], 15);
                    }
                    stats[61]++;
                }
                // Walking moves 4 px per call. stats[67] and stats[68] are cleared at the end, so
                // motion needs the key on every call.
                stats[63] = (stats[63] + (stats[67] << 2));
                stats[64] = (stats[64] + stats[68]);

                if (stats[63] < stats[41]) {
                    stats[63] = (stats[41]);
                }
                if ((stats[42] - 1) * 12 < stats[63]) {
                    stats[63] = ((stats[42] - 1) * 12);
                }
                if (stats[64] < 0) {
                    stats[64] = (0);
                }

                if ((stats[43] - 1) * 12 < stats[64]) {
                    stats[64] = ((stats[43] - 1) * 12);
                }

                // Landing is checked only while falling, with stats[61] positive. The player spans
                // columns floor(x/12) and ceil(x/12); x 30 covers 2 and 3.
                if (0 < ((stats[56] & 12) >> 2) && 0 < stats[61]) {
                    loopIndex = (stats[63] / 12);
                    actionType = ((stats[63] + 12 - 1) / 12);
                    column = (stats[64] / 12);

                    if (0 < (bitmapData[((tileMap[loopIndex][column] << 1) + 1)] & 3)
                            || 0 < (bitmapData[((tileMap[actionType][column] << 1) + 1)] & 3)) {
                        // If the row above the hit is clear, the player lands with feet on its
                        // last pixel. Otherwise the hit is a wall, so x is pushed out first and
                        // the check is repeated.
                        column--;

                        if ((0 >= (bitmapData[((tileMap[loopIndex][column] << 1) + 1)] & 3))
                                && (0 >= (bitmapData[((tileMap[actionType][column] << 1) + 1)] & 3))) {
                            stats[64] = ((column + 1) * 12 - 1);
                            stats[56] = ((stats[56] & 240));
                            stats[61] = 0;
                            // Landing while stats[58] is 1 ends the game when stats[57] is 0.
                            // Otherwise it clears both and starts a count of 20 in stats[59],
                            // during which frames change only on even frameCounter3.
                            if (stats[58] == 1) {
                                if (stats[57] == 0) {
                                    for (int i = 0; i <= 6; ++i) {
                                        keyStates[i] = 0;
                                    }
                                    bonusCounter = 0;
                                    screenState = 12;
                                    buttonCodes[0] = -1;
                                    buttonCodes[1] = -1;
                                    labels[0] = null;
                                    labels[1] = null;
                                    bonusScore = 0;
                                    animator.onGameOver();
                                } else {
                                    stats[59] = (20);
                                    stats[58] = 0;
                                    stats[57] = 0;
                                }
                            }
                        } else {
                            if (0 < (bitmapData[((tileMap[loopIndex][column] << 1) + 1)] & 1)) {

                                stats[63] = ((loopIndex + 1) * 12);
                            }
                            if (0 < (bitmapData[((tileMap[actionType][column] << 1) + 1)] & 1)) {
                                stats[63] = (actionType * 12 - 12);
                            }
                            loopIndex = (stats[63] / 12);
                            actionType = ((stats[63] + 12 - 1) / 12);
                            column = (stats[64] / 12);
                            if (0 < (bitmapData[((tileMap[loopIndex][column] << 1) + 1)] & 3)
                                    || 0 < (bitmapData[((tileMap[actionType][column] << 1) + 1)] & 3)) {
                                stats[64] = (column * 12 - 1);
                                stats[56] = ((stats[56] & 240));
                                stats[61] = 0;
                                if (stats[58] == 1) {
                                    if (stats[57] == 0) {
                                        for (int i = 0; i <= 6; ++i) {
                                            keyStates[i] = 0;
                                        }
                                        bonusCounter = 0;
                                        screenState = 12;
                                        buttonCodes[0] = -1;
                                        buttonCodes[1] = -1;
                                        labels[0] = null;
                                        labels[1] = null;
                                        bonusScore = 0;
                                        animator.onGameOver();
                                    } else {
                                        stats[59] = (20);
                                        stats[58] = 0;
                                        stats[57] = 0;
                                    }
                                }
                            }
                        }
                    }
                }
                if (0 == ((stats[56] & 12) >> 2)) {
                    loopIndex = (stats[63] / 12);
                    actionType = ((stats[63] + 12 - 1) / 12);
                    // Walking off an edge: if neither column has support one row down, a fall
                    // starts straight down (direction value 2) with stats[61] at 3.
                    column = (stats[64] / 12) + 1;
                    if ((0 == (bitmapData[((tileMap[loopIndex][column] << 1) + 1)] & 3))
                            && (0 == (bitmapData[((tileMap[actionType][column] << 1) + 1)] & 3))) {
                        stats[56] = ((stats[56] & 240) + 8);
                        stats[61] = 3;
                    }
                }
                loopIndex = (stats[63] / 12);
                actionType = ((stats[63] + 12 - 1) / 12);
                column = (stats[64] / 12);
                // Bit 1 marks a side wall. A hit in the left column pushes x to that column's
                // right edge, a hit in the right column to its left edge.
                if (0 < (bitmapData[((tileMap[loopIndex][column] << 1) + 1)] & 1)) {
                    stats[63] = ((loopIndex + 1) * 12);
                }
                if (0 < (bitmapData[((tileMap[actionType][column] << 1) + 1)] & 1)) {
                    stats[63] = (actionType * 12 - 12);
                }
            }


            if (screenState == 11 && (0 < stats[59])) {
                stats[59]--;
            }
            if (flags[13]) {
                stats[59] = 1;
            }
            if ((screenState == 11)
                    && ((stats[58] != 1) || (stats[57] != 0))) {
                // 13 enemy slots of 4 ints from stats[106]: type+1 (0 is empty), x, y, and an
                // active flag of 1. animData has 8 bytes per type: box offset at 2 and 3, size at
                // 4 and 5, score at 7.
                for (ammo = 0; ammo < 13; ammo++) {
                    if (0 < stats[((ammo * 4) + 106)]) {
                        if (stats[((ammo * 4) + 109)] == 1) {
//								 怪编号-1  怪X  怪Y
                            actionType = ((stats[((ammo * 4) + 106)]) - 1);
                            enemyX = stats[((ammo * 4) + 107)];
                            enemyY = stats[((ammo * 4) + 108)];

                            // The player box is 8 px wide from x+4 and 16 px high, ending at y.
                            if ((rangesOverlap((stats[63] + 4), 8, (enemyX + animData[((actionType * 8) + 2)]), animData[((actionType * 8) + 4)]))
                                    && (rangesOverlap((stats[64] - 16), 16, (enemyY + animData[((actionType * 8) + 3)]), animData[((actionType * 8) + 5)]))
                                    && ((stats[69] + 10) != 35)) {
                                if (flags[7]) {
                                    stats[5] += (animData[((actionType * 8) + 7)] * 100);
                                    // A score byte of 50 also raises highestProgress up to
                                    // maxHits, and reaching 2 sets finished.
                                    if ((animData[((actionType * 8) + 7)] == 50)
                                            && (highestProgress < maxHits)) {
                                        if (stats[57] == 1) {
                                            highestProgress++;
                                            elapsed = System.currentTimeMillis();
                                            flashing = true;
                                        } else if (stats[57] == 0) {
                                            stats[57] = 1;
                                            elapsed = System.currentTimeMillis();
                                            flashing = true;
                                        }
                                        if (highestProgress == 2) {
                                            flashing = true;
                                            elapsed = System.currentTimeMillis();
                                            finished = true;
                                        }
                                    }
                                }
                                updateScore();
                                // Types 0 to 4 become the weapon in stats[62], which selects the
                                // actionInfo row and the shot count.
                                switch (actionType) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                        stats[62] = actionType;
                                        break;
                                    case 12:
                                        stats[57] = 1;
                                        if (highestProgress < maxHits) {
                                            highestProgress++;
                                            elapsed = System.currentTimeMillis();
                                            flashing = true;
                                        }
                                        break;
                                    // Type 13 empties every enemy slot, stores its x plus 48 in
                                    // stats[36] and switches to screenState 13.
                                    case 13:
                                        for (int i = 0; i <= 6; ++i) {
                                            keyStates[i] = 0;
                                        }
                                        bonusCounter = 0;
                                        stats[106] = 0;
                                        stats[110] = 0;
                                        stats[114] = 0;
                                        stats[118] = 0;
                                        stats[122] = 0;
                                        stats[126] = 0;
                                        stats[130] = 0;
                                        stats[134] = 0;
                                        stats[138] = 0;
                                        stats[142] = 0;
                                        stats[146] = 0;
                                        stats[150] = 0;
                                        stats[154] = 0;
                                        stats[36] = (enemyX + 48);
                                        buttonCodes[0] = -1;
                                        buttonCodes[1] = -1;
                                        labels[0] = null;
                                        labels[1] = null;
                                        screenState = 13;
                                        break;
                                }
                                // The touched slot is emptied for every type.
                                stats[(ammo * 4) + 106] = 0;
                            }
                        }
                    }
                }
            }
            if (stats[58] == 0) {
                if (((stats[20] % 4) == 3) && (0 < stats[158])) {
                    if (stats[63] < (stats[163] + 14)) {
                        stats[56] = (stats[56] & 223);
                    } else {
                        stats[56] = (stats[56] | 32);
                    }
                }
            }
            if ((0 == stats[59]) || ((frameCounter3 % 2) == 0)) {
                if (((stats[56] & 64)) > 0) {
                    if (stats[68] != 0) {
                        // Swaps between two adjacent climbing frames, 26 and 27 with stats[57] at
                        // 0 or 28 and 29 with stats[57] at 1, because abs(frame-26)+1 flips
                        // parity.
                        stats[69] = (((abs(stats[69] - 26) + 1) % 2)) + (stats[57] << 1) + 26;
                    } else if (stats[69] < 26) {
                        stats[69] = ((stats[57] << 1) + 26);
                    }
                } else {
                    if (0 == ((stats[56] & 1))) {
                        if (((stats[56] & 12)) > 0) {
                            if (((stats[56] & 2) == 0) && (0 < stats[61])) {
                                // Alternates the base frame between 0 and 4. The variant bits
                                // added below stay under 4 while stats[57] is 0 or 1, so dividing
                                // by 4 recovers the previous base.
                                stats[69] = ((((stats[69] / 4) + 1) % 2) << 2);
                            } else {
                                stats[69] = 12;
                            }
                        } else {
                            if (stats[67] != 0) {
                                stats[69] = (((((stats[69] / 4) + 1) % 2) << 2));
                            } else {
                                stats[69] = 0;
                            }
                        }
                        if (((stats[56] & 16)) > 0) {
                            stats[69] = 8;
                        }
                    } else {
                        stats[69] = 16;
                        if (((stats[56] & 16)) > 0) {
                            stats[69] = 20;
                        }
                    }
                    // Every base pose has four frames: plus 2 when stats[57] is 1, plus 1 when
                    // facing left. Example: walking base 4, stats[57] 1, facing left gives 7.
                    stats[69] += ((stats[57] << 1) + ((stats[56] & 32) >> 5));
                }
            }
            if (stats[58] == 1) {
                stats[69] = (24 + stats[57]);
            }
            // Direction resets each call, so no move carries over without input.
            stats[67] = 0;
            stats[68] = 0;
            return;
        } catch (Exception e) {
        }
    }



}
