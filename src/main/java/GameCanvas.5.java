import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen Canvas that paints one screen per screenState value; drawing assumes a 240x320
 * display.
 */
public final class GameCanvas extends Canvas implements Runnable {

	private boolean running = true;
	private boolean paused = false;

	private static FontLibrary codec;

	private int lineHeight = 0;
	private int fontHeight2 = 0;

	private static int frameCounter = 0;

	private static int stage = 1;

	private String[] labels = new String[2];
	// Soft-key image indices; -1 when the text label is shown instead
	private byte[] buttonCodes = {-1, -1};
	private String[][] textTable;
	private String[] strings;

	private Image frameImage = null;
	private int frameCounter2 = 0;

	private byte menuIndex = 0;
	private byte direction = 0;
	private int tick = 0;

	private int animTick = 0;
	private static byte screenState = 0;
	private byte animPhase = 0;

	private byte itemCount = 0;
	private byte barLevel = 0;

	private Image[] arrowImages = new Image[imageCount];
	private boolean blinkOn = false;
	private Image medalImage;

	private boolean fireHeld;

	private boolean dirty2 = false;
	/**
	 * Overlay frame per animation step; -1 means no overlay is drawn. Its length of 4 matches the
	 * wrap of animIndex in paint.
	 */
	private byte[] animFrames = {-1, 4, 5, 4};
	private byte animIndex = 0;

	private boolean firstRun = true;
	private boolean musicEnabled = true;

	private boolean gameOver = false;
	private byte difficulty = 3;

	private boolean audioReady;
	private boolean canUseOptionAlt;

	private Image arthurImage;
	private Image altImage;
	private Image bronzeArmourImage;
	private Image[] altSpriteImages;

	private byte iconKindA;
	private byte iconKindB;
	private byte bonus;

	private final byte[][] layoutTable;

	private boolean endFlagSeen;

	private static Image backdrop;
	private static Graphics bufferGraphics;
	private static int frameCounter3;
	private static int centerX;
	private static int lineY;
	private static int borderHeight;
	private static boolean[] flags = new boolean[14];
	private static int[] stats = new int[491];
	private static Image[] icons = new Image[76];
	private static Image[] battleImages;
	/**
	 * Pairs of (x, y) map markers indexed by actionType, so actionType must stay even and at most
	 * 14 for its y to exist.
	 */
	private static final int[] mapPositions = {-3, 34, 28, 34, 59, 28, 81,
			34, 119, 35, 125, 19, 132, 6, 132, 6};
	private static byte[] pathData;
	private static int bonusScore;
	private static int animPhase2;
	private static int loopIndex;

	private static int actionType;

	private static boolean forceClear;

	private static int insertedRank = 0;

	private int fontHeight;
	private int imageAnchor;
	private int arrowAnchor;
	private int textAnchor;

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
					// frameImage stays null and the load is retried on the next paint.
					if (this.frameImage == null)
						this.frameImage = Image.createImage("/capcom_logo.png");

					graphics.drawImage(this.frameImage, (240 - this.frameImage.getWidth()) / 2, 0x8a,
							20);

					System.gc();
				} catch (Exception exception) {
				}
				break;
			case 1:
				drawMenuList(graphics);
				break;
			case 3:
				drawEnergyBar(graphics);

				graphics.setColor(0xffffff);
				drawText(graphics, this.textTable[menuIndex][1], 0, 0xa7, 240,
						textAnchor, 0);
				break;
			case 4:
				int count;
				if (paused) {
					count = 8;
				} else {
					count = 7;
				}

				// When paused the list has an eighth slot, but it is filled only while running is
				// also true; otherwise it stays null.
				final String[] array = new String[count];
				array[0] = this.strings[14];
				array[1] = this.strings[36];
				array[2] = this.strings[15];
				array[3] = this.strings[16];
				array[4] = this.strings[18];
				array[5] = this.strings[17];
				array[6] = this.strings[21];

				if (paused && running) {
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
				if (bonusScore == 0) {
					graphics.setColor(0xffffff);
					graphics.drawImage(icons[0], centerX, 0, arrowAnchor);
					if (animFrames[animIndex] != -1) {
						graphics.drawImage(arrowImages[animFrames[animIndex]], centerX, 0, arrowAnchor);
					}
					if (medalImage != null) {
						graphics.drawImage(medalImage, 32, 72, imageAnchor);
					}
					drawScrollList(graphics, array, 246, (byte) 1);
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
					// The left and right arrows switch to the alternate sprite while fireHeld or
					// dirty2 is set.
					graphics.drawImage(!fireHeld ? arrowImages[2] : altSpriteImages[2], 15, 246 - lineHeight - 2,
							imageAnchor);
					graphics.drawImage(!dirty2 ? arrowImages[3] : altSpriteImages[3],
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
				switch (bonusScore) {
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
							arr[i] = strings[25] + " " + (firstRun ? strings[28] : strings[29]);
						}
						i++;
						arr[i] = strings[26];
						i++;
						arr[i] = strings[27];
						itemCount = (byte) arr.length;
						drawScrollList(graphics, arr, A2, (byte) 3);
						break;
					case 1:
						drawControlsScreen(graphics);
						break;
				}
				break;
			case 6:
				switch (bonusScore) {
					case 0:
						drawScoresScreen(graphics);
						break;
				}
				break;
			case 7:
			case 8:
				drawEnergyBar(graphics);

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
				drawTextClipped(graphics, strings[37], 8, 10, 224, textAnchor, stage, tick, 10, 0);
				break;
			case 10:
				if (endFlagSeen) {
					drawHelpText(graphics);
				} else {
					// Each bonusScore owns a 19-byte block of pathData: byte 1 enables the
					// backdrop, byte 3 is the object count, and 4-byte records start at byte 4.
					if (pathData[(bonusScore * 19) + 1] == 1) {
						graphics.drawImage(backdrop, 0 + (stats[53] << 1), borderHeight + (stats[54] << 1), imageAnchor);
					}
					// Each object record holds 4 bytes: kind, image index, x, y (coordinates at half scale)
					loopIndex = 0;
					while (loopIndex < pathData[(bonusScore * 19) + 3]) {
						byte objectType = pathData[(bonusScore * 19) + (loopIndex << 2) + 5];

						// Kind 0 draws from icons or the arthurImage sheet; any other kind draws
						// from battleImages.
						if (pathData[(bonusScore * 19) + (loopIndex << 2) + 4] == 0) {
							// While stats[57] is 1, kinds 11..40 other than 14 and 35 are cut from
							// arthurImage. All other cases use the whole icon.
							if (objectType < 11 || objectType > 40 || stats[57] != 1 || objectType==35||objectType==10||objectType==14) {
								graphics.drawImage(icons[pathData[(bonusScore * 19) + (loopIndex << 2) + 5]], pathData[(bonusScore * 19) + (loopIndex << 2) + 6] << 1, (pathData[(bonusScore * 19) + (loopIndex << 2) + 7] << 1) + borderHeight, imageAnchor);
							} else {
								int frame = toFrameIndex(objectType);
								// A layoutTable row holds destination offset x, y in [0], [1],
								// region size in [2], [3] and source x, y in [4], [5].
								graphics.drawRegion(arthurImage,
										layoutTable[frame][4],
									layoutTable[frame][5],
									layoutTable[frame][2],
									layoutTable[frame][3],
									0, (pathData[(bonusScore * 19) + (loopIndex << 2) + 6] << 1) + layoutTable[frame][0],
									((pathData[(bonusScore * 19) + (loopIndex << 2) + 7] << 1)) + borderHeight + layoutTable[frame][1],
									imageAnchor);
							}
						} else {
							graphics.drawImage(battleImages[pathData[(bonusScore * 19) + (loopIndex << 2) +
							5]], pathData[(bonusScore * 19) + (loopIndex << 2) +
									6] << 1, (pathData[(bonusScore * 19) + (loopIndex << 2) +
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
				switch (bonusScore) {
					case 1:
						stats[69] = 30;
						stats[57] = 1;

						bufferGraphics.setColor(0x0);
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
								bufferGraphics.drawImage(battleImages[6], 0xa8, loopIndex * 12 << 1, imageAnchor);
								bufferGraphics.drawImage(battleImages[7], 0xa8, (loopIndex + 1) * 12 << 1, imageAnchor);
								bufferGraphics.drawImage(battleImages[6], 0xa8, (loopIndex + 2) * 12 << 1, imageAnchor);
								bufferGraphics.drawImage(battleImages[7], 0xa8, (loopIndex + 3) * 12 << 1, imageAnchor);

								bufferGraphics.drawImage(battleImages[2], 0xd8, loopIndex * 12 << 1, imageAnchor);
								bufferGraphics.drawImage(battleImages[3], 0xd8, (loopIndex + 1) * 12 << 1, imageAnchor);
								bufferGraphics.drawImage(battleImages[2], 0xd8, (loopIndex + 2) * 12 << 1, imageAnchor);
								bufferGraphics.drawImage(battleImages[3], 0xd8, (loopIndex + 3) * 12 << 1, imageAnchor);
								// Drawing the gate into the back buffer also sets stats[15] and
								// ends the game.
								bufferGraphics.fillRect(0xc0, loopIndex * 12 << 1, 24, 24 << 2);
								stats[15] = 1;
								gameOver = true;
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
								bufferGraphics.drawImage(battleImages[4], 0xa8, loopIndex * 12 << 1, imageAnchor);
								bufferGraphics.drawImage(battleImages[5], 0xa8, (loopIndex + 1) * 12 << 1, imageAnchor);
								bufferGraphics.drawImage(battleImages[4], 0xa8, (loopIndex + 2) * 12 << 1, imageAnchor);
								bufferGraphics.drawImage(battleImages[5], 0xa8, (loopIndex + 3) * 12 << 1, imageAnchor);

								bufferGraphics.drawImage(battleImages[4], 0xd8, loopIndex * 12 << 1, imageAnchor);
								bufferGraphics.drawImage(battleImages[5], 0xd8, (loopIndex + 1) * 12 << 1, imageAnchor);
								bufferGraphics.drawImage(battleImages[4], 0xd8, (loopIndex + 2) * 12 << 1, imageAnchor);
								bufferGraphics.drawImage(battleImages[5], 0xd8, (loopIndex + 3) * 12 << 1, imageAnchor);
								bufferGraphics.fillRect(180, loopIndex * 12 << 1, 24 << 1, 24 << 2);

								stats[15] = 1;
								gameOver = true;
								break;
						}
						break;
				}

				drawScene(graphics);

				break;
			case 15:
				drawScene(graphics);
				switch (bonusScore) {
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
				if (bonusScore < 4 || bonusScore == 4 && animPhase2 % 2 == 0) {
					drawScene(graphics);
				}

				switch (bonusScore) {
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
				if (frameCounter3 % 8 < 4) {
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
						drawCreditsScreen(graphics);
						break;
					case 3:
						drawTitleText(graphics);
						break;
					case 7:
						drawAboutScreen(graphics);
						break;
				}
				drawFooter(graphics);
				break;

			case 20:
				drawBackground(graphics, strings[46]);
				String[] arr = {"1.", "2.", "3.", "4.", "5."};
				graphics.setColor(0xff0000);
				int y = lineY;

				// The sprite sheet follows bonus: iconKindA picks altImage, iconKindB picks
				// bronzeArmourImage, and anything else picks arthurImage.
				graphics.drawRegion(bonus == iconKindA ? altImage : bonus == iconKindB ?
						bronzeArmourImage : arthurImage,
					layoutTable[14][4],
					layoutTable[14][5],
					layoutTable[14][2],
					layoutTable[14][3],
					0, centerX + layoutTable[14][0], y + layoutTable[14][1],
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
				drawTextClipped(graphics, strings[44], 8, lineY - fontHeight2, 224, textAnchor, stage, tick, 10, 0);
				drawFooter(graphics);

				break;

			case 23:
				drawBackground(graphics, strings[18]);
				graphics.setColor(0xffffff);
				drawScrollableText(graphics, false);
				break;
			case 24:
				drawMap(graphics);
				break;
			case 25:
				drawHelpText2(graphics);
				break;
			case 26:
				int B2 = (0x134 - lineHeight) / 2;

				drawBackground(graphics, strings[53]);

				String[] arr3 = {strings[34], strings[23], strings[18], strings[50],
						strings[54]};

				itemCount = (byte) arr3.length;

				drawScrollList(graphics, arr3, B2, (byte) 3);
				break;

			case 28:
				drawMenu(graphics);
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
					blinkOn = !blinkOn;
				}
			} else {
				// Reset on every other screen so the key is never left hidden when returning to
				// screen 10.
				blinkOn = false;
			}

			String s = labels[0];
			if (buttonCodes[0] != -1) {
				if (!blinkOn) {
					graphics.drawImage(arrowImages[buttonCodes[0]], 7 - n2, n + 297, imageAnchor);
				}
			} else {
				drawText(graphics, s, 2, 320 - lineHeight - 1, 240, fontHeight, 0);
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
				drawText(graphics, s, 240 - FontLibrary.measureWidth(s, 0) - 2, 320 - lineHeight - 1, 240, fontHeight, 0);
			}
		}
	}

}
