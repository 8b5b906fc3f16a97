/*
 * Checks single game rules: tile collision, the door, level bookkeeping in levelCompleted, looping
 * sound, tweens, the Transition overlay and RadialProgress drawing. Most tests either enter level
 * 1 through PlayTest.level() and then edit tile layers, the hero's box or Game fields directly, or
 * build a utility object on its own and step it by hand. Results come from public fields, from
 * Phone.read and Phone.write, or from recording calls with a dynamic proxy or a SpriteBatch
 * subclass.
 */
package id.welbebex.superbros.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Rectangle;

import id.welbebex.superbros.adventure.screens.Game;
import id.welbebex.superbros.adventure.screens.Select;
import id.welbebex.superbros.adventure.utils.RadialProgress;
import id.welbebex.superbros.adventure.utils.Transition;
import id.welbebex.superbros.adventure.utils.Tweenable;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The rules a level is played by: tiles, the door, level bookkeeping, the overlay, the power timer. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

    @Test
    public void heroLandsOnGroundAndStopsAtEdgesWallsAndCeilings() {
        Phone p = PlayTest.level();
        Game g = p.main().game;
        Rectangle box = g.player.boundingBox;
        // Tile 1 of the map's tile sets serves as a solid block. With 70-unit tiles, the blocks at
        // column 5, rows 1 and 2 make a wall from x 350 to 420, and the block at column 6, row 3
        // is a ceiling from y 210.
        TiledMapTileLayer.Cell block = new TiledMapTileLayer.Cell().setTile(g.a.map.getTileSets().getTile(1));
        g.worldLayer.setCell(5, 1, block);
        g.worldLayer.setCell(5, 2, block);
        g.worldLayer.setCell(6, 3, block);

        PlayTest.hold(p, PlayTest.LEFT, 0.6f);
        // Walking left stops at the level's edge, x 0.
        assertEquals(0, box.x, 0);
        PlayTest.hold(p, PlayTest.RIGHT, 1);
        // The 35-wide hero stops with its right side on the wall's left face: 5 * 70 - 35 = 315.
        assertEquals(5 * 70 - 35, box.x, 0);
        // Dropped in the air at x 520, past the wall, the hero falls onto the ground top at y 70
        // with no vertical speed left.
        box.setPosition(520, 300);
        p.seconds(1);
        assertEquals(70, box.y, 0);
        assertEquals(0, g.player.velocityY, 0);
        PlayTest.hold(p, PlayTest.LEFT, 1);
        // Walking left now stops against the wall's right face, 6 * 70 = 420, which is also under
        // the ceiling block.
        assertEquals(6 * 70, box.x, 0);
        p.touch(MotionEvent.ACTION_DOWN, PlayTest.UP[0], PlayTest.UP[1]);
        // A jump there is cut short by the ceiling: 210 minus the hero's 55 height minus 1 gives a
        // peak of 154 for the feet.
        assertEquals(3 * 70 - 55 - 1, PlayTest.peak(p), 0);
        p.touch(MotionEvent.ACTION_UP, PlayTest.UP[0], PlayTest.UP[1]);
        p.seconds(1);
        assertEquals(70, box.y, 0);
    }

    @Test
    public void doorNeedsBothFeetOnIt() {
        Phone p = PlayTest.level();
        Game g = p.main().game;
        Rectangle box = g.player.boundingBox;
        // At 1469 the box pokes one unit left of 1470, and at 1506 its right side reaches 1541;
        // neither position wins. 1470 wins once the hero has landed.
        for (float x : new float[]{1469, 1506}) {
            box.setPosition(x, 70);
            p.frames(3);
            assertFalse(g.victoryScreen);
        }
        // Placed in the air above the door, the hero has not won after one frame, only after
        // falling onto it.
        box.setPosition(1470, 150);
        p.frame();
        assertFalse(g.victoryScreen);
        p.seconds(1);
        assertTrue(g.victoryScreen);
    }

    /**
     * Level 3 is completed twice, but the second call changes nothing: level moves from 3 to 4
     * once and the score rises by the 500 current points once. The stored best of 2 stars beats
     * this run's 1 and is kept, index 4 is unlocked, and Next shows.
     */
    @Test
    public void levelCompletedKeepsBestStarsAndUnlocksNext() {
        Phone p = PlayTest.level();
        Game g = p.main().game;
        Select menu = p.main().menu;
        int score = g.score;
        menu.starsCollected[3] = 2;
        g.level = 3;
        g.starsCollected = 1;
        Phone.write(g, Game.class, "currentScore", 500);
        g.levelCompleted();
        g.levelCompleted();
        assertEquals(2, menu.starsCollected[3]);
        assertTrue(menu.levelUnlocked[4]);
        assertEquals(4, g.level);
        assertEquals(score + 500, g.score);
        assertTrue(g.showNextButton);

        // victoryScreen is cleared before each further call so that levelCompleted acts again.
        g.victoryScreen = false;
        g.level = 9;
        g.starsCollected = 3;
        g.levelCompleted();
        assertEquals(3, menu.starsCollected[9]);
        assertTrue(menu.levelUnlocked[10]);
        assertFalse(g.showNextButton); // world 2 needs 18 stars
        // The 2 stars on level 3 and 3 on level 9, plus 13 bought, make the 18 that world 2 needs,
        // so level 10 opens.
        menu.starsBought = 13;
        assertTrue(menu.levelOpen(10));

        g.victoryScreen = false;
        g.level = 39;
        g.levelCompleted();
        assertTrue(menu.levelUnlocked[40]);
        assertFalse(g.showNextButton); // world 5 is not ready
        assertFalse(menu.levelOpen(70)); // past the last level
    }

    /**
     * The proxy Sound logs every method name it gets and answers 1 for calls that return long,
     * such as loop, and null otherwise; calls.add is always true. Starting the loop calls loop,
     * and after sound is turned off with toggleSetting(1), ending the loop still calls stop, so
     * the loop does not keep playing.
     */
    @Test
    public void aLoopStopsWithSoundOffAndTweensMoveXAndY() {
        List<String> calls = new ArrayList<>();
        Sound quake = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[]{Sound.class},
                (o, m, args) -> calls.add(m.getName()) && m.getReturnType() == long.class ? 1L : null);
        Main m = Phone.agreed().main();
        m.game.loopSound(quake, 1, true); // as an earthquake starts
        m.toggleSetting(1);
        m.game.loopSound(quake, 1, false);
        assertEquals(List.of("loop", "stop"), calls);

        Tweenable t = new Tweenable();
        TweenManager tweens = new TweenManager();
        // Tween type 0 drives both x and y; after its full one-second duration they sit at the
        // targets 0.5 and 2.
        Tween.to(t, 0, 1).target(0.5f, 2).start(tweens);
        tweens.update(1);
        assertEquals(0.5f, t.getX(), 0);
        assertEquals(2, t.getY(), 0);
    }

    /**
     * The overlay runs at speed 2 in 1/64 s steps. start(5) begins a run, and the start(0) at step
     * 20 is ignored, so the only callback, reporting 5, comes at step 38. start(1) arrives while
     * the overlay fades back out and is also ignored: 40 steps pass with no callback and alpha
     * ends at 0. A later start(0) is accepted and reports after the same 38 steps.
     */
    @Test
    public void overlayCallsBackOncePerStartAndIgnoresAStartWhileRunning() {
        Transition t = new Transition(null);
        t.setSpeed(2);
        t.setBlackoutTime(0.1f);
        List<Integer> done = new ArrayList<>();
        t.addListener(done::add);
        t.start(5);
        steps(t, 20);
        t.start(0);
        steps(t, 17); // black after 32 steps of 1/64 s, then held
        assertEquals(List.of(), done);
        assertEquals(1, (Float) Phone.read(t, Transition.class, "alpha"), 0);
        steps(t, 1);
        assertEquals(List.of(5), done);
        t.start(1);
        steps(t, 40);
        assertEquals(List.of(5), done);
        assertEquals(0, (Float) Phone.read(t, Transition.class, "alpha"), 0);
        t.start(0);
        steps(t, 38);
        assertEquals(List.of(5, 0), done);
    }

    /**
     * Advances a Transition by n updates of 1/64 s, so 64 steps make one second.
     */
    static void steps(Transition t, int n) {
        for (int i = 0; i < n; i++) t.update(1 / 64f);
    }

    /**
     * The recording batch logs the first three vertices of each draw call as position and u,v,
     * using the stride of 5 floats (x, y, color, u, v). It also checks that each color equals the
     * batch's packed half-alpha color. The region covers u 0.25 to 0.75 and v 0.5 to 1 and is
     * drawn at (100, 200), size 40 by 60, so the centre (120, 230) maps to (0.5, 0.75).
     */
    @Test
    public void powerTimerDrawsTheSweptPartOfItsRegionUpright() {
        Phone.start();
        List<String> quads = new ArrayList<>();
        SpriteBatch b = new SpriteBatch() {
            @Override
            public void draw(Texture texture, float[] v, int offset, int count) {
                StringBuilder s = new StringBuilder();
                for (int i = 0; i < 3; i++) s.append(String.format(java.util.Locale.ROOT, "(%.0f,%.0f %.3f,%.3f)", v[i * 5], v[i * 5 + 1], v[i * 5 + 3], v[i * 5 + 4]));
                assertEquals(getPackedColor(), v[2], 0);
                quads.add(s.toString());
            }
        };
        b.setColor(1, 1, 1, 0.5f);
        TextureRegion region = new TextureRegion(new Texture(4, 4, Pixmap.Format.RGBA8888), 0.25f, 0.5f, 0.75f, 1f);
        RadialProgress clockwise = new RadialProgress(region, 100, 200, 40, 60, false);
        clockwise.setPercent(0.25f);
        clockwise.draw(b);
        // At 25% clockwise the sweep runs from top middle (120, 260) through the top-right corner
        // to the right middle (140, 230) in two triangles. The top edge at y 260 takes v 0.5, the
        // region's top, which keeps the image upright.
        assertEquals(List.of("(120,230 0.500,0.750)(120,260 0.500,0.500)(140,260 0.750,0.500)",
                "(120,230 0.500,0.750)(140,260 0.750,0.500)(140,230 0.750,0.750)"), quads);

        quads.clear();
        RadialProgress counter = new RadialProgress(region, 100, 200, 40, 60, true);
        counter.setPercent(0.25f);
        counter.draw(b);
        // Counter-clockwise, the second triangle ends at the left middle (100, 230) instead.
        assertEquals("(120,230 0.500,0.750)(100,260 0.250,0.500)(100,230 0.250,0.750)", quads.get(1));
        quads.clear();
        // A percent of 0 draws nothing, while 1.5 gives five draw calls, the last closing back at
        // the top middle.
        counter.setPercent(0);
        counter.draw(b);
        assertEquals(0, quads.size());
        counter.setPercent(1.5f);
        counter.draw(b);
        assertEquals(5, quads.size());
        assertTrue(quads.get(4).endsWith("(120,260 0.500,0.500)"));
    }
}
