/*
 * Picks the main-menu entries that end the game, then waits for the emulator to drop the game's
 * MIDlet. The more-games entry must also have handed the descriptor's URL to the emulator, which
 * reports it through a message listener.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The main menu's entries that leave the game: more games and exit. */
public class QuitJobsTest extends GameDriver {

    private static void waitQuit() throws Exception {
        // Polls every 20 ms, for up to 100 tries (2 seconds), until the current MIDlet is no
        // longer the game.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof main; i++) {
            Thread.sleep(20);
        }
        assertFalse("the game still runs", MIDletBridge.getCurrentMIDlet() instanceof main);
    }

    @Test
    public void moreGamesOpensTheDescriptorsUrlThenQuits() throws Exception {
        final StringBuffer shown = new StringBuffer();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                shown.append(text);
            }
        });
        toMainMenu();
        open(7);
        waitQuit();
        // The message can arrive after the MIDlet is gone, so the text is checked only after a
        // further pause.
        Thread.sleep(200);
        assertTrue(shown.toString(), shown.toString().endsWith("http://localhost/more-games"));
    }

    @Test
    public void exitAsksThenQuits() throws Exception {
        // A game left running by an earlier test is restarted, so the menu is reached from a fresh
        // start.
        if (canvas != null) {
            restart();
        }
        toMainMenu();
        press(RIGHT_SOFT);
        waitScreen(28, 2000);
        press(UP);                                   // yes
        press(FIRE);
        waitQuit();
    }
}
