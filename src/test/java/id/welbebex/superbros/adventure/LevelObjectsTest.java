/*
 * Drives level 1 frame by frame to check how Game builds and runs each kind of map object. Each
 * test first edits the loaded map, writing tiles into the world layer and objects into the enemies
 * and objects layers, then calls restart so Game builds the level again with those edits. The hero
 * is then moved by holding or tapping screen controls, or placed directly with drop and touch, and
 * the test reads fields of Game, Hero and the built entities. The helpers are static so LivesTest
 * reuses them.
 */
package id.welbebex.superbros.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer.Cell;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;

import id.welbebex.superbros.adventure.blueprints.DynamicEnemy;
import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.blueprints.HorizontalEnemy;
import id.welbebex.superbros.adventure.blueprints.VerticalEnemy;
import id.welbebex.superbros.adventure.entities.Bees;
import id.welbebex.superbros.adventure.entities.Bird;
import id.welbebex.superbros.adventure.entities.Bug;
import id.welbebex.superbros.adventure.entities.BoxCoin;
import id.welbebex.superbros.adventure.entities.Cactus;
import id.welbebex.superbros.adventure.entities.CanonBall;
import id.welbebex.superbros.adventure.entities.Cannon;
import id.welbebex.superbros.adventure.entities.Collectible;
import id.welbebex.superbros.adventure.entities.Crab;
import id.welbebex.superbros.adventure.entities.Eater;
import id.welbebex.superbros.adventure.entities.Fish;
import id.welbebex.superbros.adventure.entities.Hero;
import id.welbebex.superbros.adventure.entities.Lava;
import id.welbebex.superbros.adventure.entities.Platform;
import id.welbebex.superbros.adventure.entities.PlatformDynamic;
import id.welbebex.superbros.adventure.entities.PlatformFloating;
import id.welbebex.superbros.adventure.entities.PlatformWheel;
import id.welbebex.superbros.adventure.entities.Portal;
import id.welbebex.superbros.adventure.entities.Rocket;
import id.welbebex.superbros.adventure.entities.Snail;
import id.welbebex.superbros.adventure.entities.Spider;
import id.welbebex.superbros.adventure.entities.Spike;
import id.welbebex.superbros.adventure.entities.Spinner;
import id.welbebex.superbros.adventure.entities.WaterEnemy;
import id.welbebex.superbros.adventure.screens.Game;
import id.welbebex.superbros.adventure.utils.Dialog;
import id.welbebex.superbros.adventure.utils.PlayerAlert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** The level's objects and enemies, built by Game from map objects and tiles that the tests add. */
@RunWith(RobolectricTestRunner.class)
public class LevelObjectsTest {

    /** Starts the app, agrees to the privacy policy and opens level 1 (map0) from the menu. */
    static Phone inLevel() {
        Phone p = Phone.agreed();
        p.tap(160, 315);
        p.seconds(2);
        return p;
    }

    static Game game(Phone p) {
        return p.main().game;
    }

    static Hero hero(Phone p) {
        return p.main().player;
    }

    static void until(Phone p, BooleanSupplier done, float s) {
        // Runs at most s * 60 frames and stops on the first frame where done is true, so s = 2
        // allows 120 frames. It never fails on its own, so callers assert the condition
        // afterwards.
        for (int i = 0; i < s * 60 && !done.getAsBoolean(); i++) p.frame();
    }

    /** Holds a finger on a control until done (or s seconds). */
    static void hold(Phone p, float x, float y, BooleanSupplier done, float s) {
        p.touch(MotionEvent.ACTION_DOWN, x, y);
        until(p, done, s);
        p.touch(MotionEvent.ACTION_UP, x, y);
        // One more frame lets the release be handled before the caller reads the hero's state.
        p.frame();
    }

    /** Puts tile gid of the level's tile set, with the given properties added, into a world cell. */
    static void tile(Phone p, int x, int y, int gid, String... props) {
        TiledMapTile t = p.main().a.map.getTileSets().getTile(gid);
        // The properties go onto the tile-set tile itself, so every cell using this gid carries
        // them from then on, not just this cell. Props are key then value, so an odd count throws
        // when the last value is read.
        for (int i = 0; i < props.length; i += 2) t.getProperties().put(props[i], props[i + 1]);
        // Tests call restart after this, so Game builds its objects from the changed cells.
        game(p).worldLayer.setCell(x, y, new Cell().setTile(t));
    }

    static <T extends MapObject> T obj(T o, String name, Object... props) {
        o.setName(name);
        // Same key-then-value pairing as tile; an odd count throws on the last key.
        for (int i = 0; i < props.length; i += 2) o.getProperties().put((String) props[i], props[i + 1]);
        return o;
    }

    static RectangleMapObject rect(String name, float x, float y, float w, float h, Object... props) {
        return obj(new RectangleMapObject(x, y, w, h), name, props);
    }

    static PolygonMapObject poly(float... v) {
        return new PolygonMapObject(v);
    }

    static MapObjects layer(Phone p, String name) {
        return p.main().a.map.getLayers().get(name).getObjects();
    }

    /** Leaves only the given objects in the map's enemies layer. */
    static void only(Phone p, MapObject... enemies) {
        MapObjects layer = layer(p, "enemies");
        while (layer.getCount() > 0) layer.remove(0);
        for (MapObject o : enemies) layer.add(o);
    }

    /** Restarts the level as the pause and game-over dialogs do, so Game builds the map again. */
    static void restart(Phone p) {
        // The 1.2 s that follow pass before callers look up the rebuilt objects with find.
        game(p).overlay.start(Game.RESTART);
        p.seconds(1.2f);
    }

    static <T> T find(Phone p, Class<T> type) {
        // Returns the first match in the order of game.objects, or null when there is none; with
        // several matches the earliest wins.
        for (DynamicObject o : game(p).objects) if (type.isInstance(o)) return type.cast(o);
        return null;
    }

    static void drop(Phone p, float x, float y) {
        // Moving the box and zeroing only velocityY makes the hero fall from rest from (x, y);
        // velocityX is left as it was.
        hero(p).boundingBox.setPosition(x, y);
        hero(p).velocityY = 0;
    }

    static int score(Phone p) {
        // The score text has grouping commas, so "9,130" parses as 9130.
        return Integer.parseInt(game(p).currentScoreStr.replace(",", ""));
    }

    static Rectangle box(DynamicObject o) {
        if (o instanceof HorizontalEnemy) return ((HorizontalEnemy) o).boundingBox;
        if (o instanceof VerticalEnemy) return ((VerticalEnemy) o).boundingBox;
        DynamicEnemy d = (DynamicEnemy) o;
        // Circle enemies without a box get a 2 by 2 square around the circle's centre: a circle at
        // (500, 200) gives the rectangle (499, 199, 2, 2).
        return d.box ? d.boundingBox : new Rectangle(d.boundingCircle.x - 1, d.boundingCircle.y - 1, 2, 2);
    }

    static boolean knocked(DynamicObject o) {
        if (o instanceof HorizontalEnemy) return ((HorizontalEnemy) o).flying;
        if (o instanceof VerticalEnemy) return ((VerticalEnemy) o).flying;
        // Anything that is none of the three enemy kinds fails this cast.
        return ((DynamicEnemy) o).flying;
    }

    /** Keeps the hero on the enemy (on the ground at least) until done. */
    static void touch(Phone p, DynamicObject e, BooleanSupplier done) {
        // At most 120 frames, and the hero is placed again each frame because the enemy moves. An
        // enemy box at x 280 with width 210 puts the hero at x 280 + 105 - 17.5 = 367.5; Math.max
        // keeps y at 70 or above, the height the hero stands at on the ground in these tests.
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            Rectangle r = box(e);
            hero(p).boundingBox.setPosition(r.x + r.width / 2 - 17.5f, Math.max(70, r.y + r.height / 2 - 27.5f));
            p.frame();
        }
    }

    @Test
    public void pickupsGiveLivesPowersKeysAndScore() {
        Phone p = inLevel();
        Hero h = hero(p);
        // Emptying the enemies layer means nothing hurts the hero on the walk.
        only(p);
        tile(p, 2, 1, 129, "collectible", "2", "object", "102"); // life
        tile(p, 3, 1, 145, "collectible", "1", "object", "102"); // hammer
        tile(p, 7, 1, 147, "collectible", "7", "object", "100"); // shield
        tile(p, 9, 1, 149, "collectible", "6", "object", "100"); // flash
        tile(p, 10, 1, 148, "collectible", "8", "object", "100"); // magnet
        tile(p, 11, 1, 146, "collectible", "17", "object", "100"); // freeze
        tile(p, 12, 1, 158, "collectible", "13", "object", "101"); // blue key
        tile(p, 13, 1, 20, "collectible", "9", "object", "102"); // lemon, worth 100
        tile(p, 14, 1, 16, "treasure", "9000");
        restart(p);
        // Holding (230, 50) moves the hero right over every pickup from column 2 to 14; the hold
        // ends past column 15.
        hold(p, 230, 50, () -> h.boundingBox.x > 15 * 70, 5);
        p.seconds(1);

        // Three starting lives plus the life pickup give 4, and the single hammer gives one
        // bullet.
        assertEquals(4, h.lives);
        assertEquals(1, h.bullets);
        // Every power-up timer must still be above 5 s one second after pickup.
        for (float t : game(p).pwrUpT) assertTrue(t > 5);
        assertEquals(1, h.keyObtained[0]);
        assertEquals(1, game(p).starsCollected);
        // Three pickups add 10 each, the lemon 100 and the treasure its own property value of
        // 9000, so 9130.
        assertEquals(3 * 10 + 100 + 9000, score(p));
        assertNull(find(p, Collectible.class));
    }

    @Test
    public void headHitsBreakBlocksAndOpenCoinBoxesAndWeakBlocksCrumble() {
        Phone p = inLevel();
        Hero h = hero(p);
        Game g = game(p);
        only(p);
        tile(p, 2, 2, 157); // brick
        tile(p, 9, 2, 100, "blocked", "102", "destructible", "1", "itemblock", "1", "item", "2"); // hides a life
        tile(p, 15, 2, 62); // coin box
        tile(p, 17, 1, 148, "collectible", "8", "object", "100"); // magnet
        tile(p, 20, 0, 181); // weak ground
        restart(p);

        // x 157 puts the hero under cell (2, 2), which spans 140 to 210; the same pattern is used
        // below with 647, 1067 and 1417 for columns 9, 15 and 20. Tapping (730, 50) jumps into the
        // block from below.
        drop(p, 157, 70);
        p.tap(730, 50);
        p.seconds(1);
        assertNull(g.worldLayer.getCell(2, 2).getTile());
        // A broken brick scores 50.
        assertEquals(50, score(p));

        drop(p, 647, 70);
        p.tap(730, 50);
        p.seconds(1);
        assertNull(g.worldLayer.getCell(9, 2).getTile());
        // The first jump removes the item block; this second one reaches the life it released,
        // giving 4 lives.
        p.tap(730, 50);
        p.seconds(1);
        assertEquals(4, h.lives);

        drop(p, 1067, 70);
        p.tap(730, 50);
        p.seconds(0.3f);
        // The struck coin box spawns a coin but keeps tile id 62 at first.
        assertNotNull(find(p, BoxCoin.class));
        assertEquals(62, g.worldLayer.getCell(15, 2).getTile().getId());
        hold(p, 230, 50, () -> h.boundingBox.x > 17 * 70 + 20, 3);
        p.seconds(3);
        // After the walk to the magnet past column 17 and 3 s more, the box shows tile 63 and no
        // coin is left.
        assertEquals(63, g.worldLayer.getCell(15, 2).getTile().getId());
        assertNull(find(p, BoxCoin.class));

        // Cell (20, 0) is in the ground row, so standing on the weak tile makes it crumble within
        // 1 s and the hero falls below y 0.
        drop(p, 1417, 70);
        p.seconds(1);
        assertNull(g.worldLayer.getCell(20, 0).getTile());
        assertTrue(h.boundingBox.y < 0);
    }

    @Test
    public void springsBounceAndPlatformsCarryTheHero() {
        Phone p = inLevel();
        Hero h = hero(p);
        only(p);
        MapObjects o = layer(p, "objects");
        o.add(rect("spring", 140, 70, 70, 300));
        o.add(rect("lift", 280, 345, 280, 35, "speed", "100", "tile_width", 2, "vertical", false, "offset", "0", "type", "wood"));
        o.add(obj(new EllipseMapObject(300, 100, 150, 150), "wheels", "tile_width", "1", "speed", "100", "start", "0", "clockwise", "true", "child", 2));
        o.add(rect("lift", 700, 140, 140, 210, "speed", "100", "tile_width", 2, "vertical", true, "offset", "0", "type", "stone"));
        o.add(rect("lift", 900, 245, 140, 35, "speed", "100", "down", "true"));
        o.add(obj(poly(1250, 350, 1450, 350, 1350, 420), "platform", "tile_width", "1", "speed", "100"));
        o.add(obj(new EllipseMapObject(1300, 80, 150, 150), "platform", "tile_width", "1", "speed", "100", "start", "0", "clockwise", "false"));
        tile(p, 16, 4, 173, "floating", "1");
        restart(p);

        drop(p, 157, 200);
        until(p, () -> h.velocityY > 900, 2);
        // The spring box is 300 tall, and the expected launch speed is sqrt(3000 * 300), about
        // 948.7, within 1; the wait above stops once velocityY passes 900.
        assertEquals(Math.sqrt(3000 * 300), h.velocityY, 1);

        int platforms = 0;
        // Iterates a copy of game.objects because frames run inside the loop and can change the
        // list.
        for (DynamicObject d : new Array<>(game(p).objects)) {
            Rectangle b = d instanceof Platform ? ((Platform) d).boundingBox
                    : d instanceof PlatformDynamic ? ((PlatformDynamic) d).boundingBox
                    : d instanceof PlatformWheel ? ((PlatformWheel) d).child.get(0).boundingBox
                    : d instanceof PlatformFloating ? ((PlatformFloating) d).boundingBox : null;
            if (b == null) continue;
            platforms++;
            drop(p, b.x + b.width / 2 - 17.5f, b.y + b.height);
            p.seconds(0.1f);
            // After 0.1 s to land, the platform's position and the hero's x offset from it are
            // recorded. After 0.1 s more the hero must still stand on the top within 9 and keep
            // that offset within 3, so it rides along with the platform.
            float x = b.x, y = b.y, dx = h.boundingBox.x - b.x;
            p.seconds(0.1f);
            String kind = d.getClass().getSimpleName();
            assertEquals(kind, b.y + b.height, h.boundingBox.y, 9);
            assertEquals(kind, dx, h.boundingBox.x - b.x, 3);
            // For the floating tile the check is only that its box's y is below 4 * 70 + 30 - 10 =
            // 300; every other platform must have moved between the two readings.
            assertTrue(kind, d instanceof PlatformFloating ? b.y < 4 * 70 + 30 - 10 : b.x != x || b.y != y);
        }
        // Seven: three lifts, the wheels, the two platform entries and the floating tile.
        assertEquals(7, platforms);
    }

    @Test
    public void narrowPatrolsLoadAndAPathPlatformStartsOnItsFirstPoint() {
        Phone p = inLevel();
        // Boxes 50, 40 and 60 wide, each narrower than a 70-wide tile.
        only(p, rect("snail", 280, 70, 50, 70), rect("crab", 420, 70, 40, 70), rect("worm", 560, 70, 60, 70));
        layer(p, "objects").add(obj(poly(1250, 100, 1250, 450, 1400, 450), "platform", "tile_width", "1", "speed", "100"));
        restart(p);
        assertNotNull(find(p, Snail.class));
        assertNotNull(find(p, Crab.class));
        assertNotNull(find(p, Bug.class));
        Rectangle b = find(p, PlatformDynamic.class).boundingBox;
        // The path's first point is (1250, 100); the box's centre must sit on x 1250 within 0.1,
        // and its centre y must be above 100.
        assertEquals(1250, b.x + b.width / 2, 0.1f);
        assertTrue(b.y + b.height / 2 > 100);
    }

    @Test
    public void climbingDownALadderTheHeroLandsOutOfTheClimbPose() {
        Phone p = inLevel();
        Hero h = hero(p);
        only(p);
        // Ladder cells in column 3, rows 1 to 3, which spans x 210 to 280 and y 70 to 280.
        for (int y = 1; y < 4; y++) tile(p, 3, y, 10, "ladder", "1");
        restart(p);
        drop(p, 100, 300);
        p.seconds(1);
        // Walks right onto the ladder, then holds (730, 50) to climb above y 150.
        hold(p, 230, 50, () -> h.boundingBox.x > 200, 2);
        hold(p, 730, 50, () -> h.boundingBox.y > 150, 2);
        assertTrue(h.boundingBox.y > 150);
        // Holding (580, 50) climbs down. Ten frames more after y reaches 70 let the landing
        // finish; then the hero must sit exactly at 70, not be off a cliff, and have nothing on
        // animation track 7.
        p.touch(MotionEvent.ACTION_DOWN, 580, 50);
        until(p, () -> h.boundingBox.y <= 70, 2);
        p.frames(10);
        assertEquals(70, h.boundingBox.y, 0);
        assertFalse(h.offCliff);
        assertNull(((AnimationState) Phone.read(h, Hero.class, "state")).getCurrent(7));
        p.touch(MotionEvent.ACTION_UP, 580, 50);
    }

    @Test
    public void pipesAndPortalsTakeTheHeroToTheirTargets() {
        Phone p = inLevel();
        Hero h = hero(p);
        only(p);
        MapObjects o = layer(p, "objects");
        // Pipe 1, entered going down, targets pipe 2, and pipe 2 targets pipe 1.
        o.add(rect("pipe", 280, 140, 140, 140, "target", "2", "id", 1, "type", "down"));
        o.add(rect("pipe", 1000, 70, 140, 140, "target", "1", "id", 2, "type", "up"));
        o.add(rect("portal", 1400, 70, 140, 140, "target", "5"));
        o.add(rect(null, 300, 350, 70, 70, "id", "5"));
        restart(p);

        drop(p, 332, 300);
        p.seconds(0.5f);
        // Holding (580, 50) on top of pipe 1 starts the entry; the next wait allows up to 6 s for
        // the trip to end.
        hold(p, 580, 50, () -> h.enterPipe, 1);
        until(p, () -> !h.enterPipe, 6);
        p.seconds(0.5f);
        // The hero leaves pipe 2 at its centre x, 1000 + 140 / 2 = 1070, standing on its top at 70
        // + 140 = 210.
        assertEquals(1070, h.getPosition().x, 1);
        assertEquals(210, h.boundingBox.y, 1);

        // Dropping into the portal sends the hero to the unnamed object with id 5 at (300, 350);
        // the portal is then gone from game.objects.
        drop(p, 1450, 80);
        until(p, () -> h.enterPortal, 1);
        until(p, () -> !h.enterPortal, 3);
        assertEquals(300, h.getPosition().x, 1);
        assertEquals(350, h.getPosition().y, 10);
        assertNull(find(p, Portal.class));
    }

    @Test
    public void arrowsPointAndGuidesSpeakOnce() {
        Phone p = inLevel();
        Game g = game(p);
        tile(p, 2, 3, 175, "arrow", "0");
        restart(p);
        // Game turns the arrow tile into an entry in its private arrows list and clears the cell.
        assertNull(g.worldLayer.getCell(2, 3).getTile());
        assertEquals(1, ((Array<?>) Phone.read(g, Game.class, "arrows")).size);

        // The guide goes into game.objects directly after restart, so it is not built from the
        // map.
        PlayerAlert guide = new PlayerAlert(g, rect(null, 140, 70, 140, 140, "text", "Jump!"));
        g.objects.add(guide);
        p.frame();
        // Alpha stays 0 until the hero walks into the guide's box, then reads 0.8, is back to 0
        // within 4.5 s, and stays 0 when the hero passes again.
        assertEquals(0, guide.alpha, 0);
        hold(p, 230, 50, () -> guide.alpha > 0, 1);
        assertEquals(0.8f, guide.alpha, 0);
        p.seconds(4.5f);
        assertEquals(0, guide.alpha, 0);
        hold(p, 230, 50, () -> hero(p).boundingBox.x > 200, 1);
        assertEquals(0, guide.alpha, 0);
    }

    @Test
    public void everyEnemyHurtsTheHeroAndTheShieldKnocksItAway() {
        Phone p = inLevel();
        Hero h = hero(p);
        // Each row pairs a map object with the class Game should build from it; polygon and
        // ellipse shapes cover the path and circle variants. Null rows are built from tiles
        // instead.
        Object[][] kinds = {
                {rect("worm", 280, 70, 210, 70), Bug.class},
                {rect("snail", 280, 70, 210, 70), Snail.class},
                {rect("crab", 280, 70, 210, 70), Crab.class},
                {rect("bird", 280, 250, 210, 70), Bird.class},
                {rect("spider", 280, 200, 210, 70, "offset", "1"), Spider.class},
                {rect("bees", 280, 150, 280, 70, "startLeftSide", true), Bees.class},
                {rect("venus", 280, 70, 70, 70, "cooldown", "5"), Eater.class},
                {rect("fish", 280, 70, 70, 210), Fish.class},
                {rect("shooter", 280, 70, 70, 70), Cannon.class},
                {rect("rocket", 280, 70, 560, 70, "moveright", true), Rocket.class},
                {rect("lava", 280, 70, 70, 210), Lava.class},
                {obj(poly(280, 200, 560, 200, 420, 300), "fugu"), WaterEnemy.class},
                {obj(poly(280, 200, 560, 200, 420, 300), "fish"), WaterEnemy.class},
                {obj(poly(280, 200, 560, 200, 420, 300), "saw"), Spinner.class},
                {obj(poly(280, 200, 560, 200, 420, 300), "bird"), Bird.class},
                {obj(poly(280, 200, 560, 200, 420, 300), "spider"), Spider.class},
                {obj(new EllipseMapObject(280, 150, 200, 200), "firelava", "clockwise", true), Spinner.class},
                {null, Spike.class},
                {null, Cactus.class},
        };
        for (Object[] k : kinds) {
            // The Spike row sets up both tiles, a spike at (3, 1) and a cactus at (12, 1). The
            // Cactus row matches neither branch and reuses that layer, so it must come after the
            // Spike row.
            if (k[0] != null) {
                only(p, (MapObject) k[0]);
            } else if (k[1] == Spike.class) {
                only(p);
                tile(p, 3, 1, 5);
                tile(p, 12, 1, 225, "cactus", "true");
            }
            // Every pass expects lives to go from 3 to 2, so each restart must give back all three
            // lives.
            restart(p);
            DynamicObject e = (DynamicObject) find(p, (Class<?>) k[1]);
            String kind = k[0] == null ? ((Class<?>) k[1]).getSimpleName() : ((MapObject) k[0]).getName();
            touch(p, e, () -> h.lives < 3);
            assertEquals(kind, 2, h.lives);
            // The red overlay timer reads 1 within 0.1 right after the hit.
            assertEquals(kind, 1, game(p).redOverlayT, 0.1);

            // addPowerUp(2, false) gives the shield. The 1.1 s wait outlasts the hit's immunity,
            // which LivesTest sees above 0.9 right after a hit.
            h.addPowerUp(2, false);
            p.seconds(1.1f);
            // With the shield the touch must knock the enemy away and cost no life.
            touch(p, e, () -> knocked(e));
            assertTrue(kind, knocked(e));
            assertEquals(kind, 2, h.lives);
        }
    }

    @Test
    public void stompsShellsHammersAndBrokenBlocksBeatEnemies() {
        Phone p = inLevel();
        Hero h = hero(p);
        only(p, rect("snail", 980, 70, 140, 70), rect("crab", 1260, 70, 140, 70));
        restart(p);
        Snail snail = find(p, Snail.class);
        Crab crab = find(p, Crab.class);
        int s = score(p);
        // Landing on the snail from y 150 turns it into a shell, bounces the hero up at about 350
        // and scores 50.
        drop(p, snail.boundingBox.x + 5, 150);
        until(p, () -> snail.shell, 2);
        assertEquals(350, h.velocityY, 30);
        assertEquals(s + 50, score(p));
        drop(p, 600, 70);
        p.seconds(1);
        // Touching the still shell for all 120 frames must cost no life.
        touch(p, snail, () -> false);
        assertEquals(3, h.lives);
        // A second landing sets the shell sliding; it must reach the crab at x 1260 and knock it
        // away within 5 s, again without a hit.
        drop(p, snail.boundingBox.x + 5, 200);
        until(p, () -> snail.slide, 2);
        drop(p, 600, 70);
        until(p, () -> crab.flying, 5);
        assertTrue(crab.flying);
        assertEquals(3, h.lives);

        // The cannon at (1400, 210) stands on the brick placed at cell (20, 2), which spans y 140
        // to 210.
        only(p, rect("crab", 420, 70, 140, 70), rect("worm", 560, 70, 140, 70), rect("shooter", 1400, 210, 70, 70));
        tile(p, 3, 1, 145, "collectible", "1", "object", "102");
        tile(p, 20, 2, 157);
        restart(p);
        Crab crab2 = find(p, Crab.class);
        Bug worm = find(p, Bug.class);
        Cannon cannon = find(p, Cannon.class);
        drop(p, crab2.boundingBox.x + 5, 200);
        until(p, () -> crab2.flying, 2);
        assertTrue(crab2.flying);
        assertEquals(350, h.velocityY, 30);

        // Walking over the hammer at (3, 1) gives one bullet. After 0.7 s, tapping (740, 180)
        // throws it, which uses it up, and it knocks the worm away.
        drop(p, 160, 70);
        hold(p, 230, 50, () -> h.bullets > 0, 2);
        p.seconds(0.7f);
        p.tap(740, 180);
        assertEquals(0, h.bullets);
        until(p, () -> worm.flying, 2);
        assertTrue(worm.flying);

        s = score(p);
        // Jumping under the brick from x 1417 breaks it and knocks off the cannon standing on it:
        // 50 for the brick plus 200 for the cannon.
        drop(p, 1417, 70);
        p.tap(730, 50);
        p.seconds(0.3f);
        assertTrue(cannon.flying);
        assertEquals(s + 50 + 200, score(p));
    }

    @Test
    public void cannonsShootRocketsAndTsunamisStartWhenTheHeroComes() {
        Phone p = inLevel();
        Hero h = hero(p);
        only(p, rect("shooter", 560, 70, 70, 70));
        restart(p);
        // The cannon fires within 4 s, and the ball then hits the hero for one life.
        until(p, () -> find(p, CanonBall.class) != null, 4);
        CanonBall ball = find(p, CanonBall.class);
        assertNotNull(ball);
        until(p, () -> h.lives < 3, 3);
        assertEquals(2, h.lives);
        // With the shield the ball is knocked away, and from then on it moves each frame by its
        // private flightVelX times the frame's delta.
        h.addPowerUp(2, false);
        until(p, () -> ((DynamicEnemy) ball).flying, 1);
        float x = ball.boundingCircle.x, vx = (Float) Phone.read(ball, DynamicEnemy.class, "flightVelX");
        p.frame();
        assertEquals(x + vx * Gdx.graphics.getDeltaTime(), ball.boundingCircle.x, 0.1f);
        assertEquals(2, h.lives);

        only(p, rect("rocket", 700, 70, 700, 70, "moveright", false));
        restart(p);
        Rocket rocket = find(p, Rocket.class);
        hold(p, 230, 50, () -> h.boundingBox.x > 600, 3);
        // The rocket stays at x 1350 while the hero walks to 600; as the hero walks on, it hits
        // the hero and is then left of 1000.
        assertEquals(1350, rocket.boundingBox.x, 0);
        hold(p, 230, 50, () -> h.lives < 3, 3);
        assertEquals(2, h.lives);
        assertTrue(rocket.boundingBox.x < 1000);

        // The small tsunami object at 500 names wave 9 as its target; the wave starts at -800 and
        // moves right at 600 once the hero has walked past it.
        only(p, rect("tsunami", 500, 70, 70, 140, "target", "9"),
                rect("tsunami", -800, 70, 700, 420, "id", 9, "speed", "600", "moveright", true));
        restart(p);
        hold(p, 230, 50, () -> h.boundingBox.x > 600, 3);
        // The wave kills outright: lives go from 3 to 0 and the game-over dialog opens with an
        // empty title.
        until(p, () -> !h.alive, 4);
        assertEquals(0, h.lives);
        until(p, () -> LivesTest.dialog(p) != null, 3);
        assertEquals(Dialog.GAMEOVER + ":", LivesTest.dialog(p));
    }
}
