/*
 * Ghost-skinned enemy that stays inside a zone taken from a map rectangle. The zone is inset by
 * WIDTH horizontally, with a top edge WIDTH above the rectangle and a bottom edge four tiles below
 * that. When the player's whole box is inside the zone, it flies straight at the player's centre.
 * Otherwise it returns to the nearer top corner, slowing as it arrives, and once there it plays
 * "sleep" while facing the player. Being destroyed awards 50 points and plays a throw sound.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import id.welbebex.superbros.adventure.blueprints.DynamicEnemy;
import id.welbebex.superbros.adventure.screens.Game;

public class Bees extends DynamicEnemy {

   
    AnimationState state;
    float WIDTH = 30f;
    private float minY;
    private float maxY;
    private float maxX;
    private float minX;

    public Bees(Game game, MapObject mapObject){
        super(game, false);

        Rectangle bounds = ((RectangleMapObject) mapObject).getRectangle();
        // The map object must carry startLeftSide. A missing property returns null, and unboxing
        // that null throws.
        boolean startLeftSide = mapObject.getProperties().get("startLeftSide", Boolean.class);

        setSkel(new Skeleton(a.ghostData));
        skel.setSlotsToSetupPose();

        state = new AnimationState(new AnimationStateData(a.ghostData));
        state.setAnimation(0, "wake", true);

        // Example with bounds.y 100 and tile height 32: maxY is 130 and minY is 2, so the zone
        // reaches below the rectangle.
        minX = bounds.x + WIDTH;
        maxX = bounds.x + bounds.width - WIDTH;
        maxY = bounds.y + WIDTH;
        minY = maxY - (game.worldLayer.getTileHeight() * 4);
            
        // The bee starts WIDTH below maxY. That keeps it inside the zone, because four tiles span
        // more than 30 units whenever a tile is taller than 7.5.
        boundingCircle.y = bounds.y;

        if(startLeftSide){
            boundingCircle.x = minX;
            moveRight = true;
        } else{
            boundingCircle.x = maxX;
            moveRight = false;
        }
        boundingCircle.setRadius(WIDTH);

        // Level 10 gives 200. Level 20 and above are capped at 220.
        speed = 180 + (game.level*2);
        if(speed > 220) speed = 220;

        skel.setX(boundingCircle.x + (boundingCircle.radius / 2));
        skel.setY(boundingCircle.y + (boundingCircle.radius / 2));

        solid = true;
    }

    private void move(){

        float playerX = g.player.boundingBox.x + (g.player.boundingBox.width / 2);
        float playerY = g.player.boundingBox.y + (g.player.boundingBox.height / 2);

        float x = boundingCircle.x;
        float y = boundingCircle.y;

        // When the centre lies outside the zone, the bee neither moves nor gets clamped this
        // update.
        if(x < minX || x > maxX || y > maxY || y < minY) return;

        // These are the distances to the left and right sleeping corners, both on the top edge
        // maxY.
        float distLeft = distance(minX, maxY, x, y);
        float distRight = distance(maxX, maxY, x, y);
        
        if(playerInZone()){
            // Each step covers delta * speed along the angle to the player, for example about 3.3
            // units at speed 200 and 60 updates per second.
            float angle = MathUtils.atan2(playerY - y, playerX - x);
            float moveX = MathUtils.cos(angle) * delta * speed;
            boundingCircle.x += moveX;
            boundingCircle.y += MathUtils.sin(angle) * delta * speed;

            // Facing follows the horizontal sign of the chase step.
            moveRight = (moveX > 0) ? true : false;

            setAnimation("wake");
            
        } else if(distLeft > 3 && distRight > 3){
              if(sleepLeft()){ // sleep left
                float angle = MathUtils.atan2(maxY - y, minX - x);
                float moveT = 1f;
                // Within 40 units the step shrinks in proportion to the distance, for example 0.5
                // at 20 units, with a floor of 0.1.
                if(distLeft < 40) moveT = Math.max(0.1f, distLeft / 40);
                boundingCircle.x += MathUtils.cos(angle) * delta * speed * moveT;
                boundingCircle.y += MathUtils.sin(angle) * delta * speed * moveT;
              } else{ // sleep right
                float angle = MathUtils.atan2(maxY - y, maxX - x);
                float moveT = 1f;
                if(distRight < 40) moveT = Math.max(0.1f, distRight / 40);
                boundingCircle.x += MathUtils.cos(angle) * delta * speed * moveT;
                boundingCircle.y += MathUtils.sin(angle) * delta * speed * moveT;
              }
        } else{
               moveRight = (playerX > x) ? true : false;
               setAnimation("sleep");
        }

        // Clamping keeps the centre inside the zone even after a chase step overshoots.
        if(boundingCircle.x > maxX) boundingCircle.x = maxX;
        if(boundingCircle.x < minX) boundingCircle.x = minX;
        if(boundingCircle.y > maxY) boundingCircle.y = maxY;
        if(boundingCircle.y < minY) boundingCircle.y = minY;
    } 

    private void setAnimation(String name){
        // This relies on track 0 having been set in the constructor. Skipping an unchanged name
        // stops the loop restarting every frame.
        if(state.getCurrent(0).getAnimation().getName().equals(name)) return;
        state.setAnimation(0, name, true);
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float deltaX = x1 - x2;
        float deltaY = y1 - y2;
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    private boolean sleepLeft(){
        // Example with minX 100 and maxX 300: a bee left of 200 returns to the left corner.
        return boundingCircle.x < (minX + ((maxX - minX) / 2));
    }

    private boolean playerInZone(){
        Rectangle bound = g.player.boundingBox;

        // Containment is strict on every side, so touching a zone edge does not count as inside.
        if( bound.x > minX &&
            bound.x + bound.width < maxX &&
            bound.y > minY &&
            bound.y + bound.height < maxY)
            return true;

        return false;
    }
    

    @Override
    public void update(float delta){
        super.update(delta);

        // delta is stored again after super.update, because move reads the field.
        this.delta = delta;
        
        skel.getRootBone().setScale(scale * g.freezeS);
              
        // No flight motion happens here, so a destroyed bee keeps only what super.update does. The
        // freeze check also halts both animation and movement.
        if(flying) return;
        if(freeze()) return; 

        state.update(delta);
        move();
    }

    @Override
    public void destroyed(float force, float x){
        super.destroyed(force, x);
        flying = true;
        g.addScore(boundingCircle.x + (boundingCircle.radius / 2), boundingCircle.y + (boundingCircle.radius / 2), 50);
        g.playSound(a.enemy_throwS, 1);
    }

    @Override
    public void draw(){
        if(skipDraw()) return;

        // The skeleton is flipped when the bee heads left, and drawn 20 units below the circle's
        // y.
        skel.setFlipX(!moveRight);
        skel.setX(boundingCircle.x);
        skel.setY(boundingCircle.y - 20);
        if(rotation > 0) skel.findBone("root").setRotation(rotation);
                        
        state.apply(skel);
        skel.updateWorldTransform();  
        g.m.renderer.draw(b, skel);
    }

    @Override
    public void drawDebug(){
        debug.circle(boundingCircle.x, boundingCircle.y, boundingCircle.radius);
    }

}
