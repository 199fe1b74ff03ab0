package unnamed;

/**
 * Shared state for animated objects; Actor treats action -1 as inactive.
 */
public class Entity2 {
    Level game;
    boolean visible =false;
    int action;
    int frame;
    boolean animDone;
    int typeId;				
    int variant; 			
    int posX;
    int posY;
    int width;
    int height;
    int elapsed;
    int delay;				
    int facing;				
    int lastTick;
    int lastFrame;
    
    public Entity2( Level g) {
        game=g;
    }  
}
