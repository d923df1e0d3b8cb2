/*
 * Starts the game, pauses it through the host and checks that every sound player is closed and
 * that no thread still runs BowlingCanvas.run. It then holds the lock of the Display's event
 * dispatcher while startApp runs on another thread, so loading must get past phase 100 without the
 * host's event queue. Once the lock is let go, the menu returns with the music player REALIZED
 * again, and a DOWN press moves the mark.
 */
package calsatia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

class PauseTest
{
	private static boolean loopRunning()
	{
		// True while any thread has a frame of BowlingCanvas.run on its stack, that is while the
		// game loop is alive.
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack).anyMatch(
			frame -> frame.getClassName().equals(Bowling.BowlingCanvas.class.getName()) && frame.getMethodName().equals("run")));
	}

	@Test
	void pauseStopsTheLoopAndStartAppLoadsAgain() throws Exception
	{
		Bowling game = Host.start();
		Player[] players = Host.players();
		MIDletAccess host = MIDletBridge.getMIDletAccess(game);
		host.pauseApp();
		for (Player player : players)
		{
			assertEquals(Player.CLOSED, player.getState());
		}
		Host.waitFor(() -> !PauseTest.loopRunning());

		// The host's event queue stays locked, so the screen switch in startGame waits: the new loop has to run by itself
		Field queue = Display.class.getDeclaredField("eventDispatcher");
		queue.setAccessible(true);
		synchronized (queue.get(Display.getDisplay(game)))
		{
			new Thread(() ->
			{
				try
				{
					host.startApp();
				}
				catch (MIDletStateChangeException ex)
				{
					throw new IllegalStateException(ex);
				}
			}).start();
			// Loading reaches phase 100 while the event queue is still held.
			Host.waitFor(() -> game.phase >= 100);
		}
		Host.waitFor(() -> game.state == 1);
		assertEquals(Player.REALIZED, game.gamePlayer.getState());
		// startApp loaded again and picked its own tick length, so the tests' pace is set back
		// before DOWN moves the mark to item 3.
		game.frameDelay = 25;
		Host.press(Host.key(Canvas.DOWN), () -> game.menuItem == 3);
	}
}
