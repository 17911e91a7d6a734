package net.po.pequenosvelozesttr.race;

import android.view.KeyEvent;
import java.net.InetAddress;

import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.Ticker;
import net.po.pequenosvelozesttr.model.tracks.PlayerSave;
import net.po.pequenosvelozesttr.Car;

/**
 * Race screen that handles incoming packets, lays out the HUD from the screen size and clears held
 * inputs on key release. Positions are fractions of GameConfig.screenWidth and screenHeight, so
 * values such as 1.15f of the width place a node past the right edge.
 */
public final class RaceScreen extends net.po.enceladus.core.Screen implements net.po.enceladus.c.choice.WidgetListener, net.po.enceladus.core.callback.SoundControl {
	private Car raceState;
	private float actionA;
	private float brake;
	public static net.po.enceladus.core.transport.Server controlSettings;
	private static byte PACKET_TAG = 1;
	private static byte PACKET_KIND_ACK = 2;
	/**
	 * Every accepted packet carries this value in byte 1. Packets with any other byte 1 are
	 * dropped by both handlers.
	 */
	private static byte PACKET_MARKER = 58;
	/**
	 * Sized from creditLines.length when the class loads. onDispose reads indices 0 to 5, so
	 * creditLines needs at least six entries.
	 */
	private static String[] creditTexts = new String[creditLines.length];	
	private float steerRightMinX;
	private float steerRightMaxX;
	private float steerRightMinY;
	private float steerRightMaxY;
	private float horizontalInput;
	private float leftInput;
	private float rightInput;
	private float panelLeft;
	private float panelRight;
	private float panelTop;
	private float panelBottom;
	private float brakeLeft;
	private float brakeRight;
	private float brakeTop;
	private float brakeBottom;
	private float hornLeft;
	private float hornRight;
	private float hornTop;
	private float hornBottom;

	protected static PlayerSave packetCodec = new PlayerSave();
	private float speedFactor;
	private float speedStep;
	public static boolean isPaused = false;
	public static boolean isPaused2 = false;
	public static String playerName;
	private float nitroRight;
	private float lapProgress;
	private float nitroTop;
	private float itemLeft;
	private float itemRight;
	private float itemTop;
	private float itemBottom;
	private float nitroLeft;
	private float nitroBottom;

	private boolean hasLabels;
	private byte cameraMode;
	private int currentLevel = 0;
	/**
	 * Decides which handler acts. When true only onPacket does anything. When false only
	 * onDatagram does.
	 */
	private static boolean fastStart = false;
	private Node[] labelSprites = { new Node(), new Node(), new Node(), new Node(), new Node(), new Node(), new Node(), };
	private Ticker hudLeftBar;
	private Ticker bestLapDisplay;
	private net.po.enceladus.scene.ParticleNode cameraPanel;
	private Node accelIndicator;
	private Node boardA;
	private Node boardB;
	private Node buttonSteer;
	private Node buttonNitro;
	private Node buttonItem;
	private Node brakeButton;
	private Node buttonHorn;
	private net.po.enceladus.scene.TextNode pageLeftBtn;
	private net.po.enceladus.scene.TextNode cupStandingsLabel;
	private net.po.enceladus.scene.TextNode centerBtn;
	private net.po.enceladus.scene.TextNode carLabel1;
	private net.po.enceladus.scene.TextNode boostText;
	private net.po.enceladus.scene.TextNode ammoText;
	private net.po.enceladus.scene.TextNode carLabel4;
	private net.po.enceladus.scene.TextNode carLabel5;
	private net.po.enceladus.scene.TextNode carLabel6;
	private net.po.enceladus.scene.TextNode bandA1;
	private net.po.enceladus.scene.TextNode bandA2;
	private net.po.enceladus.scene.TextNode bandA3;
	private net.po.enceladus.scene.TextNode bandA4;
	private net.po.enceladus.scene.TextNode bandA5;
	private net.po.enceladus.scene.TextNode bandA6;
	private Ticker bandB1;
	private Ticker bandB2;
	private Ticker bandB3;
	private Ticker bandB4;
	private Ticker bandB5;
	private Ticker bandB6;
	private net.po.enceladus.scene.ParticleNode bandC1;
	private net.po.enceladus.scene.ParticleNode bandC2;
	private net.po.enceladus.scene.ParticleNode bandC3;
	private net.po.enceladus.scene.ParticleNode bandC4;
	private net.po.enceladus.scene.ParticleNode bandC5;
	private net.po.enceladus.scene.ParticleNode bandC6;
	private net.po.enceladus.c.choice.ChoiceWidget backdropA;
	private net.po.enceladus.c.choice.ChoiceWidget uploadDialog;
	private net.po.enceladus.c.choice.ChoiceWidget backdropC;
	private net.po.enceladus.scene.TextNode finishOverlay;
	private net.po.enceladus.c.choice.Quad finishLabel;

	private Node countdown1;
	private Node countdown2;
	private Node bottomBar;
	private Node bandLayerA;
	private Node bandLayerB;
	private Node bandLayerC;
	private Node bandLayerD;
	private Node bandLayerE;

	private Node countdownGo;
	private Node arrowSprite;
	private net.po.enceladus.scene.TextNode hudSpeedIcon;
	private net.po.enceladus.scene.TextNode hudLapIcon;
	private net.po.enceladus.scene.TextNode hudPositionIcon;
	private net.po.enceladus.scene.TextNode hudTimeIcon;
	private net.po.enceladus.scene.TextNode closeButton;
	/**
	 * One shared three-byte buffer, written only inside the synchronized onPacket. Writing it
	 * elsewhere could change bytes between the fill and the broadcast.
	 */
	private byte[] outBuffer = new byte[3];

	@Override
	public final synchronized void onDatagram(byte[] packet, InetAddress addr) {
		// Byte 1 is read before anything else, so every packet must have at least two bytes. Those
		// that reach a byte 2 check need three.
		if(packet[1] != PACKET_MARKER || fastStart) {
			return;
		}
		// A kind-0 packet whose byte 2 is 3 is the message onPacket broadcasts once all
		// connections are ready. Receiving it moves this side to cameraMode 3 as well.
		if(packet[0] == 0) {
			if(packet[2] == 3) {
				cameraMode = 3;
			}
		}
		if(packet[0] == PACKET_TAG && !fastStart) {
			// Failures while applying a full update are caught and printed, so a bad packet does
			// not escape the callback.
			try {
				applyRemoteFull(packet);
			} catch(Exception ex) {
				ex.printStackTrace();
				ex.printStackTrace();
				ex.printStackTrace();
			}
		}
		if(packet[0] == PACKET_KIND_ACK && fastStart) {
			applyRemoteSingle(packet);
		}
	}
	
	@Override
	public final synchronized void onPacket(byte[] packet, net.po.enceladus.core.transport.ServerConnection state) {
		// Runs on the side that owns controlSettings. The same lock as onDatagram keeps cameraMode
		// and outBuffer updates from interleaving.
		if(packet[1] != PACKET_MARKER || !fastStart) {
			return;
		}
		// Byte 2 equal to 2 marks this connection as state 2. When allConnected() then holds, the
		// 3-byte message {0, PACKET_MARKER, 3} goes to every client and the local cameraMode
		// switches too.
		if(packet[0] == 0) {
			if(packet[2] == 2) {
				state.state = 2;
				if(controlSettings.allConnected()) {
					outBuffer[0] = 0;
					outBuffer[1] = PACKET_MARKER;
					outBuffer[2] = 3;

					controlSettings.broadcast(outBuffer);
					cameraMode = 3;
				}
			}
		}
		// Same readiness handling as above, after the single update has been applied.
		if(packet[0] == PACKET_KIND_ACK && fastStart) {
			applyRemoteSingle(packet);
			if(packet[2] == 2) {
				state.state = 2;
				if(controlSettings.allConnected()) {
					outBuffer[0] = 0;
					outBuffer[1] = PACKET_MARKER;
					outBuffer[2] = 3;

					controlSettings.broadcast(outBuffer);
					cameraMode = 3;
				}
			}
		}
	}

	/**
	 * Converts difficulty into speed values and lays out every HUD node from the current screen
	 * size. Positions are fixed at call time, so a later change in screen size needs another call.
	 */
	@Override
	public final void onDispose() {
		// Map the difficulty level to a speed scale
		speedFactor = raceState.difficulty;
		// Difficulty 3, 2 and 1 map to 30, 50 and 80. Any other value maps to 100.
		if(speedFactor == 3) {
			speedFactor = 30;
		} else if(speedFactor == 2) {
			speedFactor = 50;
		} else if(speedFactor == 1) {
			speedFactor = 80;
		} else {
			speedFactor = 100;
		}
		
		finishOverlay.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.1f);
		finishOverlay.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.5f;
		finishOverlay.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.5f;
		finishOverlay.style = 2;
		
		finishLabel.width = net.po.enceladus.core.GameConfig.screenWidth;
		finishLabel.height = net.po.enceladus.core.GameConfig.screenHeight;
		finishLabel.widthScale = 0.6f;
		
		// speedStep must be taken before speedFactor is inverted on the next line. For difficulty
		// 2, speedStep = 50 * 0.07 = 3.5 and speedFactor becomes 1/50 = 0.02.
		speedStep = speedFactor * 0.07f;
		speedFactor = 1 / speedFactor;

		buttonHorn.widthScale = raceState.scale;
		brakeButton.widthScale = raceState.scale;
		buttonNitro.widthScale = raceState.scale;
		buttonItem.widthScale = raceState.scale;
		boardB.widthScale = raceState.scale;
		boardA.widthScale = raceState.scale;
		buttonSteer.widthScale = raceState.scale;
		int slot = raceState.trackIndex;
		boolean advancedPad = raceState.modeFlag == 1;
		// layoutKind 2 and 3 share the first layout variant. Every other kind uses the second.
		if(raceState.layoutKind == 2 || raceState.layoutKind == 3) {
			Car.layoutCar(slot, 2, true, advancedPad, boardB, boardA, buttonHorn, brakeButton, buttonItem, buttonNitro, 0);
		} else {
			Car.layoutCar(slot, 1, false, advancedPad, boardB, boardA, buttonHorn, brakeButton, buttonItem, buttonNitro, 0);
		}
		
		
		// The steering zone starts at x = 0 if boardA lies in the left half, otherwise at
		// mid-screen. Its right edge is replaced further down.
		steerRightMinX = boardA.posX;
		if(steerRightMinX < net.po.enceladus.core.GameConfig.screenWidth * 0.5f) {
			steerRightMinX = 0;
		} else {
			steerRightMinX = net.po.enceladus.core.GameConfig.screenWidth * 0.5f;
		}
		steerRightMaxX = steerRightMinX + boardA.width;
		
		steerRightMinY = boardA.posY;
		steerRightMaxY = steerRightMinY + boardA.height;
		float steerMidX = (steerRightMinX + steerRightMaxX) * 0.5f;
		
		panelLeft = boardB.posX;
		panelRight  = panelLeft + boardB.width;
		panelTop = boardB.posY;
		panelBottom = panelTop + boardB.height;		
		// Must run before panelRight is widened below, because it uses boardB's own right edge.
		// The panel's left edge becomes the midpoint between the steering zone centre and boardB's
		// centre. Example with width 1000: boardA at 100 and 200 wide gives a steering centre of
		// 100. boardB at 250 and 200 wide gives a centre of 350. panelLeft is then (100 + 350) / 2
		// = 225.
		panelLeft = (steerMidX + (panelLeft + panelRight) * 0.5f) * 0.5f;
		// The panel extends to the edge of the half boardB ends in: mid-screen if it ends left of
		// the middle, otherwise the full width. In the example, 450 < 500 gives panelRight = 500.
		if(panelRight < net.po.enceladus.core.GameConfig.screenWidth * 0.5f) {
			panelRight = net.po.enceladus.core.GameConfig.screenWidth * 0.5f;
		} else {
			panelRight = net.po.enceladus.core.GameConfig.screenWidth;
		}
		// The steering zone ends exactly where the panel begins, so the two touch areas share one
		// boundary with no gap or overlap.
		steerRightMaxX = panelLeft;
		
		brakeLeft = brakeButton.posX;
		brakeRight = brakeLeft + brakeButton.width;
		brakeTop = brakeButton.posY;
		brakeBottom = brakeTop + brakeButton.height;
		
		hornLeft = buttonHorn.posX;
		hornRight = hornLeft + buttonHorn.width;
		hornTop = buttonHorn.posY;
		hornBottom = hornTop + buttonHorn.height;
		
		itemLeft = buttonItem.posX;
		itemRight = itemLeft + buttonItem.width;
		itemTop = buttonItem.posY;
		itemBottom = itemTop + buttonItem.height;
		
		nitroLeft = buttonNitro.posX;
		nitroRight = nitroLeft + buttonNitro.width;
		nitroTop = buttonNitro.posY;
		nitroBottom = nitroTop + buttonNitro.height;

		// Square steer button, a quarter of the screen height on each side. Layout 3 centres it at
		// a quarter of the width, all others at mid-width. posY depends on boardB.height, so this
		// must follow the layoutCar call.
		if(raceState.layoutKind == 3) {
			buttonSteer.width = net.po.enceladus.core.GameConfig.screenHeight * 0.25f;
			buttonSteer.height = net.po.enceladus.core.GameConfig.screenHeight * 0.25f;
			buttonSteer.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.25f - (buttonSteer.width * 0.5f);
			buttonSteer.posY = net.po.enceladus.core.GameConfig.screenHeight - (boardB.height * 1.5f);
		} else {
				buttonSteer.width = net.po.enceladus.core.GameConfig.screenHeight * 0.25f;
				buttonSteer.height = net.po.enceladus.core.GameConfig.screenHeight * 0.25f;
			buttonSteer.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.5f - (buttonSteer.width * 0.5f);
			buttonSteer.posY = net.po.enceladus.core.GameConfig.screenHeight - (boardB.height * 1.5f);
		}

		backdropA.width = net.po.enceladus.core.GameConfig.screenWidth;
		backdropA.height = net.po.enceladus.core.GameConfig.screenHeight;
		
		uploadDialog.width = net.po.enceladus.core.GameConfig.screenWidth;
		uploadDialog.height = net.po.enceladus.core.GameConfig.screenHeight;
		backdropC.width = net.po.enceladus.core.GameConfig.screenWidth;
		backdropC.height = net.po.enceladus.core.GameConfig.screenHeight;
		
		lapProgress = net.po.enceladus.core.GameConfig.screenWidth * 0.05f;
		// Starting positions to the right of the visible area.
		carLabel1.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		carLabel4.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		boostText.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		ammoText.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		carLabel5.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		carLabel6.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		bandB1.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.65f;
		bandB2.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.65f;
		bandB3.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.65f;
		bandB4.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.65f;
		bandB5.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.65f;
		bandB6.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.65f;
		bandA1.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		bandA2.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		bandA3.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		bandA4.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		bandA5.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		bandA6.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		bandC1.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.75f;
		bandC2.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.75f;
		bandC3.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.75f;
		bandC4.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.75f;
		bandC5.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.75f;
		bandC6.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.75f;
		
		bandC1.style = 2;
		bandC2.style = 2;
		bandC3.style = 2;
		bandC4.style = 2;
		bandC5.style = 2;
		bandC6.style = 2;
		
		pageLeftBtn.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		cupStandingsLabel.posX = net.po.enceladus.core.GameConfig.screenWidth * 1.15f;
		
		pageLeftBtn.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f; 
		cupStandingsLabel.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f; 
		pageLeftBtn.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.12f);
		cupStandingsLabel.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.12f);
		
		centerBtn.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.5f;
		centerBtn.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.15f;
		centerBtn.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.1f);
		centerBtn.style = 2;
		
		// The six labels move on screen horizontally but stack below the bottom edge, one every
		// 0.2 screen heights. The six credit texts fill them, and currentLevel records that six
		// lines were set.
		if(hasLabels) {
			carLabel1.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.15f;
			carLabel4.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.15f;
			boostText.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.15f;
			ammoText.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.15f;
			carLabel5.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.15f;
			carLabel6.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.15f;		
			
			carLabel1.posY = net.po.enceladus.core.GameConfig.screenHeight * 1f;
			boostText.posY = net.po.enceladus.core.GameConfig.screenHeight * 1.2f;
			ammoText.posY = net.po.enceladus.core.GameConfig.screenHeight * 1.4f;
			carLabel4.posY = net.po.enceladus.core.GameConfig.screenHeight * 1.6f;
			carLabel5.posY = net.po.enceladus.core.GameConfig.screenHeight * 1.8f;
			carLabel6.posY = net.po.enceladus.core.GameConfig.screenHeight * 2f;
			
			carLabel1.setText(creditTexts[0]);
			boostText.setText(creditTexts[1]);
			ammoText.setText(creditTexts[2]);
			carLabel4.setText(creditTexts[3]);
			carLabel5.setText(creditTexts[4]);
			carLabel6.setText(creditTexts[5]);
			
			carLabel1.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.07f);
			boostText.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.07f);
			ammoText.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.07f);
			carLabel4.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.07f);
			carLabel5.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.07f);
			carLabel6.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.07f);
			
			currentLevel = 6;
			
		} else {
			// Six rows from 0.16 to 0.86 of the height, 0.14 apart. The three band columns below
			// use the same rows, so each band lines up with its label.
			carLabel1.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.16f;
			boostText.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.30f;
			ammoText.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.44f;
			carLabel4.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.58f;
			carLabel5.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.72f;
			carLabel6.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.86f;
			carLabel1.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
			boostText.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
			ammoText.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
			carLabel4.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
			carLabel5.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
			carLabel6.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		}
		
		bandB1.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.16f;
		bandB2.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.30f;
		bandB3.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.44f;
		bandB4.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.58f;
		bandB5.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.72f;
		bandB6.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.86f;
		
		bandA1.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.16f;
		bandA2.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.30f;
		bandA3.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.44f;
		bandA4.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.58f;
		bandA5.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.72f;
		bandA6.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.86f;
		
		bandC1.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.16f;
		bandC2.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.30f;
		bandC3.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.44f;
		bandC4.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.58f;
		bandC5.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.72f;
		bandC6.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.86f;
		
		bandB1.setValue(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandB2.setValue(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandB3.setValue(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandB4.setValue(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandB5.setValue(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandB6.setValue(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		
		bandA1.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandA2.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandA3.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandA4.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandA5.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandA6.setFontSize(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		
		bandC1.setLifetime(net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandC2.setLifetime (net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandC3.setLifetime (net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandC4.setLifetime (net.po.enceladus.core.GameConfig.screenHeight * 0.09f);
		bandC5.setLifetime (net.po.enceladus.core.GameConfig.screenHeight * 0.09f);		
		bandC6.setLifetime (net.po.enceladus.core.GameConfig.screenHeight * 0.09f);		
				
		// countdown1, countdown2 and bottomBar are squares 0.1 of the width on a side, centred at
		// 0.4, 0.5 and 0.6 of the width. The 0.05 subtracted is half their size.
		countdown1.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.4f - net.po.enceladus.core.GameConfig.screenWidth * 0.05f;
		countdown1.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.3f;
		countdown1.setSize(net.po.enceladus.core.GameConfig.screenWidth * 0.1f, net.po.enceladus.core.GameConfig.screenWidth * 0.1f);
		countdown2.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.5f - net.po.enceladus.core.GameConfig.screenWidth * 0.05f;
		countdown2.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.3f;
		countdown2.setSize(net.po.enceladus.core.GameConfig.screenWidth * 0.1f, net.po.enceladus.core.GameConfig.screenWidth * 0.1f);
		bottomBar.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.6f - net.po.enceladus.core.GameConfig.screenWidth * 0.05f;
		bottomBar.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.3f;
		bottomBar.setSize(net.po.enceladus.core.GameConfig.screenWidth * 0.1f, net.po.enceladus.core.GameConfig.screenWidth * 0.1f);
		// Centred horizontally: half its 0.5-width size is subtracted from mid-screen.
		countdownGo.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.5f - net.po.enceladus.core.GameConfig.screenWidth * 0.25f;
		countdownGo.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.2f;
		countdownGo.setSize(net.po.enceladus.core.GameConfig.screenWidth * 0.5f, net.po.enceladus.core.GameConfig.screenWidth * 0.25f);
		arrowSprite.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.47f;
		arrowSprite.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.1f; 
		arrowSprite.setSize(net.po.enceladus.core.GameConfig.screenWidth * 0.06f, net.po.enceladus.core.GameConfig.screenWidth * 0.06f);

		// Top HUD metrics. With a 1280x720 screen, labelRowHeight = 64.8, slotDelta = 324 and
		// edgeInset = 40.96. The right-hand boxes then start at 1280 - 364.96 = 915.04.
		float labelRowHeight = net.po.enceladus.core.GameConfig.screenHeight * 0.09f;
		float columnPadding = net.po.enceladus.core.GameConfig.screenWidth * 0.06f;
		float edgeInset = net.po.enceladus.core.GameConfig.screenWidth * 0.032f;
		float yInset = net.po.enceladus.core.GameConfig.screenWidth * 0.064f;
		float slotDelta = 5 *  labelRowHeight; 
		bandLayerC.posX = net.po.enceladus.core.GameConfig.screenWidth  - (slotDelta + edgeInset);
		bandLayerC.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f;
		bandLayerC.width = slotDelta;
		bandLayerC.height = labelRowHeight;
		
		bandLayerA.posX = edgeInset;
		bandLayerA.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f;
		bandLayerA.width = slotDelta;
		bandLayerA.height = labelRowHeight;
		
		bandLayerB.posX = edgeInset;
		// The second row sits 1.7 row heights below the first.
		bandLayerB.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01F + labelRowHeight * 1.7f;
		bandLayerB.width = slotDelta;
		bandLayerB.height = labelRowHeight;
		
		
		bandLayerD.posX = net.po.enceladus.core.GameConfig.screenWidth  - (slotDelta + edgeInset);
		bandLayerD.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f + labelRowHeight * 1.7f;
		bandLayerD.width = slotDelta;
		bandLayerD.height = labelRowHeight;
		
		// Uses the same rectangle as bandLayerD.
		bandLayerE.posX = net.po.enceladus.core.GameConfig.screenWidth  - (slotDelta + edgeInset);
		bandLayerE.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f + labelRowHeight * 1.7f;
		bandLayerE.width = slotDelta;
		bandLayerE.height = labelRowHeight;
		
		hudLeftBar.posX = net.po.enceladus.core.GameConfig.screenWidth - (slotDelta + edgeInset * 1.1f);
		hudLeftBar.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.03f + labelRowHeight * 0.4f;
		hudLeftBar.setValue(labelRowHeight * 0.7f);
		
		bestLapDisplay.posX = net.po.enceladus.core.GameConfig.screenWidth - (slotDelta + edgeInset * 1.1f);
		bestLapDisplay.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.03f + labelRowHeight * 2.1f;
		bestLapDisplay.setValue(labelRowHeight * 0.7f);
		
		cameraPanel.posX = columnPadding  + yInset;
		cameraPanel.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.03f + labelRowHeight * 0.2f;
		cameraPanel.setLifetime (labelRowHeight);
		
		hudTimeIcon.posX = columnPadding * 1.7f + yInset;
		hudTimeIcon.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.03f + labelRowHeight * 0.45f;
		hudTimeIcon.setFontSize(labelRowHeight * 0.7f);
		
		
		hudSpeedIcon.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.785f;
		hudSpeedIcon.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f + labelRowHeight * 2.1f;
		hudSpeedIcon.setFontSize(labelRowHeight * 0.7f);
		hudLapIcon.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.860f;
		hudLapIcon.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f + labelRowHeight * 2.1f;
		hudLapIcon.setFontSize(labelRowHeight * 0.7f);
		hudPositionIcon.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.935f;
		hudPositionIcon.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f + labelRowHeight * 2.1f;
		hudPositionIcon.setFontSize(labelRowHeight * 0.7f);

		// Lay the label sprites out in a row
		for(int i = 0; i < labelSprites.length; i++) {
			Node sprite = labelSprites[i];
			sprite.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.75f + i * (net.po.enceladus.core.GameConfig.screenWidth * 0.026f);
			sprite.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.01f + 2.9f * labelRowHeight;
			sprite.setSize(net.po.enceladus.core.GameConfig.screenWidth * 0.025f, net.po.enceladus.core.GameConfig.screenHeight * 0.04f);
		}
		
		closeButton.posX = net.po.enceladus.core.GameConfig.screenWidth * 0.5f;
		closeButton.posY = net.po.enceladus.core.GameConfig.screenHeight * 0.03f;
		closeButton.setFontSize(labelRowHeight * 0.9f);
		closeButton.setBold();
		
		accelIndicator.posX = columnPadding + yInset;
		accelIndicator.posY = labelRowHeight * 1.8f + net.po.enceladus.core.GameConfig.screenHeight * 0.01f;
		accelIndicator.width = net.po.enceladus.core.GameConfig.screenWidth * 0.15f;
		accelIndicator.height = net.po.enceladus.core.GameConfig.screenWidth * 0.12f;
	}

	/**
	 * Handles only key releases. Releasing either direction clears horizontalInput together with
	 * that side's own input.
	 */
	@Override
	public final void onKeyUnhandled(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if(event.getAction() == KeyEvent.ACTION_UP) {
			if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				horizontalInput = 0;
				rightInput = 0;
			} else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				horizontalInput = 0;
				leftInput = 0;
			} else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_BUTTON_X) {
				// Down and button X both control the brake, so releasing either clears it.
				brake = 0;
			} else if(keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				// Shift-left and D-pad centre both control actionA, so releasing either clears it.
				actionA = 0;
			}
		}
	}

	@Override
	public final void onExited(net.po.enceladus.c.choice.Widget widget) {
	}

}
