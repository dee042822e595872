/*
 * Runs the game's loading code on hand-built data. The archive unpacker is called by reflection,
 * and the level loader runs on a buffer swapped in for the real one. The font library's text
 * wrapper and the palette loader run on packaged resources. The class setup starts the game and
 * waits for screen 1, by which point the font library exists.
 */
import static org.junit.Assert.*;

import java.io.InputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The data archive's unpacking, text wrapping and the palette swap, as the loading steps use them. */
public class ResourceRulesTest extends GameDriver {

    @BeforeClass
    public static void phone() throws Exception {
        start();
        waitScreen(1, 10000);
    }

    private static byte[] unpack(byte[] archive, int index) throws Exception {
        // unpackData is private and static, so it is invoked by reflection with a null receiver.
        Method m = GameCanvas.class.getDeclaredMethod("unpackData", byte[].class, int.class);
        m.setAccessible(true);
        return (byte[]) m.invoke(null, archive, index);
    }

    @Test
    public void unpacksRawAndPackedEntries() throws Exception {
        // The index holds six bytes per entry, with the data offset in bytes 1 and 2; bytes 3 to 5
        // are zero for a raw entry. Each entry's data opens with a three-byte length. The packed
        // entry expands to a, b, then four bytes copied from two back (abab), then one more (a): 2
        // + 4 + 1 = 7 bytes, as its header says.
        byte[] archive = {
            0, 0, 12, 0, 0, 0,          // entry 0: raw at 12
            0, 0, 17, 0, 0, 7,          // entry 1: packed at 17, 7 bytes
            0, 0, 2, 'h', 'i',          // raw: size 2, "hi"
            0, 0, 7,                    // packed: 7 bytes out
            // fields 2 bits wide (001), literal 'a', literal 'b', copy distance 2 length 4,
            // copy distance 2 length 1
            (byte) 0x26, (byte) 0x13, (byte) 0x15, (byte) 0xe8};
        assertEquals("hi", new String(unpack(archive, 0)));
        assertEquals("abababa", new String(unpack(archive, 1)));
    }

    @Test
    public void readsALevelsSpawnerAndEventCountsUnsigned() throws Exception {
        // Index entries 13 and 14 end at byte 89, so the data starts at 90. The spawners take a
        // 3-byte header plus 2 + 200 × 13 × 2 = 5202 bytes, so the events start at 5295 and end at
        // 9300, the array's length.
        byte[] archive = new byte[90 + 5 + 200 * 26 + 5 + 200 * 20];
        for (int entry = 13, words = 13, at = 90; entry <= 14; entry++, words = 10) {
            int size = 2 + 200 * words * 2;
            archive[entry * 6 + 1] = (byte) (at >> 8);      // level slot 0's spawners, then events
            archive[entry * 6 + 2] = (byte) at;
            archive[at + 1] = (byte) (size >> 8);
            archive[at + 2] = (byte) size;
            // 200 does not fit a signed byte, so the lengths checked below match only if the count
            // is read unsigned.
            archive[at + 4] = (byte) 200;                   // 200 of them
            at += 3 + size;
        }
        Object data = field("dataBuffer");
        set("dataBuffer", archive);
        stats()[20] = 0;
        set("subState", 1);
        set("loadStep", (byte) 2);
        try {
            // Starting from load step 2 with level slot 0, two steps must read both tables.
            call("updateState", new Class[0], new Object[0]);
            call("updateState", new Class[0], new Object[0]);
            assertEquals(13 * 200, ((int[]) field("spawners")).length);
            assertEquals(10 * 200, ((int[]) field("events")).length);
        } finally {
            set("dataBuffer", data);
        }
    }

    @Test
    public void wrapsAtSpacesAndNewlines() throws Exception {
        FontLibrary fontLibrary = (FontLibrary) field("fontLibrary");
        String[] wide = fontLibrary.wrapText("one two\n\nthree", 236, 0);
        assertArrayEquals(new String[] {"one two", "", "three"}, wide);
        // The width is one pixel narrower than "one two", so those words can't share a line and
        // the text must wrap into at least three lines. Joining the lines with spaces must give
        // back the text, so no word is lost or split.
        int width = FontLibrary.measureWidth("one two", 0) - 1;
        String[] narrow = fontLibrary.wrapText("one two three four", width, 0);
        assertTrue(narrow.length >= 3);
        for (int i = 0; i < narrow.length; i++) {
            assertTrue(narrow[i], FontLibrary.measureWidth(narrow[i], 0) <= width);
        }
        assertEquals("one two three four", String.join(" ", narrow));
    }

    @Test
    public void swapsThePalette() throws Exception {
        InputStream in = getClass().getResourceAsStream("/gold_armour.plt");
        // The palette's first three bytes form the RGB colour expected at pixel 10,10 after the
        // swap. Alpha is masked off for the comparison, and the unswapped image must differ at
        // that pixel.
        int gold = (in.read() << 16) | (in.read() << 8) | in.read();
        Image swapped = new GameState().loadPalettedImage("/arthur.png", "/gold_armour.plt");
        Image base = Image.createImage("/arthur.png");
        int[] a = new int[1], b = new int[1];
        swapped.getRGB(a, 0, 1, 10, 10, 1, 1);
        base.getRGB(b, 0, 1, 10, 10, 1, 1);
        assertEquals(gold, a[0] & 0xffffff);
        assertNotEquals(gold, b[0] & 0xffffff);
    }
}
