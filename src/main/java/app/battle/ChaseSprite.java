/*
 * Moves a combat sprite that first flies out from its spawn point in one of eight directions and
 * then homes in on Global.walkHero. It holds one reward, a heal percent, mana percent, money
 * amount or experience amount, picked by its type. The constructor sets the launch velocity from
 * the direction, and setDropValue fills the reward field. move is called once per step to change
 * the position, and draw renders the loaded animation using the type as the action index.
 */
package app.battle;

import framework.Global;
import framework.animation.Animation2;
import framework.util.Utils;

import javax.microedition.lcdui.Graphics;

public final class ChaseSprite extends CombatSprite {
	public int spriteType = -1;
	private int[] velocity2 = new int[2];
	private int baseSpeed = 2;
	private int chaseSpeed = 2;
	private int direction3 = 0;
	private int stepCount = 0;
	private int maxSteps = 9;
	private int[] facing = new int[2];
	private int healPercent = 0;
	private int manaPercent = 0;
	private int moneyAmount = 0;
	private int expAmount = 0;
	/**
	 * Homing step: [0] and [1] are the x and y deltas per unit of stepCount, and [2] is set to 1
	 * once the sprite sits exactly on the hero.
	 */
	private int[] chaseDelta = new int[3];
	// Unit vectors for the eight directions in 16.16 fixed point
	public static final int[][] DIR_TABLE = new int[][]{
		{65536, 0}, {46341, 46341}, {0, 65536}, {-46341, 46341},
		{-65536, 0}, {-46341, -46341}, {0, -65536}, {46341, -46341}
       };

	public ChaseSprite(final int type, final int x, final int y, final int direction) {
		this.spriteType = type;
		this.init();
		this.direction3 = direction;
		// Directions 0 to 3 are right, up, left and down, with negative y pointing up. Directions
		// 4 to 7 scale a diagonal table row by baseSpeed and negate its y.
		switch (this.direction3) {
			case 0: {
				this.velocity2[0] = this.baseSpeed;
				this.velocity2[1] = 0;
				this.facing[0] = 1;
				this.facing[1] = 0;
				break;
			}
			case 1: {
				this.velocity2[0] = 0;
				this.velocity2[1] = -this.baseSpeed;
				this.facing[0] = 0;
				this.facing[1] = -1;
				break;
			}
			case 2: {
				this.velocity2[0] = -this.baseSpeed;
				this.velocity2[1] = 0;
				this.facing[0] = -1;
				this.facing[1] = 0;
				break;
			}
			case 3: {
				this.velocity2[0] = 0;
				this.velocity2[1] = this.baseSpeed;
				this.facing[0] = 0;
				this.facing[1] = 1;
				break;
			}
			case 4: {
				// Multiply binds before the shift, so with baseSpeed 2 this gives x = 92682 >> 16
				// = 1 and y = -92682 >> 16 = -2, because an arithmetic shift rounds negatives
				// down.
				this.velocity2[0] = this.baseSpeed * ChaseSprite.DIR_TABLE[1][0] >> 16;
				this.velocity2[1] = -(this.baseSpeed * ChaseSprite.DIR_TABLE[1][1]) >> 16;
				this.facing[0] = 1;
				this.facing[1] = -1;
				break;
			}
			case 5: {
				this.velocity2[0] = this.baseSpeed * ChaseSprite.DIR_TABLE[3][0] >> 16;
				this.velocity2[1] = -(this.baseSpeed * ChaseSprite.DIR_TABLE[3][1]) >> 16;
				this.facing[0] = 1;
				this.facing[1] = -1;
				break;
			}
			case 6: {
				this.velocity2[0] = this.baseSpeed * ChaseSprite.DIR_TABLE[5][0] >> 16;
				this.velocity2[1] = -(this.baseSpeed * ChaseSprite.DIR_TABLE[5][1]) >> 16;
				this.facing[0] = 1;
				this.facing[1] = -1;
				break;
			}
			case 7: {
				this.velocity2[0] = this.baseSpeed * ChaseSprite.DIR_TABLE[7][0] >> 16;
				this.velocity2[1] = -(this.baseSpeed * ChaseSprite.DIR_TABLE[7][1]) >> 16;
				this.facing[0] = 1;
				this.facing[1] = -1;
				break;
			}
		}
		this.x = x;
		this.y = y;
	}

	/**
	 * Only types 0, 5, 10 and 15 get a reward, and only type 15 uses value. Any other type leaves
	 * all four amounts at 0.
	 */
	public final void setDropValue(final int value) {
		switch (this.spriteType) {
			case 0: {
				this.healPercent = 5;
				break;
			}
			case 5: {
				this.manaPercent = 5;
				break;
			}
			case 10: {
				this.moneyAmount = 100;
				break;
			}
			case 15: {
				this.expAmount = value;
				break;
			}
		}
	}

	@Override
	public final void draw(final Graphics graphics, final int offsetX, final int offsetY) {
		this.sprite.setAction(this.spriteType, -1);
		this.sprite.draw(graphics, this.x - offsetX, this.y - offsetY);
	}

        @Override
	public final void init() {
		if (this.sprite != null) {
			this.sprite.release();
			this.sprite = null;
		}
		this.sprite = new Animation2("/rpg/sprite/A_19.bin");
	}

	public final int getHealPercent() {
		return this.healPercent;
	}

	public final int getManaPercent() {
		return this.manaPercent;
	}

	public final int getMoneyAmount() {
		return this.moneyAmount;
	}

	public final int getExpAmount() {
		return this.expAmount;
	}

	/**
	 * The first maxSteps calls push the sprite out along its launch direction, and later calls
	 * steer it toward the hero.
	 */
	public final void move() {
		if (this.stepCount < this.maxSteps) {
			// Displacement grows with stepCount: with baseSpeed 2 in direction 0, x advances 0, 2,
			// 4 and so on up to 16 over the first nine calls.
			this.x += this.stepCount * this.velocity2[0];
			this.y += this.stepCount * this.velocity2[1];
			this.prevX = this.x;
			this.prevY = this.y;
			++this.stepCount;
		} else {
			// stepCount stays at maxSteps from here on, so each call moves 9 times chaseDelta.
			final int dx = Global.walkHero.x - this.x;
			final int dy = Global.walkHero.y - this.y;
			final int speed = this.chaseSpeed;
			final int distance = (int)Utils.sqrt(dx * dx + dy * dy);
			// At zero distance the deltas keep their previous values, so the sprite keeps its last
			// heading.
			if (distance == 0) {
				this.chaseDelta[2] = 1;
			} else {
				if (dy != 0) {
					// Integer division truncates: dx 30, dy 40, distance 50 and speed 2 give 60/50
					// = 1 and 80/50 = 1.
					this.chaseDelta[0] = speed * dx / distance;
				}
				if (dx != 0) {
					this.chaseDelta[1] = speed * dy / distance;
				}
				if (dx == 0) {
					// the sign bit of dy selects +speed or -speed
					this.chaseDelta[0] = 0;
					// Shifting the masked sign bit right by 31 gives -1 for negative dy and 0
					// otherwise, so dy -5 gives 2*2*-1+2 = -2.
					this.chaseDelta[1] = speed * 2 * ((dy & 0x80000000) >> 31) + speed;
				}
				if (dy == 0) {
					// the sign bit of dx selects +speed or -speed
					this.chaseDelta[1] = 0;
					this.chaseDelta[0] = ((dx & 0x80000000) >> 31) * (speed * 2) + speed;
				}
			}
			this.velocity2[0] = this.chaseDelta[0];
			this.velocity2[1] = this.chaseDelta[1];
			this.x += this.stepCount * this.velocity2[0];
			this.y += this.stepCount * this.velocity2[1];
			this.prevX = this.x;
			this.prevY = this.y;
		}
	}
}
