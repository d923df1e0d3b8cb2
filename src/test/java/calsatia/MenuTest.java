/*
 * Checks the title menu of one game started in the emulator's host and brought back to the menu
 * before each test. The tests cover the state left by loading, the mark's limits at items 2 and 6,
 * sound off and on through item 3, and opening How to play (item 4, state 3) and About (item 5,
 * state 4). moveTo checks the mark's range on every poll while a key is held, so any step outside
 * the five items fails at once.
 */
package calsatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class MenuTest
{
	private static Bowling game;

	@BeforeAll
	static void start() throws Exception
	{
		MenuTest.game = Host.start();
	}

	@BeforeEach
	void backToMenu() throws Exception
	{
		Host.backToMenu();
	}

	// Moves the mark with UP or DOWN, failing if it ever leaves the five items
	private static void moveTo(int item) throws Exception
	{
		// UP when the target lies above the mark, DOWN otherwise.
		int key = Host.key(item < MenuTest.game.menuItem ? Canvas.UP : Canvas.DOWN);
		Host.press(key, () ->
		{
			assertTrue(MenuTest.game.menuItem >= 2 && MenuTest.game.menuItem <= 6, "the mark left the menu");
			return MenuTest.game.menuItem == item;
		});
	}

	@Test
	void startLoadsTheGameAndShowsTheMenu()
	{
		// Loading ends with the game canvas on screen at phase 4.
		assertSame(MenuTest.game.canvas, MIDletBridge.getMIDletAccess(MenuTest.game).getDisplayAccess().getCurrent());
		assertEquals(4, MenuTest.game.phase);
		// the logo and "present" are gone; the promo, the title tiles and the game's sprites stay
		assertEquals(18, MenuTest.game.layers.getSize());
		assertTrue(MenuTest.game.tileBackground.isVisible());
		for (Player player : Host.players())
		{
			// Every sound player is loaded and none is closed.
			assertNotEquals(Player.CLOSED, player.getState());
		}
	}

	@Test
	void markStopsAtBothEnds() throws Exception
	{
		MenuTest.moveTo(2);
		// Once the cooldown is over the ()->true press is a single tap, so an UP that moved the
		// mark off item 2 would fail the range check in the next moveTo.
		Host.waitFor(() -> MenuTest.game.menuCooldown == 0);
		Host.press(Host.key(Canvas.UP), () -> true);
		MenuTest.moveTo(6);
		Host.waitFor(() -> MenuTest.game.menuCooldown == 0);
		Host.press(Host.key(Canvas.DOWN), () -> true);
		MenuTest.moveTo(5);
		MenuTest.moveTo(2);
	}

	@Test
	void soundOffKeepsEveryPlayerSilent() throws Exception
	{
		int fire = Host.key(Canvas.FIRE);
		MenuTest.moveTo(3);
		// FIRE on item 3 sets soundOption to 1: even after a whole throw every player stays
		// REALIZED, never started.
		Host.press(fire, () -> MenuTest.game.soundOption == 1);
		MenuTest.moveTo(2);
		Host.play();
		Host.bowl(29);
		assertEquals(1, MenuTest.game.pinsKnocked);
		for (Player player : Host.players())
		{
			assertEquals(Player.REALIZED, player.getState());
		}

		Host.press(Host.CLEAR, () -> MenuTest.game.state == 1);
		MenuTest.moveTo(3);
		// A second FIRE sets soundOption 2, and the game music starts with play and the ball sound
		// with the throw.
		Host.press(fire, () -> MenuTest.game.soundOption == 2);
		MenuTest.moveTo(2);
		Host.play();
		assertEquals(Player.STARTED, MenuTest.game.gamePlayer.getState());
		Host.press(fire, () -> MenuTest.game.ballInFlight);
		assertEquals(Player.STARTED, MenuTest.game.ballPlayer.getState());
	}

	@Test
	void howToPlayOpensAndGoesBack() throws Exception
	{
		MenuTest.moveTo(4);
		// FIRE opens state 3 and FIRE again returns to the menu with the mark still on item 4.
		Host.press(Host.key(Canvas.FIRE), () -> MenuTest.game.state == 3);
		Host.press(Host.key(Canvas.FIRE), () -> MenuTest.game.state == 1);
		assertEquals(4, MenuTest.game.menuItem);
	}

	@Test
	void aboutOpensAndGoesBack() throws Exception
	{
		MenuTest.moveTo(5);
		Host.press(Host.key(Canvas.FIRE), () -> MenuTest.game.state == 4);
		Host.press(Host.key(Canvas.FIRE), () -> MenuTest.game.state == 1);
		assertEquals(5, MenuTest.game.menuItem);
	}
}
