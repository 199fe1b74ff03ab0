/*
 * Runs the start-up sequence through static state and the static update, paint and onEvent
 * methods: a logo for 20 update calls, a sound prompt answered by a soft key, then a scripted
 * three-slot logo animation. When the script ends, it switches the canvas to
 * GameScreen.SCREEN_LOGO and releases its images and music. The constructor loads the images and
 * the intro player, so it must run before paint.
 */
package unnamed;

import ValroZo.MyMIDlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SplashScreen {
	/**
	 * The phases run in the order showLogo, showSound, animating, and paint checks them in that
	 * order.
	 */
	private static boolean showLogo = true;
	private static boolean showSound = true;
	public static boolean musicOn = false;
	private  static boolean animating = false;
	/**
	 * Set together with animating in onEvent, and update ends the animation only once it is true.
	 */
	private  static boolean introDone;
	private static Image logoImage;
	private static Image soundAskImage;
	private static Image logo51Image;
	private static Image logo52Image;
	private static Image bgImage;
	private static Image[] logoImages = new Image[6];
	private static int animIndex = 0;
	/**
	 * Horizontal centres of the three animation slots.
	 */
	private static int[] logoX = { 67, 120,172 };
	private static int[] animOffsets = { 16, 14, 5, 1, -3, -2, 2 };        
	/**
	 * Values that a slot with image code 5 compares against to pick its note image.
	 */
	private static int[] noteIds = new int[]{ 18,15,-2,0 };
	private static long lastFrameTime = 0L;
	private static int frameMillis =40;
	/**
	 * Each row holds an image code and a value for each of the three slots, then a delay in
	 * milliseconds. Code -1 leaves a slot empty, and 5 draws a note image chosen by the value. Any
	 * other code draws logoImages[code] with the value as a y offset, and codes 3 and 4 also move
	 * the slot to logoX[0] and logoX[2].
	 */
	private static int[][] animScript;
	private static Player music;
	private static int splashTicks = 0;
	static {
		int[] offsets = { 16, 12, 2, -8, -12 };
		animScript = new int[][] {
				/*0*/new int[]{2, animOffsets[6], 0, animOffsets[6], 1, animOffsets[6], frameMillis},
				/*1*/new int[]{2, animOffsets[2], 0, animOffsets[2], 1, animOffsets[2], 800},
				/*2*/new int[]{2, animOffsets[1], 0, animOffsets[1], 1, animOffsets[1], frameMillis},
				/*3*/new int[]{2, animOffsets[0], 0, animOffsets[0], 1, animOffsets[0], frameMillis, 2}, 

				/*4*/new int[]{-1, noteIds[0], -1, noteIds[0], -1, noteIds[0], frameMillis},
				/*5*/new int[]{-1, noteIds[0], 5, noteIds[0], -1, noteIds[0], frameMillis},
				/*6*/new int[]{-1, noteIds[0], 5, noteIds[1], -1, noteIds[0], frameMillis},
				/*7*/new int[]{-1, noteIds[0], 5, noteIds[2], -1, noteIds[0], frameMillis},
				/*8*/new int[]{-1, noteIds[0], 5, noteIds[3], -1, noteIds[0], frameMillis},
				/*9*/new int[]{-1, noteIds[0], 5, noteIds[0], -1, noteIds[0], frameMillis},
				/*10*/new int[]{-1, noteIds[0], 5, noteIds[1], 5, noteIds[0], frameMillis, 1},

				/*11*/new int[]{-1, noteIds[0], 5, noteIds[2], 5, noteIds[1], frameMillis},
				/*12*/new int[]{5, noteIds[0], 5, noteIds[3], 5, noteIds[2], frameMillis},
				/*13*/new int[]{5, noteIds[1], 5, noteIds[0], 5, noteIds[3], frameMillis},
				/*14*/new int[]{5, noteIds[2], 5, noteIds[1], 5, noteIds[0], frameMillis},
				/*15*/new int[]{5, noteIds[3], 5, noteIds[2], 5, noteIds[1], frameMillis},
				/*16*/new int[]{5, noteIds[0], 5, noteIds[3], 5, noteIds[2], frameMillis},

				/*17*/new int[]{5, noteIds[1], 5, noteIds[0], 5, noteIds[3], frameMillis},
				/*18*/new int[]{5, noteIds[2], 2, animOffsets[0], 5, noteIds[0], frameMillis},
				/*19*/new int[]{5, noteIds[3], 2, animOffsets[1], 5, noteIds[1], frameMillis},
				/*20*/new int[]{5, noteIds[0], 2, animOffsets[2], 5, noteIds[2], frameMillis},
				/*21*/new int[]{5, noteIds[1], 2, animOffsets[3], 5, noteIds[3], frameMillis},
				/*22*/new int[]{5, noteIds[2], 2, animOffsets[4], 5, noteIds[0], frameMillis},
				/*23*/new int[]{5, noteIds[3], 2, animOffsets[5], 5, noteIds[1], frameMillis},

				/*24*/new int[]{3, animOffsets[0], 2, animOffsets[6], 5, noteIds[2], frameMillis},
				/*25*/new int[]{3, animOffsets[1], 2, animOffsets[6], 5, noteIds[3], frameMillis},
				/*26*/new int[]{3, animOffsets[2], 2, animOffsets[6], 5, noteIds[0], frameMillis},
				/*27*/new int[]{3, animOffsets[3], 2, animOffsets[6], 5, noteIds[1], frameMillis},
				/*28*/new int[]{3, animOffsets[4], 2, animOffsets[6], 5, noteIds[2], frameMillis},
				/*29*/new int[]{3, animOffsets[5], 2, animOffsets[6], 5, noteIds[3], frameMillis},

				/*30*/new int[]{4, animOffsets[0], 2, animOffsets[6], 3, animOffsets[6], frameMillis},
				/*31*/new int[]{4, animOffsets[1], 2, animOffsets[6], 3, animOffsets[6], frameMillis},
				/*32*/new int[]{4, animOffsets[2], 2, animOffsets[6], 3, animOffsets[6], frameMillis},
				/*33*/new int[]{4, animOffsets[6], 2, animOffsets[6], 3, animOffsets[6], 1000},
		};
	}

	/**
	 * The intro player is realized and prefetched here, so music.start in onEvent needs no further
	 * preparation.
	 */
	public SplashScreen() {
		loadImages();
		try{
			DataInputStream dis; 
			music = Manager.createPlayer(dis = new DataInputStream( "".getClass().getResourceAsStream("/res/logo/sound1.mid")), "audio/midi");
			music.realize();
			music.prefetch();
			dis.close();
			System.gc();
		}catch(Exception e){
			System.out.println("load G+ music ex = "+e);
		}
	}

	public static void paint(Graphics g) {
		g.setClip(0, 0,GameScreen.screenWidth,GameScreen.screenHeight);

		if (showLogo) {
			g.setColor(0);
			g.fillRect(0, 0, GameScreen.screenWidth,GameScreen.screenHeight);
			g.drawImage(logoImage, (GameScreen.screenWidth-logoImage.getWidth())/2, 25, Graphics.TOP | Graphics.LEFT);
			g.drawImage(logoImages[2], (GameScreen.screenWidth-logoImages[2].getWidth())/2, 125, Graphics.TOP | Graphics.LEFT);
			return;
		}
		if (showSound) {
			g.setColor(0);
			g.fillRect(0, 0, GameScreen.screenWidth,GameScreen.screenHeight);
			g.drawImage(logoImage, (GameScreen.screenWidth-logoImage.getWidth())/2, 25, Graphics.TOP | Graphics.LEFT);
			g.drawImage(logoImages[2], (GameScreen.screenWidth-logoImages[2].getWidth())/2, 125, Graphics.TOP | Graphics.LEFT);
			// The prompt sits on the bottom edge.
			g.drawImage(soundAskImage, 0, GameScreen.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			return;
		}
		if (animating) {
			g.setClip(0, 0, g.getClipWidth(),g.getClipHeight());
			g.setColor(0xffffff);
                        g.fillRect(0,0,g.getClipWidth(),g.getClipHeight());
			g.drawImage(bgImage, 0, 0, 0);
                        int initY=56;
			// Row 1, with codes 2, 0 and 1 and value 5, draws logoImages[2], [0] and [1] centred
			// at x 67, 120 and 172 and y 161, and update holds it for 800 ms.
			for (int i=0;i<3;++i) { 
				if (animScript[animIndex][ i<<1 ]== -1 ) continue;

				int rx = logoX[i];
				if (animScript[animIndex][ i<<1 ]== 3 ) rx = logoX[0];
				else if (animScript[animIndex][ i<<1 ]== 4 ) rx = logoX[2];
				if (animScript[animIndex][ i<<1 ] == 5 ) {
                  // regulate nudges notes 51 and 52 one pixel left in the second and third slots.
                  int regulate[] = {0, -1, -1};
                  // noteIds[3] matches no branch, so the slot is blank for that row.
                  if (animScript[animIndex][(i << 1) + 1] == noteIds[0]) g.drawImage(logo51Image, rx+regulate[i],initY + 73, Graphics.TOP | Graphics.HCENTER);
                  else if (animScript[animIndex][(i << 1) + 1] == noteIds[1]) g.drawImage(logoImages[ animScript[animIndex][ i<<1 ] ], rx,initY + 100, Graphics.HCENTER | Graphics.VCENTER);
                  else if (animScript[animIndex][(i << 1) + 1] == noteIds[2]) g.drawImage(logo52Image, rx+regulate[i],initY + 72, Graphics.TOP | Graphics.HCENTER);
                }else g.drawImage(logoImages[ animScript[animIndex][ i<<1 ] ], rx, animScript[animIndex][(i << 1) + 1]+initY + 100, Graphics.HCENTER | Graphics.VCENTER);
			}
			return;
		}
		// Reached after release, when every phase flag is false, so no freed image is drawn.
		g.setColor(0);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
	}
	private static void loadImages() {
		logoImage = GameUtil.loadImage("/res/logo/gameLogo.png");
		soundAskImage = GameUtil.loadImage("/res/logo/soundAsk.png");
		bgImage = GameUtil.loadImage("/res/logo/bg.png");
                // Loads logo0 to logo5 into logoImages, plus logo51 and logo52 for the note slots.
                for (int i = 0; i < 6; i++) {
                  logoImages[i] = GameUtil.loadImage("/res/logo/logo" + i + ".png");
                  logo51Image = GameUtil.loadImage("/res/logo/logo" + 51 + ".png");
                  logo52Image = GameUtil.loadImage("/res/logo/logo" + 52 + ".png");
                }
	}

	public static void update() {
		try {
			// While the logo shows, each call counts one tick, so the logo lasts 20 calls.
			if (showLogo) if(++splashTicks >= 20)showLogo = false; 
			if (!animating) return;
			// Blocks the caller for the row's delay, then tops the gap up to frameMillis since the
			// previous call's timestamp, so row 1 holds for 800 ms and the last row for 1000 ms.
			Thread.sleep(animScript[animIndex][6]);
			animIndex++;
			if (lastFrameTime != 0)	{
				long sinceLastFrame = System.currentTimeMillis() - lastFrameTime;
				if (sinceLastFrame < frameMillis) Thread.sleep(frameMillis - sinceLastFrame);
			}
			lastFrameTime = System.currentTimeMillis();
			// animating is cleared in the same call that moves animIndex past the last row, so
			// paint never reads a row beyond the script.
			if ((animIndex >= animScript.length) && introDone) {
				animating = false;
				// Both musicOn branches release the images and the player after switching screens.
				MyMIDlet.canvas.changeState(GameScreen.SCREEN_LOGO);
				if (!musicOn){ release();return; }
				release();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void onEvent(int key) {
		if (showLogo) {
			return;
		}
		if (showSound) {
			// The left soft key starts the intro with music and the right one without it; other
			// keys are ignored at the prompt.
			if (key == GameScreen.KEY_SOFT_LEFT) {
				introDone = true;
				musicOn = true;
				animating = true;
				showSound = false;
				animIndex = 0;

                                try{
                                    if ( !musicOn ) { music.close(); music = null; return; }
                                    // music is null when the constructor could not create the
                                    // player, and the intro then runs silently.
                                    if ( music == null ) { return; }
                                    music.start();
                                }catch(Exception e){
                                    System.out.println("play G+ music ex = "+e);
                                }
			} else if (key == GameScreen.KEY_SOFT_RIGHT) {
				introDone = true;
				musicOn = false;
				animating = true;
				showSound = false;
				animIndex = 0;
			}
		}
	}
	/**
	 * Drops all splash images and closes the player. update calls this only after clearing
	 * animating, so paint then takes only its black-fill branch.
	 */
	private static void release(){
            logoImage=null;
            soundAskImage=null;
            bgImage=null;
            logoImages=null;
            logo51Image=null;
            logo52Image=null;
            if (music != null) music.close();
            music=null;
            System.gc();
	}    
}
