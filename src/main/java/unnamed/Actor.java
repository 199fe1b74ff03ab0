/*
 * Animated effect sprite driven by static tables indexed by variant. spawn places it and selects
 * action 0, setAction picks that action's frame sequence, and each paint draws the current frame
 * relative to the camera and then advances it by one. A frame is one or more four-value pieces,
 * each naming an image, a source rectangle and an offset from the bottom-centre anchor. The shared
 * images must be loaded by loadImages before painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor extends GameObject {
        
    private static short frameRects[][][] = {
        {{ 0, 0, 20, 26 }},
        {{ 0, 0, 20, 26 }},
        {{ 0, 0, 20, 26 }},
        {{ 0, 0, 19, 28 }},
        {{ 0, 0, 33, 7  }},
        {{ 0, 0, 13, 3  }},
        {{ 0, 0, 33, 7  }},
        new short[][] {
        },
    };
    /**
     * paint reads the first value as an index into effectImages and the second as a 1-based index
     * into frameRects, and the signs of the two choose the transform.
     */
    private static short framePieces[][][] = {                                                                                     // pieceId, rectId, offsetX, offsetY
        {{ 0, 1, -10, -27 }, { 0, 1, -10, -25 }},
        {{ 1, 1, -10, -27 }, { 1, 1, -10, -25 }},
        {{ 2, 1, -10, -27 }, { 2, 1, -10, -25 }},
        {{ 3, 1, -9, -30 }, { 3, 1, -9, -28 }},
        {{ 4, 1, -16, -7 }},
        {{ 3, 1, -6, -3 }},
        {{ 4, 1, -16, -7 }},
    };
    /**
     * Each sequence lists, for each paint call, an index into framePieces for the variant, so
     * {0,0,1,1} shows piece 0 for two calls and then piece 1 for two.
     */
    private static short frameSequences[][][] = {
        {{ 0, 0, 1, 1 }, { 0, 0, 1, 1 },{ 0, 0 }},
        {{ 0, 0, 1, 1 }, { 0, 0, 1, 1 },{ 0, 0 }},
        {{ 0, 0, 1, 1 }, { 0, 0, 1, 1 },{ 0, 0 }},
        {{ 0, 0, 1, 1 }, { 0, 0, 1, 1 },{ 0, 0 }},
        {{ 0, 0, 0, 0 }},
        {{ 0, 0, 0, 0 }},
        {{ 0, 0, 0, 0 }},
        new short[][] {
        },
    };
    public static Image effectImages[] = new Image[5];   
    private short[] currentSequence; 
    /**
     * posX is the horizontal centre and posY the bottom edge, so posX 100, width 20 and height 26
     * give {90, posY-26, 20, 26}.
     */
    public final int[] getBounds() {
        final int[] bounds = new int[4];
            bounds[0] = posX - (width >> 1);
            bounds[1] = posY - height;
            bounds[2] = width;
            bounds[3] = height;
        return bounds;
    }
    
    public Actor(Level g) {
        super(g);
        action = -1;
    }
  
    public final void spawn(int id, int type, int x, int y, final int w, final int h) {
        typeId = id;
        variant = type;
        posX = x;
        posY = y;
        dx = 0;
        dy = 0;
        width = w;
        height = h;
        setAction(0);
    }

    public final void setAction(int newAction) {
        frame = 0;
        action = newAction;
        // An empty sequence table, or action -1, leaves the previous sequence in place.
        if (action != -1 && frameSequences[variant].length > 0) {
            currentSequence = frameSequences[variant][action];
        }
        
        switch (action) {
            // Action 1 spawns an entry in a free slot of game.effects, if there is one, passing
            // this actor's x and y-10, and then marks this actor inactive.
            case 1:
                int slot;
                if ((slot = GameScreen.findFreeSlot(game.effects)) != -1) {
                    game.effects[slot].spawn(slot, 0, 0, 0,posX,posY-10);
                }
                action = -1;
                break;
            case 0:
            default:
                break;
        }
    }
	public final void paint(final Graphics g) {
		try {
                   if (frame >= 0) {
                       int pieceId=currentSequence[frame];
                       final short[] piece = framePieces[variant][pieceId];



                       for (int i = 0; i < piece.length >> 2; i++) {

                           final short[] rect = frameRects[variant][Math.abs(piece[(i << 2) + 1]) - 1];

                           // the signs of the image id and rect id select the draw transform
                           short imageSign =piece[i << 2], rectSign =  piece[(i << 2) + 1];
                           int transform =imageSign<0&&rectSign<0?3:imageSign<0&&rectSign>0?2
                                 :imageSign>0&&rectSign<0?1:0;


                           Image image;
                           int id = Math.abs(piece[i << 2]);
                           if( (image = effectImages[ id ]) != null )
                        	   switch (facing) {
		                            case 1:
			                            GameUtil.drawShortFrame(g, rect,this.posX -game.cameraX+piece[(i << 2) + 2], this.posY - game.cameraY+ piece[(i << 2) + 3], transform,image);
		                            break;
		                            case 0:
		                            	GameUtil.drawFrameRotated( g, rect,this.posX -game.cameraX- piece[(i << 2) + 2]-rect[2], this.posY - game.cameraY+ piece[(i << 2) + 3], transform,image);
		                            default:break;
	                            }
                           else System.out.println("PIC NOT EXIST ERROR = "+piece[i << 2] );
                       }
                   }
                // With sequence {0,0,1,1} the frame runs from 0 to 3, and the fourth call wraps it
                // to 0 and sets animDone for that call only.
                animDone = false;
                frame += 1;
                if (frame >= currentSequence.length) {
                    frame = 0;
                    animDone = true;
                }
           } catch (Exception e) {
        	   e.printStackTrace();
           }
	}	
    public final void stop() {
        action = -1;
    }

    final boolean isActive() {
        return (action != -1);
    }
    public static void loadImages()
    {
        // Only empty slots are loaded, so repeated calls keep the images already in place.
        for (int i = 0; i < effectImages.length; i++) {
            if( effectImages[i] == null )effectImages[i] = GameUtil.loadImage("/res/bt/"+i+".png");
	}

    } 
}
