/*
 * A stationary enemy that takes the place of a map tile and sways with a squash-and-stretch
 * motion. The constructor turns tile coordinates into pixels, places the box according to the
 * upside flag and removes the tile. update moves sx and sy in opposite directions each frame. draw
 * renders four texture pieces, indices 0–3 when upside and 4–7 otherwise, using those scales.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import id.welbebex.superbros.adventure.blueprints.DynamicEnemy;
import id.welbebex.superbros.adventure.screens.Game;

public class Cactus extends DynamicEnemy{

    private boolean up;
    private float sx;
    private float sy;
    private boolean upside;
    private TextureRegion[] textures = a.cactusTextureR;

    public Cactus(Game game, int x, int y, boolean upside){
        super(game, true);

        this.upside = upside;

        // pixelX holds the x pixel position and pixelY holds the y pixel position of the tile.
        float pixelX = game.worldLayer.getTileWidth() * x;
        float pixelY = game.worldLayer.getTileHeight() * y;

        if (upside) {
            // Both variants shift the box 35 pixels right of the tile origin; the variant that is
            // not upside also sits 30 pixels lower.
            boundingBox.set(pixelX + 35, pixelY, 70, 100);
        } else {
            boundingBox.set(pixelX + 35, pixelY - 30, 70, 100);
        }

        // The tile is cleared so the entity alone represents this spot.
        game.removeTile(x, y);

        sx = 0.8f;
        sy = 1f;

        solid = true;
    }

    @Override
    public void draw(){
        if (skipDraw())
            return;

        int from = 0;
        int points = 4;

        if (!upside) {
            from = 4;
        }

        for (int i = from; i < points + from; i++) {
            boolean even = isEven(i);
            // Even indices form the left column and odd indices the right one. With a width of 70,
            // x lands at box.x-35 or box.x+35, and the origin is pushed 35 toward the opposite
            // side.
            float orX = a.getTextureWidth(textures[i]) / 2f + (even?35:-35);
            float orY = a.getTextureHeight(textures[i]) / 2f + (upside?-35:35);
            float x = boundingBox.x - boundingBox.width / 2f + (even?0:70);
            // Pieces 0 and 1 (upside) or 6 and 7 (not upside) are offset vertically by 70*sy so
            // that they follow the stretch; at sy 1 that offset is 70 pixels.
            float y = upside?
                    (i == 0 || i ==1?boundingBox.y+(70*sy):boundingBox.y):(i == 6 || i ==7?boundingBox.y+ 30 - (70*sy):boundingBox.y+30);

            b.draw(textures[i],
                    x,
                    y,
                    orX,
                    orY,
                    a.getTextureWidth(textures[i]),
                    a.getTextureHeight(textures[i]),
                    sx,
                    sy,
                    rotation);
        }
    }

    @Override
    public void drawDebug(){
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }

    @Override
    public void update(float delta){
        super.update(delta);

        if (skipDraw())
            return;

        if (freeze()) {
            return;
        }

        // sx and sy change at 0.5 per second in opposite directions, so their sum stays at the
        // starting 1.8. sx first rises from 0.8 to 1 and then swings between about 0.9 and 1,
        // which keeps sy between about 0.8 and 0.9.
        if (up) {
            sx -= 0.5f * delta;
            sy += 0.5f * delta;
            if (sx < 0.9f){
                up = false;
            }
        } else {
            sx += 0.5f * delta;
            sy -= 0.5f * delta;
            if (sx >= 1f){
                up = true;
            }
        }
    }

    @Override
    public void destroyed(float velFactor, float posX){
        super.destroyed(velFactor, posX);
        g.addScore(boundingBox.x+boundingBox.width/2, boundingBox.y+boundingBox.height/2, 150);
        g.playSound(a.enemy_throwS, 1);
    }

    /**
     * The int loop index is widened to double here; any whole number gives an exact remainder.
     */
    private boolean isEven(double number){
        return number % 2 == 0;
    }
}
