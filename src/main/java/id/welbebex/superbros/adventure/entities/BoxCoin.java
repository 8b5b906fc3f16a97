/*
 * Collectible thrown out of a box. It rises at velocity 200, slows by 1000 per second, lands on
 * blocked tiles and slides sideways, turning back at blocked walls. Once magnet is on, either from
 * the big flag or from the player's magnet power, it homes on the player's centre instead. An
 * uncollected item blinks after 3 seconds and is deactivated after 5. Touching the player applies
 * the reward for its type, spawns five effects, fades them and then deactivates. Scale pulses
 * throughout.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.screens.Game;
import id.welbebex.superbros.adventure.screens.Upgrade;
import id.welbebex.superbros.adventure.utils.TiledHelper;

public class BoxCoin extends DynamicObject {

    private float activeT, alpha, tarAlpha, miniAlpha, miniT;
    private Circle bounds = new Circle();
    private Array<Effect> coinEffect = new Array<Effect>();
    private TiledHelper tiledHelper;
    private float velocity, scale, deg;
    private int tileId, type;
    private boolean collected, magnet, moveRight;
    float delta, speed;
    private float offDrawY;
        
    BoxCoin(Game game, float x, float y, int type, int tileId, boolean big) {
        super(game);

        this.tiledHelper = game.th;
        velocity = 200;
        this.type = type;
        this.tileId = tileId;
        this.drawOrder = -1;

        magnet = big;
        miniAlpha = 1;
        // The circle has radius 30 and is centred 30 units above the given y.
        bounds.set(x, y + 30, 30);
        speed = 50;

        moveRight = game.m.gen.nextBoolean();
        alpha = 1;
        // The drawn icon starts 50 units low and rises 4 per update, reaching 0 after 13 updates.
        offDrawY = -50;
    }

    @Override
    public void update(float delta){
        this.delta = delta;
        checkPlayerCollision();

        // velocity starts at 200 and only decreases or is set to 0, so once magnet is true this
        // branch is always taken. speed grows by delta, so the pull accelerates from 500 units per
        // second.
        if(magnet && velocity <= 200){
            drawOrder = 0;
            speed += delta;
            float angle = MathUtils.atan2(g.player.boundingBox.y + g.player.boundingBox.height/2 - bounds.y, g.player.boundingBox.x + g.player.boundingBox.width/2 - bounds.x);
            bounds.x += MathUtils.cos(angle) * delta * 10f * speed;
            bounds.y += MathUtils.sin(angle) * delta * 10f * speed;
        } else{
            bounds.y += velocity * delta;
            // Upward motion stops after 0.2 seconds, and ground checks run only from then on,
            // while falling.
            velocity -= 40 * delta * 25f;
            if(velocity <= 0){ 
                verticalCollision();
                drawOrder = 0;
            }

            // The player's magnet power turns magnet on, and homing starts on the next update.
            if(!g.player.powerMagnet()){
                if (moveRight) {
                    // The coin slides at 75 units per second.
                    bounds.x += speed * delta * 1.5f;
                    checkRightSideCollision();
                } else{
                    bounds.x -= speed * delta * 1.5f;
                    checkLeftSideCollision();
                }
            } else{
                magnet = true;
            }
            activeT += delta;
            // The lifetime timer runs only outside homing, so a homing item never blinks out.
            if(activeT > 3){ 
                updateAlpha();
                if(activeT > 5) active = false;
            }
        }

        deg += delta * 650;
        // Rounding keeps scale on 0.01 steps between 0.80 and 1.00. At 650 degrees per second one
        // pulse lasts about 0.55 seconds.
        scale = MathUtils.round(90 + (MathUtils.sinDeg(deg) * 10)) * 0.01f;
        if(offDrawY < 0){ offDrawY += 4; if(offDrawY >= 0) offDrawY = 0; }
    }

    private void updateAlpha(){
        // tarAlpha starts at 0, so alpha falls 1 to 0 in 0.2 seconds, then climbs back, giving a
        // 0.4-second blink.
        if(alpha < tarAlpha){ 
            alpha += delta * 5;
            if(alpha >= tarAlpha){ alpha = tarAlpha; tarAlpha = 0; }
        } else if(alpha > tarAlpha){
            alpha -= delta * 5f;
            if(alpha <= tarAlpha){ alpha = tarAlpha; tarAlpha = 1; }
        }
    }

    private void verticalCollision(){
        // The test point is the circle's bottom. Ground is checked at the centre and at both sides
        // inset by 1.
        float y = bounds.y - bounds.radius;
        int tileY = tiledHelper.getTileY(y);
        if(tiledHelper.tileContainsProperty(bounds.x, y, "blocked") ||
            tiledHelper.tileContainsProperty(bounds.x - bounds.radius + 1, y, "blocked") ||
            tiledHelper.tileContainsProperty(bounds.x + bounds.radius - 1, y, "blocked"))
            {
                // Example with tileY 3 and tile height 32: the centre is set to 96 + 32 + 30 =
                // 158, resting on the tile.
                bounds.y = (tileY * g.worldLayer.getTileHeight()) + g.worldLayer.getTileHeight() + bounds.radius;
                velocity = 0;
            }
    }

    private void checkLeftSideCollision() {
        float x = bounds.x - bounds.radius;
        if (tiledHelper.tileContainsProperty(x, bounds.y, "blocked") ||
            tiledHelper.tileContainsProperty(x, bounds.y - bounds.radius, "blocked")) {
          // Example with tileX 4 and tile width 32: the centre moves to 5 * 32 + 30 = 190, just
          // right of the wall.
          bounds.x = (tiledHelper.getTileX(x) + 1) * g.worldLayer.getTileWidth() + bounds.radius;
          moveRight = true;
        }
      }
      
      private void checkRightSideCollision() {
        float x = bounds.x + bounds.radius;
        if (tiledHelper.tileContainsProperty(x, bounds.y, "blocked") ||
            tiledHelper.tileContainsProperty(x, bounds.y - bounds.radius, "blocked")) {
          // The centre moves so the right edge touches the wall tile's left side.
          bounds.x = tiledHelper.getTileX(x) * g.worldLayer.getTileWidth() - bounds.radius;
          moveRight = false;
        }
      }

    private void checkPlayerCollision(){
        // While skipDraw reports true, neither collection nor the fade advances.
        if(skipDraw(bounds)) return;
        // The collected flag makes the reward apply once, even though overlap continues.
        if(Intersector.overlaps(bounds, g.player.boundingBox) && !collected){
            for(int i = 0; i < 5; i++) coinEffect.add(new Effect(bounds));
            collected = true;
            addScore();
        } 

        if(collected){ 
            miniT += delta;
            // After 0.3 seconds the effects fade at 3 per second, about a third of a second, then
            // are cleared and the coin deactivates.
            if(miniT > 0.3f){
                miniAlpha -= delta * 3;
                if(miniAlpha < 0){ miniAlpha = 0; coinEffect.clear(); active = false; }
            }

            for(Effect e : coinEffect) e.update(delta, miniAlpha);
        }
    }

    private void addScore(){
        // default can sit mid-switch without changing matching. Every type without its own case is
        // treated as a coin.
        switch (type) {
            case Collectible.HAMMER:
                g.playSound(a.axeS, 1);
                g.player.addPowerUp(1, false);
                break;
            case Collectible.LIFE:
                g.playSound(a.lifeS, 1);
                g.player.lives++;
                g.floatText(g.player.boundingBox.x, g.player.boundingBox.y, "1 Life");
                break;
            default:
                g.playSound(a.coinS, 1);
                // A tile without a worth property gives parseInt a null, which throws.
                int worth = Integer.parseInt(a.map.getTileSets().getTile(tileId).getProperties().get("worth", String.class));
                // The bonus adds worth times a multiplier looked up through itemUnlock and
                // itemQuant, truncated: worth 10 with 0.2 gives 12.
                g.addScore(bounds.x, bounds.y, worth + (int)(g.m.menu.itemQuant[g.m.menu.itemUnlock[Upgrade.ITEM_GOODS]] * worth)); 
                break;
            case Collectible.FLASH:
                g.playSound(a.power_takeS, 1);
                g.player.addPowerUp(3, true);
                break;
            case Collectible.SHIELD:
                g.playSound(a.power_takeS, 1);
                g.player.addPowerUp(2, true);
                break;
            case Collectible.MAGNET: 
                g.playSound(a.power_takeS, 1);
                g.player.addPowerUp(4, true);
                break;
            case Collectible.FREEZE:
                g.playSound(a.power_takeS, 1);
                g.player.addPowerUp(5, true);
                break;
        }
    }

    @Override
    public void draw(){
        if(skipDraw(bounds)) return;
        
        // Before collection the icon is drawn with the blink alpha. Afterwards only the effects
        // are drawn.
        if(!collected){
            b.setColor(1,1,1,alpha);
            float w = a.getTextureWidth(a.collectibleR[type]), h = a.getTextureHeight(a.collectibleR[type]);
            // scale is used as both scale factors about the centre, with no rotation.
            b.draw(a.collectibleR[type], bounds.x -w/2, bounds.y -h/2 + offDrawY, w/2, h/2, w, h, scale, scale, 0);
        } else{
            for(Effect e : coinEffect) e.draw(b, a.collectibleR[type]);
        }
    }

    @Override
    public void drawDebug(){
        debug.circle(bounds.x, bounds.y, bounds.radius);
    }

}
