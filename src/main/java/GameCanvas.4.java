import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that turns key events into lastKey codes and a held-key bitmask and draws the menu,
 * options, help, credits and loading screens on a 240 by 320 layout.
 */
public final class GameCanvas extends Canvas implements Runnable {
	private boolean running = false;
	private static FontLibrary codec;
	private int fontHeight = 0;
	private static int mode = 0;
	private static int speed = 1;
	private String[] softKeyLabels = new String[2];
	private byte[] softKeyIcons = { -1, -1 };
	private String[] menuItems;
	private String[][] menuTexts;
	private String[] texts;
	private byte scrollLine;
	private byte maxScrollLine;
	private byte totalLines;
	private byte pageCount;
	private byte page;
	private int timer = 0;
	private byte menuIndex = 0;
	private byte subIndex = 0;
	private static String[] lines;
	private int creditsOffset;
	private int marqueeTick = 0;
	private int blinkTick = 0;
	private static byte state = 0;
	private byte listIndex = 0;
	private boolean blinkUp = true;
	private int barColor = 12070656;
	private int highlightColor = barColor;
	private byte loadStep = 0;
	private Image[] arrowImages = new Image[arrowImageCount];
	private boolean upPressed;
	private boolean downPressed;
	private boolean leftPressed;
	private boolean rightPressed = false;
	private boolean showBack = false;
	private Image defaultFrame;
	private Image firstFrame;
	private Image secondFrame;
	private Image[] pressedArrowImages;
	private boolean reuseImages;
	private byte firstPose;
	private byte secondPose;
	private byte pose;
	private final byte[][] frameData;

	private boolean creditsRunning;

	private static int centerX;
	private static int centerY;
	private static String creditsText = null;
	private static boolean[] settings = new boolean[14];
	private static int[] gameData = new int[491];
	private static Image[] images = new Image[76];
	private static Image[] sprites;
	private static int lastKey;
	private static int menuState;
	private static int optionsCursor;
	private static int optionsRow;
	private static boolean inputLocked;
	private static boolean firePressed;
	private static int[] highScores = new int[5];
	private int spriteAnchor;
	private int centerAnchor;
	private int regionAnchor;
	private int textAlign;
	private int leftAlign;
	private int keyStates;


	public final void keyPressed(final int i) {
		int n = 0;
		// The lock holds only in state 11; any key pressed in another state unlocks input before
		// it is handled.
		if (state != 11) {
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
					if ((gameData[16] == 0 || gameData[16] == 3) && state == 11) {
						GameCanvas.firePressed = true;
					}
					break;
				}
				case -4: {
					this.rightPressed = true;
					GameCanvas.lastKey = 11;
					break;
				}
				case -3: {
					this.leftPressed = true;
					GameCanvas.lastKey = 12;
					break;
				}
				case -2: {
					this.downPressed = true;
					GameCanvas.lastKey = 14;
					break;
				}
				case -1: {
					this.upPressed = true;
					GameCanvas.lastKey = 13;
					break;
				}
				case 48: {
					GameCanvas.lastKey = 1;
					if (state == 11) {
						GameCanvas.firePressed = true;
					}
					break;
				}
				case 49: {
					GameCanvas.lastKey = 2;
					break;
				}
				case 50: {
					this.upPressed = true;
					GameCanvas.lastKey = 3;
					break;
				}
				case 51: {
					GameCanvas.lastKey = 4;
					break;
				}
				case 52: {
					this.leftPressed = true;
					GameCanvas.lastKey = 5;
					break;
				}
				case 53: {
					GameCanvas.lastKey = 6;
					if (state == 11 && gameData[16] == 3) {
						GameCanvas.firePressed = true;
					}
					break;
				}
				case 54: {
					this.rightPressed = true;
					GameCanvas.lastKey = 7;
					break;
				}
				case 55: {
					GameCanvas.lastKey = 8;
					break;
				}
				case 56: {
					this.downPressed = true;
					GameCanvas.lastKey = 9;
					break;
				}
				case 57: {
					GameCanvas.lastKey = 10;
					if (state == 11) {
						GameCanvas.firePressed = true;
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
			keyStates |= n;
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
				this.upPressed = false;
				n2 = 4;
			} else if (n == 51) {
				n2 = 8;
			} else if (n == 52) {
				this.leftPressed = false;
				n2 = 16;
			} else if (n == 53) {
				n2 = 32;
			} else if (n == 54) {
				this.rightPressed = false;
				n2 = 64;
			} else if (n == 55) {
				n2 = 128;
			} else if (n == 56) {
				this.downPressed = false;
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
				this.upPressed = false;
				n2 |= 0x20000;
			} else if (n == -2) {
				this.downPressed = false;
				n2 |= 0x80000;
			} else if (n == -3) {
				this.leftPressed = false;
				n2 |= 0x10000;
			} else if (n == -4) {
				this.rightPressed = false;
				n2 |= 0x40000;
			}
			// clear the released key's bit
			keyStates |= n2;
			// Setting the bits first makes the XOR always clear them; an XOR alone would switch a
			// bit on for a release that had no matching press.
			keyStates ^= n2;
		}
	}



	private void loadImages(final Image[] images, final byte[] flags, final int[] ids) {
		for (int i = 0; i < flags.length; ++i) {
			// A failed load is swallowed, so that slot keeps its old value and the loop goes on.
			// ids needs at least flags.length entries; e.g. id 12 loads "/12.png".
			try {
				if (flags[i] != 0) {
					// With reuseImages set, a slot is loaded only when findImageIndex(i) returns
					// -1, and is set to null otherwise. Slots flagged 0 are left untouched.
					if (this.reuseImages) {
						if (findImageIndex(i) == -1) {
							images[i] = Image.createImage(new StringBuffer().append("/").append(ids[i]).append(".png").toString());
						} else {
							images[i] = null;
						}
					} else {
						images[i] = Image.createImage(new StringBuffer().append("/").append(ids[i]).append(".png").toString());
					}
					System.gc();
				}
			} catch (Exception ex) {
			}
		}
	}

	private void drawMenu(final Graphics graphics) {
		int n = 0;
		// Index 5 of the selected entry's texts is the title, 4 is soft label 0 and 3 is soft
		// label 1.
		drawTitle(graphics, this.menuTexts[this.menuIndex][5]);
		// With fontHeight 12 this gives y = 296 / 2 - 48 = 100, so the five rows sit at 100 to
		// 148.
		int y = (308 - this.fontHeight) / 2 - (this.fontHeight << 2);
		drawHighlightBar(graphics, y + 12 * this.menuIndex);
		for (int i = 0; i < 5; ++i) {
			// Entries 1 and 4 are refreshed from menuTexts every frame, so their labels follow any
			// change there.
			if (i == 1 || i == 4) {
				this.menuItems[i] = this.menuTexts[i][0];
			}
			graphics.setColor(255, 255, 255);
			drawText(graphics, this.menuItems[i], 0, y, 240, this.textAlign, 0);
			y += 12;
		}
		// An icon of -1 with a null label leaves that soft key blank.
		if (this.showBack) {
			this.softKeyIcons[0] = 9;
			this.softKeyIcons[1] = 11;
			this.softKeyLabels[0] = this.menuTexts[this.menuIndex][4];
			this.softKeyLabels[1] = this.menuTexts[this.menuIndex][3];
		} else {
			this.softKeyIcons[0] = 9;
			this.softKeyIcons[1] = -1;
			this.softKeyLabels[0] = this.menuTexts[this.menuIndex][4];
			this.softKeyLabels[1] = null;
		}
	}

	// pulsing bar behind the selected line
	private void drawHighlightBar(final Graphics graphics, final int n) {
		// The pulse direction flips whenever blinkTick is a multiple of 15.
		if (this.blinkTick % 15 == 0) {
			if (this.blinkUp) {
				this.blinkUp = false;
			} else if (!this.blinkUp) {
				this.blinkUp = true;
			}
		}
		if (this.blinkUp) {
			// Only the red byte moves, by 5 << 16 (0x050000) per call. The upward cap sets the
			// whole colour to 0xFF0000, which also clears green and blue.
			if (this.highlightColor + (5 << 16) <= 16711680) {
				this.highlightColor += 5 << 16;
			} else {
				this.highlightColor = 16711680;
			}
		} else {
			this.highlightColor -= 5 << 16;
		}
		graphics.setColor(this.highlightColor);
		graphics.fillRect(0, n - 2, 240, this.fontHeight + 4);
		graphics.setColor(255, 255, 178);
		graphics.drawLine(0, n - 2 - 1, 240, n - 2 - 1);
		graphics.drawLine(0, n - 2 + this.fontHeight + 4, 240, n - 2 + this.fontHeight + 4);
	}

	// wrapping list around the selected entry, with up and down arrows
	private void drawOptionList(final Graphics graphics, final String[] array, int i, final byte b) {
		int n = 0;
		drawHighlightBar(graphics, i);
		graphics.setColor(255, 255, 255);
		if (array.length >= 5) {
			// With five or more entries, two rows above and two below the selection wrap round the
			// ends; e.g. six entries with listIndex 0 show 4, 5, 0, 1, 2. Shorter lists show one
			// row on each side.
			if (listIndex - 1 == 0) {
				drawText(graphics, array[array.length - 1], 0, i - 24, 240, this.textAlign, 0);
				drawText(graphics, array[listIndex - 1], 0, i - 12, 240, this.textAlign, 0);
			} else if (listIndex > 1) {
				drawText(graphics, array[listIndex - 2], 0, i - 24, 240, this.textAlign, 0);
				drawText(graphics, array[listIndex - 1], 0, i - 12, 240, this.textAlign, 0);
			} else {
				drawText(graphics, array[array.length - 2], 0, i - 24, 240, this.textAlign, 0);
				drawText(graphics, array[array.length - 1], 0, i - 12, 240, this.textAlign, 0);
			}
			graphics.setColor(255, 255, 255);
			drawText(graphics, array[listIndex], 0, i, 240, this.textAlign, 0);
			if (listIndex == array.length - 1) {
				drawText(graphics, array[0], 0, i + 12, 240, this.textAlign, 0);
				drawText(graphics, array[1], 0, i + 24, 240, this.textAlign, 0);
			} else if (listIndex == array.length - 2) {
				drawText(graphics, array[array.length - 1], 0, i + 12, 240, this.textAlign, 0);
				drawText(graphics, array[0], 0, i + 24, 240, this.textAlign, 0);
			} else {
				drawText(graphics, array[listIndex + 1], 0, i + 12, 240, this.textAlign, 0);
				drawText(graphics, array[listIndex + 2], 0, i + 24, 240, this.textAlign, 0);
			}
		} else {
			if (listIndex == 0) {
				drawText(graphics, array[array.length - 1], 0, i - 12, 240, this.textAlign, 0);
			} else {
				drawText(graphics, array[listIndex - 1], 0, i - 12, 240, this.textAlign, 0);
			}
			drawText(graphics, array[listIndex], 0, i, 240, this.textAlign, 0);
			if (listIndex == array.length - 1) {
				drawText(graphics, array[0], 0, i + 12, 240, this.textAlign, 0);
			} else {
				drawText(graphics, array[listIndex + 1], 0, i + 12, 240, this.textAlign, 0);
			}
		}
		// Arrows sit beyond the outermost row drawn: three rows out for the five-row view, two for
		// the three-row view.
		if (array.length >= 5) {
			n = 3;
		} else {
			n = 2;
		}
		graphics.drawImage(!this.upPressed ? this.arrowImages[0] : this.pressedArrowImages[0], centerX, i - this.fontHeight / 2 - 2 - n * 12 - 5, this.centerAnchor);
		graphics.drawImage(!this.downPressed ? this.arrowImages[1] : this.pressedArrowImages[1], centerX, i - this.fontHeight / 2 - 2 + n * 12 + 5, this.centerAnchor);
	}

	private void drawCredits(final Graphics graphics) {
		// The credits are joined and split only once, while creditsText is null; later frames draw
		// whatever the shared lines array then holds, and other screens overwrite it.
		if (creditsText == null) {
			creditsText = new StringBuffer().append(this.texts[7]).append("\n\n").append(this.texts[8]).append("\n\n").append(this.texts[9]).toString();
			GameCanvas.lines = GameCanvas.codec.splitLines(creditsText, 232, 0);
		}
		drawTitle(graphics, "");
		this.creditsOffset -= 1;
		// Ends once the bottom of the last line passes above y 22; e.g. 20 lines end when 240 +
		// 275 + offset < 22, after 494 frames. The first end stops drawing and clears the soft
		// keys; the offset then counts down again with nothing drawn, and the second end sets
		// menuState to 0.
		if (GameCanvas.lines.length * 12 + 275 + this.creditsOffset < 22) {
			this.creditsOffset = 0;
			if (creditsRunning) {
				creditsRunning = false;
				this.softKeyIcons[0] = -1;
				this.softKeyIcons[1] = -1;
				this.softKeyLabels[0] = null;
				this.softKeyLabels[1] = null;
			} else {
				GameCanvas.menuState = 0;
				creditsRunning = false;
			}
		}
		graphics.setColor(255, 255, 255);
		int y = 275 + this.creditsOffset;
		if (creditsRunning) {
			// Clips to y 24 to 280 so the scrolling lines stay inside that band; the full 240 by
			// 320 clip is restored afterwards.
			graphics.setClip(0, 24, 240, 256);
			for (int i = 0; i < GameCanvas.lines.length; ++i) {
				drawText(graphics, GameCanvas.lines[i], 2, y, 236, this.textAlign, 0);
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
			// Draws at most 19 lines, fontHeight + 2 apart from y 58. Any exception while drawing
			// ends the page without an error.
			for (; line < length && i <= 18; ++i, ++line) {
				GameCanvas.codec.drawString(graphics, GameCanvas.lines[line], 4, 58 + i * (this.fontHeight + 2), 240, this.leftAlign, 0);
			}
		} catch (Exception ex) {
		}
		// scroll arrows blink off every 15th tick
		if (this.marqueeTick % 15 != 0) {
			if (this.scrollLine > 0) {
				Shapes.drawArrow(graphics, 115, 48, 0, 6, 16777215);
			}
			if ((byte)(this.page + 1) <= this.pageCount) {
				// The down arrow shows only when another page follows and the last line is not yet
				// in view.
				if (this.scrollLine >= this.totalLines - 18 + 1) {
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
		this.drawScrollingText(graphics, s, 8, n, centerX - 8, 4, 0, this.marqueeTick, 10, 0);
		this.drawScrollingText(graphics, new StringBuffer().append("<").append(s2).append(">").toString(), centerX + 8, n, centerX - 16, 4, 0, this.marqueeTick, 10, 0);
	}

	private void drawOptions(final Graphics graphics) {
		drawTitle(graphics, this.texts[26]);
		int n = 90;
		final String s = " ";
		graphics.setColor(255, 0, 0);
		optionsRow = 0;
		// optionsRow is a static field reused as the loop counter and is left at 2 afterwards. Row
		// 0 is followed by a 24-pixel gap, row 1 by its key list.
		while (optionsRow < 2) {
			if (optionsRow == optionsCursor) {
				graphics.setColor(255, 255, 255);
			} else {
				graphics.setColor(128, 128, 128);
			}
			switch (optionsRow) {
				case 0: {
					drawText(graphics, new StringBuffer().append(this.texts[32]).append(": ").append(settings[5] ? this.texts[30] : this.texts[31]).toString(), 0, n, 240, this.textAlign, 0);
					n += 24;
					break;
				}
				case 1: {
					// The scheme number is shown one-based: gameData[16] of 0 reads [1].
					drawText(graphics, new StringBuffer().append(this.texts[60]).append(" [").append(gameData[16] + 1).append("]").toString(), 0, n, 240, this.textAlign, 0);
					n += 12;
					// key layout of the chosen control scheme
					switch (gameData[16]) {
						case 0: {
							drawKeyBinding(graphics, this.texts[68], this.texts[67], n);
							n += 12;
							drawKeyBinding(graphics, this.texts[66], new StringBuffer().append(this.texts[70]).append(",").append(s).append("0,").append(s).append("9").toString(), n);
							n += 12;
							drawKeyBinding(graphics, this.texts[65], "#", n);
							break;
						}
						case 1: {
							drawKeyBinding(graphics, new StringBuffer().append(this.texts[68]).append('\u2191').toString(), new StringBuffer().append("1,").append(s).append("2").toString(), n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.texts[68]).append('\u2193').toString(), new StringBuffer().append("7,").append(s).append("8").toString(), n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.texts[68]).append('\u2190').toString(), "4", n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.texts[68]).append('\u2192').toString(), "5", n);
							n += 12;
							drawKeyBinding(graphics, this.texts[66], new StringBuffer().append("0,").append(s).append("9").toString(), n);
							n += 12;
							drawKeyBinding(graphics, this.texts[65], "#", n);
							break;
						}
						case 2: {
							drawKeyBinding(graphics, new StringBuffer().append(this.texts[68]).append('\u2191').toString(), "2", n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.texts[68]).append('\u2193').toString(), "8", n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.texts[68]).append('\u2190').toString(), "4", n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.texts[68]).append('\u2192').toString(), "6", n);
							n += 12;
							drawKeyBinding(graphics, this.texts[66], new StringBuffer().append("0,").append(s).append("9").toString(), n);
							n += 12;
							drawKeyBinding(graphics, this.texts[65], "#", n);
							break;
						}
						case 3: {
							drawKeyBinding(graphics, this.texts[68], this.texts[67], n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.texts[70]).append(" + ").append('\u2193').toString(), "\u2193", n);
							n += 12;
							drawKeyBinding(graphics, this.texts[66], new StringBuffer().append(this.texts[70]).append(",").append(s).append("0,").append(s).append("5,").append(s).append("9").toString(), n);
							n += 12;
							drawKeyBinding(graphics, this.texts[65], "#", n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.texts[65]).append('\u2197').toString(), "3", n);
							n += 12;
							drawKeyBinding(graphics, new StringBuffer().append(this.texts[65]).append('\u2196').toString(), "1", n);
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
			optionsRow++;
		}
	}

	private void drawHighScores(final Graphics graphics) {
		drawTitle(graphics, this.texts[52]);
		final String[] array = { "1.", "2.", "3.", "4.", "5." };
		final String s = "      ";
		graphics.setColor(255, 0, 0);
		graphics.setColor(255, 255, 255);
		for (int i = 0; i < 5; ++i) {
			drawText(graphics, new StringBuffer().append(array[i]).append(s).append(formatScore(GameCanvas.highScores[i], 8)).toString(), 0, centerY - 24 - this.fontHeight + i * 12, 240, this.textAlign, 0);
		}
	}

	private void drawHelp(final Graphics graphics) {
		drawTitle(graphics, "");
		int n = 90;
		// Each call re-splits the help texts into the shared lines array, replacing what other
		// screens left there.
		GameCanvas.lines = GameCanvas.codec.splitLines(this.texts[12], 236, 0);
		for (int i = 0; i < GameCanvas.lines.length; ++i) {
			drawText(graphics, GameCanvas.lines[i], 0, n, 240, this.textAlign, 0);
			n += 12;
		}
		n += 12;
		graphics.drawImage(GameCanvas.images[47], centerX, n, this.centerAnchor);
		n += 12 + GameCanvas.images[47].getHeight();
		GameCanvas.lines = GameCanvas.codec.splitLines(this.texts[13], 236, 0);
		for (int j = 0; j < GameCanvas.lines.length; ++j) {
			drawText(graphics, GameCanvas.lines[j], 0, n, 240, this.textAlign, 0);
			n += 12;
		}
		n += 12;
		graphics.setColor(255, 255, 0);
		GameCanvas.lines = GameCanvas.codec.splitLines(this.texts[47], 236, 0);
		for (int k = 0; k < GameCanvas.lines.length; ++k) {
			drawText(graphics, GameCanvas.lines[k], 0, n, 240, this.textAlign, 0);
			n += 12;
		}
	}

	private void drawMessage(final Graphics graphics) {
		drawTitle(graphics, "");
		int n;
		// Starts half the block above the reference value, and odd counts start one row higher;
		// e.g. 3 lines start 3 / 2 * 12 + 12 = 24 above it.
		if ((GameCanvas.lines = GameCanvas.codec.splitLines(this.texts[10], 236, 0)).length % 2 == 0) {
			n = centerX - GameCanvas.lines.length / 2 * 12;
		} else {
			n = centerX - GameCanvas.lines.length / 2 * 12 - 12;
		}
		for (int i = 0; i < GameCanvas.lines.length; ++i) {
			drawText(graphics, GameCanvas.lines[i], 0, n, 240, this.textAlign, 0);
			n += 12;
		}
	}

	private void drawIntro(final Graphics graphics) {
		drawTitle(graphics, "");
		int n = 48;
		GameCanvas.lines = GameCanvas.codec.splitLines(this.texts[11], 236, 0);
		graphics.setColor(255, 255, 255);
		for (int i = 0; i < GameCanvas.lines.length; ++i) {
			drawText(graphics, GameCanvas.lines[i], 0, n, 240, this.textAlign, 0);
			n += 12;
		}
		// frameData[0] holds x and y offsets from (centerX, 160), then width, height, and the
		// source x and y of the region. The frame is chosen by matching pose against firstPose,
		// then secondPose, else defaultFrame.
		graphics.drawRegion((this.pose == this.firstPose) ? this.firstFrame : ((this.pose == this.secondPose) ? this.secondFrame : this.defaultFrame), this.frameData[0][4], this.frameData[0][5], this.frameData[0][2], this.frameData[0][3], 0, centerX + this.frameData[0][0], 160 + this.frameData[0][1], this.regionAnchor);
		graphics.drawImage(GameCanvas.sprites[36], centerX + 2, 160, this.spriteAnchor);
	}

	private void drawLoadingBar(final Graphics graphics) {
		graphics.setColor(this.barColor);
		// The fill grows 30 pixels per step; loadStep 6 gives 200, ending at x 220, the right edge
		// of the outline drawn from 19 with width 201.
		graphics.fillRect(20, 150, 20 + this.loadStep * 30, 5);
		graphics.setColor(255, 255, 178);
		graphics.drawRect(19, 149, 201, 6);
	}
}
