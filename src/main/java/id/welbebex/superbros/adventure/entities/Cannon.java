/*
 * A stationary turret enemy, placed from a map rectangle, that aims at the player and fires
 * cannonballs. Once the cooldown has elapsed, update fills fireballAcc. When the value passes 1300
 * and the player can move, update starts a one-shot "shoot" animation and sets aim. The
 * animation's "fire" event calls shootFireball, which spawns a CanonBall along the last aim angle,
 * or does nothing if the cannon is off screen or not solid. In every case it then resets the
 * accumulator, the cooldown and the animation flag. draw turns the turret toward the player every
 * frame.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;

import id.welbebex.superbros.adventure.blueprints.HorizontalEnemy;
import id.welbebex.superbros.adventure.screens.Game;
import id.welbebex.superbros.adventure.utils.AnimListener;

public class Cannon extends HorizontalEnemy{

    AnimationState state;
    float WIDTH = 35;
    float HEIGHT = 48;
    float cooldown;
    float cooldownT;
    float fireballAcc;
    float fireballRot;
    boolean fireAnimationStarted;
    boolean aim;
    float turretRotation;
    Bone turret;
    boolean right;

    static final int RIGHT = 0;
    static final int UP = 1;
    static final int LEFT = 2;

    AnimationStateData animData;

    public Cannon(Game game, MapObject mapObject){
        super(game);

        Rectangle rect = ((RectangleMapObject) mapObject).getRectangle();
        // The box is centred within one tile width starting at the rectangle's x.
        boundingBox.set(rect.x + game.worldLayer.getTileWidth()/2f - WIDTH/2f, rect.y, WIDTH, HEIGHT);

        // Speed is 220 plus 3 per level, capped at 300; level 26 gives 298, and level 27 would
        // give 301, which is cut to 300.
        speed = 220 + game.level * 3;

        if (speed > 300)
            speed = 300;

        // The cooldown is 3.2 minus 0.1 per level, with a floor of 1; level 10 gives 2.2 seconds.
        cooldown = 3.2f - (game.level * 0.1f);

        if (cooldown < 1){
            cooldown = 1;
        }

        setSkel(new Skeleton(a.shooterData));
        skel.setSlotsToSetupPose();
        skel.setX(boundingBox.x+WIDTH/2);
        skel.setY(boundingBox.y);

        animData = new AnimationStateData(a.shooterData);
        // A 0.1 s crossfade is used both between shoot and idle and back again.
        animData.setMix("shoot", "idle", 0.1f);
        animData.setMix("idle", "shoot", 0.1f);

        state = new AnimationState(animData);
        state.setAnimation(0, "idle", true);

        // listener is a field initializer, which runs before this constructor body, so it is
        // already set here.
        state.addListener(listener);

        solid = true;
        drawOrder = -1;
        turret = skel.findBone("turret");

        moveOnBrick = game.th.tileContainsProperty(boundingBox.x, boundingBox.y-1, "destructible");
    }

    AnimListener listener = new AnimListener(new AnimListener.OnEventListener() {
        @Override
        public void event(int trackIndex, Event event) {
            if (event.getData().getName().equals("fire")){
                if (aim) {
                    shootFireball();
                } else {
                    return;
                }
            }

            if (event.getData().getName().equals("idle")){
                state.setAnimation(0, "idle", true);
                aim = false;
            }
        }
    });

    @Override
    public void update(float delta){
        super.update(delta);

        if (skipDraw())
            return;

        state.update(delta);

        if (!flying) {
            // actualSpeed is whole pixels per frame, rounded up, with its sign from moveUp; speed
            // 250 at delta 1/60 gives ceil(4.17) = 5.
            actualSpeed = (moveUp?1:-1)*MathUtils.ceil(speed * delta);

            if (cooldownT > 0)
                cooldownT -= delta;

            if (cooldownT <= 0) {
                // The fill rate is 650 per second times a boost of 1 + 0.07 per level, capped at
                // 2.5. At level 0, passing 1300 takes 2 seconds after the cooldown ends.
                float levelSpeedBoost = 1 + (g.level*0.07f);
                levelSpeedBoost = levelSpeedBoost > 2.5f?2.5f:levelSpeedBoost;
                fireballAcc += delta*650*levelSpeedBoost;
            }

            // fireAnimationStarted stops "shoot" from being restarted every frame until
            // shootFireball clears it.
            if (fireballAcc > 1300 && !fireAnimationStarted && g.player.canMove()){
                fireAnimationStarted = true;
                aim = true;
                state.setAnimation(0, "shoot", false);
            }
        }
    }

    private void shootFireball() {
        OrthographicCamera cam = g.camHandler.getCam();

        // The cannon counts as off screen when its box lies fully outside the camera viewport on
        // any side.
        if (boundingBox.x + boundingBox.width < cam.position.x - cam.viewportWidth / 2
                || boundingBox.x > cam.position.x + cam.viewportWidth / 2
                || boundingBox.y > cam.position.y + cam.viewportHeight / 2
                || boundingBox.y + boundingBox.height < cam.position.y - cam.viewportHeight / 2) {
            fireballAcc = 0;
            fireAnimationStarted = false;
            cooldownT = cooldown;
            return;
        }

        if (!solid){
            fireballAcc = 0;
            fireAnimationStarted = false;
            cooldownT = cooldown;
            return;
        }

        // fireballRot becomes the ball's heading and fireballAcc becomes its rotationSpd, which is
        // the spin rate it uses while flying.
        g.objects.add(new CanonBall(g, boundingBox.x+boundingBox.width/2,
                boundingBox.y+boundingBox.height/1.2f,
                speed,
                fireballRot,
                fireballAcc));

        g.playSound(a.cannonS, 1);
        fireballAcc = 0;
        cooldownT = cooldown;
        fireAnimationStarted = false;
    }

    @Override
    public void destroyed(float velFactor, float posX){
        super.destroyed(velFactor, posX);
        g.addScore(boundingBox.x+boundingBox.width/2, boundingBox.y+boundingBox.height/2, 150);
        g.playSound(a.enemy_throwS, 1);
        // Clearing aim makes any "fire" event still pending do nothing.
        aim = false;
    }

    @Override
    public void smashed(float posX) {
        super.smashed(posX);
        g.addScore(boundingBox.x+boundingBox.width/2, boundingBox.y+boundingBox.height, 200);
    }

    @Override
    public void draw(){
        if (skipDraw())
            return;

        skel.setFlipX(right);
        if (rotation > 0) skel.findBone("root").setRotation(rotation);

        if (!freeze() && g.player.canMove()) {
            // The angle is measured from the cannon's bottom-left corner to the player's
            // bottom-left corner and converted to degrees. fireballRot follows it only while aim
            // is set.
            turretRotation = (float) Math.atan2(g.player.boundingBox.y - boundingBox.y,
                    g.player.boundingBox.x - boundingBox.x) * MathUtils.radiansToDegrees;

            if (aim)
                fireballRot = turretRotation;

            turret.setRotation(turret.getRotation() - 90 + (turretRotation * 1));
        } else {
            turret.setRotation(turret.getRotation() - 90 + (turretRotation * 1));
        }

        if (cooldownT <= 1 && !flying){
            if (cooldownT > 0)
                b.setColor(1, 1, 1, 1 - cooldownT);

            b.setColor(1, 1, 1, 1);
        }

        skel.setX(boundingBox.x+WIDTH/2);
        skel.setY(boundingBox.y);
        skel.updateWorldTransform();
        state.apply(skel);
        g.m.renderer.draw(b, skel);
    }

    @Override
    public void drawDebug(){
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }

}
