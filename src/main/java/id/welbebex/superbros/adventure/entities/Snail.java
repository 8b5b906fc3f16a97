/*
 * Runs a snail enemy that patrols a map rectangle and turns into a shell when stomped. A shell can
 * be kicked into a slide that bounces off blocked tiles, falls under gravity and destroys enemies
 * it touches. hit steps through the walking, resting-shell and sliding-shell states, while
 * destroyed and smashed add score on top of the shared enemy handling. Once knocked out, the snail
 * falls until it drops below the map.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.blueprints.HorizontalEnemy;
import id.welbebex.superbros.adventure.screens.Game;
import id.welbebex.superbros.adventure.utils.TiledHelper;

import java.util.Iterator;

public class Snail extends HorizontalEnemy {

	/**
	 * Set by any hit; only a stomped snail can expire off screen.
	 */
	private boolean stomp;
	private TiledHelper th;
	float WIDTH;
	float HEIGHT;

	AnimationState state;
	/**
	 * Off-screen countdown: it resets to 20 while visible and drains at 5 per second otherwise, so
	 * four seconds off screen expire a stomped snail.
	 */
	private float expireT;
	
	public Snail(Game game, MapObject obj) {
		super(game);

		th = game.th;
		
		WIDTH = 50;
		HEIGHT = 45;
		
		Rectangle rect = ((RectangleMapObject) obj).getRectangle();
		setSkel(new Skeleton(a.turtleData));
		skel.setSlotsToSetupPose();
		
		// The skin name is the level type written as text.
		skel.setSkin(String.valueOf(game.levelType));

		AnimationStateData data = new AnimationStateData(a.turtleData);
		state = new AnimationState(data);
		
		state.setAnimation(0, "walk", true);
		
		startPoint = rect.x;
		// Subtracting WIDTH keeps the snail's right edge inside the rectangle.
		endPoint = rect.x + rect.width - WIDTH;
		
		// random start position within the patrol range
		float x = ((game.m.gen.nextInt(Math.max(1, (int)(endPoint - startPoint))))) + startPoint;
		
		boundingBox.set(x, rect.y, WIDTH, HEIGHT);
		speed = 100 + game.level * 2;
		skel.setX(boundingBox.x + boundingBox.width / 2);
		skel.setY(boundingBox.y);
		
		solid = true;
		slide = false;
		
		expireT = 20;
		
		// Probes one pixel below the bottom-left corner to see whether the snail starts on a
		// destructible tile.
		moveOnBrick = game.th.tileContainsProperty(boundingBox.x, boundingBox.y - 1, "destructible");
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		
		if (freeze()) {
			return;
		}
		
		if (!shell) {
			moveHorizontal();
		}
		else {
			updateSlide();
		}
		
		// While moving, animation time scales with actualSpeed so the walk cycle follows the
		// motion; a stopped snail uses plain time.
		if (Math.abs(actualSpeed) > 0) {
			state.update(Math.abs(actualSpeed) * delta);
		}
		else {
			state.update(delta);
		}
		
		// A knocked-out snail (not solid and not flying) only falls; expiry is checked in every
		// other state.
		if (!solid && !flying) {
			updateDeathAnimation();
		}
		else {
			if (expired()) {
				active = false;
			}
		}
	}
	
	private void updateSlide() {
		if (flying) return;
		
		// A sliding shell moves 1.7 times actualSpeed each update.
		boundingBox.x += actualSpeed * 1.7f;

		if (moveRight) {
			checkRightCollision();
		}
		else {
			checkLeftCollision();
		}
		
		// Gravity adds 900 downward per second until the fall speed passes 500.
		if (velocityY > -500) {
			velocityY -= delta * 15 * 60;
		}
		boundingBox.y += delta * velocityY;
		
		verticalCollision();
		
		checkEnemyCollision();
	}

	private void checkRightCollision() {
		float x = boundingBox.x + boundingBox.width;
		float y = boundingBox.y;
		
		// Tests the leading edge at its bottom and top corners; on a hit, the shell is pushed back
		// to the blocking tile's left edge and reversed.
		if (th.tileContainsProperty(x, y, "blocked") ||
				th.tileContainsProperty(x, y + boundingBox.height, "blocked")) {
			boundingBox.x = th.getTileX(x) * g.worldLayer.getTileWidth() - boundingBox.width;
			moveRight = false;
		}
	}

	private void checkLeftCollision() {
		float x = boundingBox.x;
		float y = boundingBox.y;
		
		if (th.tileContainsProperty(x, y, "blocked") ||
				th.tileContainsProperty(x, y + boundingBox.height, "blocked")) {
			
			boundingBox.x = (th.getTileX(x) + 1) * g.worldLayer.getTileWidth();
			moveRight = true;
		}
	}

	private void verticalCollision() {
		float x = boundingBox.x + boundingBox.width / 2;
		float y = boundingBox.y;
		
		int tileY = th.getTileY(y);
		
		// Probes the bottom edge at its centre and one pixel inside each side, then places the
		// shell on top of the blocked tile row and stops its fall.
		if (th.tileContainsProperty(x, y, "blocked") ||
				th.tileContainsProperty(boundingBox.x + 1, y, "blocked") ||
				th.tileContainsProperty(boundingBox.x + boundingBox.width - 1, y, "blocked")) {
			
			boundingBox.y = tileY * g.worldLayer.getTileHeight() + g.worldLayer.getTileHeight();
			velocityY = 0;
		}
	}
	
	// a sliding shell destroys the first enemy it touches; two shells destroy each other
	private void checkEnemyCollision() {
		// Only a sliding shell hits other enemies.
		if (!slide) return;
		
		Iterator<DynamicObject> objects = g.objects.iterator();
		HorizontalEnemy enemy = null;
		Snail snail = null;
		
		while (objects.hasNext()) {
			DynamicObject obj = objects.next();
			
			if (!(obj instanceof HorizontalEnemy)) continue;

			// An overlapping solid snail other than this one ends the scan; the equals check stops
			// a shell from hitting itself.
			if (obj instanceof Snail) {
				HorizontalEnemy other = ((HorizontalEnemy) obj);

				if (Intersector.overlaps(other.boundingBox, boundingBox) &&
						(other).solid && !obj.equals(this)) {
					snail = (Snail) obj;
					break;
				}
			}
			else {
				enemy = (HorizontalEnemy) obj;
				if (Intersector.overlaps(boundingBox, enemy.boundingBox) && enemy.solid) {
					break;
				}
				// Cleared so that enemy is non-null only for the match that broke the loop.
				enemy = null;
			}
		}
		
		if (enemy != null) {
			enemy.destroyed(0.3f, boundingBox.x + boundingBox.width / 2);
		}
		
		if (snail != null) {
			// Each snail is knocked away from the other's position.
			destroyed(0.5f, snail.boundingBox.x);
			snail.destroyed(0.5f, boundingBox.x);
		}
	}
	
	@Override
	public void updateDeathAnimation() {
		// Falls with no speed cap and is removed once below y = -200.
		velocityY -= delta * 15 * 60;
		boundingBox.y += velocityY * delta;
		
		if (boundingBox.y < -200) {
			active = false;
		}
	}
	
	@Override
	public void hit(float posX) {
		stomp = true;
		Rectangle rect = g.player.boundingBox;
		g.playSound(a.enemy_hitS, 1);
		
		// Hits cycle the states: a walking snail becomes a resting shell, a resting shell starts
		// sliding, and a sliding shell stops.
		if (slide) {
			slide = false;
			speed = 0;
			return;
		}
		// a stomped shell slides away from the player
		if (shell) {
			slide = true;
			// If the player's centre is right of the shell's centre, the shell slides left;
			// otherwise it slides right.
			moveRight = rect.x + rect.width / 2 > boundingBox.x + boundingBox.width / 2 ? false: true;
			speed = 200;
			return;
		}
		speed = 0;
		
		state.setAnimation(0, "hide", false);
		shell = true;
		
		g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height, 50);
	}
	
	@Override
	public void destroyed(float velFactor, float posX) {
		super.destroyed(velFactor, posX);
		// Knocking a snail out gives 100 points, compared with 50 for stomping a walking snail and
		// 150 for smashing.
		g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 100);
		g.playSound(a.enemy_throwS, 1);
	}
	
	@Override
	public void smashed(float posX) {
		super.smashed(posX);
		g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height, 150);
	}
	
	// a stomped snail that stays off screen long enough is removed
	private boolean expired() {
		if (!skipDraw()) {
			expireT = 20;
		}
		else {
			expireT -= delta * 5;
		}
		
		return stomp && expireT <= 0;
	}

	@Override
	public void draw() {
		
		if (skipDraw()) {
			return;
		}
		
		skel.setX(boundingBox.x + boundingBox.width / 2);
		skel.setY(boundingBox.y);
		skel.setFlipX(moveRight);
		
		if (rotation > 0) {
			skel.findBone("root").setRotation(rotation);
		}

		state.apply(skel);
		
		skel.updateWorldTransform();
		g.m.renderer.draw(b, skel);
	}

	@Override
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
	
}
