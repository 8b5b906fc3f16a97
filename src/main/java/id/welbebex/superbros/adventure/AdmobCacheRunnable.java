/*
 * Carries out one delayed load request for AdmobAds, asking either the interstitial or the
 * rewarded video for a new ad with the shared request object.
 */
package id.welbebex.superbros.adventure;

class AdmobCacheRunnable implements Runnable{
    final int type;
    final AdmobAds admob;

    AdmobCacheRunnable(AdmobAds admob, int type) {
        this.admob = admob;this.type = type;
    }

    @Override
    public void run() {
        // type 0 is the interstitial, anything else the reward video
        if (type == Ads.SPLASH) {
            admob.interstitialAd.loadAd(admob.adRequest);
            admob.log("request new interstitial");
        }
        else {
            // The reward unit id always comes from resources; there is no DEBUG switch on this
            // path.
            admob.rewardedVideoAd.loadAd(admob.activity.getResources().getString(R.string.admreward), admob.adRequest);
            admob.log("request new reward video");
        }
    }
}
