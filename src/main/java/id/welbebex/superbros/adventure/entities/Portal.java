/*
 * Shows a four-piece rotating portal placed from a rectangle map object. Once enter is set, it
 * swallows the player by fading and shrinking both itself and the player, and hands its target to
 * the game's transform overlay when fully faded.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.screens.Game;

public class Portal extends DynamicObject {

	public boolean enter;
	
	private float scale;
	private float rotation;
	private float alpha;
	private TextureRegion[] textures;
	private int target;
	public Rectangle boundingBox;
	private float[] posX;
	private float[] posY;
	private float[] oriX;
	private float[] oriY;
	
	public Portal(Game game, MapObject object) {
		super(game);
		
		textures = a.portalTextureR;
		Rectangle rect = ((RectangleMapObject) object).getRectangle();
		
		boundingBox = new Rectangle();
		// The collider is a fixed 140 by 140 square at the object's position, whatever the
		// rectangle's size.
		boundingBox.set(rect.x, rect.y, 140, 140);
		
		posX = new float[4];
		posY = new float[4];
		oriX = new float[4];
		oriY = new float[4];
		// quarters of the portal, each rotating around the portal's centre
		for (int i = 0; i < textures.length; i++) {
			// Index 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right. Each origin is
			// the quarter's corner that touches the square's middle, so with 70-pixel textures all
			// quarters pivot there.
			posX[i] = boundingBox.x + (i % 2 == 0 ? 0 * boundingBox.width: 0.5f * boundingBox.width);
			posY[i] = boundingBox.y + (i < 2 ? 0.5f * boundingBox.height: 0 * boundingBox.height);
			
			oriX[i] = a.getTextureWidth(textures[i]) * (i % 2 == 0 ? 1: 0);
			oriY[i] = a.getTextureHeight(textures[i]) * (i < 2 ? 0: 1);
		}
		
		// The target property must be an integer string, or Integer.valueOf throws.
		target = Integer.valueOf(object.getProperties().get("target", String.class));
		
		alpha = 1;
		scale = 1;
	}

	@Override
	public void draw() {
		if (skipDraw(boundingBox)) {
			return;
		}
		
		b.setColor(1, 1, 1, alpha);
		
		for (int i = 0; i < textures.length; i++) {
			b.draw(textures[i], posX[i], posY[i], oriX[i], oriY[i], 70, 70, scale, scale, rotation);
		}
		
	}

	@Override
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}

	@Override
	public void update(float delta) {
		if (enter) {
			if (alpha > 0) {
				// Alpha falls by 2 per second, so a full fade takes half a second, by which time
				// scale has shrunk to about 0.55.
				alpha -= delta * 2;
			}
			if (alpha < 0) {
				alpha = 0;
				active = false;
				g.transformTarget = target;
				g.overlay.start(Game.TRANSFORM);
				g.transformDelta = -2;
			}
			
			scale -= delta * 0.9f;
			
			rotation -= delta * 500;
			
			g.player.setAlpha(alpha);
			g.player.setScale(scale);
			
			// pull the player towards the portal's centre
			Vector2 vec = new Vector2(g.player.getPosition());
			// Moving 10 percent of the remaining distance each frame eases the player in fast at
			// first and slower near the centre.
			vec.lerp(new Vector2(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2), 0.1f);
			g.player.setPosition(vec.x, vec.y);
		}
		else {
			rotation -= delta * 300;
		}
	}

}
