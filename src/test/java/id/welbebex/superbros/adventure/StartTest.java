/*
 * Checks the launch path under Robolectric: screen 0 comes before the menu, then a privacy dialog
 * appears whose answer is stored under "agreement" in prefs. Agreeing keeps the activity running
 * on the menu, while refusing stores false and finishes it.
 */
package id.welbebex.superbros.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsLoadingThenTheMenu() {
        Phone phone = Phone.start();
        // One frame is not enough to leave the first screen.
        phone.frame();
        assertEquals(0, phone.screen());
        assertFalse(phone.main().a.done);

        phone.untilMenu();
        assertEquals(Main.MENU, phone.screen());
        assertTrue(phone.main().menu.active);
        // The menu's "detector" must be the active input processor, so that touches reach the
        // menu.
        assertSame(Phone.read(phone.main().menu, phone.main().menu.getClass(), "detector"), Gdx.input.getInputProcessor());
    }

    @Test
    public void privacyAgreementIsStoredAndTheMenuGoesOn() {
        Phone phone = Phone.start();
        phone.untilMenu();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Privacy Policy", shadowOf(dialog).getTitle().toString());

        phone.answer(true);
        phone.seconds(1);
        assertTrue(phone.main().prefs.getBoolean("agreement"));
        assertFalse(phone.launcher.isFinishing());
        assertEquals(Main.MENU, phone.screen());
    }

    @Test
    public void privacyExitStoresRefusalAndExits() {
        Phone phone = Phone.start();
        phone.untilMenu();
        phone.answer(false);
        assertTrue(phone.main().prefs.contains("agreement"));
        // Reading with a default of true proves that false was actually stored and that the key is
        // not just missing.
        assertFalse(phone.main().prefs.getBoolean("agreement", true));
        assertTrue(phone.launcher.isFinishing());
    }
}
