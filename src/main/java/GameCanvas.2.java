import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Game screen, driven by a single thread in run(). screenState chooses the current screen. Screen
 * 11 is play, and every other value is a menu or message screen.
 */
public final class GameCanvas extends Canvas implements Runnable {
   private boolean running = true;
   private boolean paused = false;
   private int lineHeight = 0;
   private static int stage = 1;
   private String[] labels = new String[2];
   private byte[] buttonCodes = {-1, -1};
   private String[][] textTable;
   private String[] strings;
   private String[] hints;
   private byte keyState;
   private byte maxCursor;
   private byte cursorX;
   private byte menuIndex = 0;
   private byte direction = 0;
   private int textOffset;
   private int tick = 0;
   private int animTick = 0;
   private boolean alertShown = false;
   private static byte screenState = 0;
   private static byte nextMode = 0;
   private byte animPhase = 0;
   private byte itemCount = 0;
   private Animator animator = null;
   private byte barLevel = 0;
   private boolean firstRun = true;
   private boolean musicEnabled = true;
   private boolean gameOver = false;
   private boolean active = true;
   private byte menuState = 0;
   private byte nextState = 0;
   private byte savedSubCursor = 0;
   private byte menuStateMain = 1;
   private byte optionLoad = 2;
   private byte difficulty = 3;
   private byte defaultTier = 4;
   private boolean fadeOut = true;
   private boolean audioReady;
   private boolean canUseOptionAlt;
   private byte selectedOption;
   private boolean dragging;
   private byte dragState;
   private byte anchorX;
   private byte currentX;
   private long frameStartTime;
   private byte anchorY;
   private byte bonus;
   private boolean endFlagSeen;
   private static long lastSampleTime;
   private static int frameCounter3;
   private static String cachedText = null;
   private static boolean[] flags = new boolean[14];
   private static int[] stats = new int[491];
   private static int bonusCounter;
   private static int[] keyStates = new int[7];
   private static int animPhase2;
   private static int bonusScore;
   private static int actionType;
   private static boolean actionLatched;
   private static boolean fireRequested;
   private static int lastScore;
   private static int[] digits = new int[5];
   private static int insertedRank = 0;
   private main app;
   private int fps;
   private long fpsWindowStart;
   private int gridCount;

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
            ++this.animTick;
            // This samples at most about every 100 ms. Math.abs keeps sampling going if the clock
            // moves backwards. fps restarts at 1 after each 1000 ms window. frameCounter3 cycles
            // 0..299.
            if(100L < Math.abs(System.currentTimeMillis() - lastSampleTime)) {
               ++this.fps;
               if(System.currentTimeMillis() - this.fpsWindowStart >= 1000L) {
                  this.fpsWindowStart = System.currentTimeMillis();
                  this.fps = 1;
               }

               lastSampleTime = System.currentTimeMillis();
               frameCounter3 = (frameCounter3 + 1) % 300;
            }

            if(screenState == 11) {
               // map the pressed keys to actions according to the chosen key layout
               actionType = this.gridCount | lastScore;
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
               // is set and only while actionLatched is false. Every other frame it stays at 2.
               // Clearing the masks keeps the pause key from also acting as a game key this frame.
               if(0 < (actionType & 0x400000)) {
                  if(0 >= keyStates[6] && !actionLatched) {
                     keyStates[6] = 1;
                  } else {
                     keyStates[6] = 2;
                  }

                  actionType = 0;
                  this.gridCount = 0;
                  lastScore = 0;
               } else {
                  keyStates[6] = 0;
                  // Releasing the pause bit is the only place the latch is cleared. Entering play
                  // or opening the pause menu sets actionLatched, so a key still held from a menu
                  // cannot pause straight away.
                  actionLatched = false;
               }

               // Pause entry stops the animator, resets both cursors and opens the pause menu,
               // screen 26, with both soft keys labelled.
               if(keyStates[6] == 1) {
                  this.animPhase = 0;
                  animPhase2 = 0;
                  bonusScore = 0;
                  this.buttonCodes[1] = 11;
                  this.buttonCodes[0] = 9;
                  this.labels[1] = this.strings[2];
                  this.labels[0] = this.textTable[this.menuIndex][4];
                  keyStates[0] = 0;
                  bonusCounter = 0;
                  actionLatched = true;
                  this.animator.stop();
                  screenState = 26;
                  this.reset();
               }
            } else {
               // Outside play, input is a single key code taken from bonusCounter. It is cleared
               // again after the switch, so each press is handled on one frame only. Across
               // screens, 3/13 step back, 9/14 step forward, 6/15/16 confirm and 17 cancels.
               keyStates[0] = bonusCounter;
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
                     this.reset();
                     screenState = 2;
                     this.saveSetting(this.menuIndex);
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
                  if(animPhase2 == 0) {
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
                        this.nextState = this.animPhase;
                        this.textOffset = 0;
                        cachedText = null;
                        switch(this.animPhase) {
                        case 0:
                           this.currentX = this.anchorX;
                           this.bonus = this.anchorY;
                           this.buttonCodes[0] = -1;
                           this.buttonCodes[1] = -1;
                           this.labels[0] = null;
                           this.labels[1] = null;
                           bonusScore = 0;
                           animPhase2 = 0;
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
                           bonusScore = 0;
                           animPhase2 = 1;
                           this.animPhase = 0;
                           break;
                        case 2:
                           this.buttonCodes[0] = 9;
                           this.buttonCodes[1] = 11;
                           this.labels[0] = this.textTable[this.menuIndex][4];
                           this.labels[1] = this.strings[2];
                           bonusScore = 0;
                           animPhase2 = 0;
                           screenState = 5;
                           this.animPhase = 0;
                           this.active = true;
                           break;
                        case 3:
                           this.buttonCodes[0] = -1;
                           this.buttonCodes[1] = 11;
                           this.labels[0] = null;
                           this.labels[1] = this.strings[2];
                           bonusScore = 0;
                           animPhase2 = 0;
                           screenState = 6;
                           this.animPhase = 0;
                           break;
                        case 4:
                           this.buttonCodes[0] = -1;
                           this.buttonCodes[1] = 11;
                           this.buildHelpText();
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
                           this.menuState = this.difficulty;
                           this.reset();
                           this.buttonCodes[0] = -1;
                           this.buttonCodes[1] = -1;
                           this.labels[0] = null;
                           this.labels[1] = null;
                           // This breaks out of the whole screen switch, so reset() below is not
                           // called a second time. An unknown item also skips it.
                           break screens;
                        case 7:
                           this.buttonCodes[0] = -1;
                           this.buttonCodes[1] = 11;
                           this.labels[0] = null;
                           this.labels[1] = this.strings[2];
                           this.animPhase = 0;
                           if(this.running) {
                              // The game exits when opening the URL succeeds. Otherwise screen 25
                              // is shown only when the application property is exactly "true". In
                              // any other case the menu stays in place.
                              if(this.openUrl(this.getGameName())) {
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

                        this.reset();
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
                        this.menuState = this.difficulty;
                        this.reset();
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
                        this.currentX = this.anchorX;
                        this.bonus = this.anchorY;
                        this.buttonCodes[0] = -1;
                        this.buttonCodes[1] = -1;
                        this.labels[0] = null;
                        this.labels[1] = null;
                        bonusScore = 0;
                        animPhase2 = 0;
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
                        this.gridCount = 0;
                        lastScore = 0;
                        screenState = 7;
                        this.barLevel = 0;
                        break;
                     case 7:
                     case 11:
                        stats[20] = (stats[20] + 1) % (stats[4] + 1);
                        break;
                     case 17:
                        this.initLevel();
                        break;
                     default:
                        break;
                     }
                  }
                  break;
               case 5:
               case 17:
                  switch(animPhase2) {
                  case 0:
                     switch(keyStates[0]) {
                     case 3:
                     case 13:
                        // Moving up has to undo the offset added on the way down, so the cursor
                        // lands on a usable entry. On wrap to the last position, the offset
                        // becomes 2 when neither flag is set and 1 otherwise. It is then cleared
                        // below if both flags are set.
                        if(!this.audioReady && this.canUseOptionAlt && this.animPhase == 1 && this.selectedOption == 1) {
                           --this.selectedOption;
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
                           bonusScore = 0;
                           animPhase2 = 0;
                           // When this options screen was not opened from the main menu (active is
                           // false), leaving returns to the pause menu and restores its cursor.
                           // The main-menu path sets active to true.
                           if(screenState != 5 && !this.active) {
                              this.buttonCodes[0] = 9;
                              this.buttonCodes[1] = 11;
                              this.labels[0] = this.textTable[this.menuIndex][4];
                              this.labels[1] = this.strings[2];
                              screenState = 26;
                              this.animPhase = this.nextState;
                              nextMode = 0;
                              this.reset();
                              break;
                           }

                           this.initLevel();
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
                              // Music is turned back on with sendValue(4, 2). Turning it off stops
                              // the animator.
                              this.sendValue(4, 2);
                           }
                           break;
                        case 2:
                           if(flags[3]) {
                              flags[3] = false;
                              this.firstRun = false;
                              break;
                           }

                           if(!flags[3]) {
                              flags[3] = true;
                              // Turning this option on also sets gameOver, so the main loop
                              // vibrates once for 100 ms.
                              this.firstRun = true;
                              this.gameOver = true;
                           }
                           break;
                        case 3:
                           animPhase2 = 1;
                           bonusScore = 0;
                           this.animPhase = 0;
                           this.buttonCodes[0] = 9;
                           this.buttonCodes[1] = 11;
                           this.labels[0] = this.textTable[this.menuIndex][4];
                           this.labels[1] = this.strings[2];
                           this.reset();
                           break;
                        case 4:
                           this.direction = this.menuIndex;
                           screenState = 27;
                           this.reset();
                           this.selectedOption = 0;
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
                        bonusScore = 0;
                        animPhase2 = 0;
                        if(screenState != 5 && !this.active) {
                           this.buttonCodes[0] = 9;
                           this.buttonCodes[1] = 11;
                           this.labels[0] = this.textTable[this.menuIndex][4];
                           this.labels[1] = this.strings[2];
                           this.reset();
                           screenState = 26;
                           this.animPhase = this.nextState;
                           nextMode = 0;
                        } else {
                           this.initLevel();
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
                        bonusScore = (bonusScore + 1) % 2;
                        break;
                     case 6:
                     case 15:
                     case 16:
                        switch(bonusScore) {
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
                        bonusScore = 0;
                        animPhase2 = 0;
                        this.animPhase = 0;
                        this.selectedOption = 0;
                        // On return from the sub-page, the cursor is restored from the combined
                        // entry index with no offset.
                        this.animPhase = this.savedSubCursor;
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
                  switch(animPhase2) {
                  case 0:
                     if(keyStates[0] == 17) {
                        this.initLevel();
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
                     animPhase2 = 100;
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
                     // The first confirm sets animPhase2 to 1024 and remembers it. The second
                     // confirm only clears the soft keys.
                     if(this.endFlagSeen) {
                        this.endFlagSeen = false;
                        this.buttonCodes[0] = -1;
                        this.buttonCodes[1] = -1;
                        this.labels[0] = null;
                        this.labels[1] = null;
                     } else {
                        animPhase2 = 1024;
                        this.endFlagSeen = true;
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
                     animPhase2 = 0;
                     bonusScore = 0;
                     this.buttonCodes[0] = -1;
                     this.buttonCodes[1] = 10;
                     this.labels[1] = this.strings[1];
                     this.labels[0] = null;
                     keyStates[0] = 0;
                     this.gridCount = 0;
                     lastScore = 0;
                     bonusCounter = 0;
                     // The select key used to leave this screen must not count as a pause once
                     // play begins.
                     actionLatched = true;
                     // Only when these stats hold does play start with the stats[18] pulse set.
                     if((stats[57] != 0 || stats[58] != 1) && (stats[17] == 1 || stats[17] == 2)) {
                        stats[18] = 1;
                     }

                     screenState = 11;
                     break;
                  case 17:
                     this.initLevel();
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
                     animPhase2 = 0;
                     bonusScore = 0;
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
                           if(digits[rank] >= stats[5]) {
                              ++rank;
                              continue;
                           }

                           stats[14] = 1;
                           insertedRank = rank;
                           displaced = digits[rank];
                           digits[rank] = stats[5];
                           break;
                        }

                        if(stats[14] == 1) {
                           // push the displaced scores down the table
                           for(int slot = 0; slot < 5; ++slot) {
                              if(digits[slot] < displaced) {
                                 int lower = digits[slot];
                                 digits[slot] = displaced;
                                 displaced = lower;
                              }
                           }

                           this.packSaveWords();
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
                     animPhase2 = 0;
                     bonusScore = 0;
                     if(flags[6]) {
                        screenState = 28;
                        this.animPhase = 0;
                        this.menuState = this.defaultTier;
                        this.reset();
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
                     bonusScore = 0;
                     break;
                  case 6:
                  case 15:
                     if(bonusScore == 0) {
                        stats[19] = 0;
                        stats[55] = 2;
                        stats[5] = 0;
                        screenState = 8;
                        this.barLevel = 0;
                     } else {
                        screenState = 22;
                     }

                     animPhase2 = 0;
                     bonusScore = 0;
                     break;
                  case 9:
                  case 14:
                     bonusScore = 1;
                     break;
                  default:
                     break;
                  }
                  break;
               case 22:
                  switch(keyStates[0]) {
                  case 6:
                  case 15:
                     this.initLevel();
                     break;
                  default:
                     break;
                  }
                  break;
               case 23:
                  switch(keyStates[0]) {
                  case 3:
                  case 13:
                     // Each step scrolls the text by 18. keyState is a byte, so 7 steps (126) is
                     // the most it can hold as a multiple of 18. cursorX is bounded to
                     // 0..maxCursor, and the offset is also clamped at 0.
                     if((byte)(this.cursorX - 1) >= 0) {
                        this.keyState = (byte)(this.keyState - 18);
                        --this.cursorX;
                        if(this.keyState < 0) {
                           this.keyState = 0;
                        }
                     }
                     break;
                  case 9:
                  case 14:
                     if((byte)(this.cursorX + 1) <= this.maxCursor) {
                        this.keyState = (byte)(this.keyState + 18);
                        ++this.cursorX;
                     }
                     break;
                  case 17:
                     this.reset();
                     // nextMode 26 means this screen was opened from the pause menu. Cancel then
                     // returns there with the saved cursor in nextState instead of going back to
                     // the level start.
                     if(nextMode == 26) {
                        screenState = 26;
                        this.animPhase = this.nextState;
                        nextMode = 0;
                        this.buttonCodes[0] = 9;
                        this.buttonCodes[1] = 11;
                        this.labels[0] = this.textTable[this.menuIndex][4];
                        this.labels[1] = this.strings[2];
                     } else {
                        this.initLevel();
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
                     this.initLevel();
                     break;
                  default:
                     break;
                  }
                  break;
               case 25:
                  switch(keyStates[0]) {
                  case 17:
                     this.initLevel();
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
                     // nextState keeps the pause-menu cursor so sub-screens can return to the same
                     // entry.
                     this.nextState = this.animPhase;
                     switch(this.animPhase) {
                     case 0:
                        this.resetState();
                        break;
                     case 1:
                        this.animPhase = 0;
                        animPhase2 = 0;
                        bonusScore = 0;
                        this.buttonCodes[0] = 9;
                        this.buttonCodes[1] = 11;
                        this.labels[0] = this.textTable[this.menuIndex][4];
                        this.labels[1] = this.strings[2];
                        keyStates[0] = 0;
                        bonusCounter = 0;
                        actionLatched = true;
                        nextMode = 26;
                        this.reset();
                        screenState = 17;
                        break;
                     case 2:
                        screenState = 23;
                        this.buildHelpText();
                        nextMode = 26;
                        this.animPhase = 0;
                        this.reset();
                        this.buttonCodes[0] = -1;
                        this.buttonCodes[1] = 11;
                        this.labels[0] = null;
                        this.labels[1] = this.strings[2];
                        break;
                     case 3:
                        nextMode = 26;
                        screenState = 28;
                        this.animPhase = 1;
                        this.menuState = this.menuStateMain;
                        this.reset();
                        this.buttonCodes[0] = -1;
                        this.buttonCodes[1] = -1;
                        this.labels[0] = null;
                        this.labels[1] = null;
                        break;
                     case 4:
                        nextMode = 26;
                        screenState = 28;
                        this.animPhase = 1;
                        this.menuState = this.optionLoad;
                        this.reset();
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
                     this.resetState();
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
                     this.saveSetting(this.menuIndex);
                     // savedSubCursor holds the options entry that was active before this selector
                     // opened. It is cleared after use so a later return does not reuse it.
                     this.animPhase = this.savedSubCursor;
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
                     // Cancel restores the menuIndex saved in direction when the selector opened.
                     this.menuIndex = this.direction;
                     this.animPhase = this.savedSubCursor;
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
               // Confirmation dialog with two choices, 0 and 1. menuState says which question is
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
                     this.reset();
                     switch(this.animPhase) {
                     case 0:
                        if(this.menuState == this.menuStateMain) {
                           this.initLevel();
                           this.animPhase = 0;
                        } else if(this.menuState == this.defaultTier) {
                           if(this.animPhase == 0) {
                              stats[19] = 0;
                              stats[55] = 2;
                              stats[5] = 0;
                              screenState = 8;
                              this.barLevel = 0;
                           } else {
                              screenState = 22;
                           }

                           animPhase2 = 0;
                           bonusScore = 0;
                           this.animPhase = 0;
                           nextMode = 0;
                           this.nextState = 0;
                        } else if(this.menuState == this.optionLoad || this.menuState == this.difficulty) {
                           this.quit();
                        }
                        break;
                     case 1:
                        this.buttonCodes[0] = 9;
                        this.buttonCodes[1] = 11;
                        this.labels[0] = this.textTable[this.menuIndex][4];
                        this.labels[1] = this.strings[2];
                        if(this.menuState == this.menuStateMain || this.menuState == this.optionLoad) {
                           screenState = 26;
                           this.animPhase = this.nextState;
                        } else if(this.menuState == this.difficulty || this.menuState == this.defaultTier) {
                           this.initLevel();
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
               bonusCounter = 0;
            }

            // lastScore is cleared every frame after input is read, so its bits last one frame.
            lastScore = 0;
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
            if(this.audioReady && this.animator != null && this.musicEnabled && !this.dragging && (screenState == 9 || screenState == 11 || screenState == 12 || screenState == 17 || screenState == 5)) {
               this.animator.update();
               if(this.tick % 12 == 0 && !this.alertShown && screenState != 17 && screenState != 5) {
                  if(!this.animator.isPlaying(stats[17])) {
                     this.sendValue(stats[17], 1);
                  } else {
                     this.alertShown = true;
                  }
               }
            }

            if(this.firstRun && this.gameOver) {
               this.gameOver = false;

               try {
                  Display.getDisplay(this.app).vibrate(100);
               } catch (Exception e) {
                  ;
               }
            }

            // After dragging is set, 13 frames pass before it clears and music advances again.
            // dragState is never reset here, so whatever sets dragging must reset it.
            if(this.dragging) {
               ++this.dragState;
               if(this.dragState > 12) {
                  this.dragging = false;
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
            if(this.fadeOut) {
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

}
