import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	private boolean paused = false;

	private static FontLibrary codec;

	private int lineHeight = 0;

	private static int pendingCount = 0;

	private static int stage = 1;

	private String[] labels = new String[2];

	private byte[] buttonCodes = { (byte) -1, (byte) -1 };

	private String[][] textTable;

	private String[] strings;

	private String[] hints;

	private byte menuIndex = 0;

	private static String[] lines;

	private int columns;

	private int tick = 0;

	private int animTick = 0;

	private static byte screenState = 0;

	private static byte nextMode = 0;

	private byte animPhase = 0;

	private byte itemCount = 0;

	private Animator animator = null;

	private byte barLevel = 0;

	private Image[] arrowImages = new Image[imageCount];

	private Image medalImage;

	private Image badgeImage;

	private boolean dirty2 = false;

	private byte nextState = 0;

	private byte savedSubCursor = 0;

	private boolean audioReady;

	private boolean firstRun2;

	private boolean alive;

	private boolean flashing;

	private boolean finished;

	private byte cheatLevel;

	private int[] scores;

	private int[] highScores;

	private boolean keyFired;

	private boolean actionPending;

	private byte hitCount;

	private byte comboCount;

	private Image arthurImage;

	private Image altImage;

	private Image bronzeArmourImage;

	private Image bulletImage;

	private Image enemyImage;

	private Image bossImage;

	private byte iconKindA;

	private byte anchorY;

	private byte iconKindB;

	private byte bonus;

	private final byte[][] flashFrames;

	private byte[][] offsets;

	private final byte[][] layoutTable;

	private boolean endFlagSeen;

	private static Image backdrop;

	private static int frameCounter3;

	private static String zeroPad = "0000000000";

	private static int centerX;

	private static int lineY;

	private static int borderHeight;

	private static Random random = new Random(System.currentTimeMillis());

	private static String cachedText = null;

	private static int[] stats = new int[491];

	private static Image[] icons = new Image[76];

	private static Image[] battleImages;

	private static int[] chunkOffsets;

	private static byte[] mapBuffer;

	private static byte[] spriteData;

	private static byte[] animData;

	private static int bonusCounter;

	private static int[] keyStates = new int[7];

	private static int bonusScore;

	private static int animPhase2;

	private static int loopIndex;

	private static int actionType;

	private static int enemyX;

	private static int enemyY;

	private static int roll;

	private static boolean forceClear;

	private static boolean actionLatched;

	private static int lastScore;

	private int fontHeight;

	private int imageAnchor;

	private int arrowAnchor;

	private int farLeftX;

	private int textAnchor;

	private int gridCount;

	private int[] cursorPos;

	private void drawHelpText2(Graphics g) {
		// 绘制标题渐变背景 Draw.
		drawBackground(g, strings[19]);

		int y = lineY;
		// 查找换行 Calc.
		lines = codec.wrap(strings[20], 232, 0);

		g.setColor(255, 255, 255);
		for (int i = 0; i < lines.length; i++) {
			drawText(g, lines[i], 0, y, 240, textAnchor, 0);
			y += 12;
		}
	}

	private void initLevel() {
		buttonCodes[0] = 9;
		buttonCodes[1] = 12;

		labels[0] = textTable[menuIndex][4];
		labels[1] = strings[0];

		keyStates[0] = 0;
		bonusCounter = 0;
		bonusScore = 0;
		animPhase2 = 0;
		animPhase = 0;
		actionType = 0;
		enemyX = 0;
		enemyY = 0;
		cachedText = null;
		endFlagSeen = true;
		columns = 0;

		if (nextMode != 0) {
			animPhase = 0;
		}
		nextMode = 0;
		animPhase = nextState;
		nextState = 0;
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

		animator.start();

		reset();
	}

	private void resetState() {
		bonusScore = 0;
		animPhase2 = 0;
		animPhase = 0;
		nextState = 0;

		buttonCodes[0] = -1;
		buttonCodes[1] = 10;

		labels[1] = strings[1];
		labels[0] = null;

		keyStates[0] = 0;
		gridCount = 0;
		lastScore = 0;
		bonusCounter = 0;

		actionLatched = true;

		// Sets stats[18] when stats[17] is 1 or 2, unless stats[57] is 0 and stats[58] is 1 at the
		// same time.
		if ((stats[57] != 0 || stats[58] != 1) && (stats[17] == 1 || stats[17] == 2))
			stats[18] = 1;

		// The first call while firstRun2 is set goes to state 12 and does not call sendValue.
		// Every later call goes to state 11 and sends stats[17].
		screenState = !firstRun2 ? (byte) 11 : (byte) 12;

		if (!firstRun2)
			sendValue(stats[17], 1);
		firstRun2 = false;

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
			lines = codec.wrap(hints[j], 232, 0);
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
		g.drawImage(arrowImages[7], centerX - 53, 282, farLeftX);
		g.drawImage(arrowImages[7], centerX + 53, 282, imageAnchor);

		g.setColor(255, 255, 255);
		// 绘制标题文字 Draw.
		drawTextClipped(g, title, 0, 24, 240, textAnchor, stage, tick, 40, 20);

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
			g.drawImage(backdrop, 0 + (stats[53] << 1), borderHeight + (stats[54] << 1), imageAnchor);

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
						drawSprite(g, animData[8 * (stats[106 + 4 * loopIndex] - 1)], animData[8 * (stats[106 + 4 * loopIndex] - 1) + 1], stats[107 + 4 * loopIndex] - stats[63] + 55 + stats[65],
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

			// The player sprite is skipped on odd frameCounter3 values while stats[59] is nonzero.
			// While alive is set, it is drawn only every third tick.
			if ((screenState != 12 || (stats[43] - 1) * 12 > stats[64]) && (0 == stats[59] || frameCounter3 % 2 == 0)) {
				if (stats[69] + 10 != 32 && stats[69] + 10 != 33) {
					if (!alive)
						drawSprite(g, 0, stats[69] + 10, 51 + stats[65], 76 + stats[66]);
					else if (tick % 3 == 0)
						drawSprite(g, 0, stats[69] + 10, 51 + stats[65], 76 + stats[66]);
				} else {
					if (!alive)
						drawSprite(g, 0, stats[69] + 10, 51 + stats[65], 74 + stats[66]);
					else if (tick % 3 == 0)
						drawSprite(g, 0, stats[69] + 10, 51 + stats[65], 74 + stats[66]);
				}
			}

			for (loopIndex = 0; loopIndex < 3; loopIndex++) {
				if (0 < stats[70 + 12 * loopIndex]) {
					drawSprite(g, 0, stats[72 + 12 * loopIndex] + 41, stats[74 + 12 * loopIndex] - stats[63] + 55 + stats[65], stats[75 + 12 * loopIndex] - stats[64] + 76 + stats[66]);
				} else
					cursorPos[loopIndex] = 0;
			}

			// Draw info.
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 240, borderHeight);
			g.fillRect(0, 320 - borderHeight, 240, borderHeight);

			try {
				if (screenState != 14 && screenState != 15) {
					g.drawImage(arrowImages[6], centerX, 0, arrowAnchor);
					g.drawImage(arrowImages[7], centerX, 275, arrowAnchor);
					g.drawImage(arrowImages[7], centerX - 53, 275, farLeftX);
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
					g.drawImage(arrowImages[8], 120, 285, arrowAnchor);

					drawText(g, padNumber(stats[55], 2), 2
							+ icons[58 + stats[62]].getWidth(), 320 - lineHeight, 240, fontHeight, 0);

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
			// cheatLevel goes back to 0.
			if (finished) {
				if (tick % 2 == 0) {
					g.setColor(255, 255, 255);
					g.fillRect(0, 22, 240, 253);
					cheatLevel++;
				}
				if (cheatLevel == 3) {
					finished = false;
					cheatLevel = 0;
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
	 * Maps pairs of frame numbers to consecutive layoutTable rows, for example 20 to 4 and 21 to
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
	 * 144 or above, on either axis is skipped. Note that "x + mapBuffer[..] << 1" adds before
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
					// while flashing.
					int n2 = (type == 13 || type == 17 || type == 21 || type == 25 || type == 29 || type == 33) ? 1 : 0;
					boolean eff = n2 == 1 && flashing;
					if (flashing) {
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

					// When not flashing, the row comes from toFrameIndex, which returns -1 for
					// frames it does not list. Flashing always uses row 14.
					int i5 = (!flashing) ? (toFrameIndex(type)) : 14;
					// Draw animation.
					g.drawRegion((bonus == iconKindA) ? (altImage)
							: (bonus == iconKindB) ? (bronzeArmourImage) : arthurImage, layoutTable[i5][4], layoutTable[i5][5], //
							layoutTable[i5][2], layoutTable[i5][3], eff ? 2 : 0, //
							(x + mapBuffer[(type << 1)] << 1) + layoutTable[i5][0], (y + mapBuffer[((type << 1) + 1)] << 1) + borderHeight
									+ layoutTable[i5][1] + off, imageAnchor);

					// Captures four particle positions at the sprite's screen point. The first
					// starts 30 px lower and the others start a random 0 to 29 px lower.
					if (keyFired) {
						comboCount = bonus;
						for (int i = 0; i < 4; i++) {
							scores[i] = x + mapBuffer[(type << 1)] << 1;
							highScores[i] = (y + mapBuffer[((type << 1) + 1)] << 1) + borderHeight + ((i > 0) ? (randomInt(30)) : (30));
						}
						actionPending = true;
						keyFired = false;
					}
				} else {
					g.drawImage(((type != 127) ? icons[type] : badgeImage), x + mapBuffer[type << 1] << 1, (y + mapBuffer[(type << 1) + 1] << 1) + borderHeight,//
							imageAnchor);
				}
			} else {

				g.drawImage(battleImages[type], x + mapBuffer[chunkOffsets[type] << 1] << 1,//
						(y + mapBuffer[(chunkOffsets[type] << 1) + 1] << 1) + borderHeight, imageAnchor);
			}

			// While particles are active they advance on every drawSprite call, not once per
			// frame. They step through one offsets row per call, then fall 20 px per call until
			// the first one reaches y 320, which clears actionPending and hitCount.
			if (actionPending) {

				for (int i = 0; i < 4; i++) {

					if (hitCount < offsets.length) {
						if (i % 2 == 0)
							scores[i] += offsets[hitCount][0] + randomInt(20);
						else
							scores[i] -= offsets[hitCount][0] - randomInt(20);
						highScores[i] += offsets[hitCount][1];
					} else {
						if (highScores[0] < 320) {
							highScores[i] += 20;
						} else {
							//复位
							actionPending = false;
							hitCount = 0;
						}
					}

					g.drawRegion(((comboCount == iconKindA) ? (enemyImage) : ((comboCount == anchorY) ? (bulletImage) : (bossImage))),
							flashFrames[i][4], flashFrames[i][5], flashFrames[i][2], flashFrames[i][3], 0, scores[i] + flashFrames[i][0],
							highScores[i] + flashFrames[i][1], imageAnchor);

				}

				hitCount++;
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
}
