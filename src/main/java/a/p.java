// The life cycle of the MIDlet: starts the game, shows its screen and tells the host when it ends
package a;

import calsatia.Bowling;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class p
{

	public static Bowling a_3;

	public static p a_7 = new p();

	public void f()
	{
		p.a_3.startGame();
	}

	public static void a(Display display, Displayable displayable)
	{
		display.setCurrent(displayable);
	}

	public static void c()
	{
		p.a_3.notifyDestroyed();
	}
}
