/*
 * Plain state shared by game objects: the owning Level, animation action and frame, identity,
 * position, size, motion and facing.
 */
package unnamed;

public class GameObject {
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
    int dx;
    int dy;				
    int facing;				
    int direction;
    int lastFrame;
    
    public GameObject( Level g) {
        game=g;
    }  
}
