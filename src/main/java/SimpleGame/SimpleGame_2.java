package SimpleGame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

//The Main Class

public class SimpleGame_2 extends MIDlet implements CommandListener {

	public static Display display;
	public static GameScreen gameScreen;
	private HighScore showHighScore;

	public Command cmdExit;
	public Command cmdNewGame;
	public Command cmdDone;
	public Command cmdHiScore;
	public Command cmdShowDone;
	public Command cmdRules;
	public Command cmdRulesDone;

	public static Score scores;
	public static Form scoreForm;
	public static Form rulesForm;
	public static TextField scoreField;

	Image logo;

	private void initMIDlet() {

		//The form to input the name of the player in the highscore
		scoreForm = new Form("Congratulations!");
		// Names are capped at 6 characters of any kind.
		scoreField = new TextField("Please Enter Your Name: ", "", 6, TextField.ANY);
		scoreForm.append(scoreField);

		scores = new Score(); //create score database

		//The rules form

		rulesForm = new Form ("Rules of SpaceTravel");

		StringItem ru1 = new StringItem(null,"1. move spaceship with direction keys\n");
		StringItem ru2 = new StringItem(null,"2. avoid yellow stars and green bars\n");
		StringItem ru3 = new StringItem(null,"3. eat blue moons as much as you can\n\n");
		StringItem ru4 = new StringItem(null,"SpaceTravel is Developed by Alex Morgan\n");
		StringItem ru5 = new StringItem(null,"alex.morgan@mail.example\n");
		StringItem ru6 = new StringItem(null,"Version 1.0 Released on 29th May, 2002");

		rulesForm.append(ru1);
		rulesForm.append(ru2);
		rulesForm.append(ru3);
		rulesForm.append(ru4);
		rulesForm.append(ru5);
		rulesForm.append(ru6);

		// cmdRulesDone must already be set here, which holds only because startApp creates the
		// commands before calling initMIDlet.
		rulesForm.addCommand(cmdRulesDone);
		rulesForm.setCommandListener(this);

		//create the gamescreen
		display = Display.getDisplay(this); //Gets the display object used to access the UI features of the device
		gameScreen = new GameScreen(this);
		// The splash shows first; a key or a tap on it brings up the game screen and its round.
		new SplashScreen(display);
	}

	//unload the gamescreen

	private void exitMIDlet() {
		if (gameScreen != null) {
			gameScreen.endGame();
		}
		// Every reference is cleared before destroyApp, so gameScreen is null there and a
		// conditional destroy can never be refused.
		gameScreen = null;
		scores = null;
		showHighScore = null;
		cmdExit = null;
		cmdNewGame = null;
		cmdRulesDone = null;
		cmdDone = null;
		cmdHiScore = null;
		cmdShowDone = null;
		scoreForm = null;
		scoreField = null;

		display = null;

		try {
			// Passing true makes the destroy unconditional, so no exception is thrown for an
			// active game.
			destroyApp(true);
			notifyDestroyed(); //to tell the app management software that the MIDlet has entered the Destroyed state;
		} catch (Exception ignored) {
		}
	}

	public void startApp() throws MIDletStateChangeException {
		System.out.println("Start of the Game");

		// startApp runs again after every pause, so the commands, forms, score store and game
		// screen are built only on the first call, while display is still null. The commands
		// must exist before initMIDlet attaches cmdRulesDone to the rules form.
		if (display == null) {
			cmdExit = new Command("Exit", Command.EXIT, 1);
			cmdNewGame = new Command("New", Command.SCREEN, 1);
			cmdDone = new Command("Done", Command.SCREEN, 1);
			cmdHiScore = new Command("HiScore", Command.SCREEN, 1);
			cmdShowDone = new Command("Done", Command.SCREEN, 1);
			cmdRulesDone = new Command("Start", Command.SCREEN, 1);
			cmdRules = new Command("Rules", Command.SCREEN, 1);
			initMIDlet();
		}

		// On a resume from pauseApp the game picks up where it stopped instead of starting over.
		if (gameScreen != null && gameScreen.isPaused())
			gameScreen.resume();

	}

//Handles the commands of the forms and the game screen

	public void commandAction(Command c, Displayable s) {
		if (c == cmdRulesDone) {
			display.setCurrent(gameScreen);
			gameScreen.resume();
		}
		//shows the screen with rules
		else if (c == cmdRules) {
			// The game is paused while the rules show; the Start command resumes it.
			gameScreen.pause();
			display.setCurrent(rulesForm);
		}
		else if (c == cmdExit) {
			exitMIDlet();
		}
		else if (c == cmdNewGame) {
			gameScreen.newGame();
		}
		else if (c == cmdHiScore) {
			enterHiScore();
		}
		else if (c == cmdDone) {
			// The name is read from the entry form; the field holds at most 6 characters.
			scores.addHighScore(GameScreen.getScore(), scoreField.getString());
			gameScreen.removeCommand(cmdHiScore);
			gameScreen.addCommand(cmdNewGame);
			// A fresh high score screen is built after each entry, so it shows the score just
			// added.
			showHighScore = new HighScore(this);
			display.setCurrent(showHighScore);
		}
		else if (c == cmdShowDone) {
			display.setCurrent(gameScreen);
		}

	}

	public void pauseApp() {
		gameScreen.pause();
	}

	public static void enterHiScore() {
		// The field is cleared so the previous player's name does not appear as the default.
		scoreField.setString("");
		display.setCurrent(scoreForm);
	}

	public void destroyApp(boolean unconditional)
	throws MIDletStateChangeException {
		// A conditional destroy is refused while a game is still active.
		if (!unconditional) {
			if (gameScreen != null && gameScreen.isActive()) {
				throw new MIDletStateChangeException();
			}
		}
	}

}
