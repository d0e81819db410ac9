/*
 * Runs a game in which a key-steered ship must avoid stars and bars scrolling down the screen and
 * may catch moons for points. A Scroller timer task shifts the shared stars array one row per 100
 * ms tick, spawns moons and bars, drifts the ship and calls repaint. paint then draws the field,
 * moves moon and bar, adds time points and tests collisions. Key presses move the ship one pixel
 * and set its drift direction. newGame must run before play, as it clears the rows, places the
 * ship and starts the timer; endGame and pause cancel the timer, and resume starts a new one.
 */
package SimpleGame;

import java.util.Timer;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameScreen extends Canvas {
    public final int WHITE = 0xFFFFFF;
    public final int BLACK = 0x000000;
    public final int RED = 0xFF0000;
    public final int GREEN = 0x00FF00;
    public final int BLUE = 0x0000FF;
    public final int GRAY = 0xCCCCCC;
    public final int YELLOW = 0xFFFF00;
    public final int MAGENTA = 0xFF00FF;
    public final int CYAN = 0x00FFFF;

    SimpleGame_2 midlet;
    public int height;
    public int width;
    /**
     * One slot per screen row, holding the x of that row's star or -1 for an empty row; Scroller
     * shifts it down, while paint and hasHit read it.
     */
    int stars[];
    public boolean isMoonActive;
    public boolean justHitMoon;
    public int moonX;
    public int moonY;
    /**
     * Paints left in the cyan flash after a moon hit, set to 5 by hasHitMoon and counted down by
     * drawShip.
     */
    public int colorChangeCount;
    public int destroyCount;
    public boolean isBarActive;
    public int barX;
    public int barY;
    public int barWidth;
    public int barHeight;
    public boolean isShipAlive;
    /**
     * Back buffer, made only when the device does not double buffer; paint draws into it and then
     * copies it to the screen.
     */
    private Image offScreen;

    public int shipX;
    public int shipY;
    /**
     * Direction of the last accepted key move; Scroller keeps drifting the ship one pixel per tick
     * in whichever flag is set.
     */
    public boolean lastUP;
    public boolean lastDOWN;
    public boolean lastLEFT;
    public boolean lastRIGHT;
    boolean isColor;
    private static int score;
    /* 10 Ticks = 1 Second */
    private static int count;
    private Font smallFont;
    private Font bigFont;
    boolean paused;
    boolean hiScore;
    /**
     * Non-null only while a game runs; isActive, moveShip and the game-over branch in paint all
     * depend on this.
     */
    Timer timer;

    /**
     * The rows of stars match the height read here, and the Exit and Rules commands go to this
     * canvas while Done goes to the score form, all handled by the midlet.
     */
    public GameScreen(SimpleGame_2 midlet) {
        this.midlet = midlet;
        this.height = getHeight();
        this.width = getWidth();
        this.stars = new int[height];
        this.isColor = SimpleGame_2.display.isColor();
        if(!isDoubleBuffered()) {
            offScreen = Image.createImage(width, height);
        }
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD
                | Font.STYLE_UNDERLINED, Font.SIZE_LARGE);

        this.addCommand(midlet.cmdExit);
        this.addCommand(midlet.cmdRules);
        this.setCommandListener(midlet);
        SimpleGame_2.scoreForm.addCommand(midlet.cmdDone);
        SimpleGame_2.scoreForm.setCommandListener(midlet);
    }

    private void drawGameOver(Graphics g) {
        if (isColor) {
            g.setColor(BLUE);
        } else {
            g.setColor(WHITE);
        }
        g.setFont(bigFont);
        g.drawString("Game Over", width / 2, height / 2, Graphics.HCENTER
                | Graphics.BASELINE);
    }

    private void drawScore(Graphics g, int score) {
        if (isColor) {
            g.setColor(GREEN);
        } else {
            g.setColor(WHITE);
        }
        g.setFont(smallFont);
        g.drawString("Score : " + score, width / 2, 0, Graphics.HCENTER
                | Graphics.TOP);
    }

    /**
     * Clears to black and draws each non-empty row's star as a 3-pixel disc. It also moves the
     * moon 2 and the bar 3 pixels down per paint, so their speed follows the paint rate; each is
     * deactivated and reset to the top on reaching height - 1.
     */
    private void drawStars(Graphics g) {
        g.setColor(BLACK);
        g.fillRect(0, 0, width, height);
        for (int y = 0; y < height; y++) {
            int starX = stars[y];
            if (starX == -1) {
                continue;
            }
            g.setColor(YELLOW);
            g.fillArc(starX, y, 3, 3, 0, 360);
        }
        if (isMoonActive) {
            g.setColor(BLUE);
            g.fillArc(moonX, moonY, 6, 6, 0, 360);
            moonY += 2;
            if (moonY >= height - 1) {
                isMoonActive = false;
                moonY = 0;
            }
        }
        if (isBarActive) {
            g.setColor(GREEN);
            g.fillRect(barX, barY, barWidth, barHeight);
            barY += 3;
            if (barY >= height - 1) {
                isBarActive = false;
                barY = 0;
            }
        }
    }

    /**
     * Draws an hourglass over the ship's five rows, widths 6, 4, 2, 4 and 6, from y - 1 up to y -
     * 5.
     */
    private void drawDestroy(Graphics g, int x, int y) {
        g.setColor(MAGENTA);
        g.drawLine(x, y - 1, x + 5, y - 1);
        g.drawLine(x + 1, y - 2, x + 4, y - 2);
        g.drawLine(x + 2, y - 3, x + 3, y - 3);
        g.drawLine(x + 1, y - 4, x + 4, y - 4);
        g.drawLine(x, y - 5, x + 5, y - 5);
    }

    /**
     * Draws an upward wedge on the five rows above y, widths 6, 6, 4, 4 and 2, the rows the hit
     * tests check. In colour mode it is cyan while justHitMoon holds, each such paint spending one
     * colorChangeCount.
     */
    private void drawShip(Graphics g, int x, int y) {
        if (isColor) {
            if (justHitMoon) {
                g.setColor(CYAN);
                colorChangeCount--;
                if (colorChangeCount == 0) {
                    justHitMoon = false;
                }
            } else {
                g.setColor(RED);
            }
        } else {
            g.setColor(WHITE);
        }
        g.drawLine(x, y - 1, x + 5, y - 1);
        g.drawLine(x, y - 2, x + 5, y - 2);
        g.drawLine(x + 1, y - 3, x + 4, y - 3);
        g.drawLine(x + 1, y - 4, x + 4, y - 4);
        g.drawLine(x + 2, y - 5, x + 3, y - 5);
    }

    /**
     * Offers the high score command when the score would enter the table, else New Game.
     * Cancelling the timer makes isActive false, so paint plays the crash only once; clearing
     * paused keeps resume from restarting a finished game.
     */
    public void endGame() {
        System.out.println("Game End1");

        this.removeCommand(midlet.cmdRules);
        if (SimpleGame_2.scores.isHighScore(score)) {
            this.addCommand(midlet.cmdHiScore);
        } else {
            this.addCommand(midlet.cmdNewGame);
        }
        paused = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public boolean isActive() {
        return timer != null;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Tests the ship's three row bands (y-1, y-3, y-5) against the 6 pixel moon box. It scores 50
     * only once per hit: justHitMoon blocks further checks until the colour flash ends, and paint
     * tests only an active moon, which the hit removes.
     */
    private boolean hasHitMoon(int x, int y) {
        if (!justHitMoon) {
            if (((moonX + 6) >= x) && (moonX <= (x + 5))
                    && ((y - 1) >= moonY) && ((y - 1) <= (moonY + 6))) {
                justHitMoon = true;
                colorChangeCount = 5;
                score += 50;
                return true;
            }
            if (((moonX + 6) >= (x + 1)) && (moonX <= (x + 4))
                    && ((y - 3) >= moonY) && ((y - 3) <= (moonY + 6))) {
                justHitMoon = true;
                colorChangeCount = 5;
                score += 50;
                return true;
            }
            if (((moonX + 6) >= (x + 2)) && (moonX <= (x + 3))
                    && ((y - 5) >= moonY) && ((y - 5) <= (moonY + 6))) {
                justHitMoon = true;
                colorChangeCount = 5;
                score += 50;
                return true;
            }
        }
        return false;
    }

    /**
     * Tests the same three bands as hasHitMoon against the bar rectangle, with no once-only flag.
     * Example: ship at x 20, y 100 and a bar at x 10, width 12, y 98, height 3: row 99 lies in 98
     * to 101 and 22 >= 20, 10 <= 25, so it hits.
     */
    private boolean hasHitBar(int x, int y) {
        if (((barX + barWidth) >= x) && (barX <= (x + 5))
                && ((y - 1) >= barY) && ((y - 1) <= (barY + barHeight))) {
            return true;
        }
        if (((barX + barWidth) >= (x + 1)) && (barX <= (x + 4))
                && ((y - 3) >= barY) && ((y - 3) <= (barY + barHeight))) {
            return true;
        }
        if (((barX + barWidth) >= (x + 2)) && (barX <= (x + 3))
                && ((y - 5) >= barY) && ((y - 5) <= (barY + barHeight))) {
            return true;
        }
        return false;
    }

    /**
     * Each of the five rows above y is compared against the part of the ship drawn on that row: 6
     * pixels wide at the bottom, narrowing to 2 at the top. Empty rows hold -1 and are skipped, as
     * the ship's x is negative when it slides past the left edge.
     */
    private boolean hasHit(int x, int y) {
        int starX;
        // Rows 2 to 5 return at once, keeping the y - 5 lookup inside the array; in play y stays
        // between 6 and height - 2.
        if ((y > 1) && (y <= 5)) {
            return false;
        }
        starX = stars[y - 1];
        if ((starX != -1) && (starX >= x) && (starX <= (x + 5))) {
            return true;
        }
        starX = stars[y - 2];
        if ((starX != -1) && (starX >= x) && (starX <= (x + 5))) {
            return true;
        }
        starX = stars[y - 3];
        if ((starX != -1) && (starX >= x) && (starX <= (x + 4))) {
            return true;
        }
        starX = stars[y - 4];
        if ((starX != -1) && (starX >= x) && (starX <= (x + 4))) {
            return true;
        }
        starX = stars[y - 5];
        if ((starX != -1) && (starX >= x) && (starX <= (x + 3))) {
            return true;
        }
        return false;
    }

    protected void keyPressed(int keyCode) {
        moveShip(keyCode);
    }

    protected void keyRepeated(int keyCode) {
        moveShip(keyCode);
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    /**
     * Acts only while the timer runs and the ship lives. Each accepted move sets exactly one
     * direction flag and repaints; a move past a limit does nothing.
     */
    private void moveShip(int keyCode) {
        boolean changed = false;
        if (!isActive()) {
            return;
        }
        if (!isShipAlive) {
            return;
        }
        switch (getGameAction(keyCode)) {
        case Canvas.LEFT: {
            // Lets x fall to -5, where only the bottom rows' last column, x + 5 = 0, stays on
            // screen.
            if ((shipX + 4) >= 0) {
                shipX--;
                changed = true;
                lastUP = false;
                lastDOWN = false;
                lastLEFT = true;
                lastRIGHT = false;
            }
            break;
        }
        case Canvas.RIGHT:
            if (shipX <= width - 2) {
                shipX++;
                changed = true;
                lastUP = false;
                lastDOWN = false;
                lastLEFT = false;
                lastRIGHT = true;
            }
            break;
        case Canvas.UP:
            // Keys stop the ship at y 10, though Scroller's upward drift can take it lower before
            // wrapping.
            if (shipY > 10) {
                shipY--;
                changed = true;
                lastUP = true;
                lastDOWN = false;
                lastLEFT = false;
                lastRIGHT = false;
            }
            break;
        case Canvas.DOWN:
            if (shipY < height - 2) {
                shipY++;
                changed = true;
                lastUP = false;
                lastDOWN = true;
                lastLEFT = false;
                lastRIGHT = false;
            }
            break;
        }
        if (changed) {
            repaint();
        }
    }

    /**
     * Resets play state, swaps the end-of-game commands back for Rules, empties every row and
     * starts the Scroller at once with a 100 ms period. The ship starts at width / 2 - 3, e.g. 85
     * to 90 on a 176-pixel screen, drifting upward.
     */
    public void newGame() {
        int i;

        this.removeCommand(midlet.cmdNewGame);
        this.removeCommand(midlet.cmdHiScore);
        this.addCommand(midlet.cmdRules);
        score = 0;
        count = 0;
        shipX = (width / 2) - 3;
        shipY = height - 2;
        paused = false;
        hiScore = false;

        lastUP = true;
        lastDOWN = false;
        lastLEFT = false;
        lastRIGHT = false;

        isShipAlive = true;
        isMoonActive = false;
        justHitMoon = false;
        moonY = 0;
        colorChangeCount = 0;
        destroyCount = 0;
        isBarActive = false;
        barY = 0;
        barHeight = 3;
        for (i = 0; i < height; i++) {
            stars[i] = -1;
        }
        timer = new Timer();
        timer.schedule(new Scroller(this), 0, 100);
    }

    public static int getScore() {
        return score;
    }

    /**
     * While the ship lives it draws the frame and adds 10 points on every 101st paint: count
     * climbs from 0 to 100, then the next paint scores and resets it. After a crash each paint
     * still runs the hit tests and redraws Game Over over the last frame.
     */
    protected void paint(Graphics graphics) {
        Graphics screen = graphics;

        if( offScreen != null ) {
            graphics = offScreen.getGraphics();
        }
        if (isShipAlive) {
            drawStars(graphics);
            if (count >= 100) {
                score += 10;
                count = 0;
            } else {
                count++;
            }
            drawScore(graphics, score);
            drawShip(graphics, shipX, shipY);
        }
        if (isMoonActive && hasHitMoon(shipX, shipY)) {
            isMoonActive = false;
        }
        // isActive lets the sound, crash drawing and endGame run only on the first paint that
        // finds the hit.
        if (hasHit(shipX, shipY)) {
            /* Game Over */
            if (isActive()) {
                AlertType.ERROR.playSound(SimpleGame_2.display);
                isShipAlive = false;
                drawDestroy(graphics, shipX, shipY);
                endGame();
            }
            drawGameOver(graphics);
        }
        if (isBarActive && hasHitBar(shipX, shipY)) {
            /* Game Over */
            if (isActive()) {
                AlertType.ERROR.playSound(SimpleGame_2.display);
                isShipAlive = false;
                drawDestroy(graphics, shipX, shipY);
                endGame();
            }
            drawGameOver(graphics);
        }
        if( graphics != screen ) {
            screen.drawImage(offScreen, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Cancels the timer but keeps play state, marking paused so resume can restart; does nothing
     * after endGame.
     */
    public void pause() {
        if (isActive()) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            paused = true;
        }
    }

    /**
     * Makes a new Timer, as a cancelled one cannot schedule again, and waits one second before the
     * first tick.
     */
    public void resume() {
        if (paused) {
            timer = new Timer();
            timer.schedule(new Scroller(this), 1000, 100);
            paused = false;
        }
    }
}
