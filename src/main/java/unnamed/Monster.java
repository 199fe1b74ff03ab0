package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Entity {
	static int counter;
	static int[][] enemyData;
	private int timer;
	private int animTick = 0;
	SubSprite[] subSprites;

	public Monster(Level level) {
		super(level);
		this.subSprites = new SubSprite[2];
		this.phase = -1;
		this.state = 4;

		for (int i = 0; i < this.subSprites.length; ++i) {
			this.subSprites[i] = new SubSprite(level);
		}

	}

	public final void reset(int id, int type, int x, int y, int hitWidth,
			int hitHeight, int drawOffsetX, int moveType, int spriteId) {
		this.id = id;
		this.type = type;
		this.x = x;
		this.y = y;
		this.hitWidth = hitWidth;
		this.hitHeight = hitHeight;
		this.speed = 1;
		this.moveType = moveType;
		this.animTick = 0;
		this.timer = 100;
		this.active = true;
		this.phase = 0;
		this.setVelocity(0, 0);
		this.changeState(0);
		// Sub-sprite 0 is always started above the monster; sub-sprite 1 starts below it on about
		// one reset in five.
		this.subSprites[0].start(id, GameUtil.randomInt(2), x + 5, y - hitHeight, 20,
				26);
		if (GameUtil.randomInt(10) < 2) {
			this.subSprites[1].start(id, 3, x + 5, y + 29, 19, 29);
		}
	}

	public final void changeState(int newState) {
		if (newState != this.state && stateLimits[newState] >= 0) {
			boolean isValid = true;
			this.changed = false;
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
				this.setVelocity(0, 10);

				for (id = 0; id < this.subSprites.length; ++id) {
					if (this.subSprites[id].isActive()) {
						this.subSprites[id].loadImages();
					}
				}

				id = this.id;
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
				this.stateTimer = 0;
				this.state = newState;
			}

		}
	}

	public final void render(Graphics graphics) {
		this.drawBody(graphics);

		for (int i = 0; i < this.subSprites.length; ++i) {
			if (this.subSprites[i].isActive()) {
				this.subSprites[i].render(graphics);
			}
		}

		graphics.setClip(0, 0, this.level.width, this.level.height);
		graphics.setColor(0);
	}

	public final void update() {

		// Every hit zeroes velocity and pushes the monster back by the knockback value; only hit
		// type 0 changes state.
		if (this.pendingHit != null) {
			int knockback = this.pendingHit[3];
			int hitType = this.pendingHit[4];
			this.setVelocity(0, 0);
			// Draws a random number and discards it, which still advances the shared random
			// sequence.
			GameUtil.randomInt(100);
			this.moveX(-knockback);

			switch (hitType) {
			case 0:
				if (this.hp <= 0) {
					this.changeState(4);
				} else {
					this.changeState(2);
				}
			}

			this.pendingHit = null;
		}

		switch (this.state) {
		case 0:
			if (this.animEnded()) {
				this.stateTimer = 0;
			}
			break;
		case 1:
			this.move();
			if (this.animEnded()) {
				this.stateTimer = 0;
			}
			break;
		case 2:
			if (this.animEnded()) {
				this.changeState(0);
			}
			break;
		case 3:
			this.move();
			break;
		case 4:
			if (this.animEnded()) {
				this.onDeath();
				this.level.screen.soundOn = false;
			}
			break;
		case 7:
			if (this.animEnded()) {
				this.changeState(0);
			}
			break;
		case 8:
			if (this.animEnded()) {
				this.changeState(0);
			}
		}

		if (this.state != 4) {
			switch (this.moveType) {
			// Moves down for ticks 0 to 24 and up for ticks 25 to 50, a cycle of 51 frames; both
			// halves travel 2 pixels per frame.
			case 1:
				// patrol up and down
				++this.animTick;
				if (this.animTick > 50) {
					this.animTick = 0;
				}

				if (this.animTick < 25) {
					this.setVelocity(0, 2);
					// Ignored when the monster is already in state 1, so only the velocity changes
					// each frame.
					this.changeState(1);

					for (int i = 0; i < this.subSprites.length; ++i) {
						if (this.subSprites[i].isActive()) {
							this.subSprites[i].changeState(2);
						}
					}
				} else {
					this.setVelocity(0, -2);
					this.changeState(1);

					for (int i = 0; i < this.subSprites.length; ++i) {
						if (this.subSprites[i].isActive()) {
							this.subSprites[i].changeState(2);
						}
					}
				}

				// Keeps the sub-sprites pinned to the same offsets that reset used, 5 to the right
				// and above or 29 below.
				for (int i = 0; i < this.subSprites.length; ++i) {
					if (i == 0) {
						this.subSprites[0].x = this.x + 5;
						this.subSprites[0].y = this.y - this.hitHeight;
					} else {
						this.subSprites[1].x = this.x + 5;
						this.subSprites[1].y = this.y + 29;
					}
				}
				break;
			default:
				break;
			}
		}

		this.level.board.addEntity(this);
		// The timer counts down from 100 and stops at zero.
		if (this.timer > 0) {
			--this.timer;
		}

	}

	public final void move() {
		this.x += this.dx;
		this.y += this.dy;
	}

	public static void initTables() {
		// Eight entries are counted, while each table holds more rows of eight values.
		counter = 8;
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

		// This table matches the first except that the seventh value in some rows is 1 instead of
		// 0. It has one row fewer.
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
		enemyData = new int[][] { baseData, patternData };
	}
}
