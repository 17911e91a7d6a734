/*
 * Runs the LAN lobby of a racing game. It finds hosted games over UDP multicast, hosts or joins a
 * session through the engine's Server, fills four player slots, and then hands that session to the
 * "racing" scene. The int state picks the page: 0 main menu, 1 lobby, 2 game config, 3 car menu, 4
 * searching. Each page switch sets the batched flag of the widgets that page uses. Peers exchange
 * colon-separated text: a guest sends CC:<name>, the host replies with PL:<name>:<slot> lines and
 * later GS:1, and a hosting lobby multicasts GM:<name>. onCreate must run before onPause or
 * onDispose, because both touch selectors that onCreate builds.
 */
package net.po.pequenosvelozesttr.race;

import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import net.po.enceladus.exceptions.EnceladusException;
import net.po.enceladus.exceptions.EnceladusRuntimeException;
import net.po.enceladus.c.choice.OptionSelector;
import net.po.enceladus.c.choice.Stage;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.c.choice.Widget;
import net.po.enceladus.c.choice.WidgetListener;
import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.Screen;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.transport.MulticastUdp;
import net.po.enceladus.core.transport.Server;
import net.po.enceladus.core.transport.ServerConnection;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.Quad;
import net.po.enceladus.scene.TextNode;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.MainGame;
import net.po.pequenosvelozesttr.model.cups.Cup;

/**
 * Registers itself as the WidgetListener of every button and selector, so all clicks arrive in
 * onEntered. The same object also receives session callbacks (onData, onPacket) and multicast
 * callbacks (onDatagram).
 */
public final class LanLobbyScreen extends Screen implements WidgetListener
{
    /**
     * Static, so every instance shares one multicast socket. Each construction replaces it, and
     * onDestroy stops and closes whichever one is current.
     */
    private static MulticastUdp lanSocket;
    
    /**
     * Texture coordinates for two triangles (six u,v pairs) over the button atlas. The normal,
     * focus and pressed arrays all use the V band 0.75 to 1, so those three states draw the same
     * strip of the texture.
     */
    private static float [] uvsNormal = new float [] {
        0f, 1f, 
        1f, 1f,
        1f, 0.75f,
        0f, 1f, 
        1f, 0.75f,
        0f, 0.75f,
    };

    private static float [] uvsFocus = new float [] {
        0f, 1f, 
        1f, 1f,
        1f, 0.75f,
        0f, 1f, 
        1f, 0.75f,
        0f, 0.75f,
    };
    
    private static float [] uvsPressed = new float [] {
        0f, 1f, 
        1f, 1f,
        1f, 0.75f,
        0f, 1f, 
        1f, 0.75f,
        0f, 0.75f,
    };
    
    /**
     * The disabled state uses the V band 0.5 to 0.75, just below the other three, so it is the
     * only button state that looks different.
     */
    private static float [] uvsDisabled = new float [] {
        0f, 0.75f, 
        1f, 0.75f,
        1f, 0.5f,
        0f, 0.75f, 
        1f, 0.5f,
        0f, 0.5f,
    };
    
    /**
     * Layer 0 holds only the backdrop, and layer 1 holds everything else. onCreate registers the
     * two stages under those indices.
     */
    private Stage mainGroup;
    private Stage overlayGroup;
    
    /**
     * Built in onCreate, not here, so these stay null until onCreate runs. Any page switch before
     * then fails on them.
     */
    private OptionSelector modeSelector;
    private OptionSelector trackSelector;
    private OptionSelector carSelector;
    private OptionSelector lapSelector;
    private OptionSelector cupSelector;
    
    /**
     * These three, with cupSelector, form the left column of the config page; the other four
     * selectors form the right column.
     */
    private OptionSelector modeValueSelector;
    private OptionSelector trackValueSelector;
    private OptionSelector lapValueSelector;
    
    /**
     * A frame counter advanced by onShow. It times both the GM announcement and the
     * searching-label animation.
     */
    private int tick = 0;
    /**
     * The port used both to open the Server session and to connect to a host.
     */
    private int port = 42436;
    
    private Node backdrop = new Node(null, 0, 0);
    private TextLabel backButton = new TextLabel("Back", 200, 30);
    private TextLabel acceptButton = new TextLabel("Accept", 200, 30);
    private TextLabel carButton = new TextLabel("Car", 200, 30);
    private TextLabel configButton = new TextLabel("Config", 200, 30);
    private TextLabel joinButton = new TextLabel("Join", 200, 30);
    private TextLabel hostButton = new TextLabel("Host", 200, 30);
    private TextLabel waitingButton = new TextLabel("Waiting", 200, 30);
    private TextLabel serverEntry1 = new TextLabel("", 200, 30);
    private TextLabel serverEntry2 = new TextLabel("", 200, 30);
    private TextLabel serverEntry3 = new TextLabel("", 200, 30);
    
    /**
     * Set to the sender of the latest GM or GQ datagram. It stays null until one arrives, and the
     * waiting button connects to it.
     */
    private InetAddress serverAddress = null;
    
    private TextNode lanGameLabel = new TextNode("LAN Game", 0, 0, (byte) 0);
    private TextNode modeLabel = new TextNode("Mode", 0, 0, (byte) 0);
    private TextNode cupLabel = new TextNode("Cup", 0, 0, (byte) 0);
    private TextNode trackLabel = new TextNode("Track", 0, 0, (byte) 0);
    private TextNode lapsLabel = new TextNode("Laps", 0, 0, (byte) 0);
    
    private TextNode searchingLabel = new TextNode("Looking for games", 0, 0, (byte) 0);
    /**
     * onShow picks frame (tick % 120) / 30, which is always 0 to 3.
     */
    private String [] searchFrames = new String [] {
          "Looking for games",
          "Looking for games.",
          "Looking for games..",
          "Looking for games...",
          "Looking for games",
    };
    
    private TextNode statusLabel = new TextNode("", 0, 0, (byte) 0);
    
    private TextNode modeValueLabel = new TextNode("Mode", 0, 0, (byte) 0);
    private TextNode cupValueLabel = new TextNode("Cup", 0, 0, (byte) 0);
    private TextNode trackValueLabel = new TextNode("Track", 0, 0, (byte) 0);
    private TextNode lapsValueLabel = new TextNode("Laps", 0, 0, (byte) 0);
    
    /**
     * Counts onShow calls after the loading overlay appears. onPause resets it to 0.
     */
    private int raceTimer = 0;
    private Quad loadingPanel = new Quad(1, 1);
    private TextNode loadingLabel = new TextNode("Loading...\nPlease wait", 0, 0, (byte) 0);
    
    /**
     * 0 main menu, 1 lobby, 2 game config, 3 car menu, 4 searching for games. onEntered uses it to
     * decide where the back button leads.
     */
    private int state = 0;
    private GameSettings app;
    
    /**
     * True from Host until Join is pressed. onData answers only when this is false, onPacket only
     * when it is true, and onDatagram ignores discovery packets while it is true.
     */
    private boolean hosting = false;
    
    private TextNode playersLabel = new TextNode("Players", 0, 0, (byte) 0);
    private TextNode slot1Label = new TextNode("Empty", 0, 0, (byte) 0);
    private TextNode slot2Label = new TextNode("Empty", 0, 0, (byte) 0);
    private TextNode slot3Label = new TextNode("Empty", 0, 0, (byte) 0);
    private TextNode slot4Label = new TextNode("Empty", 0, 0, (byte) 0);
    
    /**
     * Field initializers run in source order, so slot1Label to slot4Label already exist when this
     * array is built. Moving this above them would fill it with nulls. Index 0 is always the host,
     * and 1 to 3 are guests.
     */
    private TextNode[] slotLabels = new TextNode[] {
      slot1Label,
      slot2Label,
      slot3Label,
      slot4Label,
    };
    
    /**
     * Raw map from a guest's ServerConnection to the name it sent in CC. It is cleared each time
     * Host is pressed, and onPacket caps it at three entries.
     */
    private HashMap clientsByConnection = new HashMap();
    
    private TextNode nameLabel = new TextNode("", 0, 0, (byte) 0);
    private TextNode levelLabel = new TextNode("", 0, 0, (byte) 0);
    
    private Node controlPanel = new Node();
    private Node frameSprite = new Node();
    
    /**
     * The session used to connect and talk with guests (or the host).
     */
    private Server netSession = null;
    
    /**
     * Opening the multicast socket and the session server happens here, once per instance. onPause
     * later starts the multicast socket.
     */
    public LanLobbyScreen(SceneManager manager)
    {
        super(manager);
        // The manager must be the MainGame instance, otherwise this cast throws before any
        // networking is set up.
        app = ((MainGame) manager).getSettings();
        
        try {
            // Discovery joins the multicast group set in GameConfig. Any exception is printed and not rethrown,
            // so lanSocket and netSession can stay as they were when construction fails.
            lanSocket = new MulticastUdp(InetAddress.getByName(GameConfig.multicastGroup), 
                                         GameConfig.multicastInterface == null ? InetAddress.getLocalHost() : InetAddress.getByName(GameConfig.multicastInterface), this);
            
            // Binds the discovery socket to port 47422. This is separate from the session port
            // held in the port field.
            lanSocket.bind(47422);
            // The session is named after the local player's label and listens on the port field
            // (42436 unless changed).
            netSession = new Server(app.label, this, port);
            netSession.acceptor.resumeListening();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows only Join and Host, plus statusLabel, which is left on so a "Connection failed"
     * message set just before this call stays set. Title, selectors and lobby widgets are all
     * switched off.
     */
    private void showMainMenu()
    {
        this.state = 0;
        
        this.joinButton.batched = true;
        this.hostButton.batched = true;
        
        this.searchingLabel.batched = false;
        this.statusLabel.batched = true;
        
        this.waitingButton.batched = false;
        this.serverEntry1.batched = false;
        this.serverEntry2.batched = false;
        this.serverEntry3.batched = false;
        
        this.lanGameLabel.setText("LAN Game");
        this.carButton.batched = false;
        this.configButton.batched = false;
        this.acceptButton.batched = false;
        
        this.playersLabel.batched = false;
        
        this.slot1Label.batched = false;
        this.slot2Label.batched = false;
        this.slot3Label.batched = false;
        this.slot4Label.batched = false;

        this.modeLabel.batched = false;
        this.cupLabel.batched = false;
        this.trackLabel.batched = false;
        this.lapsLabel.batched = false;
        
        this.modeValueLabel.batched = false;
        this.cupValueLabel.batched = false;
        this.trackValueLabel.batched = false;
        this.lapsValueLabel.batched = false;
        
        this.modeSelector.batched = false;
        this.trackSelector.batched = false;
        this.carSelector.batched = false;
        this.lapSelector.batched = false;
        this.cupSelector.batched = false;
        
        this.modeValueSelector.batched = false;
        this.trackValueSelector.batched = false;
        this.lapValueSelector.batched = false;
    }
    
    /**
     * Opens the player-list page. The host fills slot 0 with its own label, clears the other slots
     * to "Empty", and gets the Accept button. A guest gets no Accept button and keeps whatever
     * slots PL packets have set.
     */
    private void showLobby()
    {
        this.state = 1;
        
        if (this.hosting) {
            this.slot1Label.setText(this.app.label);
            this.slot2Label.setText("Empty");
            this.slot3Label.setText("Empty");
            this.slot4Label.setText("Empty");
            this.acceptButton.batched = true;
        }
        else {
            this.acceptButton.batched = false;
        }
        
        this.lanGameLabel.setText("LAN Game");
        
        this.searchingLabel.batched = false;
        this.statusLabel.batched = false;
        
        this.waitingButton.batched = false;
        this.serverEntry1.batched = false;
        this.serverEntry2.batched = false;
        this.serverEntry3.batched = false;
        
        this.carButton.batched = true;
        this.configButton.batched = true;
        this.joinButton.batched = false;
        this.hostButton.batched = false;
        
        this.playersLabel.batched = true;
        
        this.slot1Label.batched = true;
        this.slot2Label.batched = true;
        this.slot3Label.batched = true;
        this.slot4Label.batched = true;

        this.modeLabel.batched = false;
        this.cupLabel.batched = false;
        this.trackLabel.batched = false;
        this.lapsLabel.batched = false;
        
        this.modeValueLabel.batched = false;
        this.cupValueLabel.batched = false;
        this.trackValueLabel.batched = false;
        this.lapsValueLabel.batched = false;
        
        this.modeSelector.batched = false;
        this.trackSelector.batched = false;
        this.carSelector.batched = false;
        this.lapSelector.batched = false;
        this.cupSelector.batched = false;
        
        this.modeValueSelector.batched = false;
        this.trackValueSelector.batched = false;
        this.lapValueSelector.batched = false;
    }
    
    /**
     * Prepares the racing scene's static setup and moves every network callback to it. The race
     * always uses the first cup and its first track; no selector value is read here. Both the
     * host's Accept path and the guest's GS:1 path call this.
     */
    private void startRace()
    {
        RaceScreen.lanRace = true;
        RaceScreen.controlSettings = this.netSession;
        RaceScreen.profile = GameSettings.presetC[0];
        
        Cup cup = this.app.controllers[0];
        RaceScreen.lapRecord = cup.tracks[0];
        RaceScreen.campaignData = cup;
        RaceScreen.setPracticeMode();
        
        // The racing scene is fetched by name, and the same object then becomes the listener of
        // the client, of both sockets and of every connection.
        Screen nextScene = this.game.getScene("racing");
        
        // hand the network channels over to the racing scene
        this.netSession.client.setListener(nextScene);
        this.netSession.dataSocket.setListener(nextScene);
        this.netSession.controlSocket.setListener(nextScene);
        
        // Listeners are switched before these threads start, so anything the threads deliver goes
        // to the racing scene, not to this lobby.
        this.netSession.controlSocket.startThread();
        this.netSession.dataSocket.startThread();
        
        // Iterates the whole connections array, so every entry must be non-null when this runs.
        for (int i = 0; i < this.netSession.connections.length; ++i) {
            this.netSession.connections[i].setListener(nextScene);
        }
    }
    
    /**
     * Resets the screen to a fresh main menu. It hides the loading overlay, clears the slots,
     * starts discovery, and then calls onDispose to lay everything out again.
     */
    @Override
    public final void onPause()
    {
        this.raceTimer = 0;
        loadingLabel.batched = false;
        loadingPanel.batched = false;
        // The panel is tinted black here, so the overlay shown later is a dark cover behind the
        // loading text.
        loadingPanel.color = Color2.BLACK;
        
        this.slot1Label.setText("Empty");
        this.slot2Label.setText("Empty");
        this.slot3Label.setText("Empty");
        this.slot4Label.setText("Empty");
        
        // This sets batched on selectors created in onCreate, so onCreate has to have run before
        // the first onPause.
        this.showMainMenu();
        
        try {
            // Start failures are printed and logged under the tag MULT_ERR but not rethrown, so
            // the screen stays usable without discovery.
            this.lanSocket.start();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.w("MULT_ERR", ex);
        }
        
        // Recomputes every position and size from GameConfig's screen dimensions, so a resolution
        // change takes effect on each pause.
        this.onDispose();
    }
    
    @Override
    public final void onKey(KeyEvent event)
    {
        // Only the hardware back key is handled, and it takes the same path as a tap on the back
        // button.
        int keyCode = event.getKeyCode();
        
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onEntered(backButton);
        }
    }

    @Override
    public final void onTouch(MotionEvent event)
    {
    }

    /**
     * Dispatches a widget tap by identity comparison, one independent if per widget. Only one
     * branch matches because each widget object is distinct.
     */
    @Override
    public final void onEntered(Widget widget)
    {
        if (widget == backButton) {
            // The config page (2) and the car page (3) both return to the lobby without touching
            // the session.
            if (this.state == 2 || this.state == 3) {
                this.showLobby();
            }
            else if (this.state == 1) {
                // Leaving the lobby stops accepting new guests. Host calls resumeListening again
                // on the next visit.
                if (this.netSession != null) {
                    this.netSession.acceptor.shutdown();
                }
                this.showMainMenu();
            }
            else if (this.state == 4) {
                this.showMainMenu();
            }
            else if (this.state == 0) {
                // From the main menu, back clears the LAN flag on RaceScreen before switching to
                // the "menu" scene.
                RaceScreen.lanRace = false;
                this.game.setNextScene("menu");
            }
        }
        
        // Opens the car page (state 3). It hides only the discovery and Accept widgets and changes
        // the title; the lobby's Car, Config and slot widgets keep their batched value.
        if (widget == carButton) {
            this.state = 3;
            
            this.acceptButton.batched = false;
            this.searchingLabel.batched = false;
            this.statusLabel.batched = false;
            this.waitingButton.batched = false;
            this.serverEntry1.batched = false;
            this.serverEntry2.batched = false;
            this.serverEntry3.batched = false;
            
            this.lanGameLabel.setText("Car Menu");
        }
        
        // Does nothing if the constructor failed to create netSession. Previous guests are
        // forgotten, listening resumes, and the lobby opens as host.
        if (widget == this.hostButton && this.netSession != null) {
            this.statusLabel.batched = false;
            this.hosting = true;
            this.clientsByConnection.clear();
            
            this.netSession.acceptor.resumeListening();
            this.showLobby();
        }
        
        // Enters state 4 with only the searching label on. onDatagram then turns on the waiting
        // button once a GM packet arrives.
        if (widget == this.joinButton) {
            this.statusLabel.batched = false;
            this.hosting = false;
            this.state = 4;
            
            this.lanGameLabel.setText("LAN Game");
            this.searchingLabel.batched = true;
            this.statusLabel.batched = false;
            
            this.waitingButton.batched = false;
            this.serverEntry1.batched = false;
            this.serverEntry2.batched = false;
            this.serverEntry3.batched = false;
            
            this.acceptButton.batched = false;
            this.carButton.batched = false;
            this.configButton.batched = false;
            this.joinButton.batched = false;
            this.hostButton.batched = false;
            
            this.playersLabel.batched = false;
            
            this.slot1Label.batched = false;
            this.slot2Label.batched = false;
            this.slot3Label.batched = false;
            this.slot4Label.batched = false;

            this.modeLabel.batched = false;
            this.cupLabel.batched = false;
            this.trackLabel.batched = false;
            this.lapsLabel.batched = false;
            
            this.modeValueLabel.batched = false;
            this.cupValueLabel.batched = false;
            this.trackValueLabel.batched = false;
            this.lapsValueLabel.batched = false;
            
            this.modeSelector.batched = false;
            this.trackSelector.batched = false;
            this.carSelector.batched = false;
            this.lapSelector.batched = false;
            this.cupSelector.batched = false;
            
            this.modeValueSelector.batched = false;
            this.trackValueSelector.batched = false;
            this.lapValueSelector.batched = false;
        }
        
        // Connects to the address taken from the last GM/GQ datagram. The lobby is shown first and
        // CC is sent afterwards, so if the send throws, the catch falls back to the main menu.
        if (widget == this.waitingButton) {
            try {
                this.netSession.connect(this.serverAddress, this.port);
                this.showLobby();
                this.netSession.sendToClient("CC:" + this.app.label);
            }
            catch (Exception ex) {
                // Any failure, from connect or from the send, ends here. It sets the status text
                // and returns to the main menu, which keeps statusLabel on.
                this.statusLabel.setText("Connection failed");
                this.statusLabel.batched = true;
                this.showMainMenu();
            }
        }
        
        // The three server entries each connect with a null address instead of serverAddress, and
        // otherwise behave like the waiting button.
        if (widget == this.serverEntry1) {
            try {
                this.netSession.connect(null, port);
                this.showLobby();
                this.netSession.sendToClient("CC:" + this.app.label);
            }
            catch (Exception ex) {
                this.statusLabel.setText("Connection failed");
                this.statusLabel.batched = true;
                this.showMainMenu();
            }
        }
        
        if (widget == this.serverEntry2) {
            try {
                this.netSession.connect(null, port);
                this.showLobby();
                this.netSession.sendToClient("CC:" + this.app.label);
            }
            catch (Exception ex) {
                this.statusLabel.setText("Connection failed");
                this.statusLabel.batched = true;
                this.showMainMenu();
            }
        }
        
        if (widget == this.serverEntry3) {
            try {
                this.netSession.connect(null, port);
                this.showLobby();
                this.netSession.sendToClient("CC:" + this.app.label);
            }
            catch (Exception ex) {
                this.statusLabel.setText("Connection failed");
                this.statusLabel.batched = true;
                this.showMainMenu();
            }
        }
        
        // Opens the config page (state 2). It hides lobby and discovery widgets and turns on all
        // eight label/value rows and all eight selectors.
        if (widget == this.configButton) {
            this.state = 2;
            this.lanGameLabel.setText("Game Config");
            
            this.searchingLabel.batched = false;
            this.statusLabel.batched = false;
            
            this.waitingButton.batched = false;
            this.serverEntry1.batched = false;
            this.serverEntry2.batched = false;
            this.serverEntry3.batched = false;
            
            this.carButton.batched = false;
            this.configButton.batched = false;
            this.acceptButton.batched = false;
            
            this.joinButton.batched = false;
            this.hostButton.batched = false;
            
            this.playersLabel.batched = false;
            
            this.slot1Label.batched = false;
            this.slot2Label.batched = false;
            this.slot3Label.batched = false;
            this.slot4Label.batched = false;

            this.modeLabel.batched = true;
            this.cupLabel.batched = true;
            this.trackLabel.batched = true;
            this.lapsLabel.batched = true;
            
            this.modeValueLabel.batched = true;
            this.cupValueLabel.batched = true;
            this.trackValueLabel.batched = true;
            this.lapsValueLabel.batched = true;
            
            this.modeSelector.batched = true;
            this.trackSelector.batched = true;
            this.carSelector.batched = true;
            this.lapSelector.batched = true;
            this.cupSelector.batched = true;
            
            this.modeValueSelector.batched = true;
            this.trackValueSelector.batched = true;
            this.lapValueSelector.batched = true;
        }
        
        // Reached only from the lobby, where only the host sees Accept. The host's own race starts
        // before GS:1 is broadcast.
        if (widget == this.acceptButton) {
            this.startRace();
            
            // the host tells every guest to start the race
            this.netSession.running = true;
            // The host always takes slot 0, matching the PL:<host>:0 line it sends each joining
            // guest.
            this.netSession.sequence = 0;
            this.netSession.broadcast("GS:1");
            
            loadingLabel.batched = true;
            loadingPanel.batched = true;

        }
    }

    /**
     * Guest side of the session: it reacts only when not hosting. It handles PL (fill a player
     * slot) and GS:1 (start the race).
     */
    @Override
    public final void onData(byte [] data)
    {
        int sequence;
        // Decodes with the platform default charset, then splits on colons. A name that contains
        // ':' is cut at its first colon, so only the part before it appears.
        String packet = new String(data);
        String [] params = packet.split("[:]");
        
        if (params.length > 1 && !this.hosting) {
            // player list entry sent by the host: PL:<name>:<slot>
            if ("PL".equals(params[0]) && params.length > 2) {
                try {
                    // A non-numeric slot becomes -1, so the range check below drops the packet
                    // instead of throwing.
                    sequence = Integer.parseInt(params[2]);
                }
                catch (NumberFormatException ex) {
                    sequence = -1;
                }
                
                // Valid slots are 0 to 3. For example, PL:Ana:2 writes "Ana" into slot3Label,
                // while PL:Ana:4 is ignored.
                if (sequence >= 0 && sequence < this.slotLabels.length) {
                    this.slotLabels[sequence].setText(params[1]);
                    // Ends up holding the slot of the most recent PL line received.
                    this.netSession.sequence = sequence;
                }
            }
            
            // The race starts only from the lobby, config or car pages (states 1 to 3). A GS:1
            // that arrives on the main menu or while searching is ignored.
            if ("GS".equals(params[0]) && "1".equals(params[1])
                && this.state >= 1 && this.state <= 3) {
                
                this.startRace();
                
                // running is false on guests and true on the host (set in onEntered), which
                // separates the two roles once the race begins.
                this.netSession.running = false;
                
                loadingLabel.batched = true;
                loadingPanel.batched = true;
            }
        }
    }

    /**
     * Discovery callback: only a guest in state 4 reacts. GM shows the host's name on the waiting
     * button, and GQ hides the button again and brings back the searching text.
     */
    @Override
    public final void onDatagram(byte [] data, InetAddress address)
    {
        String packet = new String(data);
        String [] params = packet.split("[:]");
        
        if (params.length > 1 && !this.hosting && this.state == 4
            && "GM".equals(params[0])) 
        {
            this.serverAddress = address;
            // trim drops leading and trailing characters up to U+0020, which also removes zero
            // bytes padding the datagram.
            this.waitingButton.setText(params[1].trim());
            this.waitingButton.batched = true;
            this.searchingLabel.batched = false;
        }
        
        // GQ still records the sender's address, so a later tap on the waiting button would
        // connect to this sender.
        if (params.length > 1 && !this.hosting && this.state == 4
            && "GQ".equals(params[0])) 
        {
            this.serverAddress = address;
            this.waitingButton.setText(params[1].trim());
            this.waitingButton.batched = false;
            this.searchingLabel.batched = true;
        }
    }

    /**
     * Host side of the session: it handles CC join requests and answers the joining guest with the
     * full player list.
     */
    @Override
    public final void onPacket(byte [] data, ServerConnection connection)
    {
        int sequence;
        String packet = new String(data);
        String [] params = packet.split("[:]");
        ArrayList list;
        
        if (params.length > 1 && this.hosting) {
            // a guest joins with CC:<name>; at most three guests are accepted
            if ("CC".equals(params[0]) && clientsByConnection.size() < 3) {
                // A repeated CC from the same connection replaces that guest's name without taking
                // a new slot. With three guests stored, any CC is refused, even one from a guest
                // already stored.
                clientsByConnection.put(connection, params[1]);
                // HashMap values follow no fixed order, so a guest's slot number can change as
                // others join.
                list = new ArrayList(clientsByConnection.values());
                sequence = 0;
                
                // Writes guests into slots 1 to 3, never slot 0. Only the joining connection's
                // state is set to 4; the loop sets it again on every pass.
                while (sequence < list.size()) {
                    this.slotLabels[sequence + 1].setText((String) list.get(sequence));
                    connection.state = 4;
                    ++sequence;
                }
                
                try {
                    // Only the joining guest gets the list. For host "A" with guests "B" and "C",
                    // the second joiner receives PL:A:0 and then one PL line for each of B and C
                    // with slots 1 and 2 in map order. Guests that joined earlier are not sent the
                    // update.
                    connection.sendText("PL:" + this.app.label + ":" + (0));
                    
                    for (sequence = 0; sequence < list.size(); ++sequence) {
                        connection.sendText("PL:" + ((String)list.get(sequence))
                                                    + ":" + (sequence + 1));
                    }
                }
                catch (EnceladusException ex) {
                	ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Lays out every widget from GameConfig.screenWidth and screenHeight, then sets centred text
     * style (style 2) on each button's text. onPause calls it on each pause.
     */
    @Override
    public final void onDispose()
    {
        this.backdrop.setSize(GameConfig.screenWidth, GameConfig.screenHeight);
        this.backdrop.posX = 0;
        this.backdrop.posY = 0;
        
        this.lanGameLabel.setFontSize(GameConfig.screenHeight * 0.12f);
        this.lanGameLabel.posX = GameConfig.screenWidth * 0.5f;
        this.lanGameLabel.posY = this.lanGameLabel.getFontSize();
        this.lanGameLabel.style = 2;
        
        this.loadingLabel.setFontSize(GameConfig.screenHeight * 0.12f);
        this.loadingLabel.posX = GameConfig.screenWidth * 0.5f;
        this.loadingLabel.posY = GameConfig.screenHeight * 0.5f;
        this.loadingLabel.style = 2;
        
        this.loadingPanel.width = GameConfig.screenWidth;
        this.loadingPanel.height = GameConfig.screenHeight;
        this.loadingPanel.widthScale = 0.6f;
        
        // For a 800x480 screen: title font 57.6, footer 60, startY 57.6 + 63.36 = 120.96,
        // menuHeight 480 - 120.96 - 60 = 299.04, spacingY about 35.88.
        float footer = GameConfig.screenHeight / 8.0f;
        float startY = this.lanGameLabel.posY + this.lanGameLabel.getFontSize() * 1.1f;
        float menuHeight = GameConfig.screenHeight - startY - footer;
        float spacingY = 0.12f * menuHeight;
        
        this.frameSprite.posX = 0;
        this.frameSprite.posY = startY;
        this.frameSprite.width = GameConfig.screenWidth;
        this.frameSprite.height = GameConfig.screenHeight - startY + GameConfig.screenHeight * 0.05f;
        
        // Content starts 20% lower than the title band; for 800x480 startY becomes about 145.15
        // and fontY 24, giving a row pitch (spacingY + fontY) of about 59.88.
        startY *= 1.2f;
        float fontY = GameConfig.screenHeight * 0.05f;
        
        // Right column at 55% of the width: each row has a label, then one fontY lower a selector
        // 40% of the width wide.
        this.modeLabel.posX = GameConfig.screenWidth * 0.55f;
        this.modeLabel.posY = startY;
        this.modeLabel.setFontSize(0.95f * fontY);
        
        this.modeSelector.posX = GameConfig.screenWidth * 0.55f;
        this.modeSelector.posY = startY + fontY;
        this.modeSelector.height = spacingY;
        this.modeSelector.width = GameConfig.screenWidth * 0.4f;
        
        this.cupLabel.posX = GameConfig.screenWidth * 0.55f;
        this.cupLabel.posY = spacingY + fontY + startY;
        this.cupLabel.setFontSize(0.95f * fontY);
        
        // Under the "Cup" label sits trackSelector, which lists the four cup names set in
        // onCreate.
        this.trackSelector.posX = GameConfig.screenWidth * 0.55f;
        this.trackSelector.posY = spacingY + fontY + startY + fontY;
        this.trackSelector.height = spacingY;
        this.trackSelector.width = GameConfig.screenWidth * 0.4f;
        
        this.trackLabel.posX = GameConfig.screenWidth * 0.55f;
        this.trackLabel.posY = 2 * (spacingY + fontY) + startY;
        this.trackLabel.setFontSize(0.95f * fontY);
        
        // Under the "Track" label sits carSelector, which lists the tracks of the first cup.
        this.carSelector.posX = GameConfig.screenWidth * 0.55f;
        this.carSelector.posY = 2 * (spacingY + fontY) + startY + fontY;
        this.carSelector.height = spacingY;
        this.carSelector.width = GameConfig.screenWidth * 0.4f;
        
        this.lapsLabel.posX = GameConfig.screenWidth * 0.55f;
        this.lapsLabel.posY = 3 * (spacingY + fontY) + startY;
        this.lapsLabel.setFontSize(0.95f * fontY);
        
        this.lapSelector.posX = GameConfig.screenWidth * 0.55f;
        this.lapSelector.posY = 3 * (spacingY + fontY) + startY + fontY;
        this.lapSelector.height = spacingY;
        this.lapSelector.width = GameConfig.screenWidth * 0.4f;
    
        // Left column at 5% of the width, built with the same row pitch as the right column.
        this.modeValueLabel.posX = GameConfig.screenWidth * 0.05f;
        this.modeValueLabel.posY = startY;
        this.modeValueLabel.setFontSize(0.95f * fontY);
        
        this.cupSelector.posX = GameConfig.screenWidth * 0.05f;
        this.cupSelector.posY = startY + fontY;
        this.cupSelector.height = spacingY;
        this.cupSelector.width = GameConfig.screenWidth * 0.4f;
        
        this.cupValueLabel.posX = GameConfig.screenWidth * 0.05f;
        this.cupValueLabel.posY = spacingY + fontY + startY;
        this.cupValueLabel.setFontSize(0.95f * fontY);
        
        this.modeValueSelector.posX = GameConfig.screenWidth * 0.05f;
        this.modeValueSelector.posY = spacingY + fontY + startY + fontY;
        this.modeValueSelector.height = spacingY;
        this.modeValueSelector.width = GameConfig.screenWidth * 0.4f;
        
        this.trackValueLabel.posX = GameConfig.screenWidth * 0.05f;
        this.trackValueLabel.posY = 2 * (spacingY + fontY) + startY;
        this.trackValueLabel.setFontSize(0.95f * fontY);
        
        this.trackValueSelector.posX = GameConfig.screenWidth * 0.05f;
        this.trackValueSelector.posY = 2 * (spacingY + fontY) + startY + fontY;
        this.trackValueSelector.height = spacingY;
        this.trackValueSelector.width = GameConfig.screenWidth * 0.4f;
        
        this.lapsValueLabel.posX = GameConfig.screenWidth * 0.05f;
        this.lapsValueLabel.posY = 3 * (spacingY + fontY) + startY;
        this.lapsValueLabel.setFontSize(0.95f * fontY);
        
        this.lapValueSelector.posX = GameConfig.screenWidth * 0.05f;
        this.lapValueSelector.posY = 3 * (spacingY + fontY) + startY + fontY;
        this.lapValueSelector.height = spacingY;
        this.lapValueSelector.width = GameConfig.screenWidth * 0.4f;
        
        // Selector spacing is reset to 80% of the row spacing, replacing the 40%-of-width value
        // set in onCreate.
        float spacing = spacingY * 0.8f;
        this.modeSelector.spacing = spacing;
        this.trackSelector.spacing = spacing;
        this.carSelector.spacing = spacing;
        this.lapSelector.spacing = spacing;
        this.cupSelector.spacing = spacing;
        
        this.modeValueSelector.spacing = spacing;
        this.trackValueSelector.spacing = spacing;
        this.lapValueSelector.spacing = spacing;
        
        // The lobby uses a larger font (1.9 and 1.3 times fontY). Slots sit at 1.0, 1.6, 2.2 and
        // 2.8 row pitches below startY, so they fit where three config rows would.
        this.playersLabel.posX = GameConfig.screenWidth * 0.13f;
        this.playersLabel.posY = startY;
        this.playersLabel.setFontSize(1.9f * fontY);
        
        this.slot1Label.posX = GameConfig.screenWidth * 0.05f;
        this.slot1Label.posY = spacingY + fontY + startY;
        this.slot1Label.setFontSize(1.3f * fontY);

        this.slot2Label.posX = GameConfig.screenWidth * 0.05f;
        // For 800x480: slot2Label at about 145.15 + 1.6 * 59.88 = 240.96.
        this.slot2Label.posY = 1.6f * (spacingY + fontY) + startY;
        this.slot2Label.setFontSize(1.3f * fontY);
        
        this.slot3Label.posX = GameConfig.screenWidth * 0.05f;
        this.slot3Label.posY = 2.2f * (spacingY + fontY) + startY;
        this.slot3Label.setFontSize(1.3f * fontY);
        
        this.slot4Label.posX = GameConfig.screenWidth * 0.05f;
        this.slot4Label.posY = 2.8f * (spacingY + fontY) + startY;
        this.slot4Label.setFontSize(1.3f * fontY);
        
        this.controlPanel.setSize(GameConfig.screenWidth * 0.36f, GameConfig.screenHeight * 0.55f);
        this.controlPanel.posX = GameConfig.screenWidth * 0.32f;
        this.controlPanel.posY = GameConfig.screenHeight * 0.7f;
        
        nameLabel.setFontSize(GameConfig.screenHeight * 0.07f);
        nameLabel.posX = GameConfig.screenWidth * 0.5f;
        nameLabel.posY = GameConfig.screenHeight * 0.95f;
        nameLabel.style = 2;
        
        levelLabel.setFontSize(GameConfig.screenHeight * 0.06f);
        levelLabel.posX = GameConfig.screenWidth * 0.5f;
        levelLabel.posY = GameConfig.screenHeight * 0.85f;
        levelLabel.style = 2;
        
        // The frame is placed again from the enlarged startY, 5% of the height above it. This
        // replaces the position set near the top of this method.
        frameSprite.posX = 0;
        frameSprite.posY = startY - GameConfig.screenHeight * 0.05f;
        frameSprite.width = GameConfig.screenWidth;
        frameSprite.height = GameConfig.screenHeight - startY + GameConfig.screenHeight * 0.05f;
        
        this.backButton.posX = GameConfig.screenWidth * 0.02f;
        this.backButton.posY = GameConfig.screenHeight - GameConfig.screenHeight * 0.15f;
        this.backButton.height = GameConfig.screenHeight * 0.12f;
        this.backButton.width = GameConfig.screenWidth * 0.3f;
        this.backButton.setFontSize(GameConfig.screenHeight * 0.07f);
        
        this.acceptButton.posX = GameConfig.screenWidth * 0.68f;
        this.acceptButton.posY = GameConfig.screenHeight - GameConfig.screenHeight * 0.15f;
        this.acceptButton.height = GameConfig.screenHeight * 0.12f;
        this.acceptButton.width = GameConfig.screenWidth * 0.3f;
        this.acceptButton.setFontSize(GameConfig.screenHeight * 0.07f);
        
        this.modeLabel.posX = GameConfig.screenWidth * 0.55f;
        this.modeLabel.posY = startY;
        this.modeLabel.setFontSize(0.95f * fontY);
        
        this.carButton.posX = GameConfig.screenWidth * 0.73f;
        this.carButton.posY = startY;
        this.carButton.height = GameConfig.screenHeight * 0.12f;
        this.carButton.width = GameConfig.screenWidth * 0.25f;
        this.carButton.setFontSize(GameConfig.screenHeight * 0.07f);
        
        // Config sits on the fourth row at 73% of the width, level with the Car button's column
        // and three row pitches lower.
        this.configButton.posX = GameConfig.screenWidth * 0.73f;
        this.configButton.posY = 3 * (spacingY + fontY) + startY;
        this.configButton.height = GameConfig.screenHeight * 0.12f;
        this.configButton.width = GameConfig.screenWidth * 0.25f;
        this.configButton.setFontSize(GameConfig.screenHeight * 0.07f);
        
        this.statusLabel.setFontSize(GameConfig.screenHeight * 0.06f);
        this.statusLabel.posX = GameConfig.screenWidth * 0.5f;
        this.statusLabel.posY = startY;
        this.statusLabel.style = 2;
        
        // Join and Host share the same column as the discovery buttons (30% of the width, 40%
        // wide), on rows 1 and 2.
        this.joinButton.posX = GameConfig.screenWidth * 0.3f;
        this.joinButton.posY = spacingY + fontY + startY;
        this.joinButton.height = GameConfig.screenHeight * 0.12f;
        this.joinButton.width = GameConfig.screenWidth * 0.4f;
        this.joinButton.setFontSize(GameConfig.screenHeight * 0.07f);
        
        this.hostButton.posX = GameConfig.screenWidth * 0.3f;
        this.hostButton.posY = 2 * (spacingY + fontY) + startY;
        this.hostButton.height = GameConfig.screenHeight * 0.12f;
        this.hostButton.width = GameConfig.screenWidth * 0.4f;
        this.hostButton.setFontSize(GameConfig.screenHeight * 0.07f);
        
        this.searchingLabel.setFontSize(GameConfig.screenHeight * 0.06f);
        this.searchingLabel.posX = GameConfig.screenWidth * 0.5f;
        this.searchingLabel.posY = 1.5f * (spacingY + fontY) + startY;
        this.searchingLabel.style = 2;
        
        this.waitingButton.posX = GameConfig.screenWidth * 0.3f;
        this.waitingButton.posY = startY;
        this.waitingButton.height = GameConfig.screenHeight * 0.12f;
        this.waitingButton.width = GameConfig.screenWidth * 0.4f;
        this.waitingButton.setFontSize(GameConfig.screenHeight * 0.07f);
        
        this.serverEntry1.posX = GameConfig.screenWidth * 0.3f;
        this.serverEntry1.posY = spacingY + fontY + startY;
        this.serverEntry1.height = GameConfig.screenHeight * 0.12f;
        this.serverEntry1.width = GameConfig.screenWidth * 0.4f;
        this.serverEntry1.setFontSize(GameConfig.screenHeight * 0.07f);
        
        this.serverEntry2.posX = GameConfig.screenWidth * 0.3f;
        this.serverEntry2.posY = 2 * (spacingY + fontY) + startY;
        this.serverEntry2.height = GameConfig.screenHeight * 0.12f;
        this.serverEntry2.width = GameConfig.screenWidth * 0.4f;
        this.serverEntry2.setFontSize(GameConfig.screenHeight * 0.07f);
        
        this.serverEntry3.posX = GameConfig.screenWidth * 0.3f;
        this.serverEntry3.posY = 3 * (spacingY + fontY) + startY;
        this.serverEntry3.height = GameConfig.screenHeight * 0.12f;
        this.serverEntry3.width = GameConfig.screenWidth * 0.4f;
        this.serverEntry3.setFontSize(GameConfig.screenHeight * 0.07f);
        
        this.backButton.getTextObject().style = 2;
        this.acceptButton.getTextObject().style = 2;
        this.configButton.getTextObject().style = 2;
        this.carButton.getTextObject().style = 2;
        this.joinButton.getTextObject().style = 2;
        this.hostButton.getTextObject().style = 2;
        this.waitingButton.getTextObject().style = 2;
        this.serverEntry1.getTextObject().style = 2;
        this.serverEntry2.getTextObject().style = 2;
        this.serverEntry3.getTextObject().style = 2;
    }

    @Override
    public final void onExited(Widget widget)
    {
    }

    /**
     * Per-call tick: it announces the hosted game, animates the searching text, and counts down to
     * the racing scene once the loading overlay is on.
     */
    @Override
    public final void onShow()
    {
        ++this.tick;
        
        // while hosting, announce the game on the LAN every 30 ticks
        if (this.state == 1 && this.tick > 30 && this.hosting) {
            this.tick = 0;
            lanSocket.enqueue(("GM:" + this.app.label).getBytes());
        }
        
        // 30 calls per frame: ticks 0 to 29 show frame 0, 30 to 59 frame 1, and so on, cycling
        // every 120 ticks.
        this.searchingLabel.setText(this.searchFrames[(this.tick % 120) / 30]);
        
        // The overlay stays on for 11 calls while raceTimer climbs to 11, and the 12th call
        // switches to "racing".
        if (this.loadingPanel.batched && this.raceTimer > 10) {
            this.game.setNextScene("racing");
        }
        else if (this.loadingPanel.batched) {
            ++this.raceTimer;
        }
    }

    /**
     * Builds the stages, loads textures, creates and fills all selectors, then registers every
     * widget and listener. Selectors created here are needed by showMainMenu, showLobby and
     * onDispose.
     */
    @Override
    protected final void onCreate()
    {
        TextureSprite arrowRight;
        TextureSprite arrowLeft;
        TextureSprite buttonTexture;
        
        // Both stages are created before any widget is added to them.
        this.mainGroup = new Stage(0);
        this.overlayGroup = new Stage(0);
        
        // A missing texture here is fatal: the IOException is wrapped in EnceladusRuntimeException
        // and rethrown.
        try {
            this.backdrop.bounds = ResourceCache.getTexture("back.jpg");
            arrowRight = ResourceCache.getTexture("right.png");
            arrowLeft = ResourceCache.getTexture("left.png");
            this.frameSprite.bounds = ResourceCache.getTexture("frame.jpg");
            buttonTexture = ResourceCache.getTexture("bts.png");
        }
        catch (IOException ex) {
            ex.printStackTrace();
            
            throw new EnceladusRuntimeException(ex);
        }
        
        this.modeSelector = new OptionSelector(2);
        this.modeSelector.spacing = GameConfig.screenWidth * 0.4f;
        this.modeSelector.addListener(this);
        this.modeSelector.setLeftLabel(arrowLeft);
        this.modeSelector.setRightLabel(arrowRight);
        this.modeSelector.itemWidth = GameConfig.screenWidth * 0.1f;
        this.modeSelector.setStyle(Color2.WHITE);
        
        // Four entries, filled from app.controllers[0..3], so app.controllers must have at least
        // four cups.
        this.trackSelector = new OptionSelector(4);
        this.trackSelector.spacing = GameConfig.screenWidth * 0.4f;
        this.trackSelector.addListener(this);
        this.trackSelector.setLeftLabel(arrowLeft);
        this.trackSelector.setRightLabel(arrowRight);
        this.trackSelector.itemWidth = GameConfig.screenWidth * 0.1f;
        this.trackSelector.setStyle(Color2.WHITE);

        // One entry per track of the first cup.
        this.carSelector = new OptionSelector(this.app.controllers[0].tracks.length);
        this.carSelector.spacing = GameConfig.screenWidth * 0.4f;
        this.carSelector.addListener(this);
        this.carSelector.setLeftLabel(arrowLeft);
        this.carSelector.setRightLabel(arrowRight);
        this.carSelector.itemWidth = GameConfig.screenWidth * 0.1f;
        this.carSelector.setStyle(Color2.WHITE);
        
        this.lapSelector = new OptionSelector(10);
        this.lapSelector.spacing = GameConfig.screenWidth * 0.4f;
        this.lapSelector.addListener(this);
        this.lapSelector.setLeftLabel(arrowLeft);
        this.lapSelector.setRightLabel(arrowRight);
        this.lapSelector.itemWidth = GameConfig.screenWidth * 0.1f;
        this.lapSelector.setStyle(Color2.WHITE);

        this.cupSelector = new OptionSelector(10);
        this.cupSelector.spacing = GameConfig.screenWidth * 0.4f;
        this.cupSelector.addListener(this);
        this.cupSelector.setLeftLabel(arrowLeft);
        this.cupSelector.setRightLabel(arrowRight);
        this.cupSelector.itemWidth = GameConfig.screenWidth * 0.1f;
        this.cupSelector.setStyle(Color2.WHITE);
        
        this.modeValueSelector = new OptionSelector(10);
        this.modeValueSelector.spacing = GameConfig.screenWidth * 0.4f;
        this.modeValueSelector.addListener(this);
        this.modeValueSelector.setLeftLabel(arrowLeft);
        this.modeValueSelector.setRightLabel(arrowRight);
        this.modeValueSelector.itemWidth = GameConfig.screenWidth * 0.1f;
        this.modeValueSelector.setStyle(Color2.WHITE);

        this.trackValueSelector = new OptionSelector(10);
        this.trackValueSelector.spacing = GameConfig.screenWidth * 0.4f;
        this.trackValueSelector.addListener(this);
        this.trackValueSelector.setLeftLabel(arrowLeft);
        this.trackValueSelector.setRightLabel(arrowRight);
        this.trackValueSelector.itemWidth = GameConfig.screenWidth * 0.1f;
        this.trackValueSelector.setStyle(Color2.WHITE);
        
        this.lapValueSelector = new OptionSelector(10);
        this.lapValueSelector.spacing = GameConfig.screenWidth * 0.4f;
        this.lapValueSelector.addListener(this);
        this.lapValueSelector.setLeftLabel(arrowLeft);
        this.lapValueSelector.setRightLabel(arrowRight);
        this.lapValueSelector.itemWidth = GameConfig.screenWidth * 0.1f;
        this.lapValueSelector.setStyle(Color2.WHITE);
        
        this.modeSelector.setLabel(0, "Normal");
        this.modeSelector.setLabel(1, "Iso");
        
        // Each cup name is set with its index as a default label, for example "2" for
        // controllers[2].
        for (int i = 0; i < 4; ++i) {
            this.trackSelector.setLabelWithDefault(i, this.app.controllers[i].name, "" + i);
        }
        
        for (int i = 0; i < this.app.controllers[0].tracks.length; ++i) {
            this.carSelector.setLabelWithDefault(i, this.app.controllers[0].tracks[i].trackName, "" + i);
        }
        
        // Lap entries show i + 1, so index 0 means 1 lap and index 9 means 10 laps. The next four
        // loops fill the other numeric selectors the same way.
        for (int i = 0; i < 10; ++i) {
            this.lapSelector.setLabel(i, "" + (i + 1));
        }
        
        for (int i = 0; i < 10; ++i) {
            this.cupSelector.setLabel(i, "" + (i + 1));
        }
        
        for (int i = 0; i < 10; ++i) {
            this.modeValueSelector.setLabel(i, "" + (i + 1));
        }
        
        for (int i = 0; i < 10; ++i) {
            this.trackValueSelector.setLabel(i, "" + (i + 1));
        }
        
        for (int i = 0; i < 10; ++i) {
            this.lapValueSelector.setLabel(i, "" + (i + 1));
        }
        
        // The backdrop is the only widget in the layer-0 stage. Everything else goes into the
        // overlay stage, with the loading panel and its text added last.
        mainGroup.addWidget(this.backdrop);
        overlayGroup.addWidget(frameSprite);
        this.overlayGroup.addWidget(this.controlPanel);
        this.overlayGroup.addWidget(this.lanGameLabel);
        this.overlayGroup.addWidget(this.nameLabel);
        
        this.overlayGroup.addWidget(this.modeSelector);
        this.overlayGroup.addWidget(this.trackSelector);
        this.overlayGroup.addWidget(this.carSelector);
        this.overlayGroup.addWidget(this.lapSelector);
        this.overlayGroup.addWidget(this.cupSelector);
        
        this.overlayGroup.addWidget(this.modeValueSelector);
        this.overlayGroup.addWidget(this.trackValueSelector);
        this.overlayGroup.addWidget(this.lapValueSelector);
        
        this.overlayGroup.addWidget(this.modeLabel);
        this.overlayGroup.addWidget(this.cupLabel);
        this.overlayGroup.addWidget(this.trackLabel);
        this.overlayGroup.addWidget(this.lapsLabel);
        
        this.overlayGroup.addWidget(this.modeValueLabel);
        this.overlayGroup.addWidget(this.cupValueLabel);
        this.overlayGroup.addWidget(this.trackValueLabel);
        this.overlayGroup.addWidget(this.lapsValueLabel);
        
        this.overlayGroup.addWidget(this.playersLabel);
        this.overlayGroup.addWidget(this.slot1Label);
        this.overlayGroup.addWidget(this.slot2Label);
        this.overlayGroup.addWidget(this.slot3Label);
        this.overlayGroup.addWidget(this.slot4Label);
        
        this.overlayGroup.addWidget(this.backButton);
        this.overlayGroup.addWidget(this.acceptButton);
        this.overlayGroup.addWidget(this.carButton);
        this.overlayGroup.addWidget(this.configButton);
        this.overlayGroup.addWidget(this.joinButton);
        this.overlayGroup.addWidget(this.hostButton);
        this.overlayGroup.addWidget(this.waitingButton);
        
        this.overlayGroup.addWidget(this.serverEntry1);
        this.overlayGroup.addWidget(this.serverEntry2);
        this.overlayGroup.addWidget(this.serverEntry3);
        
        this.overlayGroup.addWidget(this.searchingLabel);
        this.overlayGroup.addWidget(this.statusLabel);
        
        this.overlayGroup.addWidget(this.loadingPanel);
        this.overlayGroup.addWidget(this.loadingLabel);
        
        // All ten buttons take their image from bts.png. onResume later gives them the UV bands
        // that cut their states out of it.
        this.backButton.click(buttonTexture);
        this.acceptButton.click(buttonTexture);
        this.carButton.click(buttonTexture);
        this.configButton.click(buttonTexture);
        this.joinButton.click(buttonTexture);
        this.hostButton.click(buttonTexture);
        this.waitingButton.click(buttonTexture);
        this.serverEntry1.click(buttonTexture);
        this.serverEntry2.click(buttonTexture);
        this.serverEntry3.click(buttonTexture);
        
        this.backButton.addListener(this);
        this.acceptButton.addListener(this);
        this.carButton.addListener(this);
        this.configButton.addListener(this);
        this.joinButton.addListener(this);
        this.hostButton.addListener(this);
        this.waitingButton.addListener(this);
        this.serverEntry1.addListener(this);
        this.serverEntry2.addListener(this);
        this.serverEntry3.addListener(this);

        // Layer indices 0 and 1 match the stage order: backdrop first, overlay second.
        addListener(0, mainGroup);
        addListener(1, overlayGroup);
        
        update();
        markDirty();
    }

    /**
     * Refreshes the player name, level text and button UV bands, and reloads the three background
     * textures. A failed reload is ignored and keeps the previous bounds.
     */
    @Override
    public final void onResume()
    {
        this.nameLabel.setText(this.app.label);
        this.levelLabel.setText("Lvl " + 0);
        
        // Argument order is normal, pressed, focus, disabled.
        this.backButton.setBuffers(uvsNormal, uvsPressed, uvsFocus, uvsDisabled);
        this.acceptButton.setBuffers(uvsNormal, uvsPressed, uvsFocus, uvsDisabled);
        this.carButton.setBuffers(uvsNormal, uvsPressed, uvsFocus, uvsDisabled);
        this.configButton.setBuffers(uvsNormal, uvsPressed, uvsFocus, uvsDisabled);
        this.joinButton.setBuffers(uvsNormal, uvsPressed, uvsFocus, uvsDisabled);
        this.hostButton.setBuffers(uvsNormal, uvsPressed, uvsFocus, uvsDisabled);
        this.waitingButton.setBuffers(uvsNormal, uvsPressed, uvsFocus, uvsDisabled);
        this.serverEntry1.setBuffers(uvsNormal, uvsPressed, uvsFocus, uvsDisabled);
        this.serverEntry2.setBuffers(uvsNormal, uvsPressed, uvsFocus, uvsDisabled);
        this.serverEntry3.setBuffers(uvsNormal, uvsPressed, uvsFocus, uvsDisabled);
        
        try {
            this.backdrop.bounds = ResourceCache.getTexture("back.jpg");
            this.frameSprite.bounds = ResourceCache.getTexture("frame.jpg");
            this.controlPanel.bounds = ResourceCache.getTexture("cpanel.png");
        }
        catch (Exception ex) {
        }
        
        this.markDirty();
    }
    
    /**
     * Stops and closes the shared multicast socket, if one was created, and then releases the ten
     * buttons.
     */
    @Override
    public final void onDestroy()
    {
        // lanSocket is null when construction threw before it was assigned, so the check avoids a
        // NullPointerException.
        if (lanSocket != null) {
            lanSocket.stop();
            lanSocket.close();
        }
        
        this.backButton.release();
        this.acceptButton.release();
        this.carButton.release();
        this.configButton.release();
        this.joinButton.release();
        this.hostButton.release();
        this.waitingButton.release();
        this.serverEntry1.release();
        this.serverEntry2.release();
        this.serverEntry3.release();
    }

}
