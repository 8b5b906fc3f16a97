/*
 * Vertical enemy that runs a loop: it waits cooldown seconds, rises 50 to 79 pixels playing idle,
 * holds at the top, then sinks back playing shrink and waits again. cooldownT counts the current
 * wait, moveUp picks the direction, and the Spine state switches clips only when the direction
 * changes. Movement stops while frozen or flying, and destroying it adds 50 points.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import id.welbebex.superbros.adventure.blueprints.VerticalEnemy;
import id.welbebex.superbros.adventure.screens.Game;

public class Eater extends VerticalEnemy
{
	AnimationState state;
	float WIDTH = 40, HEIGHT = 100, flipT, cooldown, timeUp, cooldownT;
	boolean moving;

	public Eater(Game g, MapObject obj)
	{
		super(g);

		Rectangle rect = ((RectangleMapObject) obj).getRectangle();

		setSkel(new Skeleton(a.venusData));
		skel.setSlotsToSetupPose();

		AnimationStateData data = new AnimationStateData(a.venusData);
		data.setDefaultMix(0.5f);

		state = new AnimationState(data);
		state.setAnimation(0, "shrink", true);

		skel.setX(rect.x + g.worldLayer.getTileWidth() / 2);
		skel.setY(rect.y);

		// The 100-tall box ends up with its top 5 pixels below the top of the tile at rect.y.
		boundingBox.set(
				rect.x + g.worldLayer.getTileWidth() / 2 - WIDTH / 2,
				rect.y - (HEIGHT - g.worldLayer.getTileHeight()) - 5,
				WIDTH,
				HEIGHT);

		speed = 50 + (g.level * 2);

		// The property plus up to 3 seconds either way; results of 3 or less become 3 and above 15
		// become 10. Parsing throws if the cooldown property is missing or not numeric.
		cooldown = Float.parseFloat(obj.getProperties().get("cooldown", String.class)) + MathUtils.random(-3f, 3f);

		if (cooldown <= 3)
		{
			cooldown = 3;
		} else if (cooldown > 15)
		{
			cooldown = 10;
		}

		timeUp = 2;

		startPoint = boundingBox.y;
		// endPoint lies 50 to 79 pixels above the start.
		endPoint = (g.m.gen.nextInt(30) + 50) + boundingBox.y;

		cooldownT = cooldown;
		moveUp = true;

		drawOrder = -1;
	}

	@Override
	public void update(float delta)
	{
		super.update(delta);

		if (freeze()) return;

		if (!flying)
		{
			// ceil makes each step at least one pixel for any positive delta: speed 70 at delta
			// 1/60 gives 1.17, so 2 pixels.
			actualSpeed = (moveUp ? 1 : -1) * MathUtils.ceil(speed * delta);

			state.update(delta);
			move();
		}
	}

	@Override
	public void destroyed(float force, float x)
	{
		super.destroyed(force, x);

		g.addScore(boundingBox.x + boundingBox.width / 2,
				boundingBox.y + boundingBox.height / 2, 50);

		g.playSound(a.enemy_throwS, 1);
	}

	void move()
	{
		// cooldownT counts down through the inherited delta field while waiting; motion starts
		// once it drops below zero.
		if (cooldownT >= 0)
		{
			cooldownT -= delta;

			moving = false;
		} else
		{
			if (moveUp)
			{
				boundingBox.y += actualSpeed;

				if (!moving)
					moving = true;

				if (boundingBox.y >= endPoint)
				{
					boundingBox.y = endPoint;
					// At the top it holds for timeUp + 1 = 3 seconds before sinking.
					cooldownT = timeUp + 1;
					moveUp = false;
				}

				// Clips are set only on a change, so the loop is not restarted each frame; the 0.5
				// s default mix blends the switch.
				if (!state.getCurrent(0).getAnimation().getName().equals("idle"))
				{
					state.setAnimation(0, "idle", true);
				}
			} else
			{
				boundingBox.y += actualSpeed;

				if (!moving)
					moving = true;

				if (boundingBox.y <= startPoint)
				{
					boundingBox.y = startPoint;
					// Back at the bottom it waits the full cooldown again.
					cooldownT = cooldown;
					moveUp = true;
				}

				if (!state.getCurrent(0).getAnimation().getName().equals("shrink"))
				{
					state.setAnimation(0, "shrink", true);
				}
			}
		}
	}

	@Override
	public void draw()
	{
		if (skipDraw()) return;

		if (rotation > 0) skel.findBone("root").setRotation(rotation);
		skel.setX(boundingBox.x + WIDTH / 2);
		skel.setY(boundingBox.y + 30);

		state.apply(skel);
		skel.updateWorldTransform();

		g.m.renderer.draw(b, skel);
	}

	@Override
	public void drawDebug()
	{
		debug.rect(boundingBox.x, boundingBox.y,
				boundingBox.width, boundingBox.height);
	}
}
