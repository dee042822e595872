import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private boolean paused = false;
    private static FontLibrary fontLibrary;
    private static GameState gameState = null;
    private int smallFontHeight = 0;
    private int largeFontHeight = 0;
    private static int stage = 1;
    private String[] aSummary = new String[2];
    private byte[] aKeys = {-1, -1};
    private String[][] buttons;
    private String[] titles;
    private Image logos = null;
    private int cursorTimer = 20;
    private int selectEffect = 0;
    private byte selectedLevel = 0;
    private byte unusedFlagByte = 0;
    private boolean needRedraw = false;
    private int fadeDelay;
    private int tickCount = 0;
    /**
     * Selects the branch taken by updateGame on each tick.
     */
    private static byte menuState = 0;
    private byte menuCursor = 0;
    private byte subMenu = 0;
    private Animator animator = null;
    private byte loadStep = 0;
    private byte[] iconFlags = new byte[67];
    private int[] iconIds = new int[67];
    private byte[] tileFlags = new byte[192];
    private boolean loadComplete = false;
    private int hudImageCount = 14;
    private Image[] hudImages = new Image[hudImageCount];
    private Image medalImage;
    private Image numberImage;
    private boolean blinkOn = false;
    private boolean vibrationOn = true;
    private boolean soundOn = true;
    private boolean bonusActive = false;
    private boolean loadingDone = false;
    private boolean showLoading = true;
    private byte menuSize = 0;
    private byte defaultMenuSize = 4;
    private boolean soundAvailable;
    private boolean vibrationAvailable;
    private byte maxLevel;
    private byte level;
    private int blinkPeriod;
    private long actionTime;
    private long currentTime;
    private boolean actionActive;
    private boolean hitActive;
    private long hitTime;
    private Image[] highlightedArrows;
    private boolean imagesDirty;
    private byte levelTwoFrame;
    private byte levelOneFrame;
    private byte levelZeroFrame;
    private byte currentFrame;
    private short[][] mapData;
    private boolean replayEnded;
    private static DataInputStream dataStream = null;
    private static byte[] dataBuffer = new byte[6500];
    private static Random random = new Random(System.currentTimeMillis());
    private static String statusText = null;
    private static boolean[] flags = new boolean[14];
    /**
     * A flat store of game values, addressed by fixed slot numbers.
     */
    private static int[] stats = new int[491];
    private static Image[] iconImages = new Image[76];
    private static Image[] tileImages = new Image[192];
    private static byte[] mapChunk;
    private static long startTime;
    private static long nowTime;
    private static byte[] spriteChunk;
    private static byte[] objectChunk;
    private static byte[] settingsChunk;
    private static byte[] settings;
    private static byte[] replayData;
    private static int soundIndex;
    private static int[] soundRequests = new int[7];
    private static int phaseStep;
    private static int phaseTimer;
    private static int particleIndex;
    private static int scrollX;
    private static int scrollY;
    private static int scrollSpeed;
    private static int lastElapsed;
    private static int prevElapsed;
    private static boolean timerRunning;
    private static int comboCount;
    /**
     * Insertion assumes these stay in descending order.
     */
    private static int[] highScores = new int[5];
    private static int newHighScoreRank = 0;
    private int bonusCount;
    private int[] tileIds;
    private byte[] record;

    private void updateGame() {
        switch (menuState) {
            case 0:
                {
                    // The post-increment compares the old count, so with cursorTimer at 20 the
                    // switch happens on the first tick after 20 counted ticks once fonts are
                    // loaded. Ticks also count while the fonts are not yet loaded.
                    if (selectEffect++ >= cursorTimer && needRedraw) {
                        selectEffect = 0;
                        logos = null;
                        System.gc();
                        // A selectedLevel of -1 routes to state 1 and is reset to 0. Any other
                        // value goes on to read the saved record.
                        if (selectedLevel == -1) {
                            menuState = 1;
                            selectedLevel = 0;
                            break;
                        }
                        menuState = 2;
                        break;
                    }
                    menuState = 0;
                    // needRedraw is set only after both fonts load, so it also keeps the fonts
                    // from being loaded twice.
                    if (!needRedraw) {
                        (fontLibrary = new FontLibrary(2)).load(0, "fontlib", (byte) 1, (byte) 7, (byte) 8, (short) 56, (byte) 1);
                        fontLibrary.load(stage, "fontGnG", (byte) 1, (byte) 7, (byte) 22, (short) 120, (byte) 0);
                        smallFontHeight = FontLibrary.getHeight(0);
                        largeFontHeight = FontLibrary.getHeight(stage);
                        needRedraw = true;
                        FontLibrary.cacheGlyphs("a", 0);
                    }
                    break;
                }
            case 2:
                {
                    readRecord(this.record, 0, 200);
                    // Byte 0 of the record holds option bits. A clear bit enables sound or
                    // vibration, but only when the device supports it.
                    if ((this.record[0] & 0x40) == 0 && soundAvailable) {
                        flags[2] = true;
                        soundOn = true;
                    } else {
                        flags[2] = false;
                        soundOn = false;
                    }
                    if ((this.record[0] & 0x20) == 0 && vibrationAvailable) {
                        flags[3] = true;
                        vibrationOn = true;
                    } else {
                        flags[3] = false;
                        vibrationOn = false;
                    }
                    // flags[4] and flags[5] are only ever set here, never cleared. Note that
                    // flags[5] follows a set bit, the opposite sense from the other options.
                    if ((this.record[0] & 0x10) == 0) {
                        flags[4] = true;
                    }
                    if (0 < (this.record[0] & 8)) {
                        flags[5] = true;
                    }
                    // Masking reads these bytes as unsigned, giving 0 to 255.
                    stats[4] = this.record[24] & 0xff;
                    stats[16] = this.record[25] & 0xff;
                    menuState = 3;
                    break;
                }
            case 3:
                {
                    // Becomes 1 only on the last load step. loadComplete is set after the cleanup
                    // check, so the cleanup runs on the following tick, when loadStep has moved
                    // past 5 into the default branch.
                    int lastStep = 0;
                    // Only one load step runs per tick, so the screen can repaint between steps. A
                    // failed data read breaks out without advancing loadStep, so that step is
                    // retried on the next tick.
                    loading: {
                        switch (loadStep) {
                            case 0:
                                {
                                    mapData = null;
                                    gameState = new GameState();
                                    titles = new String[81];
                                    loadTexts(titles, "all.txt", 5, 81, -1);
                                    for (int rank = 0; rank < 5; rank++) {
                                        // little-endian score stored at offset 1 + rank * 4
                                        int offset = 1 + (rank << 2);
                                        int score = 0;
                                        for (int k = 0; k < 4; k++) {
                                            // Multiplication binds tighter than the shift, so byte
                                            // k is shifted by 8*k bits. The bytes are masked to
                                            // unsigned first so they do not sign-extend. For
                                            // example, bytes 0x10 0x27 0x00 0x00 give 10000.
                                            score += (record[offset + k] & 0xff) << k * 8;
                                        }
                                        highScores[rank] = score;
                                        // A zero slot is treated as empty and gets a default,
                                        // which gives 10000, 8000, 6000, 4000 and 2000 for ranks 0
                                        // to 4.
                                        if (highScores[rank] == 0) {
                                            highScores[rank] = 10000 - rank * 2000;
                                        }
                                    }
                                    loadStep++;
                                    break;
                                }
                            case 1:
                                {
                                    int failed = 0;
                                    try {
                                        (dataStream = new DataInputStream(getClass()
                                                .getResourceAsStream("/data.dat"))).read(dataBuffer);
                                    } catch (Exception e1) {
                                        failed = 1;
                                    } finally {
                                        try {
                                            if (dataStream != null) {
                                                dataStream.close();
                                            }
                                        } catch (Exception e1) {}
                                        dataStream = null;
                                    }
                                    if (failed != 1) {
                                        loadStep++;
                                        break;
                                    }
                                    break loading;
                                }
                            case 2:
                                // gc between extractions keeps fewer large arrays alive at once.
                                mapChunk = extractChunk(dataBuffer, 1);
                                spriteChunk = extractChunk(dataBuffer, 3);
                                System.gc();
                                objectChunk = extractChunk(dataBuffer, 4);
                                System.gc();
                                settingsChunk = extractChunk(dataBuffer, 5);
                                // The chunk is copied into a fixed 128-byte table, so it must not
                                // be longer than 128 bytes. Bytes 120 to 127 are then always
                                // overwritten, whatever the chunk held there.
                                settings = new byte[128];
                                for (int idx = 0; idx < settingsChunk.length; idx++) {
                                    settings[idx] = settingsChunk[idx];
                                }
                                settingsChunk = null;
                                settings[120] = 0;
                                settings[121] = 127;
                                settings[122] = 5;
                                settings[123] = -10;
                                settings[124] = 10;
                                settings[125] = 10;
                                settings[126] = 1;
                                settings[127] = 50;
                                System.gc();
                                replayData = extractChunk(dataBuffer, 6);
                                System.gc();
                                for (int idx = 0; idx < 67; idx++) {
                                    iconFlags[idx] = 1;
                                    iconIds[idx] = idx;
                                }
                                loadStep++;
                                break;
                            case 3:
                                loadImages(iconImages, iconFlags, iconIds);
                                imagesDirty = false;
                                for (int idx = 0; idx < 192; idx++) {
                                    tileFlags[idx] = 1;
                                    // Tile i is loaded under id i + 63, so tiles 0 to 191 use ids
                                    // 63 to 254.
                                    tileIds[idx] = idx + 63;
                                }
                                // One failing image skips every later image in this block,
                                // including the medal and number images, but loadStep still
                                // advances.
                                try {
                                    for (int idx = 0; idx < hudImageCount; idx++) {
                                        hudImages[idx] = Image.createImage(new StringBuffer().append("/").append(idx + 300)
                                                .append(".png").toString());
                                    }
                                    medalImage = Image.createImage("/medal.png");
                                    numberImage = Image.createImage("/999.png");
                                    // This has its own catch, so a failing arrow only skips the
                                    // remaining arrows. The arrows reuse the first four HUD
                                    // pictures with a different palette file.
                                    try {
                                        highlightedArrows[0] = gameState.loadPalettedImage("/300.png", "/arrow_highlight.plt");
                                        highlightedArrows[1] = gameState.loadPalettedImage("/301.png", "/arrow_highlight.plt");
                                        highlightedArrows[2] = gameState.loadPalettedImage("/302.png", "/arrow_highlight.plt");
                                        highlightedArrows[3] = gameState.loadPalettedImage("/303.png", "/arrow_highlight.plt");
                                    } catch (Exception e1) {}
                                } catch (Exception e1) {}
                                loadStep++;
                                break;
                            case 4:
                                loadImages(tileImages, tileFlags, tileIds);
                                System.gc();
                                // The larger icon table is dropped once tiles are loaded. The
                                // cleanup step nulls this array afterwards.
                                iconFlags = null;
                                iconFlags = new byte[10];
                                loadStep++;
                                break;
                            case 5:
                                {
                                    animator = new Animator(4, 5, 2);
                                    // Each per-entry array has five entries.
                                    byte[] frames = {0, 0, 0, 0, 0};
                                    byte[] order = {0, 1, 2, 3, 4};
                                    byte[] offsets = {0, 0, 0, 0, 0};
                                    byte[] directions = {1, -1, -1, 1, 1};
                                    byte[] delays = {50, 50, 50, 50, 50};
                                    animator.setFrames(frames, order, offsets, directions);
                                    animator.setSpeed((byte) 50);
                                    animator.setDelays(delays);
                                    System.gc();
                                    loadStep++;
                                    soundRequests[0] = 0;
                                    soundIndex = 0;
                                    lastStep = 1;
                                    break;
                                }
                            default:
                                break;
                        }
                        if (loadComplete) {
                            iconFlags = null;
                            iconIds = null;
                            tileFlags = null;
                            soundRequests[0] = 0;
                            soundIndex = 0;
                            phaseStep = 0;
                            phaseTimer = 0;
                            scrollX = 0;
                            scrollY = 0;
                            scrollSpeed = 0;
                            menuState = 4;
                            statusText = null;
                            fadeDelay = 0;
                            loadStep = 0;
                            animator.reset();
                            System.gc();
                            aKeys[0] = 9;
                            aKeys[1] = 12;
                            aSummary[0] = buttons[selectedLevel][4];
                            aSummary[1] = titles[0];
                            try {
                                // A 300 ms pause after loading, before the first game tick.
                                Thread.sleep(300L);
                            } catch (Exception e1) {}
                        }
                        if (lastStep != 0) {
                            loadComplete = true;
                        }
                    }
                    // Set on every tick spent in this state, including a tick whose data read
                    // failed.
                    loadingDone = true;
                    break;
                }
            case 4:
                showLoading = false;
                break;
            case 7:
                updateMenu();
                break;
            case 8:
                updateRestart();
                break;
            case 9:
                scrollX = 0;
                bonusCount = 0;
                comboCount = 0;
                // Timeline for this intro: phaseStep 0 to 4 take one tick each, and step 0 also
                // resets the animation. At step 5, phaseTimer rises by 2 per tick up to 52, which
                // takes 26 ticks from 0. Steps 6 to 16 take one tick each, and play starts when
                // the count reaches 17.
                if (phaseStep == 0) {
                    stats[17] = 0;
                    setAnimation(0, 1);
                    stats[18] = 1;
                }
                if (phaseStep < 5) {
                    phaseStep++;
                    break;
                }
                if (phaseStep < 6) {
                    if (phaseTimer < 52) {
                        phaseTimer += 2;
                        break;
                    }
                    phaseStep++;
                    break;
                }
                if (16 < phaseStep) {
                    phaseTimer = 0;
                    phaseStep = 0;
                    nowTime = startTime = System.currentTimeMillis();
                    lastElapsed = 0;
                    prevElapsed = 0;
                    // stats[23] is a time limit in milliseconds, split into minutes and seconds.
                    // For example, 90000 gives 1 and 30.
                    stats[24] = stats[23] / 60000;
                    stats[25] = stats[23] / 1000 % 60;
                    stats[22] = 0;
                    if (stats[20] % 4 == 3) {
                        stats[17] = 2;
                        setAnimation(2, 1);
                    } else {
                        stats[17] = 1;
                        setAnimation(1, 1);
                    }
                    stats[18] = 1;
                    soundRequests[4] = 2;
                    aKeys[0] = -1;
                    aKeys[1] = 10;
                    aSummary[1] = titles[4];
                    timerRunning = true;
                    menuState = 11;
                    break;
                }
                phaseStep++;
                break;
            case 10:
                // replayData[0] holds the step count as a signed byte. Each record is 19 bytes
                // long, and phaseStep is incremented before the read, so the first record checked
                // is step 1 at offset 21. For example, with a count of 4, records 1 to 3 are read
                // at offsets 21, 40 and 59, and then play starts.
                if (replayData[0] <= phaseStep + 1) {
                    phaseTimer = 0;
                    phaseStep = 0;
                    nowTime = startTime = System.currentTimeMillis();
                    lastElapsed = 0;
                    prevElapsed = 0;
                    stats[24] = stats[23] / 60000;
                    stats[25] = stats[23] / 1000 % 60;
                    stats[22] = 0;
                    flags[9] = true;
                    stats[17] = 1;
                    setAnimation(1, 1);
                    stats[18] = 1;
                    soundRequests[4] = 2;
                    aKeys[0] = -1;
                    aKeys[1] = 10;
                    aSummary[1] = titles[1];
                    timerRunning = true;
                    scrollX = 0;
                    bonusCount = 0;
                    comboCount = 0;
                    menuState = 11;
                    replayEnded = true;
                    break;
                }
                // Nothing in this method sets replayEnded back to false, so once set it stops the
                // replay from advancing on later visits.
                if (!replayEnded) {
                    phaseStep++;
                    // each replay step is 19 bytes long
                    if (replayData[phaseStep * 19 + 2] == 1) {
                        stats[15] = 1;
                        bonusActive = true;
                    }
                }
                break;
            case 11:
                try {
                    showLoading = false;
                    stopSounds();
                    statusText = null;
                    fadeDelay = 0;
                    loadStep = 0;
                    // actionActive stays true for blinkPeriod ms after actionTime.
                    if (actionTime + blinkPeriod > currentTime) {
                        actionActive = true;
                    } else {
                        actionActive = false;
                    }
                    // The state is changed here without a break, so the rest of the tick still
                    // runs. The time-out check below and the stats[64] check further down can
                    // overwrite menuState in the same tick, and the last assignment wins.
                    if (50 <= stats[36] && stats[478] + stats[482] + stats[486] == 0 && (stats[56] & 0xc) == 0) {
                        soundRequests[0] = 0;
                        soundRequests[1] = 0;
                        soundRequests[2] = 0;
                        soundRequests[3] = 0;
                        soundRequests[4] = 0;
                        soundRequests[5] = 0;
                        soundRequests[6] = 0;
                        soundIndex = 0;
                        // Zeroes slots 158 to 457 in steps of 23, then 464 and 471, then 106 to
                        // 154 in steps of 4.
                        stats[158] = 0;
                        stats[181] = 0;
                        stats[204] = 0;
                        stats[227] = 0;
                        stats[250] = 0;
                        stats[273] = 0;
                        stats[296] = 0;
                        stats[319] = 0;
                        stats[342] = 0;
                        stats[365] = 0;
                        stats[388] = 0;
                        stats[411] = 0;
                        stats[434] = 0;
                        stats[457] = 0;
                        stats[464] = 0;
                        stats[471] = 0;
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
                        stats[36] = 128;
                        aKeys[0] = -1;
                        aKeys[1] = -1;
                        aSummary[0] = null;
                        aSummary[1] = null;
                        if (stats[20] == 3) {
                            menuState = 14;
                        } else {
                            menuState = 15;
                        }
                    }
                    // While flags[12] is set, elapsed time is not read, so the clock does not
                    // advance.
                    if (!flags[12]) {
                        nowTime = System.currentTimeMillis();
                        stats[22] = (int) (nowTime - startTime);
                        // smooth out clock jumps larger than 200 ms
                        if (200 < lastElapsed - prevElapsed) {
                            stats[22] = prevElapsed;
                            lastElapsed = prevElapsed;
                            startTime = System.currentTimeMillis() - stats[22];
                        } else if (200 < stats[22] - lastElapsed) {
                            stats[22] = lastElapsed;
                            startTime = System.currentTimeMillis() - stats[22];
                        }
                        prevElapsed = lastElapsed;
                        lastElapsed = stats[22];
                    }
                    if (0 < stats[23] - stats[22]) {
                        // Adding 999 before dividing rounds up to a whole second, so 0:00 shows
                        // only once no time is left. For example, 60000 limit minus 500 elapsed
                        // gives 60499, shown as 1 min 0 s. Minus 59500 gives 1499, shown as 0 min
                        // 1 s.
                        stats[24] = (stats[23] + 999 - stats[22]) / 60000;
                        stats[25] = (stats[23] + 999 - stats[22]) / 1000 % 60;
                    } else {
                        stats[24] = 0;
                        stats[25] = 0;
                        stats[58] = 1;
                        stats[57] = 0;
                        soundRequests[0] = 0;
                        soundRequests[1] = 0;
                        soundRequests[2] = 0;
                        soundRequests[3] = 0;
                        soundRequests[4] = 0;
                        soundRequests[5] = 0;
                        soundRequests[6] = 0;
                        soundIndex = 0;
                        phaseStep = 0;
                        phaseTimer = 0;
                        menuState = 12;
                        aKeys[0] = -1;
                        aKeys[1] = -1;
                        aSummary[0] = null;
                        aSummary[1] = null;
                        animator.reset();
                        level = maxLevel;
                        currentFrame = levelOneFrame;
                    }
                    updateBackground();
                    updatePlayer();
                    // Levels 1 and 0 get their frames only when stats[57] is 1; otherwise frame 0
                    // is used.
                    if (level == 2) {
                        currentFrame = levelTwoFrame;
                    } else if (level == 1 && stats[57] == 1) {
                        currentFrame = levelOneFrame;
                    } else if (level == 0 && stats[57] == 1) {
                        currentFrame = levelZeroFrame;
                    } else {
                        currentFrame = 0;
                    }
                    // hitActive lasts 500 ms less than blinkPeriod after hitTime.
                    if (hitTime + blinkPeriod - 500L > currentTime) {
                        hitActive = true;
                    } else {
                        hitActive = false;
                    }
                    // The run ends when stats[64] reaches (stats[43] - 1) * 12. For example,
                    // stats[43] = 3 ends it at 24.
                    if (stats[64] == (stats[43] - 1) * 12) {
                        stats[58] = 1;
                        stats[56] = 8;
                        stats[57] = 0;
                        menuState = 12;
                        aKeys[0] = -1;
                        aKeys[1] = -1;
                        aSummary[0] = null;
                        aSummary[1] = null;
                        animator.reset();
                        level = maxLevel;
                        currentFrame = levelOneFrame;
                    }
                    // Collisions are rechecked after each update, so objects moved by one update
                    // are tested before the next update runs.
                    updateEnemies();
                    checkCollisions();
                    updateItems();
                    checkCollisions();
                    updateBullets();
                    checkCollisions();
                    updateObstacles();
                    checkCollisions();
                    updateEffects();
                    checkCollisions();
                    break;
                } catch (Exception e1) {
                    break;
                }
            case 12:
                if (level < maxLevel) {
                    level = maxLevel;
                    currentFrame = levelOneFrame;
                }
                updateBackground();
                updatePlayer();
                updateEnemies();
                updateItems();
                updateBullets();
                updateObstacles();
                // The state lasts 21 ticks, while phaseStep counts 0 to 20, before the outcome is
                // decided.
                if (20 < phaseStep) {
                    phaseStep = 0;
                    phaseTimer = 0;
                    aKeys[0] = -1;
                    aKeys[1] = -1;
                    aSummary[0] = null;
                    aSummary[1] = null;
                    // While stats[55] is above zero, it is spent to go to the restart state. Only
                    // when it reaches zero are the high scores checked.
                    if (0 >= stats[55]) {
                        stats[14] = 0;
                        int displaced = 0;
                        int rank = 0;
                        while (rank < 5) {
                            // Takes the first slot whose score is strictly lower. A tie keeps the
                            // older entry above the new one.
                            if (highScores[rank] >= stats[5]) {
                                rank++;
                                continue;
                            }
                            stats[14] = 1;
                            newHighScoreRank = rank;
                            displaced = highScores[rank];
                            highScores[rank] = stats[5];
                            break;
                        }
                        if (stats[14] == 1) {
                            // shift the lower scores down by one place
                            for (int slot = 0; slot < 5; slot++) {
                                if (highScores[slot] < displaced) {
                                    int previous = highScores[slot];
                                    highScores[slot] = displaced;
                                    displaced = previous;
                                }
                            }
                            saveHighScores();
                        }
                        if (0 < stats[14]) {
                            menuState = 20;
                        } else {
                            menuState = 28;
                            menuCursor = 0;
                            menuSize = defaultMenuSize;
                            stopSounds();
                            aKeys[0] = -1;
                            aKeys[1] = -1;
                            aSummary[0] = null;
                            aSummary[1] = null;
                            animator.reset();
                        }
                    } else {
                        stats[55]--;
                        menuState = 8;
                        loadStep = 0;
                    }
                } else {
                    phaseStep++;
                }
                updateEffects();
                break;
            case 13:
                if (level < maxLevel) {
                    level = maxLevel;
                    currentFrame = levelOneFrame;
                }
                actionActive = false;
                switch (phaseStep) {
                    case 0:
                        if (stats[63] < stats[36]) {
                            soundRequests[3] = 2;
                            break;
                        }
                        phaseStep = 1;
                        phaseTimer = 0;
                        soundRequests[3] = 0;
                        break;
                    case 1:
                        if (phaseTimer < 20) {
                            phaseTimer++;
                            break;
                        }
                        // The gauge is raised by 36, and phase 2 then waits again for stats[63] to
                        // catch up with it.
                        stats[36] = stats[36] + 36;
                        stats[57] = 1;
                        if (level < maxLevel) {
                            level = maxLevel;
                            currentFrame = levelOneFrame;
                        }
                        phaseStep = 2;
                        break;
                    case 2:
                        if (stats[63] < stats[36]) {
                            soundRequests[3] = 2;
                            break;
                        }
                        soundRequests[3] = 0;
                        // Only stats[20] % 4 below 3 keeps the stats[26] bonus here. States 14 and
                        // 15 keep it only below 2.
                        if (stats[20] % 4 < 3) {
                            stats[27] = stats[26] / 60;
                            stats[28] = stats[26] % 60;
                            if (flags[7]) {
                                stats[5] += stats[26] * 100;
                            }
                            refreshScore();
                        } else {
                            stats[26] = 0;
                            stats[27] = stats[26] / 60;
                            stats[28] = stats[26] % 60;
                            if (flags[7]) {
                                stats[5] += stats[26] * 100;
                            }
                            refreshScore();
                        }
                        // This overwrites stats[23] in place, turning remaining milliseconds into
                        // whole seconds rounded up, so from here on it holds seconds. For example,
                        // 60000 ms limit and 12500 ms elapsed gives 48499 / 1000 = 48, shown as
                        // 0:48 and worth 4800 points when flags[7] is set.
                        stats[23] = (stats[23] + 999 - stats[22]) / 1000;
                        stats[24] = stats[23] / 60;
                        stats[25] = stats[23] % 60;
                        if (flags[7]) {
                            stats[5] += stats[23] * 100;
                        }
                        refreshScore();
                        phaseStep = 0;
                        phaseTimer = 0;
                        menuState = 18;
                        break;
                    default:
                        break;
                }
                updateBackground();
                updatePlayer();
                updateEffects();
                break;
            case 14:
                switch (phaseStep) {
                    case 0:
                        stats[58] = 0;
                        // Phases 0 and 1 wait, with a sound request, until stats[36] reaches
                        // stats[63] and then until stats[63] is at least stats[36] + 5.
                        if (stats[36] < stats[63]) {
                            soundRequests[2] = 2;
                            break;
                        }
                        phaseStep = 1;
                        phaseTimer = 0;
                        soundRequests[2] = 0;
                        break;
                    case 1:
                        if (stats[63] < stats[36] + 5) {
                            soundRequests[3] = 2;
                            break;
                        }
                        phaseStep = 2;
                        phaseTimer = 0;
                        soundRequests[3] = 0;
                        break;
                    case 2:
                        if (phaseTimer < 10) {
                            phaseTimer++;
                            break;
                        }
                        phaseTimer = 0;
                        phaseStep = 3;
                        break;
                    case 3:
                        if (phaseTimer < 20) {
                            phaseTimer++;
                            break;
                        }
                        stats[36] = 100;
                        phaseTimer = 0;
                        phaseStep = 4;
                        break;
                    case 4:
                        if (stats[36] < stats[63]) {
                            soundRequests[2] = 2;
                            break;
                        }
                        phaseStep = 5;
                        phaseTimer = 0;
                        soundRequests[2] = 0;
                        break;
                    case 5:
                        if (phaseTimer < 10) {
                            phaseTimer++;
                            break;
                        }
                        phaseTimer = 0;
                        phaseStep = 6;
                        break;
                    case 6:
                        if (phaseTimer < 5) {
                            phaseTimer++;
                            break;
                        }
                        // Clears bit 0x20 of stats[56] and leaves the other bits as they are.
                        stats[56] = stats[56] & 0xdf;
                        phaseTimer = 0;
                        phaseStep = 7;
                        break;
                    case 7:
                        // The sound request is made halfway through this 10-tick wait.
                        if (phaseTimer == 5) {
                            soundRequests[3] = 2;
                        }
                        if (phaseTimer < 10) {
                            phaseTimer++;
                            break;
                        }
                        soundRequests[3] = 0;
                        phaseTimer = 0;
                        phaseStep = 8;
                        break;
                    case 8:
                        if (phaseTimer < 10) {
                            phaseTimer++;
                            break;
                        }
                        phaseTimer = 0;
                        phaseStep = 9;
                        break;
                    case 9:
                        if (phaseTimer < 20) {
                            phaseTimer++;
                            break;
                        }
                        soundRequests[3] = 0;
                        if (stats[20] % 4 < 2) {
                            stats[27] = stats[26] / 60;
                            stats[28] = stats[26] % 60;
                            if (flags[7]) {
                                stats[5] += stats[26] * 100;
                            }
                            refreshScore();
                        } else {
                            stats[26] = 0;
                            stats[27] = stats[26] / 60;
                            stats[28] = stats[26] % 60;
                            if (flags[7]) {
                                stats[5] += stats[26] * 100;
                            }
                            refreshScore();
                        }
                        // Same conversion as the other tally states: stats[23] goes from
                        // milliseconds to whole remaining seconds, rounded up, and keeps that unit
                        // afterwards.
                        stats[23] = (stats[23] + 999 - stats[22]) / 1000;
                        stats[24] = stats[23] / 60;
                        stats[25] = stats[23] % 60;
                        if (flags[7]) {
                            stats[5] += stats[23] * 100;
                        }
                        refreshScore();
                        phaseStep = 0;
                        phaseTimer = 0;
                        menuState = 18;
                        break;
                    default:
                        break;
                }
                updateBackground();
                updatePlayer();
                updateEffects();
                break;
            case 15:
                switch (phaseStep) {
                    case 0:
                        stats[58] = 0;
                        if (stats[36] < stats[63]) {
                            soundRequests[2] = 2;
                            break;
                        }
                        phaseStep = 1;
                        phaseTimer = 0;
                        soundRequests[2] = 0;
                        break;
                    case 1:
                        if (stats[63] < stats[36] + 5) {
                            soundRequests[3] = 2;
                            break;
                        }
                        soundRequests[3] = 0;
                        phaseStep = 2;
                        phaseTimer = 0;
                        break;
                    case 2:
                        if (phaseTimer < 20) {
                            phaseTimer++;
                            break;
                        }
                        if (stats[20] % 4 < 2) {
                            stats[27] = stats[26] / 60;
                            stats[28] = stats[26] % 60;
                            if (flags[7]) {
                                stats[5] += stats[26] * 100;
                            }
                            refreshScore();
                        } else {
                            stats[26] = 0;
                            stats[27] = stats[26] / 60;
                            stats[28] = stats[26] % 60;
                            if (flags[7]) {
                                stats[5] += stats[26] * 100;
                            }
                            refreshScore();
                        }
                        // Same conversion as the other tally states: stats[23] goes from
                        // milliseconds to whole remaining seconds, rounded up, and keeps that unit
                        // afterwards.
                        stats[23] = (stats[23] + 999 - stats[22]) / 1000;
                        stats[24] = stats[23] / 60;
                        stats[25] = stats[23] % 60;
                        if (flags[7]) {
                            stats[5] += stats[23] * 100;
                        }
                        refreshScore();
                        phaseStep = 0;
                        phaseTimer = 0;
                        menuState = 18;
                        break;
                    default:
                        break;
                }
                updateBackground();
                updatePlayer();
                updateEffects();
                break;
            case 16:
                // startTime follows the clock so that elapsed time stays frozen at stats[22] for
                // as long as this state lasts.
                startTime = System.currentTimeMillis() - stats[22];
                break;
            case 18:
                {
                    animator.reset();
                    break;
                }
            case 19:
                {
                    animator.reset();
                    if (stats[20] == 7) {
                        particleIndex = 0;
                        // each particle uses five consecutive slots starting at 106
                        while (particleIndex < 1) {
                            if (35 < stats[particleIndex * 5 + 106]) {
                                // random.nextInt() % 15 lies between -14 and 14.
                                stats[particleIndex * 5 + 106] = abs(random.nextInt() % 15);
                                stats[particleIndex * 5 + 106 + 1] = 1;
                                stats[particleIndex * 5 + 106 + 2] = 2;
                                stats[particleIndex * 5 + 106 + 3] = 59;
                                stats[particleIndex * 5 + 106 + 4] = 100;
                            } else {
                                stats[particleIndex * 5 + 106]++;
                                stats[particleIndex * 5 + 106 + 2] += stats[particleIndex * 5 + 106 + 1];
                                // Flips the step's sign once slot +2 passes 2 in size, so slot +2
                                // swings back and forth.
                                if (2 < abs(stats[particleIndex * 5 + 106 + 2])) {
                                    int[] values = stats;
                                    int slot = particleIndex * 5 + 106 + 1;
                                    values[slot] = -values[slot];
                                }
                                stats[particleIndex * 5 + 106 + 3] += scaleDown(stats[particleIndex * 5 + 106 + 2], 2);
                                stats[particleIndex * 5 + 106 + 4]--;
                            }
                            particleIndex++;
                        }
                    }
                    break;
                }
            case 20:
                {
                    animator.reset();
                    break;
                }
            case 21:
                {
                    animator.reset();
                    break;
                }
            case 22:
                {
                    animator.reset();
                    break;
                }
            default:
                break;
        }
        // gc runs at the end of every tick, whatever the state.
        System.gc();
    }
}
