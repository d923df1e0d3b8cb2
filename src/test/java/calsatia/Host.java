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

import a.p;

// Test helper: runs the MIDlet in MicroEmulator's windowless host and presses its keys as the emulator does
final class Host
{
	static final int CLEAR = -8;

	static Bowling start() throws Exception
	{
		Headless.main(new String[] {"--usesystemclassloader", "calsatia.Bowling"});
		Host.waitFor(() -> p.a_3 != null && p.a_3.state == 1);
		// The game picks 1, 25 or 40 ms a tick from how long it took to load: the tests keep one pace
		p.a_3.frameDelay = 25;
		return p.a_3;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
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
		Bowling game = p.a_3;
		return new Player[] {game.gamePlayer, game.ballPlayer, game.pinPlayer, game.strikePlayer, game.missPlayer};
	}

	static int key(int gameAction)
	{
		return p.a_3.canvas.getKeyCode(gameAction);
	}

	// Holds the key until the condition holds, then releases it and waits until the game's loop has read it
	static void press(int keyCode, BooleanSupplier until) throws Exception
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess(p.a_3).getDisplayAccess();
		display.keyPressed(keyCode);
		try
		{
			Host.waitFor(until);
		}
		finally
		{
			display.keyReleased(keyCode);
		}
		Field latched = GameCanvas.class.getDeclaredField("latchedKeyState");
		latched.setAccessible(true);
		Host.waitFor(() ->
		{
			try
			{
				return latched.getInt(p.a_3.canvas) == 0 || p.a_3.paused;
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
		if (p.a_3.state != 1)
		{
			Host.press(Host.CLEAR, () -> p.a_3.state == 1);
		}
	}

	// FIRE on Play Game: waits until the first ball may be thrown
	static void play() throws Exception
	{
		Host.press(Host.key(Canvas.FIRE), () -> p.a_3.phase == 1000);
		Host.waitFor(() -> !p.a_3.roundReady);
	}

	// Throws a straight ball from x pixels right of the lane's middle and waits until the table shows its count
	static void bowl(int x) throws Exception
	{
		Bowling game = p.a_3;
		game.ball.setRefPixelPosition(game.centerX + x, game.ball.getRefPixelY());
		Host.press(Host.key(Canvas.FIRE), () -> game.ballInFlight);
		Host.waitFor(() -> game.throwState == 20);
	}

	// FIRE after a ball: waits until the next one may be thrown
	static void nextBall() throws Exception
	{
		Bowling game = p.a_3;
		Host.press(Host.key(Canvas.FIRE), () -> game.throwState != 20);
		Host.waitFor(() -> game.throwState == 0 && !game.roundReady);
	}
}
