/*
 * Plays level 1 (index 0) from the menu through the Phone harness. The helpers press the on-screen
 * control buttons at fixed coordinates, count frames and seconds, and read the hero's box, Game
 * fields and the overlay's alpha; PlayRulesTest reuses level, hold and peak. Tests change the
 * running level in place by adding water or ladder cells, pipes or power-ups, or by swapping
 * Gdx.files. They then check movement, dialogs, level bookkeeping and the power timers.
 */
package id.welbebex.superbros.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.IntArray;

import id.welbebex.superbros.adventure.entities.Hero;
import id.welbebex.superbros.adventure.entities.Pipe;
import id.welbebex.superbros.adventure.entities.PlayerProjectile;
import id.welbebex.superbros.adventure.screens.Game;
import id.welbebex.superbros.adventure.utils.Dialog;
import id.welbebex.superbros.adventure.utils.RadialProgress;
import id.welbebex.superbros.adventure.utils.Transition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;

/** Playing a level from the menu: pick it, control the hero, pause, win, no water, power timers. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * Touch points of the four control buttons, each {x, y} as passed to Phone.tap, hold and
     * touch.
     */
    static final float[] RIGHT = {230, 50}, LEFT = {80, 50}, UP = {730, 50}, DOWN = {580, 50};


    /** From the start into level 1 (index 0), the hero standing at the spawn. */
    static Phone level() {
        Phone p = Phone.agreed();
        p.tap(160, 315);
        p.seconds(2.5f);
        return p;
    }

    /**
     * Holds the button for s seconds of game time.
     */
    static void hold(Phone p, float[] button, float s) {
        p.hold(button[0], button[1], s);
    }

    /**
     * Presses UP for only two frames, a short hop, then runs right for s seconds.
     */
    static void jumpRight(Phone p, float s) {
        p.touch(MotionEvent.ACTION_DOWN, UP[0], UP[1]);
        p.frames(2);
        p.touch(MotionEvent.ACTION_UP, UP[0], UP[1]);
        hold(p, RIGHT, s);
    }

    /** Peak of the hero's feet over the next second. */
    static float peak(Phone p) {
        float max = 0;
        // Samples the feet height, the box's bottom edge, before each of 60 frames and keeps the
        // highest.
        for (int i = 0; i < 60; i++, p.frame()) max = Math.max(max, hero(p).boundingBox.y);
        return max;
    }

    /** Runs right, hops over the worm, then runs on to the door and waits for the victory panel. */
    static void win(Phone p) {
        hold(p, RIGHT, 1.8f);
        for (int i = 0; i < 3; i++) jumpRight(p, 0.6f);
        // Runs in quarter-second bursts, at most 12 (3 seconds), stopping as soon as the victory
        // flag is set.
        for (int i = 0; i < 12 && !p.main().game.victoryScreen; i++) hold(p, RIGHT, 0.25f);
        p.seconds(1);
    }

    static Hero hero(Phone p) {
        return p.main().game.player;
    }

    /**
     * Alpha of the game's overlay; 1 is fully black.
     */
    static float overlay(Phone p) {
        return (Float) Phone.read(p.main().game.overlay, Transition.class, "alpha");
    }

    /**
     * With level index 1 locked, tapping its slot plays menu_noS once, so its stream ids count 1,
     * and sets loadingWorld until the world animation ends, leaving the menu current. Once the
     * level is unlocked, the same tap switches to screen 1 behind a fully black transition that
     * fades to 0 within two seconds. The hero spawns with a 35 by 55 box at (105, 70).
     */
    @Test
    public void pickLevel() {
        Phone p = Phone.agreed();
        Sound no = p.main().a.menu_noS;
        p.tap(280, 315);
        assertTrue(p.main().menu.loadingWorld);
        assertEquals(1, ((IntArray) Phone.read(no, no.getClass(), "streamIds")).size);
        p.seconds(2);
        assertFalse(p.main().menu.loadingWorld);
        assertEquals(Main.MENU, p.screen());

        p.main().menu.levelUnlocked[1] = true; // as winning level 1 leaves it
        p.tap(280, 315);
        // Waits up to 120 frames for the screen to switch.
        for (int i = 0; i < 120 && p.screen() != 1; i++) p.frame();
        assertEquals(1f, (Float) Phone.read(p.main(), Main.class, "transitionAlpha"), 0);
        p.seconds(2);
        assertEquals(0f, (Float) Phone.read(p.main(), Main.class, "transitionAlpha"), 0);
        assertEquals(0, p.main().game.level); // no map1: map0 plays
        assertEquals(new Rectangle(105, 70, 35, 55), hero(p).boundingBox);
    }

    @Test
    public void controlTheHero() {
        Phone p = level();
        Game g = p.main().game;
        Rectangle box = hero(p).boundingBox;
        hold(p, RIGHT, 0.5f);
        float x = box.x;
        assertTrue(x > 200);
        hold(p, LEFT, 0.3f);
        assertTrue(box.x < x - 50);

        // A single tap jumps the feet above 130. A second tap 15 frames into a jump is a double
        // jump rising more than 50 higher. Holding UP for a quarter second beats the single tap by
        // more than 20.
        p.tap(UP[0], UP[1]);
        float single = peak(p);
        assertTrue(single > 130);
        p.tap(UP[0], UP[1]);
        p.frames(15);
        p.tap(UP[0], UP[1]);
        assertTrue(peak(p) > single + 50);
        hold(p, UP, 0.25f);
        assertTrue(peak(p) > single + 20);

        // After the hammer is added and 0.6 s pass, a tap at (740, 180) throws: bullets drop to 0
        // and a PlayerProjectile joins objects, whose contents are printed on failure.
        hero(p).addPowerUp(1, false); // a hammer picked up
        p.seconds(0.6f);
        p.tap(740, 180);
        assertEquals(0, hero(p).bullets);
        assertTrue(g.objects.toString(), g.objects.select(o -> o instanceof PlayerProjectile).iterator().hasNext());

        TiledMapTileLayer water = g.waterBackLayer;
        // Column under the hero's middle: 17 is about half its 35 width, so at x 140 the column is
        // 157 / 70 = 2. Water tile 184 fills rows 1 to 3 there; UP swims above 150 and DOWN sinks
        // more than 50.
        int col = (int) (box.x + 17) / 70;
        for (int y = 1; y < 4; y++) water.setCell(col, y, new TiledMapTileLayer.Cell().setTile(g.a.map.getTileSets().getTile(184)));
        hold(p, UP, 0.5f);
        float top = box.y;
        assertTrue(top > 150);
        hold(p, DOWN, 0.3f);
        assertTrue(box.y < top - 50);
        for (int y = 1; y < 4; y++) water.setCell(col, y, null);
        p.seconds(1);

        // A tile with the ladder property, drawn with the destructibleR image, fills rows 1 to 3
        // two columns ahead; UP climbs it and DOWN goes back down.
        TiledMapTile ladder = new StaticTiledMapTile(g.a.destructibleR);
        ladder.getProperties().put("ladder", "1");
        col = (int) (box.x + 17) / 70 + 2;
        for (int y = 1; y < 4; y++) g.worldLayer.setCell(col, y, new TiledMapTileLayer.Cell().setTile(ladder));
        hold(p, RIGHT, 0.35f);
        hold(p, UP, 0.5f);
        top = box.y;
        assertTrue(top > 150);
        hold(p, DOWN, 0.3f);
        assertTrue(box.y < top - 50);
        for (int y = 1; y < 4; y++) g.worldLayer.setCell(col, y, null);
        hold(p, RIGHT, 0.4f);

        // Both pipes are 140 square with their tops at -35 + 140 = 105. A down pipe with id 1, 100
        // units ahead, leads to id 2, an up pipe at x 1200 leading back. The hero lands on the
        // first at y 105, and three frames of DOWN set enterPipe. During the passage the overlay
        // reaches full black, and the hero comes out centred on the second pipe: 1200 + 70 - 17.5
        // = 1252.5, standing at 105.
        pipe(g, box.x + 100, "down", 1, 2);
        pipe(g, 1200, "up", 2, 1);
        jumpRight(p, 0.45f);
        p.seconds(0.5f);
        assertEquals(105, box.y, 0);
        p.touch(MotionEvent.ACTION_DOWN, DOWN[0], DOWN[1]);
        p.frames(3);
        assertTrue(hero(p).enterPipe);
        p.touch(MotionEvent.ACTION_UP, DOWN[0], DOWN[1]);
        float black = 0;
        for (int i = 0; i < 240; i++, p.frame()) black = Math.max(black, overlay(p));
        assertEquals(1f, black, 0);
        assertEquals(1270 - 17.5f, box.x, 0.1f);
        assertEquals(105, box.y, 0);
        assertFalse(hero(p).enterPipe);
    }

    /**
     * Adds a pipe built from a map object with a type, an integer id and the target id as a
     * string.
     */
    static void pipe(Game g, float x, String type, int id, int target) {
        RectangleMapObject o = new RectangleMapObject(x, -35, 140, 140);
        o.getProperties().put("type", type);
        o.getProperties().put("id", id);
        o.getProperties().put("target", String.valueOf(target));
        g.objects.add(new Pipe(g, o));
    }

    /**
     * A second of running takes the hero past 400 and earns points; the score string is printed on
     * failure. Back opens the pause dialog, during which RIGHT moves nothing, and (300, 200)
     * resumes. Back then (400, 200) asks to restart, and yes at (420, 95) puts the hero back at
     * 105 with a score of "0". Two backs open and close the pause dialog without leaving screen 1.
     * Back, (500, 200) and yes return to the menu.
     */
    @Test
    public void pauseResumeRestartQuit() {
        Phone p = level();
        Rectangle box = hero(p).boundingBox;
        hold(p, RIGHT, 1);
        assertTrue(p.main().game.currentScoreStr, box.x > 400 && !p.main().game.currentScoreStr.equals("0"));

        p.back();
        p.seconds(1);
        assertEquals(Dialog.PAUSE, p.dialogType());
        float x = box.x;
        hold(p, RIGHT, 0.5f);
        assertEquals(x, box.x, 0);
        p.tap(300, 200);
        p.seconds(1);
        assertEquals(-1, p.dialogType());
        hold(p, LEFT, 0.5f);
        assertTrue(box.x < x - 50);

        p.back();
        p.seconds(1);
        p.tap(400, 200);
        p.seconds(1);
        assertEquals(Dialog.DEFAULT, p.dialogType());
        p.tap(420, 95);
        p.seconds(2);
        assertEquals(-1, p.dialogType());
        assertEquals(105, box.x, 0);
        assertEquals("0", p.main().game.currentScoreStr);

        p.back();
        p.seconds(1);
        p.back();
        p.seconds(1);
        assertEquals(-1, p.dialogType());
        assertEquals(1, p.screen());

        p.back();
        p.seconds(1);
        p.tap(500, 200);
        p.seconds(1);
        assertEquals(Dialog.DEFAULT, p.dialogType());
        p.tap(420, 95);
        p.seconds(2);
        assertEquals(Main.MENU, p.screen());
    }

    @Test
    public void winNextRetryMenuShare() {
        Phone p = level();
        Game g = p.main().game;
        // The log is cleared so that the interstitial check sees only this win.
        ShadowLog.clear();
        win(p);
        assertEquals(Dialog.VICTORY, p.dialogType());
        assertEquals(1, g.level);
        assertTrue(g.starsCollected > 0);
        assertEquals(g.starsCollected, p.main().menu.starsCollected[0]);
        assertTrue(p.main().menu.levelUnlocked[1]);
        int coins = g.score;
        assertTrue(coins > 0);
        assertEquals(coins, (int) (Integer) Phone.read(g, Game.class, "currentScore"));
        assertTrue(ShadowLog.getLogsForTag("ADVERT").stream().anyMatch(l -> l.msg.contains("Show Interstitial")));

        // The share button on the victory panel sends text naming the completed level.
        p.tap(250, 150);
        Intent share = shadowOf(p.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("complete level 1,"));

        TiledMap map = g.a.map;
        // Retry sets level back to 0 at once. The hero restarts at 105 on the same map object, and
        // winning again does not unlock index 2 but adds coins.
        p.tap(550, 150);
        p.tap(550, 150); // a second tap while the panel closes retries no further back
        assertEquals(0, g.level);
        p.seconds(2);
        assertEquals(-1, p.dialogType());
        assertSame(map, g.a.map);
        assertEquals(0, g.level);
        assertEquals(105, hero(p).boundingBox.x, 0);
        win(p);
        assertFalse(p.main().menu.levelUnlocked[2]);
        assertTrue(g.score > coins);

        // Next loads a new map object and puts the hero back at 105; after a further win, the menu
        // button at (350, 150) returns to the menu.
        p.tap(450, 150);
        p.seconds(2);
        assertEquals(-1, p.dialogType());
        assertNotSame(map, g.a.map); // map1 is missing: map0 again
        assertEquals(105, hero(p).boundingBox.x, 0);
        win(p);
        p.tap(350, 150);
        p.seconds(2);
        assertEquals(Main.MENU, p.screen());
    }

    @Test
    public void levelWithoutWaterPlaysAndDropsTheWaterBefore() {
        Phone p = level();
        Game g = p.main().game;
        // From here map0 loads as a map without its water layer.
        FileHandle dir = FileHandle.tempDirectory("maps");
        Gdx.files.internal("maps/tiles.tsx").copyTo(dir);
        Gdx.files.internal("maps/tiles.png").copyTo(dir);
        dir.child("map0.tmx").writeString(Gdx.files.internal("maps/map0.tmx").readString().replaceAll("(?s) <layer id=\"2\".*?</layer>\n", ""), false);
        Files files = Gdx.files;
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class},
                (o, m, args) -> args != null && "maps/map0.tmx".equals(args[0]) ? dir.child("map0.tmx") : m.invoke(files, args));
        assertNotNull(g.waterBackLayer);
        // Loading through the overlay's Next action reads the copy, leaving no water layer and
        // nulling both water layer fields, yet the hero still runs past 300.
        g.overlay.start(Game.VICTORY_NEXT); // as Next does
        p.seconds(1.5f);
        assertNull(g.a.map.getLayers().get("water"));
        assertNull(g.waterBackLayer);
        assertNull(g.waterFrontLayer);
        hold(p, RIGHT, 1);
        assertTrue(hero(p).boundingBox.x > 300);
        dir.deleteDirectory();
    }

    @Test
    public void powerTimersRunDown() {
        Phone p = level();
        Game g = p.main().game;
        RadialProgress[] timers = (RadialProgress[]) Phone.read(g, Game.class, "powerTimer");
        int[] slot = {-1, -1, 1, 2, 0, 3}; // power type -> timer slot: shield, flash, magnet, freeze
        for (int type = 2; type <= 5; type++) {
            hero(p).addPowerUp(type, true); // as picking the power up does
            p.seconds(1);
            // After one second, each timer's percent matches pwrUpT / pwrUpTarT for its slot to
            // within 0.01 and is below 1; another second lowers it by more than 0.05.
            float first = (Float) Phone.read(timers[slot[type]], RadialProgress.class, "percent");
            assertEquals(g.pwrUpT[slot[type]] / g.pwrUpTarT[slot[type]], first, 0.01f);
            assertTrue(first < 1);
            p.seconds(1);
            assertTrue((Float) Phone.read(timers[slot[type]], RadialProgress.class, "percent") < first - 0.05f);
        }
    }
}
