/*
 * Small particle that moves away from a point and fades: it gets a random heading, a scale of 0.3
 * to 0.6 and a speed of 100 to 150. It either flies straight along its heading with alpha supplied
 * by its owner in update, or rises and fades on its own in moveUp. draw tints the batch with its
 * alpha, then resets it.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import id.welbebex.superbros.adventure.utils.TiledHelper;

public class Effect
{
	float posX, posY;
	private float angle = MathUtils.random(360), size = MathUtils.random(0.3f, 0.6f), alpha, w, h;
	float speed = MathUtils.random(100, 150);
	public boolean active;

	Effect(Rectangle r)
	{
		posX = r.x;
		posY = r.y;

		w = r.width;
		h = r.height;
	}

	Effect(Circle c)
	{
		posX = c.x;
		posY = c.y;

		w = c.radius * 2;
		h = c.radius * 2;
	}

	/**
	 * Only this constructor sets active and full alpha, which moveUp needs; the others start at
	 * alpha 0 until update supplies one.
	 */
	public Effect(Circle c, boolean offset)
	{
		if (offset)
		{
			posX = c.x + MathUtils.random(-20, 20);
			posY = c.y + MathUtils.random(-20, 20);

		} else
		{
			posX = c.x;
			posY = c.y;
		}

		w = c.radius * 2;
		h = c.radius * 2;

		active = true;
		alpha = 1;
	}

	public void update(float delta, float alpha)
	{
		this.alpha = alpha;

		posX += MathUtils.cosDeg(angle) * speed * delta;
		posY += MathUtils.sinDeg(angle) * speed * delta;
	}

	public void moveUp(float delta)
	{
		if (active)
		{
			alpha -= delta;
			posY += delta * speed;

			// Fading at 1 per second, a full-alpha particle lives about one second.
			if (alpha <= 0) active = false;
		}
	}

	public void checkSurface(TiledMapTileLayer worldLayer, TiledHelper tiledHelper)
	{
		// Deactivates once its position lies on a tile marked surface.
		if (tiledHelper.tileContainsProperty(worldLayer, posX, posY, "surface"))
			active = false;
	}

	public void draw(SpriteBatch batch, TextureRegion tr)
	{
		batch.setColor(1, 1, 1, alpha);
		batch.draw(tr, posX - w / 2, posY - h / 2, w / 2, h / 2, w, h, size, size, 0);
		// Restores opaque white so later draws on the batch are not faded.
		batch.setColor(1, 1, 1, 1);
	}
}
