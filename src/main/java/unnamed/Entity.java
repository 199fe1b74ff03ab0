/*
 * Animated, health-bearing game entities built on GameObject. loadActorData reads one binary actor
 * resource into nine arrays and returns them in a Vector, and setSpriteData hands those arrays, in
 * the same order, to an entity. Each draw finds the sequence for actionIndex, paints that frame's
 * parts mirrored by facing, then steps the frame and raises animDone once the last frame is
 * passed; consumeFrameEnd reads and clears that flag. getHitBox uses the same action and frame to
 * pick a per-skill hit rectangle, and getBounds gives the body box.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Entity extends GameObject {
    /**
     * Row length of configTable. Level sets it to 6, and row r starts at index r * stride.
     */
    static int stride;
    /**
     * Flat table of config rows shared by all entities. Level reads field 0 as a type and field 1
     * as the resource key of the actor data to use, and takes fields 2 to 5 as hero start values
     * or enemy sizes.
     */
    static short configTable[];

    /**
     * Indexed [sequence][frame]. Each value selects an entry of frameParts[sequence].
     */
    private short[][] sequenceFrames;
    /**
     * Indexed [sequence][seqFrame]. Each innermost array holds four shorts per part: image index,
     * signed one-based rect index, x offset and y offset.
     */
    private short[][][] frameParts;
    /**
     * Source rectangles as {x, y, width, height}, chosen by the absolute value of a part's rect
     * index minus one.
     */
    private short[][] partRects;
    /**
     * Indexed [skill][frame]. A negative value means the skill has no hit box on that frame.
     */
    private int[][] skillDurations;
    /**
     * One {x offset, y offset, width, height} per skill, relative to the entity origin when facing
     * is 1.
     */
    private int[][] hitBoxes;
    private int[][] extraData;
    /**
     * Maps actionIndex to a sequence. A negative entry means the action draws nothing and does not
     * advance the frame.
     */
    int[] sequenceIndex;
    /**
     * Maps actionIndex to a skill. A negative entry means no hit box.
     */
    private int[] skillIndex;
    private Image[] images;
    int actionIndex;
    int health;

    private int maxHealth = 100;
    boolean showBar;
    int barMax;
    int barValue;
    int[] extraFrames;
    SpriteEffect effect = new SpriteEffect(super.game);
    boolean shown;
    int timer;
    int[] pendingHit;

    public Entity(Level game) {
        super(game);
    }
    public final void moveX(int n) {
        this.posX += n;
    }
    public void updatePosition() {
        // dx and dy are the per-update x and y steps. x never goes below 0, and y has no
        // clamp.
        this.posX += this.dx;
        this.posY += this.dy;
        if (this.posX <= 0)
            this.posX = 0;
    }
    /**
     * The sign of the x step comes from direction, not from speed. A value of 0 moves left, 1 moves
     * right, and any other value keeps the old step. Set direction before calling.
     */
    public final void setVelocity(int speed, int accel) {
         if (this.direction == 0)
            this.dx = -Math.abs(speed);
         else if (this.direction == 1)
            this.dx = Math.abs(speed);
        this.dy = accel;
    }
    /**
     * Adds i and clamps the result into 0 to maxHealth. For example, health 90 plus 25 gives 100,
     * and health 10 minus 30 gives 0.
     */
    public final void addHealth(int i) {
        this.health += i;
        if (this.health >= this.maxHealth) {
            this.health = this.maxHealth;
        } else if (this.health <= 0) {
            this.health = 0;
        }
    }
    /**
     * Turns a sign into a draw transform flag: positive gives 0, negative gives 1 and zero gives
     * -1.
     */
    private static int signOf(int i) {
        if (i > 0) {return 0;}
        if (i < 0) {return 1;}
        return -1;
    }
    /**
     * Draws the current frame and then advances it, so each call moves the animation one step
     * whether or not shown is set.
     */
    protected final void drawFrame(Graphics graphics) {
        // Validate action
        int sequence;
        // Returning here also skips the frame advance, so an action without a sequence keeps frame
        // and animDone as they were.
        if ((sequence = this.sequenceIndex[this.actionIndex]) < 0)
            return;
        int seqFrame = this.sequenceFrames[sequence][this.frame];
        final short[] parts = this.frameParts[sequence][seqFrame];

        if (this.shown) {
            // parts.length >> 2 is the number of four-short groups, so a trailing partial group is
            // ignored.
            for (int i = 0; i < parts.length >> 2; i++) {
                // The rect index is one-based and its sign carries the flip, so abs minus one
                // gives the row in partRects.
                short[] rect = this.partRects[Math.abs(parts[(i << 2) + 1]) - 1];
                Image image;
                if ((image = this.images[Math.abs(parts[i << 2])]) != null) {
                    int px = 0;
                    int py = 0;
                    int trans = 0;
                    switch (this.facing) {
                        case 0: {
                            // Facing 0 mirrors the part about the origin: the x offset is
                            // subtracted and the part width is taken off as well. With posX 100,
                            // cameraX 20, offset 5 and width 30, px is 100 - 20 - 5 - 30 = 45.
                            px = this.posX - this.game.cameraX - parts[(i << 2) + 2] - rect[2];
                            py = this.posY - this.game.cameraY + parts[(i << 2) + 3];
                            // Negating the rect index flips the flag. A part with a positive index
                            // draws with flag 1 when facing 0 and with flag 0 when facing 1, and a
                            // negative index does the reverse.
                            trans = signOf(-parts[(i << 2) + 1]);
                            Level.drawSprite(graphics, rect[0], rect[1], rect[2], rect[3], px, py, trans, image);
                            break;
                        }
                        case 1: {
                            // Facing 1 uses the offsets as stored, so the same values give px 100
                            // - 20 + 5 = 85.
                            px = this.posX - this.game.cameraX + parts[(i << 2) + 2];
                            py = this.posY - this.game.cameraY + parts[(i << 2) + 3];
                            trans = signOf(parts[(i << 2) + 1]);
                            Level.drawSprite(graphics, rect[0], rect[1], rect[2], rect[3], px, py, trans, image);
                            break;
                        }
                        // Any other facing value draws nothing for this part.
                        default:
                            break;
                    }
                } else {
                    System.out.println(new StringBuffer()
                            .append("ERROR:Not found image :")
                            .append(parts[i << 2])
                            .toString());
                }
            }
        }
        // Check frame end
        this.animDone = false;
        int frameCount = this.sequenceFrames[sequence].length;
        this.frame++;
        if (this.frame >= frameCount) {
            this.frame = frameCount - 1;
            this.animDone = true;
        }
    }
    /**
     * Reads animDone and clears it, so each signal set by drawFrame is reported once.
     */
    public final boolean consumeFrameEnd() {
        boolean ret = this.animDone;
        this.animDone = false;
        return ret;
    }
    /**
     * Gives the skill's value for the current frame, or -1 when that value is negative or an index
     * is out of range. In the out-of-range case the caught exception is logged with variant, skill
     * and frame.
     */
    private int getSkillFrame(int skillIdx) {
        try {
            if (this.skillDurations[skillIdx][this.frame] < 0)
                return -1;
            return this.skillDurations[skillIdx][this.frame];
        } catch (Exception e) {
            System.out
                    .println(new StringBuffer()
                            .append("err:type=")
                            .append(this.variant)
                            .append(",skill=")
                            .append(skillIdx)
                            .append(",frame=")
                            .append(this.frame)
                            .toString());
            e.printStackTrace();
            return -1;
        }
    }
    public final int[] getHitBox() {
        // Validate current action
        int debug = 0;
        try {
            int skill;
            if ((skill = this.skillIndex[this.actionIndex]) < 0)
                return null;
            debug = 1;
            if (getSkillFrame(skill) < 0)
                return null;
            debug = skill;
            int[] box = this.hitBoxes[skill];
            debug = 3;
            // Facing 1 adds the offsets, and other facings mirror the box about posX. With posX
            // 100 and box {10, -20, 30, 15}, facing 1 gives x 110 and any other facing gives 100 -
            // 30 - 10 = 60, both at y posY - 20.
            if (this.facing == 1)
                return new int[] { this.posX + box[0], this.posY + box[1], box[2],
                        box[3] };
            return new int[] { this.posX - box[2] - box[0], this.posY + box[1], box[2],
                    box[3] };
        } catch (Exception e) {
            System.out
                    .println(new StringBuffer().append("debug=").append(debug).toString());
            e.printStackTrace();
            return null;
        }
    }
    public int[] getBounds() {
        int[] box = new int[4];
        // The box is centred on posX with its bottom at posY. Width 30 and height 40 at (100, 200)
        // give {85, 160, 30, 40}.
        box[0] = this.posX - (this.width >> 1);
        box[1] = this.posY - this.height;
        box[2] = this.width;
        box[3] = this.height;
        return box;
    }
    public void reset() {
        // Setting action to -1 makes isActive false, and actionIndex is set to 4 for the next use.
        this.actionIndex = 4;
        this.action = -1;
    }
    public boolean isActive() {
        if (this.action != -1)
            return true;
        return false;
    }
    /**
     * The stream holds, in order: sequence frames, frame parts (with two nested counts), part
     * rects, skill frames, hit rects, extra data, sequence index, skill index and image bytes.
     * Every array is preceded by its int length. The first three sections hold shorts and the rest
     * hold ints or bytes.
     */
    static final Vector loadActorData(String resId) {
        Vector cache = new Vector();
        try {
            DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass()
                    .getResourceAsStream(resId));
            int cnt = stream.readInt();
            short[][] seqFrames = new short[cnt][];
            for (int i = 0; i < seqFrames.length; i++) {
                seqFrames[i] = new short[stream.readInt()];
                for (int j = 0; j < seqFrames[i].length; j++)
                    seqFrames[i][j] = stream.readShort();
            }
            int groupCnt = stream.readInt();
            short partData[][][] = new short[groupCnt][][];
            for (int i = 0; i < partData.length; i++) {
                partData[i] = new short[stream.readInt()][];
                for (int j = 0; j < partData[i].length; j++) {
                    partData[i][j] = new short[stream.readInt()];
                    for (int k = 0; k < partData[i][j].length; k++)
                        partData[i][j][k] = stream.readShort();
                }
            }
            int partRectCnt = stream.readInt();
            short[][] partRectData = new short[partRectCnt][];
            for (int i = 0; i < partRectData.length; i++) {
                partRectData[i] = new short[stream.readInt()];
                for (int j = 0; j < partRectData[i].length; j++)
                    partRectData[i][j] = stream.readShort();
            }
            int skillCnt = stream.readInt();
            int[][] skillFrameData = new int[skillCnt][];
            for (int i = 0; i < skillFrameData.length; i++) {
                skillFrameData[i] = new int[stream.readInt()];
                for (int j = 0; j < skillFrameData[i].length; j++)
                    skillFrameData[i][j] = stream.readInt();
            }
            int hitRectCnt = stream.readInt();
            int[][] hitRectData = new int[hitRectCnt][];
            for (int i = 0; i < hitRectData.length; i++) {
                hitRectData[i] = new int[stream.readInt()];
                for (int j = 0; j < hitRectData[i].length; j++)
                    hitRectData[i][j] = stream.readInt();
            }
            int extraCnt = stream.readInt();
            int[][] extraDataArr = new int[extraCnt][];
            for (int i = 0; i < extraDataArr.length; i++) {
                extraDataArr[i] = new int[stream.readInt()];
                for (int j = 0; j < extraDataArr[i].length; j++)
                    extraDataArr[i][j] = stream.readInt();
            }
            int seqIdxCnt = stream.readInt();
            int[] seqIndexData = new int[seqIdxCnt];
            for (int i = 0; i < seqIndexData.length; i++)
                seqIndexData[i] = stream.readInt();
            int skillIdxCnt = stream.readInt();
            int[] skillIndexData = new int[skillIdxCnt];
            for (int i = 0; i < skillIndexData.length; i++)
                skillIndexData[i] = stream.readInt();
            int imgCnt = stream.readInt();
            Image[] imgData = new Image[imgCnt];
            byte buf[][] = new byte[imgData.length][];
            for (int i = 0; i < buf.length; i++) {
                buf[i] = new byte[stream.readInt()];
                for (int j = 0; j < buf[i].length; j++)
                    buf[i][j] = stream.readByte();
            }
            for (int i = 0; i < imgData.length; i++)
                imgData[i] = Image.createImage(buf[i], 0, buf[i].length);
            
            stream.close();
            
            // This element order is the index order Level uses with elementAt(0) to elementAt(8),
            // so changing one means changing the other.
            cache.addElement(seqFrames);
            cache.addElement(partData);
            cache.addElement(partRectData);
            cache.addElement(skillFrameData);
            cache.addElement(hitRectData);
            cache.addElement(extraDataArr);
            cache.addElement(seqIndexData);
            cache.addElement(skillIndexData);
            cache.addElement(imgData);
            System.out.println("loadActorData success");
        } catch (Exception e) {
            // Elements are added only after the whole stream has been read, so on any exception
            // callers get an empty Vector rather than null.
            System.out.println(new StringBuffer().append("load err:").append(e).toString());
            e.printStackTrace();
        }
        return cache;
    }
    /**
     * Stores references only. Level passes the same cached arrays to every entity that uses one
     * resource, so these arrays are shared and must not be changed for a single entity.
     */
    public final void setSpriteData(short[][] seqData, short[][][] partData, short[][] partRectData, 
            int[][] skillData, int[][] hitRectData, int[][] extraData, 
            int[] seqIndexData, int[] skillIndexData, Image[] imgData) {
        this.sequenceFrames = seqData;
        this.frameParts = partData;
        this.partRects = partRectData;
        this.skillDurations = skillData;
        this.hitBoxes = hitRectData;
        this.extraData = extraData;
        this.sequenceIndex = seqIndexData;
        this.skillIndex = skillIndexData;
        this.images = imgData;
    }
}
