/*
 * Builds four media players in the constructor: looping MIDI tracks in slots 0 and 1 and WAV
 * sounds in slots 2 and 3, each realized and prefetched, with its volume control fetched. play,
 * playOnce and stop drive one slot and update playing, and setVolume clamps a level to 0–60 for
 * one slot. A load failure stops construction at that point, leaving the later slots null.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {
    private Player players[] = new Player[4];
    boolean playing[] = new boolean[4]; 
    private VolumeControl[] volumeControls = new VolumeControl[4];
    private int maxVolume = 60;
    int volume = maxVolume; 
    
    public SoundManager() {
        // load stage reported when loading fails
        int step = 0;
        try {
            if (players[0] == null){
                step = 1;
                players[0] = Manager.createPlayer(getClass().getResourceAsStream("/res/sound/game1.mid"), "audio/midi");
                step = 2;
                players[0].realize();
                volumeControls[0] =(VolumeControl) players[0].getControl("VolumeControl");
                players[0].prefetch();
                step = 3;
                // A loop count of -1 repeats the track until it is stopped.
                players[0].setLoopCount(-1); 
            }
            if (players[1] == null){
                players[1] = Manager.createPlayer(getClass().getResourceAsStream("/res/sound/game2.mid"), "audio/midi");
                players[1].realize();
                volumeControls[1] =(VolumeControl) players[1].getControl("VolumeControl");
                players[1].prefetch();
                players[1].setLoopCount(-1); 
            }
            if (players[2] == null){
                players[2] = Manager.createPlayer(getClass().getResourceAsStream("/res/sound/jump"), "audio/x-wav");
                players[2].realize();
                volumeControls[2] =(VolumeControl) players[2].getControl("VolumeControl");
                players[2].prefetch();
            }
            if (players[3] == null){
                players[3] = Manager.createPlayer(getClass().getResourceAsStream("/res/sound/effct"), "audio/x-wav");
                players[3].realize();
                volumeControls[3] =(VolumeControl) players[3].getControl("VolumeControl");
                players[3].prefetch();
            }
        }catch (Exception e){
            // step shows how far slot 0 got before failing, and failures in slots 1–3 report 3.
            System.out.println("load music = "+e+step);
        }
    }

    /**
     * Does nothing for an empty slot or one already started. The loop count of 1 stays set, so a
     * later play of slot 0 or 1 no longer loops.
     */
    public final void playOnce(int id,int level){
        if (players[id] == null || players[id].getState() == Player.STARTED){ return; }
        players[id].setLoopCount(1);
        try{
            players[id].prefetch();
            players[id].start();
            playing[id] = true; 
        }catch (MediaException ex){
            System.err.println("music err: " + ex + " " + id );
        }
    }
    
    /**
     * Leaves the loop count alone, so the slot keeps whatever the constructor or an earlier
     * playOnce set.
     */
    public final void play(int id){
        try{
        players[id].prefetch();
        players[id].start();
        playing[id] = true;
       	}catch (MediaException ex){
            System.err.println("music err: " + ex + " " + id );
        }   
    }
    public final void stop(int id){
        // On MediaException, playing keeps its old value.
        try{ players[id].stop(); playing[id] = false;
        }catch (MediaException ex){
        } 
    }
    
    public final int getVolume(){
        return volume;
    }
    
    /**
     * A level of 75 is stored as 60 and -5 as 0. volume records the last level actually applied,
     * whichever slot it went to.
     */
    public final void setVolume(int index,int level){
        if (level <= 0) { level = 0; }
        else if (level >= maxVolume) { level = maxVolume; }
        try {
            if (volumeControls[index] != null){
                volumeControls[index].setLevel(level);
                volume = level;
            }
        }catch (Exception e)
       {
           System.out.println("setVolume "+e);
       }
    } 
    
}
