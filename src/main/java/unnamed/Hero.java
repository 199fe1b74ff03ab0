/*
 * Runs the player character as a numbered state machine on top of Entity. changeState enters a
 * state and applies its one-time effects: velocity, the shared spawnLevel and difficulty counters,
 * a death effect and a sound. Each tick, update applies any pending hit, scrolls the camera to
 * follow the hero, runs the current state's logic, pins the effect sprite to the hero and passes
 * the hero to the event handler. start must run before the first update, because it sets the
 * position, size and health bar and enters state 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hero extends Entity {
	static int spawnStride;
	static short[] spawnTable;
	int fallSpeed;

	public Hero(Level level) {
		super(level);
		action = -1;
		// Starting at 4 rather than 0 makes the changeState(0) in start count as a change;
		// otherwise it would be ignored as a repeat.
		actionIndex = 4;
	}

	public final void start(int type, int x, int y, int width, int height) {
		this.action = 0;
		this.variant = type;
		this.posX = x;
		this.posY = y;
		this.width = width;
		this.height = height;
		this.direction = 1;
		this.facing = 1;
		this.showBar = false;
		this.barMax = 100;
		this.barValue = this.barMax;
		this.shown = true;
		this.changeState(0);
	}

	public final void changeState(int newState) {
		// A state is entered only if it differs from the current one and its sequenceIndex entry is
		// not negative; re-requesting the current state does nothing.
		if (newState != this.actionIndex && sequenceIndex[newState] >= 0) {
			boolean isValid = true;
			this.animDone = false;

			switch (newState) {
			case 0:
				// Each entry to state 0 raises spawnLevel, and state 1 reads it to pick its speed:
				// above 100 gives 20, above 50 gives 15, anything else gives 10.
				game.spawnLevel++;
				this.setVelocity(0, 0);
				break;
			case 1:
				if (game.spawnLevel > 100) {
					this.setVelocity(0, 20);
				} else if (game.spawnLevel > 50) {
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
				// A fallSpeed left over from an earlier fall is kept; 2 is used only when none is
				// set.
				if (this.fallSpeed == 0) {
					this.fallSpeed = 2;
				}
				this.setVelocity(this.dx, this.dy);
				break;
			case 4:
				int slot;
				if ((slot = GameScreen.findFreeSlot(game.effects)) != -1) {
					game.effects[slot].spawn(slot, 1, 0, 0, this.posX, this.posY);
				}
				System.out.println("HERO DEAD!!!!!!!!!");
				break;
			case 5:
				game.difficulty++;
				this.fallSpeed = 2;
				int fallDist = 0;
				int duration = 80;

				// Finds the upward speed whose rise covers 80 units. With fallSpeed 2, fallDist
				// grows 2, 4, … 18 while i runs through 2, 6, 12, 20, 30, 42, 56, 72, 90, so the
				// launch velocity is (12, -18). States 5 and 6 then add 2 to dy each tick.
				for (int i = 0; i < duration; i += fallDist) {
					fallDist += this.fallSpeed;
				}

				this.setVelocity(12, -fallDist);
				GameScreen.player.playOnce(2, 1);
				break;
			default:
				isValid = false;
				System.out.println("No such Action!!   :" + newState);
			}

			// Unknown states leave actionIndex and frame untouched.
			if (isValid) {
				this.frame = 0;
				this.actionIndex = newState;
			}

		}
	}

	public final void update() {
		// A hit that arrives during state 2 stays pending and is applied once the hero leaves that
		// state.
		if (this.pendingHit != null && this.actionIndex != 2) {
			int knockback = this.pendingHit[3];
			int hitType = this.pendingHit[4];
			this.moveX(-(knockback + GameUtil.randomInt(3)));

			// Only hit type 0 changes state: dead at zero health, otherwise hurt. Any other type
			// only knocks the hero back.
			switch (hitType) {
			case 0:
				if (this.health <= 0) {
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
		int screenWidth = this.game.screenWidth;
		int screenHeight = this.game.screenHeight;
		// The right edge of the view.
		int cameraRight = this.game.cameraX + screenWidth;
		int cameraTop = this.game.cameraY;

		int x = this.posX;
		int y = this.posY;
		int nextX = this.posX + this.dx;
		int nextY = this.posY + this.dy;

		if (this.dx != 0) {
			// While the hero moves, each camera boost is one less than its speed on that axis.
			// When still, the defaults of 30 and 6 apply.
			maxBoostX = Math.abs(this.dx) - 1;
		}
		if (this.dy != 0) {
			maxBoostY = Math.abs(this.dy) - 1;
		}

		if (this.dy == 0) {
			// With screenHeight 320, the second test needs the hero more than 240 below the camera
			// top, which also passes the 80 test. The camera then drops by maxBoostY.
			if (y - cameraTop >= screenHeight >> 2 && y - cameraTop > (screenHeight >> 3) * 6) {
				moveY += maxBoostY;
			}
		} else if (this.dy < 0) {
			if (nextY - cameraTop < screenHeight >> 2) {
				moveY += this.dy;
			}
		}

		else if (this.dy > 0) {
			if (nextY - cameraTop > (screenHeight >> 3) * 7) {
				moveY += this.dy;
			}
		}

		if (this.dx == 0) {
			// Distance is measured to the view's right edge. With screenWidth 240, a standing hero
			// within 180 of it makes the camera move right by maxBoostX.
			if (Math.abs(x - cameraRight) < (screenWidth >> 2) * 3) {
				moveX += maxBoostX;
			}
		} else {
			if ((Math.abs(x - cameraRight)) < screenWidth >> 1) {
				moveX += maxBoostX;
			}
			if ((Math.abs(nextX - cameraRight)) < screenWidth >> 1) {
				moveX += this.dx;
			}
		}

		this.game.moveCamera(moveX, moveY);
		switch (this.actionIndex) {
		case 0:
			if (this.consumeFrameEnd()) {
				this.changeState(1);
			}
			break;
		case 1:
			this.updatePosition();
			if (this.consumeFrameEnd()) {
				this.frame = 0;
			}
			break;
		case 2:
			if (this.consumeFrameEnd()) {
				this.changeState(0);
			}
			break;
		// At the end of the death animation the hero is reset and the game is ended. No other
		// state ends the game.
		case 4:
			if (this.consumeFrameEnd()) {
				this.reset();
				this.game.endGame();
			}
			break;
		case 5:
			this.setVelocity(this.dx, this.dy + this.fallSpeed);
			this.updatePosition();
			if (this.consumeFrameEnd()) {
				this.changeState(6);
			}
			break;
		case 6:
			this.setVelocity(this.dx, this.dy + this.fallSpeed);
			this.updatePosition();
			break;
		case 7:
			if (this.consumeFrameEnd()) {
				this.changeState(0);
			}
			break;
		default:
			break;
		}

		this.effect.posX = this.posX;
		// The sprite is drawn height below the hero's y.
		this.effect.posY = this.posY + this.height;
		this.game.events.handleEvent(this);
	}

	public final void render(Graphics graphics) {
		if (this.effect.isActive()) {
			this.effect.render(graphics);
		}

		drawFrame(graphics);
		// Restores the full-screen clip, so whatever clip drawing the frame left does not limit
		// what is drawn next.
		graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
	}
}
