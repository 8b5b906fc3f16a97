/*
 * Base for enemies that hurt the player on contact and are flung off-screen when destroyed. Each
 * update either moves a flying enemy along its launch arc and deactivates it once it leaves the
 * camera view, or tests overlap with the player's box. On overlap, an active power-up timer at
 * index 1 or a reincarnating player destroys the enemy, and otherwise the player dies. moveGravity
 * is a separate bounce step that update does not call: it uses startPoint as a floor and jumpSpeed
 * as the rebound.
 */
package id.welbebex.superbros.adventure.blueprints;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.Skeleton;

import id.welbebex.superbros.adventure.screens.Game;
import id.welbebex.superbros.adventure.values.Physics;

public class VerticalEnemy extends DynamicObject {

    public Rectangle boundingBox = new Rectangle();
    public Skeleton skel;
    public boolean moveUp, collidable = true, shell, flying, affectedByGravity;
    public float scale;
    public float startPoint, endPoint;
    public float jumpSpeed;
    public int actualSpeed;
    public float velocityY, flightVelX, flightVelY, rotation, rotationSpd;
    public float delta, speed;
    public int frame;
    public float frameT;
    String type;
    
    public VerticalEnemy(Game game) {
        super(game);
    }
    
    public void setSkel(Skeleton skel){
        this.skel = skel;
        scale = skel.getRootBone().getScaleX();
    }

    protected void moveGravity(){        
        // Velocity and position both advance by delta * 4. velocityY stays negative for as long as
        // the enemy is falling.
        velocityY -= delta * 4 * Physics.HIGH_VERT_GRAV;
        boundingBox.y += velocityY * delta * 4;

        // Landing snaps the box to the floor and relaunches it at jumpSpeed, so the enemy bounces
        // without stopping.
        if(boundingBox.y <= startPoint){
            boundingBox.y = startPoint;
            velocityY = jumpSpeed;
        }
    }

    @Override
    public void update(float delta){        
        // Stored because updateFlight and moveGravity read the field rather than take a parameter.
        this.delta = delta;   

        // A flying enemy skips the player check, so a destroyed enemy cannot kill the player on
        // its way off-screen.
        if(flying){
            updateFlight();      
            checkOutOfBounds();    
            return; 
        }    

        checkPlayerCollision();      
        if(skel != null) skel.getRootBone().setScale(scale * g.freezeS);
    }

    void updateFlight(){
        // Gravity is scaled by delta * 60, so it is a fixed per-frame amount at 60 updates per
        // second.
        flightVelY -= delta * 60f * Physics.OBJ_GRAVITY;
        boundingBox.x += delta * flightVelX;
        boundingBox.y += delta * flightVelY;
        rotation += delta * rotationSpd;
    }

    public void destroyed(float force, float x){
        // Example with force 1, enemy centre 300 and x 250: the centre is right of x, so
        // flightVelX is +800..1000, flightVelY is 600..800 and rotationSpd is 500..700.
        flightVelY = (600 + MathUtils.random(200)) * force;
        flightVelX = ((boundingBox.x + boundingBox.width / 2) > x ? 1 : - 1) * (800 + MathUtils.random(200)) * force;
        drawOrder = 0;
        rotationSpd = (600 + MathUtils.random(-100, 100)) * force;
        flying = true;
    }

    private void checkOutOfBounds(){
        // The enemy is deactivated only once it is more than 200 units beyond any edge of the
        // viewport.
        if( boundingBox.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth / 2 - 200 ||
            boundingBox.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth / 2 + 200 ||
            boundingBox.y > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight / 2 + 200 ||
            boundingBox.y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight / 2 - 200){
            active = false;
            g.m.log("Not active " +this.getClass().getSimpleName());

        }
    }

    protected void checkPlayerCollision(){
        if(skipDraw()) return;      

        if(!Intersector.overlaps(boundingBox, g.player.boundingBox)) return;
        // Destruction flings the enemy away from the player's skeleton x. Otherwise the force
        // passed to died comes from this enemy's centre.
        if(g.pwrUpT[1] > 0 || g.player.isReincarnate())
            destroyed(1, g.player.skel.getX());
        else 
            g.player.died(false, getForce(boundingBox.x + boundingBox.width / 2));
    }

    protected boolean skipDraw(){
        return skipDraw(boundingBox);
    }
    
    @Override
    public void draw(){
    }

    @Override
    public void drawDebug(){
    }

}
