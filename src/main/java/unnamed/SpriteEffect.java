/*
 * Draws short-lived visual effects in the level and tracks when each one is finished. One of three
 * spawn methods sets the effect up and stores its mode in variant: a table-driven animation
 * (states 0 to 3), a full-screen overlay flash (9) or a rising, growing image (10). render is then
 * called once per frame. It draws the current mode, advances frame, dy or the shared
 * game.flashTimer, and sets action to -1 when the effect is done, which isActive reports.
 * loadImages must fill the static image arrays before an effect is spawned or drawn, because the
 * mode 10 spawn reads image sizes straight away.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps its state in the inherited fields action, variant, frame, facing, posX, posY and dy. Here
 * action -1 means finished and any other value means running.
 */
public final class SpriteEffect extends GameObject {

    /**
     * Picks the picture for the rising effect: 5 draws frameImages[5] and 10 draws frameImages[6].
     * spawn takes the starting size of any value other than 5 from frameImages[6].
     */
    private int kind;
    /**
     * Counts the frames the rising effect still runs after its rise has stopped; render counts it
     * down.
     */
    private int repeatCount;
    /**
     * Indexed by the absolute image id in drawOps (0 to 4) and by the rising effect (5 and 6). A
     * slot stays null until loadImages fills it.
     */
    static Image[] frameImages = new Image[11];
    /**
     * Slot 0 is the overlay that render draws for the flash mode.
     */
    private static Image[] overlayImages = new Image[10];
    /**
     * Current draw size of the rising effect. It starts at the image's own size and grows by 1
     * pixel each way per frame.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Frame order of the running table animation, taken from one row of sequences. Each entry is
     * an index into drawOps for the same variant.
     */
    private short[] sequence;
    /**
     * Per variant, the rectangles cut from the images, as x, y, width and height. drawOps numbers
     * them from 1, so number n is entry n - 1. In variant 3, numbers 1 to 14 appear only with
     * image 4 and the higher numbers with image 3.
     */
    private static short[][][] sourceRects = {
        {
            {0, 0, 22, 22},
            {22, 0, 11, 12},
            {22, 12, 7, 7}
        }, 
        {
            {0, 0, 25, 35},
            {25, 0, 45, 30},
            {70, 0, 21, 30},
            {41, 30, 43, 29},
            {84, 30, 3, 16},
            {0, 35, 41, 22},
            {0, 57, 25, 29},
            {25, 59, 21, 21},
            {46, 59, 25, 14},
            {71, 59, 19, 14},
        }, 
        {
            {0, 0, 64, 62},
            {64, 0, 64, 62},
            {0, 62, 62, 64},
            {62, 62, 62, 64},
        }, 
        {
            {0, 0, 101, 46},
            {101, 0, 81, 26},
            {101, 26, 77, 27},
            {0, 46, 95, 32},
            {95, 53, 75, 29},
            {0, 78, 79, 28},
            {79, 82, 25, 34},
            {104, 82, 22, 31},
            {126, 82, 52, 23},
            {126, 105, 49, 24},
            {0, 106, 75, 23},
            {75, 116, 51, 28},
            {0, 129, 69, 23},
            {126, 129, 39, 23},
            {0, 0, 21, 21},
            {21, 0, 21, 21},
            {42, 0, 21, 21},
            {63, 0, 21, 21},
            {84, 0, 21, 21},
            {105, 0, 21, 21},
            {126, 0, 21, 21},
            {147, 0, 21, 21},
            {168, 0, 7, 13},
            {168, 13, 7, 13},
            {0, 21, 5, 12},
            {5, 21, 5, 12},
            {10, 21, 12, 12},
            {22, 21, 12, 12},
            {34, 21, 5, 12},
            {39, 21, 5, 12},
            {44, 21, 12, 12},
            {56, 21, 12, 12},
            {68, 21, 12, 12},
            {80, 21, 12, 12},
            {92, 21, 12, 12},
            {104, 21, 12, 12},
            {116, 21, 12, 12},
            {128, 21, 12, 12},
            {140, 21, 12, 12},
            {152, 21, 5, 12},
            {157, 21, 11, 11},
            {168, 26, 7, 13},
            {0, 33, 17, 17},
            {17, 33, 17, 17},
            {34, 33, 17, 17},
            {51, 33, 17, 17},
            {68, 33, 17, 17},
            {85, 33, 17, 17},
            {102, 33, 17, 17},
            {119, 33, 17, 17},
            {136, 33, 29, 5},
            {136, 38, 29, 5},
            {165, 39, 7, 13},
            {136, 43, 9, 11},
            {145, 43, 9, 11},
            {154, 43, 9, 11},
            {0, 50, 29, 5},
            {29, 50, 13, 7},
            {42, 50, 13, 7},
            {55, 50, 13, 7},
            {68, 50, 13, 13},
            {81, 50, 12, 12},
            {93, 50, 12, 12},
            {105, 50, 9, 11},
            {114, 50, 11, 9},
            {125, 50, 11, 9},
            {136, 54, 11, 9},
            {147, 54, 11, 9},
            {0, 55, 29, 5},
            {29, 57, 13, 7},
            {42, 57, 13, 7},
            {55, 57, 13, 7},
            {0, 60, 29, 5},
        }
    };
    // Groups of four per part: image index, source rect number (1-based), x offset, y offset;
    // the signs of the first two select the drawing transform.
    private static short[][][] drawOps = {
        {
            {0, 1, -10, -12},
            {0, 2, -5, -6},
            {0, 3, -3, -3}
        },
        {
            {1, 9, -10, -15, 1, 8, -8, -1},
            {1, 6, -17, -30, 1, 1, -23, -7, 1, 3, 0, -6},
            {1, 4, -22, 0, 1, 2, -21, -30},
            {1, 5, 14, -13, 1, 10, -22, -28, 1, 7, -23, -5}
        },
        {
            {2, 1, -32, -62},
            {2, 3, -33, -63},
            {2, 2, -32, -62},
            {2, 4, -33, -63}
        },
        {
            {3, 39, -11, -71, 3, 35, 2, -104, 3, -35, 19, -104, 3, 34, 2, -121, 3, -34, 19, -121, 3, 30, 14, -121, -3,
              30, 14, -104, -3, 40, 1, -71, 3, 57, 2, -109, 3, 27, 17, -90, 3, 61, 30, -78, 3, 61, 39, -23, 3, 61, -36,
              -55, 3, 33, -23, -44, 3, 33, -29, -70, 3, 33, -5, -70, 3, 46, -27, -92, 3, 46, 2, -40, 3, 45, -51, -68, 3,
              45, -22, -16, 3, -46, -51, -92, 3, 53, -34, -92, 3, -46, -22, -40, -3, 46, -27, -68, -3, 46, 2, -16, 3, 53,
              -5, -40, -3, 53, -34, -64, -3, 53, -5, -12, 3, 70, -51, -75, 3, 70, -22, -23, 3, 58, -23, -75, 3, 58, 6,
              -23, 3, 52, -11, -76, 3, 52, -55, -39, 3, 38, -11, -88, 3, 38, -55, -51, 3, -38, 6, -88, 3, -38, -38, -51,
              3, -39, 6, -71, 3, 39, -55, -34, 3, -39, -38, -34, 3, 40, 1, -88, 3, 40, -43, -51, -3, 40, -43, -34, 3, 31,
              16, -61, 3, -31, 33, -61, 3, 32, 16, -44, 3, -32, 33, -44, 3, 73, 16, -49, 3, 29, 28, -61, -3, 29, 28, -44,
              4, 5, -42, -33, 4, 11, -42, -56, 4, 13, -39, -79},
            {3, 21, -51, -111, 3, 22, -51, -81, 3, -22, -21, -81, 3, -21, -21, -111, 3, 56, -30, -111, -3, 56, -30, -71,
              3, 67, -51, -90, 3, -67, -11, -90, 3, 28, -32, -101, 3, 28, 20, -109, 3, 28, 26, -53, 3, 41, -41, -19, 3,
              63, -3, -81, 3, -63, 14, -81, 3, 62, -3, -64, 3, -62, 14, -64, 3, 69, -3, -69, 3, 25, 9, -81, -3, 25, 9,
              -64, 3, 51, -39, -33, 3, 36, -39, -45, 3, -36, -22, -45, 3, 37, -39, -28, 3, -37, -22, -28, 3, 26, -27, -45,
              -3, 26, -27, -28, 3, 49, 0, -41, 3, -49, 24, -41, 3, 50, 0, -17, 3, -50, 24, -17, 3, 24, 17, -41, -3, 24,
              17, -13, 3, 72, 0, -24, 3, -72, 28, -24, 4, 6, -44, -30, 4, 2, -45, -56, 4, 3, -43, -83},
            {3, 16, -32, -35, 3, 66, -32, -44, 3, 15, -32, -64, 3, 35, -46, -43, 3, -35, -29, -43, 3, 34, -46, -60, 3,
              -34, -29, -60, 3, 30, -34, -60, -3, 30, -34, -43, 3, 57, -46, -48, 3, 61, -46, -79, 3, 61, -1, -105, 3, 46,
              34, -79, 3, 45, 10, -55, 3, -46, 10, -79, 3, 53, 27, -79, -3, 46, 34, -55, -3, 53, 27, -51, 3, 70, 10, -62,
              3, 58, 38, -62, 3, 31, 21, -28, 3, -31, 38, -28, 3, 32, 21, -11, 3, -32, 38, -11, 3, 73, 21, -16, 3, 29, 33,
              -28, -3, 29, 33, -11, 3, 41, -37, -26, 3, 31, -41, -109, 3, -31, -24, -109, 3, 32, -41, -92, 3, -32, -24,
              -92, 3, 73, -41, -97, 3, 29, -29, -109, -3, 29, -29, -92, 3, 63, 1, -88, 3, -63, 18, -88, 3, 62, 1, -71, 3,
              -62, 18, -71, 3, 69, 1, -76, 3, 25, 13, -88, -3, 25, 13, -71, 3, -15, -2, -64, 3, -16, -2, -35, 3, 64, -11,
              -65, -3, 64, -11, -25, 3, -66, 8, -44, 4, 1, -55, -93, 4, 4, -52, -24, 4, 9, -55, -47, 4, 14, 7, -47},
            {3, -65, -2, -71, 3, -18, -12, -62, 3, -17, -12, -92, 3, 28, 36, -24, 3, 28, -46, -50, 3, 28, 18, -83, 3,
              41, -44, -27, 3, 63, -6, -89, 3, -63, 11, -89, 3, 62, -6, -72, 3, -62, 11, -72, 3, 69, -6, -77, 3, 25, 6,
              -89, -3, 25, 6, -72, 3, 27, 29, -54, 3, 27, -18, -11, 3, 17, -42, -92, 3, 18, -42, -62, 3, 54, -21, -92, -3,
              54, -21, -52, 3, 65, -42, -71, 3, 47, -23, -61, 3, -47, 1, -61, 3, 48, -23, -37, 3, -48, 1, -37, 3, 23, -6,
              -61, -3, 23, -6, -33, 3, 60, -23, -44, 3, -60, 5, -44, 3, 19, -2, -54, 3, -19, 28, -54, 3, 20, -2, -24, 3,
              -20, 28, -24, 3, 68, -2, -33, 3, -68, 38, -33, 3, 55, 19, -54, -3, 55, 19, -14, 4, 10, -53, -102, 4, -10,
              -4, -102, 4, 12, -55, -13, 4, -12, -4, -13, 4, 8, -63, -44, 4, -8, 33, -44, 4, 7, -63, -78, 4, -7, 30, -78},
            {3, 61, 7, -97, 3, 46, -20, -102, 3, 45, -44, -78, 3, -46, -44, -102, 3, 53, -27, -102, -3, 46, -20, -78,
              -3, 53, -27, -74, 3, 70, -44, -85, 3, 58, -16, -85, 3, 41, -1, -11, 3, 47, 22, -92, 3, -47, 46, -92, 3, 48,
              22, -68, 3, -48, 46, -68, 3, 23, 39, -92, -3, 23, 39, -64, 3, 60, 22, -75, 3, -60, 50, -75, 3, 44, -18, -50,
              -3, 44, -18, -26, 3, -44, -42, -50, 3, 43, -42, -26, 3, 42, -25, -50, -3, 42, -25, -22, 3, 59, -42, -33, 3,
              71, -14, -33, 3, 49, 22, -36, 3, -49, 46, -36, 3, 50, 22, -12, 3, -50, 46, -12, 3, 72, 22, -19, 3, -72, 50,
              -19, 3, 24, 39, -36, -3, 24, 39, -8},
            {3, -65, 69, 3, 3, -18, 59, 12, 3, -17, 59, -18, 3, 28, 22, 15, 3, 17, 29, -18, 3, 18, 29, 12, 3, 54, 50,
              -18, -3, 54, 50, 22, 3, 65, 29, 3, 3, 19, -50, -123, 3, -19, -20, -123, 3, 20, -50, -93, 3, -20, -20, -93,
              3, 68, -50, -102, 3, -68, -10, -102, 3, 55, -29, -123, -3, 55, -29, -83, 3, 33, -33, -73, 3, 33, 51, -43, 3,
              21, 22, -98, 3, -21, 52, -98, 3, 22, 22, -68, 3, -22, 52, -68, 3, 56, 43, -98, -3, 56, 43, -58, 3, 67, 22,
              -77, 3, -67, 62, -77, 3, 15, -50, -31, 3, -15, -20, -31, 3, 16, -50, -2, 3, -16, -20, -2, 3, 64, -29, -32,
              -3, 64, -29, 8, 3, 66, -50, -11, 3, -66, -10, -11}}
    };
    /**
     * Per variant, the order in which the drawOps rows play, indexed by action. Only row 0 exists,
     * and it plays each row of its variant once, in order: 3 frames for variant 0, 4 for variants
     * 1 and 2, and 6 for variant 3.
     */
    private static short[][][] sequences = {
        {
            {0, 1, 2}
        }, 
        {
            {0, 1, 2, 3}
        }, 
        {
            {0, 1, 2, 3}
        }, 
        {
            {0, 1, 2, 3, 4, 5}
        }
    };

    public SpriteEffect(Level level) {
        super(level);
        // -1 means idle, so a new effect reports inactive until one of the start methods sets
        // action to 0.
        action = -1;
    }

    /**
     * Starts the rising effect (mode 10). It moves up from (x, y) by dy, which starts at -12, and
     * repeatCount of 5 sets how long it lasts once the rise stops. frame and typeId keep whatever
     * values they had before.
     */
    public final void spawn(int ignored, int x, int y, int effectKind) {
        variant = 10;
        posX = x;
        posY = y;
        dy = -12;
        kind = effectKind;
        repeatCount = 5;
        action = 0;
        if(kind == 5) {
            imageWidth = frameImages[5].getWidth();
            imageHeight = frameImages[5].getHeight();
        }else{
            imageWidth = frameImages[6].getWidth();
            imageHeight = frameImages[6].getHeight();
        }
    }

    /**
     * Starts an animated effect. state selects the tables row and must be 0 to 3. facing is reset
     * to 0, so parts draw with the mirrored placement until facing is changed.
     */
    public final void spawn(int id, int state, int ignoredA, int ignoredB, int x, int y) {
        typeId = id;
        variant = state;
        action = 0;
        posX = x;
        posY = y;
        frame = 0;
        facing = 0;
        // action was set to 0 a few lines above, so this test always passes and row 0 of the
        // state's sequences is used. A state above 3 throws ArrayIndexOutOfBoundsException here.
        if(action != -1) {
             sequence = sequences[variant][action];
    	
        }
    	
    }

    /**
     * Starts the full-screen flash (mode 9). flashTimer lives on the shared game object, so this
     * restarts the count for every effect that reads it.
     */
    public final void spawn(int ignoredA, int ignoredB) {
        typeId = 0;
        variant = 9;
        action = 0;
        game.flashTimer = 0;
    }

    /**
     * Draws one frame and advances the effect, once per call. Each case decides for itself when to
     * set action to -1.
     */
    public final void render(Graphics g) {
        // A variant other than 0 to 3, 9 or 10 draws nothing and never finishes.
        switch(variant) {
            case 0:
            case 1:
            case 3:
            drawFrame(g);
            // frame is advanced after drawing, so the last entry is still shown. Variant 0, with 3
            // entries, sets action to -1 on its third call.
            frame++;
	        // States 0, 1 and 3 play their sequence once. Wrapping frame and setting action to
	        // -1 marks the effect finished for isActive.
	        if(frame >= sequence.length) { 
                frame = 0;
                action = -1;
            }
            break;
            
            	
            
            // State 2 loops its sequence without end and only finishes when the hero's boost
            // (showBar) ends.
            case 2:
            	drawFrame(g);
                frame++;
                if(frame >= sequence.length) {
                    frame = 0;
                }
                // showBar is read on every frame, so the loop stops on the first render after the
                // boost ends, once that frame has been drawn.
                if(!game.hero.showBar) {
                    action = -1;
                }
                break;
            case 9:
                game.flashTimer++;
                // Resets the clip to the whole screen, because drawImage paints only inside the
                // current clip and earlier drawing may have narrowed it.
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
                // The overlay covers the screen from the origin.
                g.drawImage(overlayImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                // flashTimer is raised before this test, so the flash ends on its 13th render. The
                // shared timer is then set to -1.
                if(game.flashTimer > 12) {
                    action = -1;
                    game.flashTimer = -1;
                }
                // The flash also stops as soon as the hero's boost ends, even if the 13
                // frames are not done.
                if(!game.hero.showBar) {
                    action = -1;
                }
                break;
            // The rise is 12 px, then 11, and so on down to 1, which is 78 px over 12 frames,
            // while the image grows 1 px per frame each way. Once dy reaches 0 it stays
            // there, and repeatCount counts the frames after that. With 5 it ends on frame 16.
            case 10:
            	// Same full-screen clip reset as the flash mode, so the growing image is not cut
            	// off.
            	g.setClip(0, 0, game.screenWidth, game.screenHeight);
	            
	            if(kind == 5) {
	                // resizeImage is called on every frame with the current size. The image is
	                // placed by its top-left corner relative to the camera, so it grows right and
	                // down from posX, posY.
	                g.drawImage(GameUtil.resizeImage(frameImages[5], imageWidth, imageHeight), posX - game.cameraX, posY - game.cameraY, Graphics.TOP | Graphics.LEFT);
	            } else if(kind == 10) {
	            	g.drawImage(GameUtil.resizeImage(frameImages[6], imageWidth, imageHeight), posX - game.cameraX, posY - game.cameraY, Graphics.TOP | Graphics.LEFT);
	            }
	            // The size grows after drawing, so the first frame uses the image's own size.
	            imageWidth++;
                imageHeight++;
                posY += dy;
                dy++;
                // The first hit comes when dy goes from -1 to 0. After that, dy++ makes
                // it 1 every frame, so it is clamped back to 0 and another repeat is used.
                if(dy >= 0) {
                    dy = 0;
                    repeatCount--;
                    if(repeatCount <= 0) {
                    	action = -1;
                    }
                }
        }
    }

    /**
     * Draws every part listed in the drawOps row that sequence[frame] selects for this variant.
     */
    private void drawFrame(Graphics g) {
        try {
            // A negative frame draws nothing.
            if(frame < 0) {
                return;
            }
            short op = sequence[frame];
            short data[] = drawOps[variant][op];
            // Each part takes four shorts, so the part count is length / 4. For variant 0, op 0 is
            // {0, 1, -10, -12}: one part, using image 0 and rect {0, 0, 22, 22}.
            for(int i = 0; i < data.length >> 2; i++) {
                short rectNumber = data[(i << 2) + 1];
                short srcRect[] = sourceRects[variant][Math.abs(rectNumber) - 1];
                short type = 0;
                // A negative image id mirrors on x and a negative rect number mirrors on y. Both
                // give type 3, x alone gives 2, y alone gives 1 and neither gives 0. The y-only
                // test needs an image id above 0, so image 0 with a negative rect number still
                // gets type 0.
                boolean flipX = data[i << 2] < 0;
                boolean flipY = data[(i << 2) + 1] < 0;
                if(flipX && flipY) {
                    type = 3;
                } else if(flipX && data[(i << 2) + 1] > 0) {
                    type = 2;
                } else if(data[i << 2] > 0 && flipY) {
                    type = 1;
                }
                Image image;
                short imageId = data[i << 2];
                // A null slot, as happens before loadImages, prints the id and skips only this
                // part.
                if((image = frameImages[Math.abs(imageId)]) != null) {
                    switch(facing) {
                        // For the variant 0 part above with posX - cameraX = 100, facing 0 gives x
                        // = 100 + 10 - 22 = 88 and facing 1 gives x = 100 - 10 = 90. y is posY -
                        // cameraY - 12 in both. A facing other than 0 or 1 draws nothing.
                        case 0:
                            // At facing 0 the x offset is subtracted and the rect width is taken
                            // off as well, so the part sits mirrored left of posX. The y offset is
                            // still added.
                            GameUtil.drawFrameRotated(g, srcRect, (posX - game.cameraX - data[(i << 2) + 2]) - srcRect[2], (posY - game.cameraY + data[(i << 2) + 3]), type, image);
                            break;

                        case 1:
                            // At facing 1 both offsets are added, and the part's left edge sits at
                            // the offset from posX.
                            GameUtil.drawShortFrame(g, srcRect, posX - game.cameraX + data[(i << 2) + 2], (posY - game.cameraY) + data[(i << 2) + 3], type, image);
                            break;
                    }
                } else {
                    System.out.println((new StringBuffer()).append("PIC NOT EXIST ERROR = ").append(data[i << 2]).toString());
                }
            }

        }
        catch(Exception e) {
            // Any exception, such as an index outside the tables, is printed and the remaining
            // parts of this frame are skipped. render still advances frame afterwards.
            e.printStackTrace();
            return;
        }
    }

    /**
     * An effect counts as active until render sets action to -1.
     */
    final boolean isActive() {
        // Only -1 counts as finished. Any other value, including the 0 that every spawn sets,
        // means the effect is running.
        if(action != -1) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Fills each null slot from /res/e/<index>.png and /res/e/A<index>.png. Slots that are already
     * set are kept, so calling it again loads only what is missing.
     */
    public static void loadImages() {
        for(int i = 0; i < frameImages.length; i++) {
            if(frameImages[i] == null) {
        	    frameImages[i] = GameUtil.loadImage((new StringBuffer()).append("/res/e/").append(i).append(".png").toString());
            }
        }

        for(int j = 0; j < overlayImages.length; j++) {
            if(overlayImages[j] == null) {
                overlayImages[j] = GameUtil.loadImage((new StringBuffer()).append("/res/e/A").append(j).append(".png").toString());
            }
        }
    }

}
