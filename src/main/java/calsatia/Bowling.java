/*
 * A bowling game for the mobile Java (MIDP) platform. One MIDlet keeps every piece of game state
 * in public fields, and its inner GameCanvas runs a single thread that reads and writes those
 * fields. Each loop pass either advances the loading, splash and menu screens through `phase` and
 * `state`, or, once `phase` reaches 1000, runs one frame of play. In a frame of play the ball
 * swings along the foul line, the player aims, FIRE sends the ball along a stepped trajectory, and
 * pins hidden by collisions are scored into a tiled scoreboard. `startGame` must reset state
 * before the thread starts, and `pauseApp` or `destroyApp` end the loop by setting `paused`.
 */
package calsatia;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet and the canvas thread share all game state through the public fields below, so any
 * field may be changed from within the loop.
 */
public class Bowling extends MIDlet
{

	/**
	 * Makes `init` run only once, even when `startGame` is called again after a pause.
	 */
	private boolean initialized;

	/**
	 * Shared random source for the coin flips in `checkPinCollisions`.
	 */
	public Random random;

	/**
	 * Each player is created in `loadSounds` and may stay null if loading fails, so every call
	 * site checks for null before calling `start()`.
	 */
	public Player ballPlayer;
	public Player missPlayer;
	public Player strikePlayer;
	public Player gamePlayer;
	public Player pinPlayer;

	/**
	 * The single canvas whose thread drives every screen and game frame.
	 */
	public BowlingCanvas canvas;
	/**
	 * Built in `buildLayers`. Index 0 is drawn on top, so the order of the `append` calls sets the
	 * drawing order.
	 */
	public LayerManager layers;
	public TiledLayer tileBackground;
	public Sprite xingSprite;
	public Sprite promoSprite;
	public Sprite presentSprite;
	/**
	 * Screen selector: 0 is loading or splash, 1 is the menu, 2 starts play, 3 is how to play and
	 * 4 is about.
	 */
	public short state;
	/**
	 * Highlighted menu row, from 2 (Play Game) to 6 (Exit). Choosing Play sets it to 7, and
	 * `showTitle` sets it back to 2.
	 */
	public short menuItem;
	/**
	 * 2 means sound on and 1 means sound off. Every sound call checks for the value 2.
	 */
	public short soundOption;
	/**
	 * Debounce counter for menu input. Keys are acted on only while it is 0.
	 */
	public int menuCooldown;
	/**
	 * Sequence counter: 0 sets up the screen, 100 to 102 are loading, 1 to 4 are the splash, promo
	 * and menu handover, and 1000 is play. `run` picks the game path only at exactly 1000.
	 */
	public int phase;
	/**
	 * Frame counter for how long each splash phase lasts. It is reset to 0 at each phase change.
	 */
	public int phaseTimer;
	public boolean menuChanged;
	/**
	 * Screen midpoint, taken from the canvas size in `updateScreen`. Every sprite, view window and
	 * text position is offset from it.
	 */
	public int centerX;
	public int centerY;
	/**
	 * The `run` loop keeps going only while this is false.
	 */
	public boolean paused;
	/**
	 * Only ever cleared in the code shown. While it is false and no ball is in flight,
	 * `renderGame` draws the aim line and swings the ball.
	 */
	public boolean aimLocked;
	/**
	 * Direction of the foul-line swing. It flips at the two bounds in `renderGame`.
	 */
	public boolean movingRight;
	/**
	 * Blocks FIRE from throwing. It is set on each throw and during the start delay, and cleared
	 * when `throwState` reaches 70 or `startDelay` reaches 1.
	 */
	public boolean throwLocked;
	/**
	 * While true, `renderGame` calls `moveBall` every frame and does not draw the aim line.
	 */
	public boolean ballInFlight;
	/**
	 * Set on the first contact with `limiter`. While set, pin collisions are skipped and further
	 * limiter contacts do not re-deflect the ball.
	 */
	public boolean inGutter;
	/**
	 * Set when the last ball is scored or when key -8 is pressed. It stops further throws and
	 * starts the `delay` count.
	 */
	public boolean gameOver;
	/**
	 * A 10×5 grid of 12×16 tiles. Rows 0–3 hold per-ball marks and counts, and row 4 columns 5–7
	 * hold the three-digit total.
	 */
	public TiledLayer scoreBoard;
	public Sprite boardSprite;
	public Sprite tableSprite;
	public Sprite ball;
	public Sprite limiter;
	public Sprite strikeSprite;
	/**
	 * The pins form four rows: 1–4 at centerY-50, 5–7 at -45, 8–9 at -40, and 10 in front at -35.
	 */
	public Sprite pin1, pin2, pin3, pin4, pin5, pin6, pin7, pin8, pin9, pin10;
	/**
	 * Aim offset: `aimDx` is kept in -20..20 by LEFT/RIGHT and `aimDy` is fixed at -20. Multiplied
	 * by 50 they give the throw target.
	 */
	public int aimDx;
	public int aimDy;
	/**
	 * Where the ball stood when the throw began. It is refreshed every aiming frame, and
	 * `computeTrajectory` and `moveBall` use it to pick the direction on each axis.
	 */
	public int ballStartX;
	public int ballStartY;
	public int targetX;
	public int targetY;
	/**
	 * Trajectory state. `stepsTotal` is the ratio of the longer axis distance to the shorter one,
	 * and `stepCount` counts major-axis moves until one minor-axis move is due.
	 */
	public int stepCount;
	public int moveDx;
	public int moveDy;
	public int stepsTotal;
	public int distX;
	public int distY;
	public int minDist;
	/**
	 * Alternates 1, 2 so the swing moves the ball only every second frame.
	 */
	public int swingTick;
	/**
	 * Number of balls thrown, from 0 to 20. Odd values are first balls and even values are second
	 * balls, and a strike adds one more to skip the second ball.
	 */
	public int ballNumber;
	/**
	 * Throw progress: it counts 1..20 once the ball passes centerY-40 and scores at 1. FIRE at 20
	 * sets 50, which resets the ball and jumps to 60, and `renderGame` counts 60..70 before
	 * unlocking the next throw.
	 */
	public int throwState;
	/**
	 * Hidden-pin tally, rebuilt from zero in each `scoreFrame` call. `pinsKnocked` holds the
	 * points credited to the last ball.
	 */
	public int pinsDown;
	public int pinsKnocked;
	public int score;
	/**
	 * Game-over counter: it counts up to 25, the jingle plays at 1, and FIRE is accepted at 25.
	 * The value 200 parks it past both checks.
	 */
	public int delay;
	/**
	 * Frames to wait at the start of a game before throwing is unlocked.
	 */
	public int startDelay;
	/**
	 * Milliseconds slept per loop pass. It stays 1 until the load time is measured in
	 * `updateScreen`.
	 */
	public int frameDelay;
	public int gameAction;
	/**
	 * Load timing, from the first setup frame in `updateScreen` to the end of resource loading,
	 * used to choose `frameDelay`.
	 */
	private long elapsedMillis;
	private long startMillis;
	private long loadMillis;

	/**
	 * Creates the random source and the canvas. It is called once from `startGame` before the
	 * canvas thread exists.
	 */
	public void init()
	{
		this.random = new Random()
		{
			// Uniform bounded random value, same algorithm as java.util.Random.nextInt(int)
			public int nextInt(int bound)
			{
				if (bound <= 0)
				{
					throw new IllegalArgumentException("n must be positive");
				}
				else if ((bound & -bound) == bound)
				{
					// For a power-of-two bound the top bits of a 31-bit value are scaled down.
					// With bound 2 the result is the highest of those bits, 0 or 1.
					return (int) ((long) bound * this.next(31) >> 31);
				}
				else
				{
					// With bound 3, a draw is rejected only when `bits - value + 2` overflows to
					// negative, which happens in the last incomplete block of three near the top
					// of the 31-bit range.
					int bits;
					int value;
					do
					{
						bits = this.next(31);
						value = bits % bound;
					}
					while (bits - value + (bound - 1) < 0);

					return value;
				}
			}
		};
		this.frameDelay = 1;
		this.canvas = new BowlingCanvas();
	}

	public Sprite getBall()
	{
		return this.ball;
	}

	/**
	 * Creates, prefetches and realizes the five MIDI players. An exception stops loading at that
	 * point and leaves the remaining players null.
	 */
	public void loadSounds()
	{
		try
		{
			this.gamePlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/game.mid"), "audio/midi");
			// A loop count of 1 plays the clip once on each `start()`.
			this.gamePlayer.setLoopCount(1);
			this.gamePlayer.prefetch();
			this.gamePlayer.realize();

			this.ballPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/ball.mid"), "audio/midi");
			this.ballPlayer.setLoopCount(1);
			this.ballPlayer.prefetch();
			this.ballPlayer.realize();

			this.strikePlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/strike.mid"), "audio/midi");
			this.strikePlayer.setLoopCount(1);
			this.strikePlayer.prefetch();
			this.strikePlayer.realize();

			this.missPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/miss.mid"), "audio/midi");
			this.missPlayer.setLoopCount(1);
			this.missPlayer.prefetch();
			this.missPlayer.realize();

			this.pinPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/pin.mid"), "audio/midi");
			this.pinPlayer.setLoopCount(1);
			this.pinPlayer.prefetch();
			this.pinPlayer.realize();
		}
		catch (Exception ex)
		{
			// Failures are only printed. The game continues silently with whichever players are
			// still null.
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * Puts every game and menu field back to its starting value. `phase` 0 makes the next frame
	 * rebuild the layers, sprites and sounds.
	 */
	public void resetState()
	{
		this.paused = false;
		this.aimLocked = false;
		this.movingRight = true;
		this.throwLocked = true;
		this.ballInFlight = false;
		this.inGutter = false;
		this.gameOver = false;
		this.phase = 0;
		this.aimDy = -20;
		this.aimDx = 0;
		this.swingTick = 0;
		this.ballNumber = 0;
		this.throwState = 0;
		this.pinsDown = 0;
		this.score = 0;
		this.state = 0;
		// The menu opens on Play Game with sound on.
		this.menuItem = 2;
		this.soundOption = 2;
		this.menuCooldown = 0;
		this.phase = 0;
		this.phaseTimer = 0;
		this.delay = 0;
		// About 19 frames pass before `renderGame` unlocks the first throw at `startDelay` 1.
		this.startDelay = 20;
		this.menuChanged = false;
	}

	/**
	 * Starts or restarts the app: one-time setup, then a fresh state, then the loop thread, then
	 * the canvas is shown.
	 */
	public void startGame()
	{
		if (!this.initialized)
		{
			this.initialized = true;
			this.init();
		}

		Display display = Display.getDisplay(this);
		// This must come before `startThread`. After a pause `paused` is still true, and the new
		// `run` loop would exit on its first check.
		this.resetState();
		this.canvas.startThread();
		Lifecycle.show(display, this.canvas);
	}

	/**
	 * Detaches every sprite and layer that exists from the `LayerManager` and closes every sound
	 * player. Setting `paused` ends the `run` loop after its current pass, and a later `startGame`
	 * rebuilds everything through phase 0.
	 */
	public void pauseApp()
	{
		if (this.boardSprite != null)
		{
			this.layers.remove(this.boardSprite);
		}

		if (this.strikeSprite != null)
		{
			this.layers.remove(this.strikeSprite);
		}

		if (this.tableSprite != null)
		{
			this.layers.remove(this.tableSprite);
		}

		if (this.ball != null)
		{
			this.layers.remove(this.ball);
		}

		if (this.pin1 != null)
		{
			this.layers.remove(this.pin1);
		}

		if (this.pin2 != null)
		{
			this.layers.remove(this.pin2);
		}

		if (this.pin3 != null)
		{
			this.layers.remove(this.pin3);
		}

		if (this.pin4 != null)
		{
			this.layers.remove(this.pin4);
		}

		if (this.pin5 != null)
		{
			this.layers.remove(this.pin5);
		}

		if (this.pin6 != null)
		{
			this.layers.remove(this.pin6);
		}

		if (this.pin7 != null)
		{
			this.layers.remove(this.pin7);
		}

		if (this.pin8 != null)
		{
			this.layers.remove(this.pin8);
		}

		if (this.pin9 != null)
		{
			this.layers.remove(this.pin9);
		}

		if (this.pin10 != null)
		{
			this.layers.remove(this.pin10);
		}

		if (this.limiter != null)
		{
			this.layers.remove(this.limiter);
		}

		if (this.tileBackground != null)
		{
			this.layers.remove(this.tileBackground);
		}

		if (this.xingSprite != null)
		{
			this.layers.remove(this.xingSprite);
		}

		if (this.promoSprite != null)
		{
			this.layers.remove(this.promoSprite);
		}

		if (this.presentSprite != null)
		{
			this.layers.remove(this.presentSprite);
		}

		// `run` checks this at the top of each pass, so at most one more frame is drawn.
		this.paused = true;
		if (this.gamePlayer != null)
		{
			this.gamePlayer.close();
		}

		if (this.ballPlayer != null)
		{
			this.ballPlayer.close();
		}

		if (this.pinPlayer != null)
		{
			this.pinPlayer.close();
		}

		if (this.strikePlayer != null)
		{
			this.strikePlayer.close();
		}

		if (this.missPlayer != null)
		{
			this.missPlayer.close();
		}
	}

	/**
	 * Does the same teardown as `pauseApp`, then exits through `Lifecycle`.
	 */
	public void destroyApp(boolean unconditional)
	{
		if (this.boardSprite != null)
		{
			this.layers.remove(this.boardSprite);
		}

		if (this.strikeSprite != null)
		{
			this.layers.remove(this.strikeSprite);
		}

		if (this.tableSprite != null)
		{
			this.layers.remove(this.tableSprite);
		}

		if (this.ball != null)
		{
			this.layers.remove(this.ball);
		}

		if (this.pin1 != null)
		{
			this.layers.remove(this.pin1);
		}

		if (this.pin2 != null)
		{
			this.layers.remove(this.pin2);
		}

		if (this.pin3 != null)
		{
			this.layers.remove(this.pin3);
		}

		if (this.pin4 != null)
		{
			this.layers.remove(this.pin4);
		}

		if (this.pin5 != null)
		{
			this.layers.remove(this.pin5);
		}

		if (this.pin6 != null)
		{
			this.layers.remove(this.pin6);
		}

		if (this.pin7 != null)
		{
			this.layers.remove(this.pin7);
		}

		if (this.pin8 != null)
		{
			this.layers.remove(this.pin8);
		}

		if (this.pin9 != null)
		{
			this.layers.remove(this.pin9);
		}

		if (this.pin10 != null)
		{
			this.layers.remove(this.pin10);
		}

		if (this.limiter != null)
		{
			this.layers.remove(this.limiter);
		}

		if (this.tileBackground != null)
		{
			this.layers.remove(this.tileBackground);
		}

		if (this.xingSprite != null)
		{
			this.layers.remove(this.xingSprite);
		}

		if (this.promoSprite != null)
		{
			this.layers.remove(this.promoSprite);
		}

		if (this.presentSprite != null)
		{
			this.layers.remove(this.presentSprite);
		}

		this.paused = true;
		if (this.gamePlayer != null)
		{
			this.gamePlayer.close();
		}

		if (this.ballPlayer != null)
		{
			this.ballPlayer.close();
		}

		if (this.pinPlayer != null)
		{
			this.pinPlayer.close();
		}

		if (this.strikePlayer != null)
		{
			this.strikePlayer.close();
		}

		if (this.missPlayer != null)
		{
			this.missPlayer.close();
		}

		Lifecycle.exit();
	}

	public void startApp()
	{
		Lifecycle.instance.start();
	}

	public Bowling()
	{
		Lifecycle.midlet = this;
	}

	/**
	 * Runs the game loop on its own thread and holds all drawing, input and game logic, reading
	 * and writing the outer MIDlet's fields.
	 */
	public class BowlingCanvas extends GameCanvas implements Runnable
	{
		/**
		 * Loads the lane images and places them around the screen centre, fills the scoreboard,
		 * then adds them all to `layers`. It needs `buildLayers` to have run first, because
		 * `layers` is created there. If an image fails to load, the appends after the try block
		 * are reached with null sprites.
		 */
		public void buildSprites()
		{
			try
			{
				Bowling.this.boardSprite = new Sprite(Image.createImage("/board.png"));
				// A centred reference pixel lets `setRefPixelPosition` place each image by its
				// middle.
				Bowling.this.boardSprite.defineReferencePixel(Bowling.this.boardSprite.getWidth() / 2, Bowling.this.boardSprite.getHeight() / 2);
				Bowling.this.boardSprite.setRefPixelPosition(Bowling.this.centerX, Bowling.this.centerY);
				Bowling.this.strikeSprite = new Sprite(Image.createImage("/strike.png"));
				Bowling.this.strikeSprite.defineReferencePixel(Bowling.this.strikeSprite.getWidth() / 2, Bowling.this.strikeSprite.getHeight() / 2);
				Bowling.this.strikeSprite.setRefPixelPosition(Bowling.this.centerX, Bowling.this.centerY - 30);
				Bowling.this.strikeSprite.setVisible(false);
				Bowling.this.tableSprite = new Sprite(Image.createImage("/table.png"));
				Bowling.this.tableSprite.defineReferencePixel(Bowling.this.tableSprite.getWidth() / 2, Bowling.this.tableSprite.getHeight() / 2);
				Bowling.this.tableSprite.setRefPixelPosition(Bowling.this.centerX - 2, Bowling.this.centerY + 25);
				Bowling.this.limiter = new Sprite(Image.createImage("/limiter.png"));
				Bowling.this.limiter.defineReferencePixel(Bowling.this.limiter.getWidth() / 2, Bowling.this.limiter.getHeight() / 2);
				Bowling.this.limiter.setRefPixelPosition(Bowling.this.centerX, Bowling.this.centerY);
				// The ball image is cut into 17×17 frames. Frame 0 is used normally and frame 1
				// after it hits the limiter.
				Bowling.this.ball = new Sprite(Image.createImage("/ball.png"), 17, 17);
				Bowling.this.ball.defineReferencePixel(Bowling.this.ball.getWidth() / 2, Bowling.this.ball.getHeight() / 2);
				// Starting spot on the foul line, 70 pixels below centre. Both `moveBall` and
				// `resetGame` return the ball here.
				Bowling.this.ball.setRefPixelPosition(Bowling.this.centerX - 2, Bowling.this.centerY + 70);
				// Pins use `setPosition`, which places their top-left corner and not a reference
				// pixel.
				Bowling.this.pin1 = new Sprite(Image.createImage("/pin.png"));
				Bowling.this.pin1.setPosition(Bowling.this.centerX - 26, Bowling.this.centerY - 50);
				Bowling.this.pin2 = new Sprite(Image.createImage("/pin.png"));
				Bowling.this.pin2.setPosition(Bowling.this.centerX - 12, Bowling.this.centerY - 50);
				Bowling.this.pin3 = new Sprite(Image.createImage("/pin.png"));
				Bowling.this.pin3.setPosition(Bowling.this.centerX + 1, Bowling.this.centerY - 50);
				Bowling.this.pin4 = new Sprite(Image.createImage("/pin.png"));
				Bowling.this.pin4.setPosition(Bowling.this.centerX + 15, Bowling.this.centerY - 50);
				Bowling.this.pin5 = new Sprite(Image.createImage("/pin.png"));
				Bowling.this.pin5.setPosition(Bowling.this.centerX - 19, Bowling.this.centerY - 45);
				Bowling.this.pin6 = new Sprite(Image.createImage("/pin.png"));
				Bowling.this.pin6.setPosition(Bowling.this.centerX - 5, Bowling.this.centerY - 45);
				Bowling.this.pin7 = new Sprite(Image.createImage("/pin.png"));
				Bowling.this.pin7.setPosition(Bowling.this.centerX + 8, Bowling.this.centerY - 45);
				Bowling.this.pin8 = new Sprite(Image.createImage("/pin.png"));
				Bowling.this.pin8.setPosition(Bowling.this.centerX - 12, Bowling.this.centerY - 40);
				Bowling.this.pin9 = new Sprite(Image.createImage("/pin.png"));
				Bowling.this.pin9.setPosition(Bowling.this.centerX + 1, Bowling.this.centerY - 40);
				Bowling.this.pin10 = new Sprite(Image.createImage("/pin.png"));
				Bowling.this.pin10.setPosition(Bowling.this.centerX - 5, Bowling.this.centerY - 35);
				this.buildScoreBoard();
			}
			catch (IOException ex)
			{
			}
			// Table and scoreboard stay hidden until a ball is scored.
			Bowling.this.tableSprite.setVisible(false);
			Bowling.this.scoreBoard.setVisible(false);
			// The layers appended here go below the splash sprites and `tileBackground`, so the
			// tile background covers the lane whenever it is visible. Within the lane, the strike
			// banner is on top, then the scoreboard, table, ball, pins from front to back, board,
			// and limiter at the bottom.
			Bowling.this.layers.append(Bowling.this.strikeSprite);
			Bowling.this.layers.append(Bowling.this.scoreBoard);
			Bowling.this.layers.append(Bowling.this.tableSprite);
			Bowling.this.layers.append(Bowling.this.ball);
			Bowling.this.layers.append(Bowling.this.pin10);
			Bowling.this.layers.append(Bowling.this.pin9);
			Bowling.this.layers.append(Bowling.this.pin8);
			Bowling.this.layers.append(Bowling.this.pin7);
			Bowling.this.layers.append(Bowling.this.pin6);
			Bowling.this.layers.append(Bowling.this.pin5);
			Bowling.this.layers.append(Bowling.this.pin4);
			Bowling.this.layers.append(Bowling.this.pin3);
			Bowling.this.layers.append(Bowling.this.pin2);
			Bowling.this.layers.append(Bowling.this.pin1);
			Bowling.this.layers.append(Bowling.this.boardSprite);
			Bowling.this.layers.append(Bowling.this.limiter);
			// A 176-pixel square window that starts at centre-88 and is later painted at
			// centre-88. This makes layer coordinates equal screen coordinates.
			Bowling.this.layers.setViewWindow(Bowling.this.centerX - 88, Bowling.this.centerY - 88, 176, 176);
		}

		/**
		 * About screen, drawn while `state` is 4.
		 */
		public void drawPresented(Graphics g)
		{
			g.setColor(1795355);
			g.drawString(" Presented by :", Bowling.this.centerX, Bowling.this.centerY - 58, Graphics.TOP | Graphics.HCENTER);
			g.setColor(255);
			g.drawString("Northwind Studio", Bowling.this.centerX, Bowling.this.centerY - 27, Graphics.TOP | Graphics.HCENTER);
			g.drawString("and", Bowling.this.centerX, Bowling.this.centerY - 13, Graphics.TOP | Graphics.HCENTER);
			g.drawString("Contoso Works", Bowling.this.centerX, Bowling.this.centerY + 2, Graphics.TOP | Graphics.HCENTER);
			g.setColor(1795355);
			g.drawString(">Press FIRE to Menu<", Bowling.this.centerX, Bowling.this.centerY + 32, Graphics.TOP | Graphics.HCENTER);
		}

		/**
		 * Help screen, drawn while `state` is 3.
		 */
		public void drawInstructions(Graphics g)
		{
			g.setColor(255);
			g.drawString("To adjust angle", Bowling.this.centerX, Bowling.this.centerY - 55, Graphics.TOP | Graphics.HCENTER);
			g.drawString("use LEFT-RIGHT.", Bowling.this.centerX, Bowling.this.centerY - 39, Graphics.TOP | Graphics.HCENTER);
			g.drawString("To throw ball", Bowling.this.centerX, Bowling.this.centerY - 23, Graphics.TOP | Graphics.HCENTER);
			g.drawString("use FIRE.", Bowling.this.centerX, Bowling.this.centerY - 7, Graphics.TOP | Graphics.HCENTER);
			g.drawString("In Game,press C,", Bowling.this.centerX, Bowling.this.centerY + 9, Graphics.TOP | Graphics.HCENTER);
			g.drawString("to Exit to Menu.", Bowling.this.centerX, Bowling.this.centerY + 25, Graphics.TOP | Graphics.HCENTER);
			g.setColor(1795355);
			g.drawString(">Press FIRE to Menu<", Bowling.this.centerX, Bowling.this.centerY + 50, Graphics.TOP | Graphics.HCENTER);
		}

		/**
		 * Draws the five menu rows. The row that matches `menuItem` (2 to 6) is wrapped in arrows,
		 * and the sound row also shows `soundOption`.
		 */
		public void drawMenu(Graphics g)
		{
			g.setColor(1795355);
			g.drawString("BOWLING CHAMPS", Bowling.this.centerX, Bowling.this.centerY - 60, Graphics.TOP | Graphics.HCENTER);
			g.setColor(255);
			if (Bowling.this.menuItem == 2)
			{
				g.drawString("> Play Game <", Bowling.this.centerX, Bowling.this.centerY - 27, Graphics.TOP | Graphics.HCENTER);
			}
			else
			{
				g.drawString("Play Game", Bowling.this.centerX, Bowling.this.centerY - 27, Graphics.TOP | Graphics.HCENTER);
			}

			if (Bowling.this.menuItem == 3)
			{
				if (Bowling.this.soundOption == 2)
				{
					g.drawString("> Sound ON <", Bowling.this.centerX, Bowling.this.centerY - 13, Graphics.TOP | Graphics.HCENTER);
				}
				else
				{
					g.drawString("> Sound OFF <", Bowling.this.centerX, Bowling.this.centerY - 13, Graphics.TOP | Graphics.HCENTER);
				}
			}
			else if (Bowling.this.soundOption == 2)
			{
				g.drawString("Sound ON", Bowling.this.centerX, Bowling.this.centerY - 13, Graphics.TOP | Graphics.HCENTER);
			}
			else
			{
				g.drawString("Sound OFF", Bowling.this.centerX, Bowling.this.centerY - 13, Graphics.TOP | Graphics.HCENTER);
			}

			if (Bowling.this.menuItem == 4)
			{
				g.drawString("> How to Play <", Bowling.this.centerX, Bowling.this.centerY + 2, Graphics.TOP | Graphics.HCENTER);
			}
			else
			{
				g.drawString("How to Play", Bowling.this.centerX, Bowling.this.centerY + 2, Graphics.TOP | Graphics.HCENTER);
			}

			if (Bowling.this.menuItem == 5)
			{
				g.drawString("> About <", Bowling.this.centerX, Bowling.this.centerY + 17, Graphics.TOP | Graphics.HCENTER);
			}
			else
			{
				g.drawString("About", Bowling.this.centerX, Bowling.this.centerY + 17, Graphics.TOP | Graphics.HCENTER);
			}

			if (Bowling.this.menuItem == 6)
			{
				g.drawString("> Exit <", Bowling.this.centerX, Bowling.this.centerY + 32, Graphics.TOP | Graphics.HCENTER);
			}
			else
			{
				g.drawString("Exit", Bowling.this.centerX, Bowling.this.centerY + 32, Graphics.TOP | Graphics.HCENTER);
			}

		}

		public BowlingCanvas()
		{
			// `true` suppresses key events for game-action keys, so the game polls them with
			// `getKeyStates`. Other keys, such as code -8, still reach `keyPressed`.
			super(true);
		}

		/**
		 * Each call starts a new loop thread. `startGame` calls it after clearing `paused`.
		 */
		public void startThread()
		{
			new Thread(this).start();
		}

		/**
		 * Main loop. Phases below 1000 drive the loading, splash and menu screens, and phase 1000
		 * drives play. A phase change in one branch takes effect on the next pass.
		 */
		public void run()
		{
			while (!Bowling.this.paused)
			{
				Graphics graphics = this.getGraphics();
				if (Bowling.this.phase < 1000)
				{
					this.updateScreen(this.getGraphics());
					this.handleMenuKeys();
				}

				if (Bowling.this.phase == 1000)
				{
					this.renderGame(this.getGraphics());
					this.handleGameKeys(graphics);
				}

				try
				{
					// The per-frame sleep set from the measured load time.
					Thread.sleep(Bowling.this.frameDelay);
				}
				catch (Exception ex)
				{
				}
			}

		}

		/**
		 * Hides every pin whose pixels overlap the ball. Some hits also knock over a random
		 * neighbour. A hidden pin no longer collides, so each pin is checked in this order at most
		 * once.
		 */
		public void checkPinCollisions()
		{
			// Pixel-level collision, which returns false when either sprite is hidden, so pins
			// already down are skipped.
			if (Bowling.this.getBall().collidesWith(Bowling.this.pin10, true))
			{
				Bowling.this.pin10.setVisible(false);
			}

			if (Bowling.this.getBall().collidesWith(Bowling.this.pin9, true))
			{
				Bowling.this.pin9.setVisible(false);
			}

			if (Bowling.this.getBall().collidesWith(Bowling.this.pin8, true))
			{
				Bowling.this.pin8.setVisible(false);
			}

			if (Bowling.this.getBall().collidesWith(Bowling.this.pin7, true))
			{
				Bowling.this.pin7.setVisible(false);
			}

			if (Bowling.this.getBall().collidesWith(Bowling.this.pin6, true))
			{
				Bowling.this.pin6.setVisible(false);
				// A hit on pin 6 also takes out pin 5 or pin 7, each with a one-in-two chance.
				// Pins 3 and 2 below follow the same rule with their own neighbours.
				if (Bowling.this.random.nextInt(2) == 0)
				{
					Bowling.this.pin5.setVisible(false);
				}
				else
				{
					Bowling.this.pin7.setVisible(false);
				}
			}

			if (Bowling.this.getBall().collidesWith(Bowling.this.pin5, true))
			{
				Bowling.this.pin5.setVisible(false);
			}

			if (Bowling.this.getBall().collidesWith(Bowling.this.pin4, true))
			{
				Bowling.this.pin4.setVisible(false);
			}

			if (Bowling.this.getBall().collidesWith(Bowling.this.pin3, true))
			{
				Bowling.this.pin3.setVisible(false);
				if (Bowling.this.random.nextInt(2) == 0)
				{
					Bowling.this.pin2.setVisible(false);
				}
				else
				{
					Bowling.this.pin4.setVisible(false);
				}
			}

			if (Bowling.this.getBall().collidesWith(Bowling.this.pin2, true))
			{
				Bowling.this.pin2.setVisible(false);
				if (Bowling.this.random.nextInt(2) == 0)
				{
					Bowling.this.pin1.setVisible(false);
				}
				else
				{
					Bowling.this.pin3.setVisible(false);
				}
			}

			if (Bowling.this.getBall().collidesWith(Bowling.this.pin1, true))
			{
				Bowling.this.pin1.setVisible(false);
			}

		}

		/**
		 * Stands all ten pins up again. It runs at the start of a game and after each second ball
		 * or strike.
		 */
		public void resetPins()
		{
			Bowling.this.pin10.setVisible(true);
			Bowling.this.pin9.setVisible(true);
			Bowling.this.pin8.setVisible(true);
			Bowling.this.pin7.setVisible(true);
			Bowling.this.pin6.setVisible(true);
			Bowling.this.pin5.setVisible(true);
			Bowling.this.pin4.setVisible(true);
			Bowling.this.pin3.setVisible(true);
			Bowling.this.pin2.setVisible(true);
			Bowling.this.pin1.setVisible(true);
		}

		/**
		 * Scores the ball that just reached the pins. It counts the hidden pins, works out the
		 * points for this ball, plays a sound, writes a mark tile and a count tile into the
		 * scoreboard cells for this ball, and writes the total after the last ball. It must run
		 * after `ballNumber` has been increased for this throw.
		 */
		public void scoreFrame()
		{
			int markTile = 0;
			int countTile = 0;
			// All ten pins are recounted from scratch, so `pinsDown` is the total number down,
			// including pins that fell on the first ball.
			if (!Bowling.this.pin10.isVisible())
			{
				++Bowling.this.pinsDown;
			}

			if (!Bowling.this.pin9.isVisible())
			{
				++Bowling.this.pinsDown;
			}

			if (!Bowling.this.pin8.isVisible())
			{
				++Bowling.this.pinsDown;
			}

			if (!Bowling.this.pin7.isVisible())
			{
				++Bowling.this.pinsDown;
			}

			if (!Bowling.this.pin6.isVisible())
			{
				++Bowling.this.pinsDown;
			}

			if (!Bowling.this.pin5.isVisible())
			{
				++Bowling.this.pinsDown;
			}

			if (!Bowling.this.pin4.isVisible())
			{
				++Bowling.this.pinsDown;
			}

			if (!Bowling.this.pin3.isVisible())
			{
				++Bowling.this.pinsDown;
			}

			if (!Bowling.this.pin2.isVisible())
			{
				++Bowling.this.pinsDown;
			}

			if (!Bowling.this.pin1.isVisible())
			{
				++Bowling.this.pinsDown;
			}

			// On the second ball only the pins added since the first ball count
			if (Bowling.this.ballNumber % 2 == 0)
			{
				Bowling.this.pinsKnocked = Bowling.this.pinsDown - Bowling.this.pinsKnocked;
			}
			else
			{
				Bowling.this.pinsKnocked = Bowling.this.pinsDown;
			}

			// The pin sound plays only for a partial knockdown of 1 to 9 pins.
			if (Bowling.this.pinsKnocked > 0 && Bowling.this.pinsKnocked < 10 && Bowling.this.soundOption == 2 && Bowling.this.pinPlayer != null)
			{
				try
				{
					Bowling.this.pinPlayer.start();
				}
				catch (MediaException ex)
				{
				}
			}

			// Below 10, the count tile is the number of pins. For example, 7 pins down gives mark
			// 0 and count 7.
			if (Bowling.this.pinsKnocked < 10)
			{
				markTile = 0;
				countTile = Bowling.this.pinsKnocked;
			}
			else
			{
				markTile = 1;
				countTile = 10;
			}

			// Zero pins uses count tile 10, the zero digit.
			if (Bowling.this.pinsKnocked == 0)
			{
				markTile = 0;
				countTile = 10;
			}

			// Ten pins on a first ball is a strike. It shows the banner, adds a 10-point bonus so
			// the ball is worth 20, and sets mark tile 2.
			if (Bowling.this.ballNumber % 2 == 1 && Bowling.this.pinsKnocked == 10)
			{
				if (Bowling.this.soundOption == 2 && Bowling.this.strikePlayer != null)
				{
					try
					{
						Bowling.this.strikePlayer.start();
					}
					catch (MediaException ex)
					{
					}
				}

				Bowling.this.strikeSprite.setVisible(true);
				Bowling.this.pinsKnocked += 10;
				markTile = 2;
				countTile = 10;
			}

			// `score` is the running sum of points per ball, including any strike bonus.
			Bowling.this.score += Bowling.this.pinsKnocked;
			// Ball n goes to a pair of columns 2·((n−1) mod 5) and +1. First balls go to rows 0
			// and 2, second balls to rows 1 and 3, and balls 11–20 use rows 2–3. For example, ball
			// 7 writes cells (6,0) and (7,0).
			switch (Bowling.this.ballNumber)
			{
				case 1:
					Bowling.this.scoreBoard.setCell(0, 0, markTile);
					Bowling.this.scoreBoard.setCell(1, 0, countTile);
					break;
				case 2:
					Bowling.this.scoreBoard.setCell(0, 1, markTile);
					Bowling.this.scoreBoard.setCell(1, 1, countTile);
					break;
				case 3:
					Bowling.this.scoreBoard.setCell(2, 0, markTile);
					Bowling.this.scoreBoard.setCell(3, 0, countTile);
					break;
				case 4:
					Bowling.this.scoreBoard.setCell(2, 1, markTile);
					Bowling.this.scoreBoard.setCell(3, 1, countTile);
					break;
				case 5:
					Bowling.this.scoreBoard.setCell(4, 0, markTile);
					Bowling.this.scoreBoard.setCell(5, 0, countTile);
					break;
				case 6:
					Bowling.this.scoreBoard.setCell(4, 1, markTile);
					Bowling.this.scoreBoard.setCell(5, 1, countTile);
					break;
				case 7:
					Bowling.this.scoreBoard.setCell(6, 0, markTile);
					Bowling.this.scoreBoard.setCell(7, 0, countTile);
					break;
				case 8:
					Bowling.this.scoreBoard.setCell(6, 1, markTile);
					Bowling.this.scoreBoard.setCell(7, 1, countTile);
					break;
				case 9:
					Bowling.this.scoreBoard.setCell(8, 0, markTile);
					Bowling.this.scoreBoard.setCell(9, 0, countTile);
					break;
				case 10:
					Bowling.this.scoreBoard.setCell(8, 1, markTile);
					Bowling.this.scoreBoard.setCell(9, 1, countTile);
					break;
				case 11:
					Bowling.this.scoreBoard.setCell(0, 2, markTile);
					Bowling.this.scoreBoard.setCell(1, 2, countTile);
					break;
				case 12:
					Bowling.this.scoreBoard.setCell(0, 3, markTile);
					Bowling.this.scoreBoard.setCell(1, 3, countTile);
					break;
				case 13:
					Bowling.this.scoreBoard.setCell(2, 2, markTile);
					Bowling.this.scoreBoard.setCell(3, 2, countTile);
					break;
				case 14:
					Bowling.this.scoreBoard.setCell(2, 3, markTile);
					Bowling.this.scoreBoard.setCell(3, 3, countTile);
					break;
				case 15:
					Bowling.this.scoreBoard.setCell(4, 2, markTile);
					Bowling.this.scoreBoard.setCell(5, 2, countTile);
					break;
				case 16:
					Bowling.this.scoreBoard.setCell(4, 3, markTile);
					Bowling.this.scoreBoard.setCell(5, 3, countTile);
					break;
				case 17:
					Bowling.this.scoreBoard.setCell(6, 2, markTile);
					Bowling.this.scoreBoard.setCell(7, 2, countTile);
					break;
				case 18:
					Bowling.this.scoreBoard.setCell(6, 3, markTile);
					Bowling.this.scoreBoard.setCell(7, 3, countTile);
					break;
				case 19:
					Bowling.this.scoreBoard.setCell(8, 2, markTile);
					Bowling.this.scoreBoard.setCell(9, 2, countTile);
					// A strike on ball 19 ends the game, because ball 20 is skipped.
					if (Bowling.this.strikeSprite.isVisible())
					{
						// Splits the score into digits. For example, 145 gives 1, 4, 5 and 105
						// gives 1, 10, 5. Cell value 0 is an empty cell in a `TiledLayer`, so a
						// leading zero stays blank: 7 gives blank, blank, 7, and 0 gives blank,
						// blank, 10.
						int hundreds = Bowling.this.score / 100;
						int tens = Bowling.this.score / 10 - hundreds * 10;
						int ones = Bowling.this.score - hundreds * 100 - tens * 10;
						// Tile 10 shows the digit zero
						if (tens == 0 && hundreds != 0)
						{
							tens = 10;
						}

						if (ones == 0 && tens != 0)
						{
							ones = 10;
						}

						if (hundreds == 0 && tens == 0 && ones == 0)
						{
							ones = 10;
						}

						Bowling.this.scoreBoard.setCell(5, 4, hundreds);
						Bowling.this.scoreBoard.setCell(6, 4, tens);
						Bowling.this.scoreBoard.setCell(7, 4, ones);
						Bowling.this.gameOver = true;
					}
					break;
				// Ball 20 always ends the game and writes the total in the same way as above.
				case 20:
					Bowling.this.scoreBoard.setCell(8, 3, markTile);
					Bowling.this.scoreBoard.setCell(9, 3, countTile);
					int totalHundreds = Bowling.this.score / 100;
					int totalTens = Bowling.this.score / 10 - totalHundreds * 10;
					int totalOnes = Bowling.this.score - totalHundreds * 100 - totalTens * 10;
					if (totalTens == 0 && totalHundreds != 0)
					{
						totalTens = 10;
					}

					if (totalOnes == 0 && totalTens != 0)
					{
						totalOnes = 10;
					}

					if (totalHundreds == 0 && totalTens == 0 && totalOnes == 0)
					{
						totalOnes = 10;
					}

					Bowling.this.scoreBoard.setCell(5, 4, totalHundreds);
					Bowling.this.scoreBoard.setCell(6, 4, totalTens);
					Bowling.this.scoreBoard.setCell(7, 4, totalOnes);
					Bowling.this.gameOver = true;
			}

			// A strike is still showing, so the second ball of the frame is skipped. The next
			// throw then becomes an odd, first ball.
			if (Bowling.this.strikeSprite.isVisible())
			{
				++Bowling.this.ballNumber;
			}

			Bowling.this.pinsDown = 0;
		}

		/**
		 * Prepares a throw from the ball start to the target. It measures both axis distances and
		 * sets `stepsTotal` to how many major-axis moves happen per minor-axis move, then marks
		 * the ball as in flight.
		 */
		public void computeTrajectory()
		{
			Bowling.this.stepCount = 0;
			Bowling.this.moveDx = 0;
			Bowling.this.moveDy = 0;
			Bowling.this.stepsTotal = 0;
			Bowling.this.distX = Math.abs(Bowling.this.targetX - Bowling.this.ballStartX);
			Bowling.this.distY = Math.abs(Bowling.this.targetY - Bowling.this.ballStartY);
			Bowling.this.minDist = Math.min(Bowling.this.distX, Bowling.this.distY);
			if (Bowling.this.minDist > 0)
			{
				// For example, with aim (5, -20) the target offset is (250, -1000), so distX 250,
				// distY 1000 and `stepsTotal` 1000 / 250 = 4: four 2-pixel vertical moves for
				// every one 2-pixel sideways move.
				Bowling.this.stepsTotal = Math.max(Bowling.this.distX, Bowling.this.distY) / Bowling.this.minDist;
			}

			// A straight throw has `minDist` 0 and would otherwise get a ratio of 0. Setting it to
			// 1 lets `stepCount` still reach `stepsTotal`.
			if (Bowling.this.stepsTotal == 0)
			{
				Bowling.this.stepsTotal = 1;
			}

			Bowling.this.ballInFlight = true;
		}

		/**
		 * Moves the ball 2 pixels per frame toward the target. On the axis with the longer
		 * distance it moves every frame, and on the other axis it moves once every `stepsTotal`
		 * frames. It then handles limiter deflection, pin hits, and the `throwState` steps for
		 * scoring and resetting the ball.
		 */
		public void moveBall()
		{
			// Mostly vertical path: y moves each frame. x moves only on the frame where
			// `stepCount` reaches `stepsTotal`, and the counter then restarts.
			if (Bowling.this.distX < Bowling.this.distY)
			{
				++Bowling.this.stepCount;
				if (Bowling.this.ball.getRefPixelY() != Bowling.this.targetY)
				{
					if (Bowling.this.targetY > Bowling.this.ballStartY)
					{
						Bowling.this.moveDy = 2;
					}
					else if (Bowling.this.targetY < Bowling.this.ballStartY)
					{
						Bowling.this.moveDy = -2;
					}
					else
					{
						Bowling.this.moveDy = 0;
					}
				}

				Bowling.this.moveDx = 0;
				if (Bowling.this.stepCount == Bowling.this.stepsTotal)
				{
					if (Bowling.this.ball.getRefPixelX() != Bowling.this.targetX)
					{
						if (Bowling.this.targetX > Bowling.this.ballStartX)
						{
							Bowling.this.moveDx = 2;
						}
						else if (Bowling.this.targetX < Bowling.this.ballStartX)
						{
							Bowling.this.moveDx = -2;
						}
						else
						{
							Bowling.this.moveDx = 0;
						}
					}

					Bowling.this.stepCount = 0;
				}
			}

			// Mostly horizontal path, with the roles of x and y swapped.
			if (Bowling.this.distX > Bowling.this.distY)
			{
				++Bowling.this.stepCount;
				if (Bowling.this.ball.getRefPixelX() != Bowling.this.targetX)
				{
					if (Bowling.this.targetX > Bowling.this.ballStartX)
					{
						Bowling.this.moveDx = 2;
					}
					else if (Bowling.this.targetX < Bowling.this.ballStartX)
					{
						Bowling.this.moveDx = -2;
					}
					else
					{
						Bowling.this.moveDx = 0;
					}
				}

				Bowling.this.moveDy = 0;
				if (Bowling.this.stepCount == Bowling.this.stepsTotal)
				{
					if (Bowling.this.ball.getRefPixelY() != Bowling.this.targetY)
					{
						if (Bowling.this.targetY > Bowling.this.ballStartY)
						{
							Bowling.this.moveDy = 2;
						}
						else if (Bowling.this.targetY < Bowling.this.ballStartY)
						{
							Bowling.this.moveDy = -2;
						}
						else
						{
							Bowling.this.moveDy = 0;
						}
					}

					Bowling.this.stepCount = 0;
				}
			}

			// Equal distances move both axes together, giving a 45-degree path.
			if (Bowling.this.distX == Bowling.this.distY)
			{
				if (Bowling.this.targetX > Bowling.this.ballStartX)
				{
					Bowling.this.moveDx = 2;
				}
				else if (Bowling.this.targetX < Bowling.this.ballStartX)
				{
					Bowling.this.moveDx = -2;
				}
				else
				{
					Bowling.this.moveDx = 0;
				}

				if (Bowling.this.targetY > Bowling.this.ballStartY)
				{
					Bowling.this.moveDy = 2;
				}
				else if (Bowling.this.targetY < Bowling.this.ballStartY)
				{
					Bowling.this.moveDy = -2;
				}
				else
				{
					Bowling.this.moveDy = 0;
				}
			}

			Bowling.this.ball.move(Bowling.this.moveDx, Bowling.this.moveDy);
			// Hitting the lane edge deflects the ball away from the pins
			if (Bowling.this.getBall().collidesWith(Bowling.this.limiter, true) && !Bowling.this.inGutter)
			{
				if (Bowling.this.soundOption == 2 && Bowling.this.missPlayer != null)
				{
					try
					{
						Bowling.this.missPlayer.start();
					}
					catch (MediaException ex)
					{
					}
				}

				Bowling.this.inGutter = true;
				// On first contact with the limiter, the target is moved 500 pixels toward the
				// centre side and 1000 up. A ball exactly at centreX gets offset (+50, +50). The
				// new ratio is then measured from the original throw start.
				int dirX = 1;
				int dirY = 1;
				if (Bowling.this.ball.getRefPixelX() < Bowling.this.centerX)
				{
					dirX = 10;
					dirY = -20;
				}

				if (Bowling.this.ball.getRefPixelX() > Bowling.this.centerX)
				{
					dirX = -10;
					dirY = -20;
				}

				Bowling.this.targetX = Bowling.this.ball.getRefPixelX() + dirX * 50;
				Bowling.this.targetY = Bowling.this.ball.getRefPixelY() + dirY * 50;
				Bowling.this.ball.setFrame(1);
				this.computeTrajectory();
			}

			// Pins can only fall while the ball has not hit the limiter.
			if (!Bowling.this.inGutter)
			{
				this.checkPinCollisions();
			}

			// Past the pin line, `throwState` counts up to 20. At exactly 1 the ball is hidden and
			// scored, once per throw.
			if (Bowling.this.ball.getRefPixelY() < Bowling.this.centerY - 40 && Bowling.this.throwState < 20)
			{
				++Bowling.this.throwState;
			}

			if (Bowling.this.throwState == 1)
			{
				Bowling.this.ball.setVisible(false);
				this.scoreFrame();
				Bowling.this.tableSprite.setVisible(true);
				Bowling.this.scoreBoard.setVisible(true);
			}

			// 50 comes from FIRE in `handleGameKeys`. The ball goes back to the foul line, pins
			// are reset only after an even (second or strike-skipped) ball, and the state jumps to
			// 60 for `renderGame`'s cooldown.
			if (Bowling.this.throwState == 50)
			{
				Bowling.this.throwLocked = true;
				Bowling.this.ballInFlight = false;
				Bowling.this.ball.setRefPixelPosition(Bowling.this.centerX - 2, Bowling.this.centerY + 70);
				Bowling.this.ball.setVisible(true);
				Bowling.this.ball.setFrame(0);
				Bowling.this.inGutter = false;
				if (Bowling.this.ballNumber % 2 == 0)
				{
					this.resetPins();
				}

				Bowling.this.tableSprite.setVisible(false);
				Bowling.this.scoreBoard.setVisible(false);
				Bowling.this.throwState = 60;
			}

		}

		/**
		 * Returns from play to the menu path. `phase` 2 replays the promo, then `updateScreen`
		 * moves to phase 4 and `state` 1. Showing `tileBackground` covers the lane layers again.
		 */
		public void showTitle()
		{
			Bowling.this.tileBackground.setVisible(true);
			Bowling.this.state = 0;
			Bowling.this.menuItem = 2;
			Bowling.this.menuCooldown = 0;
			Bowling.this.phaseTimer = 0;
			Bowling.this.menuChanged = false;
			Bowling.this.phase = 2;
		}

		/**
		 * Polls the held keys once per game frame. LEFT/RIGHT move the aim one unit per frame, and
		 * FIRE throws, continues after a scored ball, or leaves a finished game.
		 */
		private void handleGameKeys(Graphics graphics)
		{
			int keys = this.getKeyStates();
			// LEFT takes priority when both are held, and `aimDx` stays within -20..20.
			if ((keys & GameCanvas.LEFT_PRESSED) != 0)
			{
				if (Bowling.this.aimDx > -20)
				{
					--Bowling.this.aimDx;
				}
			}
			else if ((keys & GameCanvas.RIGHT_PRESSED) != 0 && Bowling.this.aimDx < 20)
			{
				++Bowling.this.aimDx;
			}

			// Any FIRE press clears the strike banner, so the next throw's scoring no longer sees
			// it as visible.
			if ((keys & GameCanvas.FIRE_PRESSED) != 0)
			{
				Bowling.this.strikeSprite.setVisible(false);
				// A throw needs the start delay and any previous cooldown to be over.
				// `throwLocked` then blocks a second throw until `throwState` returns to 0.
				if (!Bowling.this.throwLocked && !Bowling.this.gameOver)
				{
					if (Bowling.this.soundOption == 2 && Bowling.this.ballPlayer != null)
					{
						try
						{
							Bowling.this.ballPlayer.start();
						}
						catch (MediaException ex)
						{
						}
					}

					// Increased before scoring, so `scoreFrame` sees 1 for the first ball.
					++Bowling.this.ballNumber;
					Bowling.this.throwLocked = true;
					this.computeTrajectory();
				}

				// After a ball has been scored and `throwState` has stopped at 20, FIRE asks
				// `moveBall` to reset the ball.
				if (Bowling.this.throwState == 20 && !Bowling.this.gameOver)
				{
					Bowling.this.throwState = 50;
				}

				// Only after the game-over count reaches 25, so the press that ended the game
				// cannot also leave it.
				if (Bowling.this.gameOver && Bowling.this.delay == 25)
				{
					this.showTitle();
					Bowling.this.delay = 200;
				}
			}

		}

		/**
		 * Draws one frame of play. It advances the ball and the counters for cooldown, start delay
		 * and game over, paints the lane layers, then draws the aim line and swings the ball while
		 * aiming.
		 */
		private void renderGame(Graphics g)
		{
			g.setColor(2105381);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			if (Bowling.this.ballInFlight)
			{
				this.moveBall();
			}

			// Counts the post-throw cooldown from 60 to 70, about 10 frames. At 70 throwing is
			// unlocked.
			if (Bowling.this.throwState >= 60)
			{
				++Bowling.this.throwState;
			}

			if (Bowling.this.throwState == 70)
			{
				Bowling.this.throwState = 0;
				Bowling.this.throwLocked = false;
			}

			if (Bowling.this.startDelay > 0)
			{
				--Bowling.this.startDelay;
			}

			if (Bowling.this.startDelay == 1)
			{
				Bowling.this.throwLocked = false;
			}

			// Counts to 25 and then stops. The game-over jingle starts once, at 1.
			if (Bowling.this.gameOver && Bowling.this.delay < 25)
			{
				++Bowling.this.delay;
			}

			if (Bowling.this.delay == 1 && Bowling.this.soundOption == 2 && Bowling.this.gamePlayer != null)
			{
				try
				{
					Bowling.this.gamePlayer.start();
				}
				catch (MediaException ex)
				{
				}
			}

			Bowling.this.layers.paint(g, Bowling.this.centerX - 88, Bowling.this.centerY - 88);
			// While aiming, the start and target are recomputed every frame, so FIRE uses the ball
			// position and aim from that same frame.
			if (!Bowling.this.aimLocked && !Bowling.this.ballInFlight)
			{
				g.setColor(1542425);
				g.drawLine(Bowling.this.ball.getRefPixelX(), Bowling.this.ball.getRefPixelY(), Bowling.this.ball.getRefPixelX() + Bowling.this.aimDx, Bowling.this.ball.getRefPixelY() + Bowling.this.aimDy);
				Bowling.this.ballStartX = Bowling.this.ball.getRefPixelX();
				Bowling.this.ballStartY = Bowling.this.ball.getRefPixelY();
				// For example, with the ball at (86, 158) and aim (3, -20), the target is (236,
				// -842).
				Bowling.this.targetX = Bowling.this.ball.getRefPixelX() + Bowling.this.aimDx * 50;
				Bowling.this.targetY = Bowling.this.ball.getRefPixelY() + Bowling.this.aimDy * 50;
				// The ball swings left and right along the foul line every second tick
				++Bowling.this.swingTick;
				// The ball moves between centreX-45 and centreX+40. On reaching a bound it flips
				// direction on that tick without moving.
				if (Bowling.this.swingTick == 2)
				{
					if (Bowling.this.movingRight)
					{
						if (Bowling.this.ballStartX < Bowling.this.centerX + 40)
						{
							Bowling.this.ball.move(2, 0);
						}
						else
						{
							Bowling.this.movingRight = false;
						}
					}
					else if (Bowling.this.ballStartX > Bowling.this.centerX - 45)
					{
						Bowling.this.ball.move(-2, 0);
					}
					else
					{
						Bowling.this.movingRight = true;
					}
				}

				if (Bowling.this.swingTick == 2)
				{
					Bowling.this.swingTick = 0;
				}
			}

			this.flushGraphics();
		}

		/**
		 * Polls menu keys once per menu frame. While `state` is 1, FIRE acts on the highlighted
		 * row and UP/DOWN move within rows 2–6. On the help and about screens, FIRE returns to the
		 * menu. Each accepted key starts the `menuCooldown` debounce.
		 */
		private void handleMenuKeys()
		{
			int keys = this.getKeyStates();
			if (Bowling.this.state == 1)
			{
				if ((keys & GameCanvas.FIRE_PRESSED) != 0)
				{
					// Play sets `state` 2. `updateScreen` then starts the game on its next pass.
					if (Bowling.this.menuItem == 2 && Bowling.this.menuCooldown == 0)
					{
						Bowling.this.menuItem = 7;
						Bowling.this.state = 2;
						Bowling.this.menuCooldown = 1;
						Bowling.this.menuChanged = true;
					}

					if (Bowling.this.menuItem == 3 && Bowling.this.menuCooldown == 0)
					{
						// Toggles between 1 (off) and 2 (on).
						if (Bowling.this.soundOption < 2)
						{
							++Bowling.this.soundOption;
						}
						else
						{
							Bowling.this.soundOption = 1;
						}

						Bowling.this.menuCooldown = 1;
						Bowling.this.menuChanged = true;
					}

					if (Bowling.this.menuItem == 4 && Bowling.this.menuCooldown == 0)
					{
						Bowling.this.state = 3;
						Bowling.this.menuCooldown = 1;
						Bowling.this.menuChanged = true;
					}

					if (Bowling.this.menuItem == 5 && Bowling.this.menuCooldown == 0)
					{
						Bowling.this.state = 4;
						Bowling.this.menuCooldown = 1;
						Bowling.this.menuChanged = true;
					}

					// Exit calls `Lifecycle.exit` and then `destroyApp`, which tears down layers
					// and sounds.
					if (Bowling.this.menuItem == 6 && Bowling.this.menuCooldown == 0)
					{
						Lifecycle.exit();
						Bowling.this.destroyApp(false);
					}
				}

				if ((keys & GameCanvas.UP_PRESSED) != 0 && Bowling.this.menuItem > 2 && Bowling.this.menuCooldown == 0)
				{
					--Bowling.this.menuItem;
					Bowling.this.menuCooldown = 1;
					Bowling.this.menuChanged = true;
				}

				if ((keys & GameCanvas.DOWN_PRESSED) != 0 && Bowling.this.menuItem < 6 && Bowling.this.menuCooldown == 0)
				{
					++Bowling.this.menuItem;
					Bowling.this.menuCooldown = 1;
					Bowling.this.menuChanged = true;
				}
			}

			if ((Bowling.this.state == 4 || Bowling.this.state == 3) && Bowling.this.menuCooldown == 0 && (keys & GameCanvas.FIRE_PRESSED) != 0)
			{
				Bowling.this.state = 1;
				Bowling.this.menuCooldown = 1;
				Bowling.this.menuChanged = true;
			}

			// Debounce: an accepted key sets the cooldown to 1, and it counts 2, 3, 4 over the
			// next frames before returning to 0. About three frames of input are ignored after
			// each action.
			if (Bowling.this.menuChanged)
			{
				++Bowling.this.menuCooldown;
			}

			if (Bowling.this.menuCooldown == 4)
			{
				Bowling.this.menuCooldown = 0;
				Bowling.this.menuChanged = false;
			}

		}

		/**
		 * Puts every play field back to the start of a game, stands the pins up, blanks all 50
		 * scoreboard cells, returns the ball to the foul line, and hides `tileBackground` so the
		 * lane layers show.
		 */
		public void resetGame()
		{
			Bowling.this.aimLocked = false;
			Bowling.this.ballInFlight = false;
			Bowling.this.inGutter = false;
			Bowling.this.delay = 0;
			Bowling.this.aimDy = -20;
			Bowling.this.aimDx = 0;
			Bowling.this.swingTick = 0;
			Bowling.this.ballNumber = 0;
			Bowling.this.throwState = 0;
			Bowling.this.startDelay = 20;
			Bowling.this.pinsDown = 0;
			Bowling.this.score = 0;
			Bowling.this.throwLocked = true;
			this.resetPins();

			// Index 23 gives column 3, row 2. The 50 indices cover the whole 10×5 grid.
			for (int cellIndex = 0; cellIndex < 50; ++cellIndex)
			{
				int column = cellIndex % 10;
				int row = (cellIndex - column) / 10;
				Bowling.this.scoreBoard.setCell(column, row, 0);
			}

			Bowling.this.ball.setRefPixelPosition(Bowling.this.centerX - 2, Bowling.this.centerY + 70);
			Bowling.this.ball.setVisible(true);
			Bowling.this.ball.setFrame(0);
			Bowling.this.tableSprite.setVisible(false);
			Bowling.this.scoreBoard.setVisible(false);
			Bowling.this.tileBackground.setVisible(false);
			Bowling.this.gameOver = false;
		}

		/**
		 * Draws one frame of the loading, splash, menu, help and about screens. It also does the
		 * one-time setup: it measures the screen, builds layers, sprites and sounds, and picks
		 * `frameDelay`. It starts play when `state` 2 is set.
		 */
		private void updateScreen(Graphics g)
		{
			// During the splash phases the whole screen is cleared and a 176-pixel square is
			// filled behind the layers.
			if (Bowling.this.phase > 0 && Bowling.this.phase < 100)
			{
				g.setColor(2105381);
				g.fillRect(0, 0, this.getWidth(), this.getHeight());
				g.setColor(2039901);
				g.fillRect(Bowling.this.centerX - 88, Bowling.this.centerY - 88, 176, 176);
			}

			if (Bowling.this.state > 0)
			{
				Bowling.this.layers.paint(g, Bowling.this.centerX - 88, Bowling.this.centerY - 88);
			}

			if (Bowling.this.state == 0)
			{
				// First pass: switch to full screen and briefly yield before reading the canvas
				// size, then begin the loading count.
				if (Bowling.this.phase == 0)
				{
					this.setFullScreenMode(true);

					try
					{
						Thread.sleep(1L);
					}
					catch (Exception ex)
					{
					}

					Bowling.this.centerX = this.getWidth() / 2;
					Bowling.this.centerY = this.getHeight() / 2;
					Bowling.this.phase = 100;
					Bowling.this.startMillis = System.currentTimeMillis();
				}

				// Advances 100 to 101 on the same pass and reaches 102 on the next, so loading
				// starts on the second pass, after "Loading ..." has been drawn once.
				if (Bowling.this.phase > 99)
				{
					++Bowling.this.phase;
				}

				// The centre is read again after full screen has taken effect, before anything is
				// positioned from it.
				if (Bowling.this.phase == 102)
				{
					Bowling.this.centerX = Bowling.this.canvas.getWidth() / 2;
					Bowling.this.centerY = Bowling.this.canvas.getHeight() / 2;
					this.buildLayers(g);
					this.buildSprites();
					Bowling.this.loadSounds();
					Bowling.this.phase = 1;
					Bowling.this.loadMillis = System.currentTimeMillis();
					// Slower devices take longer to load and get a shorter frame delay
					Bowling.this.elapsedMillis = Bowling.this.loadMillis - Bowling.this.startMillis;
					if (Bowling.this.elapsedMillis < 500L)
					{
						Bowling.this.frameDelay = 40;
					}

					if (Bowling.this.elapsedMillis >= 500L && Bowling.this.elapsedMillis < 1000L)
					{
						Bowling.this.frameDelay = 25;
					}

					if (Bowling.this.elapsedMillis >= 1000L)
					{
						Bowling.this.frameDelay = 1;
					}
				}

				// The first image shows for 15 frames, and the second joins it at frame 10.
				if (Bowling.this.phase == 1)
				{
					Bowling.this.xingSprite.setVisible(true);
					++Bowling.this.phaseTimer;
					if (Bowling.this.phaseTimer == 10)
					{
						Bowling.this.presentSprite.setVisible(true);
					}

					if (Bowling.this.phaseTimer == 15)
					{
						Bowling.this.phaseTimer = 0;
						Bowling.this.xingSprite.setVisible(false);
						Bowling.this.presentSprite.setVisible(false);
						Bowling.this.phase = 2;
					}
				}

				// The promo is shown for 15 frames. `showTitle` also re-enters here when leaving a
				// game.
				if (Bowling.this.phase == 2)
				{
					g.setColor(2179468);
					g.fillRect(Bowling.this.centerX - 64, Bowling.this.centerY - 64, 128, 128);
					Bowling.this.promoSprite.setVisible(true);
					++Bowling.this.phaseTimer;
					if (Bowling.this.phaseTimer == 15)
					{
						Bowling.this.phaseTimer = 0;
						Bowling.this.promoSprite.setVisible(false);
						Bowling.this.phase = 3;
					}
				}

				// Drops the two splash sprites from the layers. The promo sprite stays, hidden.
				if (Bowling.this.phase == 3)
				{
					if (Bowling.this.xingSprite != null)
					{
						Bowling.this.layers.remove(Bowling.this.xingSprite);
					}

					if (Bowling.this.presentSprite != null)
					{
						Bowling.this.layers.remove(Bowling.this.presentSprite);
					}

					Bowling.this.phase = 4;
				}

				// Hands over to the menu, which `handleMenuKeys` then drives.
				if (Bowling.this.phase == 4)
				{
					Bowling.this.state = 1;
				}
			}

			if (Bowling.this.state == 1)
			{
				this.drawMenu(g);
			}

			// `phase` 4 is only reached after the splash, so Play cannot start a game before
			// loading has finished.
			if (Bowling.this.state == 2 && Bowling.this.phase == 4)
			{
				if (Bowling.this.soundOption == 2 && Bowling.this.gamePlayer != null)
				{
					try
					{
						Bowling.this.gamePlayer.start();
					}
					catch (MediaException ex)
					{
					}
				}

				this.resetGame();
				// From the next pass, `run` takes the game path.
				Bowling.this.phase = 1000;
			}

			if (Bowling.this.state == 3)
			{
				this.drawInstructions(g);
			}

			if (Bowling.this.state == 4)
			{
				this.drawPresented(g);
			}

			// During the splash phases the view window is re-applied, and the layers are painted
			// only before the menu takes over.
			if (Bowling.this.phase > 0 && Bowling.this.phase < 100)
			{
				Bowling.this.layers.setViewWindow(Bowling.this.centerX - 88, Bowling.this.centerY - 88, 176, 176);
				if (Bowling.this.state == 0)
				{
					Bowling.this.layers.paint(g, Bowling.this.centerX - 88, Bowling.this.centerY - 88);
				}
			}

			if (Bowling.this.phase >= 100 && Bowling.this.phase <= 102)
			{
				g.drawString("Loading ...", 10, 10, Graphics.TOP | Graphics.LEFT);
			}

			this.flushGraphics();
		}

		public void keyPressed(int keyCode)
		{
			Bowling.this.gameAction = this.getGameAction(keyCode);
			// Key code -8 (clear key) leaves the game for the title screen
			if (keyCode == -8)
			{
				// `delay` 200 keeps `renderGame` from counting up and from playing the game-over
				// jingle. `gameOver` stops further throws.
				Bowling.this.delay = 200;
				Bowling.this.gameOver = true;
				this.showTitle();
			}

		}

		/**
		 * Sets a small proportional font on the given Graphics, then creates `layers` with the
		 * three splash sprites on top and the tiled background below them. It runs before
		 * `buildSprites`, which appends to the same manager.
		 */
		public void buildLayers(Graphics g)
		{
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

			try
			{
				Bowling.this.xingSprite = new Sprite(Image.createImage("/xing.png"));
				Bowling.this.promoSprite = new Sprite(Image.createImage("/promo.png"));
				Bowling.this.presentSprite = new Sprite(Image.createImage("/present.png"));
				Bowling.this.xingSprite.defineReferencePixel(Bowling.this.xingSprite.getWidth() / 2, Bowling.this.xingSprite.getHeight() / 2);
				Bowling.this.promoSprite.defineReferencePixel(Bowling.this.promoSprite.getWidth() / 2, Bowling.this.promoSprite.getHeight() / 2);
				Bowling.this.presentSprite.defineReferencePixel(Bowling.this.presentSprite.getWidth() / 2, Bowling.this.presentSprite.getHeight() / 2);
				Bowling.this.xingSprite.setRefPixelPosition(Bowling.this.centerX, Bowling.this.centerY);
				Bowling.this.promoSprite.setRefPixelPosition(Bowling.this.centerX, Bowling.this.centerY);
				Bowling.this.presentSprite.setRefPixelPosition(Bowling.this.centerX, Bowling.this.centerY + 40);
				Bowling.this.xingSprite.setVisible(false);
				Bowling.this.promoSprite.setVisible(false);
				Bowling.this.presentSprite.setVisible(false);
				// `layers` is created here, so every later append and `paint` depends on this
				// method having succeeded.
				Bowling.this.layers = new LayerManager();
				Bowling.this.layers.append(Bowling.this.xingSprite);
				Bowling.this.layers.append(Bowling.this.promoSprite);
				Bowling.this.layers.append(Bowling.this.presentSprite);
				this.buildTiles();
				// The background is appended after the splash sprites, so it is drawn beneath them
				// but above the lane layers added later.
				Bowling.this.layers.append(Bowling.this.tileBackground);
			}
			catch (IOException ex)
			{
			}

		}

		/**
		 * Builds an 8×8 background of 22-pixel tiles, 176 pixels square, to match the view window.
		 */
		public void buildTiles() throws IOException
		{
			Bowling.this.tileBackground = new TiledLayer(8, 8, Image.createImage("/tile.png"), 22, 22);
			int[] tiles =
			{
				1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
			};

			// Array entries are read row by row. Index 9 gives column 1, row 1.
			for (int index = 0; index < tiles.length; ++index)
			{
				int column = index % 8;
				int row = (index - column) / 8;
				Bowling.this.tileBackground.setCell(column, row, tiles[index]);
			}

			Bowling.this.tileBackground.setPosition(Bowling.this.centerX - 88, Bowling.this.centerY - 88);
		}

		/**
		 * Creates the 10×5 score grid with every cell empty and places it 62 pixels left of and 15
		 * above the centre.
		 */
		public void buildScoreBoard() throws IOException
		{
			Bowling.this.scoreBoard = new TiledLayer(10, 5, Image.createImage("/number.png"), 12, 16);

			for (int index = 0; index < 50; ++index)
			{
				int column = index % 10;
				int row = (index - column) / 10;
				Bowling.this.scoreBoard.setCell(column, row, 0);
			}

			Bowling.this.scoreBoard.setPosition(Bowling.this.centerX - 62, Bowling.this.centerY - 15);
		}
	}
}
