/*
 * Starts the app through Phone and reads private fields to check that the launcher's ads object
 * holds all five network fields, that Main's assets are set, and that the app name string reads
 * Platform Adventure.
 */
package id.welbebex.superbros.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsWithItsAdNetworksAndStrings() {
        Phone phone = Phone.start();

        Ads ads = (Ads) Phone.read(phone.launcher, AndroidLauncher.class, "ads");
        for (String network : new String[]{"admobAds", "facebookAds", "chartBoostAds", "startAppAds", "unityAds"})
            assertNotNull(network, Phone.read(ads, Ads.class, network));
        assertNotNull(phone.main().a);
        assertEquals("Platform Adventure", Utils.getStr(phone.launcher, R.string.app_name));
    }
}
