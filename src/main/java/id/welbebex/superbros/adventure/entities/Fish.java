/*
 * Vertical enemy that leaps from the bottom of its map rectangle through the inherited gravity
 * movement. It switches between Spine up and down clips by the sign of its vertical velocity,
 * checks player contact each frame, and adds 50 points when destroyed.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import id.welbebex.superbros.adventure.blueprints.VerticalEnemy;
import id.welbebex.superbros.adventure.screens.Game;

public class Fish extends VerticalEnemy
{
	AnimationState state;
	float WIDTH = 35, HEIGHT = 65;

	public Fish(Game g, MapObject obj)
	{
		super(g);

		Rectangle rect = ((RectangleMapObject) obj).getRectangle();

		setSkel(new Skeleton(a.sharkData));
		skel.setSlotsToSetupPose();

		AnimationStateData data = new AnimationStateData(a.sharkData);

		state = new AnimationState(data);
		state.setAnimation(0, "up", true);

		skel.setX(rect.x + g.worldLayer.getTileWidth() / 2);
		skel.setY(rect.y);

		startPoint = rect.y;
		endPoint = rect.y + rect.height;

		boundingBox.set(
				rect.x + g.worldLayer.getTileWidth() / 2 - WIDTH / 2,
				rect.y,
				WIDTH,
				HEIGHT);

		float distance = endPoint - startPoint;
		affectedByGravity = true;
		drawOrder = -1;
		// Launch speed grows with the square root of the rectangle's height: a 240-high rectangle
		// gives sqrt(240 * 60) = 120.
		jumpSpeed = (float) Math.sqrt(distance * 60);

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
	public void update(float delta)
	{
		super.update(delta);

		if (freeze()) return;

		// Movement, animation and player contact all pause while flying, and everything stops
		// while frozen.
		if (!flying)
		{
			state.update(delta);
			moveGravity();
			checkPlayerCollision();
			updateFrame();
		}
	}

	private void updateFrame()
	{
		// Zero velocity counts as falling and plays down.
		if (velocityY > 0)
		{
			setAnimation("up");
		} else
		{
			setAnimation("down");
		}
	}

	private void setAnimation(String name)
	{
		// Returning early keeps the looping clip from restarting each frame.
		if (state.getCurrent(0).getAnimation().getName().equals(name)) return;

		state.setAnimation(0, name, true);
	}

	@Override
	public void draw()
	{
		if (skipDraw()) return;

		if (rotation > 0) skel.findBone("root").setRotation(rotation);

		// The skeleton sits at the centre of the box.
		skel.setX(boundingBox.x + WIDTH / 2);
		skel.setY(boundingBox.y + HEIGHT / 2);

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
