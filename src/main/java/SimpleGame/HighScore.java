/*
 * Draws the high score table held by the shared Score object: a heading, then each name
 * right-aligned left of the screen centre and its four-digit value left-aligned right of it. Every
 * key and pointer handler is empty; its one command goes to the midlet.
 */
package SimpleGame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class HighScore extends Canvas {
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
    private Font smallFont;

    public HighScore(SimpleGame_2 midlet) {
        this.midlet = midlet;
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        addCommand(midlet.cmdShowDone);
        setCommandListener(midlet);
    }

    private void drawHighScore(Graphics g) {
        g.setColor(BLACK);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.setFont(smallFont);
        g.setColor(WHITE);
        /* Center the Scores on the Screen */
        int xpos = (SimpleGame_2.gameScreen.width - smallFont.stringWidth("High Scores")) >> 1;
        // Centres four font heights vertically, then moves down one height for the BOTTOM-anchored
        // heading: height 160 and font 15 give (160 - 60) / 2 + 15 = 65.
        int ypos = ((SimpleGame_2.gameScreen.height - (smallFont.getHeight() << 2)) >> 1) +
                smallFont.getHeight();
        int y = ypos;
        /* Print Heading */
        g.drawString("High Scores", xpos, y, Graphics.LEFT | Graphics.BOTTOM);
        /* Print High Score Names */
        int namePos = (SimpleGame_2.gameScreen.width >> 1) - 6;
        // Each row sits one font height below the last, and both columns restart from the
        // heading's baseline.
        for(int i = 0; i < SimpleGame_2.scores.MAX_RECORDS; i++) {
            y += smallFont.getHeight();
            g.drawString(SimpleGame_2.scores.names[i], namePos, y,
                         Graphics.RIGHT | Graphics.BOTTOM);
        }
        /* Print High Score Values */
        g.setColor(RED);
        y = ypos;
        // Values start 6 pixels right of centre while names end 6 pixels left of it, leaving a
        // 12-pixel gap.
        int valuePos = (SimpleGame_2.gameScreen.width >> 1) + 6;
        // One buffer serves every row, since toCharArray overwrites all four digits.
        char[] valueStr = new char[4];
        for(int i = 0; i < SimpleGame_2.scores.MAX_RECORDS; i++) {
            y += smallFont.getHeight();
            Score.toCharArray(SimpleGame_2.scores.values[i], valueStr);
            g.drawChars(valueStr, 0, valueStr.length, valuePos, y,
                        Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    public void paint(Graphics graphics) {
        drawHighScore( graphics );
    }
}
