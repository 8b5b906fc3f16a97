/*
 * Checks how the hero loses lives in level 1 and what the game-over dialog offers, reusing the
 * helpers of LevelObjectsTest. dialog() reads the open dialog as type and title, and gameOver and
 * restarted wrap the steps the retry paths share. The last test swaps Main's communicator for a
 * proxy that changes only hasReward and showRewardVideoOnLoad, and the proxy stays in place for
 * the rest of that test.
 */
package id.welbebex.superbros.adventure;

import static id.welbebex.superbros.adventure.LevelObjectsTest.game;
import static id.welbebex.superbros.adventure.LevelObjectsTest.hero;
import static id.welbebex.superbros.adventure.LevelObjectsTest.hold;
import static id.welbebex.superbros.adventure.LevelObjectsTest.inLevel;
import static id.welbebex.superbros.adventure.LevelObjectsTest.restart;
import static id.welbebex.superbros.adventure.LevelObjectsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer.Cell;

import id.welbebex.superbros.adventure.entities.Hero;
import id.welbebex.superbros.adventure.interfaces.Communicator;
import id.welbebex.superbros.adventure.utils.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

/** Losing lives, game over and its dialog. */
@RunWith(RobolectricTestRunner.class)
public class LivesTest {

    /** The open in-game dialog as "type:title", or null. */
    static String dialog(Phone p) {
        // A dialogType() below 0 means no dialog is open; game over shows as its type with an
        // empty title.
        return p.dialogType() < 0 ? null : p.dialogType() + ":" + p.dialogTitle();
    }

    static void cell(Phone p, TiledMapTileLayer layer, int x, int y, int gid) {
        // Unlike LevelObjectsTest.tile, this adds no properties and writes to whichever layer it
        // is given.
        layer.setCell(x, y, new Cell().setTile(p.main().a.map.getTileSets().getTile(gid)));
    }

    /** Loses the last life at once, as a tsunami does, and waits for the game-over dialog. */
    static void gameOver(Phone p) {
        // instantDead(0) takes the hero to no lives at once; half a second more lets the dialog
        // finish opening before any tap.
        hero(p).instantDead(0);
        until(p, () -> dialog(p) != null, 3);
        p.seconds(0.5f);
        assertEquals(Dialog.GAMEOVER + ":", dialog(p));
    }

    static void restarted(Phone p) {
        // 1.5 s covers the restart; then no dialog may be open and the hero must be alive with all
        // three lives.
        p.seconds(1.5f);
        assertNull(dialog(p));
        assertEquals(3, hero(p).lives);
        assertTrue(hero(p).alive);
    }

    @Test
    public void touchingAnEnemyCostsALifeWithKnockbackAndImmunity() {
        Phone phone = inLevel();
        Hero hero = phone.main().player;
        assertEquals(3, hero.lives);

        // Walking right meets the level's own first enemy within 5 s. The hit costs one life, sets
        // the red overlay to 1, pushes the hero left faster than 300 and leaves the private
        // immortalTimer above 0.9.
        hold(phone, 230, 50, () -> hero.lives < 3, 5);
        assertEquals(2, hero.lives);
        assertEquals(1, phone.main().game.redOverlayT, 0.05);
        assertTrue(hero.velocityX < -300);
        assertTrue((Float) Phone.read(hero, Hero.class, "immortalTimer") > 0.9f);
    }

    @Test
    public void atNoLivesLeftAVideoBringsTheHeroBack() {
        Phone phone = inLevel();
        Hero hero = phone.main().player;
        cell(phone, phone.main().game.waterLayer, 3, 1, 4); // lethal

        // Holding right for up to 20 s walks into the lethal cell again after each reset until no
        // lives are left.
        hold(phone, 230, 50, () -> dialog(phone) != null, 20);
        assertEquals(0, hero.lives);
        assertEquals(Dialog.GAMEOVER + ":", dialog(phone));
        phone.seconds(0.5f);
        // (500, 220) asks for a video, (420, 95) accepts it in the Ads dialog, and (400, 95)
        // closes the Great! alert.
        phone.tap(500, 220);
        phone.seconds(0.6f);
        assertEquals(Dialog.DEFAULT + ":Ads", dialog(phone));
        phone.tap(420, 95);
        phone.seconds(0.6f);
        assertEquals(Dialog.ALERT + ":Great!", dialog(phone));
        phone.tap(400, 95);
        phone.seconds(0.6f);

        // The hero comes back alive with one life, and the screen index is still 1.
        assertNull(dialog(phone));
        assertTrue(hero.alive);
        assertEquals(1, hero.lives);
        assertEquals(1, phone.screen());
    }

    @Test
    public void hazardsAndLackOfAirCostALifeAndPutTheHeroBackOnSafeGround() {
        Phone p = inLevel();
        Hero h = hero(p);
        // The lethal cell in column 4 costs one life and stops movement; 2.2 s later the hero is
        // back at the centre of column 3, 3 * 70 + 35 = 245, on the ground at y 70.
        cell(p, game(p).waterLayer, 4, 1, 4); // lethal
        hold(p, 230, 50, () -> h.lives < 3, 3);
        assertEquals(2, h.lives);
        assertEquals(1, game(p).redOverlayT, 0.05);
        assertFalse(h.canMove());
        p.seconds(2.2f);
        assertEquals(2, h.lives);
        assertTrue(h.canMove());
        assertEquals(3 * 70 + 35, h.getPosition().x, 1);
        assertEquals(70, h.boundingBox.y, 1);

        // The shield gives no protection here: the next touch of the lethal cell still costs a
        // life.
        h.addPowerUp(2, false);
        hold(p, 230, 50, () -> h.lives < 2, 3);
        assertEquals(1, h.lives);

        restart(p);
        // A 3 by 3 block of water-back cells in columns 7 to 9 and rows 1 to 3 surrounds the hero
        // dropped at x 560. No life is lost for 9 s; within 2 s more one is, and 1.8 s later the
        // hero is out of the water with oxygen back at 1.
        for (int x = 7; x < 10; x++) for (int y = 1; y < 4; y++) cell(p, game(p).waterBackLayer, x, y, 184);
        LevelObjectsTest.drop(p, 560, 70);
        p.frame();
        assertTrue(h.inWater());
        until(p, () -> h.lives < 3, 9);
        assertEquals(3, h.lives);
        until(p, () -> h.lives < 3, 2);
        assertEquals(2, h.lives);
        p.seconds(1.8f);
        assertFalse(h.inWater());
        assertEquals(1, h.getOxy(), 0.01);
    }

    @Test
    public void gameOverRetryMenuAndVideoFallbacks() {
        Phone p = inLevel();
        gameOver(p);
        // (400, 220) retries the level.
        p.tap(400, 220);
        restarted(p);

        gameOver(p);
        p.tap(500, 220);
        p.seconds(0.6f);
        // (380, 95) declines the video offer, which also restarts.
        p.tap(380, 95);
        restarted(p);

        gameOver(p);
        p.tap(500, 220);
        p.seconds(0.6f);
        // Writing the private capping array as {false, true} makes the accepted video end in the
        // Opps! alert, whose button still restarts.
        Phone.write(Phone.read(p.launcher, AndroidLauncher.class, "ads"), Ads.class, "capping", new boolean[]{false, true});
        p.tap(420, 95);
        p.seconds(0.6f);
        assertEquals(Dialog.ALERT + ":Opps!", dialog(p));
        p.tap(400, 95);
        restarted(p);

        Communicator ads = p.main().communicator;
        // Every other call is forwarded to the real communicator; with hasReward false, accepting
        // the video leads to the Wait dialog.
        p.main().communicator = (Communicator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Communicator.class},
                (proxy, m, args) -> m.getName().equals("hasReward") ? Boolean.FALSE
                        : m.getName().equals("showRewardVideoOnLoad") ? null : m.invoke(ads, args));
        gameOver(p);
        p.tap(500, 220);
        p.seconds(0.6f);
        p.tap(420, 95);
        p.seconds(0.6f);
        assertEquals(Dialog.ABORT + ":Wait", dialog(p));
        p.tap(400, 95);
        restarted(p);

        gameOver(p);
        // (300, 220) leaves for the menu.
        p.tap(300, 220);
        p.seconds(1.5f);
        assertEquals(Main.MENU, p.screen());
    }
}
