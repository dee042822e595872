/*
 * Builds an image from a PNG resource after writing new colours, taken byte for byte from a .plt
 * resource, into its PLTE chunk. It then recomputes that chunk's CRC so the changed data stays
 * well formed. Both resources are read whole, the chunks are walked from just past the 8-byte
 * signature, and any failure yields null.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads palette PNGs with their colours swapped. A .plt resource is a run of 3-byte R, G, B
 * entries; entry i replaces entry i of the PNG's PLTE chunk, and entries past its end keep theirs.
 */
public final class GameState {

    private static int[] crcTable;

    public Image loadPalettedImage(String png, String plt) {
        try {
            byte[] data = readAll(png);
            byte[] colours = readAll(plt);
            int pos = 8;
            // Each chunk is a length, a 4-byte type, the data and a 4-byte CRC, hence the step of
            // length + 12; only the first PLTE chunk is changed, and data without one is decoded
            // unchanged.
            while (pos + 8 <= data.length) {
                int length = readInt(data, pos);
                if (data[pos + 4] == 'P' && data[pos + 5] == 'L' && data[pos + 6] == 'T' && data[pos + 7] == 'E') {
                    // Copies at most the chunk's length: 30 colour bytes in a 48-byte PLTE change
                    // the first 10 entries and keep the last 6.
                    System.arraycopy(colours, 0, data, pos + 8, Math.min(length, colours.length));
                    // The CRC covers the type and the data but not the length, and is stored
                    // big-endian right after the data.
                    int crc = crc(data, pos + 4, length + 4);
                    for (int i = 0; i < 4; i++) {
                        data[pos + 8 + length + i] = (byte) (crc >>> (24 - 8 * i));
                    }
                    break;
                }
                pos += length + 12;
            }
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] readAll(String name) throws Exception {
        InputStream in = getClass().getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        // Reads in 1 KB pieces until the stream gives nothing more.
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static int readInt(byte[] b, int at) {
        // Big-endian; masking each byte stops values above 127 from sign-extending.
        return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
    }

    /** The PNG chunk CRC (CRC-32, polynomial 0xEDB88320). */
    private static int crc(byte[] b, int from, int length) {
        // The table is built once, on first use, and then reused for every chunk.
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                crcTable[n] = c;
            }
        }
        // Starts with all bits set and returns the complement, as the PNG chunk CRC requires.
        int c = 0xFFFFFFFF;
        for (int i = from; i < from + length; i++) {
            c = crcTable[(c ^ b[i]) & 0xff] ^ (c >>> 8);
        }
        return ~c;
    }
}
