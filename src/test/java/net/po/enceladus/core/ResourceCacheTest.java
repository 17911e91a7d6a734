/*
 * Checks ResourceCache against a Robolectric activity whose context and assets are stored in
 * GameConfig before each test. The tests cover a serialised save and load, the empty default for a
 * file that is unreadable or holds an unexpected class, and loading a texture, the font and an
 * object from the assets. The last test builds candidates from a track's meshes and runs ground
 * queries against them.
 */
package net.po.enceladus.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.io.OutputStream;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.render.VertexData;
import net.po.enceladus.render2.Candidate;
import net.po.enceladus.render2.FontLoader;
import net.po.enceladus.render2.ListenerRegistry;
import net.po.enceladus.scene.SceneNode;
import net.po.pequenosvelozesttr.R;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// GameConfig is static, so each test points it at its own new activity before calling
		// ResourceCache.
		GameConfig.activity = activity;
		GameConfig.assets = activity.getAssets();
	}

	@Test
	public void savesAndLoadsBack() throws Exception {
		ArrayList<String> data = new ArrayList<String>(Arrays.asList("a", "b"));
		ResourceCache.writeFile("saved", null, data);
		assertEquals(data, ResourceCache.loadSerialized("saved", null, ArrayList.class));
	}

	@Test
	public void aFileItCannotReadGivesADefaultAndStaysAsItWas() throws Exception {
		// Three raw bytes are not a serialised stream, so reading this file must fail.
		OutputStream out = activity.openFileOutput("broken", Context.MODE_PRIVATE);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		assertEquals(new ArrayList<Object>(), ResourceCache.loadSerialized("broken", null, ArrayList.class));
		// The failed read leaves the file byte for byte as written.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(activity.getFileStreamPath("broken").toPath()));
		// a class that is neither the game's nor the one asked for is not read
		ResourceCache.writeFile("foreign", null, new Date(5));
		assertEquals(new ArrayList<Object>(), ResourceCache.loadSerialized("foreign", null, ArrayList.class));
		// The same file reads back when Date is the class asked for, so the requested class
		// decides what is accepted.
		assertEquals(new Date(5), ResourceCache.loadSerialized("foreign", null, Date.class));
	}

	@Test
	public void loadsATextureTheFontAndAnObjectFromTheAssets() throws Exception {
		TextureSprite texture = ResourceCache.getTexture("back.jpg");
		assertTrue(texture.bitmap.getWidth() > 0);

		FontLoader font = ResourceCache.getOrCreateObject(R.raw.font1, true);
		assertTrue(font.getLineHeight() > 0);
		assertSame(font, ResourceCache.getCurrentObject());

		SceneNode platform = ResourceCache.loadObject(null, "platform.jet", null, 1.0f);
		VertexData mesh = platform.findNodeByName("internal");
		assertTrue(mesh.vertexCount > 0);
		assertNotNull(mesh.material.primaryTexture);
		// The mesh found by node name and the object found by name share one material instance.
		assertSame(mesh.material, platform.findObjectByName("internal").material);
	}

	@Test
	public void trackMeshesBecomeCandidatesThatFindTheGround() throws Exception {
		ListenerRegistry ground = new ListenerRegistry(new String[] { "track", "grass", "dirt" }, true);
		// Set before loading, so the candidates get their triangle positions bound; without them
		// intersect always returns null.
		ground.loaded = true;
		HashMap<String, ListenerRegistry> prefixes = new HashMap<String, ListenerRegistry>();
		prefixes.put("track", ground);
		ResourceCache.loadObject(null, "tracks/track001.jet", prefixes, 1.0f);

		Candidate c = (Candidate) ((ArrayList) ground.getListeners().values().iterator().next()).get(0);
		float[] out = new float[8];
		// the middle of the mesh's first triangle
		FloatBuffer v = c.getVertexData().positions;
		// The centroid has barycentric weights of one third each, so (x, z) lies inside the first
		// triangle seen from above.
		float x = (v.get(0) + v.get(3) + v.get(6)) / 3;
		float z = (v.get(2) + v.get(5) + v.get(8)) / 3;
		// The ray starts 0.5 above maxY, higher than every triangle, so the first triangle is met.
		// Its normal is flipped upward, so out[2] must be positive unless the triangle is
		// vertical.
		VertexData hit = c.intersect(x, c.maxY, z, 0.5f, out);
		assertSame(c.getVertexData(), hit);
		assertTrue(out[0] >= c.minY && out[0] <= c.maxY && out[2] > 0);
		// Starting 0.5 below minY, every triangle height lies above the ray's start, so nothing is
		// met.
		assertEquals(null, c.intersect(x, c.minY - 1.0f, z, 0.5f, out));
	}
}
