/*
 * Drives the Space Travel MIDlet end to end inside a headless MicroEmulator, starting it once in
 * class setup and then stepping through jobs whose names fix their run order. Work that touches
 * the game is sent to the host's event thread through onHost, which waits on a latch and rethrows
 * any failure, so each assertion sees the state after a key, command or paint has finished.
 * Helpers reset a round with its timer idled and then drive it by hand. Ticks run through a fresh
 * Scroller, frames are painted into an offscreen image, and hits come from stars or moons planted
 * next to the ship. Every test shares the static midlet, host, screen and game references, so
 * state one job leaves behind can reach the next.
 */
package SimpleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays the jobs of Space Travel through the MIDlet as MicroEmulator runs it, headless. The MIDlet
 * keeps its state in statics, so it is started once; the tests run in name order, from the start
 * to the exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpaceTravelTest {

    /**
     * Set once in startAsTheHostDoes and read by every test; game is the MIDlet's own static game
     * screen.
     */
    static SimpleGame_2 midlet;
    static MIDletAccess host;
    static DisplayAccess screen;
    static GameScreen game;

    @BeforeClass
    public static void startAsTheHostDoes() throws Throwable {
        // The system class loader option lets the test read the same SimpleGame_2 statics the
        // running MIDlet fills in.
        Headless.main(new String[] {"--usesystemclassloader", "SimpleGame.SimpleGame_2"});
        // Polls for up to 200 × 50 ms = 10 s until the MIDlet has a display with a current screen;
        // past that limit setup carries on and the first assertions fail instead.
        for (int i = 0; i < 200 && (SimpleGame_2.display == null || SimpleGame_2.display.getCurrent() == null); i++) {
            Thread.sleep(50);
        }
        midlet = (SimpleGame_2) MIDletBridge.getCurrentMIDlet();
        // The access object gives the host's pauseApp, startApp and destroyApp, and its display
        // access lets tests press keys and fire commands as a user would.
        host = MIDletBridge.getMIDletAccess(midlet);
        screen = host.getDisplayAccess();
        game = SimpleGame_2.gameScreen;
    }

    /**
     * Runs a step on the host's event thread, where it runs keys, commands and paints, once all it
     * was asked before is done, and waits for the step.
     */
    static void onHost(final Runnable step) throws Throwable {
        // A one-slot array and a latch carry the outcome out of the lambda, whose captured locals
        // must be effectively final.
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        SimpleGame_2.display.callSerially(() -> {
            try {
                step.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
            done.countDown();
        });
        // Fails the test if the step has not run within 5 seconds, as when the event thread is
        // blocked.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Rethrowing here makes an assertion that fails inside the step fail the calling test with
        // its own message.
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /**
     * An empty step used as a barrier: once it returns, work queued before it, such as a repaint
     * or a screen switch, has run.
     */
    static void settle() throws Throwable {
        onHost(() -> { });
    }

    static void command(Command c, Displayable on) throws Throwable {
        // Delivers the command as the host would for a user choosing it on that displayable.
        onHost(() -> screen.commandAction(c, on));
        settle(); // the screen change it asked for
    }

    /** A new round whose ticks the test makes itself: the round's own timer gives way to an idle one. */
    static void round() throws Throwable {
        onHost(() -> {
            // Pausing on both sides of newGame leaves no timer of the old or the new round
            // ticking.
            game.pause();
            game.newGame();
            game.pause();
        });
        Thread.sleep(30); // a tick already under way ends
        settle();
        // A fresh Timer with nothing scheduled, so no tick arrives unless the test makes one.
        game.timer = new Timer();
        // -1 in a row means no star, so the field starts empty.
        Arrays.fill(game.stars, -1);
        game.isMoonActive = game.isBarActive = false; // as that tick may have brought them
        // The start position that job01 and job11 check: centre minus 3, on the second-to-last
        // row.
        game.shipX = game.width / 2 - 3;
        game.shipY = game.height - 2;
    }

    static Image paint() throws Throwable {
        Image image = Image.createImage(game.width, game.height);
        // Painting on the host thread keeps the game logic that runs inside paint from racing the
        // host's own paints.
        onHost(() -> game.paint(image.getGraphics()));
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so colours compare as plain 0xRRGGBB, e.g. red 0xFF0000.
        return rgb[0] & 0xFFFFFF;
    }

    static void press(int gameAction) throws Throwable {
        // Maps the game action to this canvas's key code, so keyPressed gets the key this device
        // uses for it.
        onHost(() -> game.keyPressed(game.getKeyCode(gameAction)));
    }

    static void tick(int times) {
        // Runs a Scroller's step directly, one tick per call; callers wrap it in onHost so it
        // stays on the thread that paints.
        Scroller scroller = new Scroller(game);
        for (int i = 0; i < times; i++) {
            scroller.run();
        }
    }

    static void eatMoon() throws Throwable {
        game.isMoonActive = true;
        // Places an active moon 6 rows above the ship's bottom row, level with its x; job05
        // expects the next frame to score 50 and remove it.
        game.moonX = game.shipX;
        game.moonY = game.shipY - 6;
        paint();
    }

    static Image crash() throws Throwable {
        // A star in the row just above the ship's bottom, at shipX, which is offset {1, 0} in
        // job07's list of hits.
        game.stars[game.shipY - 1] = game.shipX;
        return paint();
    }

    static List<String> commands(Displayable d) throws Throwable {
        // Reaches getCommands by reflection and makes it accessible, so tests can see which
        // commands a screen offers.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        List<String> labels = new ArrayList<String>();
        for (Object c : (List<?>) getCommands.invoke(d)) {
            labels.add(((Command) c).getLabel());
        }
        // Sorted so the order the commands were added does not matter, e.g. ["Exit", "Rules"].
        Collections.sort(labels);
        return labels;
    }

    @Test
    public void job01StartShowsTheSplashAndAKeyOnItBeginsTheRound() throws Throwable {
        assertTrue(screen.getCurrent() instanceof SplashScreen);
        assertFalse("no round runs beneath the splash", game.isActive());

        // The key goes through the display access as a real press, not through onHost, so two
        // settles follow.
        screen.keyPressed(game.getKeyCode(Canvas.FIRE));
        settle(); // the key
        settle(); // the screen change it asked for
        assertSame(game, screen.getCurrent());
        assertTrue(game.isActive());
        assertEquals(0, GameScreen.getScore());
        assertEquals(game.width / 2 - 3, game.shipX);
        assertEquals(Arrays.asList("Exit", "Rules"), commands(game));
        int startY = game.shipY;
        // The round's own timer runs for half a second; pausing before the asserts keeps shipY
        // from changing under them.
        Thread.sleep(500);
        game.pause();
        assertTrue("the round ticks and the ship flies up", game.shipY < startY);
        // (shipX + 2, shipY - 1) is a pixel on the ship: red while flying, cyan after a moon,
        // magenta after a crash.
        assertEquals(0xFF0000, pixel(paint(), game.shipX + 2, game.shipY - 1));
    }

    @Test
    public void job03KeysMoveTheShipWithinBoundsAndTicksKeepItGoing() throws Throwable {
        round();
        int x = game.shipX, y = game.shipY;
        press(Canvas.DOWN);
        assertEquals("already at the bottom", y, game.shipY);
        press(Canvas.LEFT);
        assertEquals(x - 1, game.shipX);
        press(Canvas.RIGHT);
        assertEquals(x, game.shipX);
        press(Canvas.UP);
        assertEquals(y - 1, game.shipY);
        game.shipY = 10;
        press(Canvas.UP);
        // Row 10 is as high as the up key takes the ship.
        assertEquals("not above row 10 by key", 10, game.shipY);

        game.shipY = 6;
        onHost(() -> tick(1));
        assertEquals("wraps at the top", game.height - 6, game.shipY);
        // Each tick repeats the last key's direction, so LEFT before the tick makes it move left
        // rather than keep climbing.
        press(Canvas.LEFT);
        game.shipX = 1;
        onHost(() -> tick(1));
        assertEquals("wraps at the left", game.width - 1, game.shipX);
        game.shipX = game.width - 3;
        press(Canvas.RIGHT);
        onHost(() -> tick(1));
        assertEquals("wraps at the right", 1, game.shipX);
        game.shipY = game.height - 3;
        press(Canvas.DOWN);
        onHost(() -> tick(1));
        assertEquals("flies down and wraps at the bottom", 6, game.shipY);

        // Ends the round on the host thread so the key below arrives after it.
        onHost(game::endGame);
        press(Canvas.LEFT);
        assertEquals("keys do nothing once the round is over", 1, game.shipX);
    }

    @Test
    public void job04EachTickShiftsTheFieldDownAndBringsMoonsAndBars() throws Throwable {
        round();
        for (int i = 0; i < game.height; i++) {
            // Row i holds a star at x = i, so after one tick row i must hold i - 1.
            game.stars[i] = i;
        }
        game.lastUP = false; // the ship stays at the bottom, away from new bars
        onHost(() -> tick(1));
        for (int i = 1; i < game.height; i++) {
            assertEquals(i - 1, game.stars[i]);
        }
        onHost(() -> {
            // 50 × 100 ticks with moons and bars cleared each time, checking that no spawn in that
            // many lands left of the screen.
            for (int i = 0; i < 50; i++) {
                game.isMoonActive = game.isBarActive = false;
                tick(100);
                assertTrue("moons and bars start on the screen", game.moonX >= 0 && game.barX >= 0);
            }
            Arrays.fill(game.stars, -1); // nothing hits the ship when the host paints
        });
        settle();
        assertTrue(game.isMoonActive && game.isBarActive);
        // Starting both at row 0 makes one paint show each one's fall per frame.
        game.moonY = game.barY = 0;
        paint();
        assertEquals("moons fall 2 a frame", 2, game.moonY);
        assertEquals("bars fall 3 a frame", 3, game.barY);
    }

    @Test
    public void job05AMoonScoresOnceAndTheShipFlashesCyanForFiveFrames() throws Throwable {
        round();
        eatMoon();
        assertEquals(50, GameScreen.getScore());
        assertFalse("the moon goes", game.isMoonActive);
        for (int frame = 1; frame <= 5; frame++) {
            // Five frames show cyan at the ship's pixel, and the sixth shows red again.
            assertEquals(0x00FFFF, pixel(paint(), game.shipX + 2, game.shipY - 1));
        }
        assertEquals(0xFF0000, pixel(paint(), game.shipX + 2, game.shipY - 1));
        assertEquals("scored once", 50, GameScreen.getScore());
    }

    @Test
    public void job06TenPointsAfterEveryHundredPaints() throws Throwable {
        round();
        // A fresh round starts at score 0; after 101 paints exactly one award of 10 is expected.
        for (int i = 0; i < 101; i++) {
            paint();
        }
        assertEquals(10, GameScreen.getScore());
    }

    @Test
    public void job07ACrashEndsTheRoundAndOffersHiScoreOnlyWhenTheScoreMakesTheTable() throws Throwable {
        round();
        Image wreck = crash();
        assertFalse(game.isShipAlive);
        assertFalse(game.isActive());
        assertEquals(0xFF00FF, pixel(wreck, game.shipX + 2, game.shipY - 1));
        assertEquals(Arrays.asList("Exit", "HiScore"), commands(game));

        int[] table = SimpleGame_2.scores.values;
        // Lowest entry 500, so a score of 0 cannot make the table; the finally restores the real
        // table for job09.
        SimpleGame_2.scores.values = new int[] {900, 800, 700, 600, 500};
        try {
            round();
            crash();
            assertEquals(Arrays.asList("Exit", "New"), commands(game));
        } finally {
            SimpleGame_2.scores.values = table;
        }
    }

    @Test
    public void job07HitTestsFollowTheShipsShape() throws Throwable {
        // Each pair is {rows above the ship's bottom, columns right of shipX}: the hits trace the
        // ship's outline, and the misses sit just outside it.
        int[][] starsThatHit = {{1, 0}, {1, 5}, {2, 5}, {3, 4}, {4, 4}, {5, 0}, {5, 3}};
        for (int[] star : starsThatHit) {
            round();
            game.stars[game.shipY - star[0]] = game.shipX + star[1];
            paint();
            assertFalse("star " + star[0] + " up, " + star[1] + " across", game.isShipAlive);
        }
        int[][] starsThatMiss = {{0, 2}, {1, 6}, {3, 5}, {5, 4}, {6, 2}, {1, -1}};
        for (int[] star : starsThatMiss) {
            round();
            game.stars[game.shipY - star[0]] = game.shipX + star[1];
            paint();
            assertTrue("star " + star[0] + " up, " + star[1] + " across", game.isShipAlive);
        }
        round();
        // With shipX at -1, shipX plus an offset can equal -1, the marker for an empty row, yet
        // the ship must survive.
        game.shipX = -1; // slid past the left edge
        paint();
        assertTrue("empty rows hold no star", game.isShipAlive);

        round();
        // The bar covers columns +3 to +12 from shipX, over the ship's right side.
        game.barX = game.shipX + 3;
        game.barWidth = 10;
        game.barY = game.shipY - 8; // rows y-8 to y-5
        paint();
        assertTrue("a bar that no longer falls is gone", game.isShipAlive);
        game.isBarActive = true;
        game.barY = game.shipY - 11; // after the frame's fall of 3, rows y-8 to y-5
        paint();
        assertFalse("the top band meets the bar", game.isShipAlive);

        round();
        game.isBarActive = true;
        // At +4 the bar misses, matching the star hit at {5, 3} and the miss at {5, 4}.
        game.barX = game.shipX + 4;
        game.barY = game.shipY - 11;
        paint();
        assertTrue("the top band is narrower than the bar's reach", game.isShipAlive);
    }

    @Test
    public void job08RulesPauseTheRoundAndStartResumesItAfterASecond() throws Throwable {
        round();
        command(midlet.cmdRules, game);
        assertSame(SimpleGame_2.rulesForm, screen.getCurrent());
        assertFalse(game.isActive());

        int y = game.shipY;
        command(midlet.cmdRulesDone, SimpleGame_2.rulesForm);
        assertSame(game, screen.getCurrent());
        assertTrue(game.isActive());
        // Half a second in falls within the one-second hold; a second later the ship must have
        // climbed.
        Thread.sleep(500);
        assertEquals("still for the first second", y, game.shipY);
        Thread.sleep(1000);
        assertTrue("flying again", game.shipY < y);
    }

    @Test
    public void job09AHighScoreIsNamedAndShownInTheTable() throws Throwable {
        round();
        eatMoon();
        crash();

        // Filled beforehand so the next asserts show that HiScore clears the field and limits it
        // to 6 characters.
        SimpleGame_2.scoreField.setString("Old");
        command(midlet.cmdHiScore, game);
        assertSame(SimpleGame_2.scoreForm, screen.getCurrent());
        assertEquals("", SimpleGame_2.scoreField.getString());
        assertEquals(6, SimpleGame_2.scoreField.getMaxSize());
        SimpleGame_2.scoreField.setString("Ann");
        command(midlet.cmdDone, SimpleGame_2.scoreForm);
        assertEquals("Ann", SimpleGame_2.scores.names[0]);
        assertEquals(50, SimpleGame_2.scores.values[0]);
        // The new entry goes to the top, and the entry below is still the default name.
        assertEquals("Nobody", SimpleGame_2.scores.names[1]);

        Displayable table = screen.getCurrent();
        assertTrue(table instanceof HighScore);
        command(midlet.cmdShowDone, table);
        assertSame(game, screen.getCurrent());
        assertEquals(Arrays.asList("Exit", "New"), commands(game));
    }

    @Test
    public void job09TheTableKeepsFiveInDescendingOrderWithFourDigitScores() {
        Score table = new Score();
        table.values = new int[] {500, 400, 300, 200, 100};
        table.names = new String[] {"a", "b", "c", "d", "e"};
        assertFalse(table.isHighScore(99));
        assertTrue("a tie with the lowest makes the table", table.isHighScore(100));
        // The new 300 goes after the existing 300, so ties keep older entries above, and 100 drops
        // off the end.
        table.addHighScore(300, "x");
        assertEquals(Arrays.asList(500, 400, 300, 300, 200), Arrays.asList(table.values[0], table.values[1],
                table.values[2], table.values[3], table.values[4]));
        assertEquals(Arrays.asList("a", "b", "x", "c", "d"), Arrays.asList(table.names));
        // 99 is below the lowest, so the table stays as it was.
        table.addHighScore(99, "y");
        assertEquals("d", table.names[4]);

        char[] digits = new char[4];
        Score.toCharArray(725, digits);
        // Zero-padded to four digits.
        assertEquals("0725", new String(digits));
    }

    @Test
    public void job10TheTableIsStoredAndReadBack() throws Throwable {
        // With the store removed, a new Score seeds five "Nobody" entries; a second Score must
        // then read back what addHighScore stored.
        RecordStore.deleteRecordStore("scores");
        Score seeded = new Score();
        assertEquals(Arrays.asList("Nobody", "Nobody", "Nobody", "Nobody", "Nobody"), Arrays.asList(seeded.names));
        seeded.addHighScore(120, "Bo");
        Score read = new Score();
        assertEquals("Bo", read.names[0]);
        assertEquals(120, read.values[0]);
        assertEquals("Nobody", read.names[4]);
        assertEquals(0, read.values[4]);
    }

    @Test
    public void job11NewStartsAFreshRound() throws Throwable {
        round();
        eatMoon();
        crash();
        // Stars everywhere, so the loop below shows that New clears rows 10 and down.
        Arrays.fill(game.stars, 7);

        command(midlet.cmdNewGame, game);
        // Stops the new round's timer so the state stays fixed while it is checked.
        game.pause();
        assertEquals(0, GameScreen.getScore());
        assertEquals(game.width / 2 - 3, game.shipX);
        for (int i = 10; i < game.height; i++) {
            assertEquals(-1, game.stars[i]);
        }
        assertTrue(game.isShipAlive);
        assertEquals(Arrays.asList("Exit", "Rules"), commands(game));
    }

    @Test
    public void job12CommandsStillWorkAfterTheHostPausesAndResumes() throws Throwable {
        round();
        // Taken before pauseApp, so the test shows the same command object still works after the
        // resume.
        Command rules = midlet.cmdRules;
        host.pauseApp();
        assertFalse(game.isActive());
        host.startApp();
        assertTrue(game.isActive());

        command(rules, game);
        assertSame(SimpleGame_2.rulesForm, screen.getCurrent());
        assertFalse(game.isActive());
        command(midlet.cmdRulesDone, SimpleGame_2.rulesForm);
        assertSame(game, screen.getCurrent());
    }

    @Test
    public void job13ExitDestroysTheMidletButAConditionalDestroyIsRefusedMidRound() throws Throwable {
        round();
        try {
            // A conditional destroy must throw MIDletStateChangeException while a round is active.
            host.destroyApp(false);
            fail("a conditional destroy is refused while a round runs");
        } catch (MIDletStateChangeException refused) {
        }
        assertTrue(game.isActive());

        // Exit through the host ends the MIDlet; this must run last, since afterwards display is
        // null and the bridge reports another MIDlet.
        onHost(() -> screen.commandAction(midlet.cmdExit, game));
        assertFalse(game.isActive());
        assertNull(SimpleGame_2.display);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
