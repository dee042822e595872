import static org.junit.Assert.*;

import org.junit.Test;

/** Start, language choice, loading, and what the record store keeps across a restart. */
public class StartJobsTest extends GameDriver {

    @Test
    public void languageIsChosenOnceThenLoadingReachesTheMenu() throws Exception {
        start();
        assertEquals(0, screen());
        waitScreen(1, 10000);
        assertNotNull(field("codec"));
        draw();
        press(DOWN);
        press(FIRE);
        waitScreen(3, 2000);
        int bar = 0;
        while (screen() == 3) {
            bar = Math.max(bar, ((Byte) field("barLevel")).intValue());
            Thread.sleep(10);
        }
        assertEquals(4, screen());
        assertTrue("bar " + bar, bar >= 5);
        assertEquals("Chargement...", ((String[][]) field("textTable"))[1][1]);
        Object[] highlighted = (Object[]) field("altSpriteImages");
        for (int i = 0; i < 4; i++) {
            assertNotNull("highlighted arrow " + i, highlighted[i]);
        }

        restart();
        for (long end = System.currentTimeMillis() + 10000; screen() != 3; Thread.sleep(10)) {
            assertNotEquals(1, screen());
            assertTrue(System.currentTimeMillis() < end);
        }
        assertEquals(1, ((Byte) field("menuIndex")).intValue());
    }
}
