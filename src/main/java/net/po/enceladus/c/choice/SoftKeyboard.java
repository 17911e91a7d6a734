/*
 * Builds a full-screen text-entry keyboard as a Menu of 98 TextLabel keys: lowercase letters at
 * 0–25, digits and symbols at 26–66, the control keys Back, Shift, 123..., Space and Go! at 67–71,
 * and uppercase letters at 72–97. The constructor positions each key in rows and registers the
 * keyboard as its listener; touch events go to the widget findChildAt returns, and onEntered
 * appends single-character labels to inputField and treats longer labels as commands. shifted and
 * symbolMode choose the active key set, and refreshKeys rewrites each key's batched flag to match.
 * Go! hands the text to the Screen's onText; the hardware Back key calls its onDetach.
 */
package net.po.enceladus.c.choice;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.renderer.CompositeRenderer;
import net.po.enceladus.scene.Color2;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.Quad;
import net.po.enceladus.scene.TextNode;
import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.Screen;

public final class SoftKeyboard extends Menu implements WidgetListener {
	/**
	 * Text restored to messageLabel on every key press and by resetPending, replacing any earlier
	 * warning.
	 */
	public String		   label;
	public Node			   candidateLabel	= new Node();
	public Quad			   hintLabel		= new Quad(0, 0);
	public TextNode		   titleLabel;
	public TextNode		   messageLabel;
	/**
	 * Compared with inputField's length before a character or space is added; at 10, an eleventh
	 * character is refused with a yellow message.
	 */
	public float		   maxTextLength	= 10;

	public TextNode		   inputField;

	/**
	 * Receives the finished text through onText and is told through onDetach when the hardware
	 * Back key is pressed.
	 */
	private Screen		   listener;

	private boolean		   shifted			= false;
	private boolean		   symbolMode		= false;
	/**
	 * Read only in symbol mode by refreshKeys: when false, the second symbol row and the
	 * punctuation row are switched on too.
	 */
	private boolean		   alphaEnabled		= true;

	/**
	 * Exclusive end indices of the key groups in labels: q–p, a–l, z–m, digits, the first symbol
	 * row, the alternate symbols used with Shift in symbol mode, and the punctuation row; Back
	 * sits at row7End itself.
	 */
	private int			   row1End			= 10;
	private int			   row2End			= 19;
	private int			   row3End			= 26;
	private int			   row4End			= 36;
	private int			   row5End			= 46;
	private int			   row6End			= 62;
	private int			   row7End			= 67;

	/**
	 * Corners of a unit square centred on the origin at z 0.5, in the order bottom-left,
	 * bottom-right, top-left, top-right, which quadIndices relies on.
	 */
	private static float[] quadVertices		= new float[] { -0.5f, -0.5f, 0.5f, 0.5f, -0.5f, 0.5f, -0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f };

	private static float[] quadNormals		= new float[] { 0, 0, 1, 0, 0, -1, 0, 1, 0, 0, -1, 0 };

	/**
	 * The v coordinate runs opposite to y, so the bottom corners sample row 1 and the top corners
	 * row 0.
	 */
	private static float[] quadTexCoords	= new float[] { 0, 1, 1, 1, 0, 0, 1, 0 };

	/**
	 * Two triangles, 0-1-3 and 0-3-2, cover the square using the corner order of quadVertices.
	 */
	private static byte[]  quadIndices		= new byte[] { 0, 1, 3, 0, 3, 2 };

	private static FloatBuffer		   vertexBuffer3;
	private static FloatBuffer		   texCoordBuffer;
	private static FloatBuffer		   normalBuffer;
	private static ByteBuffer		   indexBuffer;
	static {
		if (vertexBuffer3 == null) {
			ByteBuffer byteBuf = ByteBuffer.allocateDirect(quadVertices.length * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			vertexBuffer3 = byteBuf.asFloatBuffer();
			vertexBuffer3.put(quadVertices);
			vertexBuffer3.position(0);

			// Allocate a texture component buffer
			byteBuf = ByteBuffer.allocateDirect(quadTexCoords.length * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			texCoordBuffer = byteBuf.asFloatBuffer();
			texCoordBuffer.put(quadTexCoords);
			texCoordBuffer.position(0);

			// Allocate a normals component buffer
			byteBuf = ByteBuffer.allocateDirect(quadNormals.length * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			normalBuffer = byteBuf.asFloatBuffer();
			normalBuffer.put(quadNormals);
			normalBuffer.position(0);

			// Allocate an index buffer
			indexBuffer = ByteBuffer.allocateDirect(quadIndices.length);
			byteBuf.order(ByteOrder.nativeOrder());
			indexBuffer.put(quadIndices);
			indexBuffer.position(0);
		}
	}

	/**
	 * Brings each key's batched flag in line with symbolMode, shifted and alphaEnabled. In symbol
	 * mode both letter sets are cleared, the digit row or with Shift its alternates at index plus
	 * 20 are set, and the other set is cleared; index plus 20 is capped below row6End, so 42–45
	 * have no alternate. In letter mode every symbol and punctuation key is cleared, and lowercase
	 * 0–25 or uppercase 72–97 is set while the other case is cleared.
	 */
	private void refreshKeys () {
		int i;
		if (symbolMode) {
			for (i = 0; i < row3End; i++) {
				labels[72 + i].batched = false;
				labels[i].batched = false;
			}
			for (i = row3End; i < row5End; i++) {
				// With alphaEnabled true only the digit row 26–35, or its alternates 46–55,
				// qualifies; the full 26–45 range needs alphaEnabled false.
				if (!alphaEnabled || i < row4End) {
					if (shifted) {
						if (i + 20 < row6End) {
							labels[i + 20].batched = true;
						}
					}
					else {
						labels[i].batched = true;
					}
				}
			}
			for (i = row3End; i < row5End; i++) {
				if (shifted) {
					labels[i].batched = false;
				}
				else {
					if (i + 20 < row6End) {
						labels[i + 20].batched = false;
					}
				}
			}
			if (!alphaEnabled) {
				for (i = row6End; i < row7End; i++) {
					labels[i].batched = true;
				}
			}
		}
		else {
			for (i = row3End; i < row5End; i++) {
				if (i + 20 < row6End) {
					labels[i + 20].batched = false;
				}
				labels[i].batched = false;
			}
			for (i = row6End; i < row7End; i++) {
				labels[i].batched = false;
			}
			for (i = 0; i < row3End; i++) {
				if (shifted) {
					labels[72 + i].batched = true;
				}
				else {
					labels[i].batched = true;
				}
			}
			for (i = 0; i < row3End; i++) {
				if (shifted) {
					labels[i].batched = false;
				}
				else {
					labels[72 + i].batched = false;
				}
			}
		}
	}

	/**
	 * Re-arms the keyboard after use: restores the label message in white, drops focus and sets
	 * batched, which the touch handlers and isActive require before they accept input again.
	 */
	public final void resetPending () {
		messageLabel.setText(label);
		messageLabel.color = Color2.WHITE;
		resetFocus();
		batched = true;
	}

	public final void setText (String newText) {
		inputField.setText(newText);
	}

	/**
	 * Handles a key widget reported through the WidgetListener callback; the cast means only
	 * TextLabel widgets may be passed. The message is reset first so a previous size warning
	 * disappears on the next press.
	 */
	@Override
	public final void onEntered (Widget widget) {
		TextLabel inputButton = (TextLabel)widget;
		String inputText = inputButton.getText();
		messageLabel.setText(label);
		messageLabel.color = Color2.WHITE;
		// Labels longer than one character are commands and are never typed; each comparison is
		// exact and case-sensitive.
		if (inputText.length() > 1) {
			if ("Shift".equals(inputText)) {
				shifted = !shifted;
				refreshKeys();
			}
			// The mode key renames itself to show the mode it will switch to next and clears
			// Shift, so a new mode always starts unshifted.
			if ("123...".equals(inputText) || "ABC...".equals(inputText)) {
				symbolMode = !symbolMode;
				if (inputText.startsWith("123")) {
					inputButton.setText("ABC...");
				}
				else {
					inputButton.setText("123...");
				}
				shifted = false;
				refreshKeys();
			}
			if ("Back".equals(inputText)) {
				String ruh = inputField.getText();
				if (ruh.length() > 0) {
					inputField.setText(ruh.substring(0, ruh.length() - 1));
				}
			}
			if ("Space".equals(inputText)) {
				if (inputField.getText().length() < maxTextLength) {
					inputField.setText(inputField.getText() + " ");
				}
				else {
					messageLabel.setText("Text already at maximum text size!");
					messageLabel.color = Color2.YELLOW;
				}
			}
			// Go! clears batched before notifying, so the keyboard stops accepting touches until
			// resetPending sets it again.
			if ("Go!".equals(inputText)) {
				batched = false;
				listener.onText(inputField.getText());
			}
		}
		else {
			if (inputField.getText().length() < maxTextLength) {
				inputField.setText(inputField.getText() + inputText);
			}
			else {
				messageLabel.setText("Text already at maximum text size!");
				messageLabel.color = Color2.YELLOW;
			}
		}
	}

	/**
	 * Creates all 98 keys, then sizes text and strips from the screen: fontSize is 5% of the
	 * longer side, so 64 on a 1280 by 720 screen. The keys fill the lower 70% of the height in
	 * rows one sixth of that tall, each key a tenth of the width wide, with rows placed one to
	 * four key heights below the top of that area. Initial batched flags are set on lowercase
	 * letters and control keys only, matching refreshKeys with shifted and symbolMode false, and
	 * the keyboard itself starts with batched clear, so touches are ignored until resetPending.
	 */
	public SoftKeyboard (String title, TextureSprite key, TextureSprite pressed, TextureSprite candidateBg, Screen listener) {
		super(98, GameConfig.screenWidth, GameConfig.screenHeight);
		visible = true;
		this.listener = listener;
		setLabel(0, "q");
		setLabel(1, "w");
		setLabel(2, "e");
		setLabel(3, "r");
		setLabel(4, "t");
		setLabel(5, "y");
		setLabel(6, "u");
		setLabel(7, "i");
		setLabel(8, "o");
		setLabel(9, "p");
		setLabel(10, "a");
		setLabel(11, "s");
		setLabel(12, "d");
		setLabel(13, "f");
		setLabel(14, "g");
		setLabel(15, "h");
		setLabel(16, "j");
		setLabel(17, "k");
		setLabel(18, "l");
		setLabel(19, "z");
		setLabel(20, "x");
		setLabel(21, "c");
		setLabel(22, "v");
		setLabel(23, "b");
		setLabel(24, "n");
		setLabel(25, "m");
		setLabel(26, "1");
		setLabel(27, "2");
		setLabel(28, "3");
		setLabel(29, "4");
		setLabel(30, "5");
		setLabel(31, "6");
		setLabel(32, "7");
		setLabel(33, "8");
		setLabel(34, "9");
		setLabel(35, "0");
		setLabel(36, "-");
		setLabel(37, "/");
		setLabel(38, ":");
		setLabel(39, ";");
		setLabel(40, "(");
		setLabel(41, ")");
		setLabel(42, "$");
		setLabel(43, "&");
		setLabel(44, "@");
		setLabel(45, "\"");
		setLabel(46, "[");
		setLabel(47, "]");
		setLabel(48, "{");
		setLabel(49, "}");
		setLabel(50, "#");
		setLabel(51, "%");
		setLabel(52, "^");
		setLabel(53, "*");
		setLabel(54, "+");
		setLabel(55, "=");
		setLabel(56, "_");
		setLabel(57, "\\");
		setLabel(58, "|");
		setLabel(59, "~");
		setLabel(60, "<");
		setLabel(61, ">");
		setLabel(62, ".");
		setLabel(63, ",");
		setLabel(64, "?");
		setLabel(65, "!");
		setLabel(66, "'");
		setLabel(67, "Back");
		setLabel(68, "Shift");
		setLabel(69, "123...");
		setLabel(70, "Space");
		setLabel(71, "Go!");
		labels[71].color = Color2.GREEN;
		setLabel(72, "Q");
		setLabel(73, "W");
		setLabel(74, "E");
		setLabel(75, "R");
		setLabel(76, "T");
		setLabel(77, "Y");
		setLabel(78, "U");
		setLabel(79, "I");
		setLabel(80, "O");
		setLabel(81, "P");
		setLabel(82, "A");
		setLabel(83, "S");
		setLabel(84, "D");
		setLabel(85, "F");
		setLabel(86, "G");
		setLabel(87, "H");
		setLabel(88, "J");
		setLabel(89, "K");
		setLabel(90, "L");
		setLabel(91, "Z");
		setLabel(92, "X");
		setLabel(93, "C");
		setLabel(94, "V");
		setLabel(95, "B");
		setLabel(96, "N");
		setLabel(97, "M");
		titleLabel = new TextNode(title, 15, 15, (byte)0);
		messageLabel = new TextNode("", 15, 15, (byte)0);
		inputField = new TextNode("", 15, 15, (byte)0);

		this.bounds = CompositeRenderer.instance;
		this.batched = false;

		gap = 2;

		titleLabel.style = gap;
		titleLabel.posX = GameConfig.screenWidth * 0.5f;
		titleLabel.posY = GameConfig.screenHeight * 0.05f;
		float fontSize = (width < height) ? height * 0.05f : width * 0.05f;
		titleLabel.setFontSize(fontSize);
		messageLabel.posX = 5;
		messageLabel.posY = 10 + fontSize;
		messageLabel.setFontSize(fontSize * 0.8f);
		float keyboardHeight = height * 0.7f;
		super.posY = 0;
		float keyHeight = keyboardHeight / 6;
		float keyWidth = width / 10;

		candidateLabel.bounds = candidateBg;
		candidateLabel.posX = 5;
		candidateLabel.posY = (fontSize * 2) + 7;
		candidateLabel.width = width - 10;
		candidateLabel.height = keyHeight;

		// hintLabel extends 2 units beyond candidateLabel on every side.
		hintLabel.posX = 3;
		hintLabel.posY = (fontSize * 2) + 5;
		hintLabel.width = width - 6;
		hintLabel.height = keyHeight + 4;
		hintLabel.color = Color2.WHITE;

		inputField.style = 0;
		inputField.posX = 30;
		// inputField is centred vertically in the candidate strip: strip top plus half of what
		// keyHeight leaves after the key text size of keyWidth*0.5.
		inputField.posY = (fontSize * 2) + 7 + ((keyHeight - (keyWidth * 0.5f)) * 0.5f);
		inputField.setFontSize(keyWidth * 0.5f);

		// Every key is first cleared; the per-row loops below then set the letters and control
		// keys.
		for (int i = 0; i < super.labels.length; i++) {
			super.labels[i].setBatched(false);
		}

		// effectiveWidth is the spacing between neighbouring keys: the width left after ten keys
		// and a 10-unit margin, shared among the nine gaps of the widest row.
		float effectiveWidth = (width - (row1End * keyWidth) - 10) / (row1End - 1);
		// displacement centres a row of n keys as half of the width not used by n keys and n-1
		// gaps; this one is for the 10 digits, whose alternates at index plus 20 share each
		// position.
		float displacement = (width - ((row4End - row3End) * keyWidth) - ((row4End - 1 - row3End) * effectiveWidth)) * 0.5f;
		for (int i = 0; i < row4End - row3End; i++) {
			labels[i + row3End].click(key);
			labels[i + row3End].press(pressed);
			labels[i + row3End].active = false;
			labels[i + row3End].posX = (keyWidth * i) + displacement + (effectiveWidth * i);
			labels[i + row3End].posY = height - keyboardHeight + (keyHeight * 1);
			labels[i + row3End].width = keyWidth;
			labels[i + row3End].height = keyHeight;
			labels[i + row3End].getTextObject().setFontSize(keyWidth * 0.5f);
			labels[i + row3End].getTextObject().style = gap;
			labels[i + row3End].setBatched(false);
			labels[i + row3End].addListener(this);
			labels[i + row3End + 20].click(key);
			labels[i + row3End + 20].press(pressed);
			labels[i + row3End + 20].active = false;
			labels[i + row3End + 20].posX = (keyWidth * i) + displacement + (effectiveWidth * i);
			labels[i + row3End + 20].posY = height - keyboardHeight + (keyHeight * 1);
			labels[i + row3End + 20].width = keyWidth;
			labels[i + row3End + 20].height = keyHeight;
			labels[i + row3End + 20].getTextObject().setFontSize(keyWidth * 0.5f);
			labels[i + row3End + 20].getTextObject().style = gap;
			labels[i + row3End + 20].setBatched(false);
			labels[i + row3End + 20].addListener(this);
		}
		displacement = (width - ((row5End - row4End) * keyWidth) - ((row5End - 1 - row4End) * effectiveWidth)) * 0.5f;
		for (int i = 0; i < row5End - row4End; i++) {
			labels[i + row4End].click(key);
			labels[i + row4End].press(pressed);
			labels[i + row4End].active = false;
			labels[i + row4End].posX = (keyWidth * i) + displacement + (effectiveWidth * i);
			labels[i + row4End].posY = height - keyboardHeight + (keyHeight * 2);
			labels[i + row4End].width = keyWidth;
			labels[i + row4End].height = keyHeight;
			labels[i + row4End].getTextObject().setFontSize(keyWidth * 0.5f);
			labels[i + row4End].getTextObject().style = gap;
			labels[i + row4End].setBatched(false);
			labels[i + row4End].addListener(this);
			// Only 6 of the 10 keys in the first symbol row have alternates, since 56–61 are the
			// last indices before row6End.
			if (i + row4End + 20 < row6End) {
				labels[i + row4End + 20].click(key);
				labels[i + row4End + 20].press(pressed);
				labels[i + row4End + 20].active = false;
				labels[i + row4End + 20].posX = (keyWidth * i) + displacement + (effectiveWidth * i);
				labels[i + row4End + 20].posY = height - keyboardHeight + (keyHeight * 2);
				labels[i + row4End + 20].width = keyWidth;
				labels[i + row4End + 20].height = keyHeight;
				labels[i + row4End + 20].getTextObject().setFontSize(keyWidth * 0.5f);
				labels[i + row4End + 20].getTextObject().style = gap;
				labels[i + row4End + 20].setBatched(false);
				labels[i + row4End + 20].addListener(this);
			}
		}
		displacement = (width - ((row7End - row6End) * keyWidth) - ((row7End - 1 - row6End) * effectiveWidth)) * 0.5f;
		for (int i = 0; i < row7End - row6End; i++) {
			labels[i + row6End].click(key);
			labels[i + row6End].press(pressed);
			labels[i + row6End].active = false;
			labels[i + row6End].posX = (keyWidth * i) + displacement + (effectiveWidth * i);
			labels[i + row6End].posY = height - keyboardHeight + (keyHeight * 3);
			labels[i + row6End].width = keyWidth;
			labels[i + row6End].height = keyHeight;
			labels[i + row6End].getTextObject().setFontSize(keyWidth * 0.5f);
			labels[i + row6End].getTextObject().style = gap;
			labels[i + row6End].setBatched(false);
			labels[i + row6End].addListener(this);
		}

		// The q–p row is the only one placed from a fixed 5-unit margin instead of a centring
		// displacement; uppercase twins from 72 onward share each position.
		for (int i = 0; i < row1End; i++) {
			labels[i].click(key);
			labels[i].press(pressed);
			labels[i].active = false;
			labels[i].posX = 5 + (keyWidth * i) + (effectiveWidth * i);
			labels[i].posY = height - keyboardHeight + (keyHeight * 1);
			labels[i].width = keyWidth;
			labels[i].height = keyHeight;
			labels[i].getTextObject().setFontSize(keyWidth * 0.5f);
			labels[i].getTextObject().style = gap;
			labels[i].setBatched(true);
			labels[i].addListener(this);
			labels[72 + i].click(key);
			labels[72 + i].press(pressed);
			labels[72 + i].active = false;
			labels[72 + i].posX = 5 + (keyWidth * i) + (effectiveWidth * i);
			labels[72 + i].posY = height - keyboardHeight + (keyHeight * 1);
			labels[72 + i].width = keyWidth;
			labels[72 + i].height = keyHeight;
			labels[72 + i].getTextObject().setFontSize(keyWidth * 0.5f);
			labels[72 + i].getTextObject().style = gap;
			labels[72 + i].setBatched(false);
			labels[72 + i].addListener(this);
		}
		displacement = (width - ((row2End - row1End) * keyWidth) - ((row2End - 1 - row1End) * effectiveWidth)) * 0.5f;
		for (int i = 0; i < row2End - row1End; i++) {
			labels[i + row1End].click(key);
			labels[i + row1End].press(pressed);
			labels[i + row1End].active = false;
			labels[i + row1End].posX = (keyWidth * i) + displacement + (effectiveWidth * i);
			labels[i + row1End].posY = height - keyboardHeight + (keyHeight * 2);
			labels[i + row1End].width = keyWidth;
			labels[i + row1End].height = keyHeight;
			labels[i + row1End].getTextObject().setFontSize(keyWidth * 0.5f);
			labels[i + row1End].getTextObject().style = gap;
			labels[i + row1End].setBatched(true);
			labels[i + row1End].addListener(this);
			labels[72 + i + row1End].click(key);
			labels[72 + i + row1End].press(pressed);
			labels[72 + i + row1End].active = false;
			labels[72 + i + row1End].posX = (keyWidth * i) + displacement + (effectiveWidth * i);
			labels[72 + i + row1End].posY = height - keyboardHeight + (keyHeight * 2);
			labels[72 + i + row1End].width = keyWidth;
			labels[72 + i + row1End].height = keyHeight;
			labels[72 + i + row1End].getTextObject().setFontSize(keyWidth * 0.5f);
			labels[72 + i + row1End].getTextObject().style = gap;
			labels[72 + i + row1End].setBatched(false);
			labels[72 + i + row1End].addListener(this);
		}
		// This displacement, for the 7-key z–m row, is also used for Back and Shift below, so it
		// must stay the last one computed before them.
		displacement = (width - ((row3End - row2End) * keyWidth) - ((row3End - 1 - row2End) * effectiveWidth)) * 0.5f;
		for (int i = 0; i < row3End - row2End; i++) {
			labels[i + row2End].click(key);
			labels[i + row2End].press(pressed);
			labels[i + row2End].active = false;
			labels[i + row2End].posX = (keyWidth * i) + displacement + (effectiveWidth * i);
			labels[i + row2End].posY = height - keyboardHeight + (keyHeight * 3);
			labels[i + row2End].width = keyWidth;
			labels[i + row2End].height = keyHeight;
			labels[i + row2End].getTextObject().setFontSize(keyWidth * 0.5f);
			labels[i + row2End].getTextObject().style = gap;
			labels[i + row2End].setBatched(true);
			labels[i + row2End].addListener(this);
			labels[72 + i + row2End].click(key);
			labels[72 + i + row2End].press(pressed);
			labels[72 + i + row2End].active = false;
			labels[72 + i + row2End].posX = (keyWidth * i) + displacement + (effectiveWidth * i);
			labels[72 + i + row2End].posY = height - keyboardHeight + (keyHeight * 3);
			labels[72 + i + row2End].width = keyWidth;
			labels[72 + i + row2End].height = keyHeight;
			labels[72 + i + row2End].getTextObject().setFontSize(keyWidth * 0.5f);
			labels[72 + i + row2End].getTextObject().style = gap;
			labels[72 + i + row2End].setBatched(false);
			labels[72 + i + row2End].addListener(this);
		}
		labels[row7End].click(key);
		labels[row7End].press(pressed);
		labels[row7End].active = false;
		// Back starts just right of the z–m row, and both it and Shift are as wide as that row's
		// side margin less one gap.
		labels[row7End].posX = (keyWidth * (row3End - row2End)) + displacement + (effectiveWidth * (row3End - row2End));
		labels[row7End].posY = height - keyboardHeight + (keyHeight * 3);
		labels[row7End].width = displacement - (effectiveWidth);
		labels[row7End].height = keyHeight;
		labels[row7End].getTextObject().setFontSize(keyWidth * 0.5f);
		labels[row7End].getTextObject().style = gap;
		labels[row7End].setBatched(true);
		labels[row7End].addListener(this);
		labels[row7End + 1].click(key);
		labels[row7End + 1].press(pressed);
		labels[row7End + 1].active = false;
		labels[row7End + 1].posX = 5;
		labels[row7End + 1].posY = height - keyboardHeight + (keyHeight * 3);
		labels[row7End + 1].width = displacement - (effectiveWidth);
		labels[row7End + 1].height = keyHeight;
		labels[row7End + 1].getTextObject().setFontSize(keyWidth * 0.5f);
		labels[row7End + 1].getTextObject().style = gap;
		labels[row7End + 1].setBatched(true);
		labels[row7End + 1].addListener(this);
		// bottom row is split into four units: "123...", a double-width "Space" and "Go!"
		float bottomKeyWidth = (width - (2 * effectiveWidth) - 10) / (4);
		labels[row7End + 2].click(key);
		labels[row7End + 2].press(pressed);
		labels[row7End + 2].active = false;
		labels[row7End + 2].posX = 5;
		labels[row7End + 2].posY = height - keyboardHeight + (keyHeight * 4);
		labels[row7End + 2].width = bottomKeyWidth;
		labels[row7End + 2].height = keyHeight;
		labels[row7End + 2].getTextObject().setFontSize(keyWidth * 0.5f);
		labels[row7End + 2].getTextObject().style = gap;
		labels[row7End + 2].setBatched(true);
		labels[row7End + 2].addListener(this);
		labels[row7End + 3].click(key);
		labels[row7End + 3].press(pressed);
		labels[row7End + 3].active = false;
		labels[row7End + 3].posX = bottomKeyWidth + effectiveWidth + 5;
		labels[row7End + 3].posY = height - keyboardHeight + (keyHeight * 4);
		labels[row7End + 3].width = 2 * bottomKeyWidth;
		labels[row7End + 3].height = keyHeight;
		labels[row7End + 3].getTextObject().setFontSize(keyWidth * 0.5f);
		labels[row7End + 3].getTextObject().style = gap;
		labels[row7End + 3].setBatched(true);
		labels[row7End + 3].addListener(this);
		labels[row7End + 4].click(key);
		labels[row7End + 4].press(pressed);
		labels[row7End + 4].active = false;
		// Check: 5 + b + gap + 2b + gap + b = width − 5, so the bottom row keeps a 5-unit margin
		// at each end.
		labels[row7End + 4].posX = (effectiveWidth * 2) + (3 * bottomKeyWidth) + 5;
		labels[row7End + 4].posY = height - keyboardHeight + (keyHeight * 4);
		labels[row7End + 4].width = bottomKeyWidth;
		labels[row7End + 4].height = keyHeight;
		labels[row7End + 4].getTextObject().setFontSize(keyWidth * 0.5f);
		labels[row7End + 4].getTextObject().style = gap;
		labels[row7End + 4].setBatched(true);
		labels[row7End + 4].addListener(this);

		color = Color2.BLACK;
		widthScale = 0.6f;
	}

	/**
	 * Menu's handling runs first; Enter or D-pad centre then clears batched, and the hardware Back
	 * key also tells the listener via onDetach. Every key returns true, so none passes through.
	 */
	@Override
	public final boolean onKeyDown (KeyEvent evt) {
		super.onKeyDown(evt);
		if (evt.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || evt.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			batched = false;
		}
		if (evt.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			batched = false;
			listener.onDetach();
		}
		return true;
	}

	/**
	 * Key releases are reported as handled only while batched is set.
	 */
	@Override
	public final boolean onKeyUp (KeyEvent evt) {
		return batched;
	}

	/**
	 * While batched is clear the touch is left unhandled; otherwise the widget findChildAt returns
	 * is focused and given the event, and the touch counts as handled even when no widget is
	 * found. The other touch handlers follow the same pattern.
	 */
	@Override
	public final boolean onTouchDown (MotionEvent evt) {
		boolean result = false;
		if (!batched) {
			return result;
		}
		Widget widget = findChildAt(evt);
		if (widget != null) {
			focusChild(widget);
			widget.onTouchDown(evt);
		}
		result = true;
		return result;
	}

	@Override
	public final boolean onTouchUp (MotionEvent evt) {
		boolean result = false;
		if (!batched) {
			return result;
		}
		Widget widget = findChildAt(evt);
		if (widget != null) {
			focusChild(widget);
			widget.onTouchUp(evt);
		}
		else {
			resetFocus();
		}
		result = true;
		return result;
	}

	@Override
	public final boolean onTouchDrag (MotionEvent evt) {
		boolean result = false;
		if (!batched) {
			return result;
		}
		Widget widget = findChildAt(evt);
		if (widget != null) {
			focusChild(widget);
			widget.onTouchDrag(evt);
		}
		result = true;
		return result;
	}

	@Override
	public final boolean onTouchCancel (MotionEvent evt) {
		boolean result = false;
		if (!batched) {
			return result;
		}
		Widget widget = findChildAt(evt);
		if (widget != null) {
			focusChild(widget);
			widget.onTouchCancel(evt);
		}
		result = true;
		return result;
	}

	@Override
	public final boolean isActive () {
		return batched;
	}

	@Override
	public final void onExited (Widget widget) {
	}

	/**
	 * Takes effect on the next refreshKeys call, which happens when Shift or the mode key is
	 * pressed.
	 */
	public final void enableLetters () {
		alphaEnabled = true;
	}

}
