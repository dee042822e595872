import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 游戏画布类。
 * 继承自 {@link Canvas} 并实现 {@link Runnable} 接口。
 */
public final class GameCanvas extends Canvas implements Runnable {

    // 基础定义、常量、变量初始化及构造函数

    private boolean moreGamesEnabled = true;
    private boolean hasMoreGamesLink = false;

    /**
     * fontLibrary is static, so every GameCanvas shares one wrapper.
     */
    private static FontLibrary fontLibrary; // 文本排版工具，按宽度拆分文本

    private static GameState paletteLoader = null;

    private int lineHeight = 0;
    private int largeFontHeight = 0;

    private static int frameCounter = 0;

    private static int largeFont = 1;

    private String[] labels = new String[2];
    // Soft-key image indices; -1 when the text label is shown instead
    private byte[] buttonCodes = {-1, -1};

    // 文本数据表
    private String[] bootTitles;
    private String[][] textTable;
    private String[] strings; // 游戏文本资源表
    private String[] hints;

    private boolean soundOn = false;

    private byte scrollLine;
    private byte maxScrollLine;
    private byte lastLineIndex;
    private byte maxPage;
    private byte pageIndex;

    private Image logoImage = null;
    private int frameLimit = 20;
    private int bootTicks = 0;

    private byte menuIndex = 0;
    private byte savedMenuIndex = 0;

    private boolean fontsLoaded = false;

    /**
     * lines is static, so the wrapped text is shared by all instances. Each call to buildInfoText
     * replaces it.
     */
    private static String[] lines; // 缓存的文本行
    private int storyScrollY;

    private int tick = 0;
    private int blinkTick = 0;

    private boolean musicConfirmed = false;

    /**
     * Selects the branch taken by updateGame on each tick.
     */
    private static byte screenState = 0;
    private static byte returnScreen = 0;
    private byte animPhase = 0;

    private byte itemCount = 0;
    private boolean pulseUp = true;

    private int backColor = 0xb82f00;
    /**
     * This takes backColor's starting value, 0xb82f00. Changing backColor later does not update
     * currentColor.
     */
    private int currentColor = backColor;

    private Animator animator = null;

    private byte loadStep = 0;

    private byte[] iconFlags = new byte[67];
    private int[] iconIds = new int[67];
    private byte[] tileFlags = new byte[192];

    private boolean loadComplete = false;

    private int imageCount = 14;
    /**
     * The length comes from imageCount, so imageCount must be declared first. loadIcons fills only
     * slots 6, 7 and 9, so every other slot stays null.
     */
    private Image[] arrowImages = new Image[imageCount];

    private boolean leftKeyHidden = false;
    private Image medalImage;
    private Image badgeImage;

    private boolean exiting = false;

    private boolean upHeld;
    private boolean downHeld;
    private boolean leftHeld;

    private boolean rightHeld = false;

    /**
     * Overlay frame per animation step; -1 means no overlay is drawn. Its length of 4 matches the
     * wrap of animIndex in paint.
     */
    private byte[] animFrames = {-1, 4, 5, 4};
    private byte animIndex = 0;
    private boolean vibrationEnabled = true;

    private boolean musicEnabled = true;
    private boolean vibrateRequested = false;

    private boolean hasSecondSoftKey = false;
    private boolean optionsFromMainMenu = true;

    private byte confirmKind = 0;
    private byte savedMenuCursor = 0;
    private byte savedSubCursor = 0;
    private byte confirmMainMenu = 1;

    private byte confirmQuitPaused = 2;
    private byte confirmQuitMain = 3;
    private byte confirmContinue = 4;

    // Name of the record store holding the saved language
    private String languageKey = "language";
    private boolean fadeIn = false;
    private boolean limitFrameRate = true;

    private boolean audioReady = true;
    private boolean canUseOptionAlt = true;

    private byte selectedOption = 0;
    private boolean musicSuspended = false;
    private boolean gameOver2 = false;

    private byte suspendTicks = 0;
    private boolean pausedInState12 = false;
    private boolean loadInterrupted = false;

    private byte maxArmourLevel = 2;
    private byte startArmourLevel = 1;
    /**
     * Field initializers run in declaration order, so this copies startArmourLevel's starting
     * value of 1. Later changes to startArmourLevel do not reach armourLevel, and startArmourLevel
     * must stay declared above this line.
     */
    private byte armourLevel = startArmourLevel;

    private int blinkPeriod = 2000;
    private long actionTime;
    private long frameStartTime;

    private boolean actionActive = false;
    private boolean poweringUp = false;
    private boolean goldFlash = false;

    private byte goldFlashCount = 0;
    private long powerUpStart = 0;

    private int[] shardX = new int[4];
    private int[] shardY = new int[4];

    private boolean shatterPending;
    private boolean shardsActive = false;
    private byte shardStep = 0;
    private byte shardLook = 0;

    private Image arthurImage = null;
    private Image goldArmourImage = null;
    private Image bronzeArmourImage = null;
    private Image silverShardsImage = null;
    private Image goldShardsImage = null;
    private Image bronzeShardsImage = null;

    private Image[] pressedArrowImages = new Image[4];

    private boolean skipSheetIcons = true;

    private byte goldLook = 3;
    private byte normalLook = 2;
    private byte bronzeLook = 1;

    private byte bonusLives = 0;
    /**
     * This copies normalLook's value of 2 once, at construction. The two fields change
     * independently after that.
     */
    private byte armourLook = normalLook;

    private byte[][] shardFrameData = new byte[][]{{0, 0, 14, 11, 0, 0}, {0, 0, 10, 18, 14, 0}, {0, 0, 13, 17, 0, 11}, {0, 0, 12, 11, 13, 18}};
    /**
     * shardFrames refers to the same array object as shardFrameData, not a copy. A write through
     * either name changes both, and final only fixes the reference, not the contents.
     */
    private final byte[][] shardFrames = shardFrameData;

    private short[][] rawPoints = new short[110][6];

    private short[][] spriteFrames = new short[][]{{1, 0, 9, 20, 38, 102}, {0, 3, 12, 8, 86, 134}, {0, 4, 12, 7, 95, 70},
            {0, 3, 12, 8, 107, 0}, {0, 0, 8, 7, 137, 24}, {0, 0, 8, 7, 164, 86}, {2, 0, 12, 16, 60, 24},
            {2, 0, 12, 16, 96, 40}, {0, 0, 14, 24, 24, 102}, {2, 0, 13, 24, 76, 70}, {0, 0, 14, 24, 116, 169},
            {2, 0, 14, 24, 0, 18}, {0, 0, 19, 5, 14, 28}, {0, 0, 12, 12, 98, 134}, {0, 0, 12, 12, 0, 66},
            {0, 2, 12, 10, 142, 145}, {0, 2, 12, 10, 152, 86}, {1, 0, 10, 12, 119, 0}, {0, 1, 12, 19, 140, 86},
            {0, 0, 12, 20, 75, 0}, {0, 0, 6, 6, 129, 0}, {0, 0, 20, 18, 0, 0}, {0, 0, 20, 18, 66, 134},
            {0, 0, 24, 18, 135, 177}, {0, 0, 24, 18, 0, 102}, {2, 0, 17, 18, 123, 86}, {2, 0, 16, 18, 72, 24},
            {1, 0, 16, 18, 170, 108}, {3, 0, 16, 18, 75, 94}, {2, 0, 16, 18, 44, 80}, {0, 0, 6, 6, 89, 70},
            {0, 0, 20, 12, 47, 98}, {0, 0, 20, 12, 91, 89}, {0, 0, 16, 12, 29, 134}, {0, 0, 16, 12, 107, 77},
            {0, 0, 12, 12, 157, 0}, {0, 0, 16, 4, 154, 145}, {0, 0, 16, 4, 60, 80}, {0, 0, 4, 16, 53, 8},
            {0, 0, 14, 20, 145, 24}, {0, 0, 12, 12, 95, 0}, {1, 0, 21, 24, 55, 164}, {3, 0, 21, 24, 32, 174},
            {2, 0, 21, 24, 121, 145}, {1, 0, 22, 24, 135, 0}, {2, 0, 22, 24, 0, 42}, {0, 0, 22, 24, 115, 24},
            {0, 0, 24, 20, 163, 149}, {0, 0, 6, 6, 62, 40}, {1, 0, 7, 8, 50, 0}, {0, 0, 12, 16, 111, 89},
            {0, 0, 12, 24, 63, 0}, {0, 0, 32, 22, 89, 112}, {0, 0, 32, 22, 0, 174}, {0, 0, 32, 22, 12, 80},
            {0, 0, 32, 22, 57, 112}, {1, 0, 27, 10, 33, 28}, {0, 0, 25, 10, 30, 164}, {2, 0, 23, 10, 0, 136},
            {3, 0, 19, 9, 116, 12}, {0, 0, 6, 6, 57, 0}, {0, 4, 20, 16, 0, 120}, {0, 3, 20, 17, 169, 0},
            {0, 0, 12, 12, 163, 96}, {0, 1, 6, 5, 110, 105}, {0, 0, 30, 28, 20, 0}, {0, 0, 30, 28, 0, 146},
            {1, 0, 29, 29, 159, 17}, {0, 0, 30, 29, 108, 48}, {3, 0, 27, 28, 88, 12}, {0, 0, 28, 28, 68, 42},
            {2, 0, 21, 30, 45, 134}, {0, 0, 6, 6, 23, 33}, {0, 0, 40, 40, 76, 152}, {0, 0, 40, 40, 22, 40},
            {0, 0, 40, 40, 138, 46}, {0, 0, 40, 40, 123, 105}, {40, 12, 0, 0, 76, 0}, {0, 4, 33, 8, 20, 126},
            {2, 4, 33, 8, 130, 169}, {0, 0, 8, 8, 87, 0}, {0, 0, 8, 8, 67, 70}};

    private byte[][] shardSteps = {{10, -15}, {10, -5}, {10, 5}, {10, 10}};

    private byte[][] bigSpriteFrames = new byte[][]{{0, 0, 23, 40, 31, 65}, {1, 0, 23, 40, 0, 28}, {0, 1, 31, 34, 120, 0}, {1, 1, 31, 34, 0, 68},
            {0, 0, 32, 32, 60, 0}, {0, 0, 32, 32, 62, 32}, {0, 3, 39, 33, 23, 32}, {1, 3, 39, 33, 80, 67},
            {0, 1, 28, 27, 92, 0}, {0, 1, 28, 27, 32, 0}, {0, 4, 32, 28, 119, 74}, {0, 4, 32, 28, 0, 0},
            {1, 0, 26, 40, 54, 65}, {1, 0, 26, 40, 94, 27}, {0, 0, 32, 40, 120, 34}};
    /**
     * arthurFrames is the same array object as bigSpriteFrames. Changing an entry through one
     * name is visible through the other.
     */
    private final byte[][] arthurFrames = bigSpriteFrames;

    private boolean showStoryText = true;

    private byte phase = 0;

    private static DataInputStream dataStream = null;

    // 两块 288x288 的离屏图像及其 Graphics
    private static Image mapImage;
    // 背景底图
    private static Image shiftImage;
    // 画布  备用  双缓冲
    private static Graphics mapGraphics;
    // 内部使用的作图用画布
    private static Graphics shiftGraphics;

    private static long lastSampleTime;
    private static int frameCycle;
    private static byte[] chunk;
    /**
     * The buffer has a fixed size of 6500 bytes and is shared by all instances.
     */
    private static byte[] dataBuffer = new byte[6500];
    private static String zeroPad = "0000000000";

    private static int centerX;
    private static int centerY;
    private static int originX;
    private static int borderHeight;

    /**
     * The generator is seeded from the clock when the class loads, so each run gives a different
     * sequence. Because it is static, all instances share it.
     */
    private static Random random = new Random(System.currentTimeMillis());
    private static String creditsText = null;
    private static boolean[] flags = new boolean[14];
    // Entity slots hold 23 ints each, starting at 158; stats[63]/stats[64] is the player position.
    /**
     * A flat store of game values, addressed by fixed slot numbers.
     */
    private static int[] stats = new int[491];
    private static byte[] tileAttributes;
    //地图砖块贴图数据
    private static byte[][] tileMap;
    private static Image[] icons = new Image[76];
    private static Image[] tileImages = new Image[192];
    //地图砖块排序（对应地图截面）
    private static Image[] levelTileImages;
    private static int[] chunkOffsets;
    private static byte[] drawOffsets;
    private static long lastTick;
    private static long lastFrame;
    /**
     * Pairs of (x, y) map markers indexed by actionType, so actionType must stay even and at most
     * 14 for its y to exist.
     */
    private static final int[] mapPositions = {-3, 34, 28, 34, 59, 28, 81, 34, 119, 35, 125, 19, 132, 6, 132, 6};
    private static byte[] shotData;
    // Per-type table with 20 bytes per enemy type.
    private static byte[] spriteData;
    /**
     * The spawners array must hold at least 5 * 13 = 65 ints.
     */
    private static int spawnerCount = 5;
    // Spawner records hold 13 ints each.
    private static int[] spawners;
    private static int eventCount = 3;
    private static int[] events;
    private static byte[] itemChunk;
    private static byte[] itemData;
    private static final byte[] dropSequence = {1, 5, 0, 5, 1, 7, 5, 0, 1, 5, 5, 0, 1, 5, 1, 7, 5, 0, 5, 1,
            5, 0, 5, 1, 7, 5, 1, 0, 5, 6, 1, 0, 5, 7, 1, 5, 0, 5};
    /**
     * A byte holds the 38 entries. The cast would wrap if the sequence grew past 127.
     */
    private static final byte dropSequenceLength = (byte) dropSequence.length;
    private static final byte[] dropThresholds = {30, 60, 0, 0, 100, 20, 40, 70, 0, 100, 15, 30, 45, 85, 100};
    private static byte[] pathData;
    private static int lastKey;
    private static int[] keyStates = new int[7];
    private static int subState;
    private static int animPhase2;
    private static int loopIndex;
    private static int column;
    private static int choice;
    private static int actionType;
    private static int enemyX;
    private static int enemyY;
    private static int ammo;
    private static int freeSlot;
    private static int roll;
    private static int enemyType;
    private static int itemSlot;
    private static int lastElapsed;
    private static int prevElapsed;
    private static boolean forceClear;
    private static boolean spawnTick;
    private static boolean inputLocked;
    private static boolean fireRequested;
    private static int latchedKeys;
    /**
     * Insertion assumes these stay in descending order.
     */
    private static int[] topScores = new int[5];
    private static int insertedRank = 0;

    private main app; // MIDlet 入口

    // 主要线程和显示参数
    private Thread gameThread = new Thread(this);

    private int fps = 0;
    private long fpsWindowStart = 0;
    private int bottomLeftAnchor = 36;
    private int imageAnchor = 20;
    private int arrowAnchor = 17;
    private int topRightAnchor = 24;
    private int textAnchor = 1;
    private int leftAlign = 4;
    private int heldKeys = 0;

    private int[] shotRestarted = new int[3];
    private int[] tileImageIds = new int[192];
    private short[][] levelImageIds = {
            {0x40, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4F, 0x50, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5A, 0x5B, 0x5C, 0x5D, 0x5E, 0x5F, 0x60, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6A, 0x6B, 0x6C, 0x6D, 0x6E, 0x6F, 0x70, 0xB1, 0xB2, 0xB3, 0xB4, 0xB5, 0xB6, 0xB7, 0xB8, 0xB9, 0xBA, 0xBB, 0xBC, 0xBD, 0xBE, 0xBF, 0xC0, 0xC1, 0xC2, 0xC3, 0xC4, 0xC5, 0xC6, 0xC7, 0xC8, 0xC9, 0xCA, 0xCB, 0xCC, 0xCD, 0xCE, 0xCF, 0xD0, 0xD1, 0xD2, 0xD3, 0xD4, 0xE1, 0xE2, 0xE3, 0xE4, 0xE5, 0xE6, 0xE7, 0xE8, 0xE9, 0x3F, 0xEF, 0xF1, 0xF3, 0xF4},
            {0x41, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4E, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7A, 0x7B, 0x7C, 0x7D, 0x7E, 0x7F, 0x80, 0x81, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89, 0x8A, 0x8B, 0x8C, 0x8D, 0x8E, 0x8F, 0x90, 0x91, 0x92, 0x93, 0xBA, 0xBB, 0xBC, 0xBD, 0xC2, 0xC3, 0xC4, 0xC5, 0xC6, 0xC7, 0xC8, 0xC9, 0xCA, 0xCB, 0xCC, 0xCD, 0xCE, 0xCF, 0xD0, 0xD1, 0xD2, 0xD3, 0xD6, 0xD7, 0xD8, 0xD9, 0xDA, 0xDB, 0xDC, 0xDD, 0xEA, 0xEB, 0xEC, 0xED},
            {0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4A, 0x4B, 0x4C, 0x4D, 0x4E, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9A, 0x9B, 0x9C, 0x9D, 0x9E, 0x9F, 0xA0, 0xA1, 0xA2, 0xC2, 0xC3, 0xC4, 0xC5, 0xC6, 0xC7, 0xC8, 0xC9, 0xCA, 0xCB, 0xCC, 0xCD, 0xCE, 0xCF, 0xD0, 0xD1, 0xD2, 0xD3, 0xD5, 0xD6, 0xD7, 0xD8, 0xD9, 0xDA, 0xDB, 0xDC, 0xDD, 0xDE, 0xDF, 0xE0, 0xEE, 0xEF, 0xF0, 0xF1, 0xF2, 0xF3, 0xF4, 0xF5},
            {0x43, 0x4A, 0x4B, 0x4C, 0x4D, 0xA3, 0xA4, 0xA5, 0xA6, 0xA7, 0xA8, 0xA9, 0xAA, 0xAB, 0xAC, 0xAD, 0xAE, 0xAF, 0xB0, 0xEE, 0xEF, 0xF0, 0xF1, 0xF2, 0xF3, 0xF4, 0xF5, 0xF6, 0xF7, 0xF8, 0xF9, 0xFA, 0xFB, 0xFC, 0xFD, 0xFE, 0x3F}
    };

    private byte[] recordBuffer = new byte[200];
    private byte[] writeBuffer = new byte[200];
    /**
     * The array is sized from row 0 of levelImageIds, so levelImageIds must stay declared above it.
     * Row 0 holds 92 codes, so this gives 92 slots. Editing that row resizes levelTileImageIds.
     */
    private int[] levelTileImageIds = new int[levelImageIds[0].length];

    private int screenTick = 0;
    private int drawTick = 0;
    private long idleTicks = 0;

    private boolean resumed = false;

    /* ****************** 初始化相关数据 ****************** */

    public GameCanvas(main gameMidlet) {
        // 未使用的数据表
        byte[] cheatKeys = {42, 50, 54, 50, 53, 35};
        byte[][] mediumLevelMap = {{0, 0, 11, 7, 9, 0}, {0, 0, 8, 13, 11, 7}, {0, 0, 11, 12, 0, 8}, {0, 0, 9, 8, 0, 0}};
        byte[][] smallLevelMap = {{0, 0, 7, 4, 0, 9}, {0, 0, 4, 9, 7, 5}, {0, 0, 6, 9, 0, 0}, {0, 0, 6, 5, 6, 0}};
        byte[][] mediumBigFrames = {{0, 0, 18, 29, 22, 47}, {0, 0, 18, 29, 71, 21}, {0, 0, 22, 26, 60, 50}, {1, 0, 22, 26, 0, 50},
                {0, 0, 23, 23, 23, 0}, {0, 0, 23, 23, 48, 21}, {0, 2, 28, 24, 82, 50}, {1, 2, 28, 24, 20, 23},
                {0, 0, 21, 21, 67, 0}, {0, 0, 21, 21, 46, 0}, {0, 2, 23, 21, 88, 0}, {0, 2, 23, 21, 0, 0},
                {0, 0, 20, 29, 40, 47}, {1, 0, 20, 29, 0, 21}, {0, 0, 23, 29, 89, 21}};
        byte[][] smallBigFrames = {{0, 0, 12, 20, 0, 30}, {0, 0, 12, 20, 46, 16}, {0, 0, 16, 18, 28, 30}, {0, 0, 16, 18, 0, 50},
                {0, 0, 16, 16, 12, 30}, {0, 0, 16, 16, 0, 0}, {0, 2, 20, 16, 16, 0}, {0, 2, 20, 16, 36, 0},
                {0, 1, 14, 13, 16, 16}, {0, 1, 14, 13, 44, 36}, {0, 2, 16, 14, 0, 16}, {0, 2, 16, 14, 30, 16},
                {0, 0, 13, 20, 16, 48}, {1, 0, 13, 20, 45, 49}, {0, 0, 16, 20, 29, 49}};

        app = gameMidlet; // 保存游戏入口类的引用

        lastSampleTime = System.currentTimeMillis(); // 记录初始系统时间

        setFullScreenMode(true); // 设置为全屏模式

        centerX = 120;

        centerY = 160;

        originX = 0;

        borderHeight = 22;

        loadBootText(); // 读取 boot.txt 文本

        loadIcons(); // 加载图标

        // Two 288x288 buffers: mapGraphics draws into mapImage, and shiftGraphics into shiftImage.
        mapImage = Image.createImage(288, 288); // 创建 288x288 的离屏图像
        mapGraphics = mapImage.getGraphics();

        shiftImage = Image.createImage(288, 288); // 第二块 288x288 离屏图像
        shiftGraphics = shiftImage.getGraphics();

        // hasMoreGamesLink is true exactly when getMoreGamesUrl() returns non-null.
        hasMoreGamesLink = (getMoreGamesUrl() != null);

        frameCycle = 0;

        // This replaces the time stored at the start of the constructor, so the constructor leaves
        // lastSampleTime at 0.
        lastSampleTime = 0;

        subState = 0;

        screenState = 0;

        // The saved setting is narrowed to a byte and becomes the starting menu index.
        menuIndex = loadLanguageIndex();

        // This is kept last so the thread never sees the images, text tables or settings before
        // they are set.
        gameThread.start(); // 启动游戏线程
    }

    /**
     * 从 /boot.txt 读取文本：先读 5 个标题字符串，再读 5×8 的文本表。
     * 读取出错时保留已读取的部分。
     */
    private void loadBootText() {
        DataInputStream dis = null;
        bootTitles = new String[5];
        textTable = new String[5][8];

        try {
            // If /boot.txt is missing, getResourceAsStream returns null. The first readUTF then
            // throws, and the catch leaves every title and table entry null.
            dis = new DataInputStream(this.getClass().getResourceAsStream("/boot.txt"));
            // 读取第一组
            for (int i = 0; i < 5; i++) {
                // Each entry is read as a 2-byte length followed by modified UTF-8, so the file
                // must be written in that format. It must have 5 titles followed by 40 table
                // strings, in row order.
                bootTitles[i] = dis.readUTF();
            }

            // 读取第二组
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 8; j++) {
                    textTable[i][j] = dis.readUTF();
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                    dis = null;
                }
            } catch (Exception e) {
            }
        }
    }

    /* ****************** 加载图片 ****************** */

    /**
     * 加载图标
     */
    private void loadIcons() {
        // 加载图标
        try {
            // All three loads share one try block. If one image fails, the images after it are
            // skipped and their slots stay null.
            arrowImages[6] = Image.createImage("/306.png");
            arrowImages[7] = Image.createImage("/307.png");
            arrowImages[9] = Image.createImage("/309.png");
        } catch (Exception ignored) {
        }
    }

    /**
     * 拼接文本 77~80，按 236 像素宽拆分成行，并按每页 18 行计算页数。
     */
    private void buildInfoText() {
        // strings must be loaded and hold at least 81 entries before this is called. Two '\n'
        // characters put one blank line between the four paragraphs.
        String text = new StringBuffer().append(strings[77])
                .append('\n')
                .append('\n')
                .append(strings[78])
                .append('\n')
                .append('\n')
                .append(strings[79])
                .append('\n')
                .append('\n')
                .append(strings[80])
                .toString();
        // The text is wrapped to 236 pixels. fontLibrary is static and is not set in the
        // constructor, so it must be assigned before this method runs.
        lines = fontLibrary.wrapText(text, 236, 0);
        // The short cast wraps if the wrapped text has more than 32767 lines.
        short linesLength = (short) lines.length;
        // Integer division gives the number of full 18-line pages. For example, 40 lines give 2,
        // 36 give 2 and 17 give 0. The byte cast wraps once the line count reaches 2304.
        maxPage  = (byte) (linesLength / 18);
        // The value is the line count plus one, stored in a byte. For example, 40 lines give 41.
        // From 127 lines upward the value wraps: 127 lines give -128.
        lastLineIndex = (byte) (linesLength + 1);
        pageIndex = 0;
        scrollLine = 0;
    }

   /**
    * Main loop: measures timing, turns input into actions for the current screen, updates and
    * draws, keeps music going, and then sleeps out the frame budget.
    */
   public final void run() {
      try {
         while(true) {
            long var3 = System.currentTimeMillis();
            this.frameStartTime = var3;
            ++this.tick;
            ++this.blinkTick;
            // This samples at most about every 100 ms. Math.abs keeps sampling going if the clock
            // moves backwards. fps restarts at 1 after each 1000 ms window. frameCycle cycles
            // 0..299.
            if(100L < Math.abs(System.currentTimeMillis() - lastSampleTime)) {
               ++this.fps;
               if(System.currentTimeMillis() - this.fpsWindowStart >= 1000L) {
                  this.fpsWindowStart = System.currentTimeMillis();
                  this.fps = 1;
               }

               lastSampleTime = System.currentTimeMillis();
               frameCycle = (frameCycle + 1) % 300;
            }

            if(screenState == 11) {
               // map the pressed keys to actions according to the chosen key layout
               actionType = this.heldKeys | latchedKeys;
               // stats[16] selects one of four key layouts and is cycled 0..3 on the options
               // sub-page. keyStates[0..3] are 0 or 2 (up or held). keyStates[4] and [5] are 0, 1
               // on the first pressed frame, then 2. Any other value maps no movement or fire
               // keys.
               switch(stats[16]) {
               case 0:
                  if(0 < (actionType & 0x10000)) {
                     keyStates[2] = 2;
                  } else {
                     keyStates[2] = 0;
                  }

                  if(0 < (actionType & 0x40000)) {
                     keyStates[3] = 2;
                  } else {
                     keyStates[3] = 0;
                  }

                  if(0 < (actionType & 0x20000)) {
                     keyStates[0] = 2;
                  } else {
                     keyStates[0] = 0;
                  }

                  if(0 < (actionType & 0x80000)) {
                     keyStates[1] = 2;
                  } else {
                     keyStates[1] = 0;
                  }

                  if(0 < (actionType & 2048)) {
                     if(0 < keyStates[5]) {
                        keyStates[5] = 2;
                     } else {
                        keyStates[5] = 1;
                     }
                  } else {
                     keyStates[5] = 0;
                  }

                  if(0 < (actionType & 0x100201)) {
                     // While flags[5] is set, a held fire button reports 1 (new press) on every
                     // frame instead of 2, so holding fire repeats. Otherwise it reports 1 only on
                     // the first frame and 2 after that. flags[5] is toggled on the options
                     // sub-page.
                     if(0 < keyStates[4] && !flags[5]) {
                        keyStates[4] = 2;
                     } else {
                        keyStates[4] = 1;
                     }
                  } else {
                     keyStates[4] = 0;
                  }

                  if(fireRequested) {
                     keyStates[4] = 1;
                     fireRequested = false;
                  }
                  break;
               case 1:
                  if(0 < (actionType & 16)) {
                     keyStates[2] = 2;
                  } else {
                     keyStates[2] = 0;
                  }

                  if(0 < (actionType & 32)) {
                     keyStates[3] = 2;
                  } else {
                     keyStates[3] = 0;
                  }

                  if(0 < (actionType & 6)) {
                     keyStates[0] = 2;
                  } else {
                     keyStates[0] = 0;
                  }

                  if(0 < (actionType & 0x180)) {
                     keyStates[1] = 2;
                  } else {
                     keyStates[1] = 0;
                  }

                  if(0 < (actionType & 2048)) {
                     if(0 < keyStates[5]) {
                        keyStates[5] = 2;
                     } else {
                        keyStates[5] = 1;
                     }
                  } else {
                     keyStates[5] = 0;
                  }

                  if(0 < (actionType & 513)) {
                     if(0 < keyStates[4] && !flags[5]) {
                        keyStates[4] = 2;
                     } else {
                        keyStates[4] = 1;
                     }
                  } else {
                     keyStates[4] = 0;
                  }

                  if(fireRequested) {
                     keyStates[4] = 1;
                     fireRequested = false;
                  }
                  break;
               case 2:
                  if(0 < (actionType & 16)) {
                     keyStates[2] = 2;
                  } else {
                     keyStates[2] = 0;
                  }

                  if(0 < (actionType & 64)) {
                     keyStates[3] = 2;
                  } else {
                     keyStates[3] = 0;
                  }

                  if(0 < (actionType & 4)) {
                     keyStates[0] = 2;
                  } else {
                     keyStates[0] = 0;
                  }

                  if(0 < (actionType & 256)) {
                     keyStates[1] = 2;
                  } else {
                     keyStates[1] = 0;
                  }

                  if(0 < (actionType & 2048)) {
                     if(0 < keyStates[5]) {
                        keyStates[5] = 2;
                     } else {
                        keyStates[5] = 1;
                     }
                  } else {
                     keyStates[5] = 0;
                  }

                  if(0 < (actionType & 513)) {
                     if(0 < keyStates[4] && !flags[5]) {
                        keyStates[4] = 2;
                     } else {
                        keyStates[4] = 1;
                     }
                  } else {
                     keyStates[4] = 0;
                  }

                  if(fireRequested) {
                     keyStates[4] = 1;
                     fireRequested = false;
                  }
                  break;
               case 3:
                  if(0 < (actionType & 0x10000)) {
                     keyStates[2] = 2;
                  } else {
                     keyStates[2] = 0;
                  }

                  if(0 < (actionType & 0x40000)) {
                     keyStates[3] = 2;
                  } else {
                     keyStates[3] = 0;
                  }

                  if(0 < (actionType & 0x20000)) {
                     keyStates[0] = 2;
                  } else {
                     keyStates[0] = 0;
                  }

                  if(0 < (actionType & 0x80000)) {
                     keyStates[1] = 2;
                     // In this layout, the bit that holds keyStates[1] also requests a fire. The
                     // fire check below then turns it into a fresh press of keyStates[4] on the
                     // same frame.
                     if(screenState == 11) {
                        fireRequested = true;
                     }
                  } else {
                     keyStates[1] = 0;
                  }

                  if(0 < (actionType & 0x100221)) {
                     if(0 < keyStates[4] && !flags[5]) {
                        keyStates[4] = 2;
                     } else {
                        keyStates[4] = 1;
                     }
                  } else {
                     keyStates[4] = 0;
                  }

                  if(fireRequested) {
                     keyStates[4] = 1;
                     fireRequested = false;
                  }

                  if(0 < (actionType & 2048)) {
                     if(0 < keyStates[5]) {
                        keyStates[5] = 2;
                     } else {
                        keyStates[5] = 1;
                     }
                  } else {
                     keyStates[5] = 0;
                  }

                  // These extra bits run after keyStates[5] was set from its own bit, so they can
                  // raise it from 0 back to a press. Each one also holds the matching direction.
                  // keyStates[5] still goes 1 then 2 across frames as usual.
                  if(0 < (actionType & 2)) {
                     if(0 < (actionType & 2)) {
                        keyStates[2] = 2;
                     } else {
                        keyStates[2] = 0;
                     }

                     if(0 < keyStates[5]) {
                        keyStates[5] = 2;
                     } else {
                        keyStates[5] = 1;
                     }
                  }

                  if(0 < (actionType & 8)) {
                     if(0 < (actionType & 8)) {
                        keyStates[3] = 2;
                     } else {
                        keyStates[3] = 0;
                     }

                     if(0 < keyStates[5]) {
                        keyStates[5] = 2;
                     } else {
                        keyStates[5] = 1;
                     }
                  }
                  break;
               default:
                  break;
               }

               // Pause is edge-triggered: keyStates[6] becomes 1 only on the first frame the bit
               // is set and only while inputLocked is false. Every other frame it stays at 2.
               // Clearing the masks keeps the pause key from also acting as a game key this frame.
               if(0 < (actionType & 0x400000)) {
                  if(0 >= keyStates[6] && !inputLocked) {
                     keyStates[6] = 1;
                  } else {
                     keyStates[6] = 2;
                  }

                  actionType = 0;
                  this.heldKeys = 0;
                  latchedKeys = 0;
               } else {
                  keyStates[6] = 0;
                  // Releasing the pause bit is the only place the latch is cleared. Entering play
                  // or opening the pause menu sets inputLocked, so a key still held from a menu
                  // cannot pause straight away.
                  inputLocked = false;
               }

               // Pause entry stops the animator, resets both cursors and opens the pause menu,
               // screen 26, with both soft keys labelled.
               if(keyStates[6] == 1) {
                  this.animPhase = 0;
                  subState = 0;
                  animPhase2 = 0;
                  this.buttonCodes[1] = 11;
                  this.buttonCodes[0] = 9;
                  this.labels[1] = this.strings[2];
                  this.labels[0] = this.textTable[this.menuIndex][4];
                  keyStates[0] = 0;
                  lastKey = 0;
                  inputLocked = true;
                  this.animator.stop();
                  screenState = 26;
                  this.resetHighlightPulse();
               }
            } else {
               // Outside play, input is a single key code taken from lastKey. It is cleared
               // again after the switch, so each press is handled on one frame only. Across
               // screens, 3/13 step back, 9/14 step forward, 6/15/16 confirm and 17 cancels.
               keyStates[0] = lastKey;
               screens:
               switch(screenState) {
               case 1:
                  switch(keyStates[0]) {
                  case 3:
                  case 13:
                     --this.menuIndex;
                     // Five entries, 0..4. The soft-key label reads textTable[menuIndex][4], so
                     // every row needs at least five strings.
                     if(this.menuIndex < 0) {
                        this.menuIndex = 4;
                     }
                     break;
                  case 6:
                  case 15:
                  case 16:
                     this.buttonCodes[0] = -1;
                     this.buttonCodes[1] = -1;
                     this.labels[0] = null;
                     this.labels[1] = null;
                     this.resetHighlightPulse();
                     screenState = 2;
                     this.saveLanguageIndex(this.menuIndex);
                     break;
                  case 9:
                  case 14:
                     ++this.menuIndex;
                     if(this.menuIndex > 4) {
                        this.menuIndex = 0;
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 4:
                  if(subState == 0) {
                     switch(keyStates[0]) {
                     case 3:
                     case 13:
                        --this.animPhase;
                        if(this.animPhase < 0) {
                           this.animPhase = (byte)(this.itemCount - 1);
                        }
                        break;
                     case 6:
                     case 15:
                     case 16:
                        this.savedMenuCursor = this.animPhase;
                        this.storyScrollY = 0;
                        creditsText = null;
                        switch(this.animPhase) {
                        case 0:
                           this.armourLevel = this.startArmourLevel;
                           this.armourLook = this.normalLook;
                           this.buttonCodes[0] = -1;
                           this.buttonCodes[1] = -1;
                           this.labels[0] = null;
                           this.labels[1] = null;
                           animPhase2 = 0;
                           subState = 0;
                           flags[9] = false;
                           flags[6] = true;
                           flags[7] = true;
                           stats[55] = 2;
                           stats[5] = 0;
                           stats[62] = 0;
                           stats[20] = 0;
                           stats[38] = 0;
                           stats[19] = 0;
                           screenState = 7;
                           this.animPhase = 0;
                           break;
                        case 1:
                           this.buttonCodes[0] = 9;
                           this.buttonCodes[1] = 11;
                           this.labels[0] = this.textTable[this.menuIndex][4];
                           this.labels[1] = this.strings[2];
                           stats[20] = 0;
                           animPhase2 = 0;
                           subState = 1;
                           this.animPhase = 0;
                           break;
                        case 2:
                           this.buttonCodes[0] = 9;
                           this.buttonCodes[1] = 11;
                           this.labels[0] = this.textTable[this.menuIndex][4];
                           this.labels[1] = this.strings[2];
                           animPhase2 = 0;
                           subState = 0;
                           screenState = 5;
                           this.animPhase = 0;
                           this.selectedOption = 0;
                           this.optionsFromMainMenu = true;
                           break;
                        case 3:
                           this.buttonCodes[0] = -1;
                           this.buttonCodes[1] = 11;
                           this.labels[0] = null;
                           this.labels[1] = this.strings[2];
                           animPhase2 = 0;
                           subState = 0;
                           screenState = 6;
                           this.animPhase = 0;
                           break;
                        case 4:
                           this.buttonCodes[0] = -1;
                           this.buttonCodes[1] = 11;
                           this.buildInfoText();
                           this.labels[0] = null;
                           this.labels[1] = this.strings[2];
                           this.animPhase = 0;
                           screenState = 23;
                           break;
                        case 5:
                           this.buttonCodes[0] = -1;
                           this.buttonCodes[1] = 11;
                           this.labels[0] = null;
                           this.labels[1] = this.strings[2];
                           this.animPhase = 0;
                           this.hints = new String[6];
                           this.hints[0] = this.app.getAppProperty("MIDlet-Name");
                           this.hints[1] = this.strings[71] + " " + this.app.getAppProperty("MIDlet-Version");
                           this.hints[2] = " ";
                           this.hints[3] = this.strings[73];
                           this.hints[4] = " ";
                           this.hints[5] = this.strings[74];
                           screenState = 24;
                           break;
                        case 6:
                           screenState = 28;
                           this.animPhase = 1;
                           this.confirmKind = this.confirmQuitMain;
                           this.resetHighlightPulse();
                           this.buttonCodes[0] = -1;
                           this.buttonCodes[1] = -1;
                           this.labels[0] = null;
                           this.labels[1] = null;
                           // This breaks out of the whole screen switch, so resetHighlightPulse()
                           // below is not called a second time. An unknown item also skips it.
                           break screens;
                        case 7:
                           this.buttonCodes[0] = -1;
                           this.buttonCodes[1] = 11;
                           this.labels[0] = null;
                           this.labels[1] = this.strings[2];
                           this.animPhase = 0;
                           if(this.moreGamesEnabled) {
                              // The game exits when opening the URL succeeds. Otherwise screen 25
                              // is shown only when the application property is exactly "true". In
                              // any other case the menu stays in place.
                              if(this.openUrl(this.getMoreGamesUrl())) {
                                 this.quit();
                              } else {
                                 boolean showMoreGames = false;
                                 String displayProperty;
                                 if((displayProperty = this.app.getAppProperty("CAPCOM-GMG-Display")) != null && displayProperty.equals("true")) {
                                    showMoreGames = true;
                                 }

                                 if(showMoreGames) {
                                    screenState = 25;
                                 }
                              }
                           }
                           break;
                        default:
                           break screens;
                        }

                        this.resetHighlightPulse();
                        break;
                     case 9:
                     case 14:
                        ++this.animPhase;
                        // The cursor wraps over 0..itemCount-1. This equality test needs animPhase
                        // to be below itemCount before the increment.
                        if(this.animPhase == this.itemCount) {
                           this.animPhase = 0;
                        }
                        break;
                     case 17:
                        screenState = 28;
                        this.animPhase = 1;
                        this.confirmKind = this.confirmQuitMain;
                        this.resetHighlightPulse();
                        this.buttonCodes[0] = -1;
                        this.buttonCodes[1] = -1;
                        this.labels[0] = null;
                        this.labels[1] = null;
                        break;
                     default:
                        break;
                     }
                  } else {
                     switch(keyStates[0]) {
                     case 5:
                     case 12:
                        // This steps the level cursor down with wraparound over 0..stats[4]
                        // without a negative intermediate. Adding stats[4] is the same as
                        // subtracting 1 modulo stats[4]+1. With stats[4]=3, 0 goes to 3 and 2 goes
                        // to 1.
                        stats[20] = (stats[20] + stats[4]) % (stats[4] + 1);
                        break;
                     case 6:
                     case 15:
                     case 16:
                        this.armourLevel = this.startArmourLevel;
                        this.armourLook = this.normalLook;
                        this.buttonCodes[0] = -1;
                        this.buttonCodes[1] = -1;
                        this.labels[0] = null;
                        this.labels[1] = null;
                        animPhase2 = 0;
                        subState = 0;
                        flags[9] = false;
                        flags[6] = true;
                        flags[7] = true;
                        stats[55] = 2;
                        stats[5] = 0;
                        stats[38] = 0;
                        stats[19] = 0;
                        if(0 >= stats[20]) {
                           flags[9] = false;
                        } else {
                           flags[9] = true;
                        }

                        // Levels where stats[20]%4 is 3 start with stats[62] at 3. Every other
                        // level starts with stats[62] at 0.
                        if(stats[20] % 4 == 3) {
                           stats[62] = 3;
                        } else {
                           stats[62] = 0;
                        }

                        actionType = 0;
                        this.heldKeys = 0;
                        latchedKeys = 0;
                        screenState = 7;
                        this.loadStep = 0;
                        break;
                     case 7:
                     case 11:
                        stats[20] = (stats[20] + 1) % (stats[4] + 1);
                        break;
                     case 17:
                        this.returnToMainMenu();
                        break;
                     default:
                        break;
                     }
                  }
                  break;
               case 5:
               case 17:
                  switch(subState) {
                  case 0:
                     switch(keyStates[0]) {
                     case 3:
                     case 13:
                        // Moving up has to undo the offset added on the way down, so the cursor
                        // lands on a usable entry. On wrap to the last position, the offset
                        // becomes 2 when neither flag is set and 1 otherwise. It is then cleared
                        // below if both flags are set.
                        if(!this.audioReady && this.animPhase == 1) {
                           this.selectedOption = 0;
                        }

                        --this.animPhase;
                        if(this.animPhase < 0) {
                           this.animPhase = (byte)(this.itemCount - 1);
                           this.selectedOption = (byte)(!this.canUseOptionAlt && !this.audioReady?2:1);
                        }

                        if(this.audioReady && !this.canUseOptionAlt && this.animPhase == 1 && this.selectedOption == 1) {
                           --this.selectedOption;
                        }

                        if(this.canUseOptionAlt && this.audioReady) {
                           this.selectedOption = 0;
                        }
                        break;
                     case 6:
                     case 15:
                     case 16:
                        // The effective entry is animPhase plus selectedOption. selectedOption is
                        // an offset that skips entries the device cannot use, and the switch below
                        // is on this sum, which ranges 0..4. It is saved so the sub-page and the
                        // menu selector can restore the cursor to the same entry.
                        this.savedSubCursor = (byte)(this.animPhase + this.selectedOption);
                        switch(this.animPhase + this.selectedOption) {
                        case 0:
                           actionType = 0;
                           this.saveSettings();
                           animPhase2 = 0;
                           subState = 0;
                           // When this options screen was not opened from the main menu
                           // (optionsFromMainMenu is false), leaving returns to the pause menu and
                           // restores its cursor.
                           // The main-menu path sets optionsFromMainMenu to true.
                           if(screenState != 5 && !this.optionsFromMainMenu) {
                              this.buttonCodes[0] = 9;
                              this.buttonCodes[1] = 11;
                              this.labels[0] = this.textTable[this.menuIndex][4];
                              this.labels[1] = this.strings[2];
                              screenState = 26;
                              this.animPhase = this.savedMenuCursor;
                              returnScreen = 0;
                              this.resetHighlightPulse();
                              break;
                           }

                           this.returnToMainMenu();
                           break;
                        case 1:
                           if(flags[2]) {
                              flags[2] = false;
                              this.musicEnabled = false;
                              this.animator.stop();
                              break;
                           }

                           if(!flags[2]) {
                              flags[2] = true;
                              this.musicEnabled = true;
                              // Music is turned back on with playMusic(4, 2). Turning it off stops
                              // the animator.
                              this.playMusic(4, 2);
                           }
                           break;
                        case 2:
                           if(flags[3]) {
                              flags[3] = false;
                              this.vibrationEnabled = false;
                              break;
                           }

                           if(!flags[3]) {
                              flags[3] = true;
                              // Turning this option on also sets vibrateRequested, so the main loop
                              // vibrates once for 100 ms.
                              this.vibrationEnabled = true;
                              this.vibrateRequested = true;
                           }
                           break;
                        case 3:
                           subState = 1;
                           animPhase2 = 0;
                           this.animPhase = 0;
                           this.buttonCodes[0] = 9;
                           this.buttonCodes[1] = 11;
                           this.labels[0] = this.textTable[this.menuIndex][4];
                           this.labels[1] = this.strings[2];
                           this.resetHighlightPulse();
                           break;
                        case 4:
                           this.savedMenuIndex = this.menuIndex;
                           screenState = 27;
                           this.resetHighlightPulse();
                           break;
                        default:
                           break;
                        }
                        break;
                     case 9:
                     case 14:
                        ++this.animPhase;
                        if(this.animPhase == this.itemCount) {
                           this.animPhase = 0;
                           this.selectedOption = 0;
                        }

                        // These skips depend on the two flags. Without audioReady, the cursor
                        // passes from entry 0 to entry 2, or to entry 3 when canUseOptionAlt is
                        // also false. With audioReady but no canUseOptionAlt, cursor position 2
                        // maps to entry 3. When both are true, no offset is used at all.
                        if(this.animPhase == 1 && !this.audioReady) {
                           ++this.selectedOption;
                        }

                        if(this.animPhase == 1 && !this.audioReady && !this.canUseOptionAlt) {
                           ++this.selectedOption;
                        }

                        if(this.animPhase == 2 && !this.canUseOptionAlt && this.audioReady) {
                           ++this.selectedOption;
                        }

                        if(this.canUseOptionAlt && this.audioReady) {
                           this.selectedOption = 0;
                        }
                        break;
                     case 17:
                        actionType = 0;
                        this.saveSettings();
                        animPhase2 = 0;
                        subState = 0;
                        if(screenState != 5 && !this.optionsFromMainMenu) {
                           this.buttonCodes[0] = 9;
                           this.buttonCodes[1] = 11;
                           this.labels[0] = this.textTable[this.menuIndex][4];
                           this.labels[1] = this.strings[2];
                           this.resetHighlightPulse();
                           screenState = 26;
                           this.animPhase = this.savedMenuCursor;
                           returnScreen = 0;
                        } else {
                           this.returnToMainMenu();
                        }
                        break;
                     default:
                        break;
                     }
                     break;
                  case 1:
                     switch(keyStates[0]) {
                     case 3:
                     case 9:
                     case 13:
                     case 14:
                        animPhase2 = (animPhase2 + 1) % 2;
                        break;
                     case 6:
                     case 15:
                     case 16:
                        switch(animPhase2) {
                        case 0:
                           if(flags[5]) {
                              flags[5] = false;
                           } else if(!flags[5]) {
                              flags[5] = true;
                           }
                           break;
                        case 1:
                           stats[16] = (stats[16] + 1) % 4;
                           break;
                        default:
                           break;
                        }
                        break;
                     case 17:
                        animPhase2 = 0;
                        subState = 0;
                        this.animPhase = 0;
                        // On return from the sub-page, the cursor is restored from the combined
                        // entry index less the offset, which the sub-page leaves alone.
                        this.animPhase = (byte)(this.savedSubCursor - this.selectedOption);
                        this.savedSubCursor = 0;
                        break;
                     default:
                        break;
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 6:
                  switch(subState) {
                  case 0:
                     if(keyStates[0] == 17) {
                        this.returnToMainMenu();
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 9:
                  switch(keyStates[0]) {
                  case 6:
                  case 15:
                     subState = 100;
                     break;
                  default:
                     break;
                  }
                  break;
               case 10:
                  switch(keyStates[0]) {
                  case 6:
                  case 15:
                  case 16:
                     // The first confirm sets subState to 1024 and remembers it. The second
                     // confirm only clears the soft keys.
                     if(this.showStoryText) {
                        this.showStoryText = false;
                        this.buttonCodes[0] = -1;
                        this.buttonCodes[1] = -1;
                        this.labels[0] = null;
                        this.labels[1] = null;
                     } else {
                        subState = 1024;
                        this.showStoryText = true;
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 13:
                  this.buttonCodes[0] = -1;
                  this.buttonCodes[1] = -1;
                  this.labels[0] = null;
                  this.labels[1] = null;
                  break;
               case 16:
                  switch(keyStates[0]) {
                  case 16:
                     subState = 0;
                     animPhase2 = 0;
                     this.buttonCodes[0] = -1;
                     this.buttonCodes[1] = 10;
                     this.labels[1] = this.strings[1];
                     this.labels[0] = null;
                     keyStates[0] = 0;
                     this.heldKeys = 0;
                     latchedKeys = 0;
                     lastKey = 0;
                     // The select key used to leave this screen must not count as a pause once
                     // play begins.
                     inputLocked = true;
                     // Only when these stats hold does play start with the stats[18] pulse set.
                     if((stats[57] != 0 || stats[58] != 1) && (stats[17] == 1 || stats[17] == 2)) {
                        stats[18] = 1;
                     }

                     screenState = 11;
                     break;
                  case 17:
                     this.returnToMainMenu();
                     break;
                  default:
                     break;
                  }
                  break;
               case 18:
                  switch(keyStates[0]) {
                  case 6:
                  case 15: {
                     // The highest unlocked level, stats[4], rises to the finished level plus one,
                     // but only below 7. For levels where stats[20]%4 is 2, it rises only if
                     // stats[62] is 3. The value is stored as one byte in record 24, so it must
                     // stay within byte range.
                     if(stats[4] < 7 && stats[20] < 7 && (stats[20] % 4 != 2 || stats[62] == 3) && stats[4] < stats[20] + 1) {
                        stats[4] = stats[20] + 1;
                     }

                     byte[] record = new byte[1];
                     record[0] = (byte)stats[4];
                     this.writeRecord(record, 24, 1);
                     subState = 0;
                     animPhase2 = 0;
                     // Levels 0, 1, 4 and 5 go straight to the next level. Levels 2 and 6 go on
                     // only when stats[62] is 3. Levels 3 and 7 set stats 106, 111 and 116 to 50
                     // and go to screen 19.
                     switch(stats[20]) {
                     case 0:
                     case 1:
                     case 4:
                     case 5:
                        ++stats[20];
                        screenState = 7;
                        break;
                     case 2:
                     case 6:
                        if(stats[62] == 3) {
                           flags[7] = true;
                           ++stats[20];
                           screenState = 7;
                        } else {
                           flags[7] = false;
                           screenState = 19;
                        }
                        break;
                     case 3:
                     case 7:
                        stats[106] = 50;
                        stats[111] = 50;
                        stats[116] = 50;
                        screenState = 19;
                        break;
                     default:
                        break;
                     }
                     break;
                  }
                  default:
                     break;
                  }
                  break;
               case 19:
                  switch(keyStates[0]) {
                  case 6:
                  case 15:
                     switch(stats[20]) {
                     case 2:
                     case 6:
                        screenState = 7;
                        break;
                     case 3:
                        ++stats[20];
                        screenState = 7;
                        break;
                     case 7: {
                        flags[6] = false;
                        stats[14] = 0;
                        int displaced = 0;
                        int rank = 0;
                        // find the first high score beaten by the current score
                        while(rank < 5) {
                           if(topScores[rank] >= stats[5]) {
                              ++rank;
                              continue;
                           }

                           stats[14] = 1;
                           insertedRank = rank;
                           displaced = topScores[rank];
                           topScores[rank] = stats[5];
                           break;
                        }

                        if(stats[14] == 1) {
                           // push the displaced scores down the table
                           for(int slot = 0; slot < 5; ++slot) {
                              if(topScores[slot] < displaced) {
                                 int lower = topScores[slot];
                                 topScores[slot] = displaced;
                                 displaced = lower;
                              }
                           }

                           this.saveHighScores();
                        }

                        if(0 < stats[14]) {
                           screenState = 20;
                        } else {
                           screenState = 22;
                        }
                        break;
                     }
                     default:
                        break;
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 20:
                  switch(keyStates[0]) {
                  case 6:
                  case 15:
                     subState = 0;
                     animPhase2 = 0;
                     if(flags[6]) {
                        screenState = 28;
                        this.animPhase = 0;
                        this.confirmKind = this.confirmContinue;
                        this.resetHighlightPulse();
                        this.buttonCodes[0] = -1;
                        this.buttonCodes[1] = -1;
                        this.labels[0] = null;
                        this.labels[1] = null;
                     } else {
                        screenState = 22;
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 21:
                  switch(keyStates[0]) {
                  case 3:
                  case 13:
                     animPhase2 = 0;
                     break;
                  case 6:
                  case 15:
                     if(animPhase2 == 0) {
                        stats[19] = 0;
                        stats[55] = 2;
                        stats[5] = 0;
                        screenState = 8;
                        this.loadStep = 0;
                     } else {
                        screenState = 22;
                     }

                     subState = 0;
                     animPhase2 = 0;
                     break;
                  case 9:
                  case 14:
                     animPhase2 = 1;
                     break;
                  default:
                     break;
                  }
                  break;
               case 22:
                  switch(keyStates[0]) {
                  case 6:
                  case 15:
                     this.returnToMainMenu();
                     break;
                  default:
                     break;
                  }
                  break;
               case 23:
                  switch(keyStates[0]) {
                  case 3:
                  case 13:
                     // Each step scrolls the text by 18. scrollLine is a byte, so 7 steps (126) is
                     // the most it can hold as a multiple of 18. pageIndex is bounded to
                     // 0..maxPage, and the offset is also clamped at 0.
                     if((byte)(this.pageIndex - 1) >= 0) {
                        this.scrollLine = (byte)(this.scrollLine - 18);
                        --this.pageIndex;
                        if(this.scrollLine < 0) {
                           this.scrollLine = 0;
                        }
                     }
                     break;
                  case 9:
                  case 14:
                     if((byte)(this.pageIndex + 1) <= this.maxPage) {
                        this.scrollLine = (byte)(this.scrollLine + 18);
                        ++this.pageIndex;
                     }
                     break;
                  case 17:
                     this.resetHighlightPulse();
                     // returnScreen 26 means this screen was opened from the pause menu. Cancel
                     // then returns there with the saved cursor in savedMenuCursor instead of going
                     // back to the level start.
                     if(returnScreen == 26) {
                        screenState = 26;
                        this.animPhase = this.savedMenuCursor;
                        returnScreen = 0;
                        this.buttonCodes[0] = 9;
                        this.buttonCodes[1] = 11;
                        this.labels[0] = this.textTable[this.menuIndex][4];
                        this.labels[1] = this.strings[2];
                     } else {
                        this.returnToMainMenu();
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 24:
                  switch(keyStates[0]) {
                  case 17:
                     this.hints = null;
                     this.returnToMainMenu();
                     break;
                  default:
                     break;
                  }
                  break;
               case 25:
                  switch(keyStates[0]) {
                  case 17:
                     this.returnToMainMenu();
                     break;
                  default:
                     break;
                  }
                  break;
               case 26:
                  switch(keyStates[0]) {
                  case 3:
                  case 13:
                     --this.animPhase;
                     if(this.animPhase < 0) {
                        this.animPhase = (byte)(this.itemCount - 1);
                     }
                     break;
                  case 6:
                  case 15:
                  case 16:
                     // savedMenuCursor keeps the pause-menu cursor so sub-screens can return to the
                     // same entry.
                     this.savedMenuCursor = this.animPhase;
                     switch(this.animPhase) {
                     case 0:
                        this.resumeGame();
                        break;
                     case 1:
                        this.animPhase = 0;
                        this.selectedOption = 0;
                        subState = 0;
                        animPhase2 = 0;
                        this.buttonCodes[0] = 9;
                        this.buttonCodes[1] = 11;
                        this.labels[0] = this.textTable[this.menuIndex][4];
                        this.labels[1] = this.strings[2];
                        keyStates[0] = 0;
                        lastKey = 0;
                        inputLocked = true;
                        returnScreen = 26;
                        this.resetHighlightPulse();
                        screenState = 17;
                        break;
                     case 2:
                        screenState = 23;
                        this.buildInfoText();
                        returnScreen = 26;
                        this.animPhase = 0;
                        this.resetHighlightPulse();
                        this.buttonCodes[0] = -1;
                        this.buttonCodes[1] = 11;
                        this.labels[0] = null;
                        this.labels[1] = this.strings[2];
                        break;
                     case 3:
                        returnScreen = 26;
                        screenState = 28;
                        this.animPhase = 1;
                        this.confirmKind = this.confirmMainMenu;
                        this.resetHighlightPulse();
                        this.buttonCodes[0] = -1;
                        this.buttonCodes[1] = -1;
                        this.labels[0] = null;
                        this.labels[1] = null;
                        break;
                     case 4:
                        returnScreen = 26;
                        screenState = 28;
                        this.animPhase = 1;
                        this.confirmKind = this.confirmQuitPaused;
                        this.resetHighlightPulse();
                        this.buttonCodes[0] = -1;
                        this.buttonCodes[1] = -1;
                        this.labels[0] = null;
                        this.labels[1] = null;
                        break;
                     default:
                        break;
                     }
                     break;
                  case 9:
                  case 14:
                     ++this.animPhase;
                     if(this.animPhase == this.itemCount) {
                        this.animPhase = 0;
                     }
                     break;
                  case 17:
                     this.resumeGame();
                     break;
                  default:
                     break;
                  }
                  break;
               case 27:
                  switch(keyStates[0]) {
                  case 3:
                  case 13:
                     --this.menuIndex;
                     if(this.menuIndex < 0) {
                        this.menuIndex = 4;
                     }
                     break;
                  case 6:
                  case 15:
                  case 16:
                     // The text is reloaded for the new menuIndex before the choice is saved.
                     this.loadStrings(this.strings, "all.txt", 5, 81, -1);
                     this.animPhase = 0;
                     screenState = 17;
                     this.saveLanguageIndex(this.menuIndex);
                     // savedSubCursor holds the options entry that was active before this selector
                     // opened, selectedOption still its offset. It is cleared after use so a later
                     // return does not reuse it.
                     this.animPhase = (byte)(this.savedSubCursor - this.selectedOption);
                     this.savedSubCursor = 0;
                     break;
                  case 9:
                  case 14:
                     ++this.menuIndex;
                     if(this.menuIndex > 4) {
                        this.menuIndex = 0;
                     }
                     break;
                  case 17:
                     // Cancel restores the menuIndex saved in savedMenuIndex when the selector
                     // opened.
                     this.menuIndex = this.savedMenuIndex;
                     this.animPhase = (byte)(this.savedSubCursor - this.selectedOption);
                     this.savedSubCursor = 0;
                     screenState = 17;
                     this.buttonCodes[0] = 9;
                     this.buttonCodes[1] = 11;
                     this.labels[0] = this.textTable[this.menuIndex][4];
                     this.labels[1] = this.strings[2];
                     break;
                  default:
                     break;
                  }
                  break;
               // Confirmation dialog with two choices, 0 and 1. confirmKind says which question is
               // asked and is compared against the four tag fields, which hold the fixed values 1
               // to 4.
               case 28:
                  switch(keyStates[0]) {
                  case 3:
                  case 13:
                     --this.animPhase;
                     if(this.animPhase < 0) {
                        this.animPhase = 1;
                     }
                     break;
                  case 6:
                  case 15:
                     this.resetHighlightPulse();
                     switch(this.animPhase) {
                     case 0:
                        if(this.confirmKind == this.confirmMainMenu) {
                           this.returnToMainMenu();
                           this.animPhase = 0;
                        } else if(this.confirmKind == this.confirmContinue) {
                           if(this.animPhase == 0) {
                              stats[19] = 0;
                              stats[55] = 2;
                              stats[5] = 0;
                              screenState = 8;
                              this.loadStep = 0;
                           } else {
                              screenState = 22;
                           }

                           subState = 0;
                           animPhase2 = 0;
                           this.animPhase = 0;
                           returnScreen = 0;
                           this.savedMenuCursor = 0;
                        } else if(this.confirmKind == this.confirmQuitPaused || this.confirmKind == this.confirmQuitMain) {
                           this.quit();
                        }
                        break;
                     case 1:
                        this.buttonCodes[0] = 9;
                        this.buttonCodes[1] = 11;
                        this.labels[0] = this.textTable[this.menuIndex][4];
                        this.labels[1] = this.strings[2];
                        if(this.confirmKind == this.confirmMainMenu || this.confirmKind == this.confirmQuitPaused) {
                           screenState = 26;
                           this.animPhase = this.savedMenuCursor;
                        } else if(this.confirmKind == this.confirmQuitMain || this.confirmKind == this.confirmContinue) {
                           this.returnToMainMenu();
                        }
                        break;
                     default:
                        break;
                     }
                     break;
                  case 9:
                  case 14:
                     ++this.animPhase;
                     if(this.animPhase > 1) {
                        this.animPhase = 0;
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               default:
                  break;
               }

               // Clearing the key code here makes sure no screen sees the same press twice.
               keyStates[0] = 0;
               lastKey = 0;
            }

            // latchedKeys is cleared every frame after input is read, so its bits last one frame.
            latchedKeys = 0;
            this.updateGame();
            this.repaint();
            this.serviceRepaints();
            // stats[18] is a two-frame pulse: 1 is set when play starts, becomes 2 after the first
            // drawn frame, and 0 after the second.
            switch(stats[18]) {
            case 1:
               stats[18] = 2;
               break;
            case 2:
               stats[18] = 0;
               break;
            default:
               break;
            }

            // Music advances only on these screens and only while no drag is in progress. Every 12
            // frames (about one second at 83 ms), the track in stats[17] is restarted if it
            // stopped. The check ends once it is found playing.
            if(this.audioReady && this.animator != null && this.musicEnabled && !this.musicSuspended && (screenState == 9 || screenState == 11 || screenState == 12 || screenState == 17 || screenState == 5)) {
               this.animator.update();
               if(this.tick % 12 == 0 && !this.musicConfirmed && screenState != 17 && screenState != 5) {
                  if(!this.animator.isPlaying(stats[17])) {
                     this.playMusic(stats[17], 1);
                  } else {
                     this.musicConfirmed = true;
                  }
               }
            }

            if(this.vibrationEnabled && this.vibrateRequested) {
               this.vibrateRequested = false;

               try {
                  Display.getDisplay(this.app).vibrate(100);
               } catch (Exception e) {
                  ;
               }
            }

            // After musicSuspended is set, 13 frames pass before it clears and music advances
            // again. suspendTicks is never reset here, so whatever sets musicSuspended must reset
            // it.
            if(this.musicSuspended) {
               ++this.suspendTicks;
               if(this.suspendTicks > 12) {
                  this.musicSuspended = false;
                  if(this.animator != null) {
                     this.animator.update();
                  }
               }
            }

            try {
               // The short sleep yields to other threads on every frame, even when the frame took
               // longer than its budget.
               Thread.sleep(1L);
            } catch (InterruptedException e) {
               ;
            }

            // keep a frame time of about 83 ms
            long remaining = 83L - (System.currentTimeMillis() - var3);
            if(this.limitFrameRate) {
               try {
                  if(remaining > 3L) {
                     Thread.sleep(remaining);
                  } else {
                     Thread.sleep(3L);
                  }
               } catch (InterruptedException e) {
                  ;
               }
            }
         }
      } catch (Exception e) {
         return;
      }
   }

    private void updateGame() {
        switch (screenState) {
            case 0:
                {
                    // The post-increment compares the old count, so with frameLimit at 20 the
                    // switch happens on the first tick after 20 counted ticks once fonts are
                    // loaded. Ticks also count while the fonts are not yet loaded.
                    if (bootTicks++ >= frameLimit && fontsLoaded) {
                        bootTicks = 0;
                        logoImage = null;
                        System.gc();
                        // A menuIndex of -1 routes to state 1 and is reset to 0. Any other
                        // value goes on to read the saved record.
                        if (menuIndex == -1) {
                            screenState = 1;
                            menuIndex = 0;
                            break;
                        }
                        screenState = 2;
                        break;
                    }
                    screenState = 0;
                    // fontsLoaded is set only after both fonts load, so it also keeps the fonts
                    // from being loaded twice.
                    if (!fontsLoaded) {
                        (fontLibrary = new FontLibrary(2)).load(0, "fontlib", (byte) 1, (byte) 7, (byte) 8, (short) 56, (byte) 1);
                        fontLibrary.load(largeFont, "fontGnG", (byte) 1, (byte) 7, (byte) 22, (short) 120, (byte) 0);
                        lineHeight = FontLibrary.getHeight(0);
                        largeFontHeight = FontLibrary.getHeight(largeFont);
                        fontsLoaded = true;
                        FontLibrary.cacheGlyphs("a", 0);
                    }
                    break;
                }
            case 2:
                {
                    readRecord(this.recordBuffer, 0, 200);
                    // Byte 0 of the record holds option bits. A clear bit enables sound or
                    // vibration, but only when the device supports it.
                    if ((this.recordBuffer[0] & 0x40) == 0 && audioReady) {
                        flags[2] = true;
                        musicEnabled = true;
                    } else {
                        flags[2] = false;
                        musicEnabled = false;
                    }
                    if ((this.recordBuffer[0] & 0x20) == 0 && canUseOptionAlt) {
                        flags[3] = true;
                        vibrationEnabled = true;
                    } else {
                        flags[3] = false;
                        vibrationEnabled = false;
                    }
                    // flags[4] and flags[5] are only ever set here, never cleared. Note that
                    // flags[5] follows a set bit, the opposite sense from the other options.
                    if ((this.recordBuffer[0] & 0x10) == 0) {
                        flags[4] = true;
                    }
                    if (0 < (this.recordBuffer[0] & 8)) {
                        flags[5] = true;
                    }
                    // Masking reads these bytes as unsigned, giving 0 to 255.
                    stats[4] = this.recordBuffer[24] & 0xff;
                    stats[16] = this.recordBuffer[25] & 0xff;
                    screenState = 3;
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
                                    rawPoints = null;
                                    paletteLoader = new GameState();
                                    strings = new String[81];
                                    loadStrings(strings, "all.txt", 5, 81, -1);
                                    for (int rank = 0; rank < 5; rank++) {
                                        // little-endian score stored at offset 1 + rank * 4
                                        int offset = 1 + (rank << 2);
                                        int score = 0;
                                        for (int k = 0; k < 4; k++) {
                                            // Multiplication binds tighter than the shift, so byte
                                            // k is shifted by 8*k bits. The bytes are masked to
                                            // unsigned first so they do not sign-extend. For
                                            // example, bytes 0x10 0x27 0x00 0x00 give 10000.
                                            score += (recordBuffer[offset + k] & 0xff) << k * 8;
                                        }
                                        topScores[rank] = score;
                                        // A zero slot is treated as empty and gets a default,
                                        // which gives 10000, 8000, 6000, 4000 and 2000 for ranks 0
                                        // to 4.
                                        if (topScores[rank] == 0) {
                                            topScores[rank] = 10000 - rank * 2000;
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
                                drawOffsets = unpackData(dataBuffer, 1);
                                shotData = unpackData(dataBuffer, 3);
                                System.gc();
                                spriteData = unpackData(dataBuffer, 4);
                                System.gc();
                                itemChunk = unpackData(dataBuffer, 5);
                                // The chunk is copied into a fixed 128-byte table, so it must not
                                // be longer than 128 bytes. Bytes 120 to 127 are then always
                                // overwritten, whatever the chunk held there.
                                itemData = new byte[128];
                                for (int idx = 0; idx < itemChunk.length; idx++) {
                                    itemData[idx] = itemChunk[idx];
                                }
                                itemChunk = null;
                                itemData[120] = 0;
                                itemData[121] = 127;
                                itemData[122] = 5;
                                itemData[123] = -10;
                                itemData[124] = 10;
                                itemData[125] = 10;
                                itemData[126] = 1;
                                itemData[127] = 50;
                                System.gc();
                                pathData = unpackData(dataBuffer, 6);
                                System.gc();
                                for (int idx = 0; idx < 67; idx++) {
                                    iconFlags[idx] = 1;
                                    iconIds[idx] = idx;
                                }
                                loadStep++;
                                break;
                            case 3:
                                loadImages(icons, iconFlags, iconIds);
                                skipSheetIcons = false;
                                for (int idx = 0; idx < 192; idx++) {
                                    tileFlags[idx] = 1;
                                    // Tile i is loaded under id i + 63, so tiles 0 to 191 use ids
                                    // 63 to 254.
                                    tileImageIds[idx] = idx + 63;
                                }
                                // One failing image skips every later image in this block,
                                // including the medal and number images, but loadStep still
                                // advances.
                                try {
                                    for (int idx = 0; idx < imageCount; idx++) {
                                        arrowImages[idx] = Image.createImage(new StringBuffer().append("/").append(idx + 300)
                                                .append(".png").toString());
                                    }
                                    medalImage = Image.createImage("/medal.png");
                                    badgeImage = Image.createImage("/999.png");
                                    // This has its own catch, so a failing arrow only skips the
                                    // remaining arrows. The arrows reuse the first four HUD
                                    // pictures with a different palette file.
                                    try {
                                        pressedArrowImages[0] = paletteLoader.loadPalettedImage("/300.png", "/arrow_highlight.plt");
                                        pressedArrowImages[1] = paletteLoader.loadPalettedImage("/301.png", "/arrow_highlight.plt");
                                        pressedArrowImages[2] = paletteLoader.loadPalettedImage("/302.png", "/arrow_highlight.plt");
                                        pressedArrowImages[3] = paletteLoader.loadPalettedImage("/303.png", "/arrow_highlight.plt");
                                    } catch (Exception e1) {}
                                } catch (Exception e1) {}
                                loadStep++;
                                break;
                            case 4:
                                loadImages(tileImages, tileFlags, tileImageIds);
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
                                    keyStates[0] = 0;
                                    lastKey = 0;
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
                            keyStates[0] = 0;
                            lastKey = 0;
                            subState = 0;
                            animPhase2 = 0;
                            actionType = 0;
                            enemyX = 0;
                            enemyY = 0;
                            screenState = 4;
                            creditsText = null;
                            storyScrollY = 0;
                            loadStep = 0;
                            animator.reset();
                            System.gc();
                            buttonCodes[0] = 9;
                            buttonCodes[1] = 12;
                            labels[0] = textTable[menuIndex][4];
                            labels[1] = strings[0];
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
                    hasSecondSoftKey = true;
                    break;
                }
            case 4:
                optionsFromMainMenu = false;
                break;
            case 7:
                loadLevel();
                break;
            case 8:
                updateState();
                break;
            case 9:
                actionType = 0;
                heldKeys = 0;
                latchedKeys = 0;
                // Timeline for this intro: subState 0 to 4 take one tick each, and step 0 also
                // resets the animation. At step 5, animPhase2 rises by 2 per tick up to 52, which
                // takes 26 ticks from 0. Steps 6 to 16 take one tick each, and play starts when
                // the count reaches 17.
                if (subState == 0) {
                    stats[17] = 0;
                    playMusic(0, 1);
                    stats[18] = 1;
                }
                if (subState < 5) {
                    subState++;
                    break;
                }
                if (subState < 6) {
                    if (animPhase2 < 52) {
                        animPhase2 += 2;
                        break;
                    }
                    subState++;
                    break;
                }
                if (16 < subState) {
                    animPhase2 = 0;
                    subState = 0;
                    lastFrame = lastTick = System.currentTimeMillis();
                    lastElapsed = 0;
                    prevElapsed = 0;
                    // stats[23] is a time limit in milliseconds, split into minutes and seconds.
                    // For example, 90000 gives 1 and 30.
                    stats[24] = stats[23] / 60000;
                    stats[25] = stats[23] / 1000 % 60;
                    stats[22] = 0;
                    if (stats[20] % 4 == 3) {
                        stats[17] = 2;
                        playMusic(2, 1);
                    } else {
                        stats[17] = 1;
                        playMusic(1, 1);
                    }
                    stats[18] = 1;
                    keyStates[4] = 2;
                    buttonCodes[0] = -1;
                    buttonCodes[1] = 10;
                    labels[1] = strings[4];
                    inputLocked = true;
                    screenState = 11;
                    break;
                }
                subState++;
                break;
            case 10:
                // pathData[0] holds the step count as a signed byte. Each record is 19 bytes
                // long, and subState is incremented before the read, so the first record checked
                // is step 1 at offset 21. For example, with a count of 4, records 1 to 3 are read
                // at offsets 21, 40 and 59, and then play starts.
                if (pathData[0] <= subState + 1) {
                    animPhase2 = 0;
                    subState = 0;
                    lastFrame = lastTick = System.currentTimeMillis();
                    lastElapsed = 0;
                    prevElapsed = 0;
                    stats[24] = stats[23] / 60000;
                    stats[25] = stats[23] / 1000 % 60;
                    stats[22] = 0;
                    flags[9] = true;
                    stats[17] = 1;
                    playMusic(1, 1);
                    stats[18] = 1;
                    keyStates[4] = 2;
                    buttonCodes[0] = -1;
                    buttonCodes[1] = 10;
                    labels[1] = strings[1];
                    inputLocked = true;
                    actionType = 0;
                    heldKeys = 0;
                    latchedKeys = 0;
                    screenState = 11;
                    showStoryText = true;
                    break;
                }
                // Nothing in this method sets showStoryText back to false, so once set it stops the
                // replay from advancing on later visits.
                if (!showStoryText) {
                    subState++;
                    // each replay step is 19 bytes long
                    if (pathData[subState * 19 + 2] == 1) {
                        stats[15] = 1;
                        vibrateRequested = true;
                    }
                }
                break;
            case 11:
                try {
                    optionsFromMainMenu = false;
                    resetHighlightPulse();
                    creditsText = null;
                    storyScrollY = 0;
                    loadStep = 0;
                    // actionActive stays true for blinkPeriod ms after actionTime.
                    if (actionTime + blinkPeriod > frameStartTime) {
                        actionActive = true;
                    } else {
                        actionActive = false;
                    }
                    // The state is changed here without a break, so the rest of the tick still
                    // runs. The time-out check below and the stats[64] check further down can
                    // overwrite screenState in the same tick, and the last assignment wins.
                    if (50 <= stats[36] && stats[478] + stats[482] + stats[486] == 0 && (stats[56] & 0xc) == 0) {
                        keyStates[0] = 0;
                        keyStates[1] = 0;
                        keyStates[2] = 0;
                        keyStates[3] = 0;
                        keyStates[4] = 0;
                        keyStates[5] = 0;
                        keyStates[6] = 0;
                        lastKey = 0;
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
                        buttonCodes[0] = -1;
                        buttonCodes[1] = -1;
                        labels[0] = null;
                        labels[1] = null;
                        if (stats[20] == 3) {
                            screenState = 14;
                        } else {
                            screenState = 15;
                        }
                    }
                    // While flags[12] is set, elapsed time is not read, so the clock does not
                    // advance.
                    if (!flags[12]) {
                        lastFrame = System.currentTimeMillis();
                        stats[22] = (int) (lastFrame - lastTick);
                        // smooth out clock jumps larger than 200 ms
                        if (200 < lastElapsed - prevElapsed) {
                            stats[22] = prevElapsed;
                            lastElapsed = prevElapsed;
                            lastTick = System.currentTimeMillis() - stats[22];
                        } else if (200 < stats[22] - lastElapsed) {
                            stats[22] = lastElapsed;
                            lastTick = System.currentTimeMillis() - stats[22];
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
                        keyStates[0] = 0;
                        keyStates[1] = 0;
                        keyStates[2] = 0;
                        keyStates[3] = 0;
                        keyStates[4] = 0;
                        keyStates[5] = 0;
                        keyStates[6] = 0;
                        lastKey = 0;
                        subState = 0;
                        animPhase2 = 0;
                        screenState = 12;
                        buttonCodes[0] = -1;
                        buttonCodes[1] = -1;
                        labels[0] = null;
                        labels[1] = null;
                        animator.reset();
                        armourLevel = startArmourLevel;
                        armourLook = normalLook;
                    }
                    drawMap();
                    updatePlayer();
                    // Levels 1 and 0 get their frames only when stats[57] is 1; otherwise frame 0
                    // is used.
                    if (armourLevel == 2) {
                        armourLook = goldLook;
                    } else if (armourLevel == 1 && stats[57] == 1) {
                        armourLook = normalLook;
                    } else if (armourLevel == 0 && stats[57] == 1) {
                        armourLook = bronzeLook;
                    } else {
                        armourLook = 0;
                    }
                    // poweringUp lasts 500 ms less than blinkPeriod after powerUpStart.
                    if (powerUpStart + blinkPeriod - 500L > frameStartTime) {
                        poweringUp = true;
                    } else {
                        poweringUp = false;
                    }
                    // The run ends when stats[64] reaches (stats[43] - 1) * 12. For example,
                    // stats[43] = 3 ends it at 24.
                    if (stats[64] == (stats[43] - 1) * 12) {
                        stats[58] = 1;
                        stats[56] = 8;
                        stats[57] = 0;
                        screenState = 12;
                        buttonCodes[0] = -1;
                        buttonCodes[1] = -1;
                        labels[0] = null;
                        labels[1] = null;
                        animator.reset();
                        armourLevel = startArmourLevel;
                        armourLook = normalLook;
                    }
                    // Collisions are rechecked after each update, so objects moved by one update
                    // are tested before the next update runs.
                    updateEnemies();
                    updateInput();
                    updateEvents();
                    updateInput();
                    updatePlayerShots();
                    updateInput();
                    updateEnemyShots();
                    updateInput();
                    tickTimers();
                    updateInput();
                    break;
                } catch (Exception e1) {
                    break;
                }
            case 12:
                if (armourLevel < startArmourLevel) {
                    armourLevel = startArmourLevel;
                    armourLook = normalLook;
                }
                drawMap();
                updatePlayer();
                updateEnemies();
                updateEvents();
                updatePlayerShots();
                updateEnemyShots();
                // The state lasts 21 ticks, while subState counts 0 to 20, before the outcome is
                // decided.
                if (20 < subState) {
                    subState = 0;
                    animPhase2 = 0;
                    buttonCodes[0] = -1;
                    buttonCodes[1] = -1;
                    labels[0] = null;
                    labels[1] = null;
                    // While stats[55] is above zero, it is spent to go to the restart state. Only
                    // when it reaches zero are the high scores checked.
                    if (0 >= stats[55]) {
                        stats[14] = 0;
                        int displaced = 0;
                        int rank = 0;
                        while (rank < 5) {
                            // Takes the first slot whose score is strictly lower. A tie keeps the
                            // older entry above the new one.
                            if (topScores[rank] >= stats[5]) {
                                rank++;
                                continue;
                            }
                            stats[14] = 1;
                            insertedRank = rank;
                            displaced = topScores[rank];
                            topScores[rank] = stats[5];
                            break;
                        }
                        if (stats[14] == 1) {
                            // shift the lower scores down by one place
                            for (int slot = 0; slot < 5; slot++) {
                                if (topScores[slot] < displaced) {
                                    int previous = topScores[slot];
                                    topScores[slot] = displaced;
                                    displaced = previous;
                                }
                            }
                            saveHighScores();
                        }
                        if (0 < stats[14]) {
                            screenState = 20;
                        } else {
                            screenState = 28;
                            animPhase = 0;
                            confirmKind = confirmContinue;
                            resetHighlightPulse();
                            buttonCodes[0] = -1;
                            buttonCodes[1] = -1;
                            labels[0] = null;
                            labels[1] = null;
                            animator.reset();
                        }
                    } else {
                        stats[55]--;
                        screenState = 8;
                        loadStep = 0;
                    }
                } else {
                    subState++;
                }
                tickTimers();
                break;
            case 13:
                if (armourLevel < startArmourLevel) {
                    armourLevel = startArmourLevel;
                    armourLook = normalLook;
                }
                actionActive = false;
                switch (subState) {
                    case 0:
                        if (stats[63] < stats[36]) {
                            keyStates[3] = 2;
                            break;
                        }
                        subState = 1;
                        animPhase2 = 0;
                        keyStates[3] = 0;
                        break;
                    case 1:
                        if (animPhase2 < 20) {
                            animPhase2++;
                            break;
                        }
                        // The gauge is raised by 36, and phase 2 then waits again for stats[63] to
                        // catch up with it.
                        stats[36] = stats[36] + 36;
                        stats[57] = 1;
                        if (armourLevel < startArmourLevel) {
                            armourLevel = startArmourLevel;
                            armourLook = normalLook;
                        }
                        subState = 2;
                        break;
                    case 2:
                        if (stats[63] < stats[36]) {
                            keyStates[3] = 2;
                            break;
                        }
                        keyStates[3] = 0;
                        // Only stats[20] % 4 below 3 keeps the stats[26] bonus here. States 14 and
                        // 15 keep it only below 2.
                        if (stats[20] % 4 < 3) {
                            stats[27] = stats[26] / 60;
                            stats[28] = stats[26] % 60;
                            if (flags[7]) {
                                stats[5] += stats[26] * 100;
                            }
                            updateScore();
                        } else {
                            stats[26] = 0;
                            stats[27] = stats[26] / 60;
                            stats[28] = stats[26] % 60;
                            if (flags[7]) {
                                stats[5] += stats[26] * 100;
                            }
                            updateScore();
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
                        updateScore();
                        subState = 0;
                        animPhase2 = 0;
                        screenState = 18;
                        break;
                    default:
                        break;
                }
                drawMap();
                updatePlayer();
                tickTimers();
                break;
            case 14:
                switch (subState) {
                    case 0:
                        stats[58] = 0;
                        // Phases 0 and 1 wait, with a sound request, until stats[36] reaches
                        // stats[63] and then until stats[63] is at least stats[36] + 5.
                        if (stats[36] < stats[63]) {
                            keyStates[2] = 2;
                            break;
                        }
                        subState = 1;
                        animPhase2 = 0;
                        keyStates[2] = 0;
                        break;
                    case 1:
                        if (stats[63] < stats[36] + 5) {
                            keyStates[3] = 2;
                            break;
                        }
                        subState = 2;
                        animPhase2 = 0;
                        keyStates[3] = 0;
                        break;
                    case 2:
                        if (animPhase2 < 10) {
                            animPhase2++;
                            break;
                        }
                        animPhase2 = 0;
                        subState = 3;
                        break;
                    case 3:
                        if (animPhase2 < 20) {
                            animPhase2++;
                            break;
                        }
                        stats[36] = 100;
                        animPhase2 = 0;
                        subState = 4;
                        break;
                    case 4:
                        if (stats[36] < stats[63]) {
                            keyStates[2] = 2;
                            break;
                        }
                        subState = 5;
                        animPhase2 = 0;
                        keyStates[2] = 0;
                        break;
                    case 5:
                        if (animPhase2 < 10) {
                            animPhase2++;
                            break;
                        }
                        animPhase2 = 0;
                        subState = 6;
                        break;
                    case 6:
                        if (animPhase2 < 5) {
                            animPhase2++;
                            break;
                        }
                        // Clears bit 0x20 of stats[56] and leaves the other bits as they are.
                        stats[56] = stats[56] & 0xdf;
                        animPhase2 = 0;
                        subState = 7;
                        break;
                    case 7:
                        // The sound request is made halfway through this 10-tick wait.
                        if (animPhase2 == 5) {
                            keyStates[3] = 2;
                        }
                        if (animPhase2 < 10) {
                            animPhase2++;
                            break;
                        }
                        keyStates[3] = 0;
                        animPhase2 = 0;
                        subState = 8;
                        break;
                    case 8:
                        if (animPhase2 < 10) {
                            animPhase2++;
                            break;
                        }
                        animPhase2 = 0;
                        subState = 9;
                        break;
                    case 9:
                        if (animPhase2 < 20) {
                            animPhase2++;
                            break;
                        }
                        keyStates[3] = 0;
                        if (stats[20] % 4 < 2) {
                            stats[27] = stats[26] / 60;
                            stats[28] = stats[26] % 60;
                            if (flags[7]) {
                                stats[5] += stats[26] * 100;
                            }
                            updateScore();
                        } else {
                            stats[26] = 0;
                            stats[27] = stats[26] / 60;
                            stats[28] = stats[26] % 60;
                            if (flags[7]) {
                                stats[5] += stats[26] * 100;
                            }
                            updateScore();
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
                        updateScore();
                        subState = 0;
                        animPhase2 = 0;
                        screenState = 18;
                        break;
                    default:
                        break;
                }
                drawMap();
                updatePlayer();
                tickTimers();
                break;
            case 15:
                switch (subState) {
                    case 0:
                        stats[58] = 0;
                        if (stats[36] < stats[63]) {
                            keyStates[2] = 2;
                            break;
                        }
                        subState = 1;
                        animPhase2 = 0;
                        keyStates[2] = 0;
                        break;
                    case 1:
                        if (stats[63] < stats[36] + 5) {
                            keyStates[3] = 2;
                            break;
                        }
                        keyStates[3] = 0;
                        subState = 2;
                        animPhase2 = 0;
                        break;
                    case 2:
                        if (animPhase2 < 20) {
                            animPhase2++;
                            break;
                        }
                        if (stats[20] % 4 < 2) {
                            stats[27] = stats[26] / 60;
                            stats[28] = stats[26] % 60;
                            if (flags[7]) {
                                stats[5] += stats[26] * 100;
                            }
                            updateScore();
                        } else {
                            stats[26] = 0;
                            stats[27] = stats[26] / 60;
                            stats[28] = stats[26] % 60;
                            if (flags[7]) {
                                stats[5] += stats[26] * 100;
                            }
                            updateScore();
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
                        updateScore();
                        subState = 0;
                        animPhase2 = 0;
                        screenState = 18;
                        break;
                    default:
                        break;
                }
                drawMap();
                updatePlayer();
                tickTimers();
                break;
            case 16:
                // lastTick follows the clock so that elapsed time stays frozen at stats[22] for
                // as long as this state lasts.
                lastTick = System.currentTimeMillis() - stats[22];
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
                        loopIndex = 0;
                        // each particle uses five consecutive slots starting at 106
                        while (loopIndex < 1) {
                            if (35 < stats[loopIndex * 5 + 106]) {
                                // random.nextInt() % 15 lies between -14 and 14.
                                stats[loopIndex * 5 + 106] = abs(random.nextInt() % 15);
                                stats[loopIndex * 5 + 106 + 1] = 1;
                                stats[loopIndex * 5 + 106 + 2] = 2;
                                stats[loopIndex * 5 + 106 + 3] = 59;
                                stats[loopIndex * 5 + 106 + 4] = 100;
                            } else {
                                stats[loopIndex * 5 + 106]++;
                                stats[loopIndex * 5 + 106 + 2] += stats[loopIndex * 5 + 106 + 1];
                                // Flips the step's sign once slot +2 passes 2 in size, so slot +2
                                // swings back and forth.
                                if (2 < abs(stats[loopIndex * 5 + 106 + 2])) {
                                    int[] values = stats;
                                    int slot = loopIndex * 5 + 106 + 1;
                                    values[slot] = -values[slot];
                                }
                                stats[loopIndex * 5 + 106 + 3] += clampedDelta(stats[loopIndex * 5 + 106 + 2], 2);
                                stats[loopIndex * 5 + 106 + 4]--;
                            }
                            loopIndex++;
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


	public final void keyPressed(final int i) {
		int n = 0;
		// The lock holds only in state 11; any key pressed in another state unlocks input before
		// it is handled.
		if (screenState != 11) {
			GameCanvas.inputLocked = false;
		}
		if (!GameCanvas.inputLocked) {
			// Digits 0 to 9 give lastKey 1 to 10; right, left, down and up give 11 to 14; fire
			// gives 15 and the two soft keys 16 and 17. Codes 48 to 57 are the Canvas KEY_NUM0 to
			// KEY_NUM9 codes.
			switch (i) {
				case -7: {
					GameCanvas.lastKey = 17;
					break;
				}
				case -6: {
					GameCanvas.lastKey = 16;
					break;
				}
				case -5: {
					GameCanvas.lastKey = 15;
					// The centre key fires only in schemes 0 and 3, and key 5 only in scheme 3,
					// matching the bindings listed on the options screen; 0 and 9 fire in every
					// scheme.
					if ((stats[16] == 0 || stats[16] == 3) && screenState == 11) {
						GameCanvas.fireRequested = true;
					}
					break;
				}
				case -4: {
					this.rightHeld = true;
					GameCanvas.lastKey = 11;
					break;
				}
				case -3: {
					this.leftHeld = true;
					GameCanvas.lastKey = 12;
					break;
				}
				case -2: {
					this.downHeld = true;
					GameCanvas.lastKey = 14;
					break;
				}
				case -1: {
					this.upHeld = true;
					GameCanvas.lastKey = 13;
					break;
				}
				case 48: {
					GameCanvas.lastKey = 1;
					if (screenState == 11) {
						GameCanvas.fireRequested = true;
					}
					break;
				}
				case 49: {
					GameCanvas.lastKey = 2;
					break;
				}
				case 50: {
					this.upHeld = true;
					GameCanvas.lastKey = 3;
					break;
				}
				case 51: {
					GameCanvas.lastKey = 4;
					break;
				}
				case 52: {
					this.leftHeld = true;
					GameCanvas.lastKey = 5;
					break;
				}
				case 53: {
					GameCanvas.lastKey = 6;
					if (screenState == 11 && stats[16] == 3) {
						GameCanvas.fireRequested = true;
					}
					break;
				}
				case 54: {
					this.rightHeld = true;
					GameCanvas.lastKey = 7;
					break;
				}
				case 55: {
					GameCanvas.lastKey = 8;
					break;
				}
				case 56: {
					this.downHeld = true;
					GameCanvas.lastKey = 9;
					break;
				}
				case 57: {
					GameCanvas.lastKey = 10;
					if (screenState == 11) {
						GameCanvas.fireRequested = true;
					}
					break;
				}
			}
		}
		// keep one bit per held key
		if (i != 0) {
			// Bits are recorded even while input is locked. Digits 0 to 9, star and pound take
			// bits 1 to 2048, and the negative codes take bits from 0x10000 up. A code not listed
			// gives 0 and leaves keyStates unchanged.
			if (i == 48) {
				n = 1;
			} else if (i == 49) {
				n = 2;
			} else if (i == 50) {
				n = 4;
			} else if (i == 51) {
				n = 8;
			} else if (i == 52) {
				n = 16;
			} else if (i == 53) {
				n = 32;
			} else if (i == 54) {
				n = 64;
			} else if (i == 55) {
				n = 128;
			} else if (i == 56) {
				n = 256;
			} else if (i == 57) {
				n = 512;
			} else if (i == 42) {
				n = 1024;
			} else if (i == 35) {
				n = 2048;
			} else if (i == -6) {
				n |= 0x200000;
			} else if (i == -7) {
				n |= 0x400000;
			} else if (i == -5) {
				n |= 0x100000;
			} else if (i == -1) {
				n |= 0x20000;
			} else if (i == -2) {
				n |= 0x80000;
			} else if (i == -3) {
				n |= 0x10000;
			} else if (i == -4) {
				n |= 0x40000;
			}
			heldKeys |= n;
		}
	}

	public final void keyReleased(final int n) {
		int n2 = 0;
		if (n != 0) {
			if (n == 48) {
				n2 = 1;
			} else if (n == 49) {
				n2 = 2;
			} else if (n == 50) {
				this.upHeld = false;
				n2 = 4;
			} else if (n == 51) {
				n2 = 8;
			} else if (n == 52) {
				this.leftHeld = false;
				n2 = 16;
			} else if (n == 53) {
				n2 = 32;
			} else if (n == 54) {
				this.rightHeld = false;
				n2 = 64;
			} else if (n == 55) {
				n2 = 128;
			} else if (n == 56) {
				this.downHeld = false;
				n2 = 256;
			} else if (n == 57) {
				n2 = 512;
			} else if (n == 42) {
				n2 = 1024;
			} else if (n == 35) {
				n2 = 2048;
			} else if (n == -6) {
				n2 |= 0x200000;
			} else if (n == -7) {
				n2 |= 0x400000;
			} else if (n == -5) {
				n2 |= 0x100000;
			} else if (n == -1) {
				this.upHeld = false;
				n2 |= 0x20000;
			} else if (n == -2) {
				this.downHeld = false;
				n2 |= 0x80000;
			} else if (n == -3) {
				this.leftHeld = false;
				n2 |= 0x10000;
			} else if (n == -4) {
				this.rightHeld = false;
				n2 |= 0x40000;
			}
			// clear the released key's bit
			heldKeys |= n2;
			// Setting the bits first makes the XOR always clear them; an XOR alone would switch a
			// bit on for a release that had no matching press.
			heldKeys ^= n2;
		}
	}



	private void loadImages(final Image[] icons, final byte[] flags, final int[] ids) {
		for (int i = 0; i < flags.length; ++i) {
			// A failed load is swallowed, so that slot keeps its old value and the loop goes on.
			// ids needs at least flags.length entries; e.g. id 12 loads "/12.png".
			try {
				if (flags[i] != 0) {
					// With skipSheetIcons set, a slot is loaded only when toFrameIndex(i) returns
					// -1, and is set to null otherwise. Slots flagged 0 are left untouched.
					if (this.skipSheetIcons) {
						if (toFrameIndex(i) == -1) {
							icons[i] = Image.createImage(new StringBuffer().append("/").append(ids[i]).append(".png").toString());
						} else {
							icons[i] = null;
						}
					} else {
						icons[i] = Image.createImage(new StringBuffer().append("/").append(ids[i]).append(".png").toString());
					}
					System.gc();
				}
			} catch (Exception ex) {
			}
		}
	}

	private void drawMenuList(final Graphics graphics) {
		int n = 0;
		// Index 5 of the selected entry's texts is the title, 4 is soft label 0 and 3 is soft
		// label 1.
		drawBackground(graphics, this.textTable[this.menuIndex][5]);
		// With lineHeight 12 this gives y = 296 / 2 - 48 = 100, so the five rows sit at 100 to
		// 148.
		int y = (308 - this.lineHeight) / 2 - (this.lineHeight << 2);
		drawHighlightBar(graphics, y + 12 * this.menuIndex);
		for (int i = 0; i < 5; ++i) {
			// Entries 1 and 4 are refreshed from textTable every frame, so their labels follow any
			// change there.
			if (i == 1 || i == 4) {
				this.bootTitles[i] = this.textTable[i][0];
			}
			graphics.setColor(255, 255, 255);
			drawText(graphics, this.bootTitles[i], 0, y, 240, this.textAnchor, 0);
			y += 12;
		}
		// An icon of -1 with a null label leaves that soft key blank.
		if (this.hasSecondSoftKey) {
			this.buttonCodes[0] = 9;
			this.buttonCodes[1] = 11;
			this.labels[0] = this.textTable[this.menuIndex][4];
			this.labels[1] = this.textTable[this.menuIndex][3];
		} else {
			this.buttonCodes[0] = 9;
			this.buttonCodes[1] = -1;
			this.labels[0] = this.textTable[this.menuIndex][4];
			this.labels[1] = null;
		}
	}

	// pulsing bar behind the selected line
	private void drawHighlightBar(final Graphics graphics, final int n) {
		// The pulse direction flips whenever blinkTick is a multiple of 15.
		if (this.blinkTick % 15 == 0) {
			if (this.pulseUp) {
				this.pulseUp = false;
			} else if (!this.pulseUp) {
				this.pulseUp = true;
			}
		}
		if (this.pulseUp) {
			// Only the red byte moves, by 5 << 16 (0x050000) per call. The upward cap sets the
			// whole colour to 0xFF0000, which also clears green and blue.
			if (this.currentColor + (5 << 16) <= 16711680) {
				this.currentColor += 5 << 16;
			} else {
				this.currentColor = 16711680;
			}
		} else {
			this.currentColor -= 5 << 16;
		}
		graphics.setColor(this.currentColor);
		graphics.fillRect(0, n - 2, 240, this.lineHeight + 4);
		graphics.setColor(255, 255, 178);
		graphics.drawLine(0, n - 2 - 1, 240, n - 2 - 1);
		graphics.drawLine(0, n - 2 + this.lineHeight + 4, 240, n - 2 + this.lineHeight + 4);
	}

	// wrapping list around the selected entry, with up and down arrows
	private void drawOptionList(final Graphics graphics, final String[] array, int i, final byte b) {
		int n = 0;
		drawHighlightBar(graphics, i);
		graphics.setColor(255, 255, 255);
		if (array.length >= 5) {
			// With five or more entries, two rows above and two below the selection wrap round the
			// ends; e.g. six entries with animPhase 0 show 4, 5, 0, 1, 2. Shorter lists show one
			// row on each side.
			if (animPhase - 1 == 0) {
				drawText(graphics, array[array.length - 1], 0, i - 24, 240, this.textAnchor, 0);
				drawText(graphics, array[animPhase - 1], 0, i - 12, 240, this.textAnchor, 0);
			} else if (animPhase > 1) {
				drawText(graphics, array[animPhase - 2], 0, i - 24, 240, this.textAnchor, 0);
				drawText(graphics, array[animPhase - 1], 0, i - 12, 240, this.textAnchor, 0);
			} else {
				drawText(graphics, array[array.length - 2], 0, i - 24, 240, this.textAnchor, 0);
				drawText(graphics, array[array.length - 1], 0, i - 12, 240, this.textAnchor, 0);
			}
			graphics.setColor(255, 255, 255);
			drawText(graphics, array[animPhase], 0, i, 240, this.textAnchor, 0);
			if (animPhase == array.length - 1) {
				drawText(graphics, array[0], 0, i + 12, 240, this.textAnchor, 0);
				drawText(graphics, array[1], 0, i + 24, 240, this.textAnchor, 0);
			} else if (animPhase == array.length - 2) {
				drawText(graphics, array[array.length - 1], 0, i + 12, 240, this.textAnchor, 0);
				drawText(graphics, array[0], 0, i + 24, 240, this.textAnchor, 0);
			} else {
				drawText(graphics, array[animPhase + 1], 0, i + 12, 240, this.textAnchor, 0);
				drawText(graphics, array[animPhase + 2], 0, i + 24, 240, this.textAnchor, 0);
			}
		} else {
			if (animPhase == 0) {
				drawText(graphics, array[array.length - 1], 0, i - 12, 240, this.textAnchor, 0);
			} else {
				drawText(graphics, array[animPhase - 1], 0, i - 12, 240, this.textAnchor, 0);
			}
			drawText(graphics, array[animPhase], 0, i, 240, this.textAnchor, 0);
			if (animPhase == array.length - 1) {
				drawText(graphics, array[0], 0, i + 12, 240, this.textAnchor, 0);
			} else {
				drawText(graphics, array[animPhase + 1], 0, i + 12, 240, this.textAnchor, 0);
			}
		}
		// Arrows sit beyond the outermost row drawn: three rows out for the five-row view, two for
		// the three-row view.
		if (array.length >= 5) {
			n = 3;
		} else {
			n = 2;
		}
		graphics.drawImage(!this.upHeld ? this.arrowImages[0] : this.pressedArrowImages[0], centerX, i - this.lineHeight / 2 - 2 - n * 12 - 5, this.arrowAnchor);
		graphics.drawImage(!this.downHeld ? this.arrowImages[1] : this.pressedArrowImages[1], centerX, i - this.lineHeight / 2 - 2 + n * 12 + 5, this.arrowAnchor);
	}

	private void drawStoryScroll(final Graphics graphics) {
		// The credits are joined and split only once, while creditsText is null; later frames draw
		// whatever the shared lines array then holds, and other screens overwrite it.
		if (creditsText == null) {
			creditsText = new StringBuffer().append(this.strings[7]).append("\n\n").append(this.strings[8]).append("\n\n").append(this.strings[9]).toString();
			GameCanvas.lines = GameCanvas.fontLibrary.wrapText(creditsText, 232, 0);
		}
		drawBackground(graphics, "");
		this.storyScrollY -= 1;
		// Ends once the bottom of the last line passes above y 22; e.g. 20 lines end when 240 +
		// 275 + offset < 22, after 494 frames. The first end stops drawing and clears the soft
		// keys; the offset then counts down again with nothing drawn, and the second end sets
		// subState to 0.
		if (GameCanvas.lines.length * 12 + 275 + this.storyScrollY < 22) {
			this.storyScrollY = 0;
			if (showStoryText) {
				showStoryText = false;
				this.buttonCodes[0] = -1;
				this.buttonCodes[1] = -1;
				this.labels[0] = null;
				this.labels[1] = null;
			} else {
				GameCanvas.subState = 0;
				showStoryText = false;
			}
		}
		graphics.setColor(255, 255, 255);
		int y = 275 + this.storyScrollY;
		if (showStoryText) {
			// Clips to y 24 to 280 so the scrolling lines stay inside that band; the full 240 by
			// 320 clip is restored afterwards.
			graphics.setClip(0, 24, 240, 256);
			for (int i = 0; i < GameCanvas.lines.length; ++i) {
				drawText(graphics, GameCanvas.lines[i], 2, y, 236, this.textAnchor, 0);
				y += 12;
			}
			graphics.setClip(0, 0, 240, 320);
		}
	}

	private void drawTextPage(final Graphics graphics, final boolean b) {
		graphics.setColor(255, 255, 255);
		int length = GameCanvas.lines.length;
		int i = 0;
		int n = length - 18;
		// The byte cast holds only while length - 18 stays within -128 to 127; it is negative when
		// there are fewer than 18 lines.
		this.maxScrollLine = (byte) n;
		try {
			int line = this.scrollLine;
			// Draws at most 19 lines, lineHeight + 2 apart from y 58. Any exception while drawing
			// ends the page without an error.
			for (; line < length && i <= 18; ++i, ++line) {
				GameCanvas.fontLibrary.drawString(graphics, GameCanvas.lines[line], 4, 58 + i * (this.lineHeight + 2), 240, this.leftAlign, 0);
			}
		} catch (Exception ex) {
		}
		// scroll arrows blink off every 15th tick
		if (this.tick % 15 != 0) {
			if (this.scrollLine > 0) {
				Shapes.drawArrow(graphics, 115, 48, 0, 6, 16777215);
			}
			if ((byte)(this.pageIndex + 1) <= this.maxPage) {
				// The down arrow shows only when another page follows and the last line is not yet
				// in view.
				if (this.scrollLine >= this.lastLineIndex - 18 + 1) {
					return;
				}
				Shapes.drawArrow(graphics, 115, 250, 1, 6, 16777215);
			}
		}
	}

	/**
	 * The label goes in the left half from x 8, the key in angle brackets in the right half from
	 * centerX + 8.
	 */
	private void drawKeyBinding(final Graphics graphics, final String s, final String s2, final int n) {
		this.drawTextClipped(graphics, s, 8, n, centerX - 8, 4, 0, this.tick, 10, 0);
		this.drawTextClipped(graphics, new StringBuffer().append("<").append(s2).append(">").toString(), centerX + 8, n, centerX - 16, 4, 0, this.tick, 10, 0);
	}

	private void drawControlsPage(final Graphics graphics) {
		drawBackground(graphics, this.strings[26]);
		int n = 90;
		final String s = " ";
		graphics.setColor(255, 0, 0);
		loopIndex = 0;
		// loopIndex is a static field reused as the loop counter and is left at 2 afterwards. Row
		// 0 is followed by a 24-pixel gap, row 1 by its key list.
		while (loopIndex < 2) {
			if (loopIndex == animPhase2) {
				graphics.setColor(255, 255, 255);
			} else {
				graphics.setColor(128, 128, 128);
			}
			switch (loopIndex) {
				case 0: {
					drawText(graphics, new StringBuffer().append(this.strings[32]).append(": ").append(flags[5] ? this.strings[30] : this.strings[31]).toString(), 0, n, 240, this.textAnchor, 0);
					n += 24;
					break;
				}
				case 1: {
					// The scheme number is shown one-based: stats[16] of 0 reads [1].
					drawText(graphics, new StringBuffer().append(this.strings[60]).append(" [").append(stats[16] + 1).append("]").toString(), 0, n, 240, this.textAnchor, 0);
					n += 12;
					// key layout of the chosen control scheme
					switch (stats[16]) {
						case 0: {
							drawKeyBinding(graphics, this.strings[68], this.strings[67], n);
							n += 12;
							drawKeyBinding(graphics, this.strings[66], new StringBuffer().append(this.strings[70]).append(",").append(s).append("0,").append(s).append("9").toString(), n);
							n += 12;
							drawKeyBinding(graphics, this.strings[65], "#", n);
							break;
						}
						case 1: {
							drawKeyBinding(graphics, new StringBuffer().append(this.strings[68]).append('\u2191').toString(), new StringBuffer().append("1,").append(s).append("2").toString(), n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.strings[68]).append('\u2193').toString(), new StringBuffer().append("7,").append(s).append("8").toString(), n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.strings[68]).append('\u2190').toString(), "4", n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.strings[68]).append('\u2192').toString(), "5", n);
							n += 12;
							drawKeyBinding(graphics, this.strings[66], new StringBuffer().append("0,").append(s).append("9").toString(), n);
							n += 12;
							drawKeyBinding(graphics, this.strings[65], "#", n);
							break;
						}
						case 2: {
							drawKeyBinding(graphics, new StringBuffer().append(this.strings[68]).append('\u2191').toString(), "2", n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.strings[68]).append('\u2193').toString(), "8", n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.strings[68]).append('\u2190').toString(), "4", n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.strings[68]).append('\u2192').toString(), "6", n);
							n += 12;
							drawKeyBinding(graphics, this.strings[66], new StringBuffer().append("0,").append(s).append("9").toString(), n);
							n += 12;
							drawKeyBinding(graphics, this.strings[65], "#", n);
							break;
						}
						case 3: {
							drawKeyBinding(graphics, this.strings[68], this.strings[67], n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.strings[70]).append(" + ").append('\u2193').toString(), "\u2193", n);
							n += 12;
							drawKeyBinding(graphics, this.strings[66], new StringBuffer().append(this.strings[70]).append(",").append(s).append("0,").append(s).append("5,").append(s).append("9").toString(), n);
							n += 12;
							drawKeyBinding(graphics, this.strings[65], "#", n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.strings[65]).append('\u2197').toString(), "3", n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.strings[65]).append('\u2196').toString(), "1", n);
							break;
						}
						default: {
							break;
						}
					}
					break;
				}
				default: {
					break;
				}
			}
			loopIndex++;
		}
	}

	private void drawHighScores(final Graphics graphics) {
		drawBackground(graphics, this.strings[52]);
		final String[] array = { "1.", "2.", "3.", "4.", "5." };
		final String s = "      ";
		graphics.setColor(255, 0, 0);
		graphics.setColor(255, 255, 255);
		for (int i = 0; i < 5; ++i) {
			drawText(graphics, new StringBuffer().append(array[i]).append(s).append(padNumber(GameCanvas.topScores[i], 8)).toString(), 0, centerY - 24 - this.lineHeight + i * 12, 240, this.textAnchor, 0);
		}
	}

	private void drawEnding(final Graphics graphics) {
		drawBackground(graphics, "");
		int n = 90;
		// Each call re-splits the help texts into the shared lines array, replacing what other
		// screens left there.
		GameCanvas.lines = GameCanvas.fontLibrary.wrapText(this.strings[12], 236, 0);
		for (int i = 0; i < GameCanvas.lines.length; ++i) {
			drawText(graphics, GameCanvas.lines[i], 0, n, 240, this.textAnchor, 0);
			n += 12;
		}
		n += 12;
		graphics.drawImage(GameCanvas.icons[47], centerX, n, this.arrowAnchor);
		n += 12 + GameCanvas.icons[47].getHeight();
		GameCanvas.lines = GameCanvas.fontLibrary.wrapText(this.strings[13], 236, 0);
		for (int j = 0; j < GameCanvas.lines.length; ++j) {
			drawText(graphics, GameCanvas.lines[j], 0, n, 240, this.textAnchor, 0);
			n += 12;
		}
		n += 12;
		graphics.setColor(255, 255, 0);
		GameCanvas.lines = GameCanvas.fontLibrary.wrapText(this.strings[47], 236, 0);
		for (int k = 0; k < GameCanvas.lines.length; ++k) {
			drawText(graphics, GameCanvas.lines[k], 0, n, 240, this.textAnchor, 0);
			n += 12;
		}
	}

	private void drawMessage(final Graphics graphics) {
		drawBackground(graphics, "");
		int n;
		// Starts half the block above the reference value, and odd counts start one row higher;
		// e.g. 3 lines start 3 / 2 * 12 + 12 = 24 above it.
		if ((GameCanvas.lines = GameCanvas.fontLibrary.wrapText(this.strings[10], 236, 0)).length % 2 == 0) {
			n = centerX - GameCanvas.lines.length / 2 * 12;
		} else {
			n = centerX - GameCanvas.lines.length / 2 * 12 - 12;
		}
		for (int i = 0; i < GameCanvas.lines.length; ++i) {
			drawText(graphics, GameCanvas.lines[i], 0, n, 240, this.textAnchor, 0);
			n += 12;
		}
	}

	private void drawRoundEnd(final Graphics graphics) {
		drawBackground(graphics, "");
		int n = 48;
		GameCanvas.lines = GameCanvas.fontLibrary.wrapText(this.strings[11], 236, 0);
		graphics.setColor(255, 255, 255);
		for (int i = 0; i < GameCanvas.lines.length; ++i) {
			drawText(graphics, GameCanvas.lines[i], 0, n, 240, this.textAnchor, 0);
			n += 12;
		}
		// arthurFrames[0] holds x and y offsets from (centerX, centerY), then width, height, and the
		// source x and y of the region. The sheet is chosen by matching armourLook against goldLook,
		// then bronzeLook, else arthurImage.
		graphics.drawRegion((this.armourLook == this.goldLook) ? this.goldArmourImage : ((this.armourLook == this.bronzeLook) ? this.bronzeArmourImage : this.arthurImage), this.arthurFrames[0][4], this.arthurFrames[0][5], this.arthurFrames[0][2], this.arthurFrames[0][3], 0, centerX + this.arthurFrames[0][0], centerY + this.arthurFrames[0][1], this.topRightAnchor);
		graphics.drawImage(GameCanvas.levelTileImages[36], centerX + 2, centerY, this.imageAnchor);
	}

	private void drawLoadingBar(final Graphics graphics) {
		graphics.setColor(this.backColor);
		// The fill grows 30 pixels per step; loadStep 6 gives 200, ending at x 220, the right edge
		// of the outline drawn from 19 with width 201.
		graphics.fillRect(20, 150, 20 + this.loadStep * 30, 5);
		graphics.setColor(255, 255, 178);
		graphics.drawRect(19, 149, 201, 6);
	}

	/**
	 * Draws the screen for the current state, then the soft-key labels.
	 */
	public final void paint(Graphics graphics) {

		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, 240, 320);

		if ((screenState == 11 || screenState == 12) && forceClear==false || screenState >= 23) ;
		else {
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, 240, 320);
		}

		switch (screenState) {
			case 0:
				try {
					graphics.setColor(0x000000);
					graphics.fillRect(0, 0, 240, 320);
					// The logo is loaded on first use and kept. A load failure is swallowed,
					// logoImage stays null and the load is retried on the next paint.
					if (this.logoImage == null)
						this.logoImage = Image.createImage("/capcom_logo.png");

					graphics.drawImage(this.logoImage, (240 - this.logoImage.getWidth()) / 2, 0x8a,
							20);

					System.gc();
				} catch (Exception exception) {
				}
				break;
			case 1:
				drawMenuList(graphics);
				break;
			case 3:
				drawLoadingBar(graphics);

				graphics.setColor(0xffffff);
				drawText(graphics, this.textTable[menuIndex][1], 0, 0xa7, 240,
						textAnchor, 0);
				break;
			case 4:
				int count;
				if (hasMoreGamesLink) {
					count = 8;
				} else {
					count = 7;
				}

				// When hasMoreGamesLink is set the list has an eighth slot, but it is filled only
				// while moreGamesEnabled is also true; otherwise it stays null.
				final String[] array = new String[count];
				array[0] = this.strings[14];
				array[1] = this.strings[36];
				array[2] = this.strings[15];
				array[3] = this.strings[16];
				array[4] = this.strings[18];
				array[5] = this.strings[17];
				array[6] = this.strings[21];

				if (hasMoreGamesLink && moreGamesEnabled) {
					array[7] = this.strings[19];
				}

				// The item count follows the list actually built, so selection bounds track the 7-
				// or 8-entry variant.
				itemCount = (byte) array.length;
				int n;
				// animIndex steps whenever paint sees tick as a multiple of 5, cycling 0..3
				// through animFrames.
				if (tick % 5 == 0) {
					animIndex += 1;
					if (animIndex == 4) {
						animIndex = 0;
					}
				}
				if (subState == 0) {
					graphics.setColor(0xffffff);
					graphics.drawImage(icons[0], centerX, 0, arrowAnchor);
					if (animFrames[animIndex] != -1) {
						graphics.drawImage(arrowImages[animFrames[animIndex]], centerX, 0, arrowAnchor);
					}
					if (medalImage != null) {
						graphics.drawImage(medalImage, 32, 72, imageAnchor);
					}
					drawOptionList(graphics, array, 246, (byte) 1);
					graphics.setColor(0xffffff);
					drawText(graphics, this.strings[22], 0, 0x134, 240, textAnchor, 0);
				} else {
					graphics.drawImage(icons[0], centerX, 0, arrowAnchor);
					if (animFrames[animIndex] != -1) {
						graphics.drawImage(arrowImages[animFrames[animIndex]], centerX, 0, arrowAnchor);
					}
					if (medalImage != null) {
						graphics.drawImage(medalImage, 32, 72, imageAnchor);
					}
					drawHighlightBar(graphics, 246);
					// The left and right arrows switch to the alternate sprite while leftHeld or
					// rightHeld is set.
					graphics.drawImage(!leftHeld ? arrowImages[2] : pressedArrowImages[2], 15, 246 - lineHeight - 2,
							imageAnchor);
					graphics.drawImage(!rightHeld ? arrowImages[3] : pressedArrowImages[3],
							225 - arrowImages[3].getWidth(), 246 - lineHeight - 2, imageAnchor);

					graphics.setColor(0xffffff);
					// Stages 1..4 show as is; 5, 6 and 7 show as 1, 2 and 3 with an asterisk, and
					// anything higher as 4*. For example stats[20] = 5 gives "2*".
					if (stats[20] + 1 > 4) {
						if (stats[20] + 1 == 5) {
							n = 1;
						} else if (stats[20] + 1 == 6) {
							n = 2;
						} else if (stats[20] + 1 == 7) {
							n = 3;
						} else {
							n = 4;
						}
					} else {
						n = stats[20] + 1;
					}
					drawText(graphics, this.strings[36] + " " + n + ((stats[20] + 1 > 4) ? "*" : ""), 0, 0xf6, 240, textAnchor, 0);
					drawText(graphics, this.strings[22], 0, 0x134, 240, textAnchor, 0);
				}
				break;
			case 5:
			case 17:
				switch (subState) {
					case 0:
						// Vertically centres the list: with lineHeight 12, A2 = (308 - 12) / 2 =
						// 148.
						int A2 = (0x134 - lineHeight) / 2;
						drawBackground(graphics, strings[23]);
						graphics.setColor(0xff0000);
						// Three fixed entries plus one per enabled option. i tracks the last
						// filled slot, so a missing option shifts the later entries up.
						int ii = 3;
						int i = 0;
						if (audioReady) ii++;
						if (canUseOptionAlt) ii++;
						String[] arr = new String[ii];
						arr[0] = strings[35];
						if (audioReady) {
							i++;
							arr[1] = strings[24] + " " + (musicEnabled ? strings[28] : strings[29]);
						}
						if (canUseOptionAlt) {
							i++;
							arr[i] = strings[25] + " " + (vibrationEnabled ? strings[28] : strings[29]);
						}
						i++;
						arr[i] = strings[26];
						i++;
						arr[i] = strings[27];
						itemCount = (byte) arr.length;
						drawOptionList(graphics, arr, A2, (byte) 3);
						break;
					case 1:
						drawControlsPage(graphics);
						break;
				}
				break;
			case 6:
				switch (subState) {
					case 0:
						drawHighScores(graphics);
						break;
				}
				break;
			case 7:
			case 8:
				drawLoadingBar(graphics);

				graphics.setColor(0xffffff);
				drawText(graphics, textTable[menuIndex][1], 0, 0xa7, 240,
						textAnchor, 0);
				break;
			case 9:
				// Scroll offsets are scaled by 88/100 with integer truncation, then doubled. For
				// example animPhase2 = 50 gives -44 << 1 = -88.
				graphics.drawImage(icons[1], (0 - animPhase2) * 88 / 100 << 1, 136 + borderHeight, imageAnchor);
				// With stats[21] at 0 or 1, this gives an even index 0..14. For example stats[20]
				// = 1 and stats[21] = 1 give 6, so the marker uses (81, 34).
				actionType = (stats[20] % 4 << 2) + (stats[21] << 1);
				graphics.drawImage(icons[2], (mapPositions[actionType] * 88 / 100 << 1) + (-animPhase2 * 88 / 100 << 1), (mapPositions[actionType + 1] + 66 << 1) + borderHeight, imageAnchor);
				drawTextClipped(graphics, strings[37], 8, 10, 224, textAnchor, largeFont, tick, 10, 0);
				break;
			case 10:
				if (showStoryText) {
					drawStoryScroll(graphics);
				} else {
					// Each subState owns a 19-byte block of pathData: byte 1 enables the
					// mapImage, byte 3 is the object count, and 4-byte records start at byte 4.
					if (pathData[(subState * 19) + 1] == 1) {
						graphics.drawImage(mapImage, 0 + (stats[53] << 1), borderHeight + (stats[54] << 1), imageAnchor);
					}
					// Each object record holds 4 bytes: kind, image index, x, y (coordinates at half scale)
					loopIndex = 0;
					while (loopIndex < pathData[(subState * 19) + 3]) {
						byte objectType = pathData[(subState * 19) + (loopIndex << 2) + 5];

						// Kind 0 draws from icons or the arthurImage sheet; any other kind draws
						// from levelTileImages.
						if (pathData[(subState * 19) + (loopIndex << 2) + 4] == 0) {
							// While stats[57] is 1, kinds 11..40 other than 14 and 35 are cut from
							// arthurImage. All other cases use the whole icon.
							if (objectType < 11 || objectType > 40 || stats[57] != 1 || objectType==35||objectType==10||objectType==14) {
								graphics.drawImage(icons[pathData[(subState * 19) + (loopIndex << 2) + 5]], pathData[(subState * 19) + (loopIndex << 2) + 6] << 1, (pathData[(subState * 19) + (loopIndex << 2) + 7] << 1) + borderHeight, imageAnchor);
							} else {
								int frame = toFrameIndex(objectType);
								// A arthurFrames row holds destination offset x, y in [0], [1],
								// region size in [2], [3] and source x, y in [4], [5].
								graphics.drawRegion(arthurImage,
										arthurFrames[frame][4],
									arthurFrames[frame][5],
									arthurFrames[frame][2],
									arthurFrames[frame][3],
									0, (pathData[(subState * 19) + (loopIndex << 2) + 6] << 1) + arthurFrames[frame][0],
									((pathData[(subState * 19) + (loopIndex << 2) + 7] << 1)) + borderHeight + arthurFrames[frame][1],
									imageAnchor);
							}
						} else {
							graphics.drawImage(levelTileImages[pathData[(subState * 19) + (loopIndex << 2) +
							5]], pathData[(subState * 19) + (loopIndex << 2) +
									6] << 1, (pathData[(subState * 19) + (loopIndex << 2) +
									7] << 1) + borderHeight, imageAnchor);
						}

						loopIndex++;
					}
					graphics.setColor(0x0);
					graphics.fillRect(256, 0, 256, 320);
					graphics.fillRect(0, borderHeight + 256, 240, borderHeight + 256);
				}
				break;
			case 11:
			case 12:
				drawScene(graphics);
				break;
			case 13:
				switch (subState) {
					case 1:
						stats[69] = 30;
						stats[57] = 1;

						mapGraphics.setColor(0x0);
						switch (animPhase2) {
							case 10:
								// For remainder 3, loopIndex keeps whatever value it last held.
								switch (stats[20] % 4) {
									case 0:
										loopIndex = 6;
										break;
									case 1:
										loopIndex = 4;
										break;
									case 2:
										loopIndex = 3;
										break;
								}
								// Four tiles are stacked at 24-pixel steps. For example loopIndex
								// 6 places them at y = 144, 168, 192 and 216.
								mapGraphics.drawImage(levelTileImages[6], 0xa8, loopIndex * 12 << 1, imageAnchor);
								mapGraphics.drawImage(levelTileImages[7], 0xa8, (loopIndex + 1) * 12 << 1, imageAnchor);
								mapGraphics.drawImage(levelTileImages[6], 0xa8, (loopIndex + 2) * 12 << 1, imageAnchor);
								mapGraphics.drawImage(levelTileImages[7], 0xa8, (loopIndex + 3) * 12 << 1, imageAnchor);

								mapGraphics.drawImage(levelTileImages[2], 0xd8, loopIndex * 12 << 1, imageAnchor);
								mapGraphics.drawImage(levelTileImages[3], 0xd8, (loopIndex + 1) * 12 << 1, imageAnchor);
								mapGraphics.drawImage(levelTileImages[2], 0xd8, (loopIndex + 2) * 12 << 1, imageAnchor);
								mapGraphics.drawImage(levelTileImages[3], 0xd8, (loopIndex + 3) * 12 << 1, imageAnchor);
								// Drawing the gate into mapImage also sets stats[15] and
								// asks for a vibration.
								mapGraphics.fillRect(0xc0, loopIndex * 12 << 1, 24, 24 << 2);
								stats[15] = 1;
								vibrateRequested = true;
								break;
							case 20:
								switch (stats[20] % 4) {
									case 0:
										loopIndex = 6;
										break;
									case 1:
										loopIndex = 4;
										break;
									case 2:
										loopIndex = 3;
										break;
								}
								mapGraphics.drawImage(levelTileImages[4], 0xa8, loopIndex * 12 << 1, imageAnchor);
								mapGraphics.drawImage(levelTileImages[5], 0xa8, (loopIndex + 1) * 12 << 1, imageAnchor);
								mapGraphics.drawImage(levelTileImages[4], 0xa8, (loopIndex + 2) * 12 << 1, imageAnchor);
								mapGraphics.drawImage(levelTileImages[5], 0xa8, (loopIndex + 3) * 12 << 1, imageAnchor);

								mapGraphics.drawImage(levelTileImages[4], 0xd8, loopIndex * 12 << 1, imageAnchor);
								mapGraphics.drawImage(levelTileImages[5], 0xd8, (loopIndex + 1) * 12 << 1, imageAnchor);
								mapGraphics.drawImage(levelTileImages[4], 0xd8, (loopIndex + 2) * 12 << 1, imageAnchor);
								mapGraphics.drawImage(levelTileImages[5], 0xd8, (loopIndex + 3) * 12 << 1, imageAnchor);
								mapGraphics.fillRect(180, loopIndex * 12 << 1, 24 << 1, 24 << 2);

								stats[15] = 1;
								vibrateRequested = true;
								break;
						}
						break;
				}

				drawScene(graphics);

				break;
			case 15:
				drawScene(graphics);
				switch (subState) {
					case 0:
					case 1:
					case 2:
						drawSprite(graphics, 1, 36, 174 - stats[63] + 55 + stats[65], 99 - stats[64] + 76 + stats[66]);
						drawSprite(graphics, 0, stats[69] + 10, 51 + stats[65], 76 + stats[66]);
						break;
				}
				graphics.setColor(0x0);
				graphics.fillRect(0, 0, 0, 320);
				graphics.fillRect(0, 0, 240, borderHeight);
				graphics.fillRect(256, 0, 256, 320);
				graphics.fillRect(0, 256 + borderHeight, 240, 256 + borderHeight);
				break;
			case 27:
				drawMenuList(graphics);
				break;
			case 14:
				// In phase 4 the scene is drawn only on even animPhase2, so it flickers.
				if (subState < 4 || subState == 4 && animPhase2 % 2 == 0) {
					drawScene(graphics);
				}

				switch (subState) {
					case 0:
					// Cases 0 and 1 fall through so that sprite 0 is drawn after sprite 1, as in
					// case 9.
					case 1:
						drawSprite(graphics, 1, 36, 174 - stats[63] + 55 + stats[65], 99 - stats[64] + 76 + stats[66]);
					case 9:
						drawSprite(graphics, 0, stats[69] + 10, 51 + stats[65], 76 + stats[66]);
						break;

					case 2:
						if (animPhase2 % 2 == 0) {
							drawSprite(graphics, 1, 36, 174 - stats[63] + 55 + stats[65], 99 - stats[64] + 76 + stats[66]);
						}
						drawSprite(graphics, 0, stats[69] + 10, 51 + stats[65], 76 + stats[66]);

						break;
					case 3:
						// Bit 0x20 of stats[56] is set only during phases 6..9
						if (5 < animPhase2 && animPhase2 < 10) {
							stats[56] = stats[56] | 0x20;
						} else {
							stats[56] = stats[56] & 0xdf;
						}
						drawSprite(graphics, 0, stats[69] + 10, 51 + stats[65], 76 + stats[66]);
						break;
					case 5:
						drawSprite(graphics, 0, stats[69] + 10, 51 + stats[65], 76 + stats[66]);
						break;
					case 6:
						if (animPhase2 % 2 == 0) {
							drawSprite(graphics, 1, 25, 130 - stats[63] + 55 + stats[65], 60 - stats[64] + 76 + stats[66]);
						}
						drawSprite(graphics, 0, stats[69] + 10, 51 + stats[65], 76 + stats[66]);
						break;
					case 7:
						if (animPhase2 % 2 == 0) {
							drawSprite(graphics, 1, 20, 130 - stats[63] + 55 + stats[65], 60 - stats[64] + 76 + stats[66]);
						} else {
							drawSprite(graphics, 1, 22, 130 - stats[63] + 55 + stats[65], 60 - stats[64] + 76 + stats[66]);
						}
						drawSprite(graphics, 0, stats[69] + 10, 51 + stats[65], 76 + stats[66]);
						break;
					case 8:
						if (animPhase2 % 2 == 0) {
							drawSprite(graphics, 1, 25, 130 - stats[63] + 55 + stats[65], 60 - stats[64] + 76 + stats[66]);
						}
						drawSprite(graphics, 0, stats[69] + 10, 51 + stats[65], 76 + stats[66]);
						break;
				}
				graphics.setColor(0x0);
				graphics.fillRect(0, 0, 0, 320);
				graphics.fillRect(0, 0, 240, borderHeight);
				graphics.fillRect(256, 0, 256, 320);
				graphics.fillRect(0, 256 + borderHeight, 240, 256 + borderHeight);
				break;
			case 16:
				drawScene(graphics);
				// The prompt is visible for 4 out of every 8 frames.
				if (frameCycle % 8 < 4) {
					graphics.setColor(0xff0000);
					drawText(graphics, strings[53], 0, centerX, 240, textAnchor, 0);
				}
				break;

			case 18:
				drawBackground(graphics, strings[38]);

				int offset = 0;
				graphics.setColor(0, 0, 0xFF);
				offset += 116;


				// Remainders 0..2 show two time lines; remainder 3 shows a single line at the
				// first row.
				if (stats[20] % 4 < 3) {
					drawTextClipped(graphics, strings[39] + " " + padNumber(stats[27], 2) + ":" + padNumber(stats[28], 2), 2, 116, 236, textAnchor, 0, tick, 20, 0);
					offset += 12;
					drawTextClipped(graphics, strings[40] + " " + padNumber(stats[24], 2) + ":" + padNumber(stats[25], 2), 2, 128, 236, textAnchor, 0, tick, 20, 0);
				} else {
					drawTextClipped(graphics, strings[41] + " " + padNumber(stats[24], 2) + ":" + padNumber(stats[25], 2), 2, 116, 236, textAnchor, 0, tick, 20, 0);
				}
				offset += lineHeight << 2;
				if (flags[7]) {
					// The score is shown times 100. For example stats[26] + stats[23] = 15
					// displays 1500 in an 8-digit field.
					drawTextClipped(graphics, strings[42] + " " + padNumber((stats[26] + stats[23]) * 100, 8), 2, offset, 236, textAnchor, 0, tick, 20, 0);
				} else {
					drawTextClipped(graphics, strings[42] + " " + "00000000", 2, offset, 236, textAnchor, 0, tick, 20, 0);
				}
				offset += 12;
				drawTextClipped(graphics, strings[43] + " " + padNumber(stats[5], 8), 2, offset, 236, textAnchor, 0, tick, 20, 0);
				graphics.setColor(0xFFFFFF);
				drawFooter(graphics);
				break;

			case 19:
				graphics.setColor(0, 0, 0xFF);
				switch (stats[20]) {
					case 2:
					case 6:
						drawMessage(graphics);
						break;
					case 3:
						drawRoundEnd(graphics);
						break;
					case 7:
						drawEnding(graphics);
						break;
				}
				drawFooter(graphics);
				break;

			case 20:
				drawBackground(graphics, strings[46]);
				String[] arr = {"1.", "2.", "3.", "4.", "5."};
				graphics.setColor(0xff0000);
				int y = centerY;

				// The sprite sheet follows armourLook: goldLook picks goldArmourImage, bronzeLook picks
				// bronzeArmourImage, and anything else picks arthurImage.
				graphics.drawRegion(armourLook == goldLook ? goldArmourImage : armourLook == bronzeLook ?
						bronzeArmourImage : arthurImage,
					arthurFrames[14][4],
					arthurFrames[14][5],
					arthurFrames[14][2],
					arthurFrames[14][3],
					0, centerX + arthurFrames[14][0], y + arthurFrames[14][1],
					Graphics.HCENTER | Graphics.BOTTOM);


				y += 12;
				graphics.setColor(0xffffff);
				drawText(graphics, strings[52], 0, y, 240, textAnchor, 0);
				y += 12;
				// insertedRank must be 0..4 to index the rank labels.
				drawText(graphics, arr[insertedRank] + "  " + padNumber(stats[5], 8), 0, y, 240, textAnchor, 0);
				drawFooter(graphics);
				break;

			case 22:
				drawBackground(graphics, "");
				graphics.setColor(0, 0, 0xFF);
				drawTextClipped(graphics, strings[44], 8, centerY - largeFontHeight, 224, textAnchor, largeFont, tick, 10, 0);
				drawFooter(graphics);

				break;

			case 23:
				drawBackground(graphics, strings[18]);
				graphics.setColor(0xffffff);
				drawTextPage(graphics, false);
				break;
			case 24:
				drawCredits(graphics);
				break;
			case 25:
				drawMoreGamesError(graphics);
				break;
			case 26:
				int B2 = (0x134 - lineHeight) / 2;

				drawBackground(graphics, strings[53]);

				String[] arr3 = {strings[34], strings[23], strings[18], strings[50],
						strings[54]};

				itemCount = (byte) arr3.length;

				drawOptionList(graphics, arr3, B2, (byte) 3);
				break;

			case 28:
				drawConfirmDialog(graphics);
				break;

			default:

				break;
		}

		graphics.setColor(255, 255, 178);

		// The left soft key shows its image when buttonCodes[0] is set, otherwise its text. On
		// screen 10 the image moves 4 left and 3 down, and it blinks each time tick is a multiple
		// of 3.
		if (labels[0] != null || buttonCodes[0] != -1) {
			int n = 0;
			int n2 = 0;

			if (screenState == 10) {
				n = 3;
				n2 = 4;
				if (tick % 3 == 0) {
					leftKeyHidden = !leftKeyHidden;
				}
			} else {
				// Reset on every other screen so the key is never left hidden when returning to
				// screen 10.
				leftKeyHidden = false;
			}

			String s = labels[0];
			if (buttonCodes[0] != -1) {
				if (!leftKeyHidden) {
					graphics.drawImage(arrowImages[buttonCodes[0]], 7 - n2, n + 297, imageAnchor);
				}
			} else {
				drawText(graphics, s, 2, 320 - lineHeight - 1, 240, bottomLeftAnchor, 0);
			}
		}

		if (labels[1] != null || buttonCodes[1] != -1) {
			int n = 0;

			// On screen 11 the right-key image is lowered 14 pixels.
			if (screenState == 11) {
				n = 14;
			}

			String s = labels[1];
			if (buttonCodes[1] != -1) {
				graphics.drawImage(arrowImages[buttonCodes[1]], 217, n + 297, imageAnchor);
			} else {
				// Right-aligns the label with a 2-pixel margin from the screen edge.
				drawText(graphics, s, 240 - FontLibrary.measureWidth(s, 0) - 2, 320 - lineHeight - 1, 240, bottomLeftAnchor, 0);
			}
		}
	}

	private void drawMoreGamesError(Graphics g) {
		// 绘制标题渐变背景 Draw.
		drawBackground(g, strings[19]);

		int y = centerY;
		// 查找换行 Calc.
		lines = fontLibrary.wrapText(strings[20], 232, 0);

		g.setColor(255, 255, 255);
		for (int i = 0; i < lines.length; i++) {
			drawText(g, lines[i], 0, y, 240, textAnchor, 0);
			y += 12;
		}
	}

	private void returnToMainMenu() {
		buttonCodes[0] = 9;
		buttonCodes[1] = 12;

		labels[0] = textTable[menuIndex][4];
		labels[1] = strings[0];

		keyStates[0] = 0;
		lastKey = 0;
		subState = 0;
		animPhase2 = 0;
		animPhase = 0;
		actionType = 0;
		enemyX = 0;
		enemyY = 0;
		creditsText = null;
		showStoryText = true;
		storyScrollY = 0;

		if (returnScreen != 0) {
			animPhase = 0;
		}
		returnScreen = 0;
		animPhase = savedMenuCursor;
		savedMenuCursor = 0;
		savedSubCursor = 0;

		screenState = 4;

		// Any image that fails to load stays null. The draw methods catch the resulting
		// exceptions, so that image is simply left out.
		try {
			icons[0] = Image.createImage("/0.png");
			medalImage = Image.createImage("/medal.png");

			arrowImages[4] = Image.createImage("/304.png");
			arrowImages[5] = Image.createImage("/305.png");
		} catch (Exception e) {
			// images that fail to load stay unset
		}

		animator.reset();

		resetHighlightPulse();
	}

	private void resumeGame() {
		subState = 0;
		animPhase2 = 0;
		animPhase = 0;
		savedMenuCursor = 0;

		buttonCodes[0] = -1;
		buttonCodes[1] = 10;

		labels[1] = strings[1];
		labels[0] = null;

		keyStates[0] = 0;
		heldKeys = 0;
		latchedKeys = 0;
		lastKey = 0;

		inputLocked = true;

		// Sets stats[18] when stats[17] is 1 or 2, unless stats[57] is 0 and stats[58] is 1 at the
		// same time.
		if ((stats[57] != 0 || stats[58] != 1) && (stats[17] == 1 || stats[17] == 2))
			stats[18] = 1;

		// The first call while pausedInState12 is set goes to state 12 and does not call playMusic.
		// Every later call goes to state 11 and sends stats[17].
		screenState = !pausedInState12 ? (byte) 11 : (byte) 12;

		if (!pausedInState12)
			playMusic(stats[17], 1);
		pausedInState12 = false;

	}

	private void drawCredits(Graphics g) {

		// 绘制标题渐变背景 Draw.
		drawBackground(g, strings[17]);

		int y = 48;
		String s2 = null;

		g.setColor(255, 255, 255);
		s2 = strings[75] + strings[76];
		// Every hint is wrapped and stacked from y=48. The combined strings 75 and 76 are drawn
		// after the last hint line.
		for (int j = 0; j < hints.length; j++) {
			// 查找换行 Calc.
			lines = fontLibrary.wrapText(hints[j], 232, 0);
			for (int i = 0; i < lines.length; i++) {
				drawText(g, lines[i], 0, y, 240, textAnchor, 0);
				y += 12;
			}
		}
		drawTextClipped(g, s2, 8, y, 224, textAnchor, 0, tick, 20, 20);
	}

	private void drawBackground(Graphics g, String title) {
		int green = 94, blue = 45;

		// Draws 50 bands, each 5 px tall, from y=22 to y=272. Green loses 4 and blue loses 2 per
		// band, and both are clamped at 0, so the gradient turns black after about 24 bands.
		for (int i = 0; i < 50; i++) {
			g.setColor(0, blue, green);
			g.fillRect(0, 22 + i * 5, 240, 5);
			if ((green -= 4) < 0)
				green = 0;
			if ((blue -= 2) < 0)
				blue = 0;
		}

		g.drawImage(arrowImages[6], centerX, 0, arrowAnchor);
		g.drawImage(arrowImages[7], centerX, 282, arrowAnchor);
		g.drawImage(arrowImages[7], centerX - 53, 282, topRightAnchor);
		g.drawImage(arrowImages[7], centerX + 53, 282, imageAnchor);

		g.setColor(255, 255, 255);
		// 绘制标题文字 Draw.
		drawTextClipped(g, title, 0, 24, 240, textAnchor, largeFont, tick, 40, 20);

	}

	private static int abs(int n) {
		return (n < 0 ? -n : n);
	}

	/**
	 * Returns a * |a| * b / 3 clamped to the range -11..11, keeping the sign of a * b. For
	 * example, a=3, b=2 gives 6, and a=-4, b=1 gives -16/3 = -5 because integer division truncates
	 * toward zero.
	 */
	private int clampedDelta(int a, int b) {
		int n = (a * abs(a) * b / 3);
		if (n < -11)
			n = -11;
		if (11 < n)
			n = 11;
		return n;
	}

	/**
	 * Left-pads with zeros, for example padNumber(42, 8) gives "00000042". Longer values come back
	 * unchanged. The padding source holds 10 zeros, so width minus length must not exceed 10.
	 */
	private static String padNumber(int val, int width) {
		String s = val + "";
		int n = s.length();
		int k = width;
		if (n < k)
			s = zeroPad.substring(0, k - n) + s;
		return s;
	}

	/**
	 * Caps the score at 99999999 so it fits the 8-digit display. Bonuses are earned at 20000,
	 * 90000, 160000 and so on, 70000 apart. Each call grants at most one, so a jump past several
	 * thresholds pays out over several calls. stats[55] stops at 99 to fit its 2-digit display.
	 */
	private static void updateScore() {
		if (99999999 < stats[5])
			stats[5] = 99999999;
		if (stats[19] * 70000 + 20000 <= stats[5]) {
			if (stats[55] < 99)
				stats[55]++;
			stats[19]++;
		}
	}

	private void drawScene(Graphics g) {
		try {
			//绘制背景
			g.drawImage(mapImage, 0 + (stats[53] << 1), borderHeight + (stats[54] << 1), imageAnchor);

			if (stats[20] % 4 == 3 && (screenState == 12 || screenState == 11 || screenState == 16))
				drawSprite(g, 1, 36, 3 + 171 - stats[63] + 55 + stats[65], 99 - stats[64] + 76 + stats[66]);

			// Slot blocks in stats are packed back to back: 13×4 from 106, 13×23 from 158, 3×7
			// from 457 and 3×4 from 478. The last of these ends at 489, inside the 491-element
			// array. A slot is only drawn while its first value is positive.
			for (loopIndex = 0; loopIndex < 13; loopIndex++) {
				if (0 < stats[106 + 4 * loopIndex]) {

					if (stats[106 + 4 * loopIndex] != 14 && stats[109 + 4 * loopIndex] != 1) {
						// Subtracting stats[63]/[64] and adding 55/76 plus stats[65]/[66] turns
						// stored coordinates into the half-scale coordinates drawSprite expects.
						// The player is drawn at 51/76 without the subtraction.
						drawSprite(g, 0, 3, stats[107 + 4 * loopIndex] - stats[63] + 55 + stats[65], stats[108 + 4 * loopIndex] - stats[64] + 76 + stats[66]);
					} else {
						drawSprite(g, itemData[8 * (stats[106 + 4 * loopIndex] - 1)], itemData[8 * (stats[106 + 4 * loopIndex] - 1) + 1], stats[107 + 4 * loopIndex] - stats[63] + 55 + stats[65],
								stats[108 + 4 * loopIndex] - stats[64] + 76 + stats[66] - (stats[106 + 4 * loopIndex] == 16 ? 12 : 0));
					}
				}
			}

			updateInput();

			for (loopIndex = 0; loopIndex < 13; loopIndex++) {
				if (0 < stats[158 + 23 * loopIndex]) {
					{
						if (stats[159 + 23 * loopIndex] == 12 && 0 < stats[174 + 23 * loopIndex]) {
							for (roll = stats[174 + 23 * loopIndex] - 1; 0 <= roll; roll--) {
								drawSprite(g, 1, 2 + spriteData[240], stats[23 * (loopIndex + 1) + 160 + (roll << 1)] - stats[63] + 55 + stats[65], stats[23 * (loopIndex + 1) + 160 + (roll << 1) + 1] - stats[64] + 76
										+ stats[66]);
							}
						}

						drawSprite(g, 1, stats[171 + 23 * loopIndex], stats[163 + 23 * loopIndex] - stats[63] + 55 + stats[65], stats[164 + 23 * loopIndex] - stats[64] + 76 + stats[66]);
						if (0 <= stats[172 + 23 * loopIndex]) {
							drawSprite(g, 1, stats[172 + 23 * loopIndex], stats[163 + 23 * loopIndex] - stats[63] + 55 + stats[65], stats[164 + 23 * loopIndex] - stats[64] + 76 + stats[66]);
						}

						if (0 < stats[166 + 23 * loopIndex] && stats[160 + 23 * loopIndex] == 1) {
							drawSprite(g, 0, 3, stats[163 + 23 * loopIndex] + spriteData[10 + 20 * stats[159 + 23 * loopIndex]] - stats[63] + 55 + stats[65], stats[164 + 23 * loopIndex]
									+ spriteData[11 + 20 * stats[159 + 23 * loopIndex]] - stats[64] + 76 + stats[66]);
						}

					}
				}
			}

			for (loopIndex = 0; loopIndex < 3; loopIndex++) {
				if (0 < stats[457 + 7 * loopIndex]) {
					drawSprite(g, 1, stats[463 + 7 * loopIndex], stats[459 + 7 * loopIndex] - stats[63] + 55 + stats[65], stats[460 + 7 * loopIndex] - stats[64] + 76 + stats[66]);
				}
			}
			updateInput();

			for (loopIndex = 0; loopIndex < 3; loopIndex++) {
				if (0 < stats[478 + (loopIndex << 2)]) {
					drawSprite(g, 0, stats[481 + (loopIndex << 2)], stats[479 + (loopIndex << 2)] - stats[63] + 55 + stats[65],
							stats[480 + (loopIndex << 2)] - stats[64] + 76 + stats[66]);
				}
			}
			updateInput();

			// The player sprite is skipped on odd frameCycle values while stats[59] is nonzero.
			// While actionActive is set, it is drawn only every third tick.
			if ((screenState != 12 || (stats[43] - 1) * 12 > stats[64]) && (0 == stats[59] || frameCycle % 2 == 0)) {
				if (stats[69] + 10 != 32 && stats[69] + 10 != 33) {
					if (!actionActive)
						drawSprite(g, 0, stats[69] + 10, 51 + stats[65], 76 + stats[66]);
					else if (tick % 3 == 0)
						drawSprite(g, 0, stats[69] + 10, 51 + stats[65], 76 + stats[66]);
				} else {
					if (!actionActive)
						drawSprite(g, 0, stats[69] + 10, 51 + stats[65], 74 + stats[66]);
					else if (tick % 3 == 0)
						drawSprite(g, 0, stats[69] + 10, 51 + stats[65], 74 + stats[66]);
				}
			}

			for (loopIndex = 0; loopIndex < 3; loopIndex++) {
				if (0 < stats[70 + 12 * loopIndex]) {
					drawSprite(g, 0, stats[72 + 12 * loopIndex] + 41, stats[74 + 12 * loopIndex] - stats[63] + 55 + stats[65], stats[75 + 12 * loopIndex] - stats[64] + 76 + stats[66]);
				} else
					shotRestarted[loopIndex] = 0;
			}

			// Draw info.
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 240, borderHeight);
			g.fillRect(0, 320 - borderHeight, 240, borderHeight);

			try {
				if (screenState != 14 && screenState != 15) {
					g.drawImage(arrowImages[6], centerX, 0, arrowAnchor);
					g.drawImage(arrowImages[7], centerX, 275, arrowAnchor);
					g.drawImage(arrowImages[7], centerX - 53, 275, topRightAnchor);
					g.drawImage(arrowImages[7], centerX + 53, 275, imageAnchor);
				}

				g.setColor(255, 255, 255);

				if (screenState != 14 && screenState != 15) {

					//左上角(分数显示)
					int y = 22 - lineHeight;
					g.setColor(255, 255, 255);
					drawText(g, padNumber(stats[5], 8), 0, y, 240, textAnchor, 0);
					//右下角
					g.drawImage(icons[58 + stats[62]], 210, 282, imageAnchor);

					//左下角
					g.drawImage(icons[2], 2, 285, imageAnchor);

					//中下部
					g.drawImage(arrowImages[8], centerX, 285, arrowAnchor);

					drawText(g, padNumber(stats[55], 2), 2
							+ icons[58 + stats[62]].getWidth(), 320 - lineHeight, 240, bottomLeftAnchor, 0);

					//计时器
					if (stats[24] == 0 && stats[25] < 33) {
						if (stats[25] < 12) {
							if (stats[25] % 2 == 0)
								g.setColor(255, 0, 0);
							else
								g.setColor(255, 255, 255);
						} else {
							if (stats[25] % 3 == 0)
								g.setColor(255, 0, 0);
							else
								g.setColor(255, 255, 255);
						}
					} else
						g.setColor(255, 255, 255);

					drawText(g, padNumber(stats[24], 2) + ":" + padNumber(stats[25], 2), 0, 320 - lineHeight, 240, textAnchor, 0);
				}
			} catch (Exception e) {

			}

			updateInput();

			// Fills the play area white on even ticks. After three fills the flash stops and
			// goldFlashCount goes back to 0.
			if (goldFlash) {
				if (tick % 2 == 0) {
					g.setColor(255, 255, 255);
					g.fillRect(0, 22, 240, 253);
					goldFlashCount++;
				}
				if (goldFlashCount == 3) {
					goldFlash = false;
					goldFlashCount = 0;
				}
			}
			forceClear = false;
		} catch (Exception e) {

		}
	}

	private void drawFooter(Graphics g) {
		g.setColor(255, 255, 255);
		drawTextClipped(g, strings[48], 2, 273, 236, textAnchor, 0, tick, 20, 0);
	}

	/**
	 * Maps pairs of frame numbers to consecutive arthurFrames rows, for example 20 to 4 and 21 to
	 * 5. Any other frame gives -1.
	 */
	private static int toFrameIndex(int frame) {
		switch (frame) {
		case 12:
			return 0;
		case 13:
			return 1;

		case 16:
			return 2;
		case 17:
			return 3;

		case 20:
			return 4;
		case 21:
			return 5;

		case 24:
			return 6;
		case 25:
			return 7;

		case 28:
			return 8;
		case 29:
			return 9;

		case 32:
			return 10;
		case 33:
			return 11;

		case 38:
			return 12;
		case 39:
			return 13;

		case 40:
			return 14;
		default:
			return -1;
		}
	}

	/**
	 * Positions are in half-scale units and are doubled when drawn; anything at -40 or below, or
	 * 144 or above, on either axis is skipped. Note that "x + drawOffsets[..] << 1" adds before
	 * shifting, so it computes (x + offset) * 2.
	 */
	private void drawSprite(Graphics g, int n, int type, int x, int y) {
		int off = 0;
		if (x <= -40 || 144 <= x || y <= -40 || 144 <= y)
			return;
		try {
			if (n == 0) {

				if (type >= 11 && type <= 40 && stats[57] == 1 && type != 35) {
					// Frames 13, 17, 21, 25, 29 and 33 are drawn mirrored (transform 2), but only
					// while poweringUp.
					int n2 = (type == 13 || type == 17 || type == 21 || type == 25 || type == 29 || type == 33) ? 1 : 0;
					boolean eff = n2 == 1 && poweringUp;
					if (poweringUp) {
						switch (type) {
						case 20:
						case 21:
						case 32:
						case 33:
							off = -8;
							break;
						case 24:
						case 25:
							off = -4;
							break;
						case 28:
						case 29:
							off = -12;
							break;
						default:
							break;
						}
					}

					// When not poweringUp, the row comes from toFrameIndex, which returns -1 for
					// frames it does not list. Flashing always uses row 14.
					int i5 = (!poweringUp) ? (toFrameIndex(type)) : 14;
					// Draw animation.
					g.drawRegion((armourLook == goldLook) ? (goldArmourImage)
							: (armourLook == bronzeLook) ? (bronzeArmourImage) : arthurImage, arthurFrames[i5][4], arthurFrames[i5][5], //
							arthurFrames[i5][2], arthurFrames[i5][3], eff ? 2 : 0, //
							(x + drawOffsets[(type << 1)] << 1) + arthurFrames[i5][0], (y + drawOffsets[((type << 1) + 1)] << 1) + borderHeight
									+ arthurFrames[i5][1] + off, imageAnchor);

					// Captures four particle positions at the sprite's screen point. The first
					// starts 30 px lower and the others start a random 0 to 29 px lower.
					if (shatterPending) {
						shardLook = armourLook;
						for (int i = 0; i < 4; i++) {
							shardX[i] = x + drawOffsets[(type << 1)] << 1;
							shardY[i] = (y + drawOffsets[((type << 1) + 1)] << 1) + borderHeight + ((i > 0) ? (randomInt(30)) : (30));
						}
						shardsActive = true;
						shatterPending = false;
					}
				} else {
					g.drawImage(((type != 127) ? icons[type] : badgeImage), x + drawOffsets[type << 1] << 1, (y + drawOffsets[(type << 1) + 1] << 1) + borderHeight,//
							imageAnchor);
				}
			} else {

				g.drawImage(levelTileImages[type], x + drawOffsets[chunkOffsets[type] << 1] << 1,//
						(y + drawOffsets[(chunkOffsets[type] << 1) + 1] << 1) + borderHeight, imageAnchor);
			}

			// While particles are active they advance on every drawSprite call, not once per
			// frame. They step through one shardSteps row per call, then fall 20 px per call until
			// the first one reaches y 320, which clears shardsActive and shardStep; the particles
			// after it in that call then stay where they are.
			if (shardsActive) {

				for (int i = 0; i < 4; i++) {

					if (shardsActive && shardStep < shardSteps.length) {
						if (i % 2 == 0)
							shardX[i] += shardSteps[shardStep][0] + randomInt(20);
						else
							shardX[i] -= shardSteps[shardStep][0] - randomInt(20);
						shardY[i] += shardSteps[shardStep][1];
					} else {
						if (shardY[0] < 320) {
							shardY[i] += 20;
						} else {
							//复位
							shardsActive = false;
							shardStep = 0;
						}
					}

					g.drawRegion(((shardLook == goldLook) ? (goldShardsImage) : ((shardLook == normalLook) ? (silverShardsImage) : (bronzeShardsImage))),
							shardFrames[i][4], shardFrames[i][5], shardFrames[i][2], shardFrames[i][3], 0, shardX[i] + shardFrames[i][0],
							shardY[i] + shardFrames[i][1], imageAnchor);

				}

				if (shardsActive) {
					shardStep++;
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * The remainder lies strictly between -mod and mod, so the absolute value is in the range
	 * 0..mod-1.
	 */
	private static int randomInt(int mod) {
		return Math.abs(random.nextInt() % mod);
	}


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
                        // apart in mapImage while map positions use 12 per tile.
                        mapGraphics.drawImage(levelTileImages[tileAttributes[(tileMap[stats[46] + loopIndex][stats[49] + column] << 1)]], loopIndex * 12 << 1, column * 12 << 1, imageAnchor);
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
            shiftGraphics.drawImage(mapImage, 0, 0, imageAnchor);
            // Moves the earlier picture by the origin change in whole tiles of 24 px, so only the
            // exposed edge is painted below. Only one column and one row are repainted, so the
            // origin must move at most one tile per call.
            mapGraphics.drawImage(shiftImage, stats[51] * 24, stats[52] * 24, imageAnchor);
            if (stats[51] < 0) {
                for (loopIndex = 11, column = 0; column < 12; column++) {
                    mapGraphics.drawImage(levelTileImages[tileAttributes[(tileMap[stats[46] + loopIndex][stats[49] + column] << 1)]], loopIndex * 12 << 1, column * 12 << 1, imageAnchor);
                }
            }

            if (0 < stats[51]) {
                for (loopIndex = 0, column = 0; column < 12; column++) {
                    mapGraphics.drawImage(levelTileImages[tileAttributes[(tileMap[stats[46] + loopIndex][stats[49] + column] << 1)]], loopIndex * 12 << 1, column * 12 << 1, imageAnchor);
                }
            }
            if (stats[52] < 0) {
                for (column = 11, loopIndex = 0; loopIndex < 12; loopIndex++) {
                    mapGraphics.drawImage(levelTileImages[tileAttributes[(tileMap[stats[46] + loopIndex][stats[49] + column] << 1)]], loopIndex * 12 << 1, column * 12 << 1, imageAnchor);
                }
            }

            if (0 < stats[52]) {
                for (column = 0, loopIndex = 0; loopIndex < 12; loopIndex++) {
                    mapGraphics.drawImage(levelTileImages[tileAttributes[(tileMap[stats[46] + loopIndex][stats[49] + column] << 1)]], loopIndex * 12 << 1, column * 12 << 1, imageAnchor);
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
            // While poweringUp is set the whole update is skipped, so the player neither moves nor
            // collides.
            if (poweringUp) {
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
                    if ((0 < (tileAttributes[((tileMap[loopIndex][column] << 1) + 1)] & 4))) {
                        stats[63] = (loopIndex * 12);
                        stats[68] = -1;
                        stats[56] = (stats[56] | 64);
                    }
                    if ((0 < (tileAttributes[((tileMap[actionType][column] << 1) + 1)] & 4))) {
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
                    if ((0 < (tileAttributes[((tileMap[loopIndex][column] << 1) + 1)] & 4))
                            || 0 < (tileAttributes[((tileMap[actionType][column] << 1) + 1)] & 4)) {
                        if ((0 < (tileAttributes[((tileMap[loopIndex][column] << 1) + 1)] & 4))) {
                            stats[63] = (loopIndex * 12);
                            stats[68] = 1;
                            stats[56] = (stats[56] | 64);
                        }
                        if ((0 < (tileAttributes[((tileMap[actionType][column] << 1) + 1)] & 4))) {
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
                    // field 70 is 0 is used. If all slots up to shotData[stats[62]*11] are busy,
                    // the shot is dropped.
                    for (loopIndex = 0; loopIndex < shotData[(stats[62] * 11)]; loopIndex++) {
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
                    if ((0 == (tileAttributes[((tileMap[loopIndex][column] << 1) + 1)] & 4))) {
                        stats[56] = (stats[56] & 191);
                        stats[64] = (column * 12 - 1);
                    }
                } else {
                    column = (stats[64] / 12);
                    if ((0 == (tileAttributes[((tileMap[loopIndex][column] << 1) + 1)] & 4))) {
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

                    if (0 < (tileAttributes[((tileMap[loopIndex][column] << 1) + 1)] & 3)
                            || 0 < (tileAttributes[((tileMap[actionType][column] << 1) + 1)] & 3)) {
                        // If the row above the hit is clear, the player lands with feet on its
                        // last pixel. Otherwise the hit is a wall, so x is pushed out first and
                        // the check is repeated.
                        column--;

                        if ((0 >= (tileAttributes[((tileMap[loopIndex][column] << 1) + 1)] & 3))
                                && (0 >= (tileAttributes[((tileMap[actionType][column] << 1) + 1)] & 3))) {
                            stats[64] = ((column + 1) * 12 - 1);
                            stats[56] = ((stats[56] & 240));
                            stats[61] = 0;
                            // Landing while stats[58] is 1 ends the game when stats[57] is 0.
                            // Otherwise it clears both and starts a count of 20 in stats[59],
                            // during which frames change only on even frameCycle.
                            if (stats[58] == 1) {
                                if (stats[57] == 0) {
                                    for (int i = 0; i <= 6; ++i) {
                                        keyStates[i] = 0;
                                    }
                                    lastKey = 0;
                                    screenState = 12;
                                    buttonCodes[0] = -1;
                                    buttonCodes[1] = -1;
                                    labels[0] = null;
                                    labels[1] = null;
                                    subState = 0;
                                    animator.reset();
                                } else {
                                    stats[59] = (20);
                                    stats[58] = 0;
                                    stats[57] = 0;
                                }
                            }
                        } else {
                            if (0 < (tileAttributes[((tileMap[loopIndex][column] << 1) + 1)] & 1)) {

                                stats[63] = ((loopIndex + 1) * 12);
                            }
                            if (0 < (tileAttributes[((tileMap[actionType][column] << 1) + 1)] & 1)) {
                                stats[63] = (actionType * 12 - 12);
                            }
                            loopIndex = (stats[63] / 12);
                            actionType = ((stats[63] + 12 - 1) / 12);
                            column = (stats[64] / 12);
                            if (0 < (tileAttributes[((tileMap[loopIndex][column] << 1) + 1)] & 3)
                                    || 0 < (tileAttributes[((tileMap[actionType][column] << 1) + 1)] & 3)) {
                                stats[64] = (column * 12 - 1);
                                stats[56] = ((stats[56] & 240));
                                stats[61] = 0;
                                if (stats[58] == 1) {
                                    if (stats[57] == 0) {
                                        for (int i = 0; i <= 6; ++i) {
                                            keyStates[i] = 0;
                                        }
                                        lastKey = 0;
                                        screenState = 12;
                                        buttonCodes[0] = -1;
                                        buttonCodes[1] = -1;
                                        labels[0] = null;
                                        labels[1] = null;
                                        subState = 0;
                                        animator.reset();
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
                    if ((0 == (tileAttributes[((tileMap[loopIndex][column] << 1) + 1)] & 3))
                            && (0 == (tileAttributes[((tileMap[actionType][column] << 1) + 1)] & 3))) {
                        stats[56] = ((stats[56] & 240) + 8);
                        stats[61] = 3;
                    }
                }
                loopIndex = (stats[63] / 12);
                actionType = ((stats[63] + 12 - 1) / 12);
                column = (stats[64] / 12);
                // Bit 1 marks a side wall. A hit in the left column pushes x to that column's
                // right edge, a hit in the right column to its left edge.
                if (0 < (tileAttributes[((tileMap[loopIndex][column] << 1) + 1)] & 1)) {
                    stats[63] = ((loopIndex + 1) * 12);
                }
                if (0 < (tileAttributes[((tileMap[actionType][column] << 1) + 1)] & 1)) {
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
                // 13 item slots of 4 ints from stats[106]: type+1 (0 is empty), x, y, and an
                // active flag of 1. itemData has 8 bytes per type: box offset at 2 and 3, size at
                // 4 and 5, score at 7.
                for (ammo = 0; ammo < 13; ammo++) {
                    if (0 < stats[((ammo * 4) + 106)]) {
                        if (stats[((ammo * 4) + 109)] == 1) {
//								 怪编号-1  怪X  怪Y
                            actionType = ((stats[((ammo * 4) + 106)]) - 1);
                            enemyX = stats[((ammo * 4) + 107)];
                            enemyY = stats[((ammo * 4) + 108)];

                            // The player box is 8 px wide from x+4 and 16 px high, ending at y.
                            if ((rangesOverlap((stats[63] + 4), 8, (enemyX + itemData[((actionType * 8) + 2)]), itemData[((actionType * 8) + 4)]))
                                    && (rangesOverlap((stats[64] - 16), 16, (enemyY + itemData[((actionType * 8) + 3)]), itemData[((actionType * 8) + 5)]))
                                    && ((stats[69] + 10) != 35)) {
                                if (flags[7]) {
                                    stats[5] += (itemData[((actionType * 8) + 7)] * 100);
                                    // A score byte of 50 also raises armourLevel up to
                                    // maxArmourLevel, and reaching 2 sets goldFlash.
                                    if ((itemData[((actionType * 8) + 7)] == 50)
                                            && (armourLevel < maxArmourLevel)) {
                                        if (stats[57] == 1) {
                                            armourLevel++;
                                            powerUpStart = System.currentTimeMillis();
                                            poweringUp = true;
                                        } else if (stats[57] == 0) {
                                            stats[57] = 1;
                                            powerUpStart = System.currentTimeMillis();
                                            poweringUp = true;
                                        }
                                        if (armourLevel == 2) {
                                            poweringUp = true;
                                            powerUpStart = System.currentTimeMillis();
                                            goldFlash = true;
                                        }
                                    }
                                }
                                updateScore();
                                // Types 0 to 4 become the weapon in stats[62], which selects the
                                // shotData row and the shot count.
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
                                        if (armourLevel < maxArmourLevel) {
                                            armourLevel++;
                                            powerUpStart = System.currentTimeMillis();
                                            poweringUp = true;
                                        }
                                        break;
                                    // Type 13 empties every enemy slot, stores its x plus 48 in
                                    // stats[36] and switches to screenState 13.
                                    case 13:
                                        for (int i = 0; i <= 6; ++i) {
                                            keyStates[i] = 0;
                                        }
                                        lastKey = 0;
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
            if ((0 == stats[59]) || ((frameCycle % 2) == 0)) {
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

	private void updatePlayerShots()
	{
		// Any exception ends this tick's update with no report. Entities already processed keep
		// their changes.
		try
		{
			if (!poweringUp)
			{
				loopIndex = 0;
				while (loopIndex < 3)
				{
					if (0 < stats[loopIndex * 12 + 70])
					{
						stats[loopIndex * 12 + 70]++;
						actionType = stats[loopIndex * 12 + 71];
						stats[loopIndex * 12 + 76] = shotData[actionType * 11 + 5] * stats[loopIndex * 12 + 73];
						if (shotData[actionType * 11 + 8] == 1)
						{
							stats[loopIndex * 12 + 77] = clampedDelta(stats[loopIndex * 12 + 78], 1);
							stats[loopIndex * 12 + 78]++;
						}
						// A timed action ends after shotData field 7 ticks. Type 5 then restarts
						// as type 6 at counter 1.
						if (shotData[actionType * 11 + 6] == 1 && shotData[actionType * 11 + 7] < stats[loopIndex * 12 + 70])
						{
							switch (actionType)
							{
								case 3: // fall through
								case 6:
									stats[loopIndex * 12 + 70] = 0;
									break;
								case 5:
									shotRestarted[loopIndex] = 1;
									stats[loopIndex * 12 + 70] = 1;
									stats[loopIndex * 12 + 71] = 6;
									break;
							}
						}
						if (0 < stats[loopIndex * 12 + 70])
						{
							column = 10;
							// The move is swept in growing fractions so a shot cannot skip past a
							// target. With dx = 30 the offsets are 3, 3, 3, 4, 5, 6, 7, 10, 15,
							// 30. The last pass lands on the full move unless a tile stop sets
							// column to 0 first.
							while (0 < column)
							{
								enemyX = stats[loopIndex * 12 + 74] + stats[loopIndex * 12 + 76] / column;
								enemyY = stats[loopIndex * 12 + 75] + stats[loopIndex * 12 + 77] / column;
								ammo = 0;
								while (ammo < 13)
								{
									if (0 < stats[ammo * 23 + 158] && 0 < stats[ammo * 23 + 166] && 0 == stats[ammo * 23 + 173])
									{
										// When the target is among this shot's recorded hits, the
										// whole target scan for this step ends.
										if (0 < stats[loopIndex * 12 + 79] && stats[loopIndex * 12 + 80] == ammo
												|| 1 < stats[loopIndex * 12 + 79] && stats[loopIndex * 12 + 81] == ammo)
										{
											break;
										}
										else if (0 < stats[loopIndex * 12 + 70]
												&& rangesOverlap(enemyX + shotData[actionType * 11 + 1], shotData[actionType * 11 + 3],
														stats[ammo * 23 + 163] + spriteData[stats[ammo * 23 + 159] * 20 + 3],
														spriteData[stats[ammo * 23 + 159] * 20 + 5])
												&& rangesOverlap(enemyY + shotData[actionType * 11 + 2],
														shotData[actionType * 11 + 4],
														stats[ammo * 23 + 164] + spriteData[stats[ammo * 23 + 159] * 20 + 4],
														spriteData[stats[ammo * 23 + 159] * 20 + 6]))
										{
											// A product of zero means at least one of the three
											// effect slots is idle, and the scan takes the first
											// one. When all three are busy, slot 0 is overwritten.
											if (stats[478] * stats[482] * stats[486] == 0)
											{
												freeSlot = 0;
												while (freeSlot < 3 && stats[4 * freeSlot + 478] != 0)
												{
													freeSlot++;
												}
											}
											else
											{
												freeSlot = 0;
											}
											// Some targets deflect the shot instead of taking damage
											deflect:
											{
												// A plain break leaves the switch and runs the
												// deflection code below. Break deflect skips it.
												// Type 5 deflects shots whose direction is 1. Type
												// 15 deflects unless the shot also overlaps a
												// one-pixel band 27 above its y.
												switch (stats[ammo * 23 + 159])
												{
													case 5:
														if (stats[loopIndex * 12 + 73] == 1)
														{
															break;
														}
														break deflect;
													case 15:
														if (rangesOverlap(enemyX + shotData[actionType * 11 + 1], shotData[actionType * 11 + 3],
																stats[ammo * 23 + 163] + spriteData[stats[ammo * 23 + 159] * 20 + 3],
																spriteData[stats[ammo * 23 + 159] * 20 + 5])
																	&& rangesOverlap(enemyY + shotData[actionType * 11 + 2],
																			shotData[actionType * 11 + 4], stats[ammo * 23 + 164] - 27, 1))
														{
															break deflect;
														}
														break;
													default:
														break deflect;
												}
												// The deflection effect is placed 10 pixels ahead in
												// the shot's direction.
												stats[4 * freeSlot + 479] = stats[loopIndex * 12 + 74]
														+ stats[loopIndex * 12 + 73] * 10;
												stats[4 * freeSlot + 480] = stats[loopIndex * 12 + 75];
												stats[4 * freeSlot + 481] = 54;
												stats[4 * freeSlot + 478] = 2;
												stats[loopIndex * 12 + 70] = 0;
											}
											if (0 < stats[loopIndex * 12 + 70])
											{
												// A target with field 166 equal to 1 stops the shot
												// the same way a deflection does, without taking
												// damage.
												if (stats[ammo * 23 + 166] == 1)
												{
													stats[4 * freeSlot + 479] = stats[loopIndex * 12 + 74]
															+ stats[loopIndex * 12 + 73] * 10;
													stats[4 * freeSlot + 480] = stats[loopIndex * 12 + 75];
													stats[4 * freeSlot + 481] = 54;
													stats[4 * freeSlot + 478] = 2;
													stats[loopIndex * 12 + 70] = 0;
												}
												else
												{
													if (shotData[actionType * 11 + 9] == 0)
													{
														stats[loopIndex * 12 + 70] = 0;
													}
													stats[ammo * 23 + 158]--;
													if (stats[ammo * 23 + 158] == 0)
													{
														if (stats[ammo * 23 + 160] == 1)
														{
															switch (dropSequence[stats[38] % dropSequenceLength])
															{
																case 0:
																	choice = stats[62];
																	// The roll repeats until the result differs from
																	// stats[62].
																	while (choice == stats[62])
																	{
																		roll = abs(random.nextInt() % 100);
																		choice = 0;
																		// The row of dropThresholds is chosen by stats[20] % 4, and
																		// its entries act as cumulative thresholds on a roll
																		// of 0 to 99. With the row 30, 60, 0, 0, 100, a roll
																		// of 45 gives choice 1 and a roll of 75 gives choice
																		// 4.
																		while (choice < 5 && roll >= dropThresholds[stats[20] % 4 * 5 + choice])
																		{
																			choice++;
																		}
																	}
																	// Because + binds tighter than <<, this is ((10 + k)
																	// << 2) + 106 with k = stats[38] % 3, giving records
																	// at 146, 150 or 154. For example, k = 2 gives 48 +
																	// 106 = 154.
																	stats[(10 + stats[38] % 3 << 2) + 106] = choice + 1;
																	break;
																case 1:
																	stats[(10 + stats[38] % 3 << 2) + 106] = 16;
																	break;
																case 5:
																case 6:
																	stats[(10 + stats[38] % 3 << 2) + 106] =
																			dropSequence[stats[38] % dropSequenceLength] + 1;
																	break;
																case 7:
																	stats[(10 + stats[38] % 3 << 2) + 106] = dropSequence[stats[38]
																			% dropSequenceLength] + stats[20] % 4 + 1;
																	break;
															}
															stats[(10 + stats[38] % 3 << 2) + 107] = stats[ammo * 23 + 163]
																	+ spriteData[20 * stats[ammo * 23 + 159] + 10];
															stats[(10 + stats[38] % 3 << 2) + 108] = stats[ammo * 23 + 164]
																	+ spriteData[20 * stats[ammo * 23 + 159] + 11];
															stats[(10 + stats[38] % 3 << 2) + 109] = 0;
															stats[38] = (stats[38] + 1) % 84;
														}
														if (flags[7])
														{
															stats[5] += spriteData[stats[ammo * 23 + 159] * 20 + 12] * 100;
														}
														updateScore();
														if (0 < stats[ammo * 23 + 180])
														{
															stats[4 * freeSlot + 481] = 56;
															stats[4 * freeSlot + 478] = 5;
														}
														else
														{
															stats[4 * freeSlot + 481] = 55;
															stats[4 * freeSlot + 478] = 2;
														}
														stats[4 * freeSlot + 479] = stats[ammo * 23 + 163];
														stats[4 * freeSlot + 480] = stats[ammo * 23 + 164];
														// The gain is divided by stats[20] / 4 + 1. For
														// example, stats[20] = 8 divides it by 3.
														stats[36] += stats[ammo * 23 + 180] / (stats[20] / 4 + 1);
														// Once stats[36] reaches 10, every shot-target
														// record and every entry at 457, 464 and 471 is
														// cleared together.
														if (10 <= stats[36])
														{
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
														}
													}
													else
													{
														stats[ammo * 23 + 173] = 1;
														stats[4 * freeSlot + 481] = 53;
														stats[4 * freeSlot + 478] = 3;
														if (stats[loopIndex * 12 + 73] == 1)
														{
															stats[4 * freeSlot + 479] = enemyX;
														}
														else
														{
															stats[4 * freeSlot + 479] = enemyX
																	- shotData[actionType * 11 + 3];
														}
														stats[4 * freeSlot + 480] = enemyY;
														// The last two hit targets alternate between fields
														// 80 and 81, and field 79 flips between 0 and 1.
														stats[loopIndex * 12 + 80 + stats[loopIndex * 12 + 79]] = ammo;
														stats[loopIndex * 12 + 79] = (stats[loopIndex * 12 + 79] + 1) % 2;
													}
												}
											}
										}
										else if (stats[ammo * 23 + 159] == 12)
										{
											// Type 12 keeps its points as x,y pairs in the next
											// record from field 160 on, and field 174 holds their
											// count. Each hit removes one point, and the effect is
											// placed at the pair that drops off the end.
											roll = stats[ammo * 23 + 174];
											choice = 0;
											while (choice < roll)
											{
												if (0 < stats[loopIndex * 12 + 70]
														&& rangesOverlap(enemyX + shotData[actionType * 11 + 1],
																shotData[actionType * 11 + 3],
																stats[(ammo + 1) * 23 + 160 + (choice << 1)]
																		+ spriteData[stats[(ammo + 1) * 23 + 159] * 20 + 3],
																spriteData[stats[(ammo + 1) * 23 + 159] * 20 + 5])
														&& rangesOverlap(enemyY + shotData[actionType * 11 + 2],
																shotData[actionType * 11 + 4],
																stats[(ammo + 1) * 23 + 160 + (choice << 1) + 1]
																		+ spriteData[stats[(ammo + 1) * 23 + 159] * 20 + 4],
																spriteData[stats[(ammo + 1) * 23 + 159] * 20 + 6]))
												{
													if (stats[478] * stats[482] * stats[486] == 0)
													{
														freeSlot = 0;
														while (freeSlot < 3 && stats[4 * freeSlot + 478] != 0)
														{
															freeSlot++;
														}
													}
													else
													{
														freeSlot = 0;
													}
													if (shotData[actionType * 11 + 9] == 0)
													{
														stats[loopIndex * 12 + 70] = 0;
													}
													stats[ammo * 23 + 174]--;
													if (flags[7])
													{
														stats[5] += spriteData[stats[(ammo + 1) * 23 + 159] * 20 + 12] * 100;
													}
													updateScore();
													stats[4 * freeSlot + 481] = 55;
													stats[4 * freeSlot + 478] = 2;
													stats[4 * freeSlot + 479] = stats[(ammo + 1) * 23 + 160
															+ (stats[ammo * 23 + 174] << 1)];
													stats[4 * freeSlot + 480] = stats[(ammo + 1) * 23 + 160
															+ (stats[ammo * 23 + 174] << 1) + 1];
													break;
												}
												choice++;
											}
										}
									}
									ammo++;
								}
								if (actionType == 3)
								{
									ammo = 0;
									while (ammo < 3)
									{
										if (0 < stats[ammo * 7 + 457] && stats[ammo * 7 + 458] < 15
												&& rangesOverlap(enemyX + shotData[actionType * 11 + 1],
														shotData[actionType * 11 + 3],
														stats[ammo * 7 + 459] + spriteData[stats[ammo * 7 + 458] * 20 + 14],
														spriteData[stats[ammo * 7 + 458] * 20 + 16])
												&& rangesOverlap(enemyY + shotData[actionType * 11 + 2],
														shotData[actionType * 11 + 4],
														stats[ammo * 7 + 460] + spriteData[stats[ammo * 7 + 458] * 20 + 15],
														spriteData[stats[ammo * 7 + 458] * 20 + 17]))
										{
											// The stored value v identifies its owner. The record
											// is (v - 1) / 2 and the field is 178 or 179 from (v -
											// 1) % 2. For example, v = 3 clears stats[201].
											stats[(stats[ammo * 7 + 457] - 1) / 2 * 23 + 178 + (stats[ammo * 7 + 457] - 1)
													% 2] = 0;
											stats[ammo * 7 + 457] = 0;
											stats[loopIndex * 12 + 70] = 0;
										}
										ammo++;
									}
								}
								// Tiles are 12 pixels wide. Each tile has two bytes in tileAttributes,
								// and the low two bits of the second byte mark it solid. Columns
								// x+8 to x+11 are tested at row y / 12.
								if (actionType == 4 && isInsideMap(enemyX + 8, enemyY) && isInsideMap(enemyX + 11, enemyY)
										&& (0 < (tileAttributes[(tileMap[(enemyX + 8) / 12][enemyY / 12] << 1) + 1] & 0x3)
												|| 0 < (tileAttributes[(tileMap[(enemyX + 9) / 12][enemyY / 12] << 1) + 1] & 0x3)
												|| 0 < (tileAttributes[(tileMap[(enemyX + 10) / 12][enemyY / 12] << 1) + 1] & 0x3)
												|| 0 < (tileAttributes[(tileMap[(enemyX + 11) / 12][enemyY / 12] << 1) + 1] & 0x3)))
								{
									// This snaps y to one pixel above the tile row. For example, y
									// = 50 gives 50 - 2 - 1 = 47, just above row 4, which starts
									// at 48. Setting column to 0 ends the sweep after the
									// decrement below.
									enemyY = enemyY - enemyY % 12 - 1;
									shotRestarted[loopIndex] = 1;
									stats[loopIndex * 12 + 70] = 1;
									stats[loopIndex * 12 + 71] = 5;
									column = 0;
								}
								column--;
							}
						}
						stats[loopIndex * 12 + 74] = enemyX;
						stats[loopIndex * 12 + 75] = enemyY;
						// Types below 5 stop when countOverlaps returns 0 at the new position.
						if (actionType < 5
								&& countOverlaps(stats[loopIndex * 12 + 74], stats[loopIndex * 12 + 75], 20, 40) == 0)
						{
							stats[loopIndex * 12 + 70] = 0;
						}
						switch (actionType)
						{
							case 0: // fall through
							case 1: // fall through
							case 3:
								// The frame is type * 2 plus 0 when facing 1, or plus 1 when
								// facing -1. For example, type 3 facing -1 gives frame 7.
								stats[loopIndex * 12 + 72] = (actionType << 1)
										+ (-stats[loopIndex * 12 + 73] + 1 >> 1);
								break;
							case 2: // fall through
							case 4:
								stats[loopIndex * 12 + 72] = (actionType << 1) + stats[loopIndex * 12 + 70] % 2;
								break;
							case 5: // fall through
							case 6:
								stats[loopIndex * 12 + 72] = 10 + actionType - 5;
								break;
						}
						// The step is reset here and rebuilt from speed times direction on the
						// next tick.
						stats[loopIndex * 12 + 76] = 0;
						stats[loopIndex * 12 + 77] = 0;
					}
					loopIndex++;
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	private void tickTimers() {
		if (!poweringUp) {
			loopIndex = 0;
			while (loopIndex < 3) {
				if (0 < stats[(loopIndex << 2) + 478]) {
					// Slots showing frame 56 or above alternate between 56 and 57 each tick and
					// ask for a vibration.
					if (55 < stats[(loopIndex << 2) + 481]) {
						stats[(loopIndex << 2) + 481] = frameCycle % 2 + 56;
						stats[15] = 1;
						vibrateRequested = true;
					}
					stats[(loopIndex << 2) + 478]--;
				}
				loopIndex++;
			}
		}
	}

    /**
     * Advances one frame by running spawners first, then every occupied slot. Slot fields by
     * offset are: 0 nonzero while occupied; 1 type; 2 flag; 3 state; 4 timer; 5 and 6 x and y; 7
     * facing (1 when the player is to the left); 8 enables checkPlayerHit when above 0; 13 and 14
     * frames, with -1 meaning no second frame; 15 countdown; 16 to 19 per-type values; 20 and 21
     * shot slots; 22 the spawner's field 12.
     */
    private void updateEnemies() {
        // This is computed before the pause check. When stats[20] is 3 or less, some speeds are
        // halved with integer division, so 6 becomes 3, -5 becomes -2 and 4 becomes 2.
        int speedDivisor = stats[20] <= 3 ? 2 : 1;
        if (this.poweringUp) {
            return;
        }
        // This is true on one frame in three, and only that frame may place a random spawn.
        if (frameCycle % 3 == 0) {
            spawnTick = true;
        } else {
            spawnTick = false;
        }
        // No spawner runs while stats[36] is 10 or more.
        if (stats[36] < 10) {
            // Spawner fields are: 0 armed flag, 1 to 4 the area passed to countOverlaps, 5 enemy
            // type, 6 chance or flag, 7 target slot, 8 and 9 position, 10 and 11 range sizes, and
            // 12 a value copied into the entity's field 180.
            for (loopIndex = 0; loopIndex < spawnerCount; loopIndex++) {
                if (spawners[loopIndex * 13] == 1 && 0 < countOverlaps(spawners[(loopIndex * 13) + 1], spawners[(loopIndex * 13) + 2], spawners[(loopIndex * 13) + 3], spawners[(loopIndex * 13) + 4])) {
                    actionType = spawners[(loopIndex * 13) + 7];
                    // A field 7 below 10 names a fixed slot. That spawner fires once and is
                    // disarmed even when the spawn is suppressed. A value of 10 or more means
                    // random spawns into slots 10 to 12, and the spawner stays armed.
                    if (actionType < 10) {
                        // With field 6 equal to 1, a fixed-slot spawn is dropped while stats[20] is
                        // below 4.
                        if (spawners[(loopIndex * 13) + 6] == 1 && stats[20] < 4) {
                            actionType = -1;
                        }
                        spawners[loopIndex * 13] = 0;
                        if (0 <= actionType) {
                            stats[(23 * actionType) + 163] = spawners[(loopIndex * 13) + 8];
                            stats[(23 * actionType) + 164] = spawners[(loopIndex * 13) + 9];
                        }
                    } else {
                        actionType = -1;
                        // A random spawn needs three things. First, a spawn tick. Second, at least
                        // one free slot among 10 to 12: their field 158 sits at 388, 411 and 434,
                        // so a zero product means one is empty. Third, a roll of 0 to 99 below
                        // field 6, which therefore acts as a percentage where 0 never spawns and
                        // 100 always does.
                        if (spawnTick && stats[388] * stats[411] * stats[434] == 0 && abs(random.nextInt() % 100) < spawners[(loopIndex * 13) + 6]) {
                            column = 10;
                            // There is no break, so the highest free slot among 10 to 12 wins. The
                            // product check above guarantees one of them is free, so actionType is
                            // never -1 in placement modes 0, 2, 3 and 4.
                            while (column < 13) {
                                if (stats[(23 * column) + 158] == 0) {
                                    actionType = column;
                                }
                                column++;
                            }
                            // Placement mode comes from the type's byte 1. 0 is near the player, 1
                            // is a group of three, 2 is 90 px to one side, 3 is random inside the
                            // spawner rectangle, and 4 is the spawner point or 100 px to one side.
                            switch (spriteData[(spawners[(loopIndex * 13) + 5] * 20) + 1]) {
                                case 0:
                                    // x lands within 59 px either side of the player, and y lands
                                    // 30 to 69 px above.
                                    stats[(23 * actionType) + 163] = stats[63] + (random.nextInt() % 60);
                                    stats[(23 * actionType) + 164] = (stats[64] - abs(random.nextInt() % 40)) - 30;
                                    break;
                                case 1:
                                    // Group placement only happens when slots 10, 11 and 12 are
                                    // all empty, and it fills all three. x lands 80, 120 and 160
                                    // px right of the player, each jittered by -9 to +9 because
                                    // nextInt() % 10 can be negative.
                                    if (stats[388] + stats[411] + stats[434] == 0) {
                                        choice = spawners[(loopIndex * 13) + 5];
                                        actionType = 10;
                                        while (actionType < 13) {
                                            stats[(23 * actionType) + 163] = ((stats[63] + 80) + ((actionType - 10) * 40)) + (random.nextInt() % 10);
                                            stats[(23 * actionType) + 164] = 45 + (random.nextInt() % 20);
                                            stats[(23 * actionType) + 158] = spriteData[(choice * 20) + 2];
                                            stats[(23 * actionType) + 159] = choice;
                                            stats[(23 * actionType) + 160] = 0;
                                            if (spriteData[(choice * 20) + 9] == 1) {
                                                stats[37] = (stats[37] + 1) % 6;
                                                if (stats[37] == 5) {
                                                    stats[(23 * actionType) + 160] = 1;
                                                }
                                            }
                                            stats[(23 * actionType) + 161] = 0;
                                            stats[(23 * actionType) + 162] = abs(random.nextInt() % 4);
                                            stats[(23 * actionType) + 178] = 0;
                                            stats[(23 * actionType) + 179] = 0;
                                            stats[(23 * actionType) + 172] = -1;
                                            stats[(23 * actionType) + 173] = 0;
                                            stats[(23 * actionType) + 180] = spawners[(loopIndex * 13) + 12];
                                            stats[(23 * actionType) + 166] = 2;
                                            actionType++;
                                        }
                                    }
                                    // This also runs when the group was not placed, so placement
                                    // mode 1 never falls through to the single-slot setup below.
                                    actionType = -1;
                                    break;
                                case 2:
                                    if (random.nextInt() % 2 == 0) {
                                        // This picks one side at random; y lands 5 to 14 px above
                                        // the player.
                                        stats[(23 * actionType) + 163] = stats[63] - 90;
                                    } else {
                                        stats[(23 * actionType) + 163] = stats[63] + 90;
                                    }
                                    stats[(23 * actionType) + 164] = stats[64] - (abs(random.nextInt() % 10) + 5);
                                    break;
                                case 3:
                                    // Positions are drawn inside the spawner's rectangle until
                                    // countOverlaps reports a hit and the spot is outside a 42 px
                                    // band starting 15 px left of the player. Fields 10 and 11
                                    // must be nonzero, since % by zero throws ArithmeticException.
                                    // The loop only ends once a drawn position passes both tests.
                                    do {
                                        stats[(23 * actionType) + 163] = abs(random.nextInt() % spawners[(loopIndex * 13) + 10]) + spawners[(loopIndex * 13) + 8];
                                        stats[(23 * actionType) + 164] = abs(random.nextInt() % spawners[(loopIndex * 13) + 11]) + spawners[(loopIndex * 13) + 9];
                                    } while ((0 >= countOverlaps(stats[(23 * actionType) + 163], stats[(23 * actionType) + 164], spawners[(loopIndex * 13) + 5], spawners[(loopIndex * 13) + 6])) || rangesOverlap(stats[63] - 15, 42, stats[(23 * actionType) + 163], spriteData[(stats[(23 * actionType) + 159] * 20) + 5]));
                                    break;
                                case 4:
                                    // A 1 by 1 range means the exact spawner position; otherwise
                                    // the spawn goes 100 px to either side of the player and 40 px
                                    // above.
                                    if (spawners[(loopIndex * 13) + 10] == 1 && spawners[(loopIndex * 13) + 11] == 1) {
                                        stats[(23 * actionType) + 163] = spawners[(loopIndex * 13) + 8];
                                        stats[(23 * actionType) + 164] = spawners[(loopIndex * 13) + 9];
                                        break;
                                    }
                                    if (random.nextInt() % 2 == 0) {
                                        stats[(23 * actionType) + 163] = stats[63] - 100;
                                    } else {
                                        stats[(23 * actionType) + 163] = stats[63] + 100;
                                    }
                                    stats[(23 * actionType) + 164] = stats[64] - 40;
                                    break;
                                default:
                                    break;
                            }
                            // Clearing the tick lets only one spawner place a random spawn per
                            // tick, even if more spawners are armed and triggered.
                            spawnTick = false;
                        }
                    }
                    if (0 <= actionType) {
                        column = actionType;
                        actionType = spawners[(loopIndex * 13) + 5];
                        // Field 158 starts at the type's byte 2. Since zero marks a free slot, a
                        // type whose byte 2 is 0 is placed but never updated.
                        stats[(23 * column) + 158] = spriteData[(actionType * 20) + 2];
                        stats[(23 * column) + 159] = actionType;
                        stats[(23 * column) + 160] = 0;
                        // stats[37] cycles 0 to 5 across spawns of types whose byte 9 is 1, so
                        // every sixth such spawn gets field 160 set to 1. Group spawns advance the
                        // same counter.
                        if (spriteData[(actionType * 20) + 9] == 1) {
                            stats[37] = (stats[37] + 1) % 6;
                            if (stats[37] == 5) {
                                stats[(23 * column) + 160] = 1;
                            }
                        }
                        stats[(23 * column) + 161] = 0;
                        stats[(23 * column) + 162] = 0;
                        stats[(23 * column) + 178] = 0;
                        stats[(23 * column) + 179] = 0;
                        stats[(23 * column) + 172] = -1;
                        stats[(23 * column) + 173] = 0;
                        stats[(23 * column) + 180] = spawners[(loopIndex * 13) + 12];
                        stats[(23 * column) + 166] = 2;
                        switch (actionType) {
                            case 0:
                                // Types 0 and 4 patrol from 30 px left of the spawner's x to 30 px
                                // right of x plus its width. They start with field 166 at 0, so
                                // checkPlayerHit is not called for them yet.
                                stats[(23 * column) + 174] = spawners[(loopIndex * 13) + 8] - 30;
                                stats[(23 * column) + 175] = (spawners[(loopIndex * 13) + 8] + spawners[(loopIndex * 13) + 10]) + 30;
                                stats[(23 * column) + 176] = 0;
                                stats[(23 * column) + 177] = 0;
                                stats[(23 * column) + 166] = 0;
                                break;
                            case 1:
                                stats[(23 * column) + 174] = -5;
                                stats[(23 * column) + 175] = 0;
                                stats[(23 * column) + 176] = 0;
                                stats[(23 * column) + 177] = 0;
                                // Only random spawns in slots 10 to 12 start type 1 already
                                // moving. Such a spawn turns right when it starts left of the
                                // player. Field 165 is 1 while the speed is negative.
                                if (9 < column) {
                                    stats[(23 * column) + 161] = 1;
                                    if (stats[(23 * column) + 163] + 20 < stats[63] + 6) {
                                        stats[(23 * column) + 174] = -stats[(23 * column) + 174];
                                    }
                                }
                                if (stats[(23 * column) + 174] < 0) {
                                    stats[(23 * column) + 165] = 1;
                                } else {
                                    stats[(23 * column) + 165] = 0;
                                }
                                break;
                            case 2:
                                stats[(23 * column) + 174] = 0;
                                stats[(23 * column) + 175] = 0;
                                stats[(23 * column) + 176] = 0;
                                stats[(23 * column) + 177] = 0;
                                stats[(23 * column) + 165] = 1;
                                break;
                            case 3:
                                stats[(23 * column) + 174] = 0;
                                stats[(23 * column) + 175] = 0;
                                stats[(23 * column) + 176] = 0;
                                stats[(23 * column) + 177] = 0;
                                break;
                            case 4:
                                stats[(23 * column) + 174] = spawners[(loopIndex * 13) + 8] - 30;
                                stats[(23 * column) + 175] = (spawners[(loopIndex * 13) + 8] + spawners[(loopIndex * 13) + 10]) + 30;
                                stats[(23 * column) + 176] = 0;
                                stats[(23 * column) + 177] = 0;
                                // This snaps y to a multiple of 12, for example 100 becomes 96.
                                // Java's % keeps the sign, so a negative y rounds toward zero, for
                                // example -5 becomes 0.
                                stats[(23 * column) + 164] = stats[(23 * column) + 164] - (stats[(23 * column) + 164] % 12);
                                stats[(23 * column) + 166] = 0;
                                break;
                            case 6:
                                if (stats[63] - (stats[(23 * column) + 163] + 14) < 0) {
                                    stats[(23 * column) + 174] = 1;
                                } else {
                                    stats[(23 * column) + 174] = -1;
                                }
                                if (stats[64] - (stats[(23 * column) + 164] + 10) < 0) {
                                    stats[(23 * column) + 175] = 1;
                                } else {
                                    stats[(23 * column) + 175] = -1;
                                }
                                stats[(23 * column) + 176] = 0;
                                stats[(23 * column) + 177] = 0;
                                break;
                            case 7:
                                stats[(23 * column) + 174] = spawners[(loopIndex * 13) + 10];
                                stats[(23 * column) + 175] = spawners[(loopIndex * 13) + 11];
                                stats[(23 * column) + 176] = 0;
                                stats[(23 * column) + 177] = 0;
                                if (stats[63] < stats[(23 * column) + 163] + 14) {
                                    stats[(23 * column) + 165] = 1;
                                } else {
                                    stats[(23 * column) + 165] = 0;
                                }
                                break;
                            case 8:
                                stats[(23 * column) + 174] = 0;
                                stats[(23 * column) + 175] = 0;
                                stats[(23 * column) + 176] = 0;
                                stats[(23 * column) + 177] = 0;
                                break;
                            case 11:
                                if (4 <= stats[20] && spawners[(loopIndex * 13) + 6] == 0) {
                                    stats[(23 * column) + 161] = 1;
                                } else {
                                    stats[(23 * column) + 161] = 0;
                                }
                                stats[(23 * column) + 174] = 0;
                                stats[(23 * column) + 175] = 0;
                                stats[(23 * column) + 176] = 0;
                                stats[(23 * column) + 177] = 0;
                                break;
                            // Type 12 starts with a trail length of 8 in 174, x direction -1 in
                            // 175 and y direction -1 in 176. It also claims slot+1: that slot's
                            // field 158 becomes 0 so the update loop skips it, and its type
                            // becomes 13 so touch checks use type 13's sizes. All eight trail
                            // pairs start at the spawn point. Whatever held slot+1 is overwritten.
                            case 12:
                                stats[(23 * column) + 174] = 8;
                                stats[(23 * column) + 175] = -1;
                                stats[(23 * column) + 176] = -1;
                                stats[(23 * column) + 177] = 0;
                                // The following slot stores the trail positions of this entity.
                                stats[(23 * (column + 1)) + 158] = 0;
                                stats[(23 * (column + 1)) + 159] = actionType + 1;
                                stats[(23 * (column + 1)) + 160] = stats[(23 * column) + 163];
                                stats[(23 * (column + 1)) + 160 + 1] = stats[(23 * column) + 164];
                                stats[(23 * (column + 1)) + 160 + 2] = stats[(23 * column) + 163];
                                stats[(23 * (column + 1)) + 160 + 3] = stats[(23 * column) + 164];
                                stats[(23 * (column + 1)) + 160 + 4] = stats[(23 * column) + 163];
                                stats[(23 * (column + 1)) + 160 + 5] = stats[(23 * column) + 164];
                                stats[(23 * (column + 1)) + 160 + 6] = stats[(23 * column) + 163];
                                stats[(23 * (column + 1)) + 160 + 7] = stats[(23 * column) + 164];
                                stats[(23 * (column + 1)) + 160 + 8] = stats[(23 * column) + 163];
                                stats[(23 * (column + 1)) + 160 + 9] = stats[(23 * column) + 164];
                                stats[(23 * (column + 1)) + 160 + 10] = stats[(23 * column) + 163];
                                stats[(23 * (column + 1)) + 160 + 11] = stats[(23 * column) + 164];
                                stats[(23 * (column + 1)) + 160 + 12] = stats[(23 * column) + 163];
                                stats[(23 * (column + 1)) + 160 + 13] = stats[(23 * column) + 164];
                                stats[(23 * (column + 1)) + 160 + 14] = stats[(23 * column) + 163];
                                stats[(23 * (column + 1)) + 160 + 15] = stats[(23 * column) + 164];
                                break;
                            case 14:
                                stats[(23 * column) + 174] = 0;
                                stats[(23 * column) + 175] = 0;
                                stats[(23 * column) + 176] = 0;
                                stats[(23 * column) + 177] = 0;
                                stats[(23 * column) + 166] = 1;
                                break;
                            case 15:
                                stats[(23 * column) + 174] = 0;
                                stats[(23 * column) + 175] = 0;
                                // Field 176 is type 15's lane index, starting at 3. The steps at
                                // the decision point keep it within 0 to 3.
                                stats[(23 * column) + 176] = 3;
                                stats[(23 * column) + 177] = 0;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        // The loop counter is the static field loopIndex, so anything called from this loop that
        // writes loopIndex changes which slot runs next. Slots whose field 158 is 0 are skipped.
        for (loopIndex = 0; loopIndex < 13; loopIndex++) {
            if (stats[(loopIndex * 23) + 158] != 0) {
                // The timer advances before the behaviour runs, so a state that resets it to 0
                // sees 1 on its next frame.
                stats[(loopIndex * 23) + 162]++;
                // Inner switches leave with "break behavior" rather than a plain break because
                // most outer cases have no break after their inner switch. A plain break would
                // leave only the inner switch and fall through into the next enemy type's code.
                // Type 6 is the exception: its plain breaks end its inner switch and then reach
                // the shared frame assignment at the end of that case.
                behavior: switch (stats[(loopIndex * 23) + 159]) {
                    case 0:
                        switch (stats[(loopIndex * 23) + 161]) {
                            case 0:
                                // Type 0 runs in six-frame phases. During phase 1 field 176 is 1,
                                // which keeps this entity out of the checkPlayerHit call after the
                                // switch. Phase 3 switches to walking.
                                switch (stats[(loopIndex * 23) + 162] / 6) {
                                    case 0:
                                        if (stats[63] < stats[(loopIndex * 23) + 163]) {
                                            stats[(loopIndex * 23) + 165] = 1;
                                        } else {
                                            stats[(loopIndex * 23) + 165] = 0;
                                        }
                                        stats[(loopIndex * 23) + 171] = spriteData[0] + stats[(loopIndex * 23) + 165];
                                        stats[(loopIndex * 23) + 172] = spriteData[0] + 8;
                                        break behavior;
                                    case 1:
                                        stats[(loopIndex * 23) + 171] = spriteData[0] + 2 + stats[(loopIndex * 23) + 165];
                                        stats[(loopIndex * 23) + 172] = spriteData[0] + 8;
                                        stats[(loopIndex * 23) + 166] = 2;
                                        stats[(loopIndex * 23) + 176] = 1;
                                        break behavior;
                                    case 2:
                                        stats[(loopIndex * 23) + 171] = spriteData[0] + 4 + stats[(loopIndex * 23) + 165];
                                        stats[(loopIndex * 23) + 172] = spriteData[0] + 8;
                                        stats[(loopIndex * 23) + 176] = 0;
                                        break behavior;
                                    case 3:
                                        stats[(loopIndex * 23) + 171] = spriteData[0] + 4 + stats[(loopIndex * 23) + 165];
                                        stats[(loopIndex * 23) + 172] = -1;
                                        stats[(loopIndex * 23) + 161] = 1;
                                        stats[(loopIndex * 23) + 162] = 0;
                                        if (stats[63] < stats[(loopIndex * 23) + 163] + 14) {
                                            stats[(loopIndex * 23) + 165] = 1;
                                        } else {
                                            stats[(loopIndex * 23) + 165] = 0;
                                        }
                                        break behavior;
                                    default:
                                        break behavior;
                                }
                            case 1:
                                stats[(loopIndex * 23) + 171] = spriteData[0] + 4 + ((stats[(loopIndex * 23) + 162] % 2) << 1) + stats[(loopIndex * 23) + 165];
                                // (165 * -2) + 1 maps facing 0 to +1 and facing 1 to -1, so this
                                // walks 3 px per frame toward the facing side. The same mapping
                                // recurs throughout.
                                stats[(loopIndex * 23) + 163] = stats[(loopIndex * 23) + 163] + (3 * ((stats[(loopIndex * 23) + 165] * (-2)) + 1));
                                if (stats[(loopIndex * 23) + 163] < stats[(loopIndex * 23) + 174] || stats[(loopIndex * 23) + 175] < stats[(loopIndex * 23) + 163]) {
                                    // Forcing the timer to 100 makes the check below pass on this
                                    // same frame, so the walk ends as soon as x leaves the patrol
                                    // range.
                                    stats[(loopIndex * 23) + 162] = 100;
                                }
                                if (50 < stats[(loopIndex * 23) + 162]) {
                                    stats[(loopIndex * 23) + 161] = 2;
                                    stats[(loopIndex * 23) + 162] = 0;
                                    stats[(loopIndex * 23) + 166] = 0;
                                }
                                break behavior;
                            case 2:
                                switch (stats[(loopIndex * 23) + 162] / 6) {
                                    case 0:
                                        stats[(loopIndex * 23) + 171] = spriteData[0] + 4 + stats[(loopIndex * 23) + 165];
                                        stats[(loopIndex * 23) + 172] = spriteData[0] + 8;
                                        break behavior;
                                    case 1:
                                        stats[(loopIndex * 23) + 171] = spriteData[0] + 2 + stats[(loopIndex * 23) + 165];
                                        stats[(loopIndex * 23) + 172] = spriteData[0] + 8;
                                        break behavior;
                                    case 2:
                                        stats[(loopIndex * 23) + 171] = spriteData[0] + stats[(loopIndex * 23) + 165];
                                        stats[(loopIndex * 23) + 172] = spriteData[0] + 8;
                                        break behavior;
                                    case 3:
                                        stats[(loopIndex * 23) + 171] = spriteData[0] + stats[(loopIndex * 23) + 165];
                                        stats[(loopIndex * 23) + 172] = spriteData[0] + 8;
                                        // The slot is freed at the end of the fourth phase.
                                        stats[(loopIndex * 23) + 158] = 0;
                                        break behavior;
                                    default:
                                        break behavior;
                                }
                            default:
                                break behavior;
                        }
                    case 1:
                        switch (stats[(loopIndex * 23) + 161]) {
                            case 0:
                                stats[(loopIndex * 23) + 171] = spriteData[20] + 4;
                                if (20 < stats[(loopIndex * 23) + 162]) {
                                    stats[(loopIndex * 23) + 162] = 0;
                                    stats[(loopIndex * 23) + 161] = 1;
                                }
                                break behavior;
                            case 1:
                                stats[(loopIndex * 23) + 171] = spriteData[20] + ((stats[(loopIndex * 23) + 162] % 2) << 1) + stats[(loopIndex * 23) + 165];
                                // Speed 174 is -5 or 5, so halving gives 2 px per frame, truncated
                                // toward zero.
                                stats[(loopIndex * 23) + 163] += stats[(loopIndex * 23) + 174] / speedDivisor;
                                stats[(loopIndex * 23) + 164] += clampedDelta(stats[(loopIndex * 23) + 162] - 4
                                        + ((stats[(loopIndex * 23) + 162] / 8 * (7 - stats[(loopIndex * 23) + 162])) << 1), 15) / 5;
                                if (stats[(loopIndex * 23) + 174] < 0) {
                                    // The entity despawns once it is more than 120 px past the
                                    // player in its direction of travel.
                                    if (stats[(loopIndex * 23) + 163] < stats[63] - 120) {
                                        stats[(loopIndex * 23) + 158] = 0;
                                    }
                                } else if (stats[63] + 120 < stats[(loopIndex * 23) + 163]) {
                                    stats[(loopIndex * 23) + 158] = 0;
                                }
                                // The timer wraps at 12, so the vertical pattern repeats every 12
                                // frames.
                                stats[(loopIndex * 23) + 162] = stats[(loopIndex * 23) + 162] % 12;
                                break behavior;
                            default:
                                break behavior;
                        }
                    case 2:
                        switch (stats[(loopIndex * 23) + 161]) {
                            case 0:
                                stats[(loopIndex * 23) + 171] = spriteData[40];
                                if (15 < stats[(loopIndex * 23) + 162]) {
                                    stats[(loopIndex * 23) + 161] = 1;
                                    stats[(loopIndex * 23) + 162] = 0;
                                }
                                break behavior;
                            case 1:
                                stats[(loopIndex * 23) + 171] = spriteData[40] + 1;
                                if (3 < stats[(loopIndex * 23) + 162]) {
                                    // The second shot slot only opens when stats[20] is above 3 and
                                    // the first slot is in use.
                                    enemyY = -1;
                                    if (stats[(loopIndex * 23) + 178] == 0) {
                                        enemyY = 0;
                                    } else if (3 < stats[20] && stats[(loopIndex * 23) + 179] == 0) {
                                        enemyY = 1;
                                    }
                                    if (0 <= enemyY) {
                                        // The shot frame is the type's base frame plus its byte
                                        // 13; spriteData[53] is byte 13 of type 2.
                                        spawnEnemyShot(loopIndex, enemyY, stats[(loopIndex * 23) + 159], spriteData[40] + spriteData[53], 0, 0);
                                    }
                                    stats[(loopIndex * 23) + 161] = 0;
                                    stats[(loopIndex * 23) + 162] = 0;
                                }
                                break behavior;
                            default:
                                break behavior;
                        }
                    case 3:
                        if (stats[63] < stats[(loopIndex * 23) + 163] + 14) {
                            stats[(loopIndex * 23) + 165] = 1;
                        } else {
                            stats[(loopIndex * 23) + 165] = 0;
                        }
                        // The player's y is copied into field 177 only while none of the bits 0x4c
                        // of stats[56] are set.
                        if (0 == (stats[56] & 0x4c)) {
                            stats[(loopIndex * 23) + 177] = stats[64];
                        }
                        switch (stats[(loopIndex * 23) + 161]) {
                            case 0:
                                // This triggers when the player is within 40 px of the entity's
                                // centre (x + 14) and within 12 px vertically.
                                if (abs(stats[63] - stats[(loopIndex * 23) + 163] - 14) <= 40 && abs(stats[64] - stats[(loopIndex * 23) + 164]) <= 12) {
                                    stats[(loopIndex * 23) + 161] = 1;
                                }
                                // Field 158 below 3 goes straight to climbing. 2 * facing - 1
                                // picks the side, so facing 1 gives +1.
                                if (stats[(loopIndex * 23) + 158] < 3) {
                                    stats[(loopIndex * 23) + 174] = (2 * stats[(loopIndex * 23) + 165]) - 1;
                                    stats[(loopIndex * 23) + 161] = 2;
                                }
                                stats[(loopIndex * 23) + 171] = spriteData[60] + 8;
                                break behavior;
                            case 1:
                                roll = abs(random.nextInt() % 100);
                                // Field 176 is 0 on the ground and 1 after a climb. On the ground:
                                // 60% climb, 20% hop the other way (175 = 77 means no vertical
                                // motion), 20% shoot. When raised: 60% arc with vertical speed 5
                                // (rolls 50 to 59 use 77 instead), 20% drop, 20% shoot.
                                if (stats[(loopIndex * 23) + 176] == 0) {
                                    if (roll < 60) {
                                        stats[(loopIndex * 23) + 174] = (2 * stats[(loopIndex * 23) + 165]) - 1;
                                        stats[(loopIndex * 23) + 161] = 2;
                                    } else if (roll < 80) {
                                        stats[(loopIndex * 23) + 174] = 1 - (2 * stats[(loopIndex * 23) + 165]);
                                        stats[(loopIndex * 23) + 163] += stats[(loopIndex * 23) + 174] * 6;
                                        stats[(loopIndex * 23) + 175] = 77;
                                        stats[(loopIndex * 23) + 161] = 4;
                                    } else {
                                        stats[(loopIndex * 23) + 161] = 5;
                                    }
                                } else if (roll < 60) {
                                    stats[(loopIndex * 23) + 174] = 1 - (2 * stats[(loopIndex * 23) + 165]);
                                    stats[(loopIndex * 23) + 175] = 5;
                                    stats[(loopIndex * 23) + 163] += stats[(loopIndex * 23) + 174] * 6;
                                    if (50 <= roll) {
                                        stats[(loopIndex * 23) + 175] = 77;
                                    }
                                    stats[(loopIndex * 23) + 161] = 4;
                                } else if (roll < 80) {
                                    stats[(loopIndex * 23) + 161] = 3;
                                } else {
                                    stats[(loopIndex * 23) + 161] = 5;
                                }
                                stats[(loopIndex * 23) + 162] = 0;
                                // (1 - 176) << 2 adds 4 to the frame on the ground and 0 when
                                // raised.
                                stats[(loopIndex * 23) + 171] = spriteData[60] + ((-stats[(loopIndex * 23) + 176] + 1) << 2)
                                        + ((stats[(loopIndex * 23) + 162] % 2) << 1) + stats[(loopIndex * 23) + 165];
                                break behavior;
                            case 2:
                                // The entity moves until its centre is 50 px from the player on
                                // the side given by 174, within 5 px. For example, with the player
                                // at 200 and the centre at 152 the distance is 48, and |50 - 48| =
                                // 2 counts as arrived. Meanwhile it rises 12 px per frame until it
                                // is 48 px above the y tracked in 177.
                                if (5 < abs(50 - abs((stats[(loopIndex * 23) + 163] + 14) - stats[63]))) {
                                    if (stats[(loopIndex * 23) + 163] + 14 < stats[63] + (50 * stats[(loopIndex * 23) + 174])) {
                                        stats[(loopIndex * 23) + 163] += 6;
                                    } else {
                                        stats[(loopIndex * 23) + 163] -= 6;
                                    }
                                    if (stats[(loopIndex * 23) + 177] - stats[(loopIndex * 23) + 164] < 48) {
                                        stats[(loopIndex * 23) + 164] -= 12;
                                    }
                                } else if (stats[(loopIndex * 23) + 177] - stats[(loopIndex * 23) + 164] < 48) {
                                    stats[(loopIndex * 23) + 164] -= 12;
                                } else {
                                    stats[(loopIndex * 23) + 176] = 1;
                                    stats[(loopIndex * 23) + 161] = 1;
                                }
                                stats[(loopIndex * 23) + 171] = spriteData[60] + ((stats[(loopIndex * 23) + 162] % 2) << 1) + stats[(loopIndex * 23) + 165];
                                break behavior;
                            case 3:
                                // The entity drops 12 px per frame and snaps onto 177 when less
                                // than 12 px remain, so it never ends below it.
                                if (stats[(loopIndex * 23) + 164] < stats[(loopIndex * 23) + 177]) {
                                    if (stats[(loopIndex * 23) + 177] - stats[(loopIndex * 23) + 164] < 12) {
                                        stats[(loopIndex * 23) + 164] = stats[(loopIndex * 23) + 177];
                                    } else {
                                        stats[(loopIndex * 23) + 164] += 12;
                                    }
                                } else {
                                    stats[(loopIndex * 23) + 176] = 0;
                                    stats[(loopIndex * 23) + 161] = 1;
                                }
                                stats[(loopIndex * 23) + 171] = spriteData[60] + ((stats[(loopIndex * 23) + 162] % 2) << 1) + stats[(loopIndex * 23) + 165];
                                break behavior;
                            case 4:
                                if (stats[(loopIndex * 23) + 162] < 10 || 5 < abs(50 - abs((stats[(loopIndex * 23) + 163] + 14) - stats[63]))) {
                                    if (stats[(loopIndex * 23) + 163] + 14 < stats[63] + (50 * stats[(loopIndex * 23) + 174])) {
                                        stats[(loopIndex * 23) + 163] += 6;
                                    } else {
                                        stats[(loopIndex * 23) + 163] -= 6;
                                    }
                                    // Vertical speed 175 counts down from 5 to -5, one step per
                                    // frame. 77 skips the vertical step and is never decremented.
                                    // The state ends only after at least 10 frames, on arrival,
                                    // once the speed is below -5 or is 77.
                                    if (stats[(loopIndex * 23) + 175] != 77 && -5 <= stats[(loopIndex * 23) + 175]) {
                                        stats[(loopIndex * 23) + 164] += clampedDelta(stats[(loopIndex * 23) + 175], 5);
                                        stats[(loopIndex * 23) + 175]--;
                                    }
                                } else if (stats[(loopIndex * 23) + 175] != 77 && -5 <= stats[(loopIndex * 23) + 175]) {
                                    stats[(loopIndex * 23) + 164] += clampedDelta(stats[(loopIndex * 23) + 175], 10);
                                    stats[(loopIndex * 23) + 175]--;
                                } else {
                                    stats[(loopIndex * 23) + 161] = 1;
                                }
                                stats[(loopIndex * 23) + 171] = spriteData[60] + ((-stats[(loopIndex * 23) + 176] + 1) << 2)
                                        + ((stats[(loopIndex * 23) + 162] % 2) << 1) + stats[(loopIndex * 23) + 165];
                                break behavior;
                            case 5:
                                stats[(loopIndex * 23) + 171] = spriteData[60] + stats[(loopIndex * 23) + 165];
                                if (3 < stats[(loopIndex * 23) + 162]) {
                                    enemyY = -1;
                                    if (stats[(loopIndex * 23) + 178] == 0) {
                                        enemyY = 0;
                                    } else if (3 < stats[20] && stats[(loopIndex * 23) + 179] == 0) {
                                        enemyY = 1;
                                    }
                                    if (0 <= enemyY) {
                                        spawnEnemyShot(loopIndex, enemyY, stats[(loopIndex * 23) + 159], spriteData[60] + spriteData[73], 0, 0);
                                    }
                                    stats[(loopIndex * 23) + 161] = 1;
                                }
                                break behavior;
                            default:
                                break behavior;
                        }
                    case 4:
                        switch (stats[(loopIndex * 23) + 161]) {
                            case 0:
                                stats[(loopIndex * 23) + 171] = spriteData[80] + 4;
                                if (10 < stats[(loopIndex * 23) + 162]) {
                                    stats[(loopIndex * 23) + 161] = 1;
                                    stats[(loopIndex * 23) + 166] = 2;
                                    if (stats[63] < stats[(loopIndex * 23) + 163] + 14) {
                                        stats[(loopIndex * 23) + 165] = 1;
                                    } else {
                                        stats[(loopIndex * 23) + 165] = 0;
                                    }
                                }
                                break behavior;
                            case 1:
                                // The entity walks 6 px per frame toward the facing side, or 3
                                // when halved.
                                stats[(loopIndex * 23) + 163] += ((stats[(loopIndex * 23) + 165] * (-2)) + 1) * 6 / speedDivisor;
                                if (stats[(loopIndex * 23) + 174] < stats[(loopIndex * 23) + 163] && stats[(loopIndex * 23) + 163] < stats[(loopIndex * 23) + 175]) {
                                    roll = abs(random.nextInt() % 100);
                                    // Inside the patrol range, rolls 0 to 7 (8%) start a leap and
                                    // rolls 8 and 9 (2%) stop to shoot. The timer resets on every
                                    // frame spent inside the range.
                                    if (roll < 8) {
                                        if (stats[64] < stats[(loopIndex * 23) + 164] + 10) {
                                            // Field 176 first holds the vertical direction toward
                                            // the player, flipped 30% of the time, and picks state
                                            // 2 (y grows) or state 3 (y shrinks). It is then
                                            // overwritten with the facing held during the leap.
                                            stats[(loopIndex * 23) + 176] = -1;
                                        } else {
                                            stats[(loopIndex * 23) + 176] = 1;
                                        }
                                        roll = abs(random.nextInt() % 100);
                                        if (roll < 30) {
                                            stats[(loopIndex * 23) + 176] = -stats[(loopIndex * 23) + 176];
                                        }
                                        // 177 counts from 3 down to -2, so a leap lasts six
                                        // frames, and facing flips when it reaches 0.
                                        stats[(loopIndex * 23) + 177] = 3;
                                        if (stats[(loopIndex * 23) + 176] == 1) {
                                            stats[(loopIndex * 23) + 161] = 2;
                                        } else {
                                            stats[(loopIndex * 23) + 161] = 3;
                                        }
                                        stats[(loopIndex * 23) + 176] = stats[(loopIndex * 23) + 165];
                                    } else if (roll < 10) {
                                        if (stats[63] < stats[(loopIndex * 23) + 163] + 14) {
                                            stats[(loopIndex * 23) + 165] = 1;
                                        } else {
                                            stats[(loopIndex * 23) + 165] = 0;
                                        }
                                        stats[(loopIndex * 23) + 161] = 4;
                                    }
                                    stats[(loopIndex * 23) + 162] = 0;
                                }
                                if (stats[(loopIndex * 23) + 165] == 1) {
                                    if (stats[(loopIndex * 23) + 163] < stats[63] - 120) {
                                        stats[(loopIndex * 23) + 158] = 0;
                                    }
                                } else if (stats[63] + 120 < stats[(loopIndex * 23) + 163]) {
                                    stats[(loopIndex * 23) + 158] = 0;
                                }
                                stats[(loopIndex * 23) + 171] = spriteData[80] + stats[(loopIndex * 23) + 165];
                                break behavior;
                            case 2:
                            case 3:
                                if (stats[(loopIndex * 23) + 177] == 3) {
                                    stats[(loopIndex * 23) + 163] += ((clampedDelta(stats[(loopIndex * 23) + 177] - 1, 3) * ((stats[(loopIndex * 23) + 176] * (-2)) + 1)) << 1) / speedDivisor;
                                } else {
                                    stats[(loopIndex * 23) + 163] += ((clampedDelta(stats[(loopIndex * 23) + 177], 3) * ((stats[(loopIndex * 23) + 176] * (-2)) + 1)) << 1) / speedDivisor;
                                }
                                if (stats[(loopIndex * 23) + 161] == 2) {
                                    stats[(loopIndex * 23) + 164] += 2;
                                } else {
                                    stats[(loopIndex * 23) + 164] -= 2;
                                }
                                if (stats[(loopIndex * 23) + 177] == 0) {
                                    stats[(loopIndex * 23) + 165] = -(stats[(loopIndex * 23) + 165] - 1);
                                }
                                if (stats[(loopIndex * 23) + 177] <= -2) {
                                    stats[(loopIndex * 23) + 161] = 1;
                                } else {
                                    stats[(loopIndex * 23) + 177]--;
                                }
                                stats[(loopIndex * 23) + 171] = spriteData[80] + stats[(loopIndex * 23) + 165] + 2;
                                break behavior;
                            case 4:
                                // This acts only on frame 10, where the 3 < timer check inside is
                                // always true. 176 and 177 become dx and dy from the centre (x +
                                // 14, y + 10) to the player. If dy >= 0 and dy > dx, compared as
                                // signed values, the shot is passed (0, 8); otherwise it is passed
                                // ±8 sideways.
                                if (10 == stats[(loopIndex * 23) + 162]) {
                                    stats[(loopIndex * 23) + 176] = (stats[63] - stats[(loopIndex * 23) + 163]) - 14;
                                    stats[(loopIndex * 23) + 177] = (stats[64] - stats[(loopIndex * 23) + 164]) - 10;
                                    if (stats[(loopIndex * 23) + 177] >= 0 && stats[(loopIndex * 23) + 177] > stats[(loopIndex * 23) + 176]) {
                                        if (3 < stats[(loopIndex * 23) + 162]) {
                                            enemyY = -1;
                                            if (stats[(loopIndex * 23) + 178] == 0) {
                                                enemyY = 0;
                                            } else if (3 < stats[20] && stats[(loopIndex * 23) + 179] == 0) {
                                                enemyY = 1;
                                            }
                                            if (0 <= enemyY) {
                                                spawnEnemyShot(loopIndex, enemyY, stats[(loopIndex * 23) + 159], spriteData[80] + 7, 0, 8);
                                            }
                                        }
                                    } else if (3 < stats[(loopIndex * 23) + 162]) {
                                        enemyY = -1;
                                        if (stats[(loopIndex * 23) + 178] == 0) {
                                            enemyY = 0;
                                        } else if (3 < stats[20] && stats[(loopIndex * 23) + 179] == 0) {
                                            enemyY = 1;
                                        }
                                        if (0 <= enemyY) {
                                            spawnEnemyShot(loopIndex, enemyY, stats[(loopIndex * 23) + 159], spriteData[80] + stats[(loopIndex * 23) + 165] + 5,
                                                    ((stats[(loopIndex * 23) + 165] * (-2)) + 1) << 3, 0);
                                        }
                                    }
                                }
                                if (15 < stats[(loopIndex * 23) + 162]) {
                                    stats[(loopIndex * 23) + 161] = 1;
                                }
                                stats[(loopIndex * 23) + 171] = spriteData[80] + stats[(loopIndex * 23) + 165];
                                break behavior;
                            default:
                                break behavior;
                        }
                    case 5:
                        // The timer wraps at 16. Type 5 always moves left, 4 px per frame or 2
                        // when halved, and is removed 120 px left of the player.
                        stats[(loopIndex * 23) + 162] = stats[(loopIndex * 23) + 162] % 16;
                        stats[(loopIndex * 23) + 163] -= 4 / speedDivisor;
                        stats[(loopIndex * 23) + 164] += clampedDelta(-4 + stats[(loopIndex * 23) + 162]
                                + ((stats[(loopIndex * 23) + 162] / 9 * (-stats[(loopIndex * 23) + 162] % 8)) << 1), 10);
                        stats[(loopIndex * 23) + 171] = spriteData[100];
                        if (stats[(loopIndex * 23) + 163] < stats[63] - 120) {
                            stats[(loopIndex * 23) + 158] = 0;
                        }
                        break;
                    case 6:
                        switch (stats[(loopIndex * 23) + 161]) {
                            case 0:
                                // After two passes, counted in 177, the entity stops seeking and
                                // is removed once countOverlaps with a 40 by 40 area returns 0.
                                // Before that it stops when the player's offset from its centre is
                                // -50 to -40 or 40 to 50. It uses 174 = -1 for offsets below -50
                                // or from 0 to 39, and +1 for -39 to -1 or above 50.
                                if (stats[(loopIndex * 23) + 177] < 2) {
                                    stats[(loopIndex * 23) + 174] = 0;
                                    if (stats[63] - (stats[(loopIndex * 23) + 163] + 14) < -50 || (0 <= stats[63] - (stats[(loopIndex * 23) + 163] + 14) && stats[63] - (stats[(loopIndex * 23) + 163] + 14) < 40)) {
                                        stats[(loopIndex * 23) + 174] = -1;
                                    }
                                    if ((-40 < stats[63] - (stats[(loopIndex * 23) + 163] + 14) && stats[63] - (stats[(loopIndex * 23) + 163] + 14) < 0) || 50 < stats[63] - (stats[(loopIndex * 23) + 163] + 14)) {
                                        stats[(loopIndex * 23) + 174] = 1;
                                    }
                                    if (stats[(loopIndex * 23) + 174] == 0) {
                                        stats[(loopIndex * 23) + 162] = 0;
                                        stats[(loopIndex * 23) + 161] = 1;
                                    }
                                } else if (countOverlaps(stats[(loopIndex * 23) + 163], stats[(loopIndex * 23) + 164], 40, 40) == 0) {
                                    stats[(loopIndex * 23) + 158] = 0;
                                }
                                stats[(loopIndex * 23) + 163] += stats[(loopIndex * 23) + 174] * 6;
                                break;
                            case 1:
                                // For the first 9 frames y shrinks by 1 px per frame. After that y
                                // grows by 8 px per frame until the entity overlaps the player's
                                // band or 30 frames pass.
                                if (stats[(loopIndex * 23) + 162] < 10) {
                                    stats[(loopIndex * 23) + 164]--;
                                    break;
                                }
                                if (rangesOverlap(stats[64] - 20, 20, stats[(loopIndex * 23) + 164] + spriteData[144], spriteData[146]) || 30 < stats[(loopIndex * 23) + 162]) {
                                    if (stats[63] - (stats[(loopIndex * 23) + 163] + 14) < 0) {
                                        stats[(loopIndex * 23) + 174] = -1;
                                    } else {
                                        stats[(loopIndex * 23) + 174] = 1;
                                    }
                                    stats[(loopIndex * 23) + 175] = 0;
                                    stats[(loopIndex * 23) + 176] = 0;
                                    stats[(loopIndex * 23) + 162] = 0;
                                    stats[(loopIndex * 23) + 161] = 2;
                                }
                                stats[(loopIndex * 23) + 164] += 8;
                                break;
                            case 2:
                                stats[(loopIndex * 23) + 163] += stats[(loopIndex * 23) + 174] * 6;
                                // The swoop moves 6 px per frame sideways while the vertical step
                                // 5 - timer starts positive and turns negative. A pass ends once y
                                // + 10 is more than 50 px less than the player's y, and 177 counts
                                // it.
                                stats[(loopIndex * 23) + 164] += clampedDelta(5 - stats[(loopIndex * 23) + 162], 4);
                                if (stats[(loopIndex * 23) + 164] + 10 - stats[64] < -50) {
                                    stats[(loopIndex * 23) + 177]++;
                                    stats[(loopIndex * 23) + 162] = 0;
                                    stats[(loopIndex * 23) + 161] = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        stats[(loopIndex * 23) + 171] = spriteData[120];
                        break;
                    case 7:
                        // While field 173 is positive (it counts down at the end of each frame),
                        // type 7 only turns to the player and toggles its timer between 0 and 1.
                        // Frame +6 is kept if it is already showing.
                        if (0 < stats[(loopIndex * 23) + 173]) {
                            if (stats[63] < stats[(loopIndex * 23) + 163] + 14) {
                                stats[(loopIndex * 23) + 165] = 1;
                            } else {
                                stats[(loopIndex * 23) + 165] = 0;
                            }
                            if (stats[(loopIndex * 23) + 171] != spriteData[140] + 6) {
                                stats[(loopIndex * 23) + 171] = spriteData[140] + stats[(loopIndex * 23) + 165];
                            }
                            stats[(loopIndex * 23) + 162] = (stats[(loopIndex * 23) + 162] + 1) % 2;
                            break;
                        }
                        switch (stats[(loopIndex * 23) + 161]) {
                            case 0:
                                stats[(loopIndex * 23) + 171] = spriteData[140] + stats[(loopIndex * 23) + 165] + (((stats[(loopIndex * 23) + 162] % 4) / 2) << 1);
                                // The entity steps 2 px on even timer values only. Later tests
                                // override earlier ones: it pauses at the range edge or after 35
                                // frames, charges when the player is in its vertical band and
                                // within 30 px, and shoots downward when they overlap horizontally
                                // with the player less than 70 px below.
                                if (stats[(loopIndex * 23) + 162] % 2 == 0) {
                                    stats[(loopIndex * 23) + 163] += 2 * ((stats[(loopIndex * 23) + 165] * (-2)) + 1);
                                    enemyX = stats[(loopIndex * 23) + 163] + (2 * ((stats[(loopIndex * 23) + 165] * (-2)) + 1));
                                    if (enemyX < stats[(loopIndex * 23) + 174] || stats[(loopIndex * 23) + 175] < enemyX || 35 < stats[(loopIndex * 23) + 162]) {
                                        stats[(loopIndex * 23) + 161] = 1;
                                        stats[(loopIndex * 23) + 162] = 0;
                                    }
                                    if (rangesOverlap(stats[64] - 20, 20, stats[(loopIndex * 23) + 164] + spriteData[144] - 30, spriteData[146] + 30) && abs(stats[63] - (stats[(loopIndex * 23) + 163] + 14)) < 30) {
                                        stats[(loopIndex * 23) + 161] = 2;
                                        stats[(loopIndex * 23) + 162] = 0;
                                    }
                                    if (rangesOverlap(stats[63] + 1, 10, stats[(loopIndex * 23) + 163] + spriteData[143], spriteData[(stats[(loopIndex * 23) + 159] * 20) + 5]) && stats[(loopIndex * 23) + 164] < stats[64] && stats[64] - stats[(loopIndex * 23) + 164] < 70) {
                                        stats[(loopIndex * 23) + 161] = 4;
                                        stats[(loopIndex * 23) + 162] = 0;
                                    }
                                }
                                break behavior;
                            case 1:
                                stats[(loopIndex * 23) + 171] = spriteData[140] + 6;
                                if (rangesOverlap(stats[63] + 1, 10, stats[(loopIndex * 23) + 163] + spriteData[143], spriteData[(stats[(loopIndex * 23) + 159] * 20) + 5]) && stats[(loopIndex * 23) + 164] < stats[64]) {
                                    stats[(loopIndex * 23) + 162] = 0;
                                    break behavior;
                                }
                                // After 5 idle frames it turns if the next step would leave the
                                // range 174 to 175, and otherwise turns 5% of the time.
                                if (5 < stats[(loopIndex * 23) + 162]) {
                                    enemyX = stats[(loopIndex * 23) + 163] + (stats[(loopIndex * 23) + 165] * (-2)) + 1;
                                    if (enemyX >= stats[(loopIndex * 23) + 174] && stats[(loopIndex * 23) + 175] >= enemyX) {
                                        roll = abs(random.nextInt() % 100);
                                        if (roll < 5) {
                                            stats[(loopIndex * 23) + 165] = -(stats[(loopIndex * 23) + 165] - 1);
                                        }
                                    } else {
                                        stats[(loopIndex * 23) + 165] = -(stats[(loopIndex * 23) + 165] - 1);
                                    }
                                    stats[(loopIndex * 23) + 161] = 0;
                                    if (rangesOverlap(stats[64] - 20, 20, stats[(loopIndex * 23) + 164] + spriteData[144] - 30, spriteData[(stats[(loopIndex * 23) + 159] * 20) + 6] + 30)) {
                                        stats[(loopIndex * 23) + 161] = 2;
                                        stats[(loopIndex * 23) + 162] = 0;
                                    }
                                }
                                break behavior;
                            case 2:
                                if (stats[(loopIndex * 23) + 162] < 5) {
                                    if (stats[63] < stats[(loopIndex * 23) + 163] + 14) {
                                        stats[(loopIndex * 23) + 165] = 1;
                                    } else {
                                        stats[(loopIndex * 23) + 165] = 0;
                                    }
                                }
                                stats[(loopIndex * 23) + 171] = spriteData[140] + stats[(loopIndex * 23) + 165] + ((stats[(loopIndex * 23) + 162] % 2) << 1);
                                enemyX = stats[(loopIndex * 23) + 163] + (3 * ((stats[(loopIndex * 23) + 165] * (-2)) + 1));
                                // A charge moves 3 px per frame, clamped to the range 174 to 175.
                                // After 10 frames it shoots; losing the player ends the charge.
                                if (enemyX < stats[(loopIndex * 23) + 174]) {
                                    stats[(loopIndex * 23) + 163] = stats[(loopIndex * 23) + 174];
                                } else if (stats[(loopIndex * 23) + 175] < enemyX) {
                                    stats[(loopIndex * 23) + 163] = stats[(loopIndex * 23) + 175];
                                } else {
                                    stats[(loopIndex * 23) + 163] = enemyX;
                                }
                                if (10 < stats[(loopIndex * 23) + 162]) {
                                    stats[(loopIndex * 23) + 161] = 3;
                                    stats[(loopIndex * 23) + 162] = 0;
                                }
                                if (!rangesOverlap(stats[64] - 20, 20, stats[(loopIndex * 23) + 164] + spriteData[144] - 30, spriteData[146] + 30) || 30 < abs(stats[63] - (stats[(loopIndex * 23) + 163] + 14))) {
                                    stats[(loopIndex * 23) + 161] = 0;
                                    stats[(loopIndex * 23) + 162] = 0;
                                }
                                break behavior;
                            case 3:
                                stats[(loopIndex * 23) + 171] = (spriteData[140] + 4) + stats[(loopIndex * 23) + 165];
                                if (3 < stats[(loopIndex * 23) + 162]) {
                                    enemyY = -1;
                                    if (stats[(loopIndex * 23) + 178] == 0) {
                                        enemyY = 0;
                                    } else if (3 < stats[20] && stats[(loopIndex * 23) + 179] == 0) {
                                        enemyY = 1;
                                    }
                                    if (0 <= enemyY) {
                                        spawnEnemyShot(loopIndex, enemyY, stats[(loopIndex * 23) + 159], spriteData[140] + 7, ((stats[(loopIndex * 23) + 165] * (-2)) + 1) << 3, 0);
                                    }
                                    stats[(loopIndex * 23) + 161] = 2;
                                    stats[(loopIndex * 23) + 162] = 0;
                                }
                                break behavior;
                            case 4:
                                stats[(loopIndex * 23) + 171] = spriteData[140] + 6;
                                if (3 < stats[(loopIndex * 23) + 162]) {
                                    enemyY = -1;
                                    if (stats[(loopIndex * 23) + 178] == 0) {
                                        enemyY = 0;
                                    } else if (3 < stats[20] && stats[(loopIndex * 23) + 179] == 0) {
                                        enemyY = 1;
                                    }
                                    if (0 <= enemyY) {
                                        spawnEnemyShot(loopIndex, enemyY, stats[(loopIndex * 23) + 159], spriteData[140] + 7, 0, 8);
                                    }
                                    stats[(loopIndex * 23) + 161] = 1;
                                    stats[(loopIndex * 23) + 162] = 0;
                                }
                                break behavior;
                            default:
                                break behavior;
                        }
                    case 8:
                    case 9:
                    case 10:
                        enemyType = stats[(loopIndex * 23) + 159];
                        // Decisions use enemyType, which was read before these lines change field
                        // 159. A type change therefore acts next frame, and the frame set at the
                        // end still uses the old type.
                        if (enemyType == 8 && rangesOverlap(stats[64] - 20, 20, stats[(loopIndex * 23) + 164] + spriteData[144] - 30, spriteData[146] + 30) && abs(stats[63] - (stats[(loopIndex * 23) + 163] + 14)) < 30) {
                            if (stats[63] < stats[(loopIndex * 23) + 163] + 14) {
                                stats[(loopIndex * 23) + 165] = 1;
                            } else {
                                stats[(loopIndex * 23) + 165] = 0;
                            }
                            stats[(loopIndex * 23) + 159] = 10;
                            // Type 10 is a hop where 175 is the vertical speed, rising by one per
                            // frame from -4 to 4. The entity then becomes type 9, which hops again
                            // after 5 frames.
                            stats[(loopIndex * 23) + 175] = -4;
                        }
                        if (enemyType == 9) {
                            if (stats[63] < stats[(loopIndex * 23) + 163] + 14) {
                                stats[(loopIndex * 23) + 165] = 1;
                            } else {
                                stats[(loopIndex * 23) + 165] = 0;
                            }
                            if (5 < stats[(loopIndex * 23) + 162]) {
                                stats[(loopIndex * 23) + 159] = 10;
                                stats[(loopIndex * 23) + 175] = -4;
                            }
                        }
                        if (enemyType == 10) {
                            // This moves 6 px per frame toward the facing side and is never
                            // halved.
                            stats[(loopIndex * 23) + 163] += ((stats[(loopIndex * 23) + 165] * (-2)) + 1) * 6;
                            stats[(loopIndex * 23) + 164] += clampedDelta(stats[(loopIndex * 23) + 175], 10);
                            if (stats[(loopIndex * 23) + 175] < 4) {
                                stats[(loopIndex * 23) + 175]++;
                            } else {
                                stats[(loopIndex * 23) + 159] = 9;
                                stats[(loopIndex * 23) + 162] = 0;
                            }
                        }
                        stats[(loopIndex * 23) + 171] = spriteData[enemyType * 20];
                        break;
                    case 11:
                        switch (stats[(loopIndex * 23) + 161]) {
                            case 0:
                            case 1:
                                if (stats[63] < stats[(loopIndex * 23) + 163] + 14) {
                                    stats[(loopIndex * 23) + 165] = 1;
                                } else {
                                    stats[(loopIndex * 23) + 165] = 0;
                                }
                                stats[(loopIndex * 23) + 171] = spriteData[220] + stats[(loopIndex * 23) + 165] + 2;
                                stats[(loopIndex * 23) + 172] = spriteData[220] + 4;
                                if (5 < stats[(loopIndex * 23) + 162]) {
                                    if (stats[(loopIndex * 23) + 161] == 1) {
                                        // A decision made in state 1 always jumps, with a
                                        // horizontal step of -20 px per frame.
                                        stats[(loopIndex * 23) + 174] = -20;
                                        stats[(loopIndex * 23) + 175] = -3;
                                        stats[(loopIndex * 23) + 161] = 3;
                                    } else {
                                        if (random.nextInt() % 2 == 0) {
                                            stats[(loopIndex * 23) + 174] = 4;
                                        } else {
                                            stats[(loopIndex * 23) + 174] = 6;
                                        }
                                        if (stats[(loopIndex * 23) + 165] == 1) {
                                            stats[(loopIndex * 23) + 174] = -stats[(loopIndex * 23) + 174];
                                        }
                                        // nextInt() % 5 ranges from -4 to 4, so == 4 comes up
                                        // about one draw in ten, not one in five. When it does,
                                        // the walk direction is reversed.
                                        if (random.nextInt() % 5 == 4) {
                                            stats[(loopIndex * 23) + 174] = -stats[(loopIndex * 23) + 174];
                                        }
                                        stats[(loopIndex * 23) + 175] = -3;
                                        // Rolls give 50% walk (state 2), 10% jump (state 3, with
                                        // no horizontal step when facing 0) and 40% shoot (state
                                        // 4).
                                        roll = abs(random.nextInt() % 100);
                                        if (roll < 50) {
                                            stats[(loopIndex * 23) + 161] = 2;
                                        } else if (roll < 60) {
                                            if (stats[(loopIndex * 23) + 165] == 0) {
                                                stats[(loopIndex * 23) + 174] = 0;
                                            }
                                            stats[(loopIndex * 23) + 161] = 3;
                                        } else {
                                            stats[(loopIndex * 23) + 161] = 4;
                                        }
                                        stats[(loopIndex * 23) + 162] = 0;
                                    }
                                }
                                break behavior;
                            case 2:
                                stats[(loopIndex * 23) + 163] += stats[(loopIndex * 23) + 174];
                                stats[(loopIndex * 23) + 172] = spriteData[220] + (stats[(loopIndex * 23) + 162] % 2) + 5;
                                if (5 < stats[(loopIndex * 23) + 162]) {
                                    stats[(loopIndex * 23) + 161] = 0;
                                }
                                break behavior;
                            case 3:
                                stats[(loopIndex * 23) + 163] += stats[(loopIndex * 23) + 174];
                                stats[(loopIndex * 23) + 164] += clampedDelta(stats[(loopIndex * 23) + 175], 10);
                                // Vertical speed climbs from -3 to 4 over seven frames. A timer of
                                // 5 lets state 0 decide again on the next frame.
                                stats[(loopIndex * 23) + 175]++;
                                stats[(loopIndex * 23) + 172] = spriteData[220] + 7;
                                if (stats[(loopIndex * 23) + 175] == 4) {
                                    stats[(loopIndex * 23) + 161] = 0;
                                    stats[(loopIndex * 23) + 162] = 5;
                                }
                                break behavior;
                            case 4:
                                stats[(loopIndex * 23) + 171] = spriteData[220] + stats[(loopIndex * 23) + 165];
                                stats[(loopIndex * 23) + 172] = spriteData[220] + 4;
                                if (5 < stats[(loopIndex * 23) + 162]) {
                                    stats[(loopIndex * 23) + 162] = 0;
                                    stats[(loopIndex * 23) + 161] = 0;
                                    enemyY = -1;
                                    if (stats[(loopIndex * 23) + 178] == 0) {
                                        enemyY = 0;
                                    } else if (stats[(loopIndex * 23) + 179] == 0) {
                                        enemyY = 1;
                                    }
                                    if (0 <= enemyY) {
                                        spawnEnemyShot(loopIndex, enemyY, stats[(loopIndex * 23) + 159], spriteData[220] + spriteData[233], ((stats[(loopIndex * 23) + 165] * (-2)) + 1) * 6, 0);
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
                        stats[(loopIndex * 23) + 162] = stats[(loopIndex * 23) + 162] % 40;
                        if (80 < stats[63] - (stats[(loopIndex * 23) + 163] + 14)) {
                            stats[(loopIndex * 23) + 175] = 1;
                        }
                        if (80 < (stats[(loopIndex * 23) + 163] + 14) - stats[63]) {
                            stats[(loopIndex * 23) + 175] = -1;
                        }
                        if (70 < stats[64] - (stats[(loopIndex * 23) + 164] - 10)) {
                            stats[(loopIndex * 23) + 176] = 1;
                        }
                        if (40 < (stats[(loopIndex * 23) + 164] - 10) - stats[64]) {
                            stats[(loopIndex * 23) + 176] = -1;
                        }
                        if (stats[(loopIndex * 23) + 175] < 0) {
                            stats[(loopIndex * 23) + 165] = 1;
                        } else {
                            stats[(loopIndex * 23) + 165] = 0;
                        }
                        // Shift the trail positions stored in the next slot by one step.
                        for (roll = stats[(loopIndex * 23) + 174] - 1; roll > 0; roll--) {
                            // The trail holds up to eight (x, y) pairs in fields 160 to 175 of the
                            // next slot. Copying pair n-1 into pair n from the back means no pair
                            // is overwritten before it is read. With a length of 8, pairs 0 to 6
                            // move into 1 to 7.
                            int trailX = ((loopIndex + 1) * 23) + 160;
                            stats[trailX + (roll << 1)] = stats[trailX + ((roll - 1) << 1)];
                            int trailY = ((loopIndex + 1) * 23) + 160 + 1;
                            stats[trailY + (roll << 1)] = stats[trailY + ((roll - 1) << 1)];
                        }
                        // roll is 0 here only when the trail length in field 174 is at least 1.
                        // Only then is the head pair refreshed from the current position. A length
                        // of 0 leaves roll at -1 and the trail untouched.
                        if (roll == 0) {
                            stats[((loopIndex + 1) * 23) + 160] = stats[(loopIndex * 23) + 163];
                            stats[((loopIndex + 1) * 23) + 160 + 1] = stats[(loopIndex * 23) + 164];
                        }
                        roll = abs(random.nextInt() % 100);
                        // One roll drives everything: 0 to 3 reverse vertically, 0 to 9 dash 8 px
                        // horizontally, 10 to 19 step 6 px vertically, 20 and up take a 5 px
                        // diagonal step, and 96 to 99 (4%) shoot.
                        if (roll < 4) {
                            stats[(loopIndex * 23) + 176] = -stats[(loopIndex * 23) + 176];
                        }
                        if (roll < 10) {
                            stats[(loopIndex * 23) + 163] += stats[(loopIndex * 23) + 175] << 3;
                        } else if (roll < 20) {
                            stats[(loopIndex * 23) + 164] += stats[(loopIndex * 23) + 176] * 6;
                        } else {
                            stats[(loopIndex * 23) + 163] += stats[(loopIndex * 23) + 175] * 5;
                            stats[(loopIndex * 23) + 164] += stats[(loopIndex * 23) + 176] * 5;
                        }
                        if (95 < roll) {
                            enemyY = -1;
                            if (stats[(loopIndex * 23) + 178] == 0) {
                                enemyY = 0;
                            } else if (stats[(loopIndex * 23) + 179] == 0) {
                                enemyY = 1;
                            }
                            if (0 <= enemyY) {
                                spawnEnemyShot(loopIndex, enemyY, stats[(loopIndex * 23) + 159], spriteData[240] + spriteData[253], ((stats[(loopIndex * 23) + 165] * (-2)) + 1) << 3, 0);
                            }
                        }
                        stats[(loopIndex * 23) + 171] = spriteData[240] + stats[(loopIndex * 23) + 165];
                        break;
                    case 14:
                        switch (stats[(loopIndex * 23) + 161]) {
                            case 0:
                                if (10 < stats[(loopIndex * 23) + 162]) {
                                    stats[(loopIndex * 23) + 161] = 1;
                                    stats[(loopIndex * 23) + 162] = 0;
                                }
                                stats[(loopIndex * 23) + 166] = 1;
                                stats[(loopIndex * 23) + 171] = spriteData[280] + 6;
                                break behavior;
                            case 1:
                                stats[(loopIndex * 23) + 166] = 2;
                                if (stats[63] < stats[(loopIndex * 23) + 163] + 14) {
                                    stats[(loopIndex * 23) + 165] = 1;
                                } else {
                                    stats[(loopIndex * 23) + 165] = 0;
                                }
                                roll = abs(random.nextInt() % 100);
                                // Rolls give 6% jump (only after 5 frames in this state), 3% shoot
                                // and 4% return to state 0.
                                if (roll < 6) {
                                    if (5 < stats[(loopIndex * 23) + 162]) {
                                        if (stats[63] - (stats[(loopIndex * 23) + 163] + 14) < 0) {
                                            stats[(loopIndex * 23) + 176] = -1;
                                        } else {
                                            stats[(loopIndex * 23) + 176] = 1;
                                        }
                                        // Field 174 offsets the vertical step 8 - (timer + 174). 0
                                        // starts it near +7, while 8 starts it at -1.
                                        if (stats[(loopIndex * 23) + 164] - 12 < stats[64]) {
                                            stats[(loopIndex * 23) + 174] = 0;
                                            stats[(loopIndex * 23) + 175] = 8;
                                        } else {
                                            stats[(loopIndex * 23) + 174] = 8;
                                            stats[(loopIndex * 23) + 175] = 5;
                                        }
                                        stats[(loopIndex * 23) + 161] = 2;
                                        stats[(loopIndex * 23) + 162] = 0;
                                    }
                                } else if (roll < 9) {
                                    stats[(loopIndex * 23) + 161] = 3;
                                    stats[(loopIndex * 23) + 162] = 0;
                                } else if (roll < 13) {
                                    stats[(loopIndex * 23) + 161] = 0;
                                    stats[(loopIndex * 23) + 162] = 0;
                                }
                                stats[(loopIndex * 23) + 171] = spriteData[280] + stats[(loopIndex * 23) + 165] + ((stats[(loopIndex * 23) + 162] % 2) << 1);
                                break behavior;
                            case 2:
                                stats[(loopIndex * 23) + 163] += stats[(loopIndex * 23) + 176] * 7;
                                stats[(loopIndex * 23) + 164] += clampedDelta(8 - (stats[(loopIndex * 23) + 162] + stats[(loopIndex * 23) + 174]), 5);
                                // A jump ends after 8 frames or once y + 10 is more than 50 px
                                // less than the player's y; 177 counts jumps.
                                if (stats[(loopIndex * 23) + 164] + 10 - stats[64] < -50 || 8 < stats[(loopIndex * 23) + 162]) {
                                    stats[(loopIndex * 23) + 177]++;
                                    stats[(loopIndex * 23) + 162] = 0;
                                    stats[(loopIndex * 23) + 161] = 0;
                                }
                                stats[(loopIndex * 23) + 171] = spriteData[280] + stats[(loopIndex * 23) + 165] + 4;
                                break behavior;
                            case 3:
                                if (5 < stats[(loopIndex * 23) + 162]) {
                                    stats[(loopIndex * 23) + 162] = 0;
                                    stats[(loopIndex * 23) + 161] = 1;
                                    enemyY = -1;
                                    if (stats[(loopIndex * 23) + 178] == 0) {
                                        enemyY = 0;
                                    } else if (stats[(loopIndex * 23) + 179] == 0) {
                                        enemyY = 1;
                                    }
                                    if (0 <= enemyY) {
                                        spawnEnemyShot(loopIndex, enemyY, stats[(loopIndex * 23) + 159], spriteData[280] + spriteData[293], 0, 0);
                                    }
                                    stats[(loopIndex * 23) + 171] = spriteData[280] + stats[(loopIndex * 23) + 165] + 2;
                                }
                                break behavior;
                            default:
                                break behavior;
                        }
                    case 15:
                        if (stats[63] < stats[(loopIndex * 23) + 163] + 14) {
                            stats[(loopIndex * 23) + 165] = 1;
                        } else {
                            stats[(loopIndex * 23) + 165] = 0;
                        }
                        roll = abs(random.nextInt() % 100);
                        // The fire chance depends on state: (161 - 1) * 22 + 3 gives -19 (never)
                        // in state 0, 3% in state 1 and 25% in state 2. A second shot of type + 1
                        // fires on rolls below 5 in any state, so both shot slots can fill on one
                        // frame.
                        if (roll < (stats[(loopIndex * 23) + 161] - 1) * 22 + 3) {
                            enemyY = -1;
                            if (stats[(loopIndex * 23) + 178] == 0) {
                                enemyY = 0;
                            } else if (stats[(loopIndex * 23) + 179] == 0) {
                                enemyY = 1;
                            }
                            if (0 <= enemyY) {
                                spawnEnemyShot(loopIndex, enemyY, stats[(loopIndex * 23) + 159], spriteData[300] + 7 + stats[(loopIndex * 23) + 165], ((stats[(loopIndex * 23) + 165] * (-2)) + 1) * 5, 3);
                            }
                        }
                        if (roll < 5) {
                            enemyY = -1;
                            if (stats[(loopIndex * 23) + 178] == 0) {
                                enemyY = 0;
                            } else if (stats[(loopIndex * 23) + 179] == 0) {
                                enemyY = 1;
                            }
                            if (0 <= enemyY) {
                                spawnEnemyShot(loopIndex, enemyY, stats[(loopIndex * 23) + 159] + 1, spriteData[300] + 7 + stats[(loopIndex * 23) + 165], ((stats[(loopIndex * 23) + 165] * (-2)) + 1) * 5, 3);
                            }
                        }
                        switch (stats[(loopIndex * 23) + 161]) {
                            case 0:
                                if (10 < stats[(loopIndex * 23) + 162]) {
                                    // This picks a direction of ±1, forced to +1 at lane 0 and -1
                                    // at lane 3, and a speed of 1 or 2. The lane is updated before
                                    // any movement.
                                    stats[(loopIndex * 23) + 174] = (abs(random.nextInt() % 2) * (-2)) + 1;
                                    if (stats[(loopIndex * 23) + 176] == 0) {
                                        stats[(loopIndex * 23) + 174] = 1;
                                    }
                                    if (stats[(loopIndex * 23) + 176] == 3) {
                                        stats[(loopIndex * 23) + 174] = -1;
                                    }
                                    stats[(loopIndex * 23) + 175] = abs(random.nextInt() % 2) + 1;
                                    stats[(loopIndex * 23) + 176] += stats[(loopIndex * 23) + 174];
                                    stats[(loopIndex * 23) + 162] = 0;
                                    stats[(loopIndex * 23) + 161] = 1;
                                }
                                stats[(loopIndex * 23) + 171] = spriteData[300] + stats[(loopIndex * 23) + 165];
                                stats[(loopIndex * 23) + 172] = spriteData[300] + 4;
                                break behavior;
                            case 1:
                                if (stats[(loopIndex * 23) + 162] % 4 == 0) {
                                    // The entity moves on every fourth frame by direction × speed
                                    // × 2 and stops once the timer passes 32 / speed. Speed 1
                                    // moves on frames 4 to 36, nine steps of 2 px for 18 px. Speed
                                    // 2 moves on frames 4 to 20, five steps of 4 px for 20 px.
                                    // Speed is 1 or 2 here, so this never divides by zero.
                                    stats[(loopIndex * 23) + 163] += (stats[(loopIndex * 23) + 174] * stats[(loopIndex * 23) + 175]) << 1;
                                    if (32 / stats[(loopIndex * 23) + 175] < stats[(loopIndex * 23) + 162]) {
                                        // This reuses the firing roll: 60% pause for 10 to 39
                                        // frames in state 2, otherwise decide again.
                                        if (roll < 60) {
                                            stats[(loopIndex * 23) + 177] = abs(random.nextInt() % 30) + 10;
                                            stats[(loopIndex * 23) + 161] = 2;
                                        } else {
                                            stats[(loopIndex * 23) + 161] = 0;
                                        }
                                        stats[(loopIndex * 23) + 162] = 0;
                                    }
                                }
                                stats[(loopIndex * 23) + 171] = spriteData[300] + stats[(loopIndex * 23) + 165];
                                stats[(loopIndex * 23) + 172] = spriteData[300] + ((stats[(loopIndex * 23) + 162] % 8) / 4) + 5;
                                break behavior;
                            case 2:
                                if (stats[(loopIndex * 23) + 177] < stats[(loopIndex * 23) + 162]) {
                                    stats[(loopIndex * 23) + 161] = 0;
                                    stats[(loopIndex * 23) + 162] = 0;
                                }
                                stats[(loopIndex * 23) + 171] = spriteData[300] + stats[(loopIndex * 23) + 165] + 2;
                                stats[(loopIndex * 23) + 172] = spriteData[300] + 4;
                                break behavior;
                            default:
                                break behavior;
                        }
                    default:
                        break;
                }
                // checkPlayerHit gets x plus the type's byte 3 and y plus byte 4, with bytes 5 and
                // 6 as sizes. It runs only while field 166 is above 0, and not for type 0 while its
                // field 176 is 1.
                if (0 < stats[(loopIndex * 23) + 166] && (stats[(loopIndex * 23) + 159] != 0 || stats[(loopIndex * 23) + 176] != 1)) {
                    checkPlayerHit(stats[(loopIndex * 23) + 163] + spriteData[(stats[(loopIndex * 23) + 159] * 20) + 3], spriteData[(stats[(loopIndex * 23) + 159] * 20) + 5],
                            stats[(loopIndex * 23) + 164] + spriteData[(stats[(loopIndex * 23) + 159] * 20) + 4], spriteData[(stats[(loopIndex * 23) + 159] * 20) + 6]);
                }
                if (stats[(loopIndex * 23) + 159] == 12) {
                    actionType = stats[(loopIndex * 23) + 174];
                    // Each trail point is passed to checkPlayerHit with type 13's offsets and
                    // sizes. actionType and column are shared statics reused as scratch here; the
                    // enclosing loop runs on loopIndex, which this loop leaves alone.
                    for (column = 0; column < actionType; column++) {
                        checkPlayerHit(stats[((loopIndex + 1) * 23) + 160 + (column << 1)] + spriteData[(stats[((loopIndex + 1) * 23) + 159] * 20) + 3],
                                spriteData[(stats[((loopIndex + 1) * 23) + 159] * 20) + 5],
                                stats[((loopIndex + 1) * 23) + 160 + (column << 1) + 1] + spriteData[(stats[((loopIndex + 1) * 23) + 159] * 20) + 4],
                                spriteData[(stats[((loopIndex + 1) * 23) + 159] * 20) + 6]);
                    }
                }
                // Field 173 counts down to 0 after the behaviour runs; type 7 reads it.
                if (0 < stats[(loopIndex * 23) + 173]) {
                    stats[(loopIndex * 23) + 173]--;
                }
            }
        }
    }

    private void updateEnemyShots() {
        if (poweringUp) {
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
                // tileAttributes byte are set.
                if (stats[7 * loopIndex + 458] == 4) {
                    enemyX = stats[7 * loopIndex + 459] + spriteData[stats[7 * loopIndex + 458] * 20 + 14];
                    enemyY = stats[7 * loopIndex + 460] + spriteData[stats[7 * loopIndex + 458] * 20 + 15];
                    if (isInsideMap(enemyX, enemyY) && 0 < (tileAttributes[(tileMap[enemyX / 12][enemyY / 12] << 1) + 1] & 3)) {
                        // Releasing clears the owner's link at 178 or 179 as well as the slot
                        // itself.
                        column = (actionType = stats[7 * loopIndex + 457] - 1) % 2;
                        actionType /= 2;
                        stats[23 * actionType + 178 + column] = 0;
                        stats[7 * loopIndex + 457] = 0;
                    }
                    enemyX = stats[7 * loopIndex + 459] + spriteData[stats[7 * loopIndex + 458] * 20 + 14] + spriteData[stats[7 * loopIndex + 458] * 20 + 16];
                    enemyY = stats[7 * loopIndex + 460] + spriteData[stats[7 * loopIndex + 458] * 20 + 15];
                    if (0 < stats[7 * loopIndex + 457] && isInsideMap(enemyX, enemyY) && 0 < (tileAttributes[(tileMap[enemyX / 12][enemyY / 12] << 1) + 1] & 3)) {
                        column = (actionType = stats[7 * loopIndex + 457] - 1) % 2;
                        actionType /= 2;
                        stats[23 * actionType + 178 + column] = 0;
                        stats[7 * loopIndex + 457] = 0;
                    }
                }
                // The arguments are x, width, y and height of the hitbox, read from bytes 14 to 17
                // of the sprite type's 20-byte record. A sprite released above neither hits nor is
                // released again.
                if (0 < stats[7 * loopIndex + 457]) {
                    checkPlayerHit(stats[7 * loopIndex + 459] + spriteData[stats[7 * loopIndex + 458] * 20 + 14], spriteData[stats[7 * loopIndex + 458] * 20 + 16],
                            stats[7 * loopIndex + 460] + spriteData[stats[7 * loopIndex + 458] * 20 + 15], spriteData[stats[7 * loopIndex + 458] * 20 + 17]);
                    // A sprite that meets neither square tested by countOverlaps is released.
                    if (countOverlaps(stats[7 * loopIndex + 459], stats[7 * loopIndex + 460], 20, 20) == 0) {
                        column = (actionType = stats[7 * loopIndex + 457] - 1) % 2;
                        actionType /= 2;
                        stats[23 * actionType + 178 + column] = 0;
                        stats[7 * loopIndex + 457] = 0;
                    }
                }
            }
            loopIndex++;
        }
    }

    /**
     * Whatever the parameter names say, the arguments arrive as a box's x, width, y and height.
     */
    private void checkPlayerHit(int x, int width, int y, int height) {
        try {
            if (actionActive) {
                return;
            }
            // No hit registers while actionActive is set or while stats[58] or stats[59] is
            // nonzero.
            if (stats[58] != 0 || stats[59] != 0) {
                return;
            }
            // When bit 0 of stats[56] is set, the player's box is 8 high instead of 16.
            if (0 != (stats[56] & 1)) {
                if (rangesOverlap(stats[63] + 1, 10, x, width) && rangesOverlap(stats[64] - 9, 8, y, height)) {
                    // Only bits 0xb0 of stats[56] are kept before 4 and 2 are set.
                    stats[56] = (stats[56] & 0xb0) + 4;
                    stats[56] = stats[56] | 2;
                    stats[61] = -3;
                    // armourLevel counts hits that can still be absorbed. When it is 0,
                    // stats[58] is set instead. Otherwise one is spent and actionTime restarts.
                    if (armourLevel == 0) {
                        stats[58] = 1;
                    } else {
                        armourLevel--;
                        actionTime = System.currentTimeMillis();
                    }
                    stats[15] = 1;
                    vibrateRequested = true;
                    shatterPending = true;
                }
                return;
            }
            if (!rangesOverlap(stats[63] + 1, 10, x, width) || !rangesOverlap(stats[64] - 18, 16, y, height)) {
                return;
            }
            stats[56] = (stats[56] & 0xb0) + 4;
            stats[56] = stats[56] | 2;
            stats[61] = -3;
            if (armourLevel == 0) {
                stats[58] = 1;
            } else {
                armourLevel--;
                actionTime = System.currentTimeMillis();
            }
            stats[15] = 1;
            vibrateRequested = true;
            shatterPending = true;
            if (stats[57] != 0) {
                return;
            }
        } catch (Exception ex) {}
    }

    private void updateEvents() {
        try {
            loopIndex = 0;
            while (loopIndex < eventCount) {
                // Events are 10-int records, and word 0 equal to 1 marks a live one. Each is
                // tested against a 12 by 20 box standing on the player's position.
                if (events[loopIndex * 10] == 1 && rangesOverlap(stats[63], 12, events[loopIndex * 10 + 1], events[loopIndex * 10 + 3])
                        && rangesOverlap(stats[64] - 20, 20, events[loopIndex * 10 + 2], events[loopIndex * 10 + 4])) {
                    // itemSlot holds the target item slot (event word 6) here and is reset
                    // to 0 after the loop.
                    itemSlot = events[loopIndex * 10 + 6];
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
                                playMusic(3, 1);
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
                            playMusic(2, 1);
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
                        stats[(itemSlot << 2) + 106] = actionType + 1;
                        stats[(itemSlot << 2) + 107] = events[loopIndex * 10 + 7];
                        stats[(itemSlot << 2) + 108] = events[loopIndex * 10 + 8];
                        stats[(itemSlot << 2) + 109] = events[loopIndex * 10 + 9];
                        events[loopIndex * 10] = 0;
                    }
                }
                loopIndex++;
            }
            itemSlot = 0;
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
                        // itemData record, are tested at the new y where they lie inside the map.
                        if (isInsideMap(stats[(loopIndex << 2) + 107] + itemData[(stats[(loopIndex << 2) + 106] - 1 << 3) + 2], stats[(loopIndex << 2) + 108])
                                && 0 < (tileAttributes[(tileMap[(stats[(loopIndex << 2) + 107] + itemData[(stats[(loopIndex << 2) + 106] - 1 << 3) + 2]) / 12][stats[(loopIndex
                                << 2) + 108] / 12] << 1) + 1] & 3) || isInsideMap(stats[(loopIndex << 2) + 107] + itemData[(stats[(loopIndex << 2) + 106] - 1 << 3) + 2]
                                + itemData[(stats[(loopIndex << 2) + 106] - 1 << 3) + 4], stats[(loopIndex << 2) + 108]) && 0 < (tileAttributes[(tileMap[(stats[(loopIndex << 2) + 107]
                                + itemData[(stats[(loopIndex << 2) + 106] - 1 << 3) + 2] + itemData[(stats[(loopIndex << 2) + 106] - 1 << 3) + 4])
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

    private void spawnEnemyShot(int entity, int side, int spriteType, int tag, int dirX, int dirY) {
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

    private void saveHighScores() {
        byte[] buf = new byte[23];
        // Each of the five topScores values is written as 4 bytes, low byte first, so 300 becomes
        // 2C 01 00 00.
        for (int i = 0; i < 5; i++) {
            int value = topScores[i];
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
        // Reading first loads the whole 200-byte record into writeBuffer. It also creates the
        // store if it is missing, which the open below depends on because it passes false.
        readRecord(writeBuffer, 0, 200);
        int retry = 0;
        int tries = 0;
        // Makes up to 10 attempts 10 ms apart, closing the store before each retry. It returns 1
        // either way.
        do {
            if (tries < 10) {
                try {
                    if ((store = RecordStore.openRecordStore("record", false)).getNumRecords() == 0) {
                        store.addRecord(writeBuffer, offset, length);
                    }
                    // Only the given range is overlaid, and the full record is then written back
                    // as record 1.
                    System.arraycopy(data, 0, writeBuffer, offset, length);
                    store.setRecord(1, writeBuffer, 0, writeBuffer.length);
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
                    // A new store gets one 200-byte record taken from recordBuffer, and
                    // recordBuffer is then replaced by the stored copy.
                    if ((store = RecordStore.openRecordStore("record", true)).getNumRecords() == 0) {
                        store.addRecord(recordBuffer, 0, 200);
                    }
                    recordBuffer = store.getRecord(1);
                    // Exactly 200 bytes are copied, so data must have at least that much room.
                    System.arraycopy(recordBuffer, 0, data, 0, 200);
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
        fontLibrary.drawString(graphics, text, x, y, w, h, extra);
    }

    private static void drawTextClipped(Graphics graphics, String text, int x, int y, int w, int h, int clipX, int clipY, int clipW, int clipH) {
        fontLibrary.drawStringClipped(graphics, text, x, y, w, h, clipX, clipY, clipW, clipH);
        // Restores the full 240 by 320 clip so that later drawing is not cut to the text box.
        graphics.setClip(0, 0, 240, 320);
    }

    protected final void hideNotify() {
        musicConfirmed = false;
        if (screenState == 10) {
            subState = 0;
            resetHighlightPulse();
        } else if (screenState == 11 && !flags[12]) {
            // Rebases the clock so that stats[22] keeps the elapsed play time across the
            // interruption.
            lastTick = System.currentTimeMillis() - stats[22];
            lastFrame = System.currentTimeMillis();
            stats[22] = (int) (lastFrame - lastTick);
        }
        upHeld = false;
        downHeld = false;
        leftHeld = false;
        rightHeld = false;
        musicSuspended = true;
        suspendTicks = 0;
        keyStates[0] = 0;
        heldKeys = 0;
        latchedKeys = 0;
        lastKey = 0;
        inputLocked = true;
        // States 9 and 10 start play. Minutes and seconds come from stats[23] in milliseconds, so
        // 125000 gives 2 and 5.
        if (screenState != 9 && screenState != 10) {
            if (screenState == 7 || screenState == 8) {
                screenState = 7;
                loadInterrupted = true;
                loadStep = 2;
            }
        } else {
            animPhase2 = 0;
            subState = 0;
            lastFrame = lastTick = System.currentTimeMillis();
            lastElapsed = 0;
            prevElapsed = 0;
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
            // pausedInState12 records whether the paused state was 12.
            pausedInState12 = screenState == 12;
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
        resetHighlightPulse();
    }

    protected final void showNotify() {
        musicConfirmed = false;
        if (screenState == 10) {
            subState = 0;
            gameOver2 = false;
        }
        keyStates[0] = 0;
        heldKeys = 0;
        latchedKeys = 0;
        lastKey = 0;
        inputLocked = true;
        upHeld = false;
        downHeld = false;
        leftHeld = false;
        rightHeld = false;
        resetHighlightPulse();
        loadInterrupted = false;
    }

    // Bit 1 also marks the value; bit 4 selects the alternate send over the plain one
    private void playMusic(int track, int flags)
    {
        if ((flags & 0x1) != 0) {
            // Only the low 8 bits are sent, so 300 becomes 44.
            this.animator.mark((byte)track);
        }
        if ((flags & 0x4) != 0) {
            this.animator.sendAlternate((byte)track);
        } else {
            this.animator.send((byte)track);
        }
    }

    private void quit()
    {
        // Cleanup runs before the platform is told the MIDlet is done.
        this.app.destroyApp(true);
        this.app.notifyDestroyed();
    }

    private void resetHighlightPulse()
    {
        this.blinkTick = 0;
        this.currentColor = this.backColor;
        this.pulseUp = true;
    }

    /**
     * Returns the saved byte, or -1 if nothing has been saved yet or reading fails.
     */
    private byte loadLanguageIndex()
    {
        RecordStore store = null;
        byte b = -1;
        try
        {
            store = RecordStore.openRecordStore(this.languageKey, true);
            if (store.getNumRecords() != 0)
            {
                byte[] record = store.getRecord(1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                b = in.readByte();
                in.close();
            }
        }
        catch (Exception e)
        {
            // An empty record also lands here, since readByte then throws.
            b = -1;
        }
        finally
        {
            try
            {
                if (store != null) {
                    store.closeRecordStore();
                }
            }
            catch (Exception e) {}
        }
        return b;
    }

    private void saveLanguageIndex(byte value)
    {
        RecordStore store = null;
        try
        {
            // Deleting first makes the new record the only one in a fresh store, with ID 1, which
            // is the ID loadLanguageIndex reads.
            RecordStore.deleteRecordStore(this.languageKey);
        } catch (Exception e) {}
        try {
            try {
                store = RecordStore.openRecordStore(this.languageKey, true);

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeByte(value);
                byte[] record = bytes.toByteArray();
                store.addRecord(record, 0, record.length);
            }
            catch (Exception e) {}finally {
                if (store != null) {
                    store.closeRecordStore();
                }
            }
        } catch (Exception e) {}
    }

    private String getMoreGamesUrl() {
        String propertyName = null;
        String value = null;

        // The first property's value names a second property, whose value is returned; null if the
        // first property is absent.
        if ((propertyName = this.app.getAppProperty("CAPCOM-GMG-Name")) != null) {
            value = this.app.getAppProperty(propertyName);
        }

        return value;
    }

    /**
     * False only if platformRequest throws. Its own boolean result is not used.
     */
    private boolean openUrl(String url)
    {
        try {
            this.app.platformRequest(url);
        }
        catch (Exception e) {
            return false;
        }

        return true;
    }

   private void updateInput() {
      if(screenState == 11) {
         int mask = this.heldKeys;
         latchedKeys |= mask;
         // The key in slot 5 is dropped when bit 2048 is absent from heldKeys. -2049 clears only
         // that bit.
         if(0 < keyStates[5] && (mask & 2048) == 0) {
            keyStates[5] = 0;
            latchedKeys &= -2049;
         }
      }

   }

   private void drawConfirmDialog(Graphics g) {
      int pos = 0;
      int y = 48;
      drawBackground(g, this.confirmKind == this.confirmMainMenu?this.strings[35]:(this.confirmKind == this.confirmContinue?this.strings[51]:this.strings[54]));
      g.setColor(255, 255, 255);
      String text = this.confirmKind == this.confirmMainMenu?this.strings[58]:(this.confirmKind == this.confirmContinue?this.strings[51]:this.strings[59]);
      // Text wraps to 232 px. Lines are 12 px apart, starting at y 48.
      lines = fontLibrary.wrapText(text, 232, 0);

      for(int n = 0; n < lines.length; ++n) {
         drawText(g, lines[n], 0, y, 240, this.textAnchor, 0);
         y += 12;
      }

      // Menu options sit at centerY unless the wrapped text already reaches it, in which case they
      // sit one line below the text. The bar moves 12 px per animPhase.
      int barY = y < centerY?centerY + this.animPhase * 12:y + 12 + this.animPhase * 12;
      drawHighlightBar(g, barY);
      g.setColor(255, 255, 255);
      drawText(g, this.strings[56], 0, y < centerY?centerY:y + 12, 240, this.textAnchor, 0);
      drawText(g, this.strings[57], 0, y < centerY?centerY + 12:y + 24, 240, this.textAnchor, 0);
   }

   /**
    * Skips 5 header strings and then 81 * menuIndex strings, and reads the next 81 into target.
    * With menuIndex 2, entries 167 to 247 are read. Any read failure is swallowed and can leave
    * target partly filled. The method always returns null.
    */
   private final String loadStrings(String[] target, String fileName, int start, int end, int mode) {
      DataInputStream in = null;
      int index = 0;

      try {
         in = new DataInputStream(this.getClass().getResourceAsStream("/" + fileName));

         // skip the header entries, then the blocks of 81 entries before the selected one
         for(index = 0; index < 5; ++index) {
            in.readUTF();
         }

         for(index = 0; index < 81 * this.menuIndex; ++index) {
            in.readUTF();
         }

         for(index = 0; index < 81; ++index) {
            target[index] = in.readUTF();
         }

         return null;
      } catch (Exception e) {
         return null;
      } finally {
         if(in != null) {
            try {
               in.close();
            } catch (Exception ignored) {
               ;
            }
         }

      }
   }

   private void loadLevel() {
      // The first call with a non-positive subState only sets it to 1. The load itself runs on
      // the following call.
      if(!this.loadInterrupted) {
         if(0 < subState) {
            // Images are released before unpacking so the new level data fits in the heap.
            icons[0] = null;
            this.medalImage = null;
            this.arrowImages[4] = null;
            this.arrowImages[5] = null;
            System.gc();
            // Each level owns seven consecutive chunks starting at 8, chosen by stats[20] % 4. For
            // example, level 2 uses chunks 22 to 28 in the order header, offsets, bitmap, map,
            // sprite bytes, frames and events.
            chunk = unpackData(dataBuffer, stats[20] % 4 * 7 + 8);

            // values are stored as 16-bit big-endian
            for(loopIndex = 0; loopIndex < 6; ++loopIndex) {
               // Two entries of three 16-bit values fill stats[30..35]. updateState later picks
               // one entry by stats[21] * 3.
               stats[30 + loopIndex] = ((chunk[loopIndex << 1] & 255) << 8) + (chunk[(loopIndex << 1) + 1] & 255);
            }

            chunk = unpackData(dataBuffer, stats[20] % 4 * 7 + 9);
            System.gc();
            // This count sizes both levelTileImages and chunkOffsets.
            stats[29] = levelImageIds[stats[20] % 4].length;
            chunkOffsets = null;
            System.gc();
            chunkOffsets = new int[stats[29]];

            for(loopIndex = 0; loopIndex < stats[29]; ++loopIndex) {
               chunkOffsets[loopIndex] = ((chunk[loopIndex << 1] & 255) << 8) + (chunk[(loopIndex << 1) + 1] & 255);
            }

            System.gc();

            try {
               levelTileImages = new Image[levelImageIds[stats[20] % 4].length];

               int slot;
               for(slot = 0; slot < levelTileImages.length; ++slot) {
                  if(levelTileImages[slot] != null) {
                     levelTileImages[slot] = null;
                  }
               }

               Object placeholder = null;

               // pick the sprite whose code matches each entry of the level's code table
               for(slot = 0; slot < levelTileImages.length; ++slot) {
                  for(int sprite = 0; sprite < 192; ++sprite) {
                     if(levelImageIds[stats[20] % 4][slot] == this.tileImageIds[sprite]) {
                        levelTileImages[slot] = tileImages[sprite];
                        this.levelTileImageIds[slot] = this.tileImageIds[sprite];
                        break;
                     }
                  }
               }
            } catch (Exception e) {
               ;
            }

            System.gc();
            tileAttributes = unpackData(dataBuffer, stats[20] % 4 * 7 + 10);
            System.gc();
            chunk = unpackData(dataBuffer, stats[20] % 4 * 7 + 11);
            stats[42] = chunk[0] << 8 | chunk[1] & 255;
            stats[43] = chunk[2] << 8 | chunk[3] & 255;
            tileMap = new byte[stats[42]][stats[43]];
            actionType = stats[42] * stats[43];

            for(loopIndex = 0; loopIndex < actionType; ++loopIndex) {
               // Tiles follow a 4-byte size header and are stored column by column. With a map 20
               // high, tile 45 lands in column 2, row 5.
               tileMap[loopIndex / stats[43]][loopIndex % stats[43]] = chunk[loopIndex + 4];
            }

            chunk = unpackData(dataBuffer, stats[20] % 4 * 7 + 12);

            for(loopIndex = 0; loopIndex < 16; ++loopIndex) {
               // The 16 bytes land 20 entries apart, so spriteData needs at least 301 entries.
               spriteData[loopIndex * 20] = chunk[loopIndex];
            }

            stats[21] = 0;
            subState = 0;
            animPhase2 = 0;
            screenState = 8;
            this.loadStep = 0;
            chunk = null;
            System.gc();
         } else {
            subState = 1;
            System.gc();
         }
      }
   }

   private void updateState() {
      this.shatterPending = false;
      this.shardsActive = false;
      this.shardStep = 0;
      // A level starts with at least startArmourLevel of armour, and with normalLook's look.
      if(this.armourLevel < this.startArmourLevel) {
         this.armourLevel = this.startArmourLevel;
         this.armourLook = this.normalLook;
      }

      if(0 < subState) {
         // This is a staged loader. Each call does one step and advances loadStep from 2 to 4,
         // then 6, then 8. When subState is not positive, the call only primes the loader for
         // the next call.
         switch(this.loadStep) {
         case 2:
            chunk = unpackData(dataBuffer, stats[20] % 4 * 7 + 13);
            spawnerCount = (chunk[0] << 8) + (chunk[1] & 255);
            spawners = null;
            spawners = new int[13 * spawnerCount];
            actionType = 13 * spawnerCount;

            for(loopIndex = 0; loopIndex < actionType; ++loopIndex) {
               // Each spawner holds 13 big-endian values after a 2-byte count. Entry i reads bytes
               // 2i+2 and 2i+3.
               spawners[loopIndex] = chunk[(loopIndex << 1) + 2] << 8 | chunk[(loopIndex << 1) + 3] & 255;
            }

            this.loadStep += 2;
            break;
         case 4:
            chunk = unpackData(dataBuffer, stats[20] % 4 * 7 + 14);
            eventCount = (chunk[0] << 8) + (chunk[1] & 255);
            events = null;
            // Each event holds 10 values, stored like the spawners.
            events = new int[10 * eventCount];
            actionType = 10 * eventCount;

            for(loopIndex = 0; loopIndex < actionType; ++loopIndex) {
               events[loopIndex] = chunk[(loopIndex << 1) + 2] << 8 | chunk[(loopIndex << 1) + 3] & 255;
            }

            chunk = null;
            this.loadStep += 2;
            break;
         case 6:
            subState = 0;
            animPhase2 = 0;
            // The third value of the selected entry is scaled by 1000, so a stored 90 becomes
            // 90000. The first two values go to stats[63] and stats[64].
            stats[23] = stats[stats[21] * 3 + 32] * 1000;
            stats[63] = stats[stats[21] * 3 + 30];
            stats[64] = stats[stats[21] * 3 + 31];
            stats[41] = 0;
            stats[36] = 0;
            stats[59] = 0;
            stats[58] = 0;
            stats[61] = 0;
            stats[57] = 1;
            if(this.armourLevel < this.startArmourLevel) {
               this.armourLevel = this.startArmourLevel;
               this.armourLook = this.normalLook;
            }

            stats[56] = 0;
            stats[69] = 2;
            stats[70] = 0;
            stats[82] = 0;
            stats[94] = 0;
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
            stats[478] = 0;
            stats[482] = 0;
            stats[486] = 0;
            // The map for level 2, entry 1, gets row 14, columns 34 to 38 patched. That map must
            // have at least 15 rows and 39 columns.
            if(stats[20] % 4 == 2 && stats[21] == 1) {
               tileMap[14][34] = 10;
               tileMap[14][35] = 18;
               tileMap[14][36] = 18;
               tileMap[14][37] = 18;
               tileMap[14][38] = 18;
            }

            flags[11] = true;
            this.drawMap();
            this.loadStep += 2;

            try {
               this.arthurImage = Image.createImage("/arthur.png");
               this.silverShardsImage = Image.createImage("/silver_shards.png");
               // Palette variants are built only once. The base images are reloaded on every pass.
               if(this.goldArmourImage == null || this.bronzeArmourImage == null) {
                  this.goldArmourImage = paletteLoader.loadPalettedImage("/arthur.png", "/gold_armour.plt");
                  this.bronzeArmourImage = paletteLoader.loadPalettedImage("/arthur.png", "/bronze_armour.plt");
                  this.goldShardsImage = paletteLoader.loadPalettedImage("/silver_shards.png", "/gold_shards.plt");
                  this.bronzeShardsImage = paletteLoader.loadPalettedImage("/silver_shards.png", "/bronze_shards.plt");
               }
            } catch (Exception e) {
               ;
            }

            try {
               Thread.sleep(300L);
            } catch (Exception e) {
               ;
            }

            // A load interrupted by hideNotify goes back to screen 7, and loadStep returns to 2.
            if(flags[9]) {
               if(!this.loadInterrupted) {
                  screenState = 9;
                  break;
               }

               screenState = 7;
               this.loadStep = 2;
            } else {
               // Only the first soft key is shown, with label 6 and code 13.
               screenState = 10;
               this.labels[0] = this.strings[6];
               this.buttonCodes[0] = 13;
               this.labels[1] = null;
               this.buttonCodes[1] = -1;
            }
         }
      } else {
         subState = 1;
         this.loadStep = 2;
      }

   }}
