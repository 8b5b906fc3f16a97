/*
 * Flying enemy with two movement modes. With a rectangle, the base class moves it horizontally
 * between startPoint and endPoint. With a polygon, it travels vertex to vertex in a loop: newPoint
 * picks the next vertex and stores a unit direction, and moveInLine steps along it, snapping to
 * the vertex when it arrives. Animation speed grows with movement speed. After destruction it
 * falls until it drops below y -200.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import id.welbebex.superbros.adventure.blueprints.HorizontalEnemy;
import id.welbebex.superbros.adventure.screens.Game;
import id.welbebex.superbros.adventure.values.Physics;

public class Bird extends HorizontalEnemy {
    
    private AnimationState state;
    private int target;
    private float[] point;
    float WIDTH = 50f, HEIGHT = 30f;
    private float endX, endY, distance, directionX, directionY, startX, startY;
    private boolean moving, poly;
    
    public Bird(Game game, MapObject mapObject, boolean poly){
        super(game);

        Rectangle bounds = new Rectangle();
        this.poly = poly;

        if(poly){
            // The vertices form a flat x,y array, so a vertex index always advances by two.
            point = ((PolygonMapObject) mapObject).getPolygon().getTransformedVertices();
            target = 0;
            // The bird starts centred on the first vertex. The call to newPoint at the end of the
            // constructor then makes index 2 the first destination.
            bounds.set(point[target] - WIDTH / 2, point[target + 1] - HEIGHT / 2, WIDTH, HEIGHT);
        } else{
            bounds = ((RectangleMapObject) mapObject).getRectangle();
        }

        startPoint = bounds.x;
        // endPoint subtracts WIDTH so the whole box stays inside the rectangle.
        endPoint = bounds.x + bounds.width - WIDTH;
        boundingBox.set(bounds.x, bounds.y + bounds.height / 2 - HEIGHT / 2, WIDTH, HEIGHT);

        // Level 5 gives 115.
        speed = 100 + (game.level*3);

        setSkel(new Skeleton(a.birdData));
        skel.setSlotsToSetupPose();
        skel.setX(boundingBox.x + boundingBox.width / 2);
        skel.setY(boundingBox.y - boundingBox.height / 2);

        state = new AnimationState(new AnimationStateData(a.birdData));
        state.setAnimation(0, "fly", true);

        solid = true;

        if(poly) newPoint();
        state.setTimeScale(1.5f);
    }
 
    @Override
    public void update(float delta) {
        super.update(delta);
        
        if(freeze()) return;

        // Example: at speed 100 the animation runs at 0.5 * delta, and the time scale of 1.5
        // brings it to 0.75 * delta.
        state.update(delta * Math.abs(speed)*0.005f);

        // A flying bird still animates but stops following its path.
        if(flying) return;
        updateVelocity();
        if(poly) moveInLine(); else moveHorizontal();
    }

    private void newPoint(){
        // From the last pair, target minus length plus 2 wraps back to index 0. Three vertices
        // give the sequence 2, 4, 0, 2 and so on.
        target += (target >= point.length - 2) ? -point.length + 2 : 2;

        startX = boundingBox.x + boundingBox.width / 2;
        startY = boundingBox.y + boundingBox.height / 2;
        endX = point[target];
        endY = point[target + 1];
        distance = (float) Math.sqrt(Math.pow(endX - startX, 2) + Math.pow(endY - startY, 2));

        // Dividing by distance makes the direction a unit vector.
        directionX = (endX - startX) / distance;
        directionY = (endY - startY) / distance;
        moving = true;
        // The skeleton flips when the bird heads right, and draw leaves that flip alone in polygon
        // mode.
        skel.setFlipX(startX < endX);
    }

    private void moveInLine() {
        if(!moving) return;
        // The step is not scaled by delta: at speed 100 it is 2 units per update, whatever the
        // frame time.
        boundingBox.x += directionX * speed * 0.02f;
        boundingBox.y += directionY * speed * 0.02f;
      
        double currentDistance = Math.sqrt(Math.pow(boundingBox.x + boundingBox.width / 2 - startX, 2) +
            Math.pow(boundingBox.y + boundingBox.height / 2 - startY, 2));
      
        // Passing the target snaps the centre onto the vertex, so overshoot never builds up
        // between segments.
        if (currentDistance >= distance) {
          boundingBox.x = endX - boundingBox.width / 2;
          boundingBox.y = endY - boundingBox.height / 2;
          moving = false;  
            newPoint();
        }
      }

    @Override
    public void destroyed(float force, float x){
        super.destroyed(force, x);
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 150);
        g.playSound(a.enemy_throwS, 1);
    }

    @Override
    public void updateDeathAnimation(){
        // velocityY drops by 60 * delta * OBJ_GRAVITY each update, and the fall ends once the box
        // is below y -200.
        velocityY -= delta * 60f * Physics.OBJ_GRAVITY;
        boundingBox.y += velocityY * delta;

        if(boundingBox.y < -200) active = false;
    }

    @Override
    public void draw() {
        if(skipDraw()) return;

        // Rectangle mode flips from moveRight. Polygon mode keeps the flip set in newPoint.
        if(!poly) skel.setFlipX(moveRight);
        skel.setY(boundingBox.y + boundingBox.height / 2);
        skel.setX(boundingBox.x + boundingBox.width / 2);
        if(rotation > 0) skel.findBone("root").setRotation(rotation);
                        
        state.apply(skel);
        skel.updateWorldTransform();  
        g.m.renderer.draw(b, skel);
    }

    @Override
    public void drawDebug(){
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
