import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static int stage = 1;

    private byte[] buttonCodes = { -1, -1 };
    private String[][] textTable;
    private byte keyState;
    private int animTick = 0;

    private boolean pulseUp = true;
    private int backColor = 12070656;
    private int currentColor = backColor;
    private Animator animator = null;
    private byte defaultTier = 4;
    // Name of the record store holding the saved language
    private String languageKey = "language";
    private boolean audioReady;

    private main app;

    // Bit 1 also marks the value; bit 4 selects the alternate send over the plain one
    private void sendValue(int paramInt1, int paramInt2)
    {
        if ((paramInt2 & 0x1) != 0) {
            // Only the low 8 bits are sent, so 300 becomes 44.
            this.animator.mark((byte)paramInt1);
        }
        if ((paramInt2 & 0x4) != 0) {
            this.animator.sendAlternate((byte)paramInt1);
        } else {
            this.animator.send((byte)paramInt1);
        }
    }

    private void quit()
    {
        // Cleanup runs before the platform is told the MIDlet is done.
        this.app.destroyApp(true);
        ((MIDlet)this.app).notifyDestroyed();
    }

    private void reset()
    {
        this.animTick = 0;
        this.currentColor = this.backColor;
        this.pulseUp = true;
    }

    /**
     * Returns the saved byte, or -1 if nothing has been saved yet or reading fails.
     */
    private byte loadSetting()
    {
        RecordStore localRecordStore = null;
        byte b = -1;
        try
        {
            localRecordStore = RecordStore.openRecordStore(this.languageKey, true);
            if (localRecordStore.getNumRecords() != 0)
            {
                byte[] arrayOfByte = localRecordStore.getRecord(1);
                DataInputStream localDataInputStream = new DataInputStream(new ByteArrayInputStream(arrayOfByte));
                b = localDataInputStream.readByte();
                localDataInputStream.close();
            }
        }
        catch (Exception localException)
        {
            // An empty record also lands here, since readByte then throws.
            b = -1;
        }
        finally
        {
            try
            {
                if (localRecordStore != null) {
                    localRecordStore.closeRecordStore();
                }
            }
            catch (Exception localException2) {}
        }
        return b;
    }

    private void saveSetting(byte paramByte)
    {
        RecordStore localRecordStore = null;
        try
        {
            // Deleting first makes the new record the only one in a fresh store, with ID 1, which
            // is the ID loadSetting reads.
            RecordStore.deleteRecordStore(this.languageKey);
        } catch (Exception localException) {}
        try {
            try {
                localRecordStore = RecordStore.openRecordStore(this.languageKey, true);

                ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
                localDataOutputStream.writeByte(paramByte);
                byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
                localRecordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
            }
            catch (Exception localException1) {}finally {
                if (localRecordStore != null) {
                    localRecordStore.closeRecordStore();
                }
            }
        } catch (Exception localException2) {}
    }

    private String getGameName() {
        String str1 = null;
        String str2 = null;

        // The first property's value names a second property, whose value is returned; null if the
        // first property is absent.
        if ((str1 = ((MIDlet)this.app).getAppProperty("CAPCOM-GMG-Name")) != null) {
            str2 = ((MIDlet)this.app).getAppProperty(str1);
        }

        return str2;
    }

    /**
     * False only if platformRequest throws. Its own boolean result is not used.
     */
    private boolean openUrl(String paramString)
    {
        try {
            ((MIDlet)this.app).platformRequest(paramString);
        }
        catch (Exception localException) {
            return false;
        }

        return true;
    }
}
