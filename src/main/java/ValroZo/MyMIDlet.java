/*
 * Starts the game: startApp builds one GameScreen on its first call, shows it and prints platform
 * properties, while the MIDlet and the canvas are kept in static fields that other classes can
 * reach.
 */
package ValroZo;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

public class MyMIDlet extends MIDlet{
    public static MIDlet midlet =null;
    public static GameScreen canvas =null;
    public MyMIDlet() {
        midlet = this;
    }
    protected void destroyApp(boolean arg0){}
    protected void pauseApp(){}
    protected void startApp(){
        // Reusing the canvas lets a later startApp, as after pauseApp, show the same screen
        // instead of building a new one.
        if(canvas==null){ canvas = new GameScreen(this);}
        Display.getDisplay(midlet).setCurrent(canvas);
    	
        System.out.println("===========================");
        System.out.println(System.getProperty("microedition.profiles"));
        System.out.println(System.getProperty("microedition.configuration"));
        System.out.println(System.getProperty("microedition.locale"));
        System.out.println(System.getProperty("microedition.platform"));
        System.out.println(System.getProperty("microedition.encoding"));
        System.out.println("===========================");
        
    }
}
