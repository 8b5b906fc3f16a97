/*
 * Horizontal enemy spawned from a rectangle map object: it starts at a random x inside the
 * rectangle, patrols between startPoint and endPoint through the inherited moveHorizontal, plays a
 * looping Spine walk whose pace follows its speed, and adds 100 points when hit, smashed or
 * destroyed.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import id.welbebex.superbros.adventure.blueprints.HorizontalEnemy;
import id.welbebex.superbros.adventure.screens.Game;

public class Crab extends HorizontalEnemy
{
	AnimationState state;

	public Crab(Game g, MapObject obj)
	{
		super(g);

		Rectangle rect = ((RectangleMapObject) obj).getRectangle();

		startPoint = rect.x;
		// Removing the 60-pixel box width keeps the whole crab inside the rectangle.
		endPoint = rect.x + (rect.width) - 60;

		// Math.max keeps nextInt's bound at least 1, since nextInt throws on 0 or less; a 300-wide
		// rectangle gives offsets 0 to 239, and one 60 wide or less always starts at rect.x.
		float x = g.m.gen.nextInt(Math.max(1, (int) ((rect.x + rect.width - 60) - rect.x))) + rect.x;

		boundingBox.set(x, rect.y, 60, 30);
		// Level 5 gives 110.
		speed = 100 + (g.level * 2);

		setSkel(new Skeleton(a.crabData));
		skel.setSlotsToSetupPose();
		skel.setX(boundingBox.x + boundingBox.width / 2);
		skel.setY(boundingBox.y);

		AnimationStateData data = new AnimationStateData(a.crabData);
		state = new AnimationState(data);
		state.setAnimation(0, "walk", true);

		solid = true;

		if (g.th.tileContainsProperty(boundingBox.x, boundingBox.y, "dive_zone") ||
				g.th.tileContainsProperty(boundingBox.x, boundingBox.y, "water"))
		{
			drawOrder = -1;
		}

		// Probes the tile one pixel below the box's bottom-left corner.
		moveOnBrick = g.th.tileContainsProperty(boundingBox.x, boundingBox.y - 1, "destructible");

	}

	@Override
	public void update(float delta)
	{
		super.update(delta);

		// While frozen, neither the animation nor the patrol advances.
		if (freeze()) return;

		// Animation time scales with the absolute speed: at speed 110 the walk cycle runs 1.65
		// times real time.
		state.update(Math.abs(speed) * delta * 0.015f);

		moveHorizontal();
	}

	@Override
	public void hit(float posX)
	{
		super.hit(posX);
		
		g.addScore(boundingBox.x + boundingBox.width / 2,
				boundingBox.y + boundingBox.height, 100);
	}
	
	@Override
	public void smashed(float posX)
	{
		super.smashed(posX);
		
		g.addScore(boundingBox.x + boundingBox.width / 2,
				boundingBox.y + boundingBox.height, 100);
	}

	@Override
	public void destroyed(float velFactor, float posX)
	{
		super.destroyed(velFactor, posX);
		
		g.addScore(boundingBox.x + boundingBox.width / 2,
				boundingBox.y + boundingBox.height / 2, 100);
		
		g.playSound(a.enemy_throwS, 1);
	}
	
	@Override
	public void draw()
	{
		if (skipDraw()) return;
		// The skeleton faces the way of travel and is anchored at the box's bottom centre; root
		// rotation is applied only when positive.
		skel.setFlipX(!moveRight);
		skel.setY(boundingBox.y);
		skel.setX(boundingBox.x + boundingBox.width / 2);

		if (rotation > 0) skel.findBone("root").setRotation(rotation);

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
