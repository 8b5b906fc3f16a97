/*
 * Drives a spinning projectile fired by the player. Each update first deactivates it once it is
 * off screen, then either moves it along its angle or, after a hit, steps through an explosion
 * animation. While flying it checks the shared world object list for enemies and checks the tiles
 * just above and below its centre for destructible blocks. A hit sets flying to false, which
 * switches both move and draw from the spinning texture to the explosion frames. The last
 * explosion frame sets active to false.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;

import id.welbebex.superbros.adventure.blueprints.DynamicEnemy;
import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.blueprints.HorizontalEnemy;
import id.welbebex.superbros.adventure.blueprints.VerticalEnemy;
import id.welbebex.superbros.adventure.screens.Game;

import java.util.Iterator;

public class PlayerProjectile extends DynamicObject {

	/**
	 * Collision circle centred on the projectile's position; its radius is half the projectile
	 * texture's width.
	 */
	private Circle bounds;
	/**
	 * frameT accumulates time within the current explosion frame, and frame indexes a.expR.
	 */
	private float frameT;
	private int frame;
	private float alpha;

	/**
	 * True until the projectile hits an enemy; it gates collision checks and selects the spinning
	 * drawing.
	 */
	boolean flying;
	float speed;
	float angle;
	float rotation;
	private float rotationSpd;
	private boolean right;
	float delta;
	
	PlayerProjectile(Game game, float x, float y, float angle, boolean right) {
		super(game);

		frame = 0;
		bounds = new Circle();
		this.angle = angle;
		alpha = 1;
		this.rotationSpd = 800;
		this.speed = 600;

		// Spawns 20 pixels behind the given x relative to facing: x - 20 when right, x + 20
		// otherwise.
		bounds.set(right ? x - 20: x + 20, y, a.getTextureWidth(a.collectibleR[1]) / 2);
		this.right = right;
		flying = true;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		// Spins at 800 degrees per second, with rotation increasing when right is true and
		// decreasing otherwise.
		rotation -= rotationSpd * delta * (right ? -1: 1);
		checkOutOfBounds();
		
		move();
		
		if (flying) {
			checkCollision();
		}
	}

	private void checkCollision() {
		
		// Stops at the first overlapping enemy that is not already flying, so one shot hits at
		// most one enemy; that enemy is knocked away from bounds.x.
		Iterator<DynamicObject> objects = g.objects.iterator();
		while (objects.hasNext()) {
			DynamicObject obj = objects.next();
			if (obj instanceof HorizontalEnemy) {
				HorizontalEnemy enemy = (HorizontalEnemy) obj;
				if (Intersector.overlaps(bounds, enemy.boundingBox) && !enemy.flying) {
					enemy.destroyed(0.6f, bounds.x);
					destroyed();
					break;
				}
			}
			
			if (obj instanceof VerticalEnemy) {
				VerticalEnemy enemy = (VerticalEnemy) obj;
				if (Intersector.overlaps(bounds, enemy.boundingBox) && !enemy.flying) {
					enemy.destroyed(0.6f, bounds.x);
					destroyed();
					break;
				}
			}
			
			if (obj instanceof DynamicEnemy) {
				DynamicEnemy enemy = (DynamicEnemy) obj;
				// A DynamicEnemy collides through either its box or its circle, chosen by its box
				// flag.
				if (enemy.box) {
					if (Intersector.overlaps(bounds, enemy.boundingBox) && !enemy.flying) {
						enemy.destroyed(0.6f, bounds.x);
						destroyed();
						break;
					}
				}
				else {
					if (Intersector.overlaps(bounds, enemy.boundingCircle) && !enemy.flying) {
						enemy.destroyed(0.6f, bounds.x);
						destroyed();
						break;
					}
				}
			}
		}
		
		// destructible blocks above and below the projectile's centre
		{
			int tileX = g.th.getTileX(bounds.x);
			int tileY = g.th.getTileY(bounds.y + bounds.radius / 2);
			if (g.th.tileContainsProperty(tileX, tileY, "destructible")) {
				g.playSound(a.blockS, 1);
				g.destroyBlock(tileX, tileY, g.boxScatterR, 0.8f);
				// The score popup appears at the centre of the destroyed tile.
				g.addScore((tileX + 0.5f) * g.worldLayer.getTileWidth(), 
							  (tileY + 0.5f) * g.worldLayer.getTileHeight(), 50);
			}
		}
		
		{
			int tileX = g.th.getTileX(bounds.x);
			int tileY = g.th.getTileY(bounds.y - bounds.radius / 2);
			if (g.th.tileContainsProperty(tileX, tileY, "destructible")) {
				g.playSound(a.blockS, 1);
				g.destroyBlock(tileX, tileY, g.boxScatterR, 0.8f);
				g.addScore((tileX + 0.5f) * g.worldLayer.getTileWidth(), 
							  (tileY + 0.5f) * g.worldLayer.getTileHeight(), 50);
			}
		}
	}

	private void checkOutOfBounds() {
		if (skipDraw(bounds)) {
			active = false;
		}
	}

	private void move() {
		if (!flying && active) {
			// play the explosion animation once, then deactivate
			if (frameT < 0.05f) {
				// Time accumulates until it reaches 0.05 seconds, and the following update
				// advances the frame, so each explosion frame lasts a little over 0.05 seconds.
				frameT += delta;
			}
			else {
				frameT = 0;
				frame++;
				if (frame >= a.expR.length) {
					frame = 0;
					active = false;
				}
			}
		}
		else {
			// Velocity comes from the angle in degrees: angle 0 moves 600 pixels per second to the
			// right, and 90 moves straight up.
			bounds.x += MathUtils.cosDeg(angle) * speed * delta;
			bounds.y += MathUtils.sinDeg(angle) * speed * delta;
		}
	}
	
	private void destroyed() {
		flying = false;
		
		g.playSound(a.enemy_hitS, 1);
	}

	@Override
	public void draw() {
		if (skipDraw(bounds)) {
			return;
		}
		
		b.setColor(1, 1, 1, alpha);
		
		if (flying) {
			float width = a.getTextureWidth(a.collectibleR[1]);
			float height = a.getTextureHeight(a.collectibleR[1]);
			// When facing right, a negative width mirrors the texture, and the x offset and origin
			// flip with it so the image stays centred on the circle.
			b.draw(a.collectibleR[1], bounds.x - (right ? -1: 1) * width / 2, bounds.y - height / 2,
					   width / 2 * (right ? -1: 1), height / 2, 
					   width * (right ? -1: 1), height, 
					   1, 1, rotation);
		}
		else {
			// The explosion is drawn 80 by 70, centred on the circle, and mirrored with a negative
			// width when facing right.
			b.draw(a.expR[frame], bounds.x - (right ? -80: 80) / 2, bounds.y - 35, 
					right ? -80: 80, 70);
		}
		
		// Restores opaque white so that later batch draws are not tinted.
		b.setColor(1, 1, 1, 1);
	}
	
	@Override
	public void drawDebug() {
		debug.circle(bounds.x, bounds.y, bounds.radius);
	}
	
	
}
