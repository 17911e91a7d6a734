/*
 * Reads a binary font from an Android raw resource through an ObjectInputStream and builds
 * ready-to-draw glyph geometry from it. The constructor calls load, which runs in a fixed order:
 * check the header, read the metrics, read one table row per glyph, then load the texture from the
 * same stream. After that it writes two triangles of positions and texture coordinates per glyph
 * into direct float buffers. When GL20 is on, those buffers are moved into named vertex buffers.
 * glyphIndex then maps a character to its row in the public per-glyph arrays.
 */
package net.po.enceladus.render2;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.exceptions.EnceladusException;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.VertexBuffer;

public final class FontLoader {

	/**
	 * Indexed by character code 0 to 255; holds the glyph's row in the per-glyph arrays, and codes
	 * missing from the file stay 0, which is the first glyph's row.
	 */
	public int[] charToIndex;

	private int charCount;

	private int lineHeight;

	private int[] charIds;

	private int[] srcXs;

	private int[] srcYs;

	/**
	 * widths, heights and xAdvances are parallel to the other per-glyph arrays and are indexed by
	 * the value from charToIndex.
	 */
	public int[] widths;

	public int[] heights;

	public int[] xAdvances;

	private float[] xOffsets;

	private float[] yOffsets;

	private float[] yAdvances;

	private float[] baseValues;

	private int[] textureSize;

	private int[] padding;

	private float[] quadPositions;

	private float[] quadUvs;

	public TextureSprite texture;

	public FloatBuffer vertexBuffer = null;

	public FloatBuffer uvBuffer = null;

	public VertexBuffer fontTexture;

	public VertexBuffer fontTextureT;

	public FontLoader(final int resourceId) throws EnceladusException {
		textureSize = new int[2];
		padding = new int[2];
		// Scratch arrays: each put writes the whole array, so 18 position floats and 12 UV floats
		// go out per triangle, while the loop rewrites only the first 9 and 6 entries.
		quadPositions = new float[]{0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F,
				1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F,
				0.0F};

		quadUvs = new float[]{0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F,
				1.0F, 1.0F, 0.0F, 1.0F};
		try {
			load(resourceId);
		} catch (IOException e) {
			throw new EnceladusException(e);
		}
	}

	// Reads a short length followed by that many chars.
	private static String readString(final ObjectInputStream stream)
			throws IOException {
		short size = stream.readShort();
		String foo = "";
		// A negative length skips the loop and returns an empty string; a length above 4096
		// rejects the stream.
		if (size > 4096) {
			throw new IOException("File is probably corrupt or unsuported.");
		}

		for (int i = 0; i < size; ++i) {
			foo += stream.readChar();
		}
		return foo;
	}

	private void load(final int resourceId) throws IOException {
		InputStream ips = GameConfig.activity
				.getResources().openRawResource(resourceId);
		try {
		ObjectInputStream ois = new ObjectInputStream(ips);
		byte[] header = new byte[4];
		byte[] magic = new byte[]{80, 79, 70, 65};
		// The first four bytes must match the fixed magic bytes; on a mismatch the message appends
		// the bytes read, as decimal numbers.
		ois.read(header, 0, 4);
		if ((header[0] != magic[0]) || (header[1] != magic[1])
				|| (header[2] != magic[2]) || (header[3] != magic[3])) {
			throw new IOException("Invalid file format! "
					+ header[0] + header[1] + header[2] + header[3]);
		}

		charCount = ois.readInt();
		// Values that are read and discarded still have to be consumed so the stream stays on the
		// next field.
		ois.readBoolean();
		ois.readBoolean();
		lineHeight = ois.readInt();
		ois.readInt();
		textureSize[0] = ois.readInt();
		textureSize[1] = ois.readInt();
		padding[0] = ois.readInt();
		padding[1] = ois.readInt();
		ois.readInt();
		ois.readInt();
		ois.readInt();
		readString(ois);
		charToIndex = new int[256];
		charIds = new int[charCount];
		xOffsets = new float[charCount];
		yOffsets = new float[charCount];
		yAdvances = new float[charCount];
		baseValues = new float[charCount];
		srcXs = new int[charCount];
		srcYs = new int[charCount];
		widths = new int[charCount];
		heights = new int[charCount];
		xAdvances = new int[charCount];

		for (int i = 0; i < charCount; ++i) {
			charIds[i] = ois.readInt();
			// A glyph id of 256 or more throws ArrayIndexOutOfBoundsException, and a repeated id
			// keeps the later row.
			charToIndex[charIds[i]] = i;
			srcXs[i] = ois.readInt();
			srcYs[i] = ois.readInt();
			widths[i] = ois.readInt();
			heights[i] = ois.readInt();
			xAdvances[i] = ois.readInt();
			xOffsets[i] = ois.readFloat();
			yOffsets[i] = ois.readFloat();
			yAdvances[i] = ois.readFloat();
			baseValues[i] = ois.readFloat();
		}

		// One long is skipped before the texture data, which ResourceCache reads from the same
		// stream.
		ois.readLong();
		texture = ResourceCache.loadTexture(
				"loc-" + resourceId, ois);

		// Two triangles per glyph
		ByteBuffer vbb = ByteBuffer.allocateDirect(charCount
				* quadPositions.length
				<< 1 << 2);
		vbb.order(ByteOrder.nativeOrder());
		// Multiplication binds before the shifts, so the size is floats times 2 times 4 bytes: 10
		// glyphs give 10*18<<1<<2 = 1440 bytes, room for two 18-float puts per glyph. The UV
		// buffer is sized the same way.
		vertexBuffer = vbb.asFloatBuffer();

		ByteBuffer vbt = ByteBuffer.allocateDirect(charCount
				* quadUvs.length
				<< 1 << 2);
		vbt.order(ByteOrder.nativeOrder());
		uvBuffer = vbt.asFloatBuffer();

		for (int i = 0; i < charCount; ++i) {
			quadUvs[0] = xOffsets[i];
			quadUvs[1] = baseValues[i];
			// The first triangle spans (0,0), (srcXs, 0) and (srcXs, -srcYs), so the quad grows
			// right and downward; u runs from xOffsets to yAdvances and v from baseValues to
			// yOffsets.
			quadPositions[0] = 0.0F;
			quadPositions[1] = 0.0F;
			quadPositions[2] = 0.0F;
			quadUvs[2] = yAdvances[i];
			quadUvs[3] = baseValues[i];
			quadPositions[3] = srcXs[i];
			quadPositions[4] = 0.0F;
			quadPositions[5] = 0.0F;
			quadUvs[4] = yAdvances[i];
			quadUvs[5] = yOffsets[i];
			quadPositions[6] = srcXs[i];
			quadPositions[7] = -srcYs[i];
			quadPositions[8] = 0.0F;

			vertexBuffer.put(quadPositions);
			uvBuffer.put(quadUvs);

			// The second triangle reuses (0,0) and closes the quad through (srcXs, -srcYs) and (0,
			// -srcYs).
			quadUvs[0] = xOffsets[i];
			quadUvs[1] = baseValues[i];
			quadPositions[0] = 0.0F;
			quadPositions[1] = 0.0F;
			quadPositions[2] = 0.0F;
			quadUvs[2] = yAdvances[i];
			quadUvs[3] = yOffsets[i];
			quadPositions[3] = srcXs[i];
			quadPositions[4] = -srcYs[i];
			quadPositions[5] = 0.0F;
			quadUvs[4] = xOffsets[i];
			quadUvs[5] = yOffsets[i];
			quadPositions[6] = 0.0F;
			quadPositions[7] = -srcYs[i];
			quadPositions[8] = 0.0F;

			vertexBuffer.put(quadPositions);
			uvBuffer.put(quadUvs);
		}

		((Buffer) vertexBuffer).flip();
		((Buffer) uvBuffer).flip();
		// The flips above set each limit to what was written and the position to 0. With GL20 the
		// data goes into vertex buffers named font_t and fontT_t and the client buffers are
		// dropped; otherwise they stay set.
		if (GameConfig.useGL20) {
			fontTexture = ResourceCache.createVertexBuffer(
					"font_t", vertexBuffer);
			fontTextureT = ResourceCache.createVertexBuffer(
					"fontT_t", uvBuffer);
			vertexBuffer = null;
			uvBuffer = null;
		}
		// This runs only on success; the finally block closes the raw stream on every path.
		ois.close();
		} finally {
			ips.close();
		}
	}

	/**
	 * Characters outside the font's table are read as spaces.
	 */
	public final int glyphIndex(char c) {
		// Codes 256 and above are replaced by ' ' (32), so they resolve to whatever row the space
		// glyph has.
		return charToIndex[(c >= charToIndex.length) ? ' ' : c];
	}

	public final int getLineHeight() {
		return lineHeight;
	}
}
