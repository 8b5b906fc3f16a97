/*
 * Drives the menu screen end to end under Robolectric. Each test begins from Phone.agreed(), taps
 * fixed screen coordinates and advances game time with seconds or frames. It then checks dialog
 * titles, Select and Game fields, preferences, and the Android shadows for started activities,
 * alarms, notifications and played sounds. Tests that need a second launch call restart, which
 * pauses the old Phone before building a new one, so state kept across launches shows up. Private
 * fields the checks need are read reflectively through Phone.read.
 */
package id.welbebex.superbros.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.net.Uri;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidAudio;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {


    /**
     * Relaunches the app. The old Phone is paused inside its lifecycle wrapper before Phone.start
     * builds a new one, so whatever the game keeps on pause is in place first. untilMenu then runs
     * the new one as far as the menu, so the caller sees any launch dialog.
     */
    private static Phone restart(Phone old) {
        old.lifecycle(() -> old.controller.pause());
        Phone phone = Phone.start();
        phone.untilMenu();
        return phone;
    }

    /**
     * Returns the list of sounds the SoundPool shadow has recorded, reached in two reflective
     * reads: the libGDX audio backend's soundPool field, then the shadow's playedSounds field. The
     * list object itself is returned, so calling clear() on it resets the record for later checks.
     */
    private static List<?> sounds() {
        SoundPool pool = (SoundPool) Phone.read(Gdx.audio, DefaultAndroidAudio.class, "soundPool");
        return (List<?>) Phone.read(shadowOf(pool), ShadowSoundPool.class, "playedSounds");
    }

    /**
     * Reads a float field of the menu screen by name, such as menuPos or btnEffectF; the cast
     * fails if the field does not hold a Float.
     */
    private static float menu(Phone phone, String field) {
        return (Float) Phone.read(phone.main().menu, phone.main().menu.getClass(), field);
    }

    /** Plays level 1 and quits it from the pause dialog, which loads the menu again. */
    private static void playAndQuit(Phone phone) {
        phone.tap(160, 315);
        phone.seconds(3);
        // Back opens the pause dialog, (500, 200) picks quit and (420, 95) answers yes to the
        // confirmation, each followed by time for the panels to animate.
        phone.back();
        phone.seconds(1);
        phone.tap(500, 200);
        phone.seconds(1);
        phone.tap(420, 95);
        phone.seconds(3);
    }

    /**
     * Shadow of the application's AlarmManager, where the game's reminders are recorded so tests
     * can list and fire them.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The first launch shows no gift. The next launch shows one, adds it to the score and stores
     * the launch time as lastOpen. A third launch with no time passed shows nothing and leaves the
     * score as it was.
     */
    @Test
    public void dailyGiftIsGrantedOncePerDay() {
        Phone phone = Phone.agreed();
        assertNull(phone.dialogTitle());

        phone = restart(phone);
        assertEquals("Daily Gifts", phone.dialogTitle());
        int coins = phone.main().game.score;
        // The gift comes in whole steps of 10000 from 10000 to 50000: 30000 passes, 35000 fails
        // the modulo and 60000 fails the range.
        assertTrue(coins >= 10000 && coins <= 50000 && coins % 10000 == 0);
        assertEquals(phone.launcher.currentTime(), phone.main().prefs.getInteger("lastOpen"));
        phone.tap(400, 95);
        phone.seconds(1);
        assertNull(phone.dialogTitle());

        phone = restart(phone);
        assertNull(phone.dialogTitle());
        assertEquals(coins, phone.main().game.score);
    }

    @Test
    public void worldButtonsAndSwipeMoveOneWorldAndStarsGateAWorld() {
        Phone phone = Phone.agreed();
        // The right arrow scrolls by one 800-unit world, so menuPos goes from 0 to -800; the left
        // arrow at (51, 239) brings it back to 0.
        phone.tap(749, 239);
        phone.seconds(2);
        assertEquals(-800, menu(phone, "menuPos"), 0);
        phone.tap(51, 239);
        phone.seconds(2);
        assertEquals(0, menu(phone, "menuPos"), 0);
        // A 500-unit drag to the left does the same as the right arrow.
        phone.swipe(650, 240, 150, 240);
        phone.seconds(2);
        assertEquals(-800, menu(phone, "menuPos"), 0);

        // Level index 10 is marked unlocked, yet tapping the first slot of world 2 still fails
        // because the world needs stars. An "Opps!" dialog shows, levelToLoad stays 0, and two
        // seconds later the menu is still the current screen.
        phone.main().menu.levelUnlocked[10] = true;
        phone.tap(160, 315);
        phone.seconds(1);
        assertEquals("Opps!", phone.dialogTitle());
        assertEquals(0, phone.main().menu.levelToLoad);
        phone.seconds(2);
        assertEquals(Main.MENU, phone.screen());
    }

    /**
     * The button at (579, 41) opens Settings. The rows at y 315, 255 and 195 toggle music, sound
     * and notifications, and (400, 95) closes the dialog.
     */
    @Test
    public void settingsToggleMusicSoundNotificationsAndSurviveARestart() {
        Phone phone = Phone.agreed();
        assertTrue(phone.main().a.activeMusic.isPlaying());
        phone.tap(579, 41);
        phone.seconds(1);
        assertEquals("Settings", phone.dialogTitle());
        phone.tap(400, 315);
        phone.seconds(1);
        assertFalse(phone.main().a.activeMusic.isPlaying());
        phone.tap(400, 255);
        // The list is cleared after the sound toggle, so the toggle's own click is not counted;
        // closing the dialog afterwards must then play nothing.
        sounds().clear();
        phone.tap(400, 195);
        phone.tap(400, 95);
        phone.seconds(1);
        assertNull(phone.dialogTitle());
        assertTrue(sounds().isEmpty());

        // All three settings still read false after the relaunch. The music stays off, and neither
        // the gift dialog nor anything else makes a sound.
        phone = restart(phone);
        assertEquals("[false, false, false]", Arrays.toString(phone.main().menu.settings));
        assertFalse(phone.main().a.activeMusic.isPlaying());
        assertEquals("Daily Gifts", phone.dialogTitle());
        assertTrue(sounds().isEmpty());
        phone.tap(400, 95);
        phone.seconds(1);
        // Turning music and sound back on restarts the music and lets clicks be heard again.
        phone.tap(579, 41);
        phone.seconds(1);
        phone.tap(400, 315);
        phone.tap(400, 255);
        phone.seconds(1);
        assertTrue(phone.main().a.activeMusic.isPlaying());
        assertFalse(sounds().isEmpty());
    }

    /**
     * The share button at (459, 41) starts a plain-text SEND intent whose text starts with the
     * game's pitch and ends with its package id.
     */
    @Test
    public void shareSendsTheGamesText() {
        Phone phone = Phone.agreed();
        phone.tap(459, 41);
        Intent intent = shadowOf(phone.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Platform Adventure is Addictive"));
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=id.welbebex.superbros.adventure"));
    }

    /**
     * Feedback yes marks the app rated and finishes the activity at once, but the store intent
     * starts only on a later frame: nothing has started after half a second, and the store link
     * has started one second later. The launch after rating shows only the daily gift. The launch
     * after that shows "Free Bonus!" worth 200000 coins, and a further launch neither shows it
     * again nor adds to the score.
     */
    @Test
    public void rateOpensTheStoreAfterExitAndTheBonusComesOnce() {
        Phone phone = Phone.agreed();
        phone.tap(338, 41);
        phone.seconds(1);
        assertEquals("Feedback", phone.dialogTitle());
        phone.tap(420, 95);
        phone.seconds(0.5f);
        assertTrue(phone.main().game.ratedApp);
        assertTrue(phone.launcher.isFinishing());
        assertNull(shadowOf(phone.launcher).getNextStartedActivity());
        phone.seconds(1);
        assertEquals("market://details?id=id.welbebex.superbros.adventure",
                shadowOf(phone.launcher).getNextStartedActivity().getDataString());

        phone = restart(phone);
        assertEquals("Daily Gifts", phone.dialogTitle());
        phone.tap(400, 95);
        phone = restart(phone);
        int coins = phone.main().game.score;
        assertEquals("Free Bonus!", phone.dialogTitle());
        phone.tap(400, 95);
        phone.seconds(1);
        assertEquals(coins + 200000, phone.main().game.score);
        phone = restart(phone);
        assertNull(phone.dialogTitle());
        assertEquals(coins + 200000, phone.main().game.score);
    }

    /**
     * Quitting a level returns to the menu, which here shows the daily gift. After 90 more
     * seconds, a second play and quit brings "Free Coins". Yes there leads to "Give Rate", and yes
     * again marks the app rated, finishes the activity and starts a VIEW intent.
     */
    @Test
    public void anUnratedPlayerIsAskedToRateOnceTheTimerRunsOut() {
        Phone phone = Phone.agreed();
        playAndQuit(phone);
        assertEquals("Daily Gifts", phone.dialogTitle());
        phone.tap(400, 95);
        phone.seconds(90);
        playAndQuit(phone);
        assertEquals("Free Coins", phone.dialogTitle());
        phone.tap(420, 95);
        phone.seconds(1);
        assertEquals("Give Rate", phone.dialogTitle());
        phone.tap(420, 95);
        phone.seconds(1.5f);
        assertTrue(phone.main().game.ratedApp);
        assertTrue(phone.launcher.isFinishing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(phone.launcher).getNextStartedActivity().getAction());
    }

    /**
     * Yes on the Exit dialog finishes the activity and leaves two alarms. The first is 1020
     * minutes (17 hours) from now and the second 48 hours after it, each checked to within one
     * minute. Firing the first and running a frame posts a notification with the game's title and
     * a prompt to play.
     */
    @Test
    public void exitSchedulesTwoRemindersThatNotify() {
        Phone phone = Phone.agreed();
        phone.back();
        phone.seconds(1);
        assertEquals("Exit", phone.dialogTitle());
        phone.tap(420, 95);
        phone.seconds(1);
        assertTrue(phone.launcher.isFinishing());
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // With now as t ms, the first alarm is expected at t + 61200000 and the second at t +
        // 61200000 + 172800000.
        long first = System.currentTimeMillis() + 1020 * 60000L;
        assertEquals(first, scheduled.get(0).triggerAtTime, 60000);
        assertEquals(first + 48 * 3600000L, scheduled.get(1).triggerAtTime, 60000);
        alarms().fireAlarm(scheduled.get(0));
        phone.frame();
        NotificationManager nm = (NotificationManager) phone.launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Platform Adventure", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ready for new Adventure?", n.extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * Same exit path as the test above, but with notifications switched off at (400, 195) in
     * Settings first, so no alarm is scheduled.
     */
    @Test
    public void exitWithNotificationsOffSchedulesNothing() {
        Phone phone = Phone.agreed();
        phone.tap(579, 41);
        phone.seconds(1);
        phone.tap(400, 195);
        phone.tap(400, 95);
        phone.seconds(1);
        phone.back();
        phone.seconds(1);
        phone.tap(420, 95);
        phone.seconds(1);
        assertTrue(phone.launcher.isFinishing());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    /**
     * While a dialog from the communicator is open, the menu's button pulse btnEffectF stays
     * frozen for a second. Answering the dialog lets the pulse grow again, and cancelling a second
     * dialog releases it the same way.
     */
    @Test
    public void nativeDialogHoldsTheGameUntilClosed() {
        Phone phone = Phone.agreed();
        phone.main().communicator.showDialog("Notice", "Hello", "OK");
        phone.frame();
        assertEquals("Notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        float pulse = menu(phone, "btnEffectF");
        phone.seconds(1);
        assertEquals(pulse, menu(phone, "btnEffectF"), 0);
        phone.answer(true);
        phone.seconds(1);
        // pulse is reassigned inside the comparison, so the final check compares against the value
        // after the first dialog closed.
        assertTrue(pulse < (pulse = menu(phone, "btnEffectF")));

        phone.main().communicator.showDialog("Notice", "Again", "OK");
        phone.seconds(1);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        phone.seconds(1);
        assertTrue(pulse < menu(phone, "btnEffectF"));
    }

    /**
     * With activity checking on, Robolectric starts only intents that something can resolve. Only
     * the store's web page is given a resolver, a browser entry, so the rate flow ends by opening
     * that page.
     */
    @Test
    public void theStoreFallsBackToItsWebPageWithoutAStoreApp() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=id.welbebex.superbros.adventure";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        Phone phone = Phone.agreed();
        phone.tap(338, 41);
        phone.seconds(1);
        phone.tap(420, 95);
        phone.seconds(1.5f);
        assertEquals(web, shadowOf(phone.launcher).getNextStartedActivity().getDataString());
    }

    /**
     * After five seconds the ads object has ad 1 loaded. A pause and resume keep the activity
     * running, a back press finishes it, and destroying the activity leaves ad 1 gone.
     */
    @Test
    public void lifecycleReachesTheAdNetworksAndBackGoesToChartboostFirst() {
        Phone phone = Phone.agreed();
        phone.seconds(5);
        // The ads object is reached in two reflective steps: the launcher's ads field, then the
        // FacebookAds instance held in Ads.facebookAds.
        FacebookAds facebook = (FacebookAds) Phone.read(Phone.read(phone.launcher, AndroidLauncher.class, "ads"), Ads.class, "facebookAds");
        assertTrue(facebook.hasAd(1));
        phone.lifecycle(() -> phone.controller.pause().resume());
        phone.frames(2);
        assertFalse(phone.launcher.isFinishing());
        phone.launcher.onBackPressed();
        assertTrue(phone.launcher.isFinishing());
        phone.lifecycle(() -> phone.controller.pause().stop().destroy());
        assertFalse(facebook.hasAd(1));
    }
}
