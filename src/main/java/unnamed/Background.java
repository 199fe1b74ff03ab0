/*
 * Paints the backdrop image and then, while game.hero.showBar is set, a black screen with 30 map
 * images scrolling left, each at its own speed. Otherwise it re-randomizes those obstacles on
 * every call and clears game.flashTimer. Last, flashTimer picks a full-screen colour fill. The map
 * images go into a static array when an instance is built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Background {
    private Level game;
    static Image[] mapImages =new Image[6];
    private int obstacles[][] = new int[30][4];  //x y speed type
    private int obstacleTypes[] = new int[] { 1, 2, 3, 4,5 };
    public Background(Level g){
    	game = g;
        loadImages();
    }
    public final void paint(Graphics g){
            g.setClip(0, 0,GameScreen.screenWidth,GameScreen.screenHeight);

        g.drawImage(mapImages[0], 0, 0, Graphics.TOP|Graphics.LEFT);
         
        if (game.hero.showBar) { 
            g.setColor(0x000000);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    		for (int i = 0; i < obstacles.length; i++)
    		{
    			// Each call moves an obstacle left by its speed, and once x passes -screenWidth it
    			// jumps back to screenWidth, so speed 5 on a 240-wide screen wraps after 97 calls.
    			obstacles[i][0] -= obstacles[i][2];
    			g.drawImage( Background. mapImages[obstacles[i][3]], obstacles[i][0], obstacles[i][1], Graphics.TOP|Graphics.LEFT);
    			if (obstacles[i][0] < -game.screenWidth) obstacles[i][0] = + game.screenWidth ;
    		}
        }else{
        	for (int i = 0; i < obstacles.length; i++) {
				// Speed is randomInt(30)+5, and the image comes from obstacleTypes, so image 0,
				// the backdrop, is never chosen here.
				obstacles[i][0] = game. screenWidth + GameUtil.randomInt(game. screenWidth);
				obstacles[i][1] = GameUtil.randomInt(game. screenHeight);
				obstacles[i][2] = GameUtil.randomInt(30) + 5;
				obstacles[i][3] = obstacleTypes[GameUtil.randomInt(obstacleTypes.length)];
			}
			// Clears flashTimer so none of the full-screen fills below are drawn.
			game.flashTimer = -1;  
        }
        // Fill colour by flashTimer: 1–2 black, 4–5 white, 10–11 cyan; 3 and 6–9 draw nothing
        // extra.
        if( 0<game.flashTimer && game.flashTimer<3){
        	g.setColor(0x000000);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }else if( 3<game.flashTimer && game.flashTimer<6){
        	g.setColor(0xffffff);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }else if( 9<game.flashTimer && game.flashTimer<12){
        	g.setColor(0x00ffff);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
    }
    
    /**
     * If a load throws, the error is printed and the remaining slots keep their earlier contents.
     */
    private static void loadImages(){
        try{ 
            for(int i=0;i<mapImages.length;i++){
                mapImages[i] = GameUtil.loadImage("/res/m/"+i+".png");
            }
        }catch(Exception e){
            System.out.println("loadMapImage  error  "+e);
        }
    }
}
