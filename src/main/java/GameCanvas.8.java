import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable
{
	private static GameState gameHandle = null;
	private int lineHeight = 0;
	private static int stage = 1;
	private String[] labels = new String[2];
	private byte animPhase = 0;
	private boolean dirty2 = false;
	private boolean firstRun = true;
	private boolean gameOver = false;
	private boolean flashing;
	private static int frameCounter3;
	private static Random random = new Random(System.currentTimeMillis());
	private static boolean[] flags = new boolean[14];
	private static int[] stats = new int[491];
	private static byte[] bitmapData;
	private static byte[][] tileMap;
	private static byte[] actionInfo;
	private static byte[] spriteData;
	private static final byte[] durations = {1, 5, 0, 5, 1, 7, 5, 0, 1, 5, 5, 0, 1, 5, 1, 7, 5, 0, 5, 1, 5, 0, 5, 1, 7, 5, 1, 0, 5, 6, 1, 0, 5, 7, 1, 5, 0, 5};
	private static final byte durationCount = (byte) durations.length;
	private static final byte[] delays = {30, 60, 0, 0, 100, 20, 40, 70, 0, 100, 15, 30, 45, 85, 100};
	private static int loopIndex;
	private static int column;
	private static int choice;
	private static int actionType;
	private static int enemyX;
	private static int enemyY;
	private static int ammo;
	private static int freeSlot;
	private static int roll;
	private int[] cursorPos;

	private void updateEntities()
	{
		// Any exception ends this tick's update with no report. Entities already processed keep
		// their changes.
		try
		{
			if (!flashing)
			{
				loopIndex = 0;
				while (loopIndex < 3)
				{
					if (0 < stats[loopIndex * 12 + 70])
					{
						stats[loopIndex * 12 + 70]++;
						actionType = stats[loopIndex * 12 + 71];
						stats[loopIndex * 12 + 76] = actionInfo[actionType * 11 + 5] * stats[loopIndex * 12 + 73];
						if (actionInfo[actionType * 11 + 8] == 1)
						{
							stats[loopIndex * 12 + 77] = clampedDelta(stats[loopIndex * 12 + 78], 1);
							stats[loopIndex * 12 + 78]++;
						}
						// A timed action ends after actionInfo field 7 ticks. Type 5 then restarts
						// as type 6 at counter 1.
						if (actionInfo[actionType * 11 + 6] == 1 && actionInfo[actionType * 11 + 7] < stats[loopIndex * 12 + 70])
						{
							switch (actionType)
							{
								case 3: // fall through
								case 6:
									stats[loopIndex * 12 + 70] = 0;
									break;
								case 5:
									cursorPos[loopIndex] = 1;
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
												&& rangesOverlap(enemyX + actionInfo[actionType * 11 + 1], actionInfo[actionType * 11 + 3],
														stats[ammo * 23 + 163] + spriteData[stats[ammo * 23 + 159] * 20 + 3],
														spriteData[stats[ammo * 23 + 159] * 20 + 5])
												&& rangesOverlap(enemyY + actionInfo[actionType * 11 + 2],
														actionInfo[actionType * 11 + 4],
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
														if (rangesOverlap(enemyX + actionInfo[actionType * 11 + 1], actionInfo[actionType * 11 + 3],
																stats[ammo * 23 + 163] + spriteData[stats[ammo * 23 + 159] * 20 + 3],
																spriteData[stats[ammo * 23 + 159] * 20 + 5])
																	&& rangesOverlap(enemyY + actionInfo[actionType * 11 + 2],
																			actionInfo[actionType * 11 + 4], stats[ammo * 23 + 164] - 27, 1))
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
													if (actionInfo[actionType * 11 + 9] == 0)
													{
														stats[loopIndex * 12 + 70] = 0;
													}
													stats[ammo * 23 + 158]--;
													if (stats[ammo * 23 + 158] == 0)
													{
														if (stats[ammo * 23 + 160] == 1)
														{
															switch (durations[stats[38] % durationCount])
															{
																case 0:
																	choice = stats[62];
																	// The roll repeats until the result differs from
																	// stats[62].
																	while (choice == stats[62])
																	{
																		roll = abs(random.nextInt() % 100);
																		choice = 0;
																		// The row of delays is chosen by stats[20] % 4, and
																		// its entries act as cumulative thresholds on a roll
																		// of 0 to 99. With the row 30, 60, 0, 0, 100, a roll
																		// of 45 gives choice 1 and a roll of 75 gives choice
																		// 4.
																		while (choice < 5 && roll >= delays[stats[20] % 4 * 5 + choice])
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
																			durations[stats[38] % durationCount] + 1;
																	break;
																case 7:
																	stats[(10 + stats[38] % 3 << 2) + 106] = durations[stats[38]
																			% durationCount] + stats[20] % 4 + 1;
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
																	- actionInfo[actionType * 11 + 3];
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
														&& rangesOverlap(enemyX + actionInfo[actionType * 11 + 1],
																actionInfo[actionType * 11 + 3],
																stats[(ammo + 1) * 23 + 160 + (choice << 1)]
																		+ spriteData[stats[(ammo + 1) * 23 + 159] * 20 + 3],
																spriteData[stats[(ammo + 1) * 23 + 159] * 20 + 5])
														&& rangesOverlap(enemyY + actionInfo[actionType * 11 + 2],
																actionInfo[actionType * 11 + 4],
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
													if (actionInfo[actionType * 11 + 9] == 0)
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
												&& rangesOverlap(enemyX + actionInfo[actionType * 11 + 1],
														actionInfo[actionType * 11 + 3],
														stats[ammo * 7 + 459] + spriteData[stats[ammo * 7 + 458] * 20 + 14],
														spriteData[stats[ammo * 7 + 458] * 20 + 16])
												&& rangesOverlap(enemyY + actionInfo[actionType * 11 + 2],
														actionInfo[actionType * 11 + 4],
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
								// Tiles are 12 pixels wide. Each tile has two bytes in bitmapData,
								// and the low two bits of the second byte mark it solid. Columns
								// x+8 to x+11 are tested at row y / 12.
								if (actionType == 4 && isInsideMap(enemyX + 8, enemyY) && isInsideMap(enemyX + 11, enemyY)
										&& (0 < (bitmapData[(tileMap[(enemyX + 8) / 12][enemyY / 12] << 1) + 1] & 0x3)
												|| 0 < (bitmapData[(tileMap[(enemyX + 9) / 12][enemyY / 12] << 1) + 1] & 0x3)
												|| 0 < (bitmapData[(tileMap[(enemyX + 10) / 12][enemyY / 12] << 1) + 1] & 0x3)
												|| 0 < (bitmapData[(tileMap[(enemyX + 11) / 12][enemyY / 12] << 1) + 1] & 0x3)))
								{
									// This snaps y to one pixel above the tile row. For example, y
									// = 50 gives 50 - 2 - 1 = 47, just above row 4, which starts
									// at 48. Setting column to 0 ends the sweep after the
									// decrement below.
									enemyY = enemyY - enemyY % 12 - 1;
									cursorPos[loopIndex] = 1;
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
		if (!flashing) {
			loopIndex = 0;
			while (loopIndex < 3) {
				if (0 < stats[(loopIndex << 2) + 478]) {
					// Slots showing frame 56 or above alternate between 56 and 57 each tick and
					// flag the game as over.
					if (55 < stats[(loopIndex << 2) + 481]) {
						stats[(loopIndex << 2) + 481] = frameCounter3 % 2 + 56;
						stats[15] = 1;
						gameOver = true;
					}
					stats[(loopIndex << 2) + 478]--;
				}
				loopIndex++;
			}
		}
	}

}
