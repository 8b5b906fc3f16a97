/*
 * Represents a pickup (coin, star, life, key, hammer or power-up) placed on tile (x, y), with its
 * type and category read from that tile's map properties. Each frame, update checks overlap with
 * g.player's bounding box and grants the reward once, guarded by collected. It then spawns five
 * Effect particles that fly outward while a shared alpha fades to zero, after which the pickup
 * goes inactive. While the player's magnet power holds, an on-screen pickup speeds up toward the
 * player; otherwise it wobbles after a random start delay.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.screens.Game;
import id.welbebex.superbros.adventure.screens.Upgrade;

public class Collectible extends DynamicObject
{
	/**
	 * Type codes; each indexes a.collectibleR in draw, so the order must match that array.
	 * KEY_BLUE to KEY_YELLOW are consecutive, so type minus KEY_BLUE gives 0 to 3 for keyObtained
	 * and keyPopText.
	 */
	static final int STAR = 0, HAMMER = 1, LIFE = 2, COIN_GOLD = 3, COIN_SILVER = 4, COIN_BRONZE = 5, // Item
			FLASH = 6, SHIELD = 7, MAGNET = 8, LEMON = 9, APPLE = 10, WATERMELON = 11, MEAT = 12, KEY_BLUE = 13,
			KEY_GREEN = 14, KEY_RED = 15, KEY_YELLOW = 16, FREEZE = 17;

	/**
	 * Category codes kept in object; update uses them to pick how a pickup is rewarded.
	 */
	static final int POWERUP = 100, KEY = 101, GOODS = 102;
	private boolean magnet;
	private Circle bounds = new Circle();
	private float delta, rot, deg, offDel, glowRot;
	private int type, object, worth;
	int coinF;
	float coinT, speed;
	private boolean collected;
	private Array<Effect> effect = new Array<Effect>();
	private float miniT, miniAlpha = 1;
	private float radius;
	float yAcc;
	private String[] starPopText, keyPopText;

	public Collectible(Game g, int x, int y, boolean item)
	{
		super(g);

		active = true;
		// Centre of tile (x, y): with 64-pixel tiles, x = 3 gives 3 * 64 + 32 = 224.
		float centerX = g.worldLayer.getTileWidth() * x + g.worldLayer.getTileWidth() / 2;
		float centerY = g.worldLayer.getTileHeight() * y + g.worldLayer.getTileHeight() / 2;
		MapProperties prop = g.th.getProp(x, y);

		if (!item)
		{
			// Integer.parseInt throws NumberFormatException if a property is missing or not
			// numeric, so the tile must set both keys.
			type = Integer.parseInt(prop.get("collectible", String.class));
			object = Integer.parseInt(prop.get("object", String.class));

			// Random delay of up to one second before wobbling starts; pickups built with item
			// true keep 0 and wobble at once.
			offDel = MathUtils.random(0f, 1f);

			if (prop.containsKey("worth"))
			{
				// worth stays 0 when the tile has no worth property.
				worth = Integer.parseInt(prop.get("worth", String.class));
			}
		} else
		{
			type = Integer.parseInt(prop.get("item", String.class));
			object = Integer.parseInt(prop.get("blocked", String.class));

			if (prop.containsKey("worth"))
			{
				worth = Integer.parseInt(prop.get("worth", String.class));
			}
		}

		// A fixed radius of 30 serves for overlap, magnet motion and a 60 by 60 drawn size.
		bounds.set(centerX, centerY, 30);

		drawOrder = -1;

		starPopText =
				new String[] {
						"First Star collected",
						"Second Star collected, Nice!",
						"All Stars collected, Awesome!" };

		keyPopText =
				new String[] {
						"Blue Key!",
						"Green Key",
						"Red Key",
						"Yellow Key" };

	}

	@Override
	public void update(float delta)
	{
		this.delta = delta;
		// When skipDraw reports these bounds, the pickup neither moves, nor is collected, nor
		// fades this frame.
		if (skipDraw(bounds)) return;
		updateAnimation();

		// collected makes the reward fire once; later frames only run the fade below.
		if (Intersector.overlaps(bounds, g.player.boundingBox) && !collected)
		{
			for (int i = 0; i < 5; i++)
				effect.add(new Effect(bounds));

			collected = true;

			if (object == POWERUP)
			{
				// Each power-up type maps to its own addPowerUp code.
				if (type == SHIELD) g.player.addPowerUp(2, true);

				else if (type == FLASH) g.player.addPowerUp(3, true);

				else if (type == MAGNET) g.player.addPowerUp(4, true);

				else if (type == FREEZE) g.player.addPowerUp(5, true);

			}

			if (object == GOODS)
			{
				if (type == HAMMER)
				{
					g.playSound(a.axeS, 1f);
					g.player.addPowerUp(1, false);
				} else if (type == STAR)
				{
					g.playSound(a.starS, 1f);
					g.starsCollected++;

					// The count is raised first, so the first star shows entry 0.
					g.floatText(g.player.boundingBox.x, g.player.boundingBox.y,
							starPopText[g.starsCollected - 1]);
				} else if (type == LIFE)
				{
					g.playSound(a.lifeS, 1f);
					g.player.lives += 1;

					g.floatText(g.player.boundingBox.x, g.player.boundingBox.y, "1 Life");

				} else
				{
					g.playSound(a.coinS, 1f);

					// Score
					g.addScore(bounds.x, bounds.y,
							worth + (int) (g.m.menu.itemQuant[g.m.menu.itemUnlock[Upgrade.ITEM_GOODS]] * worth));
				}
			}

			if (object == KEY)
			{
				g.player.keyObtained[type - KEY_BLUE]++; // Blue starts 13
				g.playSound(a.keyS, 1f);

				g.floatText(g.player.boundingBox.x, g.player.boundingBox.y,
						keyPopText[type - KEY_BLUE]);
			}
		}

		if (collected)
		{
			miniT += delta;

			// After 0.3 s alpha falls 3 per second, so the pickup is gone about 0.63 s after
			// collection; then particles are dropped and active goes false.
			if (miniT > 0.3f)
			{
				miniAlpha -= 3f * delta;

				if (miniAlpha < 0)
				{
					miniAlpha = 0;
					effect.clear();

					active = false;
				}
			}

			for (Effect e : effect)
				e.update(delta, miniAlpha);
		}
	}

	private void updateAnimation()
	{
		// magnet latches on only while on screen and is never reset, so an attracted pickup keeps
		// homing.
		if (g.player.powerMagnet() && !magnet && !skipDraw(bounds))
		{
			magnet = true;
		}

		if (magnet)
		{
			// speed grows by elapsed seconds, so the pull is 400 * speed pixels per second: 200
			// after half a second, and still rising.
			speed += delta;

			float angle = MathUtils.atan2(
					(g.player.boundingBox.y + g.player.boundingBox.height / 2) - (bounds.y + bounds.radius / 2),
					(g.player.boundingBox.x + g.player.boundingBox.width / 2) - (bounds.x + bounds.radius / 2));

			bounds.x += MathUtils.cos(angle) * delta * 400 * speed;
			bounds.y += MathUtils.sin(angle) * delta * 400 * speed;
		} else
		{
			if (offDel > 0)
			{
				offDel -= delta;
			} else
			{
				deg += delta * 460;
				// deg advances 460 degrees per second; rot = round(6 sin - 3) swings between -9
				// and 3 degrees. glowRot drops one degree per frame, so the glow spin follows
				// frame rate.
				rot = MathUtils.round(MathUtils.sinDeg(deg) * 6 - 3);

				glowRot -= 1;
			}
		}
	}

	@Override
	public void draw()
	{
		if (skipDraw(bounds)) return;

		if (!collected)
		{
			b.setColor(1, 1, 1, 1);

			// Glow only for power-ups, stars and lives, drawn first so the item sits on top; both
			// turn about their centres.
			if (object == POWERUP || type == STAR || type == LIFE)
			{
				b.draw(
						a.powerGlowR,
						bounds.x - a.getTextureWidth(a.powerGlowR) / 2,
						bounds.y - a.getTextureHeight(a.powerGlowR) / 2,
						a.getTextureWidth(a.powerGlowR) / 2,
						a.getTextureHeight(a.powerGlowR) / 2,
						a.getTextureWidth(a.powerGlowR),
						a.getTextureHeight(a.powerGlowR),
						1, 1, glowRot);

			}

			b.draw(
					a.collectibleR[type],
					bounds.x - bounds.radius,
					bounds.y - bounds.radius,
					bounds.radius,
					bounds.radius,
					bounds.radius * 2,
					bounds.radius * 2,
					1,
					1,
					rot);

		} else
		{
			// After pickup only the particles are drawn, using the item's own texture.
			for (Effect e : effect)
				e.draw(b, a.collectibleR[type]);
		}
	}
	
	@Override
	public void drawDebug()
	{
		debug.circle(bounds.x, bounds.y, bounds.radius);
	}
}
