package unnamed;

public final class EventHandler
{
    private Level level;
    
    public EventHandler(final Level level) {
        this.level = level;
    }
    
    /**
     * Resolves collisions for one entity per call. Any RuntimeException is printed and swallowed
     * so the game loop keeps running.
     */
    final void handleEvent(final Entity entity) {
        try {
            if (entity instanceof Hero) {
                final Hero hero = (Hero)entity;
                final int[] hitBox;
                if (null != (hitBox = hero.getBounds())) {
                    if (hero.isActive()) {
                        for (int i = 0; i < this.level.enemies.length; ++i) {
                            if (this.level.enemies[i].isActive()) {
                                final int[] hitBox2 = this.level.enemies[i].getBounds();
                                if (intersects(hitBox, hitBox2)) {
                                    // On contact, a boosted hero puts the monster into state 4;
                                    // otherwise the hero itself goes into state 4.
                                    if (hero.showBar) {
                                        this.level.enemies[i].changeState(4);
                                    }
                                    else {
                                        hero.changeState(4);
                                    }
                                }
                            }
                        }
                    }
                }
                final int[] attackBox;
                if (null != (attackBox = hero.getHitBox())) {
                    for (int j = 0; j < this.level.enemies.length; ++j) {
                        if (this.level.enemies[j].isActive()) {
                            this.level.enemies[j].getBounds();
                        }
                    }
                }
                final int[] hitBox3;
                if (null != (hitBox3 = hero.getBounds())) {
                    for (int k = 0; k < this.level.poles.length; ++k) {
                        if (this.level.poles[k].isActive()) {
                            if (intersects(hitBox3, this.level.poles[k].getBounds())) {
                                // While in state 0, touching a pole snaps the hero's x to the
                                // pole's x.
                                if (hero.actionIndex == 0) {
                                    hero.posX = this.level.poles[k].posX;
                                }
                                // In state 6 the pole scores 10 if boosted or 5 if not, spawns a
                                // score effect at the view's vertical middle when an effect
                                // slot is free, and returns the hero to state 0.
                                if (hero.actionIndex == 6) {
                                    if (hero.showBar) {
                                        final Level level = this.level;
                                        level.currentScore += 10;
                                        final int freeSlot;
                                        if (-1 != (freeSlot = GameScreen.findFreeSlot(this.level.effects))) {
                                            this.level.effects[freeSlot].spawn(10, hero.posX, this.level.cameraY + (this.level.screenWidth >> 1), 10);
                                        }
                                    }
                                    else {
                                        final Level level2 = this.level;
                                        level2.currentScore += 5;
                                        final int freeSlot2;
                                        if (-1 != (freeSlot2 = GameScreen.findFreeSlot(this.level.effects))) {
                                            this.level.effects[freeSlot2].spawn(10, hero.posX, this.level.cameraY + (this.level.screenWidth >> 1), 5);
                                        }
                                    }
                                    hero.changeState(0);
                                }
                            }
                            else if (hero.actionIndex == 1) {
                                // In state 1, with no overlap, falling below the pole's bottom
                                // edge fails the level.
                                if (hero.posY > this.level.poles[k].height + this.level.poles[k].posY) {
                                    this.level.endGame();
                                }
                            }
                        }
                    }
                }
                final int[] hitBox4;
                // A hero in state 4 does not hit monster parts.
                if (null != (hitBox4 = hero.getBounds()) && hero.isActive() && 4 != hero.actionIndex) {
                    for (int l = 0; l < this.level.enemies.length; ++l) {
                        if (this.level.enemies[l].isActive()) {
                            for (int n = 0; n < this.level.enemies[l].subSprites.length; ++n) {
                                if (this.level.enemies[l].subSprites[n].isActive()) {
                                    if (intersects(hitBox4, this.level.enemies[l].subSprites[n].getBounds())) {
                                        // Each vulnerable part the hero touches takes one hit and
                                        // puts its monster into state 3.
                                        this.level.enemies[l].subSprites[n].setAction(1);
                                        this.level.enemies[l].changeState(3);
                                        // A part of kind 3 also boosts the hero, counts as
                                        // collected, resets resumeX to startX, spawns effects and
                                        // plays sound 3.
                                        if (3 == this.level.enemies[l].subSprites[n].variant) {
                                            hero.showBar = true;
                                            final Level level3 = this.level;
                                            ++level3.bonusCount;
                                            hero.barValue = hero.barMax;
                                            final int freeSlot3;
                                            if (-1 != (freeSlot3 = GameScreen.findFreeSlot(this.level.effects))) {
                                                this.level.effects[freeSlot3].spawn(0, 9);
                                            }
                                            hero.effect.spawn(0, 2, 0, 0, hero.posX, hero.posY);
                                            final int freeSlot4;
                                            if (-1 != (freeSlot4 = GameScreen.findFreeSlot(this.level.effects))) {
                                                this.level.effects[freeSlot4].spawn(freeSlot4, 3, 0, 0, hero.posX, hero.posY);
                                            }
                                            GameScreen.player.playOnce(3, 1);
                                        }
                                        // A kind 3 part scores 10 and any other part scores 5,
                                        // each with a matching score effect when a slot is free.
                                        if (3 != this.level.enemies[l].subSprites[n].variant) {
                                            final Level level4 = this.level;
                                            level4.currentScore += 5;
                                            final int n2;
                                            if (-1 != (n2 = GameScreen.findFreeSlot(this.level.effects))) {
                                                this.level.effects[n2].spawn(10, hero.posX, this.level.cameraY + (this.level.screenWidth >> 1), 5);
                                            }
                                        }
                                        else {
                                            final Level level5 = this.level;
                                            level5.currentScore += 10;
                                            final int n3;
                                            if (-1 != (n3 = GameScreen.findFreeSlot(this.level.effects))) {
                                                this.level.effects[n3].spawn(10, hero.posX, this.level.cameraY + (this.level.screenWidth >> 1), 10);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if (entity instanceof Monster) {
                final Monster monster = (Monster)entity;
                monster.getBounds();
                monster.getHitBox();
            }
        }
        catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }
    
    private static boolean intersects(final int[] array, final int[] array2) {
        // Boxes are x, y, width, height. Edges are inclusive, so boxes that only touch still count
        // as hits; a null box never intersects.
        return null != array && null != array2 && array[0] <= array2[0] + array2[2] && array[0] + array[2] >= array2[0] && array[1] <= array2[1] + array2[3] && array[1] + array[3] >= array2[1];
    }
}
