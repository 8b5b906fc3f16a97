package id.welbebex.superbros.adventure.redirects;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import id.welbebex.superbros.adventure.Main;

/**
 * Fetches the redirect ad (its image and package name) for RedirectManager. It stays idle while
 * Main.REDIRECTS_ACTIVE is off: no download, no texture, and it never reports the redirect ready.
 * No ad source is configured, so it stays idle with the switch on too.
 */
public class Downloader {
    public String packageName;
    public TextureRegion customAdR;

    public Downloader(Main main, RedirectManager manager) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
