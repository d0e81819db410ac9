/*
 * Serves as one tick of the game loop, scheduled every 100 ms by GameScreen. It scrolls the star
 * rows down, fills the top row with a star or an empty slot, may spawn a moon and a bar when that
 * row is empty, drifts the living ship one pixel and requests a repaint, where moon and bar
 * movement and the hit tests happen.
 */
package SimpleGame;

import java.util.Random;
import java.util.TimerTask;

public class Scroller extends TimerTask {
    private GameScreen gScreen;
    private Random random;

    public Scroller(GameScreen gScreen) {
        this.gScreen = gScreen;
        random = new Random();
    }

    public void run() {
        // Runs from the bottom up so each row is copied before it is overwritten; the bottom row's
        // star is dropped.
        for (int i = gScreen.height - 1; i > 0; i--) {
            gScreen.stars[i] = gScreen.stars[i - 1];
        }
        // % keeps the sign of nextInt, so the draw runs from -(2 * width - 1) to 2 * width - 1;
        // about a quarter land at or above width and become an empty row.
        gScreen.stars[0] = random.nextInt() % (gScreen.width * 2);
        if (gScreen.stars[0] >= gScreen.width) {
            gScreen.stars[0] = -1;
            // Spawn Moon
            if( ! gScreen.isMoonActive ) {
                // Math.abs limits the draw to 0 through 2 * width - 1, so about half the tries
                // spawn a moon.
                int nextMoon = Math.abs(random.nextInt() % (gScreen.width * 2));
                if( nextMoon < gScreen.width ) {
                    gScreen.isMoonActive = true;
                    gScreen.moonX = nextMoon;
                    gScreen.moonY = 0;
                }
            }
            // Spawn Bar
            if( ! gScreen.isBarActive ) {
                int nextBar = Math.abs(random.nextInt() % (gScreen.width * 2));
                // This accepts about three quarters of the draws, so bars spawn often.
                if( nextBar <= gScreen.width + gScreen.width / 2 ) {
                    gScreen.barWidth = Math.abs(random.nextInt() % 40);
                    // Moves a bar that would overrun the right edge back to end at the edge.
                    if(nextBar + gScreen.barWidth > gScreen.width ) {
                        nextBar = gScreen.width - gScreen.barWidth;
                    }
                    gScreen.isBarActive = true;
                    gScreen.barX = nextBar;
                }
            }
        }
        /* Automatic Mode Motion */
        if (gScreen.isShipAlive) {
            if (gScreen.lastUP) {
                gScreen.shipY -= 1;
                if (gScreen.shipY <= 5) {
                    gScreen.shipY = gScreen.height - 6;
                }
            } else if (gScreen.lastDOWN) {
                gScreen.shipY += 1;
                if (gScreen.shipY >= gScreen.height - 1) {
                    gScreen.shipY = 6;
                }
            } else if (gScreen.lastLEFT) {
                gScreen.shipX -= 1;
                if (gScreen.shipX <= 0) {
                    gScreen.shipX = gScreen.width - 1;
                }
            } else if (gScreen.lastRIGHT) {
                gScreen.shipX += 1;
                if (gScreen.shipX >= (gScreen.width - 1)) {
                    gScreen.shipX = 1;
                }
            }
        }
        gScreen.repaint();
    }
}
