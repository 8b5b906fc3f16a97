/*
 * Jumping lava sprite that leaps from the bottom of its map rectangle through the inherited
 * gravity movement, cycles through a.lavaR frames, and is drawn upside down while falling;
 * destroying it adds 50 points.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;

import id.welbebex.superbros.adventure.blueprints.VerticalEnemy;
import id.welbebex.superbros.adventure.screens.Game;

public class Lava extends VerticalEnemy
{
	float WIDTH = 26, HEIGHT = 26;

	public Lava(Game g, MapObject obj)
	{
		super(g);

		Rectangle rect = ((RectangleMapObject) obj).getRectangle();

		startPoint = rect.y;
		// Subtracting the 26-pixel size keeps the top of the box inside the rectangle.
		endPoint = (rect.y + rect.height) - WIDTH;

		boundingBox.set(
				rect.x + g.worldLayer.getTileWidth() / 2 - WIDTH / 2,
				rect.y,
				WIDTH,
				HEIGHT);

		float distance = endPoint - startPoint;
		affectedByGravity = true;
		drawOrder = -1;
		// A 226-high rectangle gives a distance of 200 and a launch speed of sqrt(12000), about
		// 110.
		jumpSpeed = (float) Math.sqrt(distance * 60);

	}

	@Override
	public void update(float delta)
	{
		super.update(delta);

		if (freeze()) return;

		if (!flying)
			moveGravity();

		// Frames advance every 0.05 s, 20 per second, wrapping at the end of lavaR; this runs even
		// while flying.
		if (frameT > 0)
		{
			frameT -= delta;

		} else
		{
			frame++;

			if (frame == a.lavaR.length) frame = 0;

			frameT = 0.05f;
		}

		// moveUp follows the velocity here and only chooses the draw angle.
		moveUp = velocityY > 0;
	}

	@Override
	public void destroyed(float force, float x)
	{
		super.destroyed(force, x);

		g.addScore(boundingBox.x + boundingBox.width / 2,
				boundingBox.y + boundingBox.height / 2, 50);

		g.playSound(a.enemy_throwS, 1);

	}

	@Override
	public void draw()
	{
		if (skipDraw()) return;

		// The sprite is scaled to 0.8 and pivots at 80% of its height; falling turns it 180
		// degrees about that point.
		b.draw(
				a.lavaR[frame],
				boundingBox.x + boundingBox.width / 2 - a.getTextureWidth(a.lavaR[frame]) / 2,
				boundingBox.y + boundingBox.height / 2 - a.getTextureHeight(a.lavaR[frame]) * 0.8f,
				a.getTextureWidth(a.lavaR[frame]) / 2,
				a.getTextureHeight(a.lavaR[frame]) * 0.8f,
				a.getTextureWidth(a.lavaR[frame]),
				a.getTextureHeight(a.lavaR[frame]),
				0.8f, 0.8f, moveUp ? 0 : 180);
	}

	@Override
	public void drawDebug()
	{
		debug.rect(boundingBox.x, boundingBox.y,
				boundingBox.width, boundingBox.height);
	}
}
