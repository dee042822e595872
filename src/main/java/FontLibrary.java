/*
 * Maps font slots to platform fonts and lays text out with them. Load picks a font for each slot,
 * measureWidth and getHeight read it, and wrapText splits text into lines by measured width.
 * DrawString places text in a box by its anchor, and drawStringClipped scrolls text that is too
 * wide to fit. The slot array is static, so the static methods and every instance share the slots
 * of the library constructed last; load must run for a slot before anything uses it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text, in font slots: 0 the text font, 1 the title font. Each slot draws with the
 * platform's Font, sized from the height given to load.
 */
public final class FontLibrary {

    /**
     * Shared by all instances, and replaced with empty slots by each constructor call.
     */
    private static Font[] fonts;

    public FontLibrary(int slotCount) {
        fonts = new Font[slotCount];
    }

    /**
     * Sets up a slot. No glyph file ships, so the name and glyph ranges are not read; the height
     * picks the platform font's size.
     */
    public void load(int slot, String name, byte first, byte style, byte height, short glyphs, byte spacing) {
        // Heights under 12 give small, 12 to 17 medium, and 18 and up large; from 18 the style is
        // also bold, so height 16 gives a plain medium font.
        int size = height < 12 ? Font.SIZE_SMALL : height < 18 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE;
        fonts[slot] = Font.getFont(Font.FACE_PROPORTIONAL, height < 18 ? Font.STYLE_PLAIN : Font.STYLE_BOLD, size);
    }

    public static int getHeight(int slot) {
        return fonts[slot].getHeight();
    }

    /** Platform fonts need no glyph cache; measuring once has the platform load the font. */
    public static void cacheGlyphs(String text, int slot) {
        measureWidth(text, slot);
    }

    public static int measureWidth(String text, int slot) {
        return fonts[slot].stringWidth(text);
    }

    /** Splits text into lines no wider than width, at spaces and at each '\n'. */
    public String[] wrapText(String text, int width, int slot) {
        Vector out = new Vector();
        int start = 0;
        // The test uses <= so that empty text, and text ending in a newline, still yield a final
        // empty line.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = "";
            int from = start;
            while (from < end) {
                int space = text.indexOf(' ', from);
                // A space past this line's newline belongs to a later line, so the word ends at
                // the newline.
                if (space < 0 || space > end) {
                    space = end;
                }
                String word = text.substring(from, space);
                String joined = line.length() == 0 ? word : line + " " + word;
                // A word moves to a new line only when the current line is not empty, so one word
                // wider than width still gets a line of its own. With "ab cd\nef" and "ab cd" too
                // wide, the lines are "ab", "cd" and "ef".
                if (line.length() > 0 && measureWidth(joined, slot) > width) {
                    out.addElement(line);
                    line = word;
                } else {
                    line = joined;
                }
                // Steps past the space; two spaces in a row give an empty word, which keeps the
                // double space in the joined line.
                from = space + 1;
            }
            out.addElement(line);
            start = end + 1;
        }
        String[] lines = new String[out.size()];
        out.copyInto(lines);
        return lines;
    }

    /** Draws text in the box from x to x + width, placed by the anchor's horizontal and vertical bits. */
    public void drawString(Graphics g, String text, int x, int y, int width, int anchor, int slot) {
        int h = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        int v = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE | Graphics.VCENTER);
        // Moves x to the box's middle or right edge so the platform anchor lines the text up
        // inside the box; any other horizontal bits fall back to LEFT.
        if (h == Graphics.HCENTER) {
            x += width / 2;
        } else if (h == Graphics.RIGHT) {
            x += width;
        } else {
            h = Graphics.LEFT;
        }
        // MIDP text drawing does not accept VCENTER, so it becomes TOP with y raised by half the
        // font height: height 20 at y 100 draws from a top of 90. An anchor with no vertical bits
        // also means TOP.
        if (v == Graphics.VCENTER) {
            y -= getHeight(slot) / 2;
            v = Graphics.TOP;
        } else if (v == 0) {
            v = Graphics.TOP;
        }
        g.setFont(fonts[slot]);
        g.drawString(text, x, y, h | v);
    }

    /**
     * Draws like drawString when the text fits; a wider line scrolls left by speed / 10 pixels a
     * tick, clipped to the box, resting pause ticks at each end.
     */
    public void drawStringClipped(Graphics g, String text, int x, int y, int width, int anchor, int slot, int tick, int speed, int pause) {
        int over = measureWidth(text, slot) - width;
        if (over <= 0) {
            drawString(g, text, x, y, width, anchor, slot);
            return;
        }
        // The number of ticks needed to scroll the whole overflow: 30 pixels over at speed 20 take
        // 30 * 10 / 20 = 15 ticks. Math.max(1, ...) keeps a zero speed or zero travel from
        // dividing by zero.
        int travel = over * 10 / Math.max(1, speed);
        // One cycle is pause ticks at rest, travel ticks moving, then pause ticks at rest again.
        // With pause 5 and travel 15 the cycle is 26 ticks and step runs from -5 to 20; it is
        // clamped next to 0 to 15, giving a shift of 0 to 30 pixels.
        int step = tick % (travel + 2 * pause + 1) - pause;
        int shift = Math.max(0, Math.min(travel, step)) * over / Math.max(1, travel);
        // The clip is saved and restored so that narrowing it to the box does not carry over into
        // later drawing.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, 0, width, 10000);
        // Forced to LEFT so the shift counts from the box's left edge, whatever horizontal anchor
        // the caller gave.
        drawString(g, text, x - shift, y, width, (anchor & ~(Graphics.HCENTER | Graphics.RIGHT)) | Graphics.LEFT, slot);
        g.setClip(cx, cy, cw, ch);
    }
}
