/*
 * Platform services the shared game code calls: ads and reward videos, dialogs, privacy agreement,
 * sharing, opening a URL, exiting, current time and the daily-coins check.
 */
package id.welbebex.superbros.adventure.interfaces;

// PLATFORM CALLBACKS (ADS, DIALOGS, SHARING)
public interface Communicator {

    String getPackage();

    void showDialog(String caption, String message, String id);

    void showBannerAd(boolean show);

    void showRewardVideo(boolean life);

    void showRewardVideoOnLoad(boolean show, boolean life);

    void showInterstitial();

    void showPrivacyAgreement();

    boolean hasReward();

    void share();
    void share(String message);
    void openURL();

    void exitapp();

    int currentTime();

    boolean dailyCoins();
}
