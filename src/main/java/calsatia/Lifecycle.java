// The life cycle of the MIDlet: starts the game, shows its screen and tells the host when it ends
package calsatia;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class Lifecycle
{

	/**
	 * Stays null until set; start and exit use it with no null check.
	 */
	public static Bowling midlet;

	public static Lifecycle instance = new Lifecycle();

	public void start()
	{
		Lifecycle.midlet.startGame();
	}

	public static void show(Display display, Displayable displayable)
	{
		display.setCurrent(displayable);
	}

	public static void exit()
	{
		Lifecycle.midlet.notifyDestroyed();
	}
}
