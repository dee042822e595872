import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画布类。
 * 继承自 {@link Canvas} 并实现 {@link Runnable} 接口。
 */
public final class GameCanvas extends Canvas implements Runnable {

    // ========================= Part A ========================= 
    // 基础定义、常量、变量初始化及构造函数

    private boolean running = true;
    private boolean paused = false;

    /**
     * codec is static, so every GameCanvas shares one wrapper.
     */
    private static TextWrapper codec; // 文本排版工具，按宽度拆分文本

    private static GameHandle gameHandle = null;

    private int lineHeight = 0;
    private int fontHeight2 = 0;

    private static int frameCounter = 0;

    private static int stage = 1;

    private String[] labels = new String[2];
    private byte[] buttonCodes = {-1, -1};

    // 文本数据表
    private String[] bootTitles;
    private String[][] textTable;
    private String[] strings; // 游戏文本资源表
    private String[] hints;

    private boolean soundOn = false;

    private byte keyState;
    private byte scrollMax;
    private byte lastLineIndex;
    private byte maxCursor;
    private byte cursorX;

    private Image frameImage = null;
    private int frameLimit = 20;
    private int frameCounter2 = 0;

    private byte menuIndex = 0;
    private byte direction = 0;

    private boolean dirty = false;

    /**
     * lines is static, so the wrapped text is shared by all instances. Each call to buildInfoText
     * replaces it.
     */
    private static String[] lines; // 缓存的文本行
    private int columns;

    private int tick = 0;
    private int animTick = 0;

    private boolean alertShown = false;

    private static byte screenState = 0;
    private static byte nextMode = 0;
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

    private byte barLevel = 0;

    private byte[] glyphWidths = new byte[67];
    private int[] glyphOffsets = new int[67];
    private byte[] tileData = new byte[192];

    private boolean loadDone = false;

    private int imageCount = 14;
    /**
     * The length comes from imageCount, so imageCount must be declared first. loadIcons fills only
     * slots 6, 7 and 9, so every other slot stays null.
     */
    private Image[] arrowImages = new Image[imageCount];

    private boolean blinkOn = false;
    private Image medalImage;
    private Image badgeImage;

    private boolean exiting = false;

    private boolean leftHeld;
    private boolean downHeld;
    private boolean fireHeld;

    private boolean dirty2 = false;

    private byte[] animFrames = {-1, 4, 5, 4};
    private byte animIndex = 0;
    private boolean firstRun = true;

    private boolean musicEnabled = true;
    private boolean gameOver = false;

    private boolean hasSecondSoftKey = false;
    private boolean active = true;

    private byte menuState = 0;
    private byte nextState = 0;
    private byte savedSubCursor = 0;
    private byte menuStateMain = 1;

    private byte optionLoad = 2;
    private byte difficulty = 3;
    private byte defaultTier = 4;

    private String languageKey = "language";
    private boolean fadeIn = false;
    private boolean fadeOut = true;

    private boolean audioReady = true;
    private boolean canUseOptionAlt = true;

    private byte selectedOption = 0;
    private boolean dragging = false;
    private boolean gameOver2 = false;

    private byte dragState = 0;
    private boolean firstRun2 = false;
    private boolean ready = false;

    private byte maxHits = 2;
    private byte anchorX = 1;
    /**
     * Field initializers run in declaration order, so this copies anchorX's starting value of 1.
     * Later changes to anchorX do not reach highestProgress, and anchorX must stay declared above
     * this line.
     */
    private byte highestProgress = anchorX;

    private int timeLimit = 2000;
    private long startTime;
    private long endTime;

    private boolean alive = false;
    private boolean flashing = false;
    private boolean finished = false;

    private byte cheatLevel = 0;
    private long elapsed = 0;

    private int[] scores = new int[4];
    private int[] highScores = new int[4];

    private boolean keyFired;
    private boolean actionPending = false;
    private byte actionType = 0;
    private byte comboCount = 0;

    private Image arthurImage = null;
    private Image altImage = null;
    private Image bronzeArmourImage = null;
    private Image bulletImage = null;
    private Image enemyImage = null;
    private Image bossImage = null;

    private Image[] altSpriteImages = new Image[4];

    private boolean arrowsReady = true;

    private byte iconKindA = 3;
    private byte anchorY = 2;
    private byte iconKindB = 1;

    private byte bonusLives = 0;
    /**
     * This copies anchorY's value of 2 once, at construction. The two fields change independently
     * after that.
     */
    private byte bonus = anchorY;

    private byte[][] levelMap = new byte[][]{{0, 0, 14, 11, 0, 0}, {0, 0, 10, 18, 14, 0}, {0, 0, 13, 17, 0, 11}, {0, 0, 12, 11, 13, 18}};
    /**
     * flashFrames refers to the same array object as levelMap, not a copy. A write through either
     * name changes both, and final only fixes the reference, not the contents.
     */
    private final byte[][] flashFrames = levelMap;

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

    private byte[][] offsets = {{10, -15}, {10, -5}, {10, 5}, {10, 10}};

    private byte[][] bigSpriteFrames = new byte[][]{{0, 0, 23, 40, 31, 65}, {1, 0, 23, 40, 0, 28}, {0, 1, 31, 34, 120, 0}, {1, 1, 31, 34, 0, 68},
            {0, 0, 32, 32, 60, 0}, {0, 0, 32, 32, 62, 32}, {0, 3, 39, 33, 23, 32}, {1, 3, 39, 33, 80, 67},
            {0, 1, 28, 27, 92, 0}, {0, 1, 28, 27, 32, 0}, {0, 4, 32, 28, 119, 74}, {0, 4, 32, 28, 0, 0},
            {1, 0, 26, 40, 54, 65}, {1, 0, 26, 40, 94, 27}, {0, 0, 32, 40, 120, 34}};
    /**
     * activeBigFrames is the same array object as bigSpriteFrames. Changing an entry through one
     * name is visible through the other.
     */
    private final byte[][] activeBigFrames = bigSpriteFrames;

    private boolean initPending = true;

    private byte phase = 0;

    private static DataInputStream resourceStream = null;

    // 两块 288x288 的离屏图像及其 Graphics
    private static Image backdrop;
    private static Image backBuffer;
    private static Graphics bufferGraphics;
    private static Graphics backGraphics;

    private static long lastSampleTime;
    private static int frameCounter3;
    private static byte[] dataBuffer;
    /**
     * The buffer has a fixed size of 6500 bytes and is shared by all instances.
     */
    private static byte[] resourceBuffer = new byte[6500];
    private static String zeroPadding = "0000000000";

    private static int centerX;
    private static int lineY;
    private static int originX;
    private static int borderHeight;

    /**
     * The generator is seeded from the clock when the class loads, so each run gives a different
     * sequence. Because it is static, all instances share it.
     */
    private static Random random = new Random(System.currentTimeMillis());
    private static String pendingText = null;
    private static boolean[] keyFlags = new boolean[14];
    private static int[] valueTable = new int[491];
    private static byte[] byteTable;
    private static byte[][] byteRows;
    private static Image[] spriteImages = new Image[76];
    private static Image[] tileImages = new Image[192];
    private static Image[] extraImages;
    private static int[] extraValues;
    private static byte[] stateBytes;
    private static long lastTickTime;
    private static long frameTime;
    private static final int[] pathPoints = {-3, 34, 28, 34, 59, 28, 81, 34, 119, 35, 125, 19, 132, 6, 132, 6};
    private static byte[] levelBytes;
    private static byte[] levelFlags;
    private static int baseCount = 5;
    private static int[] baseValues;
    private static int stepCount = 3;
    private static int[] stepValues;
    private static byte[] patternBytes;
    private static byte[] markerBytes;
    private static final byte[] eventSequence = {1, 5, 0, 5, 1, 7, 5, 0, 1, 5, 5, 0, 1, 5, 1, 7, 5, 0, 5, 1,
            5, 0, 5, 1, 7, 5, 1, 0, 5, 6, 1, 0, 5, 7, 1, 5, 0, 5};
    /**
     * A byte holds the 38 entries. The cast would wrap if the sequence grew past 127.
     */
    private static final byte eventSequenceLength = (byte) eventSequence.length;
    private static final byte[] percentTable = {30, 60, 0, 0, 100, 20, 40, 70, 0, 100, 15, 30, 45, 85, 100};
    private static byte[] scratchBytes;
    private static int scratchIndex;
    private static int[] slotValues = new int[7];
    private static int bonusScore;
    private static int posX;
    private static int posY;
    private static int viewX;
    private static int viewY;
    private static int destX;
    private static int destY;
    private static int deltaX;
    private static int deltaY;
    private static int counter;
    private static int timer;
    private static int limit;
    private static int total;
    private static int offset;
    private static int span;
    private static boolean toggled;
    private static boolean blocked;
    private static boolean locked;
    private static boolean waiting;
    private static int selection;
    private static int[] recentValues = new int[5];
    private static int globalCount = 0;

    private main app; // MIDlet 入口

    // 主要线程和显示参数
    private Thread gameThread = new Thread(this);

    private int fps = 0;
    private long fpsWindowStart = 0;
    private int fontHeight = 36;
    private int imageAnchor = 20;
    private int arrowAnchor = 17;
    private int farLeftX = 24;
    private int gridStart = 1;
    private int gridSize = 4;
    private int gridCount = 0;

    private int[] cursorPos = new int[3];
    private int[] codeList = new int[192];
    private short[][] codeTable = {
            {0x40, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4F, 0x50, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5A, 0x5B, 0x5C, 0x5D, 0x5E, 0x5F, 0x60, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6A, 0x6B, 0x6C, 0x6D, 0x6E, 0x6F, 0x70, 0xB1, 0xB2, 0xB3, 0xB4, 0xB5, 0xB6, 0xB7, 0xB8, 0xB9, 0xBA, 0xBB, 0xBC, 0xBD, 0xBE, 0xBF, 0xC0, 0xC1, 0xC2, 0xC3, 0xC4, 0xC5, 0xC6, 0xC7, 0xC8, 0xC9, 0xCA, 0xCB, 0xCC, 0xCD, 0xCE, 0xCF, 0xD0, 0xD1, 0xD2, 0xD3, 0xD4, 0xE1, 0xE2, 0xE3, 0xE4, 0xE5, 0xE6, 0xE7, 0xE8, 0xE9, 0x3F, 0xEF, 0xF1, 0xF3, 0xF4},
            {0x41, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4E, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7A, 0x7B, 0x7C, 0x7D, 0x7E, 0x7F, 0x80, 0x81, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89, 0x8A, 0x8B, 0x8C, 0x8D, 0x8E, 0x8F, 0x90, 0x91, 0x92, 0x93, 0xBA, 0xBB, 0xBC, 0xBD, 0xC2, 0xC3, 0xC4, 0xC5, 0xC6, 0xC7, 0xC8, 0xC9, 0xCA, 0xCB, 0xCC, 0xCD, 0xCE, 0xCF, 0xD0, 0xD1, 0xD2, 0xD3, 0xD6, 0xD7, 0xD8, 0xD9, 0xDA, 0xDB, 0xDC, 0xDD, 0xEA, 0xEB, 0xEC, 0xED},
            {0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4A, 0x4B, 0x4C, 0x4D, 0x4E, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9A, 0x9B, 0x9C, 0x9D, 0x9E, 0x9F, 0xA0, 0xA1, 0xA2, 0xC2, 0xC3, 0xC4, 0xC5, 0xC6, 0xC7, 0xC8, 0xC9, 0xCA, 0xCB, 0xCC, 0xCD, 0xCE, 0xCF, 0xD0, 0xD1, 0xD2, 0xD3, 0xD5, 0xD6, 0xD7, 0xD8, 0xD9, 0xDA, 0xDB, 0xDC, 0xDD, 0xDE, 0xDF, 0xE0, 0xEE, 0xEF, 0xF0, 0xF1, 0xF2, 0xF3, 0xF4, 0xF5},
            {0x43, 0x4A, 0x4B, 0x4C, 0x4D, 0xA3, 0xA4, 0xA5, 0xA6, 0xA7, 0xA8, 0xA9, 0xAA, 0xAB, 0xAC, 0xAD, 0xAE, 0xAF, 0xB0, 0xEE, 0xEF, 0xF0, 0xF1, 0xF2, 0xF3, 0xF4, 0xF5, 0xF6, 0xF7, 0xF8, 0xF9, 0xFA, 0xFB, 0xFC, 0xFD, 0xFE, 0x3F}
    };

    private byte[] buffer = new byte[200];
    private byte[] outputQueue = new byte[200];
    /**
     * The array is sized from row 0 of codeTable, so codeTable must stay declared above it. Row 0
     * holds 92 codes, so this gives 92 slots. Editing that row resizes colorTable.
     */
    private int[] colorTable = new int[codeTable[0].length];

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

        lineY = 160;

        originX = 0;

        borderHeight = 22;

        loadBootText(); // 读取 boot.txt 文本

        loadIcons(); // 加载图标

        // The two 288x288 buffers are paired crosswise by name: bufferGraphics draws into
        // backdrop, and backGraphics draws into backBuffer.
        backdrop = Image.createImage(288, 288); // 创建 288x288 的离屏图像
        bufferGraphics = backdrop.getGraphics();

        backBuffer = Image.createImage(288, 288); // 第二块 288x288 离屏图像
        backGraphics = backBuffer.getGraphics();

        // paused is true exactly when getGameName() returns non-null.
        paused = (getGameName() != null);

        frameCounter3 = 0;

        // This replaces the time stored at the start of the constructor, so the constructor leaves
        // lastSampleTime at 0.
        lastSampleTime = 0;

        bonusScore = 0;

        screenState = 0;

        // The saved setting is narrowed to a byte and becomes the starting menu index.
        menuIndex = loadSetting();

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
        // The text is wrapped to 236 pixels. codec is static and is not set in the constructor, so
        // it must be assigned before this method runs.
        lines = codec.wrapText(text, 236, 0);
        // The short cast wraps if the wrapped text has more than 32767 lines.
        short linesLength = (short) lines.length;
        // Integer division gives the number of full 18-line pages. For example, 40 lines give 2,
        // 36 give 2 and 17 give 0. The byte cast wraps once the line count reaches 2304.
        maxCursor  = (byte) (linesLength / 18);
        // The value is the line count plus one, stored in a byte. For example, 40 lines give 41.
        // From 127 lines upward the value wraps: 127 lines give -128.
        lastLineIndex = (byte) (linesLength + 1);
        cursorX = 0;
        keyState = 0;
    }
}
