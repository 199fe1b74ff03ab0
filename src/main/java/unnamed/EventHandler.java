/*
 * Resolves collisions for one entity per call, reading and changing the shared Level it was built
 * with: its enemies, poles, effects, score and bonus count. For a Hero, handleEvent works through
 * its checks in a fixed order: body contact with enemies, then pole landing and falling, then
 * popping enemy parts for score and boost. Each check fetches the hero's bounds again, so later
 * checks see any position or state changes made by earlier ones. Any RuntimeException is printed
 * and ends the call, but changes already made in that call stay applied.
 */
package unnamed;

public final class EventHandler
{
    /**
     * Read on every call rather than copied, so the arrays and counters seen here are whatever the
     * level holds at that moment.
     */
    private Level level;
    
    public EventHandler(final Level level) {
        this.level = level;
    }
    
    /**
     * Skips the hero checks whenever getBounds returns null. The enemy, pole and sub-sprite arrays
     * are walked in index order, so when several objects overlap the hero at once, each one is
     * handled in turn within a single call.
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
                                final int[] enemyBox = this.level.enemies[i].getBounds();
                                // The outcome of body contact depends on showBar. Example: a
                                // boosted hero touching an active enemy sends that enemy to state
                                // 4. An unboosted hero is sent to state 4 itself.
                                if (intersects(hitBox, enemyBox)) {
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
                final int[] landingBox;
                // The x snap in state 0 runs before the state-6 check. The no-overlap fall test in
                // state 1 runs for every active pole, so falling below any one of them ends the
                // game.
                if (null != (landingBox = hero.getBounds())) {
                    for (int k = 0; k < this.level.poles.length; ++k) {
                        if (this.level.poles[k].isActive()) {
                            if (intersects(landingBox, this.level.poles[k].getBounds())) {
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
                                        this.level.currentScore += 10;
                                        final int scoreSlot;
                                        // findFreeSlot returns -1 when every effect slot is busy.
                                        // The score is still added; only the floating number is
                                        // skipped.
                                        if (-1 != (scoreSlot = GameScreen.findFreeSlot(this.level.effects))) {
                                            this.level.effects[scoreSlot].spawn(10, hero.posX, this.level.cameraY + (this.level.screenWidth >> 1), 10);
                                        }
                                    }
                                    else {
                                        this.level.currentScore += 5;
                                        final int scoreSlot;
                                        if (-1 != (scoreSlot = GameScreen.findFreeSlot(this.level.effects))) {
                                            this.level.effects[scoreSlot].spawn(10, hero.posX, this.level.cameraY + (this.level.screenWidth >> 1), 5);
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
                final int[] popBox;
                // A hero in state 4 does not hit monster parts.
                if (null != (popBox = hero.getBounds()) && hero.isActive() && 4 != hero.actionIndex) {
                    for (int l = 0; l < this.level.enemies.length; ++l) {
                        if (this.level.enemies[l].isActive()) {
                            for (int n = 0; n < this.level.enemies[l].subSprites.length; ++n) {
                                if (this.level.enemies[l].subSprites[n].isActive()) {
                                    if (intersects(popBox, this.level.enemies[l].subSprites[n].getBounds())) {
                                        this.level.enemies[l].subSprites[n].setAction(1);
                                        // The touched part goes to action 1 and its owning enemy
                                        // to state 3, whatever the part's kind.
                                        this.level.enemies[l].changeState(3);
                                        // A part of kind 3 also boosts the hero, counts as
                                        // collected, refills the boost bar, spawns effects and
                                        // plays sound 3.
                                        if (3 == this.level.enemies[l].subSprites[n].variant) {
                                            hero.showBar = true;
                                            ++this.level.bonusCount;
                                            // The boost bar is refilled to full each time a kind-3
                                            // part is taken, even if the hero was already boosted.
                                            hero.barValue = hero.barMax;
                                            final int flashSlot;
                                            if (-1 != (flashSlot = GameScreen.findFreeSlot(this.level.effects))) {
                                                this.level.effects[flashSlot].spawn(0, 9);
                                            }
                                            hero.effect.spawn(0, 2, 0, 0, hero.posX, hero.posY);
                                            final int effectSlot;
                                            if (-1 != (effectSlot = GameScreen.findFreeSlot(this.level.effects))) {
                                                this.level.effects[effectSlot].spawn(effectSlot, 3, 0, 0, hero.posX, hero.posY);
                                            }
                                            GameScreen.player.playOnce(3, 1);
                                        }
                                        // Scoring for a popped part depends only on its kind.
                                        // Example: a kind-3 part adds 10 and raises bonusCount by
                                        // 1. Any other kind adds 5 with no bonus.
                                        if (3 != this.level.enemies[l].subSprites[n].variant) {
                                            this.level.currentScore += 5;
                                            final int scoreSlot;
                                            if (-1 != (scoreSlot = GameScreen.findFreeSlot(this.level.effects))) {
                                                this.level.effects[scoreSlot].spawn(10, hero.posX, this.level.cameraY + (this.level.screenWidth >> 1), 5);
                                            }
                                        }
                                        else {
                                            this.level.currentScore += 10;
                                            final int scoreSlot;
                                            if (-1 != (scoreSlot = GameScreen.findFreeSlot(this.level.effects))) {
                                                this.level.effects[scoreSlot].spawn(10, hero.posX, this.level.cameraY + (this.level.screenWidth >> 1), 10);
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
            // Swallowing the exception keeps the caller's loop running. A failure partway through
            // a pass leaves earlier score and state changes in place, and the checks after it are
            // not run.
            ex.printStackTrace();
        }
    }
    
    /**
     * Each box is x, y, width, height. Edges that only touch count as overlap because the
     * comparisons use <= and >=. Example: a=[0,0,10,10] and b=[10,5,4,4] give 0<=14, 10>=10, 0<=9
     * and 10>=5, so the result is true. A null box on either side gives false.
     */
    private static boolean intersects(final int[] a, final int[] b) {
        return null != a && null != b && a[0] <= b[0] + b[2] && a[0] + a[2] >= b[0] && a[1] <= b[1] + b[3] && a[1] + a[3] >= b[1];
    }
}
