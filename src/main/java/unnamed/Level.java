/*
 * Runs one play session. It owns the camera, the scores, the hero, fixed pools of 100 enemies, 4
 * poles and 30 effects, and a cache of actor data keyed by resource number. initialize must run
 * first, because it fills the pools, sets the shared config and spawn tables and loads the cache.
 * startStage then resets the counters, gives the hero its data and places the first enemies and
 * poles, and handleInput, updateAll and render then read and change that state. New waves and
 * poles appear once difficulty or spawnLevel rises past the last value spawned for; these are
 * public fields that this class only resets.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level {
    /**
     * Keys are resource numbers as decimal strings. Each value is the nine-element Vector from
     * Entity.loadActorData.
     */
    private Hashtable dataCache;
    public int cameraX;
    public int cameraY;
    public int screenWidth;
    public int screenHeight;

    private int stageIndex;

    public int currentScore;
    public int highScore;
    public int flashTimer;
    /**
     * Drawn only while the hero's bar is shown. render sets it back to 0 whenever the bar is
     * hidden or runs out.
     */
    public int bonusCount;

    EventHandler events;
    private Background background;
    private boolean playing;
    Hero hero;
    Monster[] enemies;
    Building[] poles;
    SpriteEffect[] effects;
    /**
     * Static, so loaded images survive across Level instances. startStage loads only the slots
     * that are still null.
     */
    static Image[] hudImages = new Image[9];
    int tick;
    GameScreen canvas;
    /**
     * The last difficulty a wave was spawned for. spawnWave adds a wave when difficulty exceeds
     * it.
     */
    private int lastSpawnStep;
    public int difficulty;

    /**
     * spawnWave picks one of these at random and multiplies it by the row index to space enemies
     * vertically.
     */
    private int[] spawnOffsets;
    /**
     * Grows by one for every enemy record built and is not reset by startStage, so ids stay
     * distinct across stages of one Level.
     */
    private int nextActorId;

    public int spawnLevel;
    /**
     * The last spawnLevel a pole was placed for. spawnPoles places one more pole whenever
     * spawnLevel exceeds it.
     */
    private int lastSpawnLevel;
    public Level(GameScreen canvas) {
        this.dataCache = new Hashtable();
        this.stageIndex = 0;
        this.currentScore = 0;
        this.highScore = 0;
        this.flashTimer = -1;
        this.bonusCount = 0;
        // The pool arrays stay empty until initialize fills every slot.
        this.enemies = new Monster[100];
        this.poles = new Building[4];
        this.effects = new SpriteEffect[30];
        this.tick = 0;
        this.lastSpawnStep = 1;
        this.difficulty = 1;
        this.spawnOffsets = new int[] {166, 166, 166, 166, 120, 120, 120, 120, 126, 126, 126};
        this.nextActorId = 0;
        this.spawnLevel = 1;
        this.lastSpawnLevel = 0;

        this.canvas = canvas;
        this.playing = true;
        this.events = new EventHandler(this);
        this.screenWidth= GameScreen.screenWidth;
        this.screenHeight = GameScreen.screenHeight;
        this.cameraX = 0;
        this.cameraY = 0;
    }
    public final void handleInput() {
        // Input is read only in hero actions 0 and 1, and action 0 returns at once. Any other
        // action ignores keys.
        switch (this.hero.actionIndex) {
            case 0:
                return;
            case 1: {
                if (GameScreen.consumeKey(GameScreen.KEY_FIRE)) {
                    // direction is set before setVelocity because that call takes the sign of the
                    // x step from it.
                    this.hero.direction = 1;
                    this.hero.facing = this.hero.direction;
                    // Passing the current dx keeps the step size and changes only its sign, so dx
                    // -3 becomes 3 once direction is 1.
                    this.hero.setVelocity(this.hero.dx, this.hero.dy);
                    this.hero.changeState(5);
                }
                // Key code 1024 stops the hero by zeroing both steps. It is checked after the fire
                // key, so both can act in one call.
                if (GameScreen.consumeKey(1024)) {
                    this.hero.setVelocity(0, 0);
                }
                break;
            }
            default: {
                break;
            }

        }

    }
        
    /**
     * Each update moves enemies, hero and poles, then spawns new ones, then recycles enemies
     * that fell behind the camera.
     */
    public final void updateAll() {
        int i = 0;
        // Every slot is scanned on each update, so the cost is fixed at the pool size.
        for (i = 0; i < this.enemies.length; i++)
            if (this.enemies[i].isActive()) this.enemies[i].update();
        if (this.hero.isActive()) this.hero.update();
        for (i = 0; i < this.poles.length; i++)
            if (this.poles[i].isActive()) this.poles[i].update();
        // Spawning runs after movement, so it uses this update's hero and camera positions.
        spawnWave(false);
        spawnPoles(false);
        i = 0;
        for (i = 0; i < this.enemies.length; i++) {
           // Active enemies whose x is less than cameraX + 40 are reset and their sub-sprites
           // reload images. With cameraX 200, any enemy left of 240 is recycled.
           if (this.enemies[i].isActive()&&this.enemies[i].posX < this.cameraX + 40) {
                this.enemies[i].reset();
                for (int j = 0; j < this.enemies[i].subSprites.length; j++)
                    this.enemies[i].subSprites[j].loadImages();
                if (this.enemies[i].posY < this.cameraY) {
                    this.enemies[i].reset();
                    for (int j = 0; j < this.enemies[i].subSprites.length; j++)
                        this.enemies[i].subSprites[j].loadImages();
                }
            }
        }
        if (currentScore >highScore) 
            highScore = currentScore;
        // playing is cleared by endGame, and the mode switch is made here at the end of an update
        // rather than at that call.
        if (!playing)
            canvas.setMode(GameScreen.MODE_SCORE);
    }
    public final void render(Graphics g) {
        // The outer try logs any failure in drawing the scene. The inner try around the HUD logs
        // HUD failures separately, after the scene is already drawn.
        try {
        // 绘制背景
        background.paint(g);

            // 绘制柱子
        int i = 0;
        // Draw order sets the layering: background, poles, hero, enemies, effects, and the HUD
        // on top.
        for (i = 0; i < this.poles.length; i++)
            if (this.poles[i].isActive()) this.poles[i].paint(g);

        // 绘制主角
        if (this.hero.isActive()) {
            this.hero.render(g);
        }

        // 绘制怪物/敌人
        // 注意：倒序绘制 (i = length - 1; i >= 0; i--)
        for (i = this.enemies.length - 1; i >= 0; --i) {
            if (this.enemies[i].isActive()) 
                this.enemies[i].render(g);
        }

        // 绘制特效 (SpriteEffect)
        for (i = 0; i < this.effects.length; i++) {
            if (this.effects[i].isActive()) 
                this.effects[i].render(g);
        }

        // HUD (State Bar)
        // ---------------------------------------------------------
        
        try {
            // The clip is reset to the whole screen so that HUD drawing is not cut by any clip
            // left by earlier drawing.
            g.setClip(0, 0, this.screenWidth, this.screenHeight);

            // --- 绘制左右两侧标签 ---
            g.drawImage(hudImages[0], 0, 5, Graphics.TOP | Graphics.LEFT);
            g.drawImage(hudImages[1], this.screenWidth, 5, Graphics.TOP | Graphics.RIGHT);

            // --- 绘制当前分数 (Score) ---
            GameUtil.drawNumber(g, "" + this.currentScore, 13, 20, 0, 20, hudImages[2], false);

            // --- 绘制最高分 (High Score) ---
            // 闪烁时换用另一套数字图 (hudImages[3])
            if (GameScreen.blink(4)) {
                // 右侧绘制：X = 屏幕宽 - 右侧标签宽
                GameUtil.drawNumber(g, "" + this.highScore, 13, 20, (this.screenWidth - hudImages[1].getWidth()), 20, hudImages[3], false);
            } else {
                GameUtil.drawNumber(g, "" + this.highScore, 13, 20, (this.screenWidth - hudImages[1].getWidth()), 20, hudImages[2], false);
            }
            
            // 更新计数器
            GameScreen.blinkCounter++;

            // --- 绘制底部状态条 ---
            if (this.hero.showBar) {
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                
                // 绘制底部背景图
                int barY = this.screenHeight;
                g.drawImage(hudImages[5], 0, barY, Graphics.BOTTOM | Graphics.LEFT);

                // 按 barValue / barMax 的比例绘制进度条 (hudImages[4])
                GameUtil.drawTransformedRegion(g, 0, 0, 
                    (this.hero.barValue * hudImages[4].getWidth() / this.hero.barMax), // 算出当前长度
                    hudImages[4].getHeight(), 
                    2, 299, 0, hudImages[4]);

                // 绘制底部的数字
                GameUtil.drawNumber(g, "" + this.bonusCount, 13, 20, 124, 299, hudImages[2], false);

                // One step per render: starting from barMax, frames with barValue from barMax down
                // to 0 are drawn, barMax + 1 in all, before the bar hides.
                this.hero.barValue--;
                if (this.hero.barValue < 0) {
                    // 进度条走完后隐藏并复位
                    this.hero.showBar = false;
                    this.hero.barValue = this.hero.barMax;
                    this.bonusCount = 0;
                }
            } else {
                // While the bar is hidden, bonusCount stays 0 and barValue stays full, so the next
                // showing starts from a full bar.
                this.bonusCount = 0;
                this.hero.barValue = this.hero.barMax;
            }
        } catch (Exception e) {
            System.out.println("stateBar err =" + e + "debug=" + 0);
        }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("game err:").append(e)
                  .append(",debug=").append(0).toString());
        }
    }
    /**
     * Camera x never goes below 0, and y has no clamp, matching Entity.updatePosition.
     */
    public final void moveCamera(int dx, int dy) {
        this.cameraX += dx;
        this.cameraY += dy;
        if (this.cameraX <= 0)
            this.cameraX = 0;
        

    }
    /**
     * Takes the same argument order as GameUtil.drawTransformedRegion. Entity.drawFrame draws each
     * part through it.
     */
    public static void drawSprite(Graphics g, int srcX, int srcY, int width, int height, int x,
                              int y, int transform, Image image) {
        GameUtil.drawTransformedRegion(g, srcX, srcY, width, height, x, y, transform, image);
    }

    /**
     * Requires initialize to have run, because it uses the hero, the config tables and the cached
     * data for the resource key of config row 0.
     */
    public final void startStage() {
        lastSpawnStep = 1;
        this.difficulty = 1;
        this.spawnLevel = 1;
        this.lastSpawnLevel = 0;
        this.playing = true;
        this.cameraX = 0;
        this.cameraY = 0;
        // nextActorId and stageIndex are not reset here, so a restart keeps advancing ids and
        // stays on stage 1 once that stage has been reached.
        this.currentScore = 0;
        
        int i = 0;
        for (i = 0; i < hudImages.length; i++) {
            if (hudImages[i] == null) {
                // Files are loaded by slot, from "/res/g/0.png" to "/res/g/8.png".
                hudImages[i] = GameUtil.loadImage("/res/g/" + i+".png");
            }
        }
        // The hero always uses config row 0. Field 0 is the type and field 1 the resource key, and
        // fields 2 to 5 go to start as x, y, width and height.
        short type = Entity.configTable[0*Entity.stride + 0];
        short resource = Entity.configTable[0*Entity.stride + 1];
        short x = Entity.configTable[0*Entity.stride + 2];
        short y = Entity.configTable[0*Entity.stride + 3];
        short width = Entity.configTable[0*Entity.stride + 4];
        short height = Entity.configTable[0*Entity.stride + 5];

        String resKey = resource+"";
        // Each elementAt index must match the order in which Entity.loadActorData adds the arrays,
        // and the cache must already hold this key.
        short[][] seqData = (short[][]) ((Vector) this.dataCache.get(resKey)).elementAt(0);
        short[][][] partData = (short[][][]) ((Vector) this.dataCache.get(resKey)).elementAt(1);
        short[][] partRectData = (short[][]) ((Vector) this.dataCache.get(resKey)).elementAt(2);
        int[][] skillData = (int[][]) ((Vector) this.dataCache.get(resKey)).elementAt(3);
        int[][] hitRectData = (int[][]) ((Vector) this.dataCache.get(resKey)).elementAt(4);
        int[][] extraData = (int[][]) ((Vector) this.dataCache.get(resKey)).elementAt(5);
        int[] seqIndexData = (int[]) ((Vector) this.dataCache.get(resKey)).elementAt(6);
        int[] skillIndexData = (int[]) ((Vector) this.dataCache.get(resKey)).elementAt(7);
        Image[] imgData = (Image[]) ((Vector) this.dataCache.get(resKey)).elementAt(8);

        this.hero.setSpriteData(seqData, partData, partRectData, skillData, hitRectData, extraData, seqIndexData, skillIndexData, imgData);

        this.hero.start(type, x, y, width, height);
        // The initial spawns run last, after the hero is placed, because they read the hero's y
        // and the camera's y.
        spawnWave(true);
        spawnPoles(true);
    }
    /**
     * With isInit, places one wave near the start. Otherwise it adds one wave only when difficulty
     * has risen past lastSpawnStep. Each row of the stage's enemyData becomes one enemy with a
     * fresh id, a random x and a y spread by row.
     */
    private void spawnWave(boolean isInit) {
        int i = 0;
        if (isInit) {
            i = this.hero.posY;
            int[] datas = Monster.enemyData[this.stageIndex];
            // enemyData rows are Monster.enemyStride ints long. Each row is copied so the shared table
            // stays unchanged.
            int[][] enemyDatas = new int[datas.length / Monster.enemyStride][Monster.enemyStride];
            for (int j = 0; j < datas.length / Monster.enemyStride; j++) {
                for (int k = 0; k < Monster.enemyStride; k++) {
                    enemyDatas[j][k] = datas[j * Monster.enemyStride + k];
                    if (k == 0)                
                        enemyDatas[j][k] = this.nextActorId++;
                    if (k == 2)
                        enemyDatas[j][k] = (60 + GameUtil.randomInt(110));
                    if (k == 3)
                        enemyDatas[j][k] = i + this.spawnOffsets[GameUtil.randomInt(this.spawnOffsets.length - 1)] * j - (this.screenHeight);
                }
                spawnEnemy(enemyDatas[j]);
            }
        } else if (this.difficulty > this.lastSpawnStep) {
            // Past difficulty 5 the table switches to stage 1 and stays there, since only
            // initialize sets stageIndex back to 0.
            if (this.difficulty > 5)
                    stageIndex = 1;
            i = this.hero.posY;
            int[] datas = Monster.enemyData[this.stageIndex];
            int[][] enemyDatas = new int[datas.length / Monster.enemyStride][Monster.enemyStride];
            for (int j = 0; j < datas.length / Monster.enemyStride; j++) {
                for (int k = 0; k < Monster.enemyStride; k++) {
                    enemyDatas[j][k] = datas[j * Monster.enemyStride + k];
                    if (k == 0)                
                        enemyDatas[j][k] = this.nextActorId++;
                    if (k == 2)
                        enemyDatas[j][k] = (60 + (this.lastSpawnStep * (this.screenWidth - 80 - 10)) + GameUtil.randomInt(110));
                    if (k == 3)
                        enemyDatas[j][k] = i + this.spawnOffsets[GameUtil.randomInt(this.spawnOffsets.length - 1)] * j - (this.screenHeight << 1);
                }
                spawnEnemy(enemyDatas[j]);
            }
            // Only one wave is built per increase, even if difficulty rose by several, and its x
            // uses the previous lastSpawnStep.
            this.lastSpawnStep = this.difficulty;
        }
    }
    private void spawnPoles(boolean isInit) {
        if (isInit) {
            for (int i =0; i < 2; i++) {
                // The first two poles sit at x 40 and 40 + (screenWidth - 90), the same spacing
                // used for later ones.
                spawnPole(0, 40 + (i * (this.screenWidth - 80 - 10)), this.cameraY, 10, 1000);        
            }
        }
        else if (this.lastSpawnLevel < this.spawnLevel) {
            // Pole n sits at 40 + n * (screenWidth - 90) and takes spawnLevel as its type. With
            // screenWidth 240, spawnLevel 3 puts it at 490.
            spawnPole(this.spawnLevel, 40 + (this.spawnLevel * (this.screenWidth - 80 - 10)),  this.cameraY, 10, 1000);
            this.lastSpawnLevel = this.spawnLevel;
        }
        for (int i = 0; i < this.poles.length; i++) {
            // Poles left behind the camera are returned to the pool.
            if (this.poles[i].isActive() && (this.poles[i].posX < this.cameraX)) {
                this.poles[i].reset();
            }
        }
    }
    private void spawnPole(int type, int worldX, int worldY, int width, int height) {
        // 如果物体生成在当前摄像机视野左侧，则不生成
        if (worldX < this.cameraX) 
            return;
        int i = GameScreen.findFreeSlot(this.poles);
        // A negative slot from findFreeSlot means no pole is free, and the pole is dropped without
        // notice.
        if (i >= 0) 
            this.poles[i].init(type, worldX, worldY, width, height);
    }
    /**
     * Skips positions left of the camera and positions that exactly match an active enemy, so
     * repeated records do not stack. Otherwise it fills a free slot with the resource's shared
     * arrays and the record's values.
     */
    private void spawnEnemy(int[] record) {
        // Record fields: 0 is the id, 1 the config row, 2 x and 3 y. Fields 4, 6 and 7 are
        // passed on to reset.
        int id = record[0], configRow = record[1], x = record[2], y = record[3], drawOffsetX = record[4], moveType = record[6], spriteId = record[7];

        short type = Entity.configTable[configRow*Entity.stride + 0];
        short resource = Entity.configTable[configRow*Entity.stride + 1];
        // Config fields 4 and 5 go to reset as the hit size.
        short hitWidth = Entity.configTable[configRow*Entity.stride + 4];
        short hitHeight = Entity.configTable[configRow*Entity.stride + 5];
        if (x < this.cameraX) 
            return;
        for (int i = 0; i < this.enemies.length; i++) {
            if (this.enemies[i].isActive()) {
                if (this.enemies[i].posX == x && this.enemies[i].posY == y) 
                    return;
            }
        }
        int i = GameScreen.findFreeSlot(this.enemies);
        // If no slot is free, the enemy is dropped without notice.
        if (i >= 0) {
            String resKey = resource + "";
                short[][] seqData = (short[][]) ((Vector) this.dataCache.get(resKey)).elementAt(0);
                short[][][] partData = (short[][][]) ((Vector) this.dataCache.get(resKey)).elementAt(1);
                short[][] partRectData = (short[][]) ((Vector) this.dataCache.get(resKey)).elementAt(2);
                int[][] skillData = (int[][]) ((Vector) this.dataCache.get(resKey)).elementAt(3);
                int[][] hitRectData = (int[][]) ((Vector) this.dataCache.get(resKey)).elementAt(4);
                int[][] extraData = (int[][]) ((Vector) this.dataCache.get(resKey)).elementAt(5);
                int[] seqIndexData = (int[]) ((Vector) this.dataCache.get(resKey)).elementAt(6);
                int[] skillIndexData = (int[]) ((Vector) this.dataCache.get(resKey)).elementAt(7);
                Image[] imgData = (Image[]) ((Vector) this.dataCache.get(resKey)).elementAt(8);

                this.enemies[i].setSpriteData(seqData, partData, partRectData, skillData, hitRectData, extraData, seqIndexData, skillIndexData, imgData);
                this.enemies[i].reset(id, type, x, y, hitWidth, hitHeight, drawOffsetX, moveType, spriteId);
        }
    }
    /**
     * Creates every pooled object once and sets the shared static tables. It then brings the cache
     * in line with the resources that the hero and the current stage's enemies need, and it must
     * run before startStage.
     */
    public final void initialize() {
        this.stageIndex = 0;
        this.hero = new Hero(this);
        for (int i = 0; i < this.enemies.length; i++)
            this.enemies[i] = new Monster(this);
        for (int i = 0; i < this.poles.length; i++)
            this.poles[i] = new Building(this);
        for (int i = 0; i < this.effects.length; i++)
            this.effects[i] = new SpriteEffect(this);
        this.background = new Background(this);
        Actor.loadImages();
        Building.loadImages();
        SpriteEffect.loadImages();
        // Two config rows of six shorts each, with row r starting at r * 6.
        Entity.stride = 6;
        Entity.configTable = new short[] { 0, 0, 40, 200, 15, 25, 1, 1, 40, 200, 20, 31 };

        Hero.spawnStride = 5;
        // Hero.spawnStride serves as the row length of spawnTable, so these five shorts form one
        // row. Field 1 of that row is a config row index.
        Hero.spawnTable = new short[] { 0, 0, 10, 100, -1 };
        // Runs before enemyData is read below.
        Monster.initTables();
        String path = "/res/a/";
        String ext = ".bin";
        Vector keys = new Vector();
        // Resource keys come from field 1 of the config row named by each hero spawn row and by
        // each enemy row of the current stage, and keys may repeat.
        for (int n = 0; n < Hero.spawnTable.length / Hero.spawnStride; n++) {
            short configRow = Hero.spawnTable[n*Hero.spawnStride + 1];
            short resource = Entity.configTable[configRow*Entity.stride + 1];
            keys.addElement(resource + "");
        }
        for (int n = 0; n < Monster.enemyData[this.stageIndex].length / Monster.enemyStride; n++) {
            int configRow = Monster.enemyData[this.stageIndex][n*Monster.enemyStride + 1];
            short resource = Entity.configTable[configRow*Entity.stride + 1];
            keys.addElement(resource + "");
        }
        // 移除本关不再使用的资源
        Enumeration enums = this.dataCache.keys();
        // Cache entries whose key is not in the list are dropped, so data no longer needed is
        // released.
        while (enums.hasMoreElements()) {
            Object keyObj = enums.nextElement();
            int keyInt = Integer.parseInt(keyObj.toString());

            boolean isFound = false;
            for (int n = 0; n < keys.size(); n++) {
                if (keyInt == Integer.parseInt(keys.elementAt(n).toString())) {
                    isFound = true;
                    break;
                }
            }
            if (isFound == false)
                this.dataCache.remove(keyObj);
        }
        // 加载尚未缓存的资源
        // Keys already cached are kept, so a key listed twice is loaded only once.
        for (int n = 0; n < keys.size(); n++) {
            int keyInt = Integer.parseInt(keys.elementAt(n).toString());
            if (!this.dataCache.containsKey(keyInt + "")) {
                // Each new key loads "/res/a/<key>.bin". A failed load still stores the empty
                // Vector returned by loadActorData.
                this.dataCache.put(keyInt + "", Entity.loadActorData(path + keyInt + ext));
                System.out.println(new StringBuffer().append("new dataIndex=").append(keyInt).toString());
            }
        }
        System.out.println(
                new StringBuffer().append("allActorRes.size=").append(this.dataCache.size()).toString());
    }
    /**
     * Only clears playing; updateAll makes the switch to score mode.
     */
    public final void endGame() {this.playing = false;}

}
