/*
 * Drives the free-coin TV button, interstitials and reward callbacks under Robolectric against the
 * stub ad SDKs, using Phone.read and Phone.write to empty networks, make them ready or send their
 * events by hand. Each test starts from shop(0), so the shop is open with no coins and the TV
 * button at (584, 39) can be tapped; tvYes then confirms the "Ads!" prompt. Stub loads and shows
 * are posted to the main looper, so the tests run frames or seconds before checking, and
 * game.score shows whether a reward was paid.
 */
package id.welbebex.superbros.adventure;

import static id.welbebex.superbros.adventure.ShopTest.shop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    /**
     * Fetches the launcher's Ads object from its field named "ads"; the other helpers and most
     * tests start from it.
     */
    static Ads ads(Phone p) {
        return (Ads) Phone.read(p.launcher, AndroidLauncher.class, "ads");
    }

    /**
     * Reads one per-network wrapper held by Ads, such as "facebookAds" or "startAppAds", by its
     * field name.
     */
    static Object wrapper(Phone p, String name) {
        return Phone.read(ads(p), Ads.class, name);
    }

    /** Every network reports its ad of the given kind (0 interstitial, 1 video) as not loaded. */
    static void noAds(Phone p, int type) {
        // For Audience Network the loaded flag sits in the stub's shared superclass, so the write
        // targets getSuperclass() and not the ad's own class.
        Object fb = Phone.read(wrapper(p, "facebookAds"), FacebookAds.class, type == 0 ? "interstitialAd" : "rewardedVideoAd");
        Phone.write(fb, fb.getClass().getSuperclass(), "loaded", false);
        ((Set<?>) Phone.read(null, Chartboost.class, type == 0 ? "interstitials" : "rewardedVideos")).clear();
        // The same Unity flag is cleared whichever type is asked for.
        Phone.write(null, UnityAds.class, "initialized", false);
        Object sa = Phone.read(wrapper(p, "startAppAds"), StartAppAds.class, type == 0 ? "interstitial" : "rewardAd");
        // StartApp's readiness is written against StartAppAd.class, the class that declares the
        // field.
        Phone.write(sa, StartAppAd.class, "ready", false);
    }

    /**
     * Taps the TV button, checks that the "Ads!" prompt is up after 0.6 s, then taps yes at (420,
     * 95); the caller checks which dialog follows.
     */
    private static void tvYes(Phone p) {
        p.tap(584, 39);
        p.seconds(0.6f);
        assertEquals("Ads!", p.dialogTitle());
        p.tap(420, 95);
        p.seconds(0.6f);
    }

    @Test
    public void tvVideoPlaysThroughTheFirstReadyNetworkAndGivesCoins() {
        Phone p = shop(0);
        FacebookAds fb = (FacebookAds) wrapper(p, "facebookAds");
        // Audience Network has a video ready from launch, so it is the network expected to play.
        assertTrue(fb.hasAd(1));
        tvYes(p);
        assertEquals("Free Coins", p.dialogTitle());
        // The completed video pays 10000 coins on top of the starting 0.
        assertEquals(10000, p.main().game.score);
        // The Audience Network video is used up while Chartboost's cached one remains, so only the
        // first ready network played.
        assertFalse(fb.hasAd(1));
        assertTrue(Chartboost.hasRewardedVideo("Default"));
        // (400, 95) closes the dialog, and a second later none is open.
        p.tap(400, 95);
        p.seconds(1);
        assertNull(p.dialogTitle());
    }

    @Test
    public void withoutVideoTheWaitPlaysItOnceLoadedAndItsCancelAborts() {
        Phone p = shop(0);
        // With no video on any network the request cannot play yet, so a "Wait" dialog is shown.
        noAds(p, 1);
        tvYes(p);
        assertEquals("Wait", p.dialogTitle());
        Chartboost.cacheRewardedVideo("Default");
        // The cache completes on the main looper; two frames later the waiting request has played
        // that video and paid.
        p.frames(2);
        assertEquals("Free Coins", p.dialogTitle());
        assertEquals(10000, p.main().game.score);
        assertFalse(Chartboost.hasRewardedVideo("Default"));
        p.tap(400, 95);
        p.seconds(1);

        // Second round: cancelling the wait must drop the pending request, so a video cached
        // afterwards is neither shown nor paid and stays cached.
        tvYes(p);
        assertEquals("Wait", p.dialogTitle());
        p.tap(400, 95);
        p.seconds(1);
        assertNull(p.dialogTitle());
        Chartboost.cacheRewardedVideo("Default");
        p.seconds(1);
        assertNull(p.dialogTitle());
        assertEquals(10000, p.main().game.score);
        assertTrue(Chartboost.hasRewardedVideo("Default"));
    }

    @Test
    public void interstitialShowsOnlyWhenLoadedAndAtMostOnceInTwoMinutes() {
        Phone p = shop(0);
        Ads ads = ads(p);
        noAds(p, 0);
        // With nothing loaded this call shows nothing and must not start the two-minute cap,
        // because the call after the cache does show.
        ads.showInterstitial();
        Chartboost.cacheInterstitial("Default");
        p.frame();
        ads.showInterstitial();
        assertFalse(Chartboost.hasInterstitial("Default"));

        Chartboost.cacheInterstitial("Default");
        p.frame();
        // A fresh interstitial right after a shown one is held back by the cap.
        ads.showInterstitial();
        assertTrue(Chartboost.hasInterstitial("Default"));
        // idleFor moves Robolectric's clock: after 119 s the ad is still held, and after 1 s more
        // (120 in all) it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        ads.showInterstitial();
        assertTrue(Chartboost.hasInterstitial("Default"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ads.showInterstitial();
        assertFalse(Chartboost.hasInterstitial("Default"));
    }

    @Test
    public void rewardIsCappedToOnceASecondReportsOnceAndCountsOnlyWhenCompleted() {
        Phone p = shop(0);
        Ads ads = ads(p);
        List<Boolean> got = new ArrayList<>();
        Ads.RewardListener l = got::add;

        // Someone else's video just played: the shop's, asked for within a second, is refused.
        p.tap(584, 39);
        p.seconds(0.6f);
        // The listener's video plays first and reports true, so the shop's request tapped next
        // falls inside the one-second cap.
        ads.showReward(l);
        p.tap(420, 95);
        p.seconds(0.6f);
        assertEquals("Opps!", p.dialogTitle());
        // The shop's request was refused, so the score stays 0.
        assertEquals(0, p.main().game.score);
        assertEquals(List.of(true), got);
        p.tap(400, 95);
        p.seconds(1);

        // Chartboost reports dismiss and close; only the first report counts.
        ads.showReward(l);
        // Two frames let the posted reports arrive, and they add exactly one entry.
        p.frames(2);
        assertEquals(List.of(true, true), got);
        assertFalse(Chartboost.hasRewardedVideo("Default"));

        // A video closed before it completed gives no reward, even after one that did; the late
        // reports are dropped. First Audience Network (reloaded 5 s after its close), then Chartboost.
        p.seconds(5);
        // After the wait Audience Network is again the first ready network, so this request goes
        // to it.
        ads.showReward(l);
        Object fb = Phone.read(wrapper(p, "facebookAds"), FacebookAds.class, "rewardedVideoAd");
        ((RewardedVideoAdListener) Phone.read(fb, RewardedVideoAd.class.getSuperclass(), "listener")).onRewardedVideoClosed();
        // The hand-sent close reaches the listener before the stub's posted play reports, which
        // arrive in these frames and are dropped; hence a single false.
        p.frames(2);
        assertEquals(List.of(true, true, false), got);
        // A second passes so the next request is outside the one-second cap.
        p.seconds(1);
        // noAds clears the reloaded Audience Network video and the others, so the Chartboost video
        // cached next is the only one ready.
        noAds(p, 1);
        Chartboost.cacheRewardedVideo("Default");
        p.frame();
        ads.showReward(l);
        ((ChartboostDelegate) Phone.read(null, Chartboost.class, "delegate")).didCloseRewardedVideo("Default");
        p.frames(2);
        assertEquals(List.of(true, true, false, false), got);
    }

    @Test
    public void admobVideoLeftForAnotherAppStillRewardsOnItsLaterClose() {
        Phone p = shop(0);
        AdmobAds admob = (AdmobAds) wrapper(p, "admobAds");
        // The AdMob video is loaded by hand with an empty unit id, which the stub ignores; the
        // load completes on the next frame.
        admob.rewardedVideoAd.loadAd("", admob.adRequest);
        p.frame();
        List<Boolean> got = new ArrayList<>();
        ads(p).showReward(got::add);
        ((com.google.android.gms.ads.reward.RewardedVideoAdListener) Phone.read(admob.rewardedVideoAd,
                admob.rewardedVideoAd.getClass(), "listener")).onRewardedVideoAdLeftApplication();
        // Leaving the app arrives before the stub's posted play reports, and the close among those
        // later reports still gives exactly one true.
        p.frames(2);
        assertEquals(List.of(true), got);
    }

    @Test
    public void audienceNetworkLoadsBothAdsAgainAfterALoadError() throws Exception {
        Phone p = shop(0);
        FacebookAds fb = (FacebookAds) wrapper(p, "facebookAds");
        Object in = Phone.read(fb, FacebookAds.class, "interstitialAd"), rv = Phone.read(fb, FacebookAds.class, "rewardedVideoAd");
        Class<?> base = in.getClass().getSuperclass();
        // AdError's constructor is private in the stub, so it is opened by reflection to build an
        // error.
        Constructor<AdError> error = AdError.class.getDeclaredConstructor();
        error.setAccessible(true);
        // Both ads are marked unloaded first, so hasAd is true at the end only if a new load
        // happened.
        Phone.write(in, base, "loaded", false);
        Phone.write(rv, base, "loaded", false);
        ((InterstitialAdListener) Phone.read(in, base, "listener")).onError((Ad) in, error.newInstance());
        ((RewardedVideoAdListener) Phone.read(rv, base, "listener")).onError((Ad) rv, error.newInstance());
        // Six seconds are enough for the retry after the error to be made and for its load to
        // complete.
        p.seconds(6);
        assertTrue(fb.hasAd(0));
        assertTrue(fb.hasAd(1));
    }

    @Test
    public void startAppLoadsAgainAfterEachShowAndAVideoClosedEarlyGivesNoReward() {
        Phone p = shop(0);
        StartAppAds sa = (StartAppAds) wrapper(p, "startAppAds");
        // Showing uses up the interstitial, so hasAd being true a frame later means a new load
        // followed the show.
        sa.showAd(0);
        p.frame();
        assertTrue(sa.hasAd(0));

        noAds(p, 1);
        // Only StartApp's video is made ready, so the reward request must go to it.
        Object video = Phone.read(sa, StartAppAds.class, "rewardAd");
        Phone.write(video, StartAppAd.class, "ready", true);
        List<Boolean> got = new ArrayList<>();
        ads(p).showReward(got::add);
        p.frames(2);
        // After the video played, a new one is loaded.
        assertTrue(sa.hasAd(1));
        // Two seconds put the second request outside the one-second cap.
        p.seconds(2);
        ads(p).showReward(got::add);
        ((AdDisplayListener) Phone.read(sa, StartAppAds.class, "rewardDisplayListener")).adHidden((StartAppAd) video);
        // adHidden before completion counts as an early close and reports false, and nothing else
        // arrives after it.
        p.frames(2);
        assertEquals(List.of(true, false), got);
    }
}
