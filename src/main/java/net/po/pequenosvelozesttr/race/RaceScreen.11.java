package net.po.pequenosvelozesttr.race;
import java.util.ArrayList;
import java.util.HashSet;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.Screen;
import net.po.enceladus.core.sound.SoundInstance;
import net.po.enceladus.core.callback.SoundControl;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.QuadNode;
import net.po.enceladus.scene.SceneNode;
import net.po.enceladus.scene.WaterQuad;
import net.po.enceladus.scene.geometry.ListenerArea;
import net.po.enceladus.scene.geometry.Shape;
import net.po.enceladus.scene.widget.AnimatedWidget;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.c.choice.WidgetListener;
import net.po.enceladus.scene.widget.WidgetManager;
import net.po.pequenosvelozesttr.model.Car;
import net.po.pequenosvelozesttr.model.Mine;
import net.po.pequenosvelozesttr.model.Racer;
import net.po.pequenosvelozesttr.model.tracks.Checkpoint;
import net.po.pequenosvelozesttr.model.tracks.PlayerSave;
import net.po.pequenosvelozesttr.model.tracks.Track;

public final class RaceScreen extends Screen
    implements WidgetListener, SoundControl
{    
    public static Track lapRecord;

    public static String playerName;

    protected static PlayerSave packetCodec = new PlayerSave();
    
    public static boolean isPaused2 = false;
    public static boolean isPaused = false;

    private Checkpoint[] checkpointData;
    private ArrayList       carList;
    private AnimatedWidget  air;
    private TextLabel       timer, countdown;

    private Shape[] renderRects, rects, lines, mines, triggers, bumpers, generators;

    private WaterQuad water;

    private SoundInstance explosion;
    private SoundInstance engine;
    private SoundInstance hum;
    private SoundInstance bump;
    private SoundInstance extraSound;

    private WidgetManager allocator = null;

    private Node            layerA, layerB, layerC, layerD, layerE;

    private Car[]      cars;

    private ListenerArea firstArea, secondArea, thirdArea, fourthArea, fifthArea,
                         sixthArea, seventhArea, eighthArea, ninthArea, tenthArea;

    private SceneNode[] fx;

    private TextureSprite[] carModels;

    private ArrayList       dynamicList;
    private boolean isFinished;

    private SoundInstance[] alert;

    private Racer[][] carSlots;
    private Mine[][] carPhysics;
    private Racer overlay, pause, repause;
    private Mine warning, warning2;
    private QuadNode[] modLayers;

    /**
     * Expects at least six entries in cars, alert and modLayers, and every field set up
     * beforehand. Call it at most once: cars and fx[0] are nulled below, so a second call throws a
     * NullPointerException when it reads their textureNames.
     */
    @Override public final void onDestroy()
    {
        checkpointData = null;
        
        // Playing sounds are stopped before their resources are unloaded below.
        engine.stop();
        alert[0].stop();
        alert[1].stop();
        alert[2].stop();
        alert[3].stop();
        alert[4].stop();
        alert[5].stop();
        
        ResourceCache.unloadSound(engine); //sound
        ResourceCache.unloadSound(explosion); //sound
        ResourceCache.unloadSound(hum); //sound
        ResourceCache.unloadSound(bump); //sound
        ResourceCache.unloadSound(extraSound); //sound
        for (int i = 0; i < alert.length; i++)
            ResourceCache.unloadSound(alert[i]); //sound
        
        ResourceCache.unloadRacer(overlay);
        ResourceCache.unloadRacer(pause);
        ResourceCache.unloadRacer(repause);
        ResourceCache.unloadMine(warning);
        ResourceCache.unloadMine(warning2);
        
        // Model data is freed from the cache only when this setting is on. Widgets and textures
        // are removed below either way.
        if (GameConfig.unloadModels)
        {
            ResourceCache.unloadObject(fx[0]);
            ResourceCache.unloadCar(cars[0]);
            ResourceCache.unloadCar(cars[1]);
            ResourceCache.unloadCar(cars[2]);
            ResourceCache.unloadCar(cars[3]);
            ResourceCache.unloadCar(cars[4]);
            ResourceCache.unloadCar(cars[5]);
        }
        
        // The inner bound is taken per row, so rows of different lengths are all cleared.
        for (int a = 0; a < carSlots.length; a++)
            for (int b = 0; b < carSlots[a].length; b++)
            {
                allocator.removeWidget(carSlots[a][b]);
                carSlots[a][b] = null;
            }

        for (int a = 0; a < carPhysics.length; a++)
            for (int b = 0; b < carPhysics[a].length; b++)
            {
                allocator.removeWidget(carPhysics[a][b]);
                carPhysics[a][b] = null;
            }
        allocator.removeWidget(fx[0]);
        allocator.removeWidget(water);
        allocator.removeWidget(modLayers[0]);
        allocator.removeWidget(modLayers[1]);
        allocator.removeWidget(modLayers[2]);
        allocator.removeWidget(modLayers[3]);
        allocator.removeWidget(modLayers[4]);
        allocator.removeWidget(modLayers[5]);
        allocator.removeWidget(cars[0]);
        allocator.removeWidget(cars[1]);
        allocator.removeWidget(cars[2]);
        allocator.removeWidget(cars[3]);
        allocator.removeWidget(cars[4]);
        allocator.removeWidget(cars[5]);

        for (TextureSprite model : carModels)
            ResourceCache.unloadTexture(model);
        
        // Texture names are read from the cars here, so the cars must stay non-null until they are
        // cleared further down.
        for (String _string : (HashSet<String>) cars[0].textureNames)
            ResourceCache.removeTexture(_string);
        
        for (String _string : (HashSet<String>) cars[1].textureNames)
            ResourceCache.removeTexture(_string);
        
        for (String _string : (HashSet<String>) cars[2].textureNames)
            ResourceCache.removeTexture(_string);
        
        for (String _string : (HashSet<String>) cars[3].textureNames)
            ResourceCache.removeTexture(_string);
        
        for (String _string : (HashSet<String>) cars[4].textureNames)
            ResourceCache.removeTexture(_string);
        
        for (String _string : (HashSet<String>) cars[5].textureNames)
            ResourceCache.removeTexture(_string);
        
        // Reads the layer's texture name before modLayers is nulled below.
        ResourceCache.removeTexture(modLayers[0].texture.name);
        
        cars[0] = null;
        cars[1] = null;
        cars[2] = null;
        cars[3] = null;
        cars[4] = null;
        cars[5] = null;

        modLayers[0] = null;
        modLayers[1] = null;
        modLayers[2] = null;
        modLayers[3] = null;
        modLayers[4] = null;
        modLayers[5] = null;
        
        // Every element is contained in the list itself, so this leaves carList empty.
        carList.removeAll(carList);
        
        // Must run before fx[0] is nulled, since the names come from that object.
        for (String _string : (HashSet<String>) fx[0].textureNames)
            ResourceCache.removeTexture(_string);
        
        // Unloaded only after every widget has been removed from the manager that owns this render
        // target.
        ResourceCache.unloadRenderTarget(allocator.renderTarget);
        
        fx[0] = null;

        dynamicList.clear();
        
        secondArea.releaseListeners();
        firstArea.releaseListeners();
        thirdArea.releaseListeners();
        fourthArea.releaseListeners();
        sixthArea.releaseListeners();
        fifthArea.releaseListeners();
        seventhArea.releaseListeners();
        eighthArea.releaseListeners();
        ninthArea.releaseListeners();
        tenthArea.releaseListeners();
        
        layerA.release();
        layerD.release();
        layerE.release();
        layerC.release();
        layerB.release();

        timer.release();
        countdown.release();
        // Only requests a collection; the JVM may skip it.
        System.gc();
        
        renderRects = null;
        rects = null;
        lines = null;
        mines = null;
        triggers = null;
        bumpers = null;
        generators = null;
    }

    /**
     * Marks the race as finished and pauses the engine without releasing anything. The air widget
     * is paused only while its playing flag is false.
     */
    @Override
    public final void flush()
    {
        isFinished = true;
        engine.pause();
        if (!air.playing) air.pause();
    }

    
}
