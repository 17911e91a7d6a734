/*
 * Holds a string positioned as a node and measures it with a FontLoader's per-glyph xAdvances,
 * giving textWidth and textHeight. Drawing goes through the shared TextRenderer2 in bounds. When
 * no font is set on the node, each measurement uses ResourceCache's current font object. setFont
 * reads a size and an optional font choice from a dash-separated string.
 */
package net.po.enceladus.scene;

import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.render.TextRenderer2;
import net.po.enceladus.render2.FontLoader;

final public class TextNode extends Node {
	private String text = "";
	private float fontSize = 0; 
	public FontLoader font = null;
	public int style;
	public boolean centered = false;
	public float textWidth = 0;
	public float textHeight = 0;
	
	static private TextRenderer2 defaultFont = new TextRenderer2();
	
	public TextNode(final String text, final float x, final float y, final byte bold) {
		this(text, x, y);
	}

	/**
	 * setText runs before font is assigned here, so the first measurement always takes the font
	 * from ResourceCache.
	 */
	private TextNode(final String text, final float x, final float y) {
		super(null, x, y, 0);
		bounds = defaultFont;  
		if ((text != null) && (text.length() > 0)) {
			setText(text);
		}
		font = ResourceCache.getCurrentObject();
	}
	
	/**
	 * Each glyph's xAdvance, including the one for '\n', is added to a running width, and each
	 * newline adds one line height. After a newline, textWidth is the first line's width. For
	 * "ab\ncdef" that is a + b + the newline advance; without a newline it is the whole sum. An
	 * empty string gives width 0 and a height of one line.
	 */
	final public void setText(final String text) {
		this.text = (text == null) ? "" : text;
		float maxwidth = 0;
		FontLoader fl = font;
		if (fl == null) fl = ResourceCache.getCurrentObject();
		final String t = this.text;
		float s = 0; //running total width
		float h = fl.getLineHeight();
		float total = h;
		final int c = t.length();
		char ch;
		int qw;
		float next;
		for (int i = 0; i < c; ++i) {
			ch = t.charAt(i);
			qw = fl.glyphIndex(ch);
			next = fl.xAdvances[qw] + s;
			if (ch == '\n') {
				total += h; 
				if (maxwidth == 0) {
					maxwidth = next;
				}
				s = 0;
			} else {
				s = next;
			}
		}
		textWidth = (float) ((maxwidth == 0) ? s : maxwidth);
		textHeight = total;
		
		
	}
	/**
	 * Uses the same rule as setText but starts at offset and returns only the width.
	 */
	public final float measureWidth(int offset) {
		FontLoader fl = font;
		if (fl == null) fl = ResourceCache.getCurrentObject();
		final int c = text.length();
		char qt;
		int qw;
		float maxwidth = 0;
		float s = 0;
		float next;
		for (int i = offset; i < c; ++i) {
			qt = text.charAt(i);
			qw = fl.glyphIndex(qt);
			next = s + fl.xAdvances[qw];
			if (qt == '\n') {
				if (maxwidth == 0) {
					maxwidth = next;
				} 
				s = 0;
			} else {
				s = next;
			}
		}
		return (maxwidth == 0) ? s : maxwidth;
	}

	public final String getText() {
		return text;
	}
	public final float getFontSize() {
		return fontSize;
	}
	public final void setFontSize(float y) {
		fontSize = y;
	}
	public final void setAlignment(Color2 alignment) {
		this.color = alignment;
	}
	public final void setBold() {
		style = 2;
	}
	public final void setFont(String string) {
		// A numeric part sets fontSize and "arial", in any case, selects the current cached font;
		// for example "Arial-12" gives size 12. Other parts are ignored.
		final String[] parts = string.split("-");
		for (int i = 0; i < parts.length; ++i) {
			try {
				fontSize = Integer.parseInt(parts[i]);
			} catch (NumberFormatException e) {
				if (parts[i].toUpperCase().equals("ARIAL")) {
					font = ResourceCache.getCurrentObject();
				}
			}
		}
		
		
	}



}
