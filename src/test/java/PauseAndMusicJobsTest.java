/*
 * Both tests start and end on play screen 11 of the shared game. They reach pause menu 26 with the
 * right soft key, and call hideNotify and showNotify to act as the phone's interruptions. Music is
 * checked through the canvas's Animator and through the track the game last asked for,
 * stats()[17].
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pause (soft key or the phone's interruption) and its menu; the music on the play screens. */
public class PauseAndMusicJobsTest extends GameDriver {

    @BeforeClass
    public static void play() throws Exception {
        toMainMenu();
        toPlay();
    }

    private static Animator animator() throws Exception {
        return (Animator) field("animator");
    }

    private static int track() throws Exception {
        return ((int[]) field("stats"))[17];
    }

    private static void waitMusic(boolean playing) throws Exception {
        // A requested track only starts on a later update, so up to 40 frames are allowed before
        // the check.
        for (int i = 0; i < 40 && animator().isPlaying(track()) != playing; i++) {
            frames(1);
        }
        assertEquals(playing, animator().isPlaying(track()));
    }

    private static void pauseMenu(int entry) throws Exception {
        press(RIGHT_SOFT);
        waitScreen(26, 2000);
        open(entry);
    }

    @Test
    public void pauseMenuResumesOpensOptionsAndHelpAndLeaves() throws Exception {
        pauseMenu(0);                                // resume
        waitScreen(11, 2000);
        pauseMenu(1);                                // options, and back to the pause menu
        waitScreen(17, 2000);
        press(RIGHT_SOFT);
        waitScreen(26, 2000);
        open(2);                                     // help
        waitScreen(23, 2000);
        press(RIGHT_SOFT);
        waitScreen(26, 2000);
        open(0);                                     // resume
        waitScreen(11, 2000);

        // hideNotify goes to pause menu 26 at once; after showNotify, FIRE on entry 0 resumes.
        canvas.hideNotify();                         // a call comes in
        assertEquals(26, screen());
        canvas.showNotify();
        press(FIRE);
        waitScreen(11, 2000);

        // Quitting asks first on screen 28; UP then FIRE answers yes, and toPlay starts a new game
        // so the next test finds play.
        pauseMenu(3);                                // back to the main menu: asked first
        waitScreen(28, 2000);
        press(UP);
        press(FIRE);
        waitScreen(4, 2000);
        toPlay();
    }

    @Test
    public void musicPlaysInPlayStopsOnPauseAndFollowsTheOption() throws Exception {
        waitScreen(11, 2000);
        waitMusic(true);
        int playing = track();
        // Play uses track 1 or 2.
        assertTrue(playing == 1 || playing == 2);
        pauseMenu(0);                                // pause stops it, resuming plays it again
        waitScreen(11, 2000);
        waitMusic(true);
        canvas.hideNotify();                         // an interruption stops it
        assertFalse(animator().isPlaying(playing));
        canvas.showNotify();
        open(0);
        waitScreen(11, 2000);
        waitMusic(true);

        pauseMenu(1);                                // music off in the options
        waitScreen(17, 2000);
        // Entry 1 of the options toggles music off and stops the track at once; after resuming, 30
        // frames pass to show it stays off.
        open(1);
        assertFalse(animator().isPlaying(playing));
        open(0);
        waitScreen(26, 2000);
        open(0);
        waitScreen(11, 2000);
        frames(30);
        assertFalse(animator().isPlaying(playing));
    }
}
