/*
 * Loads and caches the engine's assets and keeps their OpenGL handles in step with the caches.
 * Textures, vertex buffers, materials, sounds and FontLoader objects each sit in a static map
 * keyed by name or id, so repeated loads return the same instance until an unload removes the
 * entry. loadObject parses a binary mesh file into a SceneNode, wires materials, companion
 * textures and shaders, and registers GL20 vertex buffers through createVertexBuffer.
 * uploadVertexBuffers and reloadGlResources then delete all previously issued GL names and
 * re-upload every cached entry, so they must run again after any load or unload for the GPU side
 * to match. Saved objects round-trip through gzip-compressed Java serialization on external or
 * private storage.
 */
package net.po.enceladus.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.graphics.GL20;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.exceptions.EnceladusException;
import net.po.enceladus.texture.TextureUploader;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.render.VertexData;
import net.po.enceladus.scene.MaterialNode;
import net.po.enceladus.scene.SceneNode;
import net.po.enceladus.scene.VertexBuffer;
import net.po.enceladus.render2.Candidate;
import net.po.enceladus.render2.FontLoader;
import net.po.enceladus.render2.ListenerRegistry;
import net.po.enceladus.render2.SpriteData;
import net.po.enceladus.core.audio.SoundManager;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.core.sound.SoundInstance;

/**
 * All state is static, so every caller shares one set of caches.
 */
public final class ResourceCache {
	
	/**
	 * Asset path to TextureSprite; also the lock used by loadTextureNow.
	 */
	private static HashMap textureCache = new HashMap();
	/**
	 * Unique buffer name to VertexBuffer; the names come from createVertexBuffer and are removed
	 * by unloadObject and unloadVertexBuffer.
	 */
	private static HashMap vertexBufferCache = new HashMap();
	
	/**
	 * Integer id (autoboxed) to FontLoader, filled by getOrCreateObject.
	 */
	private static HashMap objectCache = new HashMap();
	
	/**
	 * Refreshed by checkStorageState before each external read or write.
	 */
	private static boolean storageWritable = false;
	private static boolean storageReadable = false;
	
	/**
	 * NameKey entries waiting for a listener callback in reloadGlResources; its own monitor guards
	 * it.
	 */
	private static HashSet pendingLoads = new HashSet();
	
	/**
	 * GL buffer names issued by the last uploadVertexBuffers, deleted at the start of the next
	 * one.
	 */
	private static int[] vertexBufferIds = null;
	/**
	 * Texture names from the last reloadGlResources, passed back so they can be replaced.
	 */
	private static int[] bufferIds = null;
	
	/**
	 * Asset name to SoundInstance, loaded through SoundManager.
	 */
	private static HashMap modelCache = new HashMap();
	/**
	 * Lower-cased texture name to SpriteData; every mesh using that texture shares one SpriteData,
	 * so shader choices made for one mesh apply to all of them.
	 */
	private static HashMap materialCache = new HashMap();
	
	/**
	 * Last FontLoader requested with current set to true in getOrCreateObject.
	 */
	private static FontLoader currentObject = null;

	
	public static Bitmap loadBitmap(InputStream in)
	{
		return BitmapFactory.decodeStream(in);
	}
	
	/**
	 * BitmapFactory decodes one pixel per sampleSize in each dimension, so 4 yields a quarter of
	 * the width and height.
	 */
	public static Bitmap loadSampledBitmap(InputStream in,int sampleSize)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		if(options.inSampleSize>1)
		{
			System.out.println("Reading file with sample size "+options.inSampleSize);
		}
		
		return  BitmapFactory.decodeStream(in, null, options);
		
	}
	
	/**
	 * Reads one gzip-compressed serialized object, or falls back to a fresh instance of cls made
	 * by its no-argument constructor.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object loadSerialized(String name,String dir,Class cls) throws IOException, IllegalAccessException, InstantiationException
	{
		ObjectInputStream in;
		Object v;
		
		checkStorageState();
		
		try {
			
		    FileInputStream input = null;
		    
		    // External storage is used only when dir is given, GameConfig.enabled is set and the
		    // media is mounted read-write; otherwise the app's private file of that name is read.
		    if(dir!=null && GameConfig.enabled && storageReadable && storageWritable )
		    {
		    	// dir and name are joined with no separator added, so dir "/game/" and name
		    	// "save.dat" give the storage root followed by "/game/save.dat".
		    	String baseFolder = Environment.getExternalStorageDirectory()+"";
				File externalFile = new File(baseFolder+dir+name);
		    	
		    	input = new FileInputStream(externalFile);
		    }
		    else
		    {
		    	// Throws FileNotFoundException when the private file does not exist yet, which the
		    	// catch below turns into a default object.
		    	input = GameConfig.activity.openFileInput(name);
		    }
		    
			try {
				in = openSavedObjects(new GZIPInputStream(input), cls);
				v =in.readObject();
				in.close();
			} finally {
				input.close();
			}
			return v;
		} catch (Exception e) {
			System.out.println(e);
			Log.w("TLRDS",e);
			// Any failure, including a corrupt stream or a rejected class, ends here; an exception
			// from newInstance itself leaves the method.
			v = cls.newInstance();
			// Only a missing file gets the default written, so an unreadable save stays as it is.
			if (e instanceof FileNotFoundException)
			{
				writeFile(name, dir, (Serializable) v);
			}
		}
		return v;
	}
	
	/**
	 * An object stream that resolves only the game's own classes (net.po), primitive arrays and
	 * the expected class, as saved files and ghost replies hold nothing else.
	 */
	public static ObjectInputStream openSavedObjects(InputStream input, final Class cls) throws IOException
	{
		// Every class descriptor in the stream passes through resolveClass before an instance is
		// built.
		return new ObjectInputStream(input) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				// Strips object-array brackets so arrays are judged by their element type, e.g.
				// "[[Lnet.po.Foo;" becomes "net.po.Foo".
				String name = desc.getName().replaceFirst("^\\[+L(.*);$", "$1");
				// Accepted: names under net.po., the exact class asked for, and primitive arrays
				// such as "[I" or "[[F"; "[Ljava.lang.String;" is rejected unless cls is String.
				if (!name.startsWith("net.po.") && !name.equals(cls.getName()) && !name.matches("\\[+[ZBCSIJFD]"))
				{
					throw new InvalidClassException(desc.getName(), "not a class the game saves");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	
	/**
	 * Strings are stored as a 16-bit length followed by that many UTF-16 chars; "ab" is 2, 'a',
	 * 'b'.
	 */
	private static String readString(ObjectInputStream in) throws IOException{ 
		int len = in.readShort();
		String str = "";
		// A negative length skips the loop and yields "", while anything over 4096 aborts the
		// load.
		if(len>4096)
		{
			throw new IOException("File is probably corrupt or unsuported.");
		}
		for(int i=0;i<len;i++)
		{
			char c = in.readChar();
			str = str+c;
		}
		return str;
	}
	
	private static FloatBuffer allocateFloatBuffer(int capacity)
	{
		// Four bytes per float in native byte order, as GL expects; capacity 18 allocates 72
		// bytes.
		ByteBuffer bb = ByteBuffer.allocateDirect(capacity << 2);
		bb.order(ByteOrder.nativeOrder());
		return bb.asFloatBuffer();
	}
	
	/**
	 * Returns the cached sprite when the name was loaded before, without touching the stream.
	 */
	public static TextureSprite loadTexture(String n,ObjectInputStream in) throws IOException
	{
		if(textureCache.containsKey(n))
		{
			return (TextureSprite) textureCache.get(n);
		}
		TextureSprite t = new TextureSprite(in,1);
		t.setName(n);
		
		// PNG sprites are marked dirty in the same way as in loadTextureNow.
		if(n.endsWith(".png"))
		{
			t.markDirty();
		}
		
		textureCache.put(n, t);
		return t;
		
	}
	
	/**
	 * Loads optional companion textures; a missing asset yields null instead of an exception.
	 */
	private static TextureSprite loadTextureInDir(String n,String dir,SceneNode node)
	{
		try
		{
			// An empty dir leaves the name as is; "maps/a" and "grass_b.png" give
			// "maps/a/grass_b.png".
			if(dir.length()>0)
			{
				n = dir+"/"+n;
			}
			if(textureCache.containsKey(n))
			{
				// The node is tagged with every texture path it uses, whether cached or newly
				// loaded.
				node.addTag(n);
				return (TextureSprite) textureCache.get(n);
			}
			InputStream in = GameConfig.assets.open(n);
			TextureSprite ts;
			try {
				ts = new TextureSprite(in);
			} finally {
				in.close();
			}
			node.addTag(n);
			textureCache.put(n, ts);
			return ts;
		}
		catch(IOException io)
		{
			return null;
		}
	}
	
	/**
	 * Returns the FontLoader last marked current, or null when none was.
	 */
	public static FontLoader getCurrentObject()
	{
		FontLoader o = null;
		try
		{
		  o = currentObject;
		}
		catch(Exception e)
		{
			
		}
		return o;
	}

	/**
	 * Creates the FontLoader for id on first request and reuses it afterwards.
	 */
	public static FontLoader getOrCreateObject(int id,boolean current) throws EnceladusException
	{
		FontLoader obj = null;

		if(! objectCache.containsKey(id))
		{
			obj  = new FontLoader(id);
			objectCache.put(id, obj);
		}
		else
		{
			obj = (FontLoader) objectCache.get(id);
		}
		// current set to false keeps whatever object was current before.
		currentObject = current?obj:currentObject;
		return obj;
	}
	
	/**
	 * Parses one mesh asset into object, or into a new SceneNode at the origin when object is
	 * null, scaling every position by scale.
	 */
	@SuppressWarnings("rawtypes")
	public static SceneNode loadObject(SceneNode object,String assetName,HashMap prefixes,float scale) throws IOException
	{
		File file = new File(assetName);
		File parent = file.getParentFile(); 
		
		File serializedFile = new File(assetName.replace(".jet", ".pdc"));
		
		ObjectInputStream in;
		
		String dirName = parent==null?"":parent.getPath().replace('\\', '/');
		
		long start = System.nanoTime();
		System.out.println("iniciando carga de objeto (po3)");
		
		// Sets the engine-wide default shader before any material is read, so the choice affects
		// more than this object.
		if(GameConfig.debugLevel>3 && GameConfig.maxTextureUnits>2)
		{
			ShaderManager.selectedShader = ShaderManager.simpleLightShadowShader;
		}
		else
		{
			ShaderManager.selectedShader = ShaderManager.simpleLightShader;
		}

		InputStream assetStream = GameConfig.assets.open(assetName);
		try {
		
		// Assets ending in ".jet" are gzip-compressed; any other name is read raw.
		if(assetName.endsWith(".jet")){
		 
		  assetStream = new GZIPInputStream(assetStream);
	    }
		
		in = new ObjectInputStream(assetStream);
		
		// The first six bytes are read into sig before the mesh count.
		byte sig[] = new byte[6];
		
		in.read(sig);
		
		SceneNode o = null;
		if(object == null)
		{
			o = new SceneNode(0.0f,0.0f,0.0f);
		}
		else
		{
			o = object;
		}
		
		// One VertexData and one MaterialNode are made per mesh, stored at the same index in both
		// arrays.
		short len = in.readShort();
		VertexData[] list = new VertexData[len];
		MaterialNode[] mlist = new MaterialNode[len];
		o.setNodes(list);
		o.setObjects(mlist);
		Log.w("OM", "LOADING");
		// Each mesh record is: name, texture block, vertex records, then quad records.
		for(int j=0;j<len;j++)
		{
			VertexData mesh = new VertexData();
			MaterialNode material = new MaterialNode();
			list[j] = mesh;
			mlist[j] = material;
			
			String name = readString(in);
			
			String lookupName = name;
			
			boolean defaultDraw = false;
			
			Candidate animationCandidate = null;

			// Each ListenerRegistry that recognises the mesh name binds it to a Candidate; when
			// several match, the last one sets handle, visibility and defaultDraw.
			if(prefixes != null){
			  
			  Iterator it = prefixes.values().iterator();
			  
			  while(it.hasNext()){
			    
			    ListenerRegistry mdef = (ListenerRegistry) it.next();
			    
			    // No registry matching leaves defaultDraw false, which hides the primary texture
			    // below.
			    String members = mdef.findPrefix(lookupName);
			    
			    if(members != null){
			      
			      mesh.handle = mdef.indexOfPrefix(lookupName);
			      // With findPrefix returning "door", the name "doorL_open.001" splits into
			      // "doorL", "open", "001", giving pname "L" and sname "open".
			      String[] splits = lookupName.split("[_.]");
			      String pname = splits[0].substring(members.length());
			      String sname = (splits.length >1)?splits[1]:"";
			      animationCandidate = new Candidate(pname,sname,mdef);
			      
			      animationCandidate.bind(material, mesh);
			      
			      mdef.addListener(sname, animationCandidate);
			      
			      defaultDraw = mdef.isEnabled();
			      mesh.visible = mdef.isEnabled();
			    }
			  }
			  
			}

			mesh.name = lookupName;

			// The last '_' separated part of the name is a tag, optionally followed by ":<number>"
			String[] fields = lookupName.split("_");
			if(fields.length != 0)
			{
				// The tag is the part after the last '_': "wheel_front:3" gives tag "front:3" and
				// flags 3; a non-numeric suffix leaves flags unchanged.
				mesh.tag = fields[fields.length-1];
				if(mesh.tag.contains(":"))
				{
					String[] sub = mesh.tag.split(":");

					if(sub.length>1)
					{
						try
						{
							mesh.flags = Integer.parseInt(sub[1]);
						}
						catch(Exception e)
						{

						}
					}
				}
			}
			// Only a value of 1 is followed by a material block; any other value goes straight to
			// the geometry.
			byte textureLayers = in.readByte();

			if(textureLayers==1){
				String textureName = readString(in);
				textureName = textureName.toLowerCase();
				SpriteData valData;
				// Materials are shared by lower-cased texture name, so "Rock.png" and "rock.png"
				// use one SpriteData.
				if(materialCache.containsKey(textureName))
				{
					valData = (SpriteData) materialCache.get(textureName);
				}
				else
				{
					valData = new SpriteData(textureName);
					materialCache.put(textureName, valData);
				}
				mesh.material = valData;
				material.material = valData;
				valData.setKey(textureName);

		
				// A props byte of 1 means a texture file name follows.
				byte props = 0;
				if(textureLayers == 1)
				{
					props = in.readByte();
				}
				if(props==1)
				{
					
					String fieldName = readString(in);
					String rawTextureName = fieldName;
					
					name.toLowerCase().startsWith("sphere");

					// Numbered variants collapse onto one base name while keeping the extension:
					// "grass_03.png" becomes "grass.png"; this name is only used to look up
					// companion textures.
					if(rawTextureName.startsWith("grass"))
					{
						int dot = rawTextureName.lastIndexOf('.');
						String ext = rawTextureName.substring(dot+1);
						rawTextureName = "grass."+ext;
					}

				
					// Water meshes get the water shader only above debugLevel 1; at lower levels
					// their shader is cleared.
					if(name.startsWith("water"))
					{
						int dot = rawTextureName.lastIndexOf('.');
						String ext = rawTextureName.substring(dot+1);
						rawTextureName = "water."+ext;
						
						if(GameConfig.debugLevel>1)
						{
						  valData.setShader(ShaderManager.waterShader);
						}
						else
						{
							valData.setShader((ShaderProgram)null);
						}
					}

					
					// Metal shader quality steps down with debugLevel and the number of texture
					// units.
					if(name.endsWith("metal"))
					{
						if(GameConfig.debugLevel>3 && GameConfig.maxTextureUnits>2)
						{
							valData.setShader(ShaderManager.metal3TuShader);
						}
						else if(GameConfig.debugLevel>2)
						{
							valData.setShader(ShaderManager.alphaShader);
						}
						else if(GameConfig.debugLevel>1)
						{
							valData.setShader(ShaderManager.normalMapShader);
						}
						else
						{
							valData.setShader((ShaderProgram)null);
						}
					}

					
					// Same collapsing as for grass; "offroad" names map onto "dirt".
					if(rawTextureName.startsWith("road"))
					{
						int dot = rawTextureName.lastIndexOf('.');
						String ext = rawTextureName.substring(dot+1);
						rawTextureName = "road."+ext;
					}
					if(rawTextureName.startsWith("field"))
					{
						int dot = rawTextureName.lastIndexOf('.');
						String ext = rawTextureName.substring(dot+1);
						rawTextureName = "field."+ext;
					}
					if(rawTextureName.startsWith("offroad"))
					{
						int dot = rawTextureName.lastIndexOf('.');
						String ext = rawTextureName.substring(dot+1);
						rawTextureName = "dirt."+ext;
					}
					
					if(rawTextureName.startsWith("gravel"))
					{
						int dot = rawTextureName.lastIndexOf('.');
						String ext = rawTextureName.substring(dot+1);
						rawTextureName = "gravel."+ext;
					}
					
					
				
					// Names without a dot, or starting with one, skip all companion textures.
					int dot = rawTextureName.lastIndexOf('.');
					if(dot>0 && dot<rawTextureName.length())
					{
						String rname = rawTextureName.substring(0,dot);
						String suffix = rawTextureName.substring(dot+1);
						boolean hasReflect = false;
						boolean hasShadow = false;
						boolean hasScreenNormal = false;
						
						// Optional companion textures are looked up by suffix next to the base texture
						if(GameEngine.isReady() && ! name.endsWith("noeffect"))
						{
							// Companions sit next to the base texture with a suffix before the
							// extension: rname "grass" and suffix "png" look up "grass_b.png",
							// "grass_ba.png" and so on.
							TextureSprite rl = ResourceCache.loadTextureInDir(rname+"_b."+suffix, dirName,o);

							if(rl != null && (name.startsWith("water") || GameConfig.debugLevel>3)){
								valData.tertiaryTexture = rl;
								hasReflect = true;
							}
							else if(rl!=null)
							{
								valData.tertiaryTexture = null;
							}

							// Later matches overwrite tertiaryTexture, so the checks run in order
							// _b, _ba, _bs, _bas and the last one present wins; the alpha variants
							// also set layer 1.
							TextureSprite alpha = ResourceCache.loadTextureInDir(rname+"_ba."+suffix, dirName,o);
							if(alpha != null && GameConfig.debugLevel>3){
								valData.tertiaryTexture = alpha;
								valData.layer = 1;
								hasReflect = true;
							}
							
							TextureSprite shadow = ResourceCache.loadTextureInDir(rname+"_bs."+suffix, dirName,o);
							if(shadow != null && GameConfig.debugLevel>3){
								valData.tertiaryTexture = shadow;
								hasShadow = true;
							}
							

							TextureSprite shadowAlpha = ResourceCache.loadTextureInDir(rname+"_bas."+suffix, dirName,o);
							if(shadowAlpha != null && GameConfig.debugLevel>3){
								valData.tertiaryTexture = shadowAlpha;
								valData.layer = 1;
								hasShadow = true;
							}
							
						
							// The _a texture is used only when no reflection texture was taken,
							// and then chooses the screen-normal shader branch.
							TextureSprite ra = ResourceCache.loadTextureInDir(rname+"_a."+suffix, dirName,o);
							if(ra != null && !hasReflect){
								valData.secondaryTexture = ra;
								valData.textureId = 1;
								hasScreenNormal = true;
							}
							TextureSprite specular = ResourceCache.loadTextureInDir(rname+"_s."+suffix, dirName,o);
							if(specular != null){
								valData.quinaryTexture = specular;
							}
							TextureSprite mask = ResourceCache.loadTextureInDir(rname+"_m."+suffix, dirName,o);
							if(mask != null){
								valData.quaternaryTexture = mask;
							}
							// Shader priority is reflection, then shadow, then the _a texture;
							// water keeps the shader chosen for it above.
							if(hasReflect && !name.startsWith("water"))
							{
								if(GameConfig.debugLevel>3 && GameConfig.maxTextureUnits>2)
								{
									valData.setShader(ShaderManager.reflectShader);
									
								}
								else if(GameConfig.debugLevel>1)
								{
									valData.setShader(ShaderManager.skyShader);
								}
								else
								{
									valData.setShader((ShaderProgram)null);
								}
							}
							else if(hasShadow)
							{
	
								if(GameConfig.debugLevel>3 && GameConfig.maxTextureUnits>2)
								{
									valData.setShader(ShaderManager.lightmapShader);
									
								}
								else if(GameConfig.debugLevel>1)
								{
									valData.setShader(ShaderManager.shadowShader);
								}
								else
								{
									valData.setShader((ShaderProgram)null);
								}
								
							} 
							
							else if(hasScreenNormal)
							{
	
								if(GameConfig.debugLevel>3 && GameConfig.maxTextureUnits>2)
								{
									valData.setShader(ShaderManager.simpleLight3TuShader);
									
								}
								else if(GameConfig.debugLevel>2)
								{
									valData.setShader(ShaderManager.particleShader);
									
								}
								else
								{
									valData.setShader((ShaderProgram)null);
								}
								
							}
	
						}
					}

					
					// The primary texture uses the file name as stored, with ".dds" swapped for
					// ".jpg", not the collapsed name used for companions.
					fieldName = fieldName.replace(".dds", ".jpg");

					Log.e("OM", "Texture load: "+fieldName);
					if(! dirName.equals("")){
					  fieldName = dirName + "/"+fieldName;
					}

					o.addTag(fieldName);
					// Unlike companions, a missing primary texture throws IOException and aborts
					// the whole load.
					valData.primaryTexture = ResourceCache.loadTextureNow(fieldName);
					valData.primaryTexture.setVisible(defaultDraw);

				}

				// These fields follow whenever textureLayers is 1, whether or not a texture name
				// was present: 1 float, three groups of 4 floats, 3 floats and an int.
				valData.opacity = in.readFloat();
				float[] texCoord = new float[4];
				for(int pos=0;pos<4;pos++){
					texCoord[pos] = in.readFloat();
				}

				valData.vertexBuffer =  FloatBuffer.wrap(texCoord);

				texCoord = new float[4];
				for(int pos=0;pos<4;pos++){
					texCoord[pos] = in.readFloat();
				}

				valData.texCoordBuffer =  FloatBuffer.wrap(texCoord);

				texCoord = new float[4];
				for(int pos=0;pos<4;pos++){
					texCoord[pos] = in.readFloat();
				}

				valData.indexBuffer =  FloatBuffer.wrap(texCoord);

				valData.offsetX = in.readFloat();
				valData.offsetY = in.readFloat();
				valData.rotation = in.readFloat();
				valData.frame = in.readInt();
			}



			// Each unit of vertexCount covers three vertex records and each unit of indexCount
			// four quad records; vertexCount 2 means 6 records.
			mesh.vertexCount = in.readInt();
			mesh.vertexBufferId = mesh.vertexCount * 3;
			mesh.indexCount = in.readInt();
			mesh.indexBufferId = mesh.indexCount << 2;
			

			// Two bytes per short index; with vertexCount 2 that is 6 indices, 18 position and
			// normal floats and 12 texture coordinates.
			ByteBuffer bb = ByteBuffer.allocateDirect( (mesh.vertexBufferId) << 1 );
			bb.order(ByteOrder.nativeOrder());
			mesh.indices = bb.asShortBuffer();
			mesh.positions = allocateFloatBuffer(mesh.vertexCount*9);
			mesh.normals = allocateFloatBuffer(mesh.vertexCount*9);
			mesh.texCoords = allocateFloatBuffer(mesh.vertexCount*6);
			mesh.tangents = allocateFloatBuffer(mesh.indexCount*12);
			mesh.extras = allocateFloatBuffer(mesh.indexCount*12);
			mesh.colors = allocateFloatBuffer(mesh.indexCount<<3);
			
			int counter = 0;
			// Each vertex record holds 14 floats: position, normal, u, v and six floats that are
			// read and skipped.
			for(int k=0;k<mesh.vertexBufferId;k++)
			{
				float x = scale * in.readFloat();
				float y = scale * in.readFloat();
				float z = scale * in.readFloat();

				// Indices simply count 0, 1, 2…; the cast to short wraps past 32767.
				mesh.indices.put((short) counter);
				
				counter++;

				material.minX = x<material.minX?x:material.minX;
				material.minY = y<material.minY?y:material.minY;
				material.minZ = z<material.minZ?z:material.minZ;
				material.maxX = x>material.maxX?x:material.maxX;
				material.maxY = y>material.maxY?y:material.maxY;
				material.maxZ = z>material.maxZ?z:material.maxZ;

				mesh.positions.put(x);
				mesh.positions.put(y);
				mesh.positions.put(z);

				float nx = in.readFloat();
				float ny = in.readFloat();
				float nz = in.readFloat();
				// Normals are rescaled to unit length: (0, 3, 4) becomes (0, 0.6, 0.8).
				float length = (float) (1/Math.sqrt(nx * nx + ny * ny + nz * nz));
				nx = nx * length;
				ny = ny * length;
				nz = nz * length;

				mesh.normals.put(nx);
				mesh.normals.put(ny);
				mesh.normals.put(nz);

				float u = in.readFloat();
				float v = in.readFloat();

				mesh.texCoords.put(u);
				// V is flipped, so 0.25 in the file is stored as 0.75.
				mesh.texCoords.put(1-v);

				// These six floats keep the stream aligned with the next record.
				in.readFloat();
				in.readFloat();
				in.readFloat();
				in.readFloat();
				in.readFloat();
				in.readFloat();

			}


			if(mesh.indexBufferId>0)
			{
			  Log.e("OM", "Object " + assetName + " has quads " + mesh.indexBufferId);
			}
			
			// Each quad record holds 8 floats, stored into tangents, extras and colors, and widens
			// the same bounds as the vertices.
			for(int k=0;k<mesh.indexBufferId;k++)
			{
				float x = scale * in.readFloat();
				float y = scale * in.readFloat();
				float z = scale * in.readFloat();

				material.minX = x<material.minX?x:material.minX;
				material.minY = y<material.minY?y:material.minY;
				material.minZ = z<material.minZ?z:material.minZ;
				material.maxX = x>material.maxX?x:material.maxX;
				material.maxY = y>material.maxY?y:material.maxY;
				material.maxZ = z>material.maxZ?z:material.maxZ;

				mesh.tangents.put(x);
				mesh.tangents.put(y);
				mesh.tangents.put(z);

				float nx = in.readFloat();
				float ny = in.readFloat();
				float nz = in.readFloat();

				mesh.extras.put(nx);
				mesh.extras.put(ny);
				mesh.extras.put(nz);

				float u = in.readFloat();
				float v = in.readFloat();

				mesh.colors.put(u);
				mesh.colors.put(v);

			}

			// Mesh centre is the middle of its box: X from -1 to 3 gives offsetX 1.
			material.offsetX = (material.maxX+material.minX)*0.5f;
			material.offsetY = (material.maxY+material.minY)*0.5f;
			material.offsetZ = (material.maxZ+material.minZ)*0.5f;
			// pivotX and pivotY hold the reciprocal of the X and Z extents; a width of 4 gives
			// 0.25.
			material.pivotX = 1/(material.maxX-material.minX);
			material.pivotY = 1/(material.maxZ-material.minZ);
			o.minX = o.minX<material.minX?o.minX:material.minX;
			o.minY = o.minY<material.minY?o.minY:material.minY;
			o.minZ = o.minZ<material.minZ?o.minZ:material.minZ;
			o.maxX = o.maxX>material.maxX?o.maxX:material.maxX;
			o.maxY = o.maxY>material.maxY?o.maxY:material.maxY;
			o.maxZ = o.maxZ>material.maxZ?o.maxZ:material.maxZ;

			// pivotZ is the length of the vector of largest absolute extents: X [-1,3], Y [0,2], Z
			// [-2,2] give sqrt(9+4+4) ≈ 4.12.
			float a = Math.max(Math.abs(material.maxX),Math.abs(material.minX));
			float b = Math.max(Math.abs(material.maxY),Math.abs(material.minY));
			float c = Math.max(Math.abs(material.maxZ),Math.abs(material.minZ));

			material.pivotZ = (float) Math.sqrt(a*a+b*b+c*c);

			if(GameConfig.useGL20)
			{
				// Keys derive from the mesh name; createVertexBuffer appends "_c" when a key is
				// already taken.
				mesh.ambientColor = ResourceCache.createVertexBuffer(name+"_t",mesh.positions);
				mesh.specularColor = ResourceCache.createVertexBuffer(name+"_tn",mesh.normals);

				mesh.shininessColor = ResourceCache.createVertexBuffer(name+"_tt",mesh.texCoords);
				mesh.diffuseColor = ResourceCache.createVertexBuffer(name+"_q",mesh.tangents);
				mesh.emissiveColor = ResourceCache.createVertexBuffer(name+"_qn",mesh.extras);
				mesh.reflectColor = ResourceCache.createVertexBuffer(name+"_qt",mesh.colors);

			}

			// flip sets limit to the amount written and position to zero so the buffers can be
			// read from the start.
			mesh.indices.flip();
			mesh.positions.flip();
			mesh.normals.flip();
			mesh.texCoords.flip();
			mesh.tangents.flip();
			mesh.extras.flip();
			mesh.colors.flip();
			
			// Must happen before the GL20 branch below drops the client-side position buffer.
			if(animationCandidate != null && animationCandidate.getListener().loaded)
			{
			  animationCandidate.bindBuffer(mesh.positions);
			}

			// With GL20 the data lives in vertex buffer objects, so the client-side copies are dropped
			if(GameConfig.useGL20)
			{
				mesh.positions = null;
				mesh.normals = null;
				mesh.texCoords = null;
				mesh.tangents = null;
				mesh.extras = null;
				mesh.colors = null;
			}
							
		}

		// Object bounds accumulate across all meshes; the centre and radius follow the same
		// formulas as for each mesh.
		o.offsetX = (o.maxX+o.minX)*0.5f;
		o.offsetY = (o.maxY+o.minY)*0.5f;
		o.offsetZ = (o.maxZ+o.minZ)*0.5f;

		float aa = Math.max(Math.abs(o.maxX),Math.abs(o.minX));
		float bb = Math.max(Math.abs(o.maxY),Math.abs(o.minY));
		float cc = Math.max(Math.abs(o.maxZ),Math.abs(o.minZ));

		o.pivotZ = (float) Math.sqrt(aa*aa+bb*bb+cc*cc);

		long end = System.nanoTime();
		System.out.println(((end-start)/1e9)+" segundos");
		
		in.close();

		// Requests a collection after a load that may allocate many direct buffers.
		System.gc();
		
		return o;		 
		} finally {
			assetStream.close();
		}
	}
	
	/**
	 * Registers buffer under a unique key and names the VertexBuffer after it, so unloading can
	 * find the entry by name.
	 */
	public static VertexBuffer createVertexBuffer(String key,FloatBuffer buffer)
	{
		VertexBuffer bdata = new VertexBuffer(buffer,GL20.GL_STATIC_DRAW);
		
		// An empty or taken key grows by "_c": "hull_t" then "hull_t_c", "hull_t_c_c"; an empty
		// key becomes "_c".
		while(key.length() == 0 || vertexBufferCache.containsKey(key))
			{
				key = key + "_c";
			}
		
		vertexBufferCache.put(key, bdata);
		bdata.setName(key);
		return bdata;
	}
	
	/**
	 * Sounds are loaded once per asset name through a file descriptor and cached.
	 */
	public static SoundInstance loadModel(String name) throws IOException
	{
		SoundInstance m2;
		
		if(!modelCache.containsKey(name))
		{
			m2 = SoundManager.getInstance().load(GameConfig.assets.openFd(name));
			m2.name = name;
			modelCache.put(name, m2);
		}
		else
		{
			m2 = (SoundInstance) modelCache.get(name);
		}
		return m2;
		
	}
	
	/**
	 * The fresh array is sized to the current cache; regenerateBuffers deletes the previous names
	 * and fills it.
	 */
	public static void uploadVertexBuffers(AndroidGL20 gl)
	{
		int[] oldIds = vertexBufferIds;
		vertexBufferIds = new int[vertexBufferCache.size()];
		vertexBufferIds = regenerateBuffers(gl,vertexBufferCache,vertexBufferIds,oldIds);
	}
	
	/**
	 * Writes o gzip-compressed; out is closed even when writing fails, and loadSerialized reads
	 * this format back.
	 */
	public static void writeSerialized(OutputStream out,Serializable o) throws IOException
	{
		ObjectOutputStream out2 = null;
      
      try {
      out2 = new ObjectOutputStream(new GZIPOutputStream(out));
      
      out2.writeObject(o);
      out2.close();
      } finally {
        out.close();
      }
	}
	
	/**
	 * Chooses the same external or private location as loadSerialized under the same conditions.
	 */
	public static void writeFile(String name,String dir,Serializable o) throws IOException
	{
		OutputStream out;
		
		checkStorageState();
		
		// External writes create the directory and the file first when they do not exist.
		if(dir!=null && GameConfig.enabled && storageReadable && storageWritable)
		{
		
			String baseFolder = Environment.getExternalStorageDirectory()+"";
			File tempName = new File(baseFolder+dir);
			File externalFile = new File(baseFolder+dir+name);
		
			
			if(!tempName.exists())
			{
				tempName.mkdirs();
			}
			
			if(!externalFile.exists())
			{
				externalFile.createNewFile();
			}
			
			out = new FileOutputStream(externalFile);

		}
		else
		{
			out = GameConfig.activity.openFileOutput(name,Context.MODE_PRIVATE );
		}
		
		writeSerialized(out,o);
	}
	
	/**
	 * Flushes queued texture callbacks, then re-uploads every cached texture with new GL names.
	 */
	public static void reloadGlResources(GL10 gl)
	{
		synchronized(pendingLoads)
		{
			// Each entry is removed before its callback, so a listener that throws is not retried.
			Iterator it = pendingLoads.iterator();
			while(it.hasNext())
			{
				NameKey key = (NameKey) it.next();
				it.remove();
				try
				{
					// The texture was already loaded by queueDeferredLoad, so this usually returns
					// the cached sprite.
					key.listener.onSceneResult(key.priority, ResourceCache.loadTextureNow(key.name));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			pendingLoads.clear();
			// The previous names go to TextureUploader together with a new array sized to the
			// cache.
			int[] olds = bufferIds;
			bufferIds = new int[textureCache.size()];
			bufferIds = TextureUploader.uploadTextures(gl,textureCache,bufferIds,olds);
		}
		System.gc();
	}
	
	/**
	 * Removes the sprite by its own textureName; null is ignored.
	 */
	public static void unloadTexture(TextureSprite texture)
	{
		if(texture != null)
		{
			removeTexture(texture.textureName);
		}
	}
	
	/**
	 * Drops the six vertex buffers each mesh registered under GL20; their GL names are replaced on
	 * the next uploadVertexBuffers.
	 */
	public static void unloadObject(SceneNode object)
	{
		for(VertexData m : object.nodes)
		{
			vertexBufferCache.remove(m.ambientColor.getName());
			vertexBufferCache.remove(m.specularColor.getName());
			vertexBufferCache.remove(m.shininessColor.getName());
			vertexBufferCache.remove(m.diffuseColor.getName());
			vertexBufferCache.remove(m.emissiveColor.getName());
			vertexBufferCache.remove(m.reflectColor.getName());
		}
	}
	
	public static void unloadVertexBuffer(VertexBuffer buffer)
	{
		vertexBufferCache.remove(buffer.getName());
	}
	
	/**
	 * Releases the sound through SoundManager only when it was still cached.
	 */
	public static void unloadModel(SoundInstance model)
	{
		SoundInstance m2 = (SoundInstance) modelCache.remove(model.name);
		if(m2 != null)
		{
			SoundManager.getInstance().unload(m2);
		}
		
	}
	
	/**
	 * Loads the texture at once and queues a callback for the next reloadGlResources; returns
	 * false and queues nothing when the load fails.
	 */
	public static boolean queueDeferredLoad(SceneListener listener,int priority,String name)
	{
		synchronized(pendingLoads)
		{
			try
			{
				loadTextureNow(name);
			}
			catch(Exception e)
			{
				return false;
			}
			
			// The listener later receives priority and the sprite for name.
			pendingLoads.add(new NameKey(name,listener,priority));
			return true;
		}
	}
	
	// Deletes the previous buffer names and uploads every cached vertex buffer into freshly generated ones.
	private static int[] regenerateBuffers(AndroidGL20 gl, HashMap textureCache2,int[] oldIds,int[] oldToDestroy) 
	{
		// oldIds is the fresh array to fill; oldToDestroy holds the names issued last time.
		int[] list = oldIds;
		
		synchronized(textureCache2)
		{
			int size = textureCache2.size();

			// All previous names are deleted, including those whose buffers are still cached,
			// since everything is regenerated below.
			if(oldToDestroy != null  && oldToDestroy.length>0)
			{
				int i = oldToDestroy.length;
				ByteBuffer bb = ByteBuffer.allocateDirect(i << 2);
				bb.order(ByteOrder.nativeOrder());
				IntBuffer buffer = bb.asIntBuffer();
				buffer.position(0);
				for(int j=0;j<i;j++)
				{
					buffer.put(oldToDestroy[j]);
				}

				// Buffer has zero position and limit == number of allocated names.
				buffer.position(0);
				gl.glDeleteBuffers(i, buffer);
			}

			// With an empty cache nothing is generated and the empty array is returned.
			if(size == 0){ return oldIds; }

			ByteBuffer bb = ByteBuffer.allocateDirect(size << 2);
			bb.order(ByteOrder.nativeOrder());
			IntBuffer buffer = bb.asIntBuffer();
			
			buffer.position(0);
			// One name per cached entry; the entries take them in map iteration order.
			gl.glGenBuffers(size, buffer);

			int i = 0;

			for(Iterator it = textureCache2.values().iterator(); it.hasNext() ;)
			{
				list[i] = issueOpenGLOperation(gl, buffer, (VertexBuffer) it.next());

				i++;
			}
		}
		
		return list;
	}
	
	
	public static void clearMaterialCache()
	{
		materialCache.clear();
	}

	/**
	 * Reads the next generated name, which advances the IntBuffer, and uploads the buffer's floats
	 * into it.
	 */
	private static int issueOpenGLOperation(AndroidGL20 gl,IntBuffer buffer,VertexBuffer texture)
	{
		int bufferId = buffer.get();
		gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, bufferId);

		FloatBuffer data = texture.data;
		// Size is given in bytes: a capacity of 18 floats uploads 72 bytes.
		gl.glBufferData(GL20.GL_ARRAY_BUFFER, data.capacity() << 2, texture.data, texture.usage);
		gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
		texture.index = bufferId;
		return bufferId;
	}
	
	
	
	/**
	 * Recycles the bitmap of a removed sprite so its pixel memory is released at once.
	 */
	public static void removeTexture(String name)
	{
		if(textureCache.containsKey(name))
		{
			TextureSprite sprite = (TextureSprite) textureCache.remove(name);
			if(sprite != null)
			{
				sprite.bitmap.recycle();
				sprite.bitmap = null;
			}
		}
	}
	
	public static TextureSprite getTexture(String name) throws IOException
	{
		return loadTextureNow(name);
	}

	public static boolean hasPendingLoads() {
		return ! pendingLoads.isEmpty();
	}
	
	/**
	 * Returns the cached sprite or decodes the asset; on IOException nothing is cached.
	 */
	private static TextureSprite loadTextureNow(String name) throws IOException
	{
		TextureSprite sprite;
		// Holding the cache lock makes the check and the insert one step, so a name is decoded at
		// most once.
		synchronized(textureCache)
		{
		
		if(textureCache.containsKey(name))
		{
			return (TextureSprite) textureCache.get(name);
		}
		InputStream in = GameConfig.assets.open(name);
		try {
		sprite = new TextureSprite(in,0);
		sprite.setName(name);
		if(name.endsWith(".png"))
		{
			sprite.markDirty();
		}
		
		} finally {
		in.close();
		}
		textureCache.put(name, sprite);
		}
		return sprite;
	}
	
	/**
	 * Maps the media state onto the two flags: mounted gives read and write, read-only mounted
	 * gives read only, anything else gives neither.
	 */
	private static void checkStorageState()
	{
		String state = Environment.getExternalStorageState();

		String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    storageReadable = true;
			storageWritable = true;
		    
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
		    storageReadable = true;
			storageWritable = false;
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
			storageReadable = false;
			storageWritable = false;
		}
	}

	
}
