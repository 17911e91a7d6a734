/*
 * Plays a timed credits splash in which two textured nodes grow in, hold, then shrink beside a
 * fixed caption, and after a set number of frames it requests the screen named in the constructor.
 * onCreate preloads sounds and builds the stage. onResume attaches the two textures and onDestroy
 * removes them. onPause zeroes the frame counter and the scales, then lays everything out through
 * onDispose, so the next showing replays the animation from the start. Any key except back, or any
 * touch, skips ahead, while back asks the game to stop.
 */
package net.po.pequenosvelozesttr.race;

import android.view.KeyEvent;
import android.view.MotionEvent;

import net.po.enceladus.exceptions.EnceladusRuntimeException;
import net.po.enceladus.c.choice.Stage;
import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.Screen;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.TextNode;

public final class CreditsScreen extends Screen {

    private Stage rootLayer;
    private Node groundLayer = new Node(null, 0f, 0f);
    private Node skyLayer = new Node(null, 0f, 0f);
    private TextNode creditsLabel = new TextNode("A Game by:", 0f, 0f, (byte) 0);
    private int frameCounter = 0;
    private String nextScreenName;

    public CreditsScreen(SceneManager game, String nextScreenName) {
        super(game);
        this.nextScreenName = nextScreenName;
    }

    @Override
    protected final void onPause() {
        // widthScale restarts at 0 so onShow grows both images from collapsed, and heightScale
        // restarts at 1 because onShow keeps adding to it.
        frameCounter = 0;
        groundLayer.heightScale = 1f;
        GameConfig.activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        groundLayer.widthScale = 0f;
        skyLayer.widthScale = 0f;

        this.onDispose();
    }

    @Override
    public final void onKey(KeyEvent keyEvent) {
        // Back stops the game instead of moving on; every other key skips the rest of the
        // animation.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            game.requestStop();
        } else {
            game.setNextScene(nextScreenName);
        }
    }

    @Override
    public final void onTouch(MotionEvent event) {
        game.setNextScene(nextScreenName);
    }

    @Override
    public final void onDispose() {
        // Both nodes are squares sized from the screen width, and their width is also used for the
        // vertical offset, which holds only while the two sizes passed to setSize stay equal. With
        // an 800x480 screen and a ground width of 400, posX = 320 - 200 = 120 and posY = 264 - 200
        // = 64. A sky width of 160 places the sky at 560, 328.
        groundLayer.setSize(GameConfig.screenWidth * 0.5f, GameConfig.screenWidth * 0.5f);
        skyLayer.setSize(GameConfig.screenWidth * 0.2f, GameConfig.screenWidth * 0.2f);
        creditsLabel.posX = GameConfig.screenWidth * 0.1f;
        creditsLabel.posY = GameConfig.screenHeight * 0.05f;
        creditsLabel.setFontSize(GameConfig.screenHeight * 0.1f);
        groundLayer.posX = (GameConfig.screenWidth * 0.4f) - groundLayer.width * 0.5f;
        skyLayer.posX = (GameConfig.screenWidth * 0.8f) - skyLayer.width * 0.5f;
        groundLayer.posY = (GameConfig.screenHeight * 0.55f) - groundLayer.width * 0.5f;
        skyLayer.posY = (GameConfig.screenHeight * 0.85f) - skyLayer.width * 0.5f;

    }

    @Override
    public final void onShow() {
        // Phases by call count, for example with targetFps 30: calls 1-29 add 0.08 to both widths,
        // which reach 1 by call 13 after clamping. Calls 30-60 hold. From call 61 the ground loses
        // 0.02 and the sky 0.05 per call, so the sky is gone by call 80 and the ground is near 0.4
        // at call 90.
        frameCounter++;
        // The check is not latched, so every call from targetFps*3 onward repeats the request, and
        // the rest of the method still runs on those calls.
        if (frameCounter >= GameConfig.targetFps * 3) {
            game.setNextScene(nextScreenName);
        }
        if (frameCounter < GameConfig.targetFps) {
            groundLayer.widthScale += 0.08;
            skyLayer.widthScale += 0.08;
        }
        if (frameCounter > GameConfig.targetFps << 1) {
            groundLayer.widthScale -= 0.02;
            skyLayer.widthScale -= 0.05;
        }
        if (groundLayer.widthScale > 1f) {
            groundLayer.widthScale = 1f;
        }
        if (skyLayer.widthScale > 1f) {
            skyLayer.widthScale = 1f;
        }
        if (groundLayer.widthScale < 0f) {
            groundLayer.widthScale = 0f;
        }
        if (skyLayer.widthScale < 0f) {
            skyLayer.widthScale = 0f;
        }
        groundLayer.heightScale += 0.001;
    }

    @Override
    public final void onCreate() {
        // create sprites layers
        rootLayer = new Stage(0);

        // Any preload failure is printed and rethrown wrapped, so creation stops here before any
        // node is added to the stage.
        try {
            // preload sounds
            ResourceCache.loadModel("horn.ogg");
            ResourceCache.loadModel("bump.ogg");
            ResourceCache.loadModel("ground.ogg");
            ResourceCache.loadModel("skid1.ogg");
            ResourceCache.loadModel("skid2.ogg");
            ResourceCache.loadModel("skid3.ogg");
            ResourceCache.loadModel("skid4.ogg");
        } catch (Exception ex) {
            // Handle error
            ex.printStackTrace();
            throw new EnceladusRuntimeException(ex);
        }

        // add sprites to the scene
        rootLayer.addWidget(skyLayer);
        rootLayer.addWidget(groundLayer);

        rootLayer.addWidget(creditsLabel);

        // Add sprites layer to the screen
        addListener(0, rootLayer);

        update();
        markDirty();
    }

    @Override
    public final void onResume() {
        try {
            // load images
            groundLayer.bounds = ResourceCache.getTexture("public.png");
            skyLayer.bounds = ResourceCache.getTexture("logo.png");

        } catch (Exception ex) {
            // display error
            ex.printStackTrace();
            throw new EnceladusRuntimeException(ex);
        }
    }

    @Override
    public final void onDestroy() {
        // discard textures
        ResourceCache.removeTexture("public.png");
        ResourceCache.removeTexture("logo.png");

    }
}
