/*
 * Checks the bowling rules by driving one Bowling instance, started once in the emulator's
 * windowless host, with key presses from Host. Before each test the game goes back to the menu and
 * a new game begins, so each test starts on the first ball with all pins up. To reach a case
 * quickly, tests hide pin sprites by hand or write fields such as aimDx, ballNumber and score
 * directly. They then throw a ball that hits nothing, so only the hidden pins count, and read the
 * score board's tiles by column and row.
 */
package calsatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GameTest
{
	// A straight ball this far left of the lane's middle touches no pin
	private static final int MISS = -44;

	/**
	 * Shared by all tests in this class, so each test relies on play() to begin a fresh game.
	 */
	private static Bowling game;

	@BeforeAll
	static void start() throws Exception
	{
		GameTest.game = Host.start();
	}

	@BeforeEach
	void play() throws Exception
	{
		Host.backToMenu();
		Host.play();
	}

	private static Sprite[] pins()
	{
		Bowling game = GameTest.game;
		// Listed in pin order, so knockDown(n) hides pin1 up to pin n.
		return new Sprite[] {game.pin1, game.pin2, game.pin3, game.pin4, game.pin5, game.pin6, game.pin7, game.pin8, game.pin9, game.pin10};
	}

	private static int standing()
	{
		int count = 0;
		for (Sprite pin : GameTest.pins())
		{
			// A pin counts as standing while its sprite is visible.
			count += pin.isVisible() ? 1 : 0;
		}
		return count;
	}

	// Knocks the first pins down by hand, as a ball would have
	private static void knockDown(int count)
	{
		for (int index = 0; index < count; ++index)
		{
			GameTest.pins()[index].setVisible(false);
		}
	}

	private static int cell(int column, int row)
	{
		// In these tests each frame takes two columns, row 0 for its first ball and row 1 for its
		// second: 3 pins on the first ball read tile 0 in column 0 and tile 3 in column 1.
		return GameTest.game.scoreBoard.getCell(column, row);
	}

	// True once the ball has swung twice while the aim stood at the given value
	private static BooleanSupplier heldAt(int aim)
	{
		int[] seen = {0, GameTest.game.ball.getRefPixelX()};
		return () ->
		{
			int x = GameTest.game.ball.getRefPixelX();
			// seen[0] counts moves of the ball's x while aimDx equals aim and drops to 0 whenever
			// it differs; seen[1] keeps the last polled x, so a ball still swinging with the aim
			// at its limit shows the aim held there.
			seen[0] = GameTest.game.aimDx != aim ? 0 : seen[0] + (x != seen[1] ? 1 : 0);
			seen[1] = x;
			return seen[0] >= 2;
		};
	}

	@Test
	void ballKnocksThePinsItTouchesAndTheTableCounts() throws Exception
	{
		// straight up the lane, 29 pixels right of its middle, the ball touches pin 4 alone
		Host.bowl(29);
		// The throw starts the ball sound; the pin sound checked below starts because a pin fell.
		assertEquals(Player.STARTED, GameTest.game.ballPlayer.getState());
		assertFalse(GameTest.game.pin4.isVisible());
		assertEquals(9, GameTest.standing());
		assertTrue(GameTest.game.tableSprite.isVisible() && GameTest.game.scoreBoard.isVisible());
		// One pin on the first ball shows tile 1 in column 1, row 0.
		assertEquals(1, GameTest.cell(1, 0));
		assertEquals(Player.STARTED, GameTest.game.pinPlayer.getState());

		// FIRE after the count hides the table again, while the knocked pin stays down for the
		// frame's second ball.
		Host.nextBall();
		assertFalse(GameTest.game.tableSprite.isVisible());
		assertEquals(9, GameTest.standing());
		Host.bowl(GameTest.MISS);
		Host.nextBall();
		// After the frame's second ball all ten pins stand again.
		assertEquals(10, GameTest.standing());
	}

	@Test
	void aimTurnsAtMostTwentyEitherWay() throws Exception
	{
		// RIGHT is held until the aim sits at 20 for two ball moves, then LEFT across the whole
		// range to -20; an aim that went past a limit would never satisfy heldAt, and waitFor
		// would fail on its timeout.
		Host.press(Host.key(Canvas.RIGHT), GameTest.heldAt(20));
		Host.press(Host.key(Canvas.LEFT), GameTest.heldAt(-20));
	}

	@Test
	void ballAimedNextToTheMostRunsAsSteepAsTheAim() throws Exception
	{
		// aim 19 of 20: the ball goes as far sideways as up, one step each way a tick
		GameTest.game.aimDx = 19;
		GameTest.game.ball.setRefPixelPosition(GameTest.game.centerX - 40, GameTest.game.ball.getRefPixelY());
		Host.press(Host.key(Canvas.FIRE), () -> GameTest.game.ballInFlight);
		int[] run = new int[2];
		// run[0] is how far the ball has moved right of where its flight began and run[1] how far
		// it has moved up.
		Host.waitFor(() ->
		{
			run[0] = GameTest.game.ball.getRefPixelX() - GameTest.game.ballStartX;
			run[1] = GameTest.game.ballStartY - GameTest.game.ball.getRefPixelY();
			return run[1] >= 40;
		});
		// Sideways and upward runs must match within 2 pixels.
		assertEquals(run[1], run[0], 2);
		// Lets this throw reach the table before the test ends.
		Host.waitFor(() -> GameTest.game.throwState == 20);
	}

	@Test
	void gameRunsOnWhenASoundCouldNotBeLoaded() throws Exception
	{
		// a sound that could not be made into a player leaves its field null
		Player gamePlayer = GameTest.game.gamePlayer;
		Player pinPlayer = GameTest.game.pinPlayer;
		GameTest.game.gamePlayer = null;
		GameTest.game.pinPlayer = null;
		try
		{
			// A new game starts while both fields are null, so the music at play and the pin sound
			// at the throw both meet a missing player.
			Host.backToMenu();
			Host.play();
			Host.bowl(29);
		}
		finally
		{
			GameTest.game.gamePlayer = gamePlayer;
			GameTest.game.pinPlayer = pinPlayer;
		}
		// Pin 4 still counts as one pin on the first ball.
		assertEquals(1, GameTest.cell(1, 0));
	}

	@Test
	void secondBallCountsOnlyAddedPinsAndStrikeSkipsIt() throws Exception
	{
		// Three pins down before the first ball and a miss: the ball counts 3, shown as tiles 0
		// and 3.
		GameTest.knockDown(3);
		Host.bowl(GameTest.MISS);
		assertEquals(0, GameTest.cell(0, 0));
		assertEquals(3, GameTest.cell(1, 0));
		Host.nextBall();
		// Pins 1 to 5 are hidden for the second ball, 1 to 3 already down, so only the two new
		// pins count.
		GameTest.knockDown(5);
		Host.bowl(GameTest.MISS);
		assertEquals(2, GameTest.cell(1, 1));
		Host.nextBall();

		// no pin shows tile 10, the zero
		Host.bowl(GameTest.MISS);
		assertEquals(0, GameTest.cell(2, 0));
		assertEquals(10, GameTest.cell(3, 0));
		Host.nextBall();
		// ten on the second ball shows "10" and is no strike
		GameTest.knockDown(10);
		Host.bowl(GameTest.MISS);
		assertEquals(1, GameTest.cell(2, 1));
		assertEquals(10, GameTest.cell(3, 1));
		assertFalse(GameTest.game.strikeSprite.isVisible());
		Host.nextBall();

		GameTest.knockDown(10);
		Host.bowl(GameTest.MISS);
		// Ten on a first ball is a strike: the strike sprite and sound, and tiles 2 and 10 in
		// columns 4 and 5.
		assertTrue(GameTest.game.strikeSprite.isVisible());
		assertEquals(Player.STARTED, GameTest.game.strikePlayer.getState());
		assertEquals(2, GameTest.cell(4, 0));
		assertEquals(10, GameTest.cell(5, 0));
		// Frames so far: 3 + 2, then 0 + 10, then the strike, which adds 20.
		assertEquals(3 + 2 + 0 + 10 + 20, GameTest.game.score);
		Host.nextBall();
		assertEquals(10, GameTest.standing());
		Host.bowl(GameTest.MISS);
		// The strike skipped its frame's second ball, so after six throws ballNumber is 7 and this
		// miss lands in columns 6 and 7 of row 0.
		assertEquals(7, GameTest.game.ballNumber);
		assertEquals(10, GameTest.cell(7, 0));
	}

	@Test
	void gutterTurnsTheBallBackWithTheMissSound() throws Exception
	{
		// Aim 20 from the ball's start position sends it into the gutter.
		Host.press(Host.key(Canvas.RIGHT), () -> GameTest.game.aimDx == 20);
		Host.press(Host.key(Canvas.FIRE), () -> GameTest.game.ballInFlight);
		Host.waitFor(() -> GameTest.game.throwState == 20);
		assertTrue(GameTest.game.inGutter);
		assertEquals(Player.STARTED, GameTest.game.missPlayer.getState());
		// In the gutter the ball shows frame 1 and heads back toward targetX on its left, with no
		// pin down and a zero count.
		assertEquals(1, GameTest.game.ball.getFrame());
		assertTrue(GameTest.game.targetX < GameTest.game.ball.getRefPixelX());
		assertEquals(10, GameTest.standing());
		assertEquals(10, GameTest.cell(1, 0));

		Host.nextBall();
		// The next ball starts on frame 0 again.
		assertEquals(0, GameTest.game.ball.getFrame());
	}

	@Test
	void strikeOnBall19EndsTheGameAndFireStartsACleanOne() throws Exception
	{
		// A strike on ball 19 is the last ball: 80 plus the strike's 20 makes a total of 100, read
		// 1, 10, 10 in row 4, columns 5 to 7.
		GameTest.game.ballNumber = 18;
		GameTest.game.score = 80;
		GameTest.knockDown(10);
		Host.bowl(GameTest.MISS);
		assertTrue(GameTest.game.gameOver);
		assertEquals(1, GameTest.cell(5, 4));
		assertEquals(10, GameTest.cell(6, 4));
		assertEquals(10, GameTest.cell(7, 4));

		// FIRE is pressed only after the delay counter reads 25; it leads through state 0 back to
		// the menu, state 1.
		Host.waitFor(() -> GameTest.game.delay == 25);
		Host.press(Host.key(Canvas.FIRE), () -> GameTest.game.state == 0);
		Host.waitFor(() -> GameTest.game.state == 1);
		Host.play();
		assertEquals(0, GameTest.game.ballNumber);
		assertEquals(0, GameTest.game.score);
		// The new game clears cells 0 and 8 of row 2 and the three total tiles.
		assertEquals(0, GameTest.cell(0, 2) + GameTest.cell(8, 2) + GameTest.cell(5, 4) + GameTest.cell(6, 4) + GameTest.cell(7, 4));
		assertEquals(10, GameTest.standing());
		assertFalse(GameTest.game.gameOver);
	}

	@Test
	void totalShowsThreeDigitsWithTileTenForZero() throws Exception
	{
		// 105 reads 1, 10, 5 because a zero digit inside the total uses tile 10, while a total of
		// 0 leaves the leading tiles at 0 and shows tile 10 in the units only.
		int[][] games =
		{
			// score before ball 20, pins it adds, the three tiles
			{100, 5, 1, 10, 5},
			{0, 0, 0, 0, 10},
		};
		for (int[] end : games)
		{
			// Each row throws ball 20, which ends the game even when it knocks nothing.
			GameTest.game.ballNumber = 19;
			GameTest.game.score = end[0];
			GameTest.game.pinsKnocked = 0;
			GameTest.knockDown(end[1]);
			Host.bowl(GameTest.MISS);
			assertTrue(GameTest.game.gameOver);
			assertEquals(end[2], GameTest.cell(5, 4));
			assertEquals(end[3], GameTest.cell(6, 4));
			assertEquals(end[4], GameTest.cell(7, 4));
			// Back to the menu and into a new game before the next row.
			this.play();
		}
	}

	@Test
	void clearKeyLeavesTheGameForTheMenu() throws Exception
	{
		// The clear key code -8 leaves through state 0 to the menu, state 1, with the mark on item
		// 2, Play Game, and the title tiles showing again.
		Host.press(Host.CLEAR, () -> GameTest.game.state == 0);
		Host.waitFor(() -> GameTest.game.state == 1);
		assertEquals(2, GameTest.game.menuItem);
		assertTrue(GameTest.game.tileBackground.isVisible());
	}
}
