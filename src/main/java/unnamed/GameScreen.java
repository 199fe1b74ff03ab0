/*
 * Runs the game's main loop on its own thread and draws, on one full-screen MIDP canvas, the
 * launch, title, main-menu, gameplay, pause and loading screens. Each pass of run calls
 * updateInput to turn the latest key into actions for the current screen, applies per-screen
 * updates, then calls repaint and serviceRepaints and sleeps to keep about 80 ms per frame. Four
 * static selectors share control: state picks the screen, subState the main-menu page, and mode
 * and stage the in-game view and its pause menu. Image slots in menuImages and gameImages are
 * loaded lazily by the setters for these selectors and set back to null when screens are left.
 * Entering gameplay passes through a loading screen whose bar waits for a MemoryCleaner thread to
 * clear its running flag.
 */
package unnamed;

import ValroZo.MyMIDlet;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable {
	/**
	 * Values of state; read by run, updateInput and paint to choose what each frame does.
	 */
	private static final int SCREEN_LAUNCH = 0;
	static final int SCREEN_LOGO = 1;
	private static final int SCREEN_TITLE = 2;
	private static final int SCREEN_MAIN_MENU = 3;
	private static final int SCREEN_GAMEPLAY = 4;
	private static final int SCREEN_PAUSED = 5;
	private static final int SCREEN_LOADING = 6;
	/**
	 * Current screen; assigned only in loadStateImages and changeState, and directly by
	 * resumeFromPause.
	 */
	private static int state;
	/**
	 * Page of the main menu shown while state is SCREEN_MAIN_MENU; assigned at the end of
	 * loadSubStateImages after the page's images are loaded.
	 */
	private static int subState;
	private static final int SUB_START_MENU = 0;
	private static final int SUB_COMIC_PANEL = 1;
	private static final int SUB_NEW_GAME_CONFIRM = 2;
	private static final int SUB_SETTINGS = 3;
	private static final int SUB_CONTROLS_HELP = 4;
	private static final int SUB_CREDITS = 5;
	private static final int SUB_EXIT_CONFIRM = 6;
	private static final int SUB_LEVEL_COMPLETE = 7;
	private static final int SUB_HIGH_SCORE = 8;
	private static final int SUB_NEXT_COMIC = 9;
	private static final int SUB_PAUSE = 10;
	private static final int SUB_MAP_SELECT = 11;
	private static final int SUB_LEVEL_DETAIL = 12;
	private static final int SUB_MORE_GAMES = 13;
	/**
	 * In-game view while state is SCREEN_GAMEPLAY; assigned at the end of setMode.
	 */
	private static int mode;
	private static final int MODE_PLAY = 0;
	private static final int MODE_ZOOM_IN = 1;
	private static final int MODE_MENU = 2;
	private static final int MODE_GAME_OVER = 3;
	private static final int MODE_PLAY_AGAIN = 4;
	static final int MODE_SCORE = 5;
	private static final int MODE_ITEM_POPUP = 6;
	private static final int MODE_SPLASH = 7;
	private static final int MODE_BONUS = 8;
	/**
	 * The STAGE values for settings, help and exit equal SUB_SETTINGS, SUB_CONTROLS_HELP and
	 * SUB_EXIT_CONFIRM, so the same numbers name the same pages in both menus.
	 */
	private static int stage;
	private static final int STAGE_MENU = 0;
	private static final int STAGE_SETTINGS = 3;
	private static final int STAGE_CONTROLS_HELP = 4;
	private static final int STAGE_EXIT = 6;
	// key bit masks produced by keyToMask
	private static final int KEY_UP = 1;
	private static final int KEY_DOWN = 2;
	private static final int KEY_LEFT = 4;
	private static final int KEY_RIGHT = 8;
	/**
	 * Keys '1', '3', '7', '9', '*', '#' and '0' get the bits 64 to 2048 and 32 from keyToMask
	 * without named constants here.
	 */
	static final int KEY_FIRE = 16;
	static final int KEY_SOFT_LEFT = 4096;
	static final int KEY_SOFT_RIGHT = 8192;
	public static int soundLevel = 0;
	private static Level world;
	private SaveManager board;
	private boolean paused = false;
	public static SoundManager player;
	/**
	 * Mask of the most recent key press; cleared by keyReleased, resetKeys, or a consumeKey call
	 * that matches it, so each press is acted on at most once.
	 */
	private static int pressedKey;
	/**
	 * Bits of keys currently down, set in keyPressed and cleared bit by bit in keyReleased;
	 * newKeys only accumulates until resetKeys.
	 */
	private static int heldKeys;
	private static int newKeys;
	/**
	 * Menu selection index shared by several screens: 0 to 6 on the start menu, 0 to 3 in the
	 * in-game menu, 0 to 2 on the level detail page.
	 */
	private static int cursor;
	public static int screenWidth;
	public static int screenHeight;
	private static boolean running;
	private static Font font;
	private static int frameCount;
	/**
	 * Loading bar value that counts as full; loadProgress runs from 0 up to this.
	 */
	private static final int LOAD_CAP = 200;
	/**
	 * Starting per-frame increment of the loading bar, restored after each load completes.
	 */
	private static final int LOAD_MED = 10;
	private static int loadProgress;
	private static int loadStep;
	private static String[] lines;
	private static String[] creditLines;
	private static Image logo;
	/**
	 * Slot i holds /res/menu/i.png once loaded; slot 11 survives clearImages.
	 */
	private Image[] menuImages = new Image[70];
	/**
	 * Slot i holds /res/game/i.png; loadGameImages fills every empty slot.
	 */
	private Image[] gameImages = new Image[12];
	private static Image[] loadingImages;
	/**
	 * Logical screen height used for all layout; the constructor uses it instead of the canvas
	 * height.
	 */
	private static final int REF_H = 320;
	/**
	 * First help line shown; kept between 0 and lines.length - visibleLines by stepIndex.
	 */
	private int lineOffset = 0;
	private int visibleLines;
	/**
	 * Same scrolling pair as lineOffset and visibleLines, for the credits text.
	 */
	private int creditOffset = 0;
	private int creditVisible;
	private MyMIDlet midlet;
	boolean soundOn;
	private int introTick = 0;
	/**
	 * Phase script for the title animation, one entry per painted frame; phase 1 covers seven
	 * frames, so the title image slides down 70 px at 10 px per frame before the cap of 15
	 * applies.
	 */
	private int introFrames[] = { 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6 };
	private int introY = 0;
	/**
	 * Evaluated before the constructor body assigns screenWidth and screenHeight, so the pause
	 * text starts from whatever those statics held when the instance was created.
	 */
	private int bounceX = screenWidth >> 1;
	private int bounceY = screenHeight >> 1;
	private int dxBounce = 3, dyBounce = 3;
	/**
	 * Number of filled volume segments drawn by paintSettings; only updated when player.volume is
	 * a multiple of 10 from 0 to 60.
	 */
	private int volumeLevel = 0;
	/**
	 * Intro dialog fed to nextDialogLine; pieces would be separated by form feeds, and each begins
	 * with a number and a full-width colon that stripHeadId removes.
	 */
	private String dialogText = "00：明天就是杂技团的熊猫“球球”大喜的日子，可没想到举办婚礼用的气球却被淘气的猴子们抢了去，“球球”没办法只好亲自去把气球抢回来。";
	/**
	 * Passed to platformRequest by openWebsite.
	 */
	private static final String PORTAL_URL = "http://portal.example/gamecms/go/jpgd";
	/**
	 * Second phase of the exit dialog: false shows the quit question, true shows the more-games
	 * text with confirm and exit keys.
	 */
	private static boolean showMoreGames;
	/**
	 * Selected cell on the 3 by 5 level grid, 0 to 14, row = gridIndex / 5 and column = gridIndex
	 * % 5.
	 */
	private int gridIndex = 0;
	/**
	 * Index into paintLevelSelect's colour table, advanced once per paint.
	 */
	private int flashIndex = 0;
	private int spareCounter = 0;
	/**
	 * Each row's first two numbers are the x and y where paintScene draws one area image on the
	 * level detail page.
	 */
	private int areaRects[][] = { { 54, 54, 157, 78 }, { 13, 127, 121, 94 }, { 105, 139, 128, 105 }, };
	/**
	 * Rows of indexes into points; paintScene reads only the first entry of each row, for the
	 * marker position.
	 */
	private int pointMap[][] = {
			{ 10, 0, 11, 1, 12, 2, 13, 3, 14, 4, 15, 5, 16, 6, 17, 7, 18, 8, 19, 9 },
			{ 0, 20, 1, 21, 2, 22, 3, 23, 4, 24, 5, 25, 6, 26, 7, 27, 8, 28, 9, 29 },
			{ 10, 20, 11, 21, 12, 22, 13, 23, 14, 24, 15, 25, 16, 26, 17, 27, 18, 28, 19, 29 } };
	/**
	 * Pixel x,y positions used for the marker on the level detail page.
	 */
	private int points[][] = { { 171, 165 }, { 146, 172 }, { 164, 187 }, { 141, 195 }, { 117, 196 }, { 125, 228 }, { 167, 215 }, { 192, 187 }, { 205, 164 }, { 197, 146 }, { 72, 142 }, { 93, 155 },
			{ 121, 162 }, { 118, 179 }, { 92, 188 }, { 69, 183 }, { 52, 204 }, { 39, 183 }, { 55, 172 }, { 65, 158 }, { 68, 83 }, { 98, 125 }, { 151, 125 }, { 179, 123 }, { 183, 108 }, { 163, 107 },
			{ 180, 93 }, { 152, 69 }, { 135, 85 }, { 125, 118 } };
	private int pathIndex = 0;
	/**
	 * Per-frame x and y offsets for the zoom image, played once by run before the image starts
	 * growing.
	 */
	private int pathDx[] = { 10, 10, 10, 0, 0, 0, -10, -10, -10, 10, 10, 10, 0, 0, 0, -10, -10, -10 };
	private int pathDy[] = { 10, 10, 10, 20, 20, 20, 10, 10, 10, 10, 10, 10, 20, 20, 20, 10, 10, 10 };
	private int zoomWidth = 0, zoomHeight = 0;
	/**
	 * Screen to return to when the pause screen is left; set by hideNotify.
	 */
	private int savedState = SCREEN_LAUNCH;
	/**
	 * Dialog text not yet handed out by nextDialogLine; "" means the last line has been taken.
	 */
	private static String pendingText;
	private static String currentLine;
	private static int linesPerPage;
	private static int pageIndex;
	private static int lineIndex;
	private static int charIndex;
	/**
	 * True once every line of the current page has been typed; the next advanceDialog press then
	 * turns the page instead of completing it.
	 */
	private static boolean pageDone;
	/**
	 * Number of filled entries in wrappedLines; 0 means the current line has not been wrapped yet
	 * and paintScene wraps it on the next paint.
	 */
	private static int lineCount;
	private static String[] wrappedLines;
	/**
	 * Shared frame counter for blink; painters increment it once per paint after calling blink.
	 */
	static int blinkCounter;

	/**
	 * Positions of the title overlays drawn in the later intro phases.
	 */
	private static final int LOGO_TEXT_X = 25;
	private static final int LOGO_TEXT_Y = 63;
	private static final int TITLE_PROMPT_X = 69;
	private static final int TITLE_PROMPT_Y = 110;
	private static final int BIRD_X = 138;
	private static final int BIRD_Y = 78;

	static {
		// The sound manager and font are created once per class load and shared by all instances.
		player = new SoundManager();
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		loadStep = LOAD_MED;
		lines = null;
		creditLines = null;
		logo = null;
		loadingImages = new Image[3];
		pendingText = "";
		lineIndex = 0;
		charIndex = 0;
		// wrapText writes into this fixed 20-slot array, so a dialog line may wrap to at most 20
		// lines.
		wrappedLines = new String[20];
	}

	public GameScreen(MyMIDlet midlet) {
		// The screen size, world and board below are assigned after the loop thread is started.
		setFullScreenMode(true);
		this.midlet = midlet;
		System.out.println("<start thread>");
		running = true;
		new Thread(this).start();
		screenWidth = getWidth();
		// Height is fixed at REF_H, so all layout in this class uses 320-pixel coordinates
		// whatever the device height.
		screenHeight = REF_H;
		world = new Level(this);
		board = new SaveManager(world);
		// The instance is not kept; this class reaches SplashScreen only through its static
		// members.
		new SplashScreen();
		changeState(SCREEN_LAUNCH);
	}

	/**
	 * Resets the shared Level and starts its stage again; the calls run in this order on the
	 * static world.
	 */
	public static void refreshWorld() {
		world.initialize();
		world.startStage();
	}

	/**
	 * Gameplay is the only state reached indirectly: music switches from track 0 to track 1, a
	 * loader thread is started and the screen shows SCREEN_LOADING until loadState enters
	 * MemoryCleaner.targetState. Every other state is entered at once through loadStateImages. If
	 * a loader is already running, no new one starts and state is left unchanged, though the
	 * loading images are still loaded.
	 */
	public final void changeState(int newState) {
		// debugStep only records how far the method got, so the error log shows which step threw.
		int debugStep = 0;
		try {
			System.out.println("<change state:" + newState + ">");
			switch (newState) {
				case SCREEN_GAMEPLAY:
					debugStep = 1;
					player.stop(0);
					if (soundOn) {
						player.play(1);
						player.setVolume(1, player.volume);
					}
					debugStep = 2;
					// the target state is loaded on a background thread while the loading screen is shown
					if (!MemoryCleaner.running) {
						// targetState and running are set before the thread starts so that both
						// the loader and loadState see them from its first step.
						MemoryCleaner loader = new MemoryCleaner(this);
						MemoryCleaner.targetState = newState;
						MemoryCleaner.running = true;
						new Thread(loader).start();
						state = SCREEN_LOADING;
					}
					// Loads only loading-bar slots that are still empty, so repeated calls cost
					// nothing once they are in memory.
					loadLoadingImages();
					return;

				default:
					loadStateImages(newState);
					break;
			}
		} catch (Exception ex) {
			System.out.println("changeState error" + ex + ",debug = " + debugStep);
		}
	}

	/**
	 * Sets state first, then loads or releases the images that screen paints. The title screen
	 * needs slots 2 to 8; the main menu keeps slot 0, releases slots 1 to 8 and switches music to
	 * track 0; gameplay releases every menu image but slot 11 and the in-game popup slots 2, 5, 7
	 * and 8. Launch and pause load nothing.
	 */
	private void loadStateImages(int screen) {
		state = screen;

		switch (state) {
			case SCREEN_LAUNCH:
				return;
			case SCREEN_LOGO:
				menuImages[0] = GameUtil.loadImage("/res/menu/0.png");
				menuImages[1] = GameUtil.loadImage("/res/menu/1.png");
				return;

			case SCREEN_TITLE:
				menuImages[2] = GameUtil.loadImage("/res/menu/2.png");
				menuImages[3] = GameUtil.loadImage("/res/menu/3.png");
				menuImages[4] = GameUtil.loadImage("/res/menu/4.png");
				menuImages[5] = GameUtil.loadImage("/res/menu/5.png");
				menuImages[6] = GameUtil.loadImage("/res/menu/6.png");
				menuImages[7] = GameUtil.loadImage("/res/menu/7.png");
				menuImages[8] = GameUtil.loadImage("/res/menu/7.png");
				return;

			case SCREEN_MAIN_MENU:
				// Slot 0 is the menu background; it is loaded by the logo screen, but the main
				// menu can also be entered without it.
				if (menuImages[0] == null) {
					menuImages[0] = GameUtil.loadImage("/res/menu/0.png");
				}
				menuImages[1] = null;
				menuImages[2] = null;
				menuImages[3] = null;
				menuImages[4] = null;
				menuImages[5] = null;
				menuImages[6] = null;
				menuImages[7] = null;
				menuImages[8] = null;

				// Track 1 is the gameplay music and track 0 the menu music; the menu track starts
				// only when sound is on.
				player.stop(1);
				if (soundOn) {
					player.play(0);
					return;
				}
				break;

			// In practice reached from loadState, after the loader thread has finished.
			case SCREEN_GAMEPLAY:
				cursor = 0;
				clearImages();
				gameImages[2] = null;
				gameImages[5] = null;
				gameImages[7] = null;
				gameImages[8] = null;
				break;

			default:
				break;
		}
	}

	/**
	 * Loads what a main-menu page paints and then sets subState, so paintScene never reads a page
	 * whose images were not requested. Pages not listed below reuse images loaded earlier.
	 */
	private void loadSubStateImages(int sub) {
		// The exit picture is held only while the exit page is shown; every other page releases
		// it.
		if (sub != SUB_EXIT_CONFIRM) {
			logo = null;
		}

		switch (sub) {
			case SUB_START_MENU:
				if (menuImages[0] == null) {
					menuImages[0] = GameUtil.loadImage("/res/menu/0.png");
				}
				if (menuImages[9] == null) {
					menuImages[9] = GameUtil.loadImage("/res/menu/9.png");
				}
				if (menuImages[10] == null) {
					menuImages[10] = GameUtil.loadImage("/res/menu/10.png");
				}
				if (menuImages[11] == null) {
					menuImages[11] = GameUtil.loadImage("/res/menu/11.png");
				}
				if (menuImages[12] == null) {
					menuImages[12] = GameUtil.loadImage("/res/menu/12.png");
				}
				if (menuImages[15] == null) {
					menuImages[15] = GameUtil.loadImage("/res/menu/15.png");
				}

				// Returning to the start menu releases the gameplay images held by this class,
				// Actor, Building, SpriteEffect, Level, Background and the loading screen, and
				// resets the cursor to the first entry.
				gameImages[0] = null;
				for (int i = 0; i < Actor.effectImages.length; i++) {
					Actor.effectImages[i] = null;
				}
				for (int i = 0; i < Building.buildingImages.length; i++) {
					Building.buildingImages[i] = null;
				}
				for (int i = 0; i < SpriteEffect.frameImages.length; i++) {
					SpriteEffect.frameImages[i] = null;
				}
				Level.hudImages[2] = null;
				Level.hudImages[3] = null;
				Level.hudImages[4] = null;
				Level.hudImages[5] = null;

				for (int i = 0; i < loadingImages.length; i++) {
					loadingImages[i] = null;
				}

				for (int i = 0; i < Background.mapImages.length; i++) {
					Background.mapImages[i] = null;
				}

				for (int i = 0; i < gameImages.length; i++) {
					gameImages[i] = null;
				}
				cursor = 0;
				break;

			case SUB_COMIC_PANEL:
				if (menuImages[13] == null) {
					menuImages[13] = GameUtil.loadImage("/res/menu/13.png");
				}
				if (menuImages[14] == null) {
					menuImages[14] = GameUtil.loadImage("/res/menu/14.png");
				}
				// The dialog starts again from the full text; the first line is taken here and
				// wrapped lazily by paintScene once lineCount is 0.
				pendingText = dialogText;
				currentLine = nextDialogLine();
				break;

			case SUB_SETTINGS:
				if (menuImages[17] == null) {
					menuImages[17] = GameUtil.loadImage("/res/menu/17.png");
				}
				if (menuImages[16] == null) {
					menuImages[16] = GameUtil.loadImage("/res/menu/16.png");
				}
				if (menuImages[18] == null) {
					menuImages[18] = GameUtil.loadImage("/res/menu/18.png");
				}
				break;

			case SUB_CONTROLS_HELP:
				// paintControlsHelp draws exactly visibleLines lines starting at lineOffset, so
				// the wrapped help text is expected to have at least this many lines.
				visibleLines = 6;
				lineOffset = 0;
				lines = wrapTextToArray(GameUtil.controlsHelp, font, 120);
				break;

			case SUB_CREDITS:
				creditOffset = 0;
				creditLines = wrapTextToArray(GameUtil.creditsText, font, 120);
				// Capping at the line count keeps paintScene from indexing past the end when the
				// credits wrap to fewer than six lines; then the scroll range is 0.
				creditVisible = Math.min(6, creditLines.length);
				break;

			case SUB_EXIT_CONFIRM:
				logo = GameUtil.loadImage("/res/logo/last.png");
				break;

			case SUB_HIGH_SCORE:
				if (menuImages[19] == null) {
					menuImages[19] = GameUtil.loadImage("/res/menu/19.png");
				}
				// Reloads the saved data before the high-score page reads world.highScore.
				board.load();
				break;

			default:
				break;
		}

		subState = sub;
	}

	/**
	 * Prepares images for the requested in-game view, then sets mode. Play releases menu and popup
	 * images; zoom-in loads all game images and restarts the zoom path; the menu view loads its
	 * panel and row strips; play-again saves and zeroes the score; score loads its panel.
	 */
	public final void setMode(int newMode) {
		switch (newMode) {
			case MODE_PLAY:
				clearImages();
				gameImages[2] = null;
				gameImages[5] = null;
				gameImages[7] = null;
				gameImages[8] = null;
				break;

			case MODE_ZOOM_IN:
				loadGameImages();
				if (gameImages[0] == null) {
					gameImages[0] = GameUtil.loadImage("/res/game/0.png");
				}
				// The zoom image starts at its natural size; run grows it by 10 by 5 px per frame
				// after the path offsets are used up.
				zoomWidth = gameImages[0].getWidth();
				zoomHeight = gameImages[0].getHeight();
				pathIndex = 0;
				break;

			case MODE_MENU:
				if (menuImages[0] == null) {
					menuImages[0] = GameUtil.loadImage("/res/menu/0.png");
				}
				if (menuImages[10] == null) {
					menuImages[10] = GameUtil.loadImage("/res/menu/10.png");
				}
				if (menuImages[12] == null) {
					menuImages[12] = GameUtil.loadImage("/res/menu/12.png");
				}
				if (menuImages[15] == null) {
					menuImages[15] = GameUtil.loadImage("/res/menu/15.png");
				}
				if (menuImages[16] == null) {
					menuImages[16] = GameUtil.loadImage("/res/menu/16.png");
				}
				if (menuImages[17] == null) {
					menuImages[17] = GameUtil.loadImage("/res/menu/17.png");
				}
				if (menuImages[18] == null) {
					menuImages[18] = GameUtil.loadImage("/res/menu/18.png");
				}
				if (gameImages[5] == null) {
					gameImages[5] = GameUtil.loadImage("/res/game/5.png");
				}
				if (gameImages[7] == null) {
					gameImages[7] = GameUtil.loadImage("/res/game/7.png");
				}
				if (gameImages[8] == null) {
					gameImages[8] = GameUtil.loadImage("/res/game/8.png");
				}
				break;

			case MODE_PLAY_AGAIN:
				if (gameImages[2] == null) {
					gameImages[2] = GameUtil.loadImage("/res/game/2.png");
				}
				// The save runs while currentScore still holds the finished game's score.
				board.save();
				// Entering the play-again screen clears the score.
				world.currentScore = 0;
				break;

			case MODE_SCORE:
				if (gameImages[5] == null) {
					gameImages[5] = GameUtil.loadImage("/res/game/5.png");
				}
				break;

			default:
				break;
		}
		mode = newMode;
	}

	/**
	 * stage selects the sub-page of the in-game UI menu; STAGE_MENU is the menu itself.
	 */
	private void setStage(int s) {
		// The in-game menu saves progress, loads its panel and row strips and resets the cursor to
		// the first of four rows; the help page rewraps the help text to the screen width minus 50
		// with eight visible lines. stage is set last.
		switch (s) {
			case STAGE_MENU:
				board.save();
				if (gameImages[5] == null) {
					gameImages[5] = GameUtil.loadImage("/res/game/5.png");
				}
				if (gameImages[6] == null) {
					gameImages[6] = GameUtil.loadImage("/res/game/6.png");
				}
				if (gameImages[7] == null) {
					gameImages[7] = GameUtil.loadImage("/res/game/7.png");
				}
				cursor = 0;
				break;

			case STAGE_CONTROLS_HELP:
				visibleLines = 8;
				lineOffset = 0;
				lines = wrapTextToArray(GameUtil.controlsHelp, font, screenWidth - 50);
				break;

			default:
				break;
		}
		stage = s;
	}

	private void paintScene(Graphics g) {
		// Draws the current main-menu page; only the start menu, comic panel, help, credits,
		// settings, high-score, level pages and the two exit dialogs draw anything.
		switch (subState) {
			case SUB_START_MENU:
				g.drawImage(menuImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				// Image 9 is a vertical strip of seven equal rows and image 10 holds the
				// highlighted versions; row i is drawn centred at y = 67 + 28i, and the cursor row
				// is overdrawn. For a strip 196 px tall each row is 28 px.
				for (int i = 0; i < 7; i++) {
					GameUtil.drawTransformedRegion(g, 0, i * (menuImages[9].getHeight() / 7), menuImages[9].getWidth(),
							menuImages[9].getHeight() / 7, screenWidth - menuImages[9].getWidth() >> 1, 67 + i * 28, 0, menuImages[9]);
					if (cursor == i) {
						GameUtil.drawTransformedRegion(g, 0, i * (menuImages[10].getHeight() / 7), menuImages[10].getWidth(),
								menuImages[10].getHeight() / 7, screenWidth - menuImages[10].getWidth() >> 1, 67 + i * 28, 0, menuImages[10]);
					}
				}
				drawButtons(g, 0, menuImages[11], null);
				return;

			case SUB_COMIC_PANEL: {
				g.drawImage(menuImages[13], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(menuImages[14], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				// typewriter output of the current dialog line, two lines per page
				linesPerPage = 2;
				if (lineCount == 0) {
					wrapText(currentLine, font, 100);
				}
				if (charIndex >= wrappedLines[lineIndex].length()) {
					if (lineIndex < linesPerPage - 1 + pageIndex * linesPerPage) {
						lineIndex++;
						charIndex = 0;
					} else {
						pageDone = true;
					}
					// Past the last wrapped line the index is pulled back to it and the line is
					// shown in full, which also marks the page as done.
					if (lineIndex >= lineCount) {
						lineIndex = lineCount - 1;
						charIndex = wrappedLines[lineIndex].length();
						pageDone = true;
					}
				} else {
					charIndex++;
				}
				String shown = wrappedLines[lineIndex].substring(0, charIndex);
				int row = lineIndex % linesPerPage;
				for (int i = 0; i < row; i++) {
					GameUtil.drawOutlinedText(g, wrappedLines[i + pageIndex * linesPerPage], 0, 0xfff000, 69, 136 + i * (font.getHeight() + 2), 20);
				}
				GameUtil.drawOutlinedText(g, shown, 0, 0xfff000, 69, 136 + row * (font.getHeight() + 2), 20);
				drawButtons(g, 0, menuImages[11], menuImages[12]);
				return;
			}

			case SUB_NEW_GAME_CONFIRM:
				g.setColor(0);
				g.fillRect(40, 80, screenWidth - 80, screenHeight - 160);
				g.setColor(0xffffff);
				g.drawString("是否继续上次", screenWidth >> 1, 80, Graphics.HCENTER | Graphics.TOP);
				g.drawString("是", 40, screenHeight - 80, Graphics.LEFT | Graphics.BOTTOM);
				g.drawString("否", screenWidth - 40, screenHeight - 80, Graphics.RIGHT | Graphics.BOTTOM);
				return;

			case SUB_SETTINGS:
				paintSettings(g);
				return;

			case SUB_CONTROLS_HELP:
				paintControlsHelp(g);
				return;

			case SUB_CREDITS:
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawImage(menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(menuImages[15], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				// Heading taken from one 19-px row of image 10; the rows at source y 20, 38, 57
				// and 76 serve the high-score, settings, help and credits pages.
				GameUtil.drawTransformedRegion(g, 0, 76, 80, 19, screenWidth - 78 >> 1, 85, 0, menuImages[10]);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setFont(font);
				g.setColor(0);
				for (int row = 0; row < creditVisible; row++) {
					g.drawString(creditLines[row + creditOffset], 63, 116 + row * 20, Graphics.TOP | Graphics.LEFT);
				}
				// The scroll arrows appear only on blink frames and only in directions where more
				// lines exist.
				if (blink(3)) {
					if (creditOffset > 0) {
						drawArrow(g, screenWidth / 2, 105, 0, 0xff0000);
					}
					// The down arrow disappears once creditOffset reaches the last start position,
					// creditLines.length - creditVisible.
					if (creditOffset != creditLines.length - creditVisible) {
						drawArrow(g, screenWidth / 2, screenHeight - 65, 1, 0xff0000);
					}
				}
				blinkCounter++;
				drawButtons(g, 2, null, menuImages[12]);
				return;

			case SUB_EXIT_CONFIRM:
				try {
					g.setClip(0, 0, screenWidth, screenHeight);
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.drawImage(logo, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
					// -1 is 0xFFFFFFFF, whose low 24 bits give white text.
					g.setColor(-1);
					String[] strs;
					if (!showMoreGames) {
						g.drawString("是否退出游戏？", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
						g.drawString("是", 1, screenHeight - font.getHeight(), Graphics.LEFT | Graphics.TOP);
						g.drawString("否", screenWidth - font.stringWidth("否") - 3, screenHeight - font.getHeight(), Graphics.LEFT | Graphics.TOP);
					} else {
						strs = new String[] { "更多精彩游戏", "尽在游戏频道", "wap.portal.example" };
						for (int i = 0; i < strs.length; i++) {
							g.drawString(strs[i], screenWidth >> 1, 80 + i * 22, Graphics.HCENTER | Graphics.TOP);
						}
						g.drawString("确定", 1, screenHeight - font.getHeight(), Graphics.LEFT | Graphics.TOP);
						g.drawString("退出", screenWidth - font.stringWidth("退出") - 8, screenHeight - font.getHeight(), Graphics.LEFT | Graphics.TOP);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;

			case SUB_LEVEL_COMPLETE:
				return;

			case SUB_HIGH_SCORE:
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(menuImages[15], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				GameUtil.drawTransformedRegion(g, 0, 20, 80, 19, screenWidth - 78 >> 1, 85, 0, menuImages[10]);
				GameUtil.drawNumber(g, "" + world.highScore, 28, 29, screenWidth >> 1, 150, menuImages[19], true);
				drawButtons(g, 2, null, menuImages[12]);
				return;

			case SUB_NEXT_COMIC:
				return;

			case SUB_PAUSE:
				return;

			case SUB_MAP_SELECT:
				paintLevelSelect(g);
				return;

			case SUB_LEVEL_DETAIL:
				// The cursor picks two of the three area images and the marker spot; for cursor 0
				// the marker uses points[pointMap[2][0]] = points[10], drawn at (72, 142).
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawImage(menuImages[10], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(menuImages[17], 0, 0, Graphics.LEFT | Graphics.TOP);
				switch (cursor) {
					case 0:
						g.drawImage(menuImages[20], areaRects[1][0], areaRects[1][1], Graphics.LEFT | Graphics.TOP);
						g.drawImage(menuImages[19], areaRects[0][0], areaRects[0][1], Graphics.LEFT | Graphics.TOP);
						g.setColor(0xff0000);
						g.drawImage(menuImages[22], points[pointMap[2][0]][0], points[pointMap[2][0]][1], Graphics.LEFT | Graphics.TOP);
						g.setColor(0xff0000);
						break;
					case 1:
						g.drawImage(menuImages[19], areaRects[0][0], areaRects[0][1], Graphics.LEFT | Graphics.TOP);
						g.drawImage(menuImages[21], areaRects[2][0], areaRects[2][1], Graphics.LEFT | Graphics.TOP);
						g.drawImage(menuImages[22], points[pointMap[1][0]][0], points[pointMap[1][0]][1], Graphics.LEFT | Graphics.TOP);
						g.setColor(0xff0000);
						break;
					case 2:
						g.drawImage(menuImages[20], areaRects[1][0], areaRects[1][1], Graphics.LEFT | Graphics.TOP);
						g.drawImage(menuImages[21], areaRects[2][0], areaRects[2][1], Graphics.LEFT | Graphics.TOP);
						g.drawImage(menuImages[22], points[pointMap[0][0]][0], points[pointMap[0][0]][1], Graphics.LEFT | Graphics.TOP);
						g.setColor(0xff0000);
						break;
					default:
						break;
				}
				drawButtons(g, 0, gameImages[3], gameImages[4]);
				break;

			case SUB_MORE_GAMES:
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(-1);
				g.drawString("是否进入游戏频道", screenWidth / 2, 50, Graphics.HCENTER | Graphics.TOP);
				g.drawString("并退出游戏？", screenWidth / 2, 75, Graphics.HCENTER | Graphics.TOP);
				g.drawString("确定", 2, screenHeight - font.getHeight(), Graphics.LEFT | Graphics.TOP);
				g.drawString("返回", screenWidth - font.stringWidth("返回") - 5, screenHeight - font.getHeight(), Graphics.LEFT | Graphics.TOP);
				return;

			default:
				break;
		}
	}

	/**
	 * Loads the track, fill and marker images that paint uses for the loading bar.
	 */
	private static void loadLoadingImages() {
		for (int i = 0; i < loadingImages.length; ++i) {
			if (loadingImages[i] == null) {
				loadingImages[i] = GameUtil.loadImage("/res/load/L" + i + ".png");
			}
		}
	}

	/**
	 * Any key leaves the pause screen. Gameplay resumes by setting state directly and restarting
	 * track 1, keeping loaded images; any other saved screen is re-entered through changeState so
	 * its images are loaded again. The keys are then cleared so the same press is not acted on by
	 * the resumed screen.
	 */
	private void resumeFromPause() {
		if (!hasKeyInput()) {
			return;
		}
		if (savedState == SCREEN_GAMEPLAY) {
			state = SCREEN_GAMEPLAY;
			if (soundOn) {
				player.play(1);
				player.setVolume(1, player.volume);
			}
		} else {
			changeState(savedState);
		}
		resetKeys();
	}

	/**
	 * Moves i one step toward 0 for up or left and toward max for down or right, holding at the
	 * ends; for example i = 2, max = 2 and KEY_DOWN returns 2.
	 */
	private static int stepIndex(int i, int min, int max, int dir) {
		switch (dir) {
			case KEY_UP:
			case KEY_LEFT:
				if (i > 0) {
					i--;
				} else {
					i = 0;
				}
				break;
			case KEY_DOWN:
			case KEY_RIGHT:
				if (i < max) {
					i++;
				} else {
					i = max;
				}
				break;
			default:
				break;
		}
		return i;
	}

	/**
	 * Draws the settings page: background, heading, panel, six empty volume segments from the left
	 * half of image 18 and then volumeLevel filled segments from its right half at the same x =
	 * (screenWidth - width of image 17) / 2 + 10 + i * half width.
	 */
	private void paintSettings(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
		GameUtil.drawTransformedRegion(graphics, 0, 38, 80, 19, screenWidth - 78 >> 1, 85, 0, menuImages[10]);

		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(menuImages[17], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		graphics.drawImage(menuImages[16], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		for (int i = 0; i < 6; i++) {
			GameUtil.drawTransformedRegion(graphics, 0, 0, menuImages[18].getWidth() / 2,
					menuImages[18].getHeight(), (screenWidth - menuImages[17].getWidth()) / 2 + 10 + i
							* (menuImages[18].getWidth() / 2),
					(screenHeight >> 1) - 5, 0, menuImages[18]);
		}
		// The volume bar shows one segment per 10 units of player.volume up to 60; values that are
		// not multiples of 10 leave the previous volumeLevel unchanged.
		switch (player.volume) {
			case 0:
				volumeLevel = 0;
				break;
			case 10:
				volumeLevel = 1;
				break;
			case 20:
				volumeLevel = 2;
				break;
			case 30:
				volumeLevel = 3;
				break;
			case 40:
				volumeLevel = 4;
				break;
			case 50:
				volumeLevel = 5;
				break;
			case 60:
				volumeLevel = 6;
				break;
			default:
				break;
		}
		for (int j = 0; j < volumeLevel; j++) {
			GameUtil.drawTransformedRegion(graphics, menuImages[18].getWidth() / 2, 0, menuImages[18].getWidth() / 2,
					menuImages[18].getHeight(), (screenWidth - menuImages[17].getWidth()) / 2 + 10 + j
							* (menuImages[18].getWidth() / 2),
					(screenHeight >> 1) - 5, 0, menuImages[18]);
		}
		drawButtons(graphics, 2, null, menuImages[12]);
	}

	/**
	 * Draws the help text window: heading row at source y 57 of image 10, visibleLines lines of 20
	 * px from y 116 starting at lineOffset, blinking scroll arrows, and the right soft-key image.
	 */
	private void paintControlsHelp(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(menuImages[15], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		GameUtil.drawTransformedRegion(graphics, 0, 57, 80, 19, screenWidth - 78 >> 1, 85, 0, menuImages[10]);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setFont(font);
		graphics.setColor(0);
		for (int i = 0; i < visibleLines; i++) {
			graphics.drawString(lines[i + lineOffset], 63, 116 + i * 20, Graphics.TOP | Graphics.LEFT);
		}
		if (blink(3)) {
			if (lineOffset > 0) {
				drawArrow(graphics, screenWidth / 2, 105, 0, 0xff0000);
			}
			// The down arrow stays until lineOffset equals lines.length - visibleLines, the
			// highest value stepIndex allows.
			if (lineOffset != lines.length - visibleLines) {
				drawArrow(graphics, screenWidth / 2, screenHeight - 65, 1, 0xff0000);
			}
		}
		blinkCounter++;
		drawButtons(graphics, 2, null, menuImages[12]);
	}

	/**
	 * Asks the platform to open PORTAL_URL; a ConnectionNotFoundException is only logged, and
	 * callers stop the loop right after.
	 */
	private static void openWebsite() {
		try {
			MyMIDlet.midlet.platformRequest(PORTAL_URL);
		} catch (ConnectionNotFoundException ex) {
			System.out.println("访问网站出错" + ex);
		}
	}

	/**
	 * Draws the level grid: the selected cell of the 3 by 5 grid gets an 18 by 18 frame, cells 23
	 * px apart, starting at the left edge of image 10 and a quarter down the screen.
	 */
	private void paintLevelSelect(Graphics graphics) {
		int[] levelColor = { 0xFF0000, 0xE31F1F, 0xA83D3D, 0xAD40AD, 0xD32ED3, 0xFF00FF };
		graphics.drawImage(menuImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		GameUtil.drawTransformedRegion(graphics, 0, 53, 123, 37, screenWidth - menuImages[7].getWidth() >> 1, 15, 0,
				menuImages[7]);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(menuImages[10], screenWidth >> 1, screenHeight / 4, Graphics.TOP | Graphics.HCENTER);
		// flashIndex steps 1, 2, 3, 4, 5 and then, after being reset to 0, is incremented again to
		// 1, so entry 0 of levelColor is never used.
		if (flashIndex >= levelColor.length - 1) {
			flashIndex = 0;
		}
		flashIndex++;
		graphics.setColor(levelColor[flashIndex]);
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 5; col++) {
				if (gridIndex == row * 5 + col) {
					graphics.drawRect((screenWidth - menuImages[10].getWidth() >> 1) + col * 23, screenHeight / 4 + row * 23, 18, 18);
				}
			}
		}
		int xx = screenWidth >> 1;
		// Twice the height divided by four, which is half the screen height, 160 for the fixed
		// 320.
		int yy = (screenHeight << 1) / 4;
		graphics.drawImage(menuImages[13], xx, yy, Graphics.TOP | Graphics.HCENTER);
		graphics.drawImage(menuImages[15], xx, yy + 10, Graphics.TOP | Graphics.LEFT);
		drawButtons(graphics, 0, menuImages[11], menuImages[12]);
	}

	/**
	 * Clears to white, lets the Level draw the playfield, then puts game image 1 in the
	 * bottom-right corner; any exception is logged so the rest of the frame still draws.
	 */
	private void paintGameDefault(Graphics graphics) {
		try {
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			world.render(graphics);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(gameImages[1], screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		} catch (Exception ex) {
			System.out.println("gameDefaultDraw error =" + ex);
		}
	}

	// type 0 draws both soft-key images, 1 only the left one, 2 only the right one
	private static void drawButtons(Graphics g, int type, Image bar, Image btn) {
		// The clip is reset first because earlier drawing may leave a smaller clip that would hide
		// the soft-key images.
		g.setClip(0, 0, screenWidth, screenHeight);
		switch (type) {
			case 0:
				if (bar != null)
					g.drawImage(bar, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				if (btn != null)
					g.drawImage(btn, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 1:
				if (bar != null)
					g.drawImage(bar, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				break;
			case 2:
				if (btn != null)
					g.drawImage(btn, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			default:
				break;
		}
	}

	/**
	 * Called by the platform when the canvas is hidden: both music tracks stop and the current
	 * screen is remembered unless it is already the pause screen, so a second hide does not make
	 * the pause screen its own return target.
	 */
	protected final void hideNotify() {
		if (player.playing[0])
			player.stop(0);
		if (player.playing[1])
			player.stop(1);
		if (state != SCREEN_PAUSED)
			savedState = state;
		changeState(SCREEN_PAUSED);
		System.out.println("<hideNotify>");
	}

	protected final void showNotify() {
		System.out.println("<showNotify>");
	}

	private static void resetKeys() {
		pressedKey = 0;
		heldKeys = 0;
		newKeys = 0;
	}

	/**
	 * Succeeds only when the latest press equals mask exactly, and then clears it; in the else-if
	 * chains of updateInput each failed call leaves the press for the next check.
	 */
	public static boolean consumeKey(int mask) {
		if (pressedKey == mask) {
			pressedKey = 0;
			return true;
		}
		return false;
	}

	/**
	 * True while a press has not been consumed or released.
	 */
	private static boolean hasKeyInput() {
		if (pressedKey != 0) {
			return true;
		}
		return false;
	}

	protected final void pointerReleased(int x, int y) {
		super.pointerReleased(x, y);
	}

	protected final void keyPressed(int key) {
		try {
			int mask;
			// Only the latest press is kept in pressedKey; newKeys and heldKeys collect the bit
			// for every press.
			pressedKey = mask = keyToMask(key);
			newKeys |= mask;
			heldKeys |= mask;
			return;
		} catch (Exception ex) {
			System.out.println("ex  = " + ex);
		}
	}

	protected final void keyReleased(int key) {
		try {
			int mask = keyToMask(key);
			heldKeys &= ~mask;
			// Releasing any key clears pressedKey, so a press that is released before the next
			// frame reads it is lost.
			pressedKey = 0;
		} catch (Exception ex) {
		}
	}

	/**
	 * Numeric keys are matched first, so '2', '4', '6', '8' and '5' always map to directions and
	 * fire; key codes -6 and -7 give the soft keys, and any other code is translated through
	 * getGameAction, with 0 for keys that have no game action.
	 */
	private int keyToMask(int key) {
		if (key == '5')
			return KEY_FIRE;
		if (key == '0')
			return 32;
		if (key == -6)
			return KEY_SOFT_LEFT;
		if (key == -7)
			return KEY_SOFT_RIGHT;

		if (key == '2')
			return KEY_UP;
		if (key == '8')
			return KEY_DOWN;
		if (key == '4')
			return KEY_LEFT;
		if (key == '6')
			return KEY_RIGHT;

		if (key == '1')
			return 64;
		if (key == '3')
			return 128;
		if (key == '7')
			return 256;
		if (key == '9')
			return 512;
		if (key == '*')
			return 1024;
		if (key == '#')
			return 2048;

		switch (getGameAction(key)) {
			case UP:
				return KEY_UP;
			case LEFT:
				return KEY_LEFT;
			case RIGHT:
				return KEY_RIGHT;
			case DOWN:
				return KEY_DOWN;
			case FIRE:
				return KEY_FIRE;
			default:
				return 0;
		}
	}

	/**
	 * Reads the pending key once per frame and acts for the current screen and page; each branch
	 * consumes at most the keys it tests. Key handling for the play-again view is done in run
	 * instead.
	 */
	private void updateInput() {
		switch (state) {
			case SCREEN_LAUNCH:
				SplashScreen.onEvent(pressedKey);
				return;
			case SCREEN_LOGO:
				return;
			case SCREEN_TITLE:
				// Any key leaves the title: the start menu page is prepared first, then
				// changeState releases the title images and starts menu music.
				if (hasKeyInput()) {
					resetKeys();
					loadSubStateImages(SUB_START_MENU);
					changeState(SCREEN_MAIN_MENU);
				}
				return;

			case SCREEN_MAIN_MENU:
				switch (subState) {
					case SUB_START_MENU:
						if (consumeKey(KEY_UP)) {
							// The cursor wraps over the seven menu rows, from 0 up to 6 and from 6
							// down to 0.
							cursor = (cursor != 0) ? cursor - 1 : 6;
						} else if (consumeKey(KEY_DOWN)) {
							cursor = (cursor != 6) ? cursor + 1 : 0;
						} else if (consumeKey(KEY_SOFT_LEFT) || consumeKey(KEY_FIRE)) {
							switch (cursor) {
								case 0:
									loadSubStateImages(SUB_COMIC_PANEL);
									break;
								case 1:
									loadSubStateImages(SUB_HIGH_SCORE);
									break;
								case 2:
									loadSubStateImages(SUB_SETTINGS);
									break;
								case 3:
									loadSubStateImages(SUB_CONTROLS_HELP);
									break;
								case 4:
									loadSubStateImages(SUB_CREDITS);
									break;
								case 5:
									loadSubStateImages(SUB_MORE_GAMES);
									break;
								case 6:
									loadSubStateImages(SUB_EXIT_CONFIRM);
									break;
								default:
									break;
							}
						}
						break;

					case SUB_COMIC_PANEL:
						if (consumeKey(KEY_SOFT_LEFT) || consumeKey(KEY_FIRE)) {
							advanceDialog();
						} else if (consumeKey(KEY_SOFT_RIGHT)) {
							loadSubStateImages(SUB_START_MENU);
						}
						break;

					case SUB_NEW_GAME_CONFIRM:
						if (consumeKey(KEY_SOFT_LEFT)) {
							loadSubStateImages(SUB_LEVEL_DETAIL);
						} else {
							consumeKey(KEY_SOFT_RIGHT);
						}
						break;

					case SUB_SETTINGS:
						if (consumeKey(KEY_SOFT_RIGHT)) {
							loadSubStateImages(SUB_START_MENU);
						} else if (!consumeKey(KEY_UP) && !consumeKey(KEY_DOWN)) {
							if (consumeKey(KEY_LEFT)) {
								int volume = player.volume - 10;
								player.setVolume(0, volume);
								player.setVolume(1, volume);
								player.setVolume(2, volume);
								player.setVolume(3, volume);
							} else if (consumeKey(KEY_RIGHT)) {
								int volume = player.volume + 10;
								player.setVolume(0, volume);
								player.setVolume(1, volume);
								player.setVolume(2, volume);
								player.setVolume(3, volume);
								// Raising the volume while sound is off turns it on and starts
								// menu track 0.
								if (!soundOn && player.volume > 0) {
									soundOn = true;
									player.play(0);
								}
							}
						}
						break;

					case SUB_CONTROLS_HELP:
						if (consumeKey(KEY_UP)) {
							lineOffset = stepIndex(lineOffset, 0, lines.length - visibleLines, KEY_UP);
						} else if (consumeKey(KEY_DOWN)) {
							lineOffset = stepIndex(lineOffset, 0, lines.length - visibleLines, KEY_DOWN);
						} else if (consumeKey(KEY_SOFT_RIGHT)) {
							loadSubStateImages(SUB_START_MENU);
						}
						break;

					case SUB_CREDITS:
						if (consumeKey(KEY_UP)) {
							creditOffset = stepIndex(creditOffset, 0, creditLines.length - creditVisible, KEY_UP);
						} else if (consumeKey(KEY_DOWN)) {
							creditOffset = stepIndex(creditOffset, 0, creditLines.length - creditVisible, KEY_DOWN);
						} else if (consumeKey(KEY_SOFT_RIGHT)) {
							loadSubStateImages(SUB_START_MENU);
						}
						break;

					case SUB_EXIT_CONFIRM:
						// The first confirm switches the dialog to its more-games phase; the
						// second opens the web page and clears running, which ends run and
						// destroys the MIDlet. In the second phase the right soft key also quits.
						if (consumeKey(KEY_FIRE) || consumeKey(KEY_SOFT_LEFT)) {
							if (showMoreGames) {
								openWebsite();
								running = false;
							} else {
								showMoreGames = true;
							}
						} else if (consumeKey(KEY_SOFT_RIGHT)) {
							if (showMoreGames) {
								running = false;
							} else {
								loadSubStateImages(SUB_START_MENU);
								changeState(SCREEN_MAIN_MENU);
								showMoreGames = false;
							}
						}
						break;

					case SUB_LEVEL_COMPLETE:
					case SUB_PAUSE:
						break;

					case SUB_HIGH_SCORE:
						if (consumeKey(KEY_SOFT_RIGHT)) {
							loadSubStateImages(SUB_START_MENU);
						}
						break;

					case SUB_MAP_SELECT:
						if (consumeKey(KEY_LEFT)) {
							// Left and right walk through all 15 cells in order and wrap at both
							// ends.
							gridIndex = gridIndex != 0 ? --gridIndex : 14;
						} else if (consumeKey(KEY_RIGHT)) {
							gridIndex = gridIndex != 14 ? ++gridIndex : 0;
						}
						// Up moves one row (5 cells) up unless already in the top row, down one
						// row down unless in the bottom row; for example cell 7 goes up to 2 and
						// down to 12.
						if (consumeKey(KEY_UP)) {
							if (gridIndex > 4) {
								if (gridIndex > 4 && gridIndex <= 9) {
									gridIndex -= 5;
								} else if (gridIndex > 9 && gridIndex <= 14) {
									gridIndex -= 5;
								}
							}
						} else if (consumeKey(KEY_DOWN)) {
							if (gridIndex <= 4) {
								gridIndex += 5;
							} else if (gridIndex > 4 && gridIndex <= 9) {
								gridIndex += 5;
							} else if (gridIndex > 9 && gridIndex <= 14) {}
						} else if (!consumeKey(KEY_SOFT_LEFT) && !consumeKey(KEY_FIRE) && consumeKey(KEY_SOFT_RIGHT)) {
							loadSubStateImages(SUB_COMIC_PANEL);
						}
						break;

					case SUB_LEVEL_DETAIL:
						if (consumeKey(KEY_SOFT_LEFT) || consumeKey(KEY_FIRE)) {
							// Play is prepared before the state change, which shows the loading
							// screen until the loader finishes.
							setMode(MODE_PLAY);
							changeState(SCREEN_GAMEPLAY);
						} else if (consumeKey(KEY_SOFT_RIGHT)) {
							loadSubStateImages(SUB_COMIC_PANEL);
						}
						break;

					case SUB_MORE_GAMES:
						if (consumeKey(KEY_FIRE) || consumeKey(KEY_SOFT_LEFT)) {
							openWebsite();
							running = false;
						} else if (consumeKey(KEY_SOFT_RIGHT)) {
							loadSubStateImages(SUB_START_MENU);
						}
						break;

					default:
						break;
				}
				return;

			case SCREEN_GAMEPLAY:
				switch (mode) {
					case MODE_PLAY:
						// The Level reads the keys first; a right soft key it leaves unconsumed
						// opens the in-game menu.
						world.handleInput();
						if (consumeKey(KEY_SOFT_RIGHT)) {
							setMode(MODE_MENU);
							setStage(STAGE_MENU);
						}
						break;
					case MODE_ZOOM_IN:
					case MODE_PLAY_AGAIN:
					case MODE_BONUS:
						break;
					case MODE_MENU:
						switch (stage) {
							case STAGE_MENU:
								if (consumeKey(KEY_UP) || consumeKey(KEY_LEFT)) {
									// The in-game menu has four rows and the cursor wraps over 0
									// to 3.
									cursor = cursor > 0 ? cursor - 1 : 3;
								} else if (consumeKey(KEY_DOWN) || consumeKey(KEY_RIGHT)) {
									cursor = cursor < 3 ? cursor + 1 : 0;
								} else if (consumeKey(KEY_FIRE) || consumeKey(KEY_SOFT_LEFT)) {
									switch (cursor) {
										// Rows are resume, settings, help and return to main menu;
										// settings and help also load the main-menu page images
										// they share.
										case 0:
											setMode(MODE_PLAY);
											break;
										case 1:
											setStage(STAGE_SETTINGS);
											loadSubStateImages(SUB_SETTINGS);
											break;
										case 2:
											setStage(STAGE_CONTROLS_HELP);
											loadSubStateImages(SUB_CONTROLS_HELP);
											break;
										case 3:
											setStage(STAGE_EXIT);
											break;
										default:
											break;
									}
								} else if (consumeKey(KEY_SOFT_RIGHT)) {
									setMode(MODE_PLAY);
								}
								break;
							case STAGE_SETTINGS:
								if (consumeKey(KEY_SOFT_RIGHT)) {
									setStage(STAGE_MENU);
								} else if (!consumeKey(KEY_UP) && !consumeKey(KEY_DOWN)) {
									if (consumeKey(KEY_LEFT)) {
										int volume = player.volume - 10;
										player.setVolume(0, volume);
										player.setVolume(1, volume);
										player.setVolume(2, volume);
										player.setVolume(3, volume);
									} else if (consumeKey(KEY_RIGHT)) {
										// Same stepping as the main-menu settings, but here
										// turning sound on starts gameplay track 1.
										int volume = player.getVolume() + 10;
										player.setVolume(0, volume);
										player.setVolume(1, volume);
										player.setVolume(2, volume);
										player.setVolume(3, volume);
										if (!soundOn && player.getVolume() > 0) {
											soundOn = true;
											player.play(1);
										}
									}
								}
								break;
							case STAGE_CONTROLS_HELP:
								if (consumeKey(KEY_UP)) {
									lineOffset = stepIndex(lineOffset, 0, lines.length - visibleLines, KEY_UP);
								} else if (consumeKey(KEY_DOWN)) {
									lineOffset = stepIndex(lineOffset, 0, lines.length - visibleLines, KEY_DOWN);
								} else if (consumeKey(KEY_SOFT_RIGHT)) {
									setStage(STAGE_MENU);
								}
								break;
							case STAGE_EXIT:
								// Confirming leaves the game for the start menu, which releases
								// the gameplay images.
								if (consumeKey(KEY_FIRE) || consumeKey(KEY_SOFT_LEFT)) {
									loadSubStateImages(SUB_START_MENU);
									changeState(SCREEN_MAIN_MENU);
								} else if (consumeKey(KEY_SOFT_RIGHT)) {
									setStage(STAGE_MENU);
								}
								break;
							default:
								break;
						}
						break;
					case MODE_GAME_OVER:
						if (consumeKey(KEY_SOFT_RIGHT)) {
							loadSubStateImages(SUB_START_MENU);
							changeState(SCREEN_MAIN_MENU);
						}
						break;

					case MODE_SCORE:
						if (consumeKey(KEY_FIRE) || consumeKey(KEY_SOFT_LEFT)) {
							setMode(MODE_PLAY_AGAIN);
						}
						break;

					case MODE_ITEM_POPUP:
						if (consumeKey(KEY_FIRE)) {
							advanceDialog();
						}
						break;

					case MODE_SPLASH:
						if (consumeKey(KEY_FIRE)) {
							setMode(MODE_ZOOM_IN);
						}
						break;

					default:
						break;
				}
				return;

			case SCREEN_PAUSED:
				// Any key here returns to the screen saved by hideNotify.
				resumeFromPause();
				break;

			default:
				break;
		}
	}

	/**
	 * Draws the current screen; the pause text animation and loading bar are also advanced here,
	 * once per paint.
	 */
	protected final void paint(Graphics graphics) {
		graphics.setFont(font);
		switch (state) {
			case SCREEN_LAUNCH:
				SplashScreen.paint(graphics);
				return;
			case SCREEN_LOGO:
				return;

			case SCREEN_TITLE:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.drawImage(menuImages[2], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				introTick++;
				// introTick stops at the last entry, so the final phase, with all overlays drawn,
				// holds.
				if (introTick >= introFrames.length - 1) {
					introTick = introFrames.length - 1;
				}
				switch (introFrames[introTick]) {
					// Phase 0 parks image 3 just above the top edge; phase 1 slides it down 10 px
					// per frame to at most y 15; phases 2 and 3 shake it by 2 px; phases 4 to 6
					// add the overlays one at a time.
					case 0:
						introY = -menuImages[3].getHeight();
						graphics.drawImage(menuImages[3], 47, introY, Graphics.TOP | Graphics.LEFT);
						break;
					case 1:
						introY += 10;
						if (introY > 15) {
							introY = 15;
						}
						graphics.drawImage(menuImages[3], 47, introY, Graphics.TOP | Graphics.LEFT);
						break;
					case 2:
						graphics.drawImage(menuImages[3], 47, introY - 2, Graphics.TOP | Graphics.LEFT);
						break;
					case 3:
						graphics.drawImage(menuImages[3], 47, introY + 2, Graphics.TOP | Graphics.LEFT);
						break;
					case 4:
						graphics.drawImage(menuImages[3], 47, introY, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(menuImages[4], LOGO_TEXT_X, LOGO_TEXT_Y, Graphics.TOP | Graphics.LEFT);
						break;
					case 5:
						graphics.drawImage(menuImages[3], 47, introY, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(menuImages[4], LOGO_TEXT_X, LOGO_TEXT_Y, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(menuImages[5], TITLE_PROMPT_X, TITLE_PROMPT_Y, Graphics.TOP | Graphics.LEFT);
						break;
					case 6:
						graphics.drawImage(menuImages[3], 47, introY, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(menuImages[4], LOGO_TEXT_X, LOGO_TEXT_Y, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(menuImages[5], TITLE_PROMPT_X, TITLE_PROMPT_Y, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(menuImages[6], BIRD_X, BIRD_Y, Graphics.TOP | Graphics.LEFT);
						break;
					default:
						break;
				}
				// blink(3) shows the prompt image for three of every six frames.
				if (blink(3)) {
					graphics.drawImage(menuImages[7], 17, 153, Graphics.TOP | Graphics.LEFT);
				}
				blinkCounter++;
				return;

			case SCREEN_MAIN_MENU:
				paintScene(graphics);
				return;

			case SCREEN_GAMEPLAY:
				graphics.setFont(font);
				switch (mode) {
					case MODE_PLAY:
						paintGameDefault(graphics);
						break;
					case MODE_ZOOM_IN:
						paintGameDefault(graphics);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						// The image is rescaled every frame to the current zoom size and drawn
						// centred, shifted by the current path offset.
						graphics.drawImage(GameUtil.resizeImage(gameImages[0], zoomWidth, zoomHeight), (screenWidth >> 1) + pathDx[pathIndex],
								(screenHeight >> 1) + pathDy[pathIndex], Graphics.HCENTER | Graphics.VCENTER);
						break;
					case MODE_MENU:
						paintGameDefault(graphics);
						switch (stage) {
							case STAGE_MENU:
								graphics.setClip(0, 0, screenWidth, screenHeight);
								// The menu panel is drawn over the playfield, then four rows of
								// strip image 7 at 30 px pitch starting 30 px above centre, with
								// the cursor row overdrawn from image 8.
								graphics.drawImage(gameImages[5], screenWidth >> 1, (screenHeight >> 1) - 5, Graphics.HCENTER | Graphics.VCENTER);
								for (int i = 0; i < 4; i++) {
									GameUtil.drawTransformedRegion(graphics, 0, i * (gameImages[7].getHeight() / 4),
											gameImages[7].getWidth(), gameImages[7].getHeight() / 4,
											screenWidth - gameImages[7].getWidth() >> 1, (screenHeight >> 1) - 30 + i * 30, 0,
											gameImages[7]);
									if (cursor == i) {
										GameUtil.drawTransformedRegion(graphics, 0, i * (gameImages[8].getHeight() / 4),
												gameImages[8].getWidth(), gameImages[8].getHeight() / 4,
												screenWidth - gameImages[8].getWidth() >> 1, (screenHeight >> 1) - 30 + i * 30, 0,
												gameImages[8]);
									}
								}
								// Both images are null, so this call only resets the clip.
								drawButtons(graphics, 0, null, null);
								return;

							case STAGE_SETTINGS:
								paintSettings(graphics);
								return;

							case STAGE_CONTROLS_HELP:
								paintControlsHelp(graphics);
								return;

							case STAGE_EXIT:
								graphics.setClip(0, 0, screenWidth, screenHeight);
								graphics.fillRect(0, 0, screenWidth, screenHeight);
								GameUtil.drawGlowText("是否返回主菜单", screenWidth - font.stringWidth("是否返回主菜单") >> 1, 20, 0xFF0000, 0xFFFF00, graphics);
								graphics.setColor(0xFFFFFF);
								graphics.drawString("是", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
								graphics.drawString("否", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
								break;

							default:
								break;
						}
						break;
					case MODE_GAME_OVER:
						graphics.setColor(0);
						graphics.fillRect(0, 0, screenWidth, screenHeight);
						graphics.setColor(0xFF0000);
						graphics.drawString("游戏胜利", screenWidth >> 1, 40, Graphics.HCENTER | Graphics.TOP);
						graphics.drawString("返回", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
						break;
					case MODE_PLAY_AGAIN:
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.setColor(0);
						graphics.fillRect(0, 0, screenWidth, screenHeight);
						graphics.drawImage(gameImages[2], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
						graphics.drawImage(gameImages[3], 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
						graphics.drawImage(gameImages[4], screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
						break;
					case MODE_SCORE:
						paintGameDefault(graphics);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.drawImage(gameImages[5], screenWidth >> 1, (screenHeight >> 1) - 15, Graphics.HCENTER | Graphics.VCENTER);
						graphics.drawImage(Level.hudImages[0], (screenWidth - gameImages[5].getWidth() >> 1) + 15, 140, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(Level.hudImages[1], (screenWidth - gameImages[5].getWidth() >> 1) + 15, 190, Graphics.TOP | Graphics.LEFT);
						// Score and high score are drawn beside their HUD labels, 2 px higher than
						// the labels and 2 px right of the label's right edge.
						GameUtil.drawNumber(graphics, "" + world.currentScore, 13, 20,
								(screenWidth - gameImages[5].getWidth() >> 1) + 17 + Level.hudImages[0].getWidth(), 138, Level.hudImages[2], false);
						GameUtil.drawNumber(graphics, "" + world.highScore, 13, 20,
								(screenWidth - gameImages[5].getWidth() >> 1) + 17 + Level.hudImages[1].getWidth(), 188, Level.hudImages[3], false);
						drawButtons(graphics, 0, menuImages[11], null);
						break;

					case MODE_ITEM_POPUP:
						paintGameDefault(graphics);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						break;

					case MODE_SPLASH:
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.drawImage(gameImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
						break;

					case MODE_BONUS:
						break;

					default:
						break;
				}
				return;

			case SCREEN_PAUSED:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.setColor(0xffffff);
				graphics.drawString("游戏暂停", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
				// The prompt moves 3 px per frame on each axis and turns back at the edges,
				// keeping x between 0 and the width minus the text width and y between 0 and the
				// height minus the font height.
				bounceX += dxBounce;
				bounceY += dyBounce;
				if (bounceX <= 0) {
					dxBounce = 3;
				}
				if (bounceX >= screenWidth - font.stringWidth("按任意键返回")) {
					dxBounce = -3;
				}
				if (bounceY <= 0) {
					dyBounce = 3;
				}
				if (bounceY >= screenHeight - font.getHeight()) {
					dyBounce = -3;
				}
				graphics.drawString("按任意键返回", bounceX, bounceY, Graphics.TOP | Graphics.LEFT);
				return;

			case SCREEN_LOADING:
				try {
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					graphics.setColor(0);
					// Fill width is the bar width scaled by loadProgress / LOAD_CAP, with a factor
					// of 1000 to keep integer precision; a 200-px bar at progress 100 gives 200 *
					// 1000 / 200 = 1000, times 100 = 100000, / 1000 = 100 px.
					int progressWidth = loadingImages[0].getWidth() * 1000 / LOAD_CAP * loadProgress / 1000;
					int progX = (screenWidth - loadingImages[0].getWidth()) / 2;
					int progY = screenHeight - 20;
					int bgH = loadingImages[0].getHeight();
					graphics.drawImage(loadingImages[0], progX, progY, Graphics.TOP | Graphics.LEFT);
					GameUtil.drawTransformedRegion(graphics, 0, 0, progressWidth, bgH, progX, progY, 0, loadingImages[1]);
					// The marker sits 15 px left of the fill's end and 21 px above the bar.
					GameUtil.drawTransformedRegion(graphics, 0, 0, loadingImages[2].getWidth(), loadingImages[2].getHeight(), progX + progressWidth - 15, progY - 21, 0, loadingImages[2]);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Loop of the game thread: input, per-screen update, synchronous repaint, then sleep. An
	 * exception in one frame is printed and the loop continues; only clearing running ends it,
	 * after which the MIDlet is destroyed.
	 */
	public final void run() {
		while (running) {
			try {
				long start = System.currentTimeMillis();
				updateInput();
				switch (state) {
					case SCREEN_LAUNCH:
						SplashScreen.update();
						break;

					case SCREEN_LOGO:
						// The logo screen applies the music choice made on the launch screen,
						// setting channels 0, 2 and 3 to the stored volume or to 0, and then moves
						// to the title.
						if (SplashScreen.musicOn) {
							player.play(0);
							player.setVolume(0, player.volume);
							player.setVolume(2, player.volume);
							player.setVolume(3, player.volume);
							soundOn = true;
							changeState(SCREEN_TITLE);
							break;
						}
						soundOn = false;
						player.setVolume(0, 0);
						player.setVolume(2, 0);
						player.setVolume(3, 0);
						changeState(SCREEN_TITLE);
						break;

					case SCREEN_GAMEPLAY:
						switch (mode) {
							case MODE_PLAY:
								world.updateAll();
								break;
							case MODE_ZOOM_IN:
								// Path offsets are played once; after the last entry the image
								// grows by 10x5 px per frame until it is as wide as the screen,
								// and then play resumes.
								pathIndex++;
								// After the last offset pathIndex stays on it while the size
								// grows; play resumes once the width reaches the screen width.
								if (pathIndex > pathDx.length - 1) {
									pathIndex = pathDx.length - 1;
									zoomWidth += 10;
									zoomHeight += 5;
									if (zoomWidth >= screenWidth) {
										setMode(MODE_PLAY);
									}
								}
								break;
							case MODE_PLAY_AGAIN:
								// Confirming replays the zoom-in and reloads gameplay through the
								// loading screen; the right soft key returns to the main menu.
								if (consumeKey(KEY_SOFT_LEFT) || consumeKey(KEY_FIRE)) {
									setMode(MODE_ZOOM_IN);
									changeState(SCREEN_GAMEPLAY);
								} else if (consumeKey(KEY_SOFT_RIGHT)) {
									loadSubStateImages(SUB_START_MENU);
									changeState(SCREEN_MAIN_MENU);
								}
								break;
							default:
								break;
						}
						break;

					case SCREEN_LOADING:
						loadState();
						break;

					default:
						break;
				}
				repaint();
				serviceRepaints();
				// frameCount wraps to 0 after 10000 frames.
				if (++frameCount > 10000) {
					frameCount = 0;
				}
				long elapsed = System.currentTimeMillis() - start;
				Thread.yield();
				// Sleeps out the rest of the 80 ms budget, so a 30 ms frame sleeps 50 ms; a frame
				// that took 80 ms or more still sleeps 1 ms.
				if (elapsed < 80L) {
					Thread.sleep(80L - elapsed);
					continue;
				}
				Thread.sleep(1L);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		midlet.notifyDestroyed();
	}

	/**
	 * Handles a confirm press on dialog text. While a page is still typing, the press completes
	 * it: lineIndex jumps to the page's last line, or the last line overall, and that line is
	 * shown in full; with 3 lines at 2 per page on page 0 this sets lineIndex to 1. Once the page
	 * is done, the press turns the page; on the final line it takes the next piece of text, or
	 * starts the game when none is left, and resets the typewriter.
	 */
	private void advanceDialog() {
		int debugStep = 0;
		try {
			if (!pageDone) {
				if (lineCount <= linesPerPage * (pageIndex + 1)) {
					lineIndex = lineCount - 1;
				} else {
					lineIndex = (pageIndex + 1) * linesPerPage - 1;
				}
				debugStep = 1;
				charIndex = wrappedLines[lineIndex].length();
				return;
			}
			// A page turn needs pageIndex below lineCount / linesPerPage; with 3 lines at 2 per
			// page only page 1 follows page 0.
			if (lineCount != -1 && pageIndex < lineCount / linesPerPage) {
				pageIndex++;
				pageDone = false;
			}
			if (lineIndex == lineCount - 1) {
				if (pendingText.equals("")) {
					currentLine = null;
					setMode(MODE_ZOOM_IN);
					changeState(SCREEN_GAMEPLAY);
				} else {
					currentLine = nextDialogLine();
				}
				debugStep = 3;
				// Resetting sets lineCount to 0, so paintScene wraps the new currentLine on its
				// next paint.
				resetDialog();
			}
		} catch (Exception ex) {
			System.out.println("dialog  error = " + ex + debugStep);
		}
	}

	// lines of pendingText are separated by form feeds
	private static String nextDialogLine() {
		// Returns text up to the first form feed and keeps the rest in pendingText, or returns all
		// of it and leaves "" when there is none; for "01：A\f02：B" it returns "A" and leaves
		// "02：B". With pendingText already "", the loop is skipped and "" is returned.
		for (int i = 0; i < pendingText.length(); i++) {
			if (pendingText.charAt(i) == '\f') {
				String line = pendingText.substring(0, i);
				pendingText = pendingText.substring(i + 1);
				return stripHeadId(line);

			} else if (i == pendingText.length() - 1) {
				String finalLine = pendingText.substring(0);
				pendingText = "";
				return stripHeadId(finalLine);
			}
		}
		pendingText = stripHeadId(pendingText);
		return pendingText;
	}

	// drops the numeric id prefix ("00：") of a dialog line
	private static String stripHeadId(String line) {
		// Only a full-width colon after at least one character counts; without one the line is
		// returned unchanged.
		String str = null;
		int i = line.indexOf("：");
		if (i > 0) {
			// The prefix must parse as an integer, otherwise NumberFormatException propagates to
			// the caller; the value itself is not used.
			Integer.parseInt(line.substring(0, i));
			str = line.substring(i + 1);
		} else {
			System.out.println("getPartOfHeadId err!!!!");
			return line;
		}
		return str;
	}

	/**
	 * Appends text to wrappedLines line by line, increasing lineCount. A line ends at an explicit
	 * newline when the text before it fits maxWidth, otherwise at the longest prefix that fits,
	 * searched one character at a time from the previous line's length. A newline right after a
	 * break is dropped. Any exception, including a 21st line overflowing the 20-slot array, is
	 * logged and ends wrapping.
	 */
	private static void wrapText(String text, Font font, int maxWidth) {
		int subIndex = 0;
		int guessLength = 1;
		String remainingText = text;
		try {
			while (!remainingText.equals("")) {
				int newlineIndex = remainingText.indexOf("\n");
				// A newline whose preceding text is too wide is ignored and the width search
				// decides the break.
				if ((newlineIndex > 0) && (font.stringWidth(remainingText.substring(0, newlineIndex)) > maxWidth)) {
					newlineIndex = -1;
				}
				if (newlineIndex != -1) {
					subIndex = newlineIndex;
				} else if (guessLength > remainingText.length()) {
					subIndex = remainingText.length();
				} else {
					subIndex = guessLength;
					// newlineIndex is reused as the search direction: -1 shrinks the prefix when
					// the guess is too wide, +1 grows it.
					newlineIndex = (font.stringWidth(remainingText.substring(0, subIndex)) > maxWidth) ? -1 : 1;
					if (subIndex < remainingText.length()) {
						while (true) {
							// Stops at the first length whose prefix fits while one more character
							// would not; with 12-px characters and maxWidth 100 that is 8 (96
							// fits, 108 does not).
							if ((font.stringWidth(remainingText.substring(0, subIndex)) <= maxWidth) && (font.stringWidth(remainingText.substring(0, subIndex + 1)) > maxWidth)) {
								break;
							}
							subIndex += newlineIndex;
							if (subIndex == remainingText.length()) {
								break;
							}
						}
					}
				}
				// The next line's search starts from this length, so lines of similar width need
				// few steps.
				guessLength = subIndex;
				lineCount++;
				wrappedLines[lineCount - 1] = remainingText.substring(0, subIndex);
				if (subIndex == remainingText.length()) {
					remainingText = "";
				} else {
					remainingText = remainingText.substring(subIndex);
					if (remainingText.substring(0, 1).equals("\n")) {
						remainingText = remainingText.substring(1);
					}
				}
			}
		} catch (Exception ex) {
			System.out.println("getSubsection:" + ex);
		}
	}

	// 传入显示的字符串 字符串 字体字号 每行最大的文字宽度 pixel
	private static String[] wrapTextToArray(String text, Font font, int maxWidth) {
		Vector vector = new Vector();
		int subIndex = 0;
		int guessLength = 1;
		String remainingText = text;
		try {
			while (!remainingText.equals("")) {
				int newlineIndex = remainingText.indexOf("\n");
				if ((newlineIndex > 0) && (font.stringWidth(remainingText.substring(0, newlineIndex)) > maxWidth)) {
					newlineIndex = -1;
				}
				if (newlineIndex != -1) {
					subIndex = newlineIndex;
				} else if (guessLength > remainingText.length()) {
					subIndex = remainingText.length();
				} else {
					subIndex = guessLength;
					newlineIndex = (font.stringWidth(remainingText.substring(0, subIndex)) > maxWidth) ? -1 : 1;
					if (subIndex < remainingText.length()) {
						while (true) {
							if ((font.stringWidth(remainingText.substring(0, subIndex)) <= maxWidth) && (font.stringWidth(remainingText.substring(0, subIndex + 1)) > maxWidth)) {
								break;
							}
							subIndex += newlineIndex;
							if (subIndex == remainingText.length()) {
								break;
							}
						}
					}
				}
				guessLength = subIndex;
				vector.addElement(remainingText.substring(0, subIndex));
				if (subIndex == remainingText.length()) {
					remainingText = "";
				} else {
					remainingText = remainingText.substring(subIndex);
					if (remainingText.substring(0, 1).equals("\n")) {
						remainingText = remainingText.substring(1);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		String[] outputArray = new String[vector.size()];
		vector.copyInto(outputArray);

		return outputArray;
	}

	/**
	 * Clears every typewriter field and replaces wrappedLines with an empty 20-slot array;
	 * linesPerPage stays 0 until paintScene sets it to 2.
	 */
	private static void resetDialog() {
		linesPerPage = 0;
		pageIndex = 0;
		lineIndex = 0;
		charIndex = 0;
		pageDone = false;
		lineCount = 0;
		wrappedLines = null;
		wrappedLines = new String[20];

		System.gc();
	}

	// keeps image 11 (left soft-key image) loaded
	private void clearImages() {
		for (int i = 0; i < menuImages.length; ++i) {
			if (i != 11) {
				menuImages[i] = null;
			}
		}
	}

	/**
	 * True for the first period counts of each cycle of 2 * period; with period 3, counter values
	 * 0 to 2 give true, 3 to 5 false, and 6 is reset to 0.
	 */
	static boolean blink(int period) {
		if (blinkCounter >= period << 1) {
			blinkCounter = 0;
		}
		if (blinkCounter / period % 2 == 0) {
			return true;
		}
		return false;
	}

	// dir: 0 up, 1 down, 2 right, 3 left
	private static void drawArrow(Graphics g, int x, int y, int dir, int color) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xff0000);
		if (blink(3)) {
			switch (dir) {
				case 0:
					for (int i = 0; i < 3; i++) {
						g.drawLine(x - i, y + i, x + i, y + i);
					}
					break;
				case 1:
					for (int i = 0; i < 3; i++) {
						g.drawLine(x - i, y - i, x + i, y - i);
					}
					break;
				case 2:
					for (int i = 0; i < 3; i++) {
						g.drawLine(x + i, y - i, x + i, y + i);
					}
					break;
				case 3:
					for (int i = 0; i < 3; i++) {
						g.drawLine(x - i, y - i, x - i, y + i);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Fills every empty game-image slot from /res/game/, leaving loaded slots as they are.
	 */
	public final void loadGameImages() {
		for (int i = 0; i < gameImages.length; ++i) {
			if (gameImages[i] == null) {
				gameImages[i] = GameUtil.loadImage("/res/game/" + i + ".png");
			}
		}
	}

	// 寻找游戏中的空槽位
	static int findFreeSlot(GameObject[] slots) {
		// Returns the index of the first slot whose action is -1, or -1 if none is free; every element
		// must be non-null.
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].action == -1) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Advances the loading bar by loadStep each frame; after the loader thread finishes, the step
	 * grows by 2 per frame so the bar speeds up. While the loader still runs, the bar is held near
	 * full by stepping back. Once it is full and the loader is done, the full bar is shown for 500
	 * ms, the target state is entered, and the dialog and bar are reset for the next load.
	 */
	private void loadState() {
		try {
			System.gc();

			loadProgress += loadStep;

			if (!MemoryCleaner.running) {
				loadStep += 2;
			}

			// At the cap the screen switches only after the loader thread has cleared
			// MemoryCleaner.running; otherwise progress is pulled back one step so the bar hovers just
			// short of full.
			if (loadProgress >= LOAD_CAP) {
				loadProgress = LOAD_CAP;

				if (!MemoryCleaner.running) {
					repaint();
					serviceRepaints();

					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					try {
						// MemoryCleaner.targetState holds the state requested in changeState; entering it here
						// is what leaves SCREEN_LOADING.
						loadStateImages(MemoryCleaner.targetState);
					} catch (Exception e) {
						e.printStackTrace();
					}

					resetDialog();

					loadProgress = 0;
					loadStep = LOAD_MED;
				} else {
					// With the loader still running, progress alternates between 190 and 200 at
					// the starting step of 10.
					loadProgress -= loadStep;
				}
			}

			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
