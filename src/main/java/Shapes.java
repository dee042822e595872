/*
 * Draws a filled triangle as an arrow marker.
 */
import javax.microedition.lcdui.Graphics;

/** Simple filled shapes. */
public final class Shapes {

    /** A filled triangle of size pixels with its tip at (x, y), pointing up (dir 0) or down (dir 1). */
    public static void drawArrow(Graphics g, int x, int y, int dir, int size, int rgb) {
        // Dir 0 puts the base below the tip and any other value puts it above: a tip at (50, 20)
        // with size 6 and dir 0 has its base from (44, 26) to (56, 26).
        int back = dir == 0 ? y + size : y - size;
        g.setColor(rgb);
        g.fillTriangle(x, y, x - size, back, x + size, back);
    }
}
