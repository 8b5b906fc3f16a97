/*
 * An enemy that walks back and forth inside a rectangle taken from the map and is drawn with a
 * Spine skeleton. The constructor sets the patrol bounds and a random start point within them,
 * then sets the speed from the level and starts a looping "walk" animation. A "die" event in the
 * animation lowers the target alpha to 0. After that, update fades the bug out and deactivates it
 * once alpha reaches 0. draw copies alpha, facing and rotation onto the skeleton before it
 * renders, and the three damage callbacks each award score.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;

import id.welbebex.superbros.adventure.blueprints.HorizontalEnemy;
import id.welbebex.superbros.adventure.screens.Game;
import id.welbebex.superbros.adventure.utils.AnimListener;

public class Bug extends HorizontalEnemy {

    float WIDTH = 60;
    float HEIGHT = 30;
    private float alpha;
    private float targetAlpha;
    private Bone rootBone;

    AnimationState state;

    public Bug(final Game game, final MapObject mapObject){
        super(game);

        Rectangle rect = ((RectangleMapObject) mapObject).getRectangle();
        startPoint = rect.x;
        // The end point is the rectangle's right edge minus the bug's width, so the whole box
        // stays inside the rectangle; x 100 and width 300 give an end point of 340.
        endPoint = (rect.x + rect.width) - WIDTH;

        // The random start x is drawn from a span of rect.width - WIDTH, truncated to int and at
        // least 1. A 300-wide rectangle gives a span of 240 from rect.x.
        float rndX = game.m.gen.nextInt(Math.max(1, (int)((rect.x + rect.width - WIDTH) - rect.x))) + rect.x;
        boundingBox.set(rndX, rect.y, WIDTH, HEIGHT);

        // Speed grows by 2 per level with no cap, so level 5 gives 110.
        speed = 100 + game.level * 2;
        targetAlpha = 1;
        alpha = 1;

        setSkel(new Skeleton(a.bugData));
        skel.setSlotsToSetupPose();
        // The skeleton's origin is placed at the bottom centre of the box.
        skel.setX(boundingBox.x+boundingBox.width/2);
        skel.setY(boundingBox.y);

        AnimationStateData animData = new AnimationStateData(a.bugData);
        state = new AnimationState(animData);
        state.setAnimation(0, "walk", true);

        AnimListener listener = new AnimListener(new AnimListener.OnEventListener() {
            @Override
            public void event(int trackIndex, Event event) {
                // The event only lowers targetAlpha; the fade itself happens step by step in
                // update.
                if (event.getData().getName().equals("die")){
                    targetAlpha = 0;
                }
            }
        });
        state.addListener(listener);

        rootBone = skel.findBone("root");

        solid = true;
        // The tile checked is one pixel below the box's bottom-left corner.
        moveOnBrick = game.th.tileContainsProperty(boundingBox.x, boundingBox.y-1, "destructible");
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if (freeze()) {
            return;
        }

        // While walking, the animation clock runs at half of |actualSpeed| times delta, so the
        // walk cycle follows the movement and stalls when the bug stands still.
        if (anim("walk"))
            state.update(Math.abs(actualSpeed)*delta * 0.5f);
        else
            state.update(delta);

        if (!flying) {
            moveHorizontal();

            // Alpha drops by 1 per second, so a full fade takes about one second; it does not
            // advance while the bug is flying.
            if (alpha > targetAlpha){
                alpha -= delta;
                if (alpha < 0){
                    alpha = 0;
                    active = false;
                }
            }
        }
    }

    private boolean anim(String name) {
        // Returns false when track 0 has no current entry.
        return state.getCurrent(0) != null && state.getCurrent(0).getAnimation().getName().equals(name);
    }

    @Override
    public void destroyed(float velFactor, float posX){
        super.destroyed(velFactor, posX);
        // This score appears at the box centre, while hit and smashed place theirs at the top
        // centre.
        g.addScore(boundingBox.x+boundingBox.width/2, boundingBox.y+boundingBox.height/2, 100);
        g.playSound(a.enemy_throwS, 1);
    }

    @Override
    public void hit(float posX) {
        super.hit(posX);
        g.addScore(boundingBox.x+boundingBox.width/2, boundingBox.y+boundingBox.height, 100);
    }

    @Override
    public void smashed(float posX) {
        super.smashed(posX);
        g.addScore(boundingBox.x+boundingBox.width/2, boundingBox.y+boundingBox.height, 100);
    }

    @Override
    public void draw(){
        if (skipDraw())
            return;

        skel.getColor().a = alpha;
        skel.setFlipX(moveRight);
        if (rotation != 0 && rootBone != null) rootBone.setRotation(rotation);
        // The skeleton is drawn 3 pixels below the box bottom.
        skel.setY(boundingBox.y-3);
        skel.setX(boundingBox.x+boundingBox.width/2);

        // The state is applied before the world transform so that the bones carry this frame's
        // animation pose.
        state.apply(skel);
        skel.updateWorldTransform();
        g.m.renderer.draw(b, skel);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }

}
