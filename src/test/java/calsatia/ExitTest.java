/*
 * Starts the game in the emulator's host, moves the menu mark down to item 6 and presses FIRE
 * there. Once the host no longer reports this MIDlet as current, only the score board may remain
 * in the layer manager and every sound player must be closed.
 */
package calsatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class ExitTest
{
	@Test
	void exitEndsTheMidletAndReleasesLayersAndSounds() throws Exception
	{
		Bowling game = Host.start();
		// The players are read before exit so the closed state is checked on these same objects.
		Player[] players = Host.players();
		Host.press(Host.key(Canvas.DOWN), () -> game.menuItem == 6);
		Host.press(Host.key(Canvas.FIRE), () -> game.paused);
		Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
		// all but the score board leave the layers
		assertEquals(1, game.layers.getSize());
		assertSame(game.scoreBoard, game.layers.getLayerAt(0));
		for (Player player : players)
		{
			assertEquals(Player.CLOSED, player.getState());
		}
	}
}
