/*
 * Runs an enemy with the same state-machine pattern as the hero, plus up to two attached Actor
 * sprites that follow it. reset places the enemy, enters state 0 and spawns the sub-sprites.
 * update applies a pending hit, advances the state, lets moveType 1 bob the enemy vertically,
 * passes it to the event handler and counts its timer down. initTables fills the static per-enemy
 * tables that enemyData and enemyStride expose.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Entity {
	static int enemyStride;
	static int[][] enemyData;
	private int timer;
	private int animTick = 0;
	int moveType;
	Actor[] subSprites;

	public Monster(Level level) {
		super(level);
		// Both sub-sprites are created once here and reused by later reset calls through spawn.
		this.subSprites = new Actor[2];
		this.action = -1;
		this.actionIndex = 4;

		for (int i = 0; i < this.subSprites.length; ++i) {
			this.subSprites[i] = new Actor(level);
		}

	}

	public final void reset(int id, int type, int x, int y, int hitWidth,
			int hitHeight, int drawOffsetX, int moveType, int spriteId) {
		this.typeId = id;
		this.variant = type;
		this.posX = x;
		this.posY = y;
		this.width = hitWidth;
		this.height = hitHeight;
		this.direction = 1;
		this.moveType = moveType;
		this.animTick = 0;
		// Counts down by one in each update and stops at 0.
		this.timer = 100;
		this.shown = true;
		this.action = 0;
		this.setVelocity(0, 0);
		this.changeState(0);
		// Sub-sprite 0 is placed 5 to the right and one hit-height above the enemy, with a variant
		// from GameUtil.randomInt(2). Sub-sprite 1 is spawned below only when
		// GameUtil.randomInt(10) is under 2.
		this.subSprites[0].spawn(id, GameUtil.randomInt(2), x + 5, y - hitHeight, 20,
				26);
		if (GameUtil.randomInt(10) < 2) {
			this.subSprites[1].spawn(id, 3, x + 5, y + 29, 19, 29);
		}
	}

	public final void changeState(int newState) {
		// Repeated or table-disabled states are ignored, exactly as in Hero.changeState.
		if (newState != this.actionIndex && sequenceIndex[newState] >= 0) {
			boolean isValid = true;
			this.animDone = false;
			int id;
			switch (newState) {
			case 0:
			case 1:
				this.setVelocity(0, 0);
				break;
			case 2:
			case 7:
			case 8:
				break;
			case 3:
				// The knock-down starts moving downward; state 3 in update keeps applying this
				// velocity with no exit of its own.
				this.setVelocity(0, 10);

				for (id = 0; id < this.subSprites.length; ++id) {
					if (this.subSprites[id].isActive()) {
						this.subSprites[id].loadImages();
					}
				}

				id = this.typeId;
				System.out.println("enemy<" + id + "> KNOCK_DOWN");
				break;
			case 4:
				for (id = 0; id < this.subSprites.length; ++id) {
					if (this.subSprites[id].isActive()) {
						this.subSprites[id].loadImages();
					}
				}
				break;
			default:
				isValid = false;
				System.out.println("No such Action!!   :" + newState);
			}

			if (isValid) {
				this.frame = 0;
				this.actionIndex = newState;
			}

		}
	}

	public final void render(Graphics graphics) {
		this.drawFrame(graphics);

		for (int i = 0; i < this.subSprites.length; ++i) {
			if (this.subSprites[i].isActive()) {
				this.subSprites[i].paint(graphics);
			}
		}

		graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
		graphics.setColor(0);
	}

	public final void update() {

		// Unlike the hero, the enemy takes hits in any state, including while already hurt. Its
		// velocity is zeroed before the knockback.
		if (this.pendingHit != null) {
			int knockback = this.pendingHit[3];
			int hitType = this.pendingHit[4];
			this.setVelocity(0, 0);
			GameUtil.randomInt(100);
			this.moveX(-knockback);

			switch (hitType) {
			case 0:
				if (this.health <= 0) {
					this.changeState(4);
				} else {
					this.changeState(2);
				}
			}

			this.pendingHit = null;
		}

		switch (this.actionIndex) {
		case 0:
			if (this.consumeFrameEnd()) {
				this.frame = 0;
			}
			break;
		case 1:
			this.move();
			if (this.consumeFrameEnd()) {
				this.frame = 0;
			}
			break;
		case 2:
			if (this.consumeFrameEnd()) {
				this.changeState(0);
			}
			break;
		case 3:
			this.move();
			break;
		case 4:
			if (this.consumeFrameEnd()) {
				// When the death animation ends, the enemy is reset and soundOn is cleared on the
				// canvas.
				this.reset();
				this.game.canvas.soundOn = false;
			}
			break;
		case 7:
			if (this.consumeFrameEnd()) {
				this.changeState(0);
			}
			break;
		case 8:
			if (this.consumeFrameEnd()) {
				this.changeState(0);
			}
		}

		if (this.actionIndex != 4) {
			// moveType 1 requests state 1 every tick, so for a patrolling enemy any state except
			// death gives way to the walk loop on the next update.
			switch (this.moveType) {
			case 1:
				// patrol up and down
				++this.animTick;
				// animTick cycles 1…50 then 0. Values below 25 move down by 2 and the rest move up
				// by 2: 24 ticks down, then 26 up on the first cycle, then 25 down after that.
				if (this.animTick > 50) {
					this.animTick = 0;
				}

				if (this.animTick < 25) {
					this.setVelocity(0, 2);
					this.changeState(1);

					for (int i = 0; i < this.subSprites.length; ++i) {
						if (this.subSprites[i].isActive()) {
							this.subSprites[i].setAction(2);
						}
					}
				} else {
					this.setVelocity(0, -2);
					this.changeState(1);

					for (int i = 0; i < this.subSprites.length; ++i) {
						if (this.subSprites[i].isActive()) {
							this.subSprites[i].setAction(2);
						}
					}
				}

				// Both slots are repositioned every tick, even when inactive, so a sub-sprite
				// keeps the offsets it was spawned with.
				for (int i = 0; i < this.subSprites.length; ++i) {
					if (i == 0) {
						this.subSprites[0].posX = this.posX + 5;
						this.subSprites[0].posY = this.posY - this.height;
					} else {
						this.subSprites[1].posX = this.posX + 5;
						this.subSprites[1].posY = this.posY + 29;
					}
				}
				break;
			default:
				break;
			}
		}

		this.game.events.handleEvent(this);
		if (this.timer > 0) {
			--this.timer;
		}

	}

	/**
	 * Adds the velocity straight to the position, with none of the processing the hero gets from
	 * updatePosition.
	 */
	public final void move() {
		this.posX += this.dx;
		this.posY += this.dy;
	}

	public static void initTables() {
		// Each row of both tables is eight values long.
		enemyStride = 8;
		int[] baseData = { 0, 1, 116, 87,  1, 0, 0, 10,
				1, 1, 147, 252, 1, 0, 0, 10,
				2, 1, 155, 329, 1, 0, 0, 10,
				3, 1, 111, 436, 1, 0, 0, 10,
				3, 1, 61, 538,  1, 0, 0, 10,
				3, 1, 61, 634,  1, 0, 0, 10,
				3, 1, 144, 736, 1, 0, 0, 10,
				3, 1, 63, 864,  1, 0, 0, 10,
				3, 1, 160, 987, 1, 0, 0, 10,
				3, 1, 160, 987, 1, 0, 0, 10,
				3, 1, 160, 987, 1, 0, 0, 10,
				3, 1, 160, 987, 1, 0, 0, 10,
				3, 1, 160, 987, 1, 0, 0, 10,
				3, 1, 160, 987, 1, 0, 0, 10,
				3, 1, 160, 987, 1, 0, 0, 10,
				3, 1, 160, 987, 1, 0, 0, 10 };

		// Matches baseData apart from column 6, which is 1 in rows 2, 6, 10 and 12. It has 15 rows
		// against baseData's 16.
		int[] patternData = { 0, 1, 116, 87,  1, 0, 0, 10,
				1, 1, 147, 252, 1, 0, 0, 10,
				2, 1, 155, 329, 1, 0, 1, 10,
				3, 1, 111, 436, 1, 0, 0, 10,
				3, 1, 61, 538,  1, 0, 0, 10,
				3, 1, 61, 634,  1, 0, 0, 10,
				3, 1, 144, 736, 1, 0, 1, 10,
				3, 1, 63, 864,  1, 0, 0, 10,
				3, 1, 160, 987, 1, 0, 0, 10,
				3, 1, 160, 987, 1, 0, 0, 10,
				3, 1, 160, 987, 1, 0, 1, 10,
				3, 1, 160, 987, 1, 0, 0, 10,
				3, 1, 160, 987, 1, 0, 1, 10,
				3, 1, 160, 987, 1, 0, 0, 10,
				3, 1, 160, 987, 1, 0, 0, 10 };
		// enemyData[0] is the base table and enemyData[1] is the variant with those column-6
		// differences.
		enemyData = new int[][] { baseData, patternData };
	}
}
