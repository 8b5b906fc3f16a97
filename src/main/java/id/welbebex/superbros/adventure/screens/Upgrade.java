/*
 * Runs an upgrade shop overlay: a horizontally scrolling row of six item cards that snaps to the
 * most centered card, plus buy buttons, a back button, a coin bar and a reward-video button. Each
 * frame, update moves the scroll and handles back and tap input. It also recomputes shopScale and
 * buyRect, which draw then reads, so update should run before draw. Both do nothing until
 * setScreen(true) sets onScreen. Drag and fling deltas come in through shopPos and shopFlingVel,
 * and taps through shopTap; purchases spend main.game.score and are recorded in
 * main.menu.itemUnlock or starsBought.
 */
package id.welbebex.superbros.adventure.screens;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.equations.Back;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;

import id.welbebex.superbros.adventure.Main;
import id.welbebex.superbros.adventure.utils.Assets;
import id.welbebex.superbros.adventure.utils.Dialog;
import id.welbebex.superbros.adventure.utils.Tweenable;

public class Upgrade {
    private Main main;
    private SpriteBatch batch;
    private Assets assets;

    /**
     * Set to true at once by setScreen(true), but cleared only when the closing tween completes,
     * so the overlay keeps drawing while it animates out.
     */
    private boolean onScreen;
    /**
     * clipBounds is the card area in camera coordinates. scissors receives the screen-space
     * rectangle computed from it on each draw.
     */
    private Rectangle scissors, clipBounds;
    /**
     * Holds one hit box per item. shopSwipe rebuilds these every frame to follow scroll and scale,
     * and both shopTap and draw read them.
     */
    private Rectangle[] buyRect;
    private Rectangle exitRect;
    private Rectangle tvRect;
    /**
     * shopIconTween x drives the alpha and scale of the panel, title and buttons (0 hidden, 1
     * shown). shopItemTween x is the base card scale. coinShake x shifts the coin bar right by
     * x*20 pixels.
     */
    private Tweenable shopIconTween, shopItemTween, coinShake;

    /**
     * Each card's scale is shopItemTween x minus 0.2 for every distance unit between the card and
     * the centered position, recomputed in shopSwipe.
     */
    private float[] shopScale;
    /**
     * Scroll offset in pixels, clamped to [-1200, 200]. Card i is centered exactly when shopPos
     * equals -i*distance.
     */
    private float shopPos;
    private float shopFlingVel;
    /**
     * Sets both the pixel spacing between cards and the unit of the scale falloff.
     */
    private float distance = 200;
    /**
     * Written to main.menu.screen when the shop finishes closing.
     */
    private static final int WORLD = 0;

    // Shop Init Const
    public static final int ITEM_FLASH  = 0;
    /**
     * These index buyRect, shopScale, assets.shopIconR and the main.menu item arrays.
     */
    public static final int ITEM_TIME   = 1;
    public static final int ITEM_SHIELD = 2;
    public static final int ITEM_MAGNET = 3;
    public static final int ITEM_OXYGEN = 4;
    public static final int ITEM_GOODS  = 5;

    Upgrade (Main m) {
        main       = m;
        batch      = main.b;
        assets     = main.a;

        scissors = new Rectangle();
        clipBounds = new Rectangle(80, 53, 640, 374);

        buyRect = new Rectangle[6];
        for (int i = 0; i < buyRect.length; i++) {
            buyRect[i] = new Rectangle();
        }

        exitRect = new Rectangle(130, 0, 95, 83);
        tvRect = new Rectangle(480, 0, 208, 78);

        shopIconTween = new Tweenable();
        shopItemTween = new Tweenable();
        coinShake = new Tweenable();
        // 0.3 is also the value the shake tween ends on, so at rest the coin bar sits 6 pixels
        // right.
        coinShake.setX(0.3f);

        shopScale = new float[6];
    }

    /**
     * Adds to the current offset rather than setting it, so callers pass per-event drag deltas.
     */
    public void shopPos(float x) {
        shopPos += x;
    }
    public void shopFlingVel(float x) {
        shopFlingVel += x;
    }

    public void shopTap() {
        // Every box that contains the touch point triggers its own buyItem call.
        for (int i = 0; i < buyRect.length; i++) {
            if (buyRect[i].contains(main.x, main.y)) {
                buyItem(i);
            }
        }
    }

    private void updateShop(final float dt) {
        shopSwipe(dt);

        // Needs backDelay below zero, then sets it to 0.5 so that holding BACK does not close the
        // shop again straight away.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && main.backDelay < 0) {
            main.backDelay = 0.5f;
            setScreen(false);
            main.playSound(assets.menu_pickS, 1.0f);
        }

        if (main.justTouched) {

            if (exitRect.contains(main.x, main.y)) {
                setScreen(false);
                main.playSound(assets.menu_pickS, 1.0f);
            } else if (tvRect.contains(main.x, main.y)) {
                // A confirmed dialog starts a reward video. Coins are credited only in onReward,
                // and onAbort does nothing.
                main.showDialog("Ads!", "Watch Movie for free 10.000 coins", new Dialog.DialogListener() {
                    @Override
                    public void confirm() {
                        main.showRewardVideo(false, new Main.RewardCallback() {
                            @Override
                            public void onReward() {
                                main.showDialog("Free Coins", "You've earn 10,000 coins", null, Dialog.ALERT);
                                main.addCoins(10000);
                            }

                            @Override
                            public void onFailed() {
                                main.showDialog("Opps!", "Something went wrong. Try later!", null, Dialog.ALERT);
                            }

                            @Override
                            public void onAbort() {

                            }
                        });
                    }
                }, Dialog.DEFAULT);

            }
        }
    }

    private void buyItem(final int item) {
        // A level of 4 or more counts as maxed and ignores taps. The current level also indexes
        // the cost row, so itemCost[item] needs at least four entries.
        if (main.menu.itemUnlock[item] < 4) {
            // Cost-table values are in thousands. For example, an entry of 5 costs 5000 coins.
            final int cost = main.menu.itemCost[item][main.menu.itemUnlock[item]] * 1000;

            // Coins are kept in main.game.score. The check happens at tap time, and the deduction
            // happens only when the dialog is confirmed.
            if (cost <= main.game.score) {
                main.showDialog("Upgrade", "Get item with cost " + cost, new Dialog.DialogListener(){
                    @Override
                    public void confirm() {
                        // Buying goods never raises itemUnlock, so it stays purchasable, and each
                        // purchase adds one to starsBought instead.
                        if (item != ITEM_GOODS) {
                            main.menu.itemUnlock[item] ++;
                        } else {
                            main.menu.starsBought ++;
                        }

                        main.game.score  -= cost;
                        // Refreshes the cached string that draw shows in the coin bar.
                        main.game.scoreString = main.convertScore(main.game.score);

                        main.playSound(assets.purchaseS, 1.0f);
                    }

                    @Override
                    public void decline() {
                        super.decline();
                    }
                }, Dialog.DEFAULT);
            } else {
                // When coins fall short, the bar jumps to 0 and tweens back to 0.3 over 0.1 s,
                // repeated three more times, giving a shake with a refusal sound.
                coinShake.setX(0);

                Tween.to(coinShake, 0, 0.1f).target(0.3f).ease(Linear.INOUT).repeat(3, 0).start(main.tweenManager);
                main.playSound(assets.menu_noS, 1.0f);
            }
        }
    }

    private void shopSwipe(final float dt) {
        if (shopFlingVel > 3.5f || shopFlingVel < -3.5f) {
            shopPos += shopFlingVel;
        } else {
            shopPos += shopFlingVel;
        }

        // Applies friction: velocity loses 7% on every call, regardless of dt.
        shopFlingVel *= 0.93f;

        // Clamping also zeroes the velocity, so the scroll stops dead at the edges. The lower
        // bound of -1200 lies one card past the last center at -1000.
        if (shopPos > 200) {
            shopPos = 200;
            shopFlingVel = 0;
        }

        if (shopPos < -1200) {
            shopPos = -1200;
            shopFlingVel = 0;
        }

        for (int i = 0; i < shopScale.length; i++) {
            // Example with the tween at 1 and shopPos -200: card 1 gets 1.0, cards 0 and 2 get
            // 0.8, and card 5 gets 0.4. A card more than five spacings away gets a negative scale.
            shopScale[i] = 1 * shopItemTween.getX() - (Math.abs((0 - i * distance) - shopPos) / distance) * 0.2f;
        }

        // snap to the largest (most centered) item once the fling has slowed down
        if (!main.isTouched && (shopFlingVel >= -3.5f && shopFlingVel <= 3.5f )) {
            // Strict > means a tie goes to the lower index. maxScale starts at -1 because far items
            // can have negative scale.
            int selection = -1;
            float maxScale = -1;
            for (int i = 0; i < shopScale.length; i++) {
                if (shopScale[i] > maxScale) {
                    maxScale = shopScale[i];
                    selection = i;
                }
            }

            // For example, selection 2 gives -400. The scale peaks at the card nearest the current
            // offset, so this target is the closest card center.
            float targetPos = selection * -distance;
            if (shopPos > targetPos) {
                // Each step is the remaining gap over 20 plus 0.1, scaled to 60 fps, and any
                // overshoot is clamped. From -300 toward -400 at dt 1/60 the step is 5.1, which
                // gives -305.1.
                shopPos -= dt * 60 * (0.1f + Math.abs(targetPos - shopPos) / 20f);

                if (shopPos < targetPos) {
                    shopPos = targetPos;
                }
            } else if (shopPos < targetPos) {
                shopPos += dt * 60 * (0.1f + Math.abs(targetPos - shopPos) / 20f);

                if (shopPos > targetPos) {
                    shopPos = targetPos;
                }
            }
        }

        for (int i = 0; i < buyRect.length; i++) {
            // Adds half the width lost to scaling, so a shrunken button stays centered where the
            // full-size one would be. Its y drops 150 pixels for each unit of scale.
            buyRect[i].setX(315 + i * distance + shopPos + (assets.getTextureWidth(assets.shopBtnBuyR) - assets.getTextureWidth(assets.shopBtnBuyR) * shopScale[i]) * 0.5f);
            buyRect[i].setY(280 - (shopScale[i] * 150) - assets.getTextureHeight(assets.shopBtnBuyR) / 2);
            buyRect[i].setSize(assets.getTextureWidth(assets.shopBtnBuyR) * shopScale[i], assets.getTextureHeight(assets.shopBtnBuyR) * shopScale[i]);
        }
    }


    public void update(final float dt) {
        // Returning early freezes scroll and velocity while the shop is hidden.
        if (!onScreen) {
            return;
        }

        updateShop(dt);
    }

    public void draw() {
        if (!onScreen) {
            return;
        }

        float[] s = shopScale;

        // The backdrop alpha is capped at 0.7, and other elements at 1, because the Back ease
        // overshoots past 1.
        batch.setColor(1, 1, 1, Math.min(shopIconTween.getX(), 0.7f));
        batch.draw(assets.blackR, 0, 0, 800, 480);

        batch.setColor(1, 1, 1, Math.min(shopIconTween.getX(), 1.0f));
        batch.draw(assets.shopPanelR,
                400 - assets.getTextureWidth(assets.shopPanelR) / 2,
                240 - assets.getTextureHeight(assets.shopPanelR) / 2,
                assets.getTextureWidth(assets.shopPanelR) / 2,
                assets.getTextureHeight(assets.shopPanelR) / 2,
                assets.getTextureWidth(assets.shopPanelR),
                assets.getTextureHeight(assets.shopPanelR),
                shopIconTween.getX(), shopIconTween.getX(), 0);

        batch.draw(assets.shopTitleR,
                400 - assets.getTextureWidth(assets.shopTitleR) / 2,
                (480 - 5) - assets.getTextureHeight(assets.shopTitleR),
                assets.getTextureWidth(assets.shopTitleR) / 2,
                assets.getTextureHeight(assets.shopTitleR) / 2,
                assets.getTextureWidth(assets.shopTitleR),
                assets.getTextureHeight(assets.shopTitleR),
                shopIconTween.getX(), shopIconTween.getX(), 0);


        // Flushing first keeps the backdrop and panel out of the clip. Flushing again before
        // popping makes sure the queued cards are drawn while the scissor is still active.
        batch.flush();
        ScissorStack.calculateScissors(main.camHandler.getCam(), batch.getTransformMatrix(), clipBounds, scissors);
        ScissorStack.pushScissors(scissors);
        for (int i = 0; i < buyRect.length; i++) {
            batch.draw(assets.shopItemBgR,
                    400 - assets.getTextureWidth(assets.shopItemBgR) / 2  + i * distance + shopPos,
                    240 - assets.getTextureHeight(assets.shopItemBgR) / 2 + s[i] * 40,
                    assets.getTextureWidth(assets.shopItemBgR) / 2,
                    assets.getTextureHeight(assets.shopItemBgR) / 2,
                    assets.getTextureWidth(assets.shopItemBgR),
                    assets.getTextureHeight(assets.shopItemBgR),
                    s[i],
                    s[i], 0);


            assets.whiteFont.setColor(1, 1, 1, 1);
            // Math.max keeps the font scale positive when s[i] or the tween value reaches zero or
            // below.
            assets.whiteFont.getData().setScale(Math.max(0.01f, 0.45f * shopIconTween.getX() * s[i]));
            batch.draw(assets.shopIconR[i],
                    400 - assets.getTextureWidth(assets.shopIconR[i]) / 2 + i * distance + shopPos,
                    240 + s[i] * 40 - assets.getTextureHeight(assets.shopIconR[i]) / 2,
                    assets.getTextureWidth(assets.shopIconR[i]) / 2,
                    assets.getTextureHeight(assets.shopIconR[i]) / 2,
                    assets.getTextureWidth(assets.shopIconR[i]),
                    assets.getTextureHeight(assets.shopIconR[i]),
                    s[i] * 1.5f,
                    s[i] * 1.5f, 0);

            final Rectangle r = buyRect[i];
            final float width = assets.getTextureWidth(assets.shopBtnBuyR);
            final float height = assets.getTextureHeight(assets.shopBtnBuyR);

            // Maxed items draw shopBtnFullR without a price. Goods never reach this branch because
            // their level never rises.
            if (main.menu.itemUnlock[i] < 4) {

                // The texture is drawn at full size around buyRect's center and scaled by s[i], so
                // it fills the same area as the already-scaled hit box.
                batch.draw(assets.shopBtnBuyR,
                        r.x + r.width / 2 - width / 2,
                        r.y + r.height / 2 - height / 2,
                        width / 2,
                        height / 2,
                        width,
                        height,
                        s[i],
                        s[i], 0);

                assets.font.getData().setScale(Math.max(0.01f, 0.4f * shopIconTween.getX() * s[i]));
                // The level is shown 1-based, and goods show the label Star instead.
                String lvString = i != Upgrade.ITEM_GOODS ? "Lvl " + (1 + main.menu.itemUnlock[i]) + "/5 " : "Star ";
                // Prints the raw cost entry with a K suffix, matching the thousands multiplier in
                // buyItem.
                assets.font.draw(batch, "" + lvString + " = " + main.menu.itemCost[i][main.menu.itemUnlock[i]]  + "K",
                        385 - width / 2 + i * distance + shopPos, (240) - s[i] * 100, 150 + shopIconTween.getX() * 50 * s[i],
                        Align.center, true);

                assets.whiteFont.getData().setScale(Math.max(0.01f, 0.3f * shopIconTween.getX() * s[i]));
            } else {
                batch.draw(assets.shopBtnFullR,
                        r.x + r.width / 2 - width / 2,
                        r.y + r.height / 2 - height / 2,
                        width / 2,
                        height / 2,
                        width,
                        height,
                        s[i],
                        s[i], 0);
            }
        }

        batch.flush();
        ScissorStack.popScissors();

        batch.draw(assets.shopBtnBackR,
                exitRect.x,
                exitRect.y,
                assets.getTextureWidth(assets.shopBtnBackR) / 2,
                assets.getTextureHeight(assets.shopBtnBackR) / 2,
                assets.getTextureWidth(assets.shopBtnBackR),
                assets.getTextureHeight(assets.shopBtnBackR),
                shopIconTween.getX(), shopIconTween.getX(), 0);


        batch.draw(assets.shopCoinBarR,
                10 + coinShake.getX() * 20,
                470 - assets.getTextureHeight(assets.shopCoinBarR),
                assets.getTextureWidth(assets.shopCoinBarR) / 2,
                assets.getTextureHeight(assets.shopCoinBarR) / 2,
                assets.getTextureWidth(assets.shopCoinBarR),
                assets.getTextureHeight(assets.shopCoinBarR),
                shopIconTween.getX(), shopIconTween.getX(), 0);

        // The menu's btnEffect multiplies the scale, so the reward button pulses along with the
        // menu buttons.
        batch.draw(assets.shopRewardOnR,
                tvRect.x,
                tvRect.y,
                assets.getTextureWidth(assets.shopRewardOnR) / 2,
                assets.getTextureHeight(assets.shopRewardOnR) / 2,
                assets.getTextureWidth(assets.shopRewardOnR),
                assets.getTextureHeight(assets.shopRewardOnR),
                shopIconTween.getX() * main.menu.btnEffect, shopIconTween.getX() * main.menu.btnEffect, 0);


        assets.font.getData().setScale(Math.max(0.01f, 0.56f * shopIconTween.getX()));
        assets.font.draw(batch, "" + main.game.scoreString, 45 + coinShake.getX() * 20, 425 + shopIconTween.getX() * 20, 200, Align.center, true);

    }

    public void setScreen(final boolean on) {
        // Opening tweens from 0 to 1 with easeOutBack. Closing tweens from 1 to 0 with Back.IN.
        // The value is reset first, so a tween already running is overridden by the new start
        // point.
        shopIconTween.setX(on ? 0 : 1);
        Tween.to(shopIconTween, 0, 0.5f)
                .target(on ? 1 : 0).delay(on ? 0 : 0).ease(on ? TweenEquations.easeOutBack : Back.IN)
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(final int type, final BaseTween<?> source) {
                        // The callback runs when the tween completes, and only a closing tween
                        // hides the shop and hands control back to the menu.
                        if (!on) {
                            onScreen = false;
                            main.menu.screen = WORLD;

                            // Restarts the menu's icon and star entrance tweens, staggered by 0.2
                            // s and 0.5 s.
                            main.menu.iconTween.setX(0);
                            main.menu.starTween.setX(0);

                            Tween.to(main.menu.iconTween, 0, 0.3f)
                                    .target(1).delay(0.2f).ease(TweenEquations.easeOutBack)
                                    .start(main.tweenManager);
                            Tween.to(main.menu.starTween, 0, 0.3f)
                                    .target(1).delay(0.5f).ease(TweenEquations.easeOutBack)
                                    .start(main.tweenManager);
                        }
                    }
                })
                .start(main.tweenManager);


        // The card scale opens over 1 s but closes in 0.5 s, matching the icon tween.
        shopItemTween.setX(on ? 0 : 1);
        Tween.to(shopItemTween, 0, on ? 1f : 0.5f)
                .target(on ? 1 : 0).delay(on ? 0 : 0).ease(on ? TweenEquations.easeOutBack : Back.IN)
                .start(main.tweenManager);

        if (on) {
            // Showing at once lets the first frames of the opening animation render, and 2 is the
            // menu's screen value for the shop.
            onScreen = true;
            main.menu.screen = 2;
        }
    }

    public boolean onScreen() {
        return onScreen;
    }
}
