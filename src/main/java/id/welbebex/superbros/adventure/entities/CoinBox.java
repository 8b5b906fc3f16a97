/*
 * A question-style block on a tile that holds 2 to 4 random items. The constructor picks one
 * random index per slot into two parallel tables, giving an item type and a tile id. hit pops the
 * next item out of the top of the block and starts a small bounce. While the player's magnet power
 * is active, items leave from the centre every 0.4 s as long as the block is on screen. When the
 * last item is gone, the cell's tile is swapped to the depleted one; draw is empty, so the block
 * is visible only through that tile.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Rectangle;

import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.screens.Game;

public class CoinBox extends DynamicObject {

    /**
     * Parallel tables: the same index pairs an item type with the tile id passed to BoxCoin.
     */
    private static int[] itemTypes = {9, 10, 11, 12, 2, 3, 1, 17, 7, 8, 6};
    private static int[] tile = {20, 21, 22, 23, 0, 143, 0, 0, 0, 0, 0};

    public Rectangle boundingBox = new Rectangle();
    private int frame = 5;
    private TiledMapTileLayer.Cell cell;
    private int itemsLeft;
    private boolean depleted;
    private float offsetY;
    private float velocity;
    float delta;
    private float magnetD;
    private int[] id;
    private int[] item;

    public CoinBox(Game game, int x, int y){
        super(game);

        float pixelX = game.worldLayer.getTileWidth() * x;
        float pixelY = game.worldLayer.getTileHeight() * y;

        boundingBox.set(pixelX, pixelY, 70, 70);
        // nextInt(3) + 2 gives between 2 and 4 items.
        itemsLeft = game.m.gen.nextInt(3) + 2;

        // itemsLeft is both the remaining count and the index of the next item, so items are handed
        // out from the last slot down to 0.
        item = new int[itemsLeft];
        id = new int[itemsLeft];

        for (int i = 0; i < item.length; i++) {
            int itemIndex = game.m.gen.nextInt(11);
            item[i] = itemTypes[itemIndex];
            id[i] = tile[itemIndex];
        }

        cell = game.worldLayer.getCell(x, y);

        setDepleted(false);
    }

    @Override
    public void update(float delta){
        this.delta = delta;
        animate();

        // The magnet check runs every frame; the timer inside magneted spaces out the ejections.
        if (g.player.powerMagnet())
            magneted();
    }

    private void setDepleted(boolean value) {
        this.depleted = value;

        if (value)
            cell.setTile(a.map.getTileSets().getTile(63));
        else
            cell.setTile(a.map.getTileSets().getTile(62));
    }

    private void animate() {
        // A hit sets velocity to 200, and it falls by 1500 per second. offsetY peaks near 13.3
        // after about 0.13 s and returns to 0 after about 0.27 s, when the clamp stops it.
        offsetY += velocity * delta;
        velocity -= 60*delta * 25;
        if (offsetY < 0) {
            offsetY = 0;
        }
    }

    public void hit() {
        // A hit only counts while the bounce is at rest, so quick repeated hits give one item.
        if (itemsLeft > 0 && offsetY <= 0) {
            // Decrementing first means item[itemsLeft] is the slot just used up; with 3 items, hits
            // yield slots 2, 1, then 0.
            itemsLeft--;

            if (itemsLeft <= 0)
                setDepleted(true);

            g.objects.add(new BoxCoin(g, boundingBox.x+boundingBox.width/2,
                    boundingBox.y+boundingBox.height,
                    item[itemsLeft],
                    id[itemsLeft],
                    false));

            g.playSound(a.coinBoxS, 1);
            velocity = 200;
        }
    }

    private void magneted() {
        // The timer gathers 0.4 s between magnet ejections while items remain. Once the block is
        // depleted, the code falls through, but itemsLeft is 0 so nothing is spawned.
        if (magnetD < 0.4f && !depleted){
            magnetD += delta;
            return;
        }

        if (itemsLeft > 0 && !outCam()) {
            itemsLeft--;

            if (itemsLeft <= 0)
                setDepleted(true);

            // Magnet items start at the box centre with the flag set to true, while hit items
            // start at the top with false.
            g.objects.add(new BoxCoin(g, boundingBox.x+boundingBox.width/2,
                    boundingBox.y+boundingBox.height/2,
                    item[itemsLeft],
                    id[itemsLeft],
                    true));

            magnetD = 0;
        }
    }

    private boolean outCam(){
        // The vertical test is pulled 20 pixels inward at both edges of the view, so a block near
        // the top or bottom counts as off screen.
        return boundingBox.x + boundingBox.width < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth / 2
                || boundingBox.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth / 2
                || boundingBox.y > g.camHandler.getCam().position.y + (g.camHandler.getCam().viewportHeight / 2) - 20
                || boundingBox.y + boundingBox.height < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight / 2 + 20;
    }

    @Override
    public void draw() {
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
