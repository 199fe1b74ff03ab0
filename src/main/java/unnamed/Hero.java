package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hero extends Entity {
	static int frameCounter;
	static short[] spawnTable;

	public Hero(Level level) {
		super(level);
		phase = -1;
		state = 4;
	}

	public final void start(int type, int x, int y, int drawOffsetX, int drawOffsetY) {
		this.phase = 0;
		this.type = type;
		this.x = x;
		this.y = y;
		this.hitWidth = drawOffsetX;
		this.hitHeight = drawOffsetY;
		this.speed = 1;
		this.gravity = 1;
		this.flipped = false;
		this.maxHp = 100;
		this.startHp = this.maxHp;
		this.active = true;
		this.changeState(0);
	}

	public final void changeState(int newState) {
		// A state is entered only if it differs from the current one and its stateLimits entry is
		// not negative; re-requesting the current state does nothing.
		if (newState != this.state && stateLimits[newState] >= 0) {
			boolean isValid = true;
			this.changed = false;

			switch (newState) {
			case 0:
				level.score++;
				this.setVelocity(0, 0);
				break;
			case 1:
				if (level.score > 100) {
					this.setVelocity(0, 20);
				} else if (level.score > 50) {
					this.setVelocity(0, 15);
				} else {
					this.setVelocity(0, 10);
				}
				break;
			case 2:
			case 6:
			case 7:
			case 8:
				break;
			case 3:
				if (this.fallSpeed == 0) {
					this.fallSpeed = 2;
				}
				this.setVelocity(this.dx, this.dy);
				break;
			case 4:
				int slot;
				if ((slot = GameScreen.findFreeSlot(level.slots)) != -1) {
					level.slots[slot].start(slot, 1, 0, 0, this.x, this.y);
				}
				System.out.println("HERO DEAD!!!!!!!!!");
				break;
			case 5:
				level.deaths++;
				this.fallSpeed = 2;
				int fallDist = 0;
				int speed = this.fallSpeed;
				int duration = 80;

				// Accumulates fall distance in steps of fallSpeed until the running sum reaches
				// 80; with fallSpeed 2 the sums go 2, 4, 6, ... and stop once i passes 80, so the
				// launch speed is set by that loop.
				for (int i = 0; i < duration; i += fallDist) {
					fallDist += speed;
				}

				// Launches up with the computed speed so that the per-frame gravity in state 5
				// later pulls the hero back down.
				this.setVelocity(12, -fallDist);
				GameScreen.player.setAnimation(2, 1);
				break;
			default:
				isValid = false;
				System.out.println("No such Action!!   :" + newState);
			}

			// Unknown states leave state and stateTimer untouched.
			if (isValid) {
				this.stateTimer = 0;
				this.state = newState;
			}

		}
	}

	public final void update() {
		// A hit is ignored while already in state 2, but stays pending until that state ends.
		if (this.pendingHit != null && this.state != 2) {
			int x = this.pendingHit[3];
			int hitType = this.pendingHit[4];
			this.moveX(-(x + GameUtil.randomInt(3)));

			switch (hitType) {
			case 0:
				if (this.hp <= 0) {
					this.changeState(4);
				} else {
					this.changeState(2);
				}
				break;
			default:
				break;
			}

			this.pendingHit = null;
		}

		// scroll the view so that the hero stays on screen
		int moveX = 0;
		int moveY = 0;
		int maxBoostX = 30;
		int maxBoostY = 6;
		int screenWidth = this.level.width;
		int screenHeight = this.level.height;
		// Despite the name, this is cameraX plus the full level width, not half of it.
		int cameraCenterX = this.level.cameraX + screenWidth;
		int cameraTop = this.level.cameraY;

		int x = this.x;
		int y = this.y;
		int nextX = this.x + this.dx;
		int nextY = this.y + this.dy;

		if (this.dx != 0) {
			// When moving, the extra scroll is one less than the speed, so the camera trails the
			// hero by a pixel per frame.
			maxBoostX = Math.abs(this.dx) - 1;
		}
		if (this.dy != 0) {
			maxBoostY = Math.abs(this.dy) - 1;
		}

		if (this.dy == 0) {
			// Scrolls down only when the hero stands below three quarters of the view height; the
			// first test is implied by the second.
			if (y - cameraTop >= screenHeight >> 2 && y - cameraTop > (screenHeight >> 3) * 6) {
				moveY += maxBoostY;
			}
		} else if (this.dy < 0) {
			// Scrolls up with the hero once the next position would enter the top quarter of the
			// view.
			if (nextY - cameraTop < screenHeight >> 2) {
				moveY += this.dy;
			}
		}

		else if (this.dy > 0) {
			// Scrolls down with the hero once the next position would pass seven eighths of the
			// view height.
			if (nextY - cameraTop > (screenHeight >> 3) * 7) {
				moveY += this.dy;
			}
		}

		if (this.dx == 0) {
			if (Math.abs(x - cameraCenterX) < (screenWidth >> 2) * 3) {
				moveX += maxBoostX;
			}
		} else {
			if ((Math.abs(x - cameraCenterX)) < screenWidth >> 1) {
				moveX += maxBoostX;
			}
			if ((Math.abs(nextX - cameraCenterX)) < screenWidth >> 1) {
				moveX += this.dx;
			}
		}

		this.level.scrollBy(moveX, moveY);
		switch (this.state) {
		case 0:
			if (this.animEnded()) {
				this.changeState(1);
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
		case 4:
			if (this.animEnded()) {
				this.onDeath();
				this.level.endLevel();
			}
			break;
		case 5:
			this.setVelocity(this.dx, this.dy + this.fallSpeed);
			this.move();
			if (this.animEnded()) {
				this.changeState(6);
			}
			break;
		case 6:
			this.setVelocity(this.dx, this.dy + this.fallSpeed);
			this.move();
			break;
		case 7:
			if (this.animEnded()) {
				this.changeState(0);
			}
			break;
		default:
			break;
		}

		this.sprite.x = this.x;
		// The sprite is drawn hitHeight below the hero's y.
		this.sprite.y = this.y + this.hitHeight;
		this.level.board.addEntity(this);
	}

	public final void render(Graphics graphics) {
		if (this.sprite.isVisible()) {
			this.sprite.render(graphics);
		}

		drawBody(graphics);
		graphics.setClip(0, 0, this.level.width, this.level.height);
	}
}
