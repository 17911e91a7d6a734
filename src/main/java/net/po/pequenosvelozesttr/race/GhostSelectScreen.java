/*
 * Shows a ghost-selection menu for the current track, with the player's own lap time and up to
 * three online times, and on Accept fetches the chosen online ghost before moving to the "racing"
 * scene. onCreate builds the two stages, loads the button sprites and registers this object as
 * listener, and onResume binds background textures and button UV states. onDispose, which onPause
 * also runs, lays out every node from the screen size and resets the selection to the player's own
 * ghost. play fills the online labels from a server text reply, and onEntered reacts to Back and
 * Accept. onShow then waits while the loading overlay is visible before downloading; the result
 * goes to RaceScreen's static packetCodec, where null means the player's own ghost or a failed
 * download.
 */
package net.po.pequenosvelozesttr.race;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.text.DecimalFormat;
import java.util.zip.GZIPInputStream;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.Screen;
import net.po.enceladus.core.callback.SoundControl;
import net.po.enceladus.exceptions.EnceladusRuntimeException;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.Quad;
import net.po.enceladus.scene.TextNode;
import net.po.enceladus.scene.Uploader;
import net.po.enceladus.c.choice.Stage;
import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.c.choice.Widget;
import net.po.enceladus.c.choice.WidgetListener;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.MainGame;
import net.po.pequenosvelozesttr.model.tracks.PlayerSave;

/**
 * Lets the player pick the ghost to race against: their own best lap
 * or one of the top three online ghosts.
 */
public final class GhostSelectScreen extends Screen implements WidgetListener, SoundControl {
	
	private Node background = new Node( null, 0, 0 );
	
	/**
	 * Pads each time component to at least two digits, so 5 seconds prints as "05".
	 */
	private DecimalFormat twoDigitFormat = new DecimalFormat( "00" );
	private TextNode infoText = new TextNode( "", 0, 0, (byte) 0 );
	private Node controlPanel = new Node();
	
	/**
	 * Texture coordinates for the button quad: six (u,v) pairs forming two triangles that sample
	 * the strip from v 0.75 to 1.0 of the button texture.
	 */
	private static float[] buttonUvsNormal = new float[]
            { 
               0.00f, 1.00f,
               1.00f, 1.00f,
               1.00f, 0.75f, 
               0.00f, 1.00f, 
               1.00f, 0.75f,               
               0.00f, 0.75f 
            };
	
    /**
     * Same strip as the normal state, so hovering does not change the button's look.
     */
    private static float[] buttonUvsHover = new float[]
            { 
               0.00f, 1.00f,
               1.00f, 1.00f,
               1.00f, 0.75f, 
               0.00f, 1.00f, 
               1.00f, 0.75f,               
               0.00f, 0.75f 
            };
    
    /**
     * Same strip as the normal state, so pressing does not change the button's look either.
     */
    private static float[] buttonUvsPressed = new float[]
            { 
               0.00f, 1.00f, 
               1.00f, 1.00f, 
               1.00f, 0.75f, 
               0.00f, 1.00f,  
               1.00f, 0.75f,              
               0.00f, 0.75f 
            };
    
    /**
     * Disabled buttons sample the next strip down, v 0.50 to 0.75, using the same two-triangle
     * vertex order.
     */
    private static float[] buttonUvsDisabled = new float[]
            { 
               0.00f, 0.75f,
               1.00f, 0.75f,
               1.00f, 0.50f,
               
               0.00f, 0.75f,
               1.00f, 0.50f,
               
               0.00f, 0.50f 
            };
    
	/**
	 * Counts onShow calls made while the loading overlay is visible; onPause sets it back to zero
	 * and onShow does the download once it exceeds 10.
	 */
	private int waitFrames = 0;
	/**
	 * Full-screen overlay whose batched flag doubles as the "Accept was pressed" signal that
	 * onShow checks.
	 */
	private Quad loadingBox = new Quad(1, 1);
	private TextNode loadingText = new TextNode( "Loading...\nPlease wait", 0, 0, (byte) 0 );	
	
	private TextLabel backButton = new TextLabel( "Back", 200, 30 );
	private TextLabel acceptButton = new TextLabel( "Accept", 200, 30 );	
	
	private TextNode titleText = new TextNode( "Ghost Selection", 0, 0, (byte) 0 );
	
	private Stage backLayer;
	private Stage frontLayer;
		
	private TextNode trackText = new TextNode( "Track", 0, 0, (byte) 0 );
	/**
	 * Container for the four ghost choices; its focused child is what onShow reads as the player's
	 * selection.
	 */
	private net.po.enceladus.c.choice.Screen ghostList = new net.po.enceladus.c.choice.Screen();
	
	private TextLabel onlineGhostsButton = new TextLabel( "Online Ghosts", 0, 0 );	
	private TextLabel yourGhostButton = new TextLabel( "Your Ghost", 0, 0 );	
	private TextLabel firstOnlineGhost = new TextLabel( "-", 0, 0 );
	private TextLabel secondOnlineGhost = new TextLabel( "-", 0, 0 );
	private TextLabel thirdOnlineGhost = new TextLabel( "-", 0, 0 );
	private Node frame = new Node();
	
	/**
	 * Settings taken from the scene manager in the constructor; onResume shows its label in
	 * infoText.
	 */
	private GameSettings game2;
	
	public GhostSelectScreen( SceneManager m ) {
		
		super( m );
		// The manager must be a MainGame, otherwise this cast throws and the screen cannot be
		// built.
		game2 = ( (MainGame)m ).getSettings();
	}

	private void openCarMenu() {

		game.setNextScene( "carMenu" );
	}	
	
	@Override
	public final void onPause() {
		
		// reset loading box
		waitFrames = 0;
		// Hiding both overlay nodes here means a screen that comes back after a pause does not
		// start a download by itself.
		loadingText.batched = false;
		loadingBox.batched = false;
		loadingBox.color = Color2.BLACK;
		
		// Re-runs the full layout, which also hides the online labels and moves focus back to the
		// player's own ghost.
		onDispose();
	}
	
	@Override
	public final void setVolume(float v) {
	}

	@Override
	public final void onKey(KeyEvent e) {
		
		if ( e.getKeyCode() == KeyEvent.KEYCODE_BACK )
			openCarMenu();
	}

	@Override
	public final void onTouch(MotionEvent e) {
	}
	
	@Override
	public final void play(String postResult, int length) {
		
		System.out.println( length + " " + postResult );
		
		try {
			
			if ( postResult == null ) return;
			
			postResult = postResult.trim();
			if ( postResult == null ) return;
			// A reply without the trailing "ok" is ignored entirely, so the labels keep whatever
			// they showed before.
			if ( !postResult.endsWith( "ok" ) ) return;
					
			String[] lines = postResult.split( "<BR>" );
			
			int i = 0;
			for ( String line2 : lines ) {
			
				// The terminating "ok" line has no columns, so parsing stops here instead of
				// indexing cols[2].
				if ( "ok".equals( line2) ) break;
				
				String[] cols = line2.split("::");
				
				long time = Long.parseLong(cols[2]);
				
				// Splits milliseconds into minutes, seconds and hundredths: 83456 gives 1 minute
				// with 23456 left, then 23 seconds with 456 left, then 45 hundredths.
				long minutes = time / 60000; time -= minutes * 60000;
				long seconds = time / 1000; time -= seconds * 1000;
				long dec = time / 10;
				
				String minutes2 = twoDigitFormat.format( minutes );
		    	String seconds2 = twoDigitFormat.format( seconds );
		    	String time2 = twoDigitFormat.format( dec );
		    	
		    	if ( i == 0 ) {
		    		
		    		firstOnlineGhost.setText( "1. " + cols[1] + "\n    " + minutes2 + ":" + seconds2 + ":" + time2 );
		    		// Making the label batched is what shows it, since onDispose hid all three
		    		// online labels.
		    		firstOnlineGhost.setBatched( true );
		    	}
		    	
		    	if ( i == 1 ) {
		    		
		    		secondOnlineGhost.setText( "2. " + cols[1] + "\n    " + minutes2 + ":" + seconds2 + ":" + time2 );
		    		secondOnlineGhost.setBatched( true );
		    	}
		    	
		    	if ( i == 2 ) {
		    		
		    		thirdOnlineGhost.setText( "3. " + cols[1] + "\n    " + minutes2 + ":" + seconds2 + ":" + time2 );
		    		thirdOnlineGhost.setBatched( true );
		    	}
		    	
		    	i++;
			}				
			
			// A malformed line throws before this point, and the catch below drops the error, so
			// labels filled before that line stay as they are.
			onlineGhostsButton.batched = false;			
			
		} catch ( Exception e ) {	
		}		
	}	

	@Override
	public final void onEntered(Widget source) {
		
		if ( source == backButton )
			openCarMenu();

		// Accept only shows the overlay; the actual load happens later in onShow, so the overlay
		// is visible for several calls before the blocking network request starts.
		if ( source == acceptButton ) {
		
			// show loading
			loadingText.batched = true;
			loadingBox.batched = true;
		}
	}
	
	@Override
	public final void onDispose() {

		{
			background.setSize( GameConfig.screenWidth, GameConfig.screenHeight );
			background.posX = 0;
			background.posY = 0;	
		}
		
		controlPanel.setSize( GameConfig.screenWidth * 0.36f, GameConfig.screenHeight * 0.45f );
		controlPanel.posX = GameConfig.screenWidth * 0.7f;
		// Starts at negative y by half the panel's height, so only part of the panel falls inside
		// the screen.
		controlPanel.posY = -GameConfig.screenHeight * (0.45f/2);
		
		infoText.setFontSize(GameConfig.screenHeight * 0.08f);
		infoText.posX = GameConfig.screenWidth * 0.85f;
		infoText.posY = GameConfig.screenHeight * 0.1f;
		infoText.style = 2;
		
		onlineGhostsButton.batched = false;

		// Focus returns to the player's own ghost on every layout pass, so Accept without another
		// choice races that ghost.
		ghostList.focusChild(yourGhostButton);
		yourGhostButton.batched = true;
		
		firstOnlineGhost.batched = false;
		secondOnlineGhost.batched = false;
		thirdOnlineGhost.batched = false;
				
		titleText.setFontSize(GameConfig.screenHeight * 0.12f);
		titleText.posX = GameConfig.screenWidth * 0.5f;
		titleText.posY = 0 + (titleText.getFontSize());
		titleText.style = 2;
		
		// Adds the "(Iso)" suffix only while RaceScreen.cupMode is set.
		titleText.setText( "Ghost Selection " + ( RaceScreen.cupMode ? "(Iso)" : "" ) );
		
		loadingText.setFontSize(GameConfig.screenHeight * 0.12f);
		loadingText.posX = GameConfig.screenWidth * 0.5f;
		loadingText.posY = GameConfig.screenHeight * 0.5f;
		loadingText.style = 2;
		
		loadingBox.width = GameConfig.screenWidth; 
		loadingBox.height = GameConfig.screenHeight;
		loadingBox.widthScale = 0.6f;
		
		// frame to contain the track and control panel
		
		float carYLogo = ( titleText.posY + (titleText.getFontSize()) );
		
		// Splits the remaining height into eight rows; on a 480-pixel screen that is (480 - 115.2)
		// / 8 = 45.6 pixels.
		final float space2 = ( (GameConfig.screenHeight - carYLogo) / 8);		
		
		frame.posX = 0;
		frame.posY = carYLogo - (GameConfig.screenHeight*0.05f);
		frame.width = GameConfig.screenWidth;
		frame.height = (GameConfig.screenHeight-(carYLogo)) + (GameConfig.screenHeight*0.05f);
		
		{
			trackText.posX = GameConfig.screenWidth * 0.05f;
			trackText.posY = carYLogo;
			trackText.height = 0.90f * space2;
			trackText.width =  GameConfig.screenWidth * 0.95f;
			trackText.setText( RaceScreen.lapRecord.trackName );
			trackText.setFontSize(GameConfig.screenHeight * 0.09f);			
		}		
		
		{
			onlineGhostsButton.posX = GameConfig.screenWidth * 0.5f;
			onlineGhostsButton.posY = carYLogo;
			onlineGhostsButton.height = GameConfig.screenHeight * 0.12f;
			onlineGhostsButton.width =  GameConfig.screenWidth * 0.40f;
			onlineGhostsButton.setFontSize(GameConfig.screenHeight * 0.07f);
		}
		
		{
			ghostList.posX = GameConfig.screenWidth * 0.1f;
			ghostList.posY = carYLogo + (space2*2);
			ghostList.width = GameConfig.screenWidth * 0.80f;
			ghostList.height = space2*4;
		}		
		
		{
			yourGhostButton.posX = GameConfig.screenWidth * 0.1f;
			// The four ghost choices form a two-by-two grid with rows at 1.3 and 2.6 row-heights,
			// each choice 1.3 rows tall, so the rows touch. Your ghost is top left, first online
			// bottom left, second top right and third bottom right.
			yourGhostButton.posY = carYLogo + (space2*1.3f);
			yourGhostButton.setSize( GameConfig.screenWidth * 0.30f, space2*1.3f );
			yourGhostButton.getTextObject().setBold();
			yourGhostButton.getTextObject().setFontSize(space2*0.60f);
		}		
		
		{
			firstOnlineGhost.posX = GameConfig.screenWidth * 0.1f;
			firstOnlineGhost.posY = carYLogo + (space2*2.6f);
			firstOnlineGhost.setSize( GameConfig.screenWidth * 0.30f, space2*1.3f );
			firstOnlineGhost.getTextObject().setBold();
			firstOnlineGhost.getTextObject().setFontSize(space2*0.6f);
		}		
		
		{
			secondOnlineGhost.posX = GameConfig.screenWidth * 0.6f;
			secondOnlineGhost.posY = carYLogo + (space2*1.3f);
			secondOnlineGhost.setSize( GameConfig.screenWidth * 0.30f, space2*1.3f );
			secondOnlineGhost.getTextObject().setBold();
			secondOnlineGhost.getTextObject().setFontSize(space2*0.6f);
		}		
		
		{
			thirdOnlineGhost.posX = GameConfig.screenWidth * 0.6f;
			thirdOnlineGhost.posY = carYLogo + (space2*2.6f);
			thirdOnlineGhost.setSize( GameConfig.screenWidth * 0.30f, space2*1.3f );
			thirdOnlineGhost.getTextObject().setBold();
			thirdOnlineGhost.getTextObject().setFontSize(space2*0.6f);
		}		
		
		// back button
		{
			backButton.posX = GameConfig.screenWidth * 0.02f;
			backButton.posY = GameConfig.screenHeight - (GameConfig.screenHeight * 0.15f);
			backButton.height = GameConfig.screenHeight * 0.12f;
			backButton.width = GameConfig.screenWidth * 0.3f;
			backButton.setFontSize(GameConfig.screenHeight * 0.07f);
		}	
		
		// accept button
		{
			acceptButton.posX = GameConfig.screenWidth * 0.68f;
			acceptButton.posY = GameConfig.screenHeight - (GameConfig.screenHeight * 0.15f);
			acceptButton.height = GameConfig.screenHeight * 0.12f;
			acceptButton.width = GameConfig.screenWidth * 0.3f;
			acceptButton.setFontSize(GameConfig.screenHeight * 0.07f);
		}		
		
		onlineGhostsButton.getTextObject().style = 2;
		backButton.getTextObject().style = 2;
		acceptButton.getTextObject().style = 2;			
		
		///////// Your ghost
		long millis = RaceScreen.lapRecord.totalTimeMs;
		
    	long minutes = millis / 60000;    	
    	millis -= minutes * 60000;    	
    	
    	long seconds = millis / 1000;
    	millis -= seconds * 1000;
    	
    	long dec = millis / 10;
    	
    	// A zero record shows dashes; any lap under 10 ms also rounds down to all zeros and shows
    	// dashes.
    	if ( minutes ==0 && seconds == 0 && dec == 0 ) {
    		
    		yourGhostButton.setText( "Your Ghost\n   --:--:--" );
    	} else {

	    	String minutes2 = twoDigitFormat.format( minutes );
	    	String seconds2 = twoDigitFormat.format( seconds );
	    	String time2 = twoDigitFormat.format( dec );	    	
	    	
	    	yourGhostButton.setText( "Your Ghost\n    " + minutes2 + ":" + seconds2 + ":" + time2 );
    	}
	}

	@Override
	public final void onExited(Widget source) {
		
		
	}

	@Override
	public final void onShow() {

		// Runs the load on the call after waitFrames passes 10: eleven calls with the overlay
		// visible only count up, and the twelfth does the work.
		if ( loadingBox.batched && waitFrames > 10 ) {
			
			// load the selected snapshot			
			RaceScreen.packetCodec = null;
			
			try {
				
				PlayerSave s = new PlayerSave();			
				
				Widget g = ghostList.getFocused();			
				
				if ( g == yourGhostButton ) {
					
					// Choosing your own ghost leaves packetCodec null, which is also what every
					// failure below ends with.
					RaceScreen.packetCodec = null;
					
				} else {					
					
					// The focused label picks the ranking position that is sent both in the
					// request body and as the "pos" query value.
					if ( g == firstOnlineGhost )
				       	s.sessionIndex = 0;	
				       
					if ( g == secondOnlineGhost )
					   	s.sessionIndex = 1;	
				       
					if ( g == thirdOnlineGhost )
						s.sessionIndex = 2;
					
				   	ByteArrayOutputStream dataStreamOutput = new ByteArrayOutputStream();
				       	
		   			final String servlet = "config2";
		   			final String key = "/Android/data/net.po.pequenosvelozes/files/";
		   			ResourceCache.loadSerialized( servlet, key, com.android.vending.licensing.b.class );
		   			
		   			// The request carries the track's ghost file and RaceScreen.points in the
		   			// serialized PlayerSave.
		   			s.cupName = RaceScreen.lapRecord.ghostFile;
		   			s.slotIndex = RaceScreen.points;
		   			
		   			ResourceCache.writeSerialized( dataStreamOutput, s );
		   			
			    	// The serialized save becomes the upload body for the score request.
			    	ByteArrayInputStream dataStream = new ByteArrayInputStream( dataStreamOutput.toByteArray() );

		    		String servlet2 = GameConfig.websiteUrl + "/tl_getscore.do?pos=" + s.sessionIndex;

		    		InputStream is2 = Uploader.uploadStream( servlet2, dataStream );
		    		
		    		if ( is2 != null ) try {
		    		// Only a response with bytes already available is read; otherwise packetCodec
		    		// stays null from the start of this method.
		    		if ( is2.available() > 0 ) {
		    			
						// The reply is a gzip stream holding one serialized PlayerSave, which
						// replaces the request object.
						GZIPInputStream zipIn = new GZIPInputStream( is2 );

						try {
							ObjectInputStream in = ResourceCache.openSavedObjects( zipIn, PlayerSave.class );
							s = (PlayerSave)in.readObject();
						} finally {
							// Closing the gzip wrapper and then is2 in the outer finally releases
							// the stream even when reading fails.
							zipIn.close();
						}
						
						RaceScreen.packetCodec = s;
		    		}			
		    		} finally {
		    			is2.close();
		    		}
				}			
		    	
			} catch ( Exception e ) {
				
				// Any failure while building, sending or reading drops the ghost and the race
				// still starts.
				RaceScreen.packetCodec = null;
			}
			
			// close screen		
			game.setNextScene( "racing" );
				
		} else if ( loadingBox.batched ) {
			waitFrames++;
		}
	}

	@Override
	protected final void onCreate() {
		
		// Layer 0 holds the background and layer 1 everything else, matching the indices given to
		// addListener at the end of this method.
		backLayer = new Stage(0); 
		frontLayer = new Stage(0);
		
		TextureSprite buttonSprite = null;
		
		try {			

		   	ResourceCache.getTexture( "right.png" );		
	    	ResourceCache.getTexture( "left.png" );		
			
	    	// The bts.png sprite is later passed to click() on Back, Accept and Online Ghosts.
	    	buttonSprite = ResourceCache.getTexture( "bts.png" );
	    	
	    	TextureSprite spriteT4 = ResourceCache.getTexture( "bt2.png" );
	    	TextureSprite spriteT5 = ResourceCache.getTexture( "bt2p.png" );
	    	
	    	// Each ghost choice uses bt2p.png and has bt2.png removed; a missing texture raises
	    	// IOException, which aborts screen creation below.
	    	yourGhostButton.setStyle( spriteT5 );
	    	yourGhostButton.removeStyle( spriteT4 );

	    	firstOnlineGhost.setStyle( spriteT5 );
	    	firstOnlineGhost.removeStyle( spriteT4 );

	    	secondOnlineGhost.setStyle( spriteT5 );
	    	secondOnlineGhost.removeStyle( spriteT4 );

	    	thirdOnlineGhost.setStyle( spriteT5 );
	    	thirdOnlineGhost.removeStyle( spriteT4 );

	   		// Only the ghost labels go into ghostList, so focus can move only among these four
	   		// choices.
	   		ghostList.addChild( yourGhostButton );
	   		ghostList.addChild( firstOnlineGhost );
	   		ghostList.addChild( secondOnlineGhost );
	   		ghostList.addChild( thirdOnlineGhost );
	    	
		} catch (IOException e) {
			
			e.printStackTrace();
			// Creation cannot go on without the sprites, so the IOException is rethrown as an
			// unchecked engine exception.
			throw new EnceladusRuntimeException( e );
		}
		
    	backLayer.addWidget( background );
    	
    	frontLayer.addWidget( frame );
    	
    	frontLayer.addWidget( controlPanel );
    	
    	frontLayer.addWidget( titleText );

    	{
        	frontLayer.addWidget( infoText );
        	
			{
	        	frontLayer.addWidget( trackText );
	        	
	        	frontLayer.addWidget( ghostList );
	        	
	        	frontLayer.addWidget( firstOnlineGhost );
	        	frontLayer.addWidget( secondOnlineGhost );
	        	frontLayer.addWidget( thirdOnlineGhost );
			}	
			
        	frontLayer.addWidget( backButton );
        	frontLayer.addWidget( acceptButton );
        	
        	// The overlay box and its text are added after all other front widgets and stay hidden
        	// until Accept sets them batched.
        	frontLayer.addWidget( loadingBox );
        	frontLayer.addWidget( loadingText );	        	
    	}
    	
    	backButton.click( buttonSprite );
    	acceptButton.click( buttonSprite );
    	onlineGhostsButton.click( buttonSprite );    	
    	
    	// All seven interactive widgets report to this screen, but onEntered acts only on Back and
    	// Accept.
    	backButton.addListener( this );
    	acceptButton.addListener( this );
    	onlineGhostsButton.addListener( this );
    	
    	yourGhostButton.addListener( this );
    	firstOnlineGhost.addListener( this );
    	secondOnlineGhost.addListener( this );
    	thirdOnlineGhost.addListener( this );
    	
    	addListener( 0, backLayer );    	
    	addListener( 1, frontLayer );
    	 
    	update();
    	markDirty();
	}

	@Override
	public final void onResume() {
		
		// Refreshes the label from the settings each time the screen resumes.
		infoText.setText( game2.label );

		try {
		
        	// Every button gets the same four UV sets; only the disabled set points to a different
        	// part of the texture.
        	backButton.setBuffers( 
        			buttonUvsNormal, 
        			buttonUvsPressed, buttonUvsHover, buttonUvsDisabled);
    		
        	acceptButton.setBuffers( 
        			buttonUvsNormal, 
        			buttonUvsPressed, buttonUvsHover, buttonUvsDisabled);
    		
        	onlineGhostsButton.setBuffers( 
        			buttonUvsNormal, 
        			buttonUvsPressed, buttonUvsHover, buttonUvsDisabled);
			
			// Textures are bound again on each resume; if one fails to load, the error is dropped
			// and the nodes keep their previous textures.
			background.bounds = ResourceCache.getTexture( "back.jpg" );
			frame.bounds = ResourceCache.getTexture( "frame.jpg" );
			controlPanel.bounds = ResourceCache.getTexture( "cpanel.png" );
			
		} catch ( Exception e ) {			
		}
	}

	@Override
	public final void onDestroy() {

        // Frees the three textures that onResume bound and releases the three click buttons set up
        // in onCreate.
        ResourceCache.removeTexture( "back.jpg" );
        ResourceCache.removeTexture( "frame.jpg" );
        ResourceCache.removeTexture( "cpanel.png" );
        
        backButton.release();
        acceptButton.release();
        onlineGhostsButton.release();
	}
}
