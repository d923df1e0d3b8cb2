package calsatia;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: runs the MIDlet in MicroEmulator's windowless host and presses its keys as the emulator does
final class Host
{
	/**
	 * A raw key code, passed to press as it is rather than through key().
	 */
	static final int CLEAR = -8;

	static Bowling start() throws Exception
	{
		// The system class loader lets the test see the same Lifecycle.midlet that the MIDlet
		// sets.
		Headless.main(new String[] {"--usesystemclassloader", "calsatia.Bowling"});
		Host.waitFor(() -> Lifecycle.midlet != null && Lifecycle.midlet.state == 1);
		// The game picks 1, 25 or 40 ms a tick from how long it took to load: the tests keep one pace
		Lifecycle.midlet.frameDelay = 25;
		return Lifecycle.midlet;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Each wait may take up to 30 seconds; after that the test fails instead of hanging.
		long end = System.currentTimeMillis() + 30000L;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out");
			}
			Thread.sleep(1L);
		}
	}

	static Player[] players()
	{
		Bowling game = Lifecycle.midlet;
		return new Player[] {game.gamePlayer, game.ballPlayer, game.pinPlayer, game.strikePlayer, game.missPlayer};
	}

	static int key(int gameAction)
	{
		return Lifecycle.midlet.canvas.getKeyCode(gameAction);
	}

	// Holds the key until the condition holds, then releases it and waits until the game's loop has read it
	static void press(int keyCode, BooleanSupplier until) throws Exception
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess(Lifecycle.midlet).getDisplayAccess();
		display.keyPressed(keyCode);
		try
		{
			Host.waitFor(until);
		}
		finally
		{
			// The key is released even if the wait fails, so no later test starts with it held.
			display.keyReleased(keyCode);
		}
		// GameCanvas keeps a press latched until its loop reads the key states; a reading of 0
		// means it was seen. A paused game never reads it, so paused also ends the wait.
		Field latched = GameCanvas.class.getDeclaredField("latchedKeyState");
		latched.setAccessible(true);
		Host.waitFor(() ->
		{
			try
			{
				return latched.getInt(Lifecycle.midlet.canvas) == 0 || Lifecycle.midlet.paused;
			}
			catch (IllegalAccessException ex)
			{
				throw new IllegalStateException(ex);
			}
		});
	}

	// C back to the title, unless the menu shows already
	static void backToMenu() throws Exception
	{
		if (Lifecycle.midlet.state != 1)
		{
			Host.press(Host.CLEAR, () -> Lifecycle.midlet.state == 1);
		}
	}

	// FIRE on Play Game: waits until the first ball may be thrown
	static void play() throws Exception
	{
		Host.press(Host.key(Canvas.FIRE), () -> Lifecycle.midlet.phase == 1000);
		Host.waitFor(() -> !Lifecycle.midlet.throwLocked);
	}

	// Throws a straight ball from x pixels right of the lane's middle and waits until the table shows its count
	static void bowl(int x) throws Exception
	{
		Bowling game = Lifecycle.midlet;
		game.ball.setRefPixelPosition(game.centerX + x, game.ball.getRefPixelY());
		Host.press(Host.key(Canvas.FIRE), () -> game.ballInFlight);
		Host.waitFor(() -> game.throwState == 20);
	}

	// FIRE after a ball: waits until the next one may be thrown
	static void nextBall() throws Exception
	{
		Bowling game = Lifecycle.midlet;
		// FIRE is held until the table closes.
		Host.press(Host.key(Canvas.FIRE), () -> game.throwState != 20);
		Host.waitFor(() -> game.throwState == 0 && !game.throwLocked);
	}
}
