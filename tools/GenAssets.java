/*
 * Makes the game's placeholder assets: every image, object (.jet) and sound name the code opens,
 * under src/main/assets, and the font res/raw/font1 in the format FontLoader reads. The output is
 * committed; run this again only to remake it. Run from the project root (JDK 17):
 *
 *     java tools/GenAssets.java
 *
 * Images are one plain shape each (button images carry one word). Objects are boxes and flat
 * shapes with the mesh names their users look up; each track is a flat oval road with start
 * places, waypoints and sector gates. Sounds are a few samples of silence in WAV form.
 */

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class GenAssets {
	static final Path ASSETS = Paths.get("src/main/assets");
	static final Path FONT_FILE = Paths.get("src/main/res/raw/font1");
	static final String[] FONT_FILES = {
			"/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf",
			"/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf" };

	static Font face;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		face = loadFace();
		images();
		objects();
		sounds();
		font();
		System.out.println("written under " + ASSETS + " and " + FONT_FILE);
	}

	static Font loadFace() throws Exception {
		for (String f : FONT_FILES) {
			if (new File(f).isFile()) {
				return Font.createFont(Font.TRUETYPE_FONT, new File(f));
			}
		}
		return new Font(Font.SANS_SERIF, Font.BOLD, 12);
	}

	// ---------------------------------------------------------------- images

	enum Shape { RECT, ROUND, CIRCLE, UP }

	static void images() throws IOException {
		// backgrounds, panels and frames
		image("back.jpg", 64, 64, Shape.RECT, rgb(20, 30, 70), null);
		image("back2.jpg", 64, 64, Shape.RECT, rgb(20, 60, 60), null);
		image("frame.jpg", 64, 64, Shape.RECT, rgb(90, 90, 110), null);
		image("camppanel.jpg", 64, 64, Shape.RECT, rgb(40, 40, 60), null);
		image("cpanel.png", 64, 64, Shape.ROUND, rgba(50, 50, 70, 220), null);
		image("upgradePanel.png", 128, 64, Shape.ROUND, rgb(40, 50, 80), null);
		image("stats.png", 128, 64, Shape.ROUND, rgb(30, 40, 60), null);
		image("panel.png", 128, 64, Shape.ROUND, rgba(20, 20, 40, 200), null);
		image("masks.png", 64, 64, Shape.RECT, rgba(0, 0, 0, 160), null);
		image("kbbk.png", 64, 64, Shape.RECT, rgb(20, 20, 30), null);
		image("boost.jpg", 64, 16, Shape.RECT, rgb(255, 140, 0), null);
		// skies: day, hot, frozen, desert, dark
		image("sky01.jpg", 64, 64, Shape.RECT, rgb(110, 170, 230), null);
		image("sky02.jpg", 64, 64, Shape.RECT, rgb(230, 120, 50), null);
		image("sky03.jpg", 64, 64, Shape.RECT, rgb(170, 210, 235), null);
		image("sky04.jpg", 64, 64, Shape.RECT, rgb(225, 190, 120), null);
		image("sky05.jpg", 64, 64, Shape.RECT, rgb(40, 25, 60), null);
		// labels and logos
		image("title.png", 256, 64, Shape.ROUND, rgb(180, 30, 30), "Racing");
		image("public.png", 128, 64, Shape.ROUND, rgb(30, 30, 30), "Studio");
		image("logo.png", 256, 128, Shape.ROUND, rgb(200, 150, 0), "Logo");
		image("na.jpg", 128, 64, Shape.RECT, rgb(70, 70, 70), "N/A");
		String[] cups = { "Cup 1", "Cup 2", "Cup 3", "Cup 4", "Cup 5" };
		int[] cupColors = { rgb(170, 50, 50), rgb(50, 130, 50), rgb(50, 80, 170), rgb(170, 130, 30), rgb(120, 50, 150) };
		for (int i = 0; i < 5; i++) {
			image("cup" + (i + 1) + ".jpg", 128, 64, Shape.RECT, cupColors[i], cups[i]);
		}
		image("classes1.jpg", 128, 64, Shape.RECT, rgb(60, 110, 60), "Class 1");
		image("classes2.jpg", 128, 64, Shape.RECT, rgb(60, 60, 130), "Class 2");
		image("classes3.jpg", 128, 64, Shape.RECT, rgb(130, 60, 60), "Class 3");
		// text buttons: the text is drawn over them; pressed states differ in colour
		image("bts.png", 128, 32, Shape.ROUND, rgb(40, 80, 160), null);
		image("bt2.png", 128, 32, Shape.ROUND, rgb(70, 70, 90), null);
		image("bt2p.png", 128, 32, Shape.ROUND, rgb(220, 120, 30), null);
		image("kbbt.png", 32, 32, Shape.ROUND, rgb(60, 60, 100), null);
		image("kbbtp.png", 32, 32, Shape.ROUND, rgb(230, 140, 30), null);
		// buttons without text of their own
		image("left.png", 64, 64, Shape.ROUND, rgb(60, 140, 60), "<");
		image("right.png", 64, 64, Shape.ROUND, rgb(60, 140, 60), ">");
		image("leftbt.png", 64, 64, Shape.ROUND, rgb(70, 70, 160), "<");
		image("rightbt.png", 64, 64, Shape.ROUND, rgb(70, 70, 160), ">");
		image("turbo_bt.png", 64, 64, Shape.ROUND, rgb(220, 120, 0), "Turbo");
		image("brake_bt.png", 64, 64, Shape.ROUND, rgb(180, 30, 30), "Brake");
		image("shot_bt.png", 64, 64, Shape.ROUND, rgb(30, 130, 190), "Shot");
		image("mine_bt.png", 64, 64, Shape.ROUND, rgb(120, 90, 40), "Mine");
		image("wheel.png", 128, 128, Shape.CIRCLE, rgb(70, 70, 70), "Steer");
		image("colors.png", 128, 32, Shape.ROUND, rgb(90, 60, 120), "Color");
		// trophies: none, gold, silver, bronze
		image("trophynn.png", 32, 32, Shape.CIRCLE, rgb(90, 90, 90), null);
		image("trophygd.png", 32, 32, Shape.CIRCLE, rgb(230, 190, 40), null);
		image("trophysl.png", 32, 32, Shape.CIRCLE, rgb(190, 190, 200), null);
		image("trophybr.png", 32, 32, Shape.CIRCLE, rgb(180, 110, 50), null);
		image("life.png", 16, 16, Shape.CIRCLE, rgb(220, 40, 40), null);
		image("life_e.png", 16, 16, Shape.CIRCLE, rgb(60, 60, 60), null);
		image("shadow.png", 32, 32, Shape.CIRCLE, rgba(0, 0, 0, 128), null);
		// race messages and lights
		image("green.png", 32, 32, Shape.CIRCLE, rgb(40, 200, 40), null);
		image("red.png", 32, 32, Shape.CIRCLE, rgb(220, 30, 30), null);
		image("finish.png", 128, 32, Shape.ROUND, rgb(20, 20, 20), "Finish");
		image("getready.png", 128, 32, Shape.ROUND, rgb(200, 150, 0), "Ready");
		String[] places = { "1st", "2nd", "3rd", "4th", "5th", "6th" };
		String[] placeNames = { "first", "second", "third", "fourth", "fifth", "sixth" };
		int[] placeColors = { rgb(200, 160, 20), rgb(150, 150, 160), rgb(160, 90, 40), rgb(70, 70, 90), rgb(70, 70, 90), rgb(70, 70, 90) };
		for (int i = 0; i < 6; i++) {
			image(placeNames[i] + ".png", 64, 32, Shape.ROUND, placeColors[i], places[i]);
		}
		// effects (the .jpg ones on black)
		image("blast.jpg", 32, 32, Shape.CIRCLE, rgb(255, 150, 30), null);
		image("mineBlast.jpg", 32, 32, Shape.CIRCLE, rgb(230, 50, 20), null);
		image("smoke.jpg", 32, 32, Shape.CIRCLE, rgb(130, 130, 130), null);
		image("dirt.png", 16, 16, Shape.CIRCLE, rgb(120, 80, 40), null);
		image("explosion.png", 32, 32, Shape.CIRCLE, rgb(255, 210, 60), null);
		image("tracks/arrow.jpg", 32, 32, Shape.UP, rgb(255, 220, 0), null);
		image("tracks/arrow2.jpg", 32, 32, Shape.UP, rgb(230, 40, 40), null);
		// cars: previews with the car's name, and one plain colour per skin
		String[] carNos = { "02", "08", "13", "14", "15", "17" };
		String[] carNames = { "Mercenary", "Avenger", "Hawk", "Tank", "Thor", "Cerberus" };
		int[] carColors = { rgb(40, 110, 40), rgb(110, 40, 40), rgb(40, 70, 130), rgb(90, 90, 40), rgb(100, 40, 110), rgb(30, 100, 110) };
		String[] skinPrefix = { "car_", "car_", "car_r", "car_r", "car_r", "car_r" };
		String[] skinNo = { "02", "08", "01", "02", "03", "05" };
		String[] skinLetters = { "r", "d", "b", "w", "y", "g" };
		int[] skinColors = { rgb(210, 30, 30), rgb(50, 50, 55), rgb(30, 70, 210), rgb(235, 235, 235), rgb(240, 210, 20), rgb(30, 170, 50) };
		for (int i = 0; i < carNos.length; i++) {
			image("car" + carNos[i] + ".jpg", 128, 64, Shape.RECT, carColors[i], carNames[i]);
			for (int k = 0; k < skinLetters.length; k++) {
				image(skinPrefix[i] + skinLetters[k] + skinNo[i] + ".jpg", 16, 16, Shape.RECT, skinColors[k], null);
			}
		}
		// textures named inside the objects, one file per material key
		image("obj_platform.png", 16, 16, Shape.RECT, rgb(120, 120, 130), null);
		image("obj_sky.png", 16, 16, Shape.RECT, rgb(110, 170, 230), null);
		for (String no : carNos) {
			image("obj_car" + no + ".png", 16, 16, Shape.RECT, rgb(220, 220, 220), null);
		}
		image("obj_wheel.png", 16, 16, Shape.RECT, rgb(30, 30, 30), null);
		image("obj_shot.png", 16, 16, Shape.RECT, rgb(255, 220, 0), null);
		image("obj_shot2.png", 16, 16, Shape.RECT, rgb(0, 220, 255), null);
		image("obj_shot3.png", 16, 16, Shape.RECT, rgb(255, 0, 200), null);
		image("obj_mine.png", 16, 16, Shape.RECT, rgb(200, 0, 0), null);
		image("obj_mine2.png", 16, 16, Shape.RECT, rgb(0, 150, 0), null);
		image("obj_trophyg.png", 16, 16, Shape.RECT, rgb(230, 190, 40), null);
		image("obj_trophys.png", 16, 16, Shape.RECT, rgb(190, 190, 200), null);
		image("obj_trophyb.png", 16, 16, Shape.RECT, rgb(180, 110, 50), null);
		image("tracks/obj_road.png", 16, 16, Shape.RECT, rgb(70, 70, 75), null);
		image("tracks/obj_grass.png", 16, 16, Shape.RECT, rgb(60, 140, 50), null);
		image("tracks/obj_marker.png", 16, 16, Shape.RECT, rgb(255, 0, 255), null);
	}

	static int rgb(int r, int g, int b) {
		return rgba(r, g, b, 255);
	}

	static int rgba(int r, int g, int b, int a) {
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	static void image(String name, int w, int h, Shape shape, int argb, String word) throws IOException {
		boolean jpg = name.endsWith(".jpg");
		BufferedImage img = new BufferedImage(w, h, jpg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Color c = new Color(argb, true);
		g.setColor(c);
		switch (shape) {
		case RECT:
			g.fillRect(0, 0, w, h);
			break;
		case ROUND:
			if (jpg) {
				g.fillRect(0, 0, w, h);
			} else {
				int r = Math.min(w, h) / 3;
				g.fillRoundRect(0, 0, w, h, r, r);
			}
			break;
		case CIRCLE:
			g.fillOval(1, 1, w - 2, h - 2);
			break;
		case UP:
			g.fillPolygon(new int[] { w / 2, w - 2, 2 }, new int[] { 2, h - 2, h - 2 }, 3);
			break;
		}
		if (word != null) {
			// white on dark colours, black on light ones, as large as fits
			int lum = (c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000;
			g.setColor(lum > 150 ? Color.BLACK : Color.WHITE);
			float size = h * 0.6f;
			Font f = face.deriveFont(size);
			FontMetrics fm = g.getFontMetrics(f);
			while (fm.stringWidth(word) > w * 0.85f && size > 6) {
				size -= 1;
				f = face.deriveFont(size);
				fm = g.getFontMetrics(f);
			}
			g.setFont(f);
			int x = (w - fm.stringWidth(word)) / 2;
			int y = (h - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent();
			g.drawString(word, x, y);
		}
		g.dispose();
		write(ASSETS.resolve(name), png(img, jpg ? "jpg" : "png"));
	}

	static byte[] png(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	static void write(Path p, byte[] data) throws IOException {
		Files.createDirectories(p.getParent());
		Files.write(p, data);
	}

	// ---------------------------------------------------------------- objects

	/** One mesh: a name, its material key and texture file, and triangle vertices. */
	static final class Mesh {
		final String name;
		final String key;
		final String texture;
		final List<float[]> vertices = new ArrayList<>();

		Mesh(String name, String texture) {
			this.name = name;
			this.texture = texture;
			this.key = texture.substring(0, texture.lastIndexOf('.'));
		}

		/** Adds a triangle whose front (counter-clockwise side) faces along normal n. */
		Mesh tri(float[] a, float[] b, float[] c, float[] n) {
			float[] ab = { b[0] - a[0], b[1] - a[1], b[2] - a[2] };
			float[] ac = { c[0] - a[0], c[1] - a[1], c[2] - a[2] };
			float[] cross = { ab[1] * ac[2] - ab[2] * ac[1], ab[2] * ac[0] - ab[0] * ac[2], ab[0] * ac[1] - ab[1] * ac[0] };
			if (cross[0] * n[0] + cross[1] * n[1] + cross[2] * n[2] < 0) {
				float[] t = b;
				b = c;
				c = t;
			}
			vertices.add(new float[] { a[0], a[1], a[2], n[0], n[1], n[2], 0, 0 });
			vertices.add(new float[] { b[0], b[1], b[2], n[0], n[1], n[2], 1, 0 });
			vertices.add(new float[] { c[0], c[1], c[2], n[0], n[1], n[2], 1, 1 });
			return this;
		}

		Mesh quad(float[] a, float[] b, float[] c, float[] d, float[] n) {
			return tri(a, b, c, n).tri(a, c, d, n);
		}

		/** An axis-aligned box; faces point outwards, or inwards when inside is true. */
		Mesh box(float x0, float y0, float z0, float x1, float y1, float z1, boolean inside) {
			float s = inside ? -1 : 1;
			float[][] p = new float[8][];
			for (int i = 0; i < 8; i++) {
				p[i] = new float[] { (i & 1) == 0 ? x0 : x1, (i & 2) == 0 ? y0 : y1, (i & 4) == 0 ? z0 : z1 };
			}
			quad(p[0], p[2], p[6], p[4], new float[] { -s, 0, 0 });
			quad(p[1], p[3], p[7], p[5], new float[] { s, 0, 0 });
			quad(p[0], p[1], p[5], p[4], new float[] { 0, -s, 0 });
			quad(p[2], p[3], p[7], p[6], new float[] { 0, s, 0 });
			quad(p[0], p[1], p[3], p[2], new float[] { 0, 0, -s });
			quad(p[4], p[5], p[7], p[6], new float[] { 0, 0, s });
			return this;
		}

		/** A flat square of side 2*r at height y around (x, z), facing up. */
		Mesh pad(float x, float y, float z, float r) {
			float[] up = { 0, 1, 0 };
			return quad(new float[] { x - r, y, z - r }, new float[] { x + r, y, z - r }, new float[] { x + r, y, z + r },
					new float[] { x - r, y, z + r }, up);
		}
	}

	static void objects() throws IOException {
		jet("platform.jet", new Mesh("internal", "obj_platform.png").box(-12, -1, -12, 12, 0, 12, false));
		jet("skybox.jet", new Mesh("sky", "obj_sky.png").box(-1, -1, -1, 1, 1, 1, true));
		for (String no : new String[] { "02", "08", "13", "14", "15", "17" }) {
			car("car" + no + ".jet", "obj_car" + no + ".png");
		}
		jet("shot.jet", new Mesh("shot", "obj_shot.png").box(-0.5f, 0, -1, 0.5f, 1, 1, false));
		jet("shot2.jet", new Mesh("shot", "obj_shot2.png").box(-0.5f, 0, -1, 0.5f, 1, 1, false));
		jet("shot3.jet", new Mesh("shot", "obj_shot3.png").box(-0.5f, 0, -1, 0.5f, 1, 1, false));
		jet("mine.jet", new Mesh("mine", "obj_mine.png").box(-1, 0, -1, 1, 0.6f, 1, false));
		jet("mine2.jet", new Mesh("mine", "obj_mine2.png").box(-1, 0, -1, 1, 0.6f, 1, false));
		for (String t : new String[] { "G", "S", "B" }) {
			Mesh cup = new Mesh("trophy", "obj_trophy" + t.toLowerCase() + ".png");
			cup.box(-2, 0, -2, 2, 1, 2, false).box(-0.5f, 1, -0.5f, 0.5f, 3, 0.5f, false).box(-2, 3, -2, 2, 6, 2, false);
			jet("trophy" + t + ".jet", cup);
		}
		for (int n = 1; n <= 30; n++) {
			jet(String.format("tracks/track%03d.jet", n), track(n).toArray(new Mesh[0]));
		}
	}

	/** A box body and four box wheels; -z is the front and +x the right side. */
	static void car(String file, String bodyTexture) throws IOException {
		jet(file, new Mesh("body", bodyTexture).box(-4, 1.5f, -8, 4, 5, 8, false),
				new Mesh("RFWheel", "obj_wheel.png").box(3.5f, 0, -6.5f, 5, 3, -3.5f, false),
				new Mesh("LFWheel", "obj_wheel.png").box(-5, 0, -6.5f, -3.5f, 3, -3.5f, false),
				new Mesh("LBWheel", "obj_wheel.png").box(-5, 0, 3.5f, -3.5f, 3, 6.5f, false),
				new Mesh("RBWheel", "obj_wheel.png").box(3.5f, 0, 3.5f, 5, 3, 6.5f, false));
	}

	// Start angles of tracks 1..30 (model/tracks/*Track.startAngle).
	static final float[] START_ANGLES = { -90, 180, -90, -90, -90, -90, -90, -90, -90, 0, -90, -90, -90, -90, -90, 0, 90,
			-90, -90, -90, -90, -90, -90, -90, -90, -90, -90, -90, 90, 90 };
	static final int SEGMENTS = 64;
	static final float ROAD_WIDTH = 12;
	static final int SECTORS = 8;
	static final int WAYPOINTS = 12;

	/**
	 * A flat oval road at y = 0 with grass inside and around it, in file units (the race loads
	 * tracks at scale 1.7). The road starts at arc length 0 heading the way the track's start angle
	 * points (Car's heading rule: angle a faces (sin(a+90), 0, -cos(a+90))) and runs along the oval.
	 */
	static List<Mesh> track(int n) {
		double a = Math.toRadians(START_ANGLES[n - 1] + 90);
		double ux = Math.sin(a), uz = -Math.cos(a); // start direction
		double vx = -uz, vz = ux; // across it
		double major = 44 + (n % 4) * 4, minor = 32 + (n % 3) * 3;
		// the oval: q(t) = major sin(t) u - minor cos(t) v; at t = 0 it heads along u
		int fine = 4096;
		double[][] pts = new double[fine + 1][];
		double[] arc = new double[fine + 1];
		for (int i = 0; i <= fine; i++) {
			double t = 2 * Math.PI * i / fine;
			double s = major * Math.sin(t), c = -minor * Math.cos(t);
			pts[i] = new double[] { s * ux + c * vx, s * uz + c * vz };
			arc[i] = i == 0 ? 0 : arc[i - 1] + Math.hypot(pts[i][0] - pts[i - 1][0], pts[i][1] - pts[i - 1][1]);
		}
		double length = arc[fine];
		String id = "01";
		List<Mesh> meshes = new ArrayList<>();
		float[] up = { 0, 1, 0 };
		Mesh road = new Mesh("track" + id + "_road", "obj_road.png");
		Mesh inner = new Mesh("grass" + id + "_inner", "obj_grass.png");
		Mesh outer = new Mesh("grass" + id + "_outer", "obj_grass.png");
		float half = ROAD_WIDTH / 2;
		for (int i = 0; i < SEGMENTS; i++) {
			double s0 = length * i / SEGMENTS, s1 = length * (i + 1) / SEGMENTS;
			float[] l0 = at(pts, arc, s0, -half, 0), r0 = at(pts, arc, s0, half, 0);
			float[] l1 = at(pts, arc, s1, -half, 0), r1 = at(pts, arc, s1, half, 0);
			road.quad(l0, r0, r1, l1, up);
			float[] ll0 = at(pts, arc, s0, -half - 40, 0), rr0 = at(pts, arc, s0, half + 40, 0);
			float[] ll1 = at(pts, arc, s1, -half - 40, 0), rr1 = at(pts, arc, s1, half + 40, 0);
			// the inner edge is the one nearer the centre
			boolean leftInside = len(l0) < len(r0);
			if (leftInside) {
				inner.tri(new float[] { 0, 0, 0 }, l0, l1, up);
				outer.quad(r0, rr0, rr1, r1, up);
			} else {
				inner.tri(new float[] { 0, 0, 0 }, r0, r1, up);
				outer.quad(l0, ll0, ll1, l1, up);
			}
		}
		meshes.add(road);
		meshes.add(inner);
		meshes.add(outer);
		// start places: two columns, three rows behind the start line
		for (int k = 0; k < 6; k++) {
			float[] p = at(pts, arc, length - (6 + 6 * (k / 2)), (k % 2 == 0) ? -3 : 3, 0);
			meshes.add(new Mesh(String.format("spawn%02d_pos", k + 1), "obj_marker.png").pad(p[0], 0, p[2], 1));
		}
		// waypoints along the centre line, the last one on the start line
		for (int k = 1; k <= WAYPOINTS; k++) {
			float[] p = at(pts, arc, length * k / WAYPOINTS, 0, 0);
			meshes.add(new Mesh(String.format("waypt%02d_pt", k), "obj_marker.png").pad(p[0], 0, p[2], 1));
		}
		// sector gates across the road, the last one on the start line. The race passes a car's
		// step as previous minus new position and counts a step to a gate's front as forward, so
		// each gate faces back along the road.
		for (int k = 1; k <= SECTORS; k++) {
			double s = length * k / SECTORS;
			float[] l = at(pts, arc, s, -half - 2, 0), r = at(pts, arc, s, half + 2, 0);
			float[] lt = at(pts, arc, s, -half - 2, 6), rt = at(pts, arc, s, half + 2, 6);
			float[] ahead = at(pts, arc, s + 0.5, 0, 0), here = at(pts, arc, s, 0, 0);
			float[] dir = norm(here[0] - ahead[0], 0, here[2] - ahead[2]);
			meshes.add(new Mesh(String.format("sector%02d_gate", k), "obj_marker.png").quad(l, r, rt, lt, dir));
		}
		return meshes;
	}

	/** The point at arc length s (wrapped), moved side units across the road, at height y. */
	static float[] at(double[][] pts, double[] arc, double s, double side, double y) {
		double length = arc[arc.length - 1];
		s = ((s % length) + length) % length;
		int i = 1;
		while (i < arc.length - 1 && arc[i] < s) {
			i++;
		}
		double f = (s - arc[i - 1]) / (arc[i] - arc[i - 1]);
		double x = pts[i - 1][0] + f * (pts[i][0] - pts[i - 1][0]);
		double z = pts[i - 1][1] + f * (pts[i][1] - pts[i - 1][1]);
		double dx = pts[i][0] - pts[i - 1][0], dz = pts[i][1] - pts[i - 1][1];
		double d = Math.hypot(dx, dz);
		// the side direction is the heading turned a quarter to the right (from -z to +x)
		double sx = -dz / d, sz = dx / d;
		return new float[] { (float) (x + side * sx), (float) y, (float) (z + side * sz) };
	}

	static double len(float[] p) {
		return Math.hypot(p[0], p[2]);
	}

	static float[] norm(float x, float y, float z) {
		float l = (float) Math.sqrt(x * x + y * y + z * z);
		return new float[] { x / l, y / l, z / l };
	}

	/** Writes an object in ResourceCache.loadObject's format: GZIP around primitive serialization. */
	static void jet(String name, Mesh... meshes) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes))) {
			out.write(new byte[6]);
			out.writeShort(meshes.length);
			for (Mesh m : meshes) {
				string(out, m.name);
				out.writeByte(1); // one texture layer
				string(out, m.key);
				out.writeByte(1); // with a texture file
				string(out, m.texture);
				out.writeFloat(1); // opacity
				for (int i = 0; i < 12; i++) {
					out.writeFloat(1); // three colours
				}
				out.writeFloat(0);
				out.writeFloat(0);
				out.writeFloat(0);
				out.writeInt(0); // frame: opaque
				out.writeInt(m.vertices.size() / 3);
				out.writeInt(0); // no quads
				for (float[] v : m.vertices) {
					for (float f : v) {
						out.writeFloat(f);
					}
					for (int i = 0; i < 6; i++) {
						out.writeFloat(0);
					}
				}
			}
		}
		write(ASSETS.resolve(name), bytes.toByteArray());
	}

	static void string(ObjectOutputStream out, String s) throws IOException {
		out.writeShort(s.length());
		out.writeChars(s);
	}

	// ---------------------------------------------------------------- sounds

	static void sounds() throws IOException {
		String[] names = { "horn", "bump", "ground", "skid1", "skid2", "skid3", "skid4", "skid5", "skid6", "engine",
				"explosion" };
		// 8 kHz, 8 bit, mono: 80 samples (10 ms) of silence
		int samples = 80;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write("RIFF".getBytes("US-ASCII"));
		le(b, 36 + samples, 4);
		b.write("WAVEfmt ".getBytes("US-ASCII"));
		le(b, 16, 4);
		le(b, 1, 2); // PCM
		le(b, 1, 2); // mono
		le(b, 8000, 4);
		le(b, 8000, 4); // bytes per second
		le(b, 1, 2); // block align
		le(b, 8, 2); // bits per sample
		b.write("data".getBytes("US-ASCII"));
		le(b, samples, 4);
		for (int i = 0; i < samples; i++) {
			b.write(128);
		}
		for (String n : names) {
			write(ASSETS.resolve(n + ".ogg"), b.toByteArray());
		}
	}

	static void le(OutputStream out, int value, int bytes) throws IOException {
		for (int i = 0; i < bytes; i++) {
			out.write((value >> (8 * i)) & 0xff);
		}
	}

	// ---------------------------------------------------------------- font

	/**
	 * res/raw/font1 as FontLoader reads it: primitive Java serialization holding the "POFA"
	 * header, the glyph table for codes 32..126 and a PNG sheet of white glyphs. Each glyph cell is
	 * one line high and starts at the top of the line, so the height offset is 0; u/v are given
	 * with v = 0 at the top row of the sheet.
	 */
	static void font() throws IOException {
		Font f = face.deriveFont(24f);
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D pg = probe.createGraphics();
		pg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		FontMetrics fm = pg.getFontMetrics(f);
		int ascent = fm.getAscent();
		int lineHeight = ascent + fm.getDescent();
		int count = 126 - 32 + 1;
		int sheetW = 256;
		int[] left = new int[count], cellW = new int[count], advance = new int[count], cx = new int[count], cy = new int[count];
		int x = 0, y = 0;
		for (int i = 0; i < count; i++) {
			char c = (char) (32 + i);
			GlyphVector gv = f.createGlyphVector(pg.getFontRenderContext(), String.valueOf(c));
			Rectangle2D b = gv.getPixelBounds(pg.getFontRenderContext(), 0, 0);
			advance[i] = Math.round((float) gv.getGlyphMetrics(0).getAdvance());
			left[i] = Math.min(0, (int) b.getMinX());
			cellW[i] = Math.max(advance[i], (int) Math.ceil(b.getMaxX())) - left[i];
			if (x + cellW[i] > sheetW) {
				x = 0;
				y += lineHeight + 1;
			}
			cx[i] = x;
			cy[i] = y;
			x += cellW[i] + 1;
		}
		int sheetH = 16;
		while (sheetH < y + lineHeight) {
			sheetH *= 2;
		}
		pg.dispose();
		BufferedImage sheet = new BufferedImage(sheetW, sheetH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = sheet.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(f);
		g.setColor(Color.WHITE);
		for (int i = 0; i < count; i++) {
			g.drawString(String.valueOf((char) (32 + i)), cx[i] - left[i], cy[i] + ascent);
		}
		g.dispose();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.write(new byte[] { 'P', 'O', 'F', 'A' });
			out.writeInt(count);
			out.writeBoolean(false);
			out.writeBoolean(false);
			out.writeInt(lineHeight);
			out.writeInt(lineHeight);
			out.writeInt(sheetW);
			out.writeInt(sheetH);
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(0);
			string(out, f.getFontName());
			for (int i = 0; i < count; i++) {
				out.writeInt(32 + i); // char code
				out.writeInt(cellW[i]); // quad width
				out.writeInt(lineHeight); // quad height
				out.writeInt(left[i]); // x offset
				out.writeInt(0); // y offset
				out.writeInt(advance[i]); // pen advance
				out.writeFloat((float) cx[i] / sheetW); // u left
				out.writeFloat((float) (cy[i] + lineHeight) / sheetH); // v bottom
				out.writeFloat((float) (cx[i] + cellW[i]) / sheetW); // u right
				out.writeFloat((float) cy[i] / sheetH); // v top
			}
			out.writeLong(0);
			out.write(png(sheet, "png"));
		}
		write(FONT_FILE, bytes.toByteArray());
	}
}
