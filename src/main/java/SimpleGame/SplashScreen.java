/*
 * Shows a splash canvas as soon as it is built; a key press or tap cancels its timer, puts the
 * shared game screen on the display and starts a new game on it. While visible, a timer task
 * repaints it after one second and then every ten seconds.
 */
package SimpleGame;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class SplashScreen extends Canvas {

	public final int WHITE = 0xffffff;
	public final int BLACK = 0;
	public final int RED = 0xff0000;
	public final int GREEN = 0x00ff00;
	public final int BLUE = 0x0000ff;
	public final int GRAY = 0xcccccc;
	public final int YELLOW = 0xffff00;
	public final int MAGENTA = 0xff00ff;
	public final int CYAN = 0x00ffff;

	private Display display;
	/**
	 * Cancelled in dismiss; a cancelled Timer throws IllegalStateException on any later schedule
	 * call.
	 */
	private Timer timer = new Timer();

	private final String _spaceTravel = "Space Travel";
	private final String _author = "Alex Morgan";
	private final String _version = "v0.9 - 29 May 2002";
	
	private Font smallFont;
	private Font bigFont;

	public SplashScreen(Display display) {

		this.display = display;
		smallFont = Font.getFont(
							Font.FACE_PROPORTIONAL,
							Font.STYLE_BOLD,
							Font.SIZE_SMALL);
		bigFont = Font.getFont(
							Font.FACE_PROPORTIONAL,
							Font.STYLE_BOLD,
							Font.SIZE_LARGE);
	
		System.out.println("Splash Screen");
		display.setCurrent(this);
	}

	protected void keyPressed(int keyCode) {
		dismiss();
	}

	protected void keyRepeated(int keyCode) {}

	protected void keyReleased(int keyCode) {}

	protected void pointerPressed(int x, int y) {
		dismiss();
	}

	protected void pointerReleased(int x, int y) {}

	protected void pointerDragged(int x,int y) {}

	protected void showNotify() {
		// Each showNotify schedules another CountDown on the same timer.
		timer.schedule(new CountDown(this), 1000, 10000);
	}

	private void dismiss() {
		timer.cancel();
		// Depends on SimpleGame_2.gameScreen already being set, which initMIDlet does before
		// creating the splash.
		display.setCurrent(SimpleGame_2.gameScreen); //Requests that the game screen be shown
		SimpleGame_2.gameScreen.newGame();
	}

	static class CountDown extends TimerTask {

		private final SplashScreen owner;

		CountDown(SplashScreen owner) {
			this.owner = owner;
		}

		public void run() {
			owner.repaint();
		}
	}
	
	public void paint(Graphics g) {
		
		//-- Draw the background
		
		g.setColor(BLACK);
		
		int w = getWidth();
		int h = getHeight();
		g.fillRect(0, 0, w, h);
		
		//-- Position of the title text
		
		int x = (w - bigFont.stringWidth(_spaceTravel)) >> 1;
		// Subtraction binds before the shifts, so this centres a block twice the two font heights
		// tall. With h=200, big 20 and small 12: (200-64)>>1 = 68, plus 20 puts the title's bottom
		// at 88.
		int y = (h - ((bigFont.getHeight() + smallFont.getHeight()) << 1) >> 1) + bigFont.getHeight();

		
		//-- Yellow title text
		g.setColor(YELLOW);
		g.setFont(bigFont);
		g.drawString(_spaceTravel, x,  y, Graphics.BOTTOM | Graphics.LEFT);
		
		//-- White author and version lines, one big line height below the title
		g.setColor(WHITE);
		g.setFont(smallFont);
		// Continuing the example, the author line ends at 88+32 = 120 and the version line at 132.
		y += bigFont.getHeight() + smallFont.getHeight();
		g.drawString(_author, w >> 1, y, Graphics.BOTTOM | Graphics.HCENTER);
		y += smallFont.getHeight();
		g.drawString(_version, w >> 1, y, Graphics.BOTTOM | Graphics.HCENTER);
		
		
		System.out.println("Space Travel");
				

	}
}
