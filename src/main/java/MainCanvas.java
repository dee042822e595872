import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements Runnable {
   private static PaletteLoader gameHandle = null;
   private static TextLayout codec;
   private static int stage = 1;
   private String[] labels = new String[2];
   private byte[] buttonCodes = new byte[]{-1, -1};
   private String[] strings;
   private int textStyle;
   private int frameCounter2 = 0;
   private byte menuIndex = 0;
   private static String[] lines;
   private int animTick = 0;
   private static byte screenState = 0;
   private byte animPhase = 0;
   private byte itemCount = 0;
   private byte barLevel = 0;
   private Image[] arrowImages = new Image[this.imageCount];
   private Image medalImage;
   private byte menuState = 0;
   private byte menuStateMain = 1;
   private byte defaultTier = 4;
   private boolean ready;
   private byte anchorX;
   private byte highestProgress;
   private boolean keyFired;
   private boolean actionPending;
   private byte hitCount;
   private Image arthurImage;
   private Image altImage;
   private Image bronzeArmourImage;
   private Image bulletImage;
   private Image enemyImage;
   private Image bossImage;
   private byte anchorY;
   private byte bonus;
   private static byte[] chunk;
   private static byte[] dataBuffer = new byte[6500];
   private static int lineY;
   private static boolean[] flags = new boolean[14];
   private static int[] stats = new int[491];
   private static byte[] bitmapData;
   private static byte[][] tileMap;
   private static Image[] icons = new Image[76];
   private static Image[] spriteImages = new Image[192];
   private static Image[] battleImages;
   private static int[] chunkOffsets;
   private static byte[] spriteData;
   private static int frameCount = 5;
   private static int[] frameTable;
   private static int maxLevels = 3;
   private static int[] events;
   private static int[] keyStates = new int[7];
   private static int bonusScore;
   private static int animPhase2;
   private static int loopIndex;
   private static int actionType;
   private static int lastScore;
   private int gridCount;
   private int[] codeList;
   private short[][] codeTable;
   private int[] colorTable;

   private void updateInput() {
      if(screenState == 11) {
         int mask = this.gridCount;
         lastScore |= mask;
         // The key in slot 5 is dropped when bit 2048 is absent from gridCount. -2049 clears only
         // that bit.
         if(0 < keyStates[5] && (mask & 2048) == 0) {
            keyStates[5] = 0;
            lastScore &= -2049;
         }
      }

   }

   private void drawMenu(Graphics g) {
      int pos = 0;
      int y = 48;
      drawBackground(g, this.menuState == this.menuStateMain?this.strings[35]:(this.menuState == this.defaultTier?this.strings[51]:this.strings[54]));
      g.setColor(255, 255, 255);
      String text = this.menuState == this.menuStateMain?this.strings[58]:(this.menuState == this.defaultTier?this.strings[51]:this.strings[59]);
      // Text wraps to 232 px. Lines are 12 px apart, starting at y 48.
      lines = codec.wrapText(text, 232, 0);

      for(int n = 0; n < lines.length; ++n) {
         drawText(g, lines[n], 0, y, 240, this.textStyle, 0);
         y += 12;
      }

      // Menu options sit at lineY unless the wrapped text already reaches it, in which case they
      // sit one line below the text. The bar moves 12 px per animPhase.
      int barY = y < lineY?lineY + this.animPhase * 12:y + 12 + this.animPhase * 12;
      drawHighlightBar(g, barY);
      g.setColor(255, 255, 255);
      drawText(g, this.strings[56], 0, y < lineY?lineY:y + 12, 240, this.textStyle, 0);
      drawText(g, this.strings[57], 0, y < lineY?lineY + 12:y + 24, 240, this.textStyle, 0);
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
      // The first call with a non-positive bonusScore only sets it to 1. The load itself runs on
      // the following call.
      if(!this.ready) {
         if(0 < bonusScore) {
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
            // This count sizes both battleImages and chunkOffsets.
            stats[29] = codeTable[stats[20] % 4].length;
            chunkOffsets = null;
            System.gc();
            chunkOffsets = new int[stats[29]];

            for(loopIndex = 0; loopIndex < stats[29]; ++loopIndex) {
               chunkOffsets[loopIndex] = ((chunk[loopIndex << 1] & 255) << 8) + (chunk[(loopIndex << 1) + 1] & 255);
            }

            System.gc();

            try {
               battleImages = new Image[codeTable[stats[20] % 4].length];

               int slot;
               for(slot = 0; slot < battleImages.length; ++slot) {
                  if(battleImages[slot] != null) {
                     battleImages[slot] = null;
                  }
               }

               Object placeholder = null;

               // pick the sprite whose code matches each entry of the level's code table
               for(slot = 0; slot < battleImages.length; ++slot) {
                  for(int sprite = 0; sprite < 192; ++sprite) {
                     if(codeTable[stats[20] % 4][slot] == this.codeList[sprite]) {
                        battleImages[slot] = spriteImages[sprite];
                        this.colorTable[slot] = this.codeList[sprite];
                        break;
                     }
                  }
               }
            } catch (Exception e) {
               ;
            }

            System.gc();
            bitmapData = unpackData(dataBuffer, stats[20] % 4 * 7 + 10);
            System.gc();
            chunk = unpackData(dataBuffer, stats[20] % 4 * 7 + 11);
            stats[42] = chunk[0] << 8 | chunk[1] & 255;
            stats[43] = chunk[2] << 8 | chunk[3] & 255;
            tileMap = new byte[stats[42]][stats[43]];
            actionType = stats[42] * stats[43];

            for(loopIndex = 0; loopIndex < actionType; ++loopIndex) {
               // Tiles follow a 4-byte size header and are stored row-major. With 20 columns, tile
               // 45 lands in row 2, column 5.
               tileMap[loopIndex / stats[43]][loopIndex % stats[43]] = chunk[loopIndex + 4];
            }

            chunk = unpackData(dataBuffer, stats[20] % 4 * 7 + 12);

            for(loopIndex = 0; loopIndex < 16; ++loopIndex) {
               // The 16 bytes land 20 entries apart, so spriteData needs at least 301 entries.
               spriteData[loopIndex * 20] = chunk[loopIndex];
            }

            stats[21] = 0;
            bonusScore = 0;
            animPhase2 = 0;
            screenState = 8;
            this.barLevel = 0;
            chunk = null;
            System.gc();
         } else {
            bonusScore = 1;
            System.gc();
         }
      }
   }

   private void updateState() {
      this.keyFired = false;
      this.actionPending = false;
      this.hitCount = 0;
      // Progress is recorded only when anchorX strictly exceeds the previous best, and anchorY is
      // kept with it.
      if(this.highestProgress < this.anchorX) {
         this.highestProgress = this.anchorX;
         this.bonus = this.anchorY;
      }

      if(0 < bonusScore) {
         // This is a staged loader. Each call does one step and advances barLevel from 2 to 4,
         // then 6, then 8. When bonusScore is not positive, the call only primes the loader for
         // the next call.
         switch(this.barLevel) {
         case 2:
            chunk = unpackData(dataBuffer, stats[20] % 4 * 7 + 13);
            frameCount = (chunk[0] << 8) + chunk[1];
            frameTable = null;
            frameTable = new int[13 * frameCount];
            actionType = 13 * frameCount;

            for(loopIndex = 0; loopIndex < actionType; ++loopIndex) {
               // Each frame holds 13 big-endian pairs after a 2-byte count. Entry i reads bytes
               // 2i+2 and 2i+3.
               frameTable[loopIndex] = chunk[(loopIndex << 1) + 2] << 8 | chunk[(loopIndex << 1) + 3] & 255;
            }

            this.barLevel += 2;
            break;
         case 4:
            chunk = unpackData(dataBuffer, stats[20] % 4 * 7 + 14);
            maxLevels = (chunk[0] << 8) + chunk[1];
            events = null;
            // Each event holds 10 values, in the same layout as the frame table.
            events = new int[10 * maxLevels];
            actionType = 10 * maxLevels;

            for(loopIndex = 0; loopIndex < actionType; ++loopIndex) {
               events[loopIndex] = chunk[(loopIndex << 1) + 2] << 8 | chunk[(loopIndex << 1) + 3] & 255;
            }

            chunk = null;
            this.barLevel += 2;
            break;
         case 6:
            bonusScore = 0;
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
            if(this.highestProgress < this.anchorX) {
               this.highestProgress = this.anchorX;
               this.bonus = this.anchorY;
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
            this.barLevel += 2;

            try {
               this.arthurImage = Image.createImage("/arthur.png");
               this.bulletImage = Image.createImage("/silver_shards.png");
               // Palette variants are built only once. The base images are reloaded on every pass.
               if(this.altImage == null || this.bronzeArmourImage == null) {
                  this.altImage = gameHandle.loadPalettedImage("/arthur.png", "/gold_armour.plt");
                  this.bronzeArmourImage = gameHandle.loadPalettedImage("/arthur.png", "/bronze_armour.plt");
                  this.enemyImage = gameHandle.loadPalettedImage("/silver_shards.png", "/gold_shards.plt");
                  this.bossImage = gameHandle.loadPalettedImage("/silver_shards.png", "/bronze_shards.plt");
               }
            } catch (Exception e) {
               ;
            }

            try {
               Thread.sleep(300L);
            } catch (Exception e) {
               ;
            }

            // A ready game goes back to screen 7, and barLevel returns to 2.
            if(flags[9]) {
               if(!this.ready) {
                  screenState = 9;
                  break;
               }

               screenState = 7;
               this.barLevel = 2;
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
         bonusScore = 1;
         this.barLevel = 2;
      }

   }

}
