/*
 * Exercises the upgrade shop through simulated taps and drags on Phone: buying raises an item's
 * level and takes its cost, too few coins shake the coin display, a maxed item opens no dialog,
 * bought stars open later levels, and back closes the shop. shop(coins) is the shared entry point,
 * which RewardTest also uses. drag scrolls the item row so that a tap at (330, 130) picks the item
 * brought into view, and game.score serves as the coin count.
 */
package id.welbebex.superbros.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import id.welbebex.superbros.adventure.entities.Hero;
import id.welbebex.superbros.adventure.screens.Select;
import id.welbebex.superbros.adventure.screens.Upgrade;
import id.welbebex.superbros.adventure.utils.Tweenable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /** Starts, agrees, gives the coins and opens the shop with its button. */
    static Phone shop(int coins) {
        Phone p = Phone.agreed();
        p.main().addCoins(coins);
        p.tap(217, 41);
        // 1.2 s lets the shop finish opening before the caller taps into it.
        p.seconds(1.2f);
        return p;
    }

    /** Drags the items one place per 200 px to the left, comes to rest, then lifts the finger. */
    private static void drag(Phone p, int items) {
        p.touch(MotionEvent.ACTION_DOWN, 700, 230);
        for (int i = 1; i <= 20; i++) {
            p.frame();
            // The finger moves in ten equal steps and then holds still for ten frames, e.g. with
            // items 2 it ends at 700 - 400 = 300 px, so the lift carries no fling speed.
            p.touch(MotionEvent.ACTION_MOVE, 700 - 200 * items * Math.min(i, 10) / 10f, 230);
        }
        p.touch(MotionEvent.ACTION_UP, 700 - 200 * items, 230);
        p.seconds(1.5f);
    }

    private static Upgrade upgrade(Phone p) {
        // The shop screen is the Upgrade held in the menu's "shop" field.
        return (Upgrade) Phone.read(p.main().menu, Select.class, "shop");
    }

    @Test
    public void boughtUpgradeRaisesItsLevelTakesItsCostAndLastsLongerInPlay() {
        Phone p = shop(100000);
        assertTrue(upgrade(p).onScreen());
        // Two drags of two places each bring the oxygen item under (330, 130).
        drag(p, 2);
        drag(p, 2);
        p.tap(330, 130);
        p.seconds(0.5f);
        assertEquals("Upgrade", p.dialogTitle());
        p.tap(420, 95);
        p.seconds(1);
        assertEquals(1, p.main().menu.itemUnlock[Upgrade.ITEM_OXYGEN]);
        // The first oxygen level cost 30000, so 100000 became 70000.
        assertEquals(70000, p.main().game.score);

        p.tap(177, 41);
        p.seconds(2);
        assertFalse(upgrade(p).onScreen());
        // (160, 315) starts play, and an oxyTarT of 15 shows the level-1 oxygen upgrade in effect.
        p.tap(160, 315);
        p.seconds(3);
        assertEquals(1, p.screen());
        assertEquals(15f, (Float) Phone.read(p.main().player, Hero.class, "oxyTarT"), 0);
    }

    @Test
    public void shopShakesWithoutCoinsShowsTopLevelFullCountsBoughtStarsAndClosesOnBack() {
        Phone p = shop(9999);
        Select menu = p.main().menu;
        // With 9999 coins the tap starts the coin shake instead of a dialog, and nothing is
        // bought.
        p.tap(330, 130);
        Tweenable shake = (Tweenable) Phone.read(upgrade(p), Upgrade.class, "coinShake");
        assertTrue(shake.getX() < 0.3f);
        p.seconds(1);
        assertNull(p.dialogTitle());
        assertEquals(0, menu.itemUnlock[Upgrade.ITEM_FLASH]);
        assertEquals(9999, p.main().game.score);

        p.main().addCoins(100001);
        // Level 4 acts as the top here: no dialog opens even with 9999 + 100001 = 110000 coins.
        menu.itemUnlock[Upgrade.ITEM_FLASH] = 4;
        p.tap(330, 130);
        p.seconds(0.5f);
        assertNull(p.dialogTitle());

        // Two stars in each of the first eight levels (16 in all) still leave level 10 shut.
        for (int i = 0; i < 8; i++) menu.starsCollected[i] = 2;
        assertFalse(menu.levelOpen(10));
        // Drags of 2, 2 and 1 places bring the star item under the tap point.
        for (int n : new int[]{2, 2, 1}) drag(p, n);
        for (int i = 1; i <= 2; i++) {
            p.tap(330, 130);
            p.seconds(0.5f);
            assertEquals("Upgrade", p.dialogTitle());
            p.tap(420, 95);
            p.seconds(1);
            assertEquals(i, menu.starsBought);
        }
        assertEquals(0, menu.itemUnlock[Upgrade.ITEM_GOODS]);
        // The two star purchases took 100000 together, leaving 10000 of the 110000, and no goods
        // were bought.
        assertEquals(10000, p.main().game.score);
        // The bought stars open level 10, which the collected stars alone did not.
        assertTrue(menu.levelOpen(10));

        p.back();
        p.seconds(1);
        assertFalse(upgrade(p).onScreen());
        // Back leaves the shop and returns the menu to screen 0.
        assertEquals(0, menu.screen);
    }
}
