/*
 * Runs a rocket enemy that waits at one end of its map rectangle until the player steps into a
 * trigger tile at the other end. It then flies straight across at constant speed, shaking the
 * screen, and deactivates once it leaves bounds. Before the rocket is visible, a blinking alert is
 * drawn at the screen edge it comes from, clamped to the rocket's height. The first draw in which
 * the rocket itself is on screen clears that alert permanently.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import id.welbebex.superbros.adventure.blueprints.HorizontalEnemy;
import id.welbebex.superbros.adventure.screens.Game;

public class Rocket extends HorizontalEnemy {

	private Rectangle triggeredR;
	private boolean triggered;
	private boolean alert;
	private float alpha;
	private float tarAlpha;
	
	private float WIDTH;
	private float HEIGHT;

	AnimationState state;

	public Rocket(Game game, MapObject obj) {
		super(game);
		
		WIDTH = 50;
		HEIGHT = 50;
		
		moveRight = obj.getProperties().get("moveright", Boolean.class);
		
		Rectangle rect = ((RectangleMapObject) obj).getRectangle();
		// one tile at the far end of the area the rocket flies towards triggers it
		triggeredR = new Rectangle(moveRight ? rect.x + rect.width - game.worldLayer.getTileWidth(): rect.x, rect.y, 
				game.worldLayer.getTileWidth(), game.worldLayer.getTileHeight());
		
		// Starts at the end opposite the trigger and is centred vertically: in a 70-high rectangle
		// it sits 10 pixels above the bottom.
		boundingBox.set(rect.x + (moveRight ? 0: rect.width - WIDTH),
						rect.y + (rect.height - HEIGHT) / 2, 
				WIDTH, HEIGHT);
		
		// For example, level 5 gives 510 pixels per second.
		speed = 500 + game.level * 2;
		
		setSkel(new Skeleton(a.buzzData));
		skel.setSlotsToSetupPose();

		AnimationStateData data = new AnimationStateData(a.buzzData);
		state = new AnimationState(data);
		
		state.setAnimation(0, "idle", true);

		skel.setX(boundingBox.x + boundingBox.width / 2);
		skel.setY(boundingBox.y);
		solid = true;
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		
		if (freeze()) {
			return;
		}
		
		state.update(delta);
		
		if (!solid && !flying) {
			updateDeathAnimation();
		}
		
		checkPlayer();
	}

	private void checkPlayer() {
		// Only the first overlap counts, so the sound plays once.
		if (!triggered && Intersector.overlaps(g.player.boundingBox, triggeredR)) {
			triggered = true;
			alert = true;
			g.playSound(a.rocketS, 1);
		}
		if (triggered && !flying) {
			actualSpeed = speed * (moveRight ? 1: -1) * delta;
			boundingBox.x += actualSpeed;
			
			// Leaving bounds removes the rocket from play.
			active = !checkOutBounds();
			
			g.rumbleScreen(1, 20);
		}
	}
	
	// blinks the alert between transparent and opaque
	private float getAlpha() {
		// Alpha bounces between 0 and 1 at 3 per second, so a full blink takes about two thirds of
		// a second.
		if (tarAlpha < 1) {
			alpha -= delta * 3;
			if (alpha < 0) {
				alpha = 0;
				tarAlpha = 1;
			}
		}
		else {
			alpha += delta * 3;
			if (alpha > 1) {
				alpha = 1;
				tarAlpha = 0;
			}
		}
		return alpha;
	}
	
	@Override
	public void draw() {
		
		// Nothing is drawn, not even the alert, until the rocket is triggered.
		if (!triggered) return;

		// warning at the screen edge until the rocket itself comes into view
		if (alert) {
			Camera cam = g.camHandler.getCam();
			// The alert sits 50 pixels inside the edge the rocket comes from, which is the left
			// edge when it moves right.
			float posX = moveRight ? cam.position.x - cam.viewportWidth / 2 + 50: cam.position.x + cam.viewportWidth / 2 - 50;
			float posY = cam.position.y;
			
			b.setColor(1, 1, 1, getAlpha());
			b.draw(a.incomingAlertR, posX - a.getTextureWidth(a.incomingAlertR) / 2, 
					Math.min(posY + cam.viewportHeight / 2 - 50, 
							Math.max(posY - cam.viewportHeight / 2 + 50, boundingBox.y + boundingBox.height / 2))
					- a.getTextureHeight(a.incomingAlertR) / 2, 
					a.getTextureWidth(a.incomingAlertR), a.getTextureHeight(a.incomingAlertR));
			b.setColor(1, 1, 1, 1);
		}
		
		if (skipDraw()) {
			return;
		}
		
		if (alert) alert = false;
		
		skel.setX(boundingBox.x + boundingBox.width / 2);
		skel.setY(boundingBox.y);
		skel.setFlipX(moveRight);
		
		// The root bone's rotation is only applied when it is positive.
		if (rotation > 0) {
			skel.findBone("root").setRotation(rotation);
		}

		state.apply(skel);
		
		skel.updateWorldTransform();
		g.m.renderer.draw(b, skel);
		
	}

	@Override
	public void drawDebug() {
		debug.rect(triggeredR.x, triggeredR.y, triggeredR.width, triggeredR.height);
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}

}
