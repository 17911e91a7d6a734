/*
 * Holds a model as two parallel arrays, where nodes[i] supplies the name and objects[i] the
 * material object, along with lighting colours and an orientation frame made of direction, up and
 * side vectors. updateOrientation and lookAt rebuild the frame from three stored angles: alpha for
 * heading, translateZ for tilt and depth for roll. turn rotates the existing frame in place. The
 * move methods step posX/posY/posZ along one frame vector. assignNearest and assignNearestFiltered
 * link each object to the closest candidate node above it.
 */
package net.po.enceladus.scene;

import java.util.ArrayList;
import java.util.HashSet;

import net.po.enceladus.core.shaders.Matrix4;
import net.po.enceladus.render.ModelRenderer;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.render.VertexData;
import net.po.enceladus.render2.Candidate;
import net.po.enceladus.texture.TrigTables;

public class SceneNode  extends Node {


	/**
	 * Parallel to objects: every lookup uses the same index i in both arrays, so they must have
	 * equal length.
	 */
	public VertexData nodes[];
	public MaterialNode objects[];

	public float[] tint;
  public HashSet tags;
   public boolean detached;
   public int mode; 
   public boolean animating = true;
   public boolean paused = false;
   
   public Matrix4 shader;
   public float[] ambient;
   public float[] diffuse;
   public float[] specular;
   public float[] emissive;
   public boolean absolute;
   
   public float dirX, dirY, dirZ;
   public float upX, upY, upZ;
   private float sideX, sideY, sideZ;
   private boolean locked;
   public boolean enabled2;
   public int level;
   
	/**
	 * Gives a heading of zero a forward vector pointing toward -Z in updateOrientation.
	 */
	private static float verticalScale = -1;
	
	public TextureSprite link;
	public net.po.enceladus.scene.MaterialNode nearest;
	
   public static float[] lightDirection = new float[] {-.5f/1f, 0.9f/1f, 0.6f/1f};
   
   /**
    * The default frame looks along -Z with +Y up and +X to the side, which matches what
    * updateOrientation produces when all three angles are zero.
    */
   public SceneNode(final float w, final float h, final float d) {
		super(null, w, h, d);
		detached = false;
		mode = 0;
		shader = new Matrix4();
		ambient = new float[] {1f, 1f, 1f, 1f};
		diffuse = new float[] {1f, 1f, 1f, 1f}; 
		specular = new float[] {0f, 0f, 0f, 0f}; 
		emissive = new float[] {0f, 0f, 0f, 0f};
		
		float[] defaultTint = new float[] {1f, 1f, 1f, 1f};
		
		absolute = false;
		dirX = 0;
		dirY = 0;
		dirZ = -1;
		upX = 0;
		upY = 1;
		upZ = 0;
		sideX = 1;
		sideY = 0;
		sideZ = 0;
		locked = false;
		enabled2 = true;
		level = 1;
		link = null;
		nearest = null;
		tags = new HashSet();
		bounds = new ModelRenderer();
	}
   /**
    * Unlike the sized constructor, marks the node detached.
    */
   public SceneNode() {
	   this(0, 0, 0);
		tags = new HashSet();
		detached = true;
		mode = 0;
   }
	   
   final public void setNodes(final VertexData[] n) {
	   nodes = n;
   }
   final public VertexData[] getNodes() {
		return nodes;
	}
   final public void setObjects(final MaterialNode[] n) {
	   objects = n;
   }

   
   /**
    * Searches names in nodes and returns the object at the matching index, or null; name must be
    * non-null because equals is called on it.
    */
   final public MaterialNode findObjectByName(final String name) {
	   for (int i = 0; i < nodes.length; ++i) {
		   if (name.equals( nodes[i].name)) {
			   return objects[i];
		   }
	   }
	   return null;
   }
   
   final public VertexData findNodeByName(final String name) {
	   for (int i = 0; i < nodes.length; ++i) {
		   if (name.equals( nodes[i].name)) {
			   return nodes[i];
		   }
	   }
	   return null;
   }
   
   /**
    * Reuses the nodes array itself but clones each MaterialNode. Only enabled, locked and pivotZ
    * are copied besides these, so every other field keeps the new instance's defaults. If the
    * runtime class cannot be created by reflection, a plain SceneNode is returned instead.
    */
   @Override public SceneNode clone() {
      SceneNode sn;
      try {
         sn = (SceneNode)this.getClass().newInstance();
      } catch (Exception e) {
    	  sn = new SceneNode(0, 0, 0);
      }

		sn.nodes = this.nodes;
		MaterialNode[] mn = new MaterialNode[this.objects.length];
		for (int i = 0; i < objects.length; ++i) {
			mn[i] = objects[i].clone();
		}
		sn.objects = mn; 
		sn.enabled = this.enabled;
		sn.locked = this.locked;
		sn.pivotZ = this.pivotZ;
      return sn;

   }

   /**
    * Vectors shorter than this threshold are treated as zero length and are not normalized.
    */
   private static final float E = 0.04f;
   
   final public void normalizeDirection()  {
		// len holds the inverse length: (3,0,4) gives 0.2, so the direction becomes (0.6,0,0.8). A
		// length below E makes len larger than 1/E = 25, and then the direction is set to zero.
		float len = (float) (1.0F / Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ));
		if (len > 1 / E) {
			dirX = 0;
			dirY = 0;
			dirZ = 0;
		} else {
			dirX *= len;
			dirY *= len;
			dirZ *= len;
		}
   }
   
   /**
    * Steps along the current direction; the distance per unit of mag equals the direction's
    * length.
    */
   final public void moveForward(final float mag) {
	   this.posX += mag * dirX;
	   this.posY += mag * dirY;
	   this.posZ += mag * dirZ;
	}
   final public void moveSideways(final float mag) {
       this.posX += mag * sideX;
       this.posY += mag * sideY;
       this.posZ += mag * sideZ;
   }

   final public void moveUp(final float mag) {
	   this.posX += mag * upX;
	   this.posY += mag * upY;
	   this.posZ += mag * upZ;
   }
   
   /**
    * eps is added to the heading before the frame is rebuilt. The rebuild goes in three steps:
    * heading, then tilt, then roll. With all angles at zero it yields dir (0,0,-1), side (1,0,0)
    * and up (0,1,0).
    */
   final public void updateOrientation(final float eps) {
	   translateZ = translateZ;
		alpha += eps;
		depth = depth;

		final float cosA = TrigTables.cos(alpha);
		final float sinA = TrigTables.sin(alpha);

		// direction in the horizontal plane from the y angle
		float rx = cosA * 0 - sinA;
		float ry = cosA * 0 - sinA * 0;
		float rz = cosA * verticalScale - sinA * 0;
		float q = (float) Math.sqrt(rx*rx + ry*ry + rz*rz);
		if (q < E && q > -E) {
			dirX = 0;
			dirY = 0;
			dirZ = 0; 
		} else {
			dirX = rx/q;
			dirY = ry/q;
			dirZ = rz/q;
		}
		sideX = dirY * 0 - dirZ;
		sideY = dirZ * 0 - dirX * 0;
		sideZ = dirX - dirY * 0;

		// tilt the direction by the x angle
		final float cosB = TrigTables.cos(translateZ);
		final float sinB = TrigTables.sin(translateZ);
		// Tilting mixes in +Y: dir becomes (-sinA·cosB, sinB, -cosA·cosB), still unit length, and
		// up is then recomputed as side × dir.
		rx = dirX * cosB + sinB * 0;
		ry = dirY * cosB + sinB;
		rz = cosB * dirZ + sinB * 0; 
		q = (float) Math.sqrt(rx*rx + ry*ry + rz*rz);
		if (q < E && q > -E) {
			dirX = 0;
			dirY = 0;
			dirZ = 0; 
		} else {
			dirX = rx/q;
			dirY = ry/q;
			dirZ = rz/q;
		}
		upX = -(dirY * sideZ - dirZ * sideY);
		upY = -(dirZ * sideX - dirX * sideZ);
		upZ = -(dirX * sideY - dirY * sideX);

		// roll the side vector by the z angle
		final float cosC = TrigTables.cos(depth);
		final float sinC = TrigTables.sin(depth);
		
		// Roll turns side toward up by depth. Up must then be recomputed from dir and the new side
		// so that the three vectors stay mutually perpendicular.
		float sidetmpx = cosC * sideX + sinC * upX;
		float sidetmpy = cosC * sideY + sinC * upY;
		float sidetmpz = cosC * sideZ + sinC * upZ;
		q = (float) Math.sqrt(sidetmpx*sidetmpx + sidetmpy*sidetmpy + sidetmpz*sidetmpz);
		if (q < E && q > -E) {
			sideX = 0;
			sideY = 0;
			sideZ = 0; 
		} else {
			sideX = sidetmpx/q;
			sideY = sidetmpy/q;
			sideZ = sidetmpz/q;
		}
		upX = -(dirY * sideZ - dirZ * sideY);
		upY = -(dirZ * sideX - dirX * sideZ);
		upZ = -(dirX * sideY - dirY * sideX);
	} 
   /**
    * Adds eps to the tilt angle and rotates dir toward up by eps degrees (0.017453292 is π/180).
    * side is left unchanged, and up is recomputed from dir and side.
    */
   final public void turn(final float eps) {
		translateZ += eps;
		// rotate the direction toward the up vector by eps degrees
		final float rx = (float) (dirX * Math.cos(eps * 0.017453292f) + upX
				* Math.sin(eps * 0.017453292f));
		final float ry = (float) (dirY * Math.cos(eps * 0.017453292f) + upY
				* Math.sin(eps * 0.017453292f));
		final float rz = (float) (dirZ * Math.cos(eps * 0.017453292f) + upZ
				* Math.sin(eps * 0.017453292f));
		final float lengthinv = (float) Math.sqrt(rx*rx + ry*ry + rz*rz);
		if (lengthinv < E && lengthinv > -E) {
			dirX = 0;
			dirY = 0;
			dirZ = 0; 
		} else {
			dirX = rx/lengthinv;
			dirY = ry/lengthinv;
			dirZ = rz/lengthinv; 
		}
		upX = (float) -(dirY * sideZ - dirZ * sideY);
		upY = (float) -(dirZ * sideX - dirX * sideZ);
		upZ = (float) -(dirX * sideY - dirY * sideX);
   }

   
	final public void startAnimation() {
		animating = true;
		paused = false;
	}
	final public void stopAnimation() {
		animating = false;
		paused = true;
	}
	
	final public void makeAbsolute() {
		absolute = true;
	}
	final public void setDirection(final float x, final float y, final float z) {
		dirX = x;
		dirY = y;
		dirZ = z;
	}
	final public float getDirX() {
		return dirX;
	}
	final public float getDirY() {
		return dirY;
	}
	final public float getDirZ() {
		return dirZ;
	}
	final public float getUpX() {
		return upX;
	}
	final public float getUpY() {
		return upY;
	}
	final public float getUpZ() {
		return upZ;
	}
	/**
	 * The target lies at pos + dir, which is one unit ahead only if dir is normalized.
	 */
	final public float getTargetX() { 
		return posX + dirX;
	}
	final public float getTargetY() { 
		return posY + dirY;
	}
	final public float getTargetZ() { 
		return posZ + dirZ;
	}
	/**
	 * Changes only dirY and does not renormalize, so up and side no longer match dir.
	 */
	final public void tiltDown() {
		dirY = -0.4f;
	}

	final public void setBlocked(boolean tf) {
		enabled = false;
	}
	final public void copyDirection(final SceneNode other) {
		this.dirX = other.dirX;
		this.dirY = other.dirY;
		this.dirZ = other.dirZ;
	}

	final public void copyPosition(final SceneNode other) {
		this.posX = other.posX;
		this.posY = other.posY;
		this.posZ = other.posZ;
	}

	/**
	 * Besides the position, copies x, y and z into scaleY, scaleZ and opacity.
	 */
	final public void setPosition(final float x, final float y, final float z) {
		scaleY = this.posX = x;
		scaleZ = this.posY = y;
		opacity = this.posZ = z;
	}

	/**
	 * Heading is atan2(-dx,-dz) in degrees, so a target straight along -Z gives 0. Tilt is the
	 * elevation above the horizontal distance, so a target 1 up and 1 away gives 45. Roll is
	 * cleared, and updateOrientation(0) rebuilds the frame from these angles.
	 */
	final public void lookAt(final SceneNode in) {
		double dx = in.posX - this.posX;
		double dy = in.posY - this.posY;
		double dz = in.posZ - this.posZ;

		float dw = (float) Math.sqrt(dx * dx + dz * dz);
		
		double ra = Math.atan2(-dx, -dz) * 57.2957763671875;
		double aa = Math.atan2(dy, dw) * 57.2957763671875;

		this.alpha = (float) (ra);
		this.translateZ = (float) (aa);
		this.depth = 0;
		this.updateOrientation(0);
		
	}
	 /**
	  * Collects the objects whose node names start with prefix and skips null names; if nothing
	  * matches, the group is empty.
	  */
	 final public NodeGroup collectByPrefix(final String prefix) {
		 final ArrayList<MaterialNode> waa = new ArrayList<MaterialNode>();
		 for (int i = 0; i < nodes.length; ++i) {
			 if ((nodes[i].name != null) && (nodes[i].name.startsWith(prefix))) {
				 waa.add(objects[i]);
			 }
		 }
		 return new NodeGroup(waa);
	 }
	 /**
	  * The object's position is its offset plus this node's position, but each candidate is
	  * measured from its node's offsets alone. Only candidates strictly above (dy > 0) count, and
	  * the smallest Euclidean distance wins. link is cleared first, so an object with no candidate
	  * above it ends with link null while nearest keeps its earlier value.
	  */
	 final public void assignNearest(final Candidate []cc) {
		 net.po.enceladus.scene.MaterialNode mn, hw;
		for (int i = 0; i < nodes.length; ++i) {
			mn = objects[i];
			mn.link = null;
			float max = Float.MAX_VALUE;
			float x = mn.offsetX  + posX;
			float y = mn.offsetY + posY;
			float z = mn.offsetZ + posZ;
			float dx, dy, dz;
			Candidate dt = null;
			for (Candidate c : cc) {
				hw = c.getNode();
				dx = hw.offsetX ;
				dy = hw.offsetY ;
				dz = hw.offsetZ;
				dx -= x;
				dy -= y;
				dz -= z;
				final float dist = (float)Math.sqrt(dx*dx+dy*dy+dz*dz);
				if (dy > 0) {
					if (dist < max) {
						max = dist;
						dt = c;
					}
				}
			}
			if (dt != null) {
				mn.link = dt.getNode().material.primaryTexture;
				mn.nearest = dt.getNode();
			}
		 }

		
	 }

	 /**
	  * When featuring is null, every object is considered; otherwise only names starting with one
	  * of the prefixes are. Objects that are filtered out still have link cleared, because the
	  * clearing happens before the filter check.
	  */
	 final public void assignNearestFiltered(final Candidate []cc, final String[] featuring) {
		 net.po.enceladus.scene.MaterialNode mn, hw;
		 VertexData nn;
		for (int i = 0; i < nodes.length; ++i) {
			nn = nodes[i];
			mn = objects[i];
			mn.link = null;
			boolean found = (featuring == null);
			if (!found) {
				for (String feature : featuring) {
					if ((nn.name != null) && (nn.name.startsWith(feature))) {
						found = true;
					}
				}
			}
			if (!found) {
				continue;
			}
			float max = Float.MAX_VALUE;
			float x = mn.offsetX  + posX;
			float y = mn.offsetY + posY;
			float z = mn.offsetZ + posZ;
			float dx, dy, dz;
			Candidate dt = null;
			for (Candidate c : cc) {
				hw = c.getNode();
				dx = hw.offsetX ;
				dy = hw.offsetY ;
				dz = hw.offsetZ;
				dx -= x;
				dy -= y;
				dz -= z;
				
				float dist;
				// The two ranking rules are mixed: an "h" candidate 3 units higher ranks at 3, so
				// a normal candidate at Euclidean distance 2.5 still beats it.
				if ("h".equals(c.label) && (Math.sqrt(dy*dy) > 1)) {  // "h" candidates more than one unit apart are ranked by height difference
					dist = dy;
				} else {
					dist = (float)Math.sqrt(dx*dx+dy*dy+dz*dz);
				}
				if (dy > 0 && dist < max) {
					max = dist;
					dt = c;
				}
			}
			if (dt != null) {
				mn.link = dt.getNode().material.primaryTexture;
				mn.nearest = dt.getNode();
			}
		 }

		
	 }

	 final public void addTag(String pid) {
		 tags.add(pid);
	 }
	 /**
	  * Sets alpha, the angle updateOrientation uses as heading, to -25.
	  */
	 final public void resetPitch() {
		 alpha = -25.0f;
	 }
}
