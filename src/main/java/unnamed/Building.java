/*
 * Building drawn as a column of ten tiles, nine of the first image and a last one of the second,
 * offset by the camera. init activates and places it, update keeps its top from lying below
 * cameraY, and getBounds reports its box. The images are static and are loaded by loadImages.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Building extends Entity {
		
	static Image buildingImages[]= new Image[2];
        
    public Building(Level g) {
        super(g);
        // action -1 marks the building inactive; init sets it to 0.
        action = -1;
    }
    
    public final void init(int type, int x, int y, final int w, final int h) {
        variant = type;
        action = 0;
        posX = x;
        posY = y;
        width = w;
        height = h;
        shown = true;
        
        System.out.println("init build = "+x);
    }
    
    /**
     * Both checks move posY to cameraY: posY 50 with cameraY 20 becomes 20, posY 10 stays 10, and
     * any negative cameraY is copied directly.
     */
    public final void update() {
    	if (game.cameraY < 0) {
            posY = game.cameraY;
        }
        if (posY > game.cameraY) {
        	
            posY = game.cameraY;
        }
    }
    
    public final void paint(Graphics g) {
            g.setColor(0xff0000);
            for (int i = 0; i < 10; i++) {
                // Tile i sits i tile heights below posY, and its x starts at posX minus the full
                // width.
                if(i !=9 )g.drawImage(buildingImages[0],  posX-width  -game.cameraX, posY+i*buildingImages[0].getHeight() -game.cameraY, Graphics.TOP|Graphics.LEFT);
                else g.drawImage(buildingImages[1], posX-width  -game.cameraX, posY+i*buildingImages[1].getHeight() -game.cameraY, Graphics.TOP|Graphics.LEFT);
            }
     }

     
    /**
     * Here posY is the top edge, unlike in Actor, where it is the bottom.
     */
    public final int[] getBounds() {
        final int[] bounds = new int[4];
            bounds[0] = posX - (width >> 1);
            bounds[1] = posY;
            bounds[2] = width;
            bounds[3] = height;
        return bounds;
    }

    
    public final void reset() {
        action = -1;
    }

    public final boolean isActive() {
        return (action != -1);
    }
    
    public static void loadImages()
    {
        for (int i = 0; i < buildingImages.length; i++) {
            if( buildingImages[i] == null )buildingImages[i] = GameUtil.loadImage("/res/b/"+i+".png");
	}
    } 
}
