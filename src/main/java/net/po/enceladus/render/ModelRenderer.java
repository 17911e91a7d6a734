/*
 * Draws a scene node's meshes with OpenGL ES, either through fixed-function GL10 calls or through
 * GL20 shader programs. Each path first builds the node transform. Absolute nodes take only the
 * camera's orientation plus their own position and Y rotation. Other nodes take their position, a
 * rotation order picked by the animating and paused flags, and a uniform scale. Each path then
 * walks the parallel nodes and objects arrays by slot, adds each selected object's own transform,
 * and changes texture, blend, cull and program state only when the material differs from the one
 * last applied. The three matrix fields are scratch space that the shader path overwrites for
 * every object.
 */
package net.po.enceladus.render;

import android.opengl.GLU;

import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.graphics.GL20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.shaders.Matrix4;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.scene.Camera;
import net.po.enceladus.scene.MaterialNode;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.RenderContext;
import net.po.enceladus.scene.SceneNode;
import net.po.enceladus.render2.SpriteData;

public final class ModelRenderer extends Renderer
{
	/**
	 * Table from index to the eight fixed-function light enums; drawFixed reads only entry 0, in
	 * its detached branch.
	 */
	private static int[] lightIds;
	static
	{
		lightIds = new int[8];
		
		lightIds[0] = GL10.GL_LIGHT0;
		lightIds[1] = GL10.GL_LIGHT1;
		lightIds[2] = GL10.GL_LIGHT2;
		lightIds[3] = GL10.GL_LIGHT3;
		lightIds[4] = GL10.GL_LIGHT4;
		lightIds[5] = GL10.GL_LIGHT5;
		lightIds[6] = GL10.GL_LIGHT6;
		lightIds[7] = GL10.GL_LIGHT7;
	}
	
	/**
	 * Per-object scratch matrix in drawShader. It starts as a copy of the node matrix, gains the
	 * object transform, and is then overwritten by the combined view and projection product, so
	 * its contents only mean something within one object's iteration.
	 */
	private Matrix4 modelView;
	/**
	 * Receives the inverse of modelView, taken before view and projection are applied, for upload
	 * to normalMatrixUniform.
	 */
	private Matrix4 textureMatrix;
	/**
	 * Receives modelView's model-only transform before the view and projection multiply overwrites
	 * modelView; it is uploaded as the simple transform.
	 */
	private Matrix4 normalMatrix;
	
	/**
	 * Allocates the three scratch matrices once, so drawShader reuses them instead of creating
	 * matrices per object, and marks the inherited initialized flag.
	 */
	public ModelRenderer()
	{
		modelView = new Matrix4();
		textureMatrix = new Matrix4();
		normalMatrix = new Matrix4();
		
		initialized = true;
	}

	/**
	 * Fixed-function path. A detached node only configures light 0 and draws nothing. Any other
	 * node is drawn between a push and a matching pop, so its transform does not leak into the
	 * caller's modelview.
	 */
	@Override
	public final void drawFixed(Node n, RenderContext renderContext)
	{
		SceneNode sceneNode = (SceneNode)n;
		
		float heightScale = sceneNode.heightScale;
 		// The rotation angles for the X, Y and Z axes are read from translateZ, alpha and depth;
 		// drawShader reads them the same way.
 		float angleX = sceneNode.translateZ;
 		float angleY = sceneNode.alpha;
 		float angleZ = sceneNode.depth;
 		float posX = sceneNode.posX;
 		float posY = sceneNode.posY;
 		float posZ = sceneNode.posZ;
 		// absolute selects camera-relative placement over world placement.
 		boolean absolute = sceneNode.absolute;

 		// camera is used here only to orient absolute nodes, and it is null-checked there.
 		GL10 gl10 = renderContext.gl10;
 		Camera camera = renderContext.renderable;
 		
        if (sceneNode.detached)
        {
        	//A detached node only sets up the fixed-function light.
        	
        	int lightId = lightIds[0];

        	// Both the lighting switch and light 0 must be on for the colours set below to affect
        	// shading.
        	gl10.glEnable(GL10.GL_LIGHTING);
        	gl10.glEnable(lightId);

        	gl10.glLightfv(lightId, GL10.GL_AMBIENT, sceneNode.ambient, 0);
            gl10.glLightfv(lightId, GL10.GL_DIFFUSE, sceneNode.diffuse, 0);
            gl10.glLightfv(lightId, GL10.GL_SPECULAR, sceneNode.specular, 0);
            // GL_POSITION reads four floats from emissive at offset 0, and fixed-function GL
            // transforms them by the modelview that is current at this call.
            gl10.glLightfv(lightId, GL10.GL_POSITION, sceneNode.emissive, 0);
        }
        else
        {
        	// Saves the caller's modelview. The absolute branch's identity load replaces only this
        	// pushed copy, and the final pop restores the original.
        	gl10.glPushMatrix();
        	
 	        // These hold the textures of the last applied material so their units can be disabled
 	        // before the next material and after the loop. Units: sprite1 on 0, sprite2 on 1 (only
 	        // when tag is not -1), sprite3 on 2, sprite5 on 3, sprite4 on 4.
 	        TextureSprite sprite1 = null;
 	        TextureSprite sprite2 = null;
 	        TextureSprite sprite3 = null;
 	        TextureSprite sprite4 = null;
 	        TextureSprite sprite5 = null;
 	        
 	        // Holds the current material's textureId; -1 means sprite2 was not bound to unit 1, so
 	        // unit 1 is not disabled either.
 	        int tag = -1;
 	        // Set only in the absolute branch, from renderContext.ready; it decides whether fog is
 	        // turned back on at the end.
 	        boolean lighting = false;
        	
         	if (absolute)
         	{
         		//Absolute nodes only follow the camera's orientation, not its position.
         		
         		gl10.glLoadIdentity();
            	
         		// With a null camera the identity stays in place, so the node is placed relative
         		// to a viewer looking down the default axis.
         		if (camera != null)
         		{
    	    		float dirX = camera.getDirX();
    	    		float dirY = camera.getDirY();
    	    		float dirZ = camera.getDirZ();
    	    		float upX = camera.getUpX();
    	    		float upY = camera.getUpY();
    	    		float upZ = camera.getUpZ();
        	        	        	
    	    		// The eye sits at the origin looking along the camera direction, so the view
    	    		// carries rotation but no translation. For example, a camera at (100, 0, 50)
    	    		// facing +Z still sees the node at (posX, posY, posZ) relative to itself.
    	    		GLU.gluLookAt(gl10, 0.0f, 0.0f, 0.0f, dirX, dirY, dirZ, upX, upY, upZ);
         		}
         		
         		//Lighting and fog are off for absolute nodes.
         		
            	gl10.glDisable(GL10.GL_LIGHTING);
            	gl10.glDisable(GL10.GL_FOG);
        	    
         		// Records whether fog should be restored after this node, since fog was just
         		// disabled.
         		lighting = renderContext.ready;
            
            	// Culling is off so both faces of absolute geometry show.
            	gl10.glDisable(GL10.GL_CULL_FACE);
            	
                //Set at which texture unit we expect to work.
                
            	gl10.glActiveTexture(GL10.GL_TEXTURE0);
                // Unit 0 is active and textured before the loop, ready for the first primary
                // texture.
                gl10.glEnable(GL10.GL_TEXTURE_2D);
                
                //All static objects are placed in relation to view position.
                
         		gl10.glTranslatef(posX, posY, posZ);
         		// Absolute nodes rotate only about Y; angleX, angleZ and heightScale are not
         		// applied in this branch.
         		gl10.glRotatef(angleY, 0.0f, 1.0f, 0.0f);
            	
            	// Resets the current colour to opaque white, so a colour left by an earlier
            	// glColor4f call does not tint this node.
            	gl10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
         	}
        		
         	else
         	{
         		// Because GL post-multiplies, the translate, rotate, scale order means vertices
         		// are scaled first, then rotated, then moved to the node position.
         		gl10.glEnable(GL10.GL_LIGHTING);
         		
         		gl10.glTranslatef(posX, posY, posZ);
	            
	            // When animating, the calls run X, Y, Z, so vertices are turned about Z first.
	            // When only paused, the order is Y, X, Z. With neither flag set, no rotation is
	            // applied.
	            if (sceneNode.animating)
	            {
		            gl10.glRotatef(angleX, 1.0f, 0.0f, 0.0f);
		            gl10.glRotatef(angleY, 0.0f, 1.0f, 0.0f);
		            gl10.glRotatef(angleZ, 0.0f, 0.0f, 1.0f);
	            }
	            else
	            {
	            	if (sceneNode.paused)
	            	{
			            gl10.glRotatef(angleY, 0.0f, 1.0f, 0.0f);
			            gl10.glRotatef(angleX, 1.0f, 0.0f, 0.0f);
			            gl10.glRotatef(angleZ, 0.0f, 0.0f, 1.0f);
	            	}
	            }
	            
		        // One factor for all three axes; widthScale is not used for geometry.
		        gl10.glScalef(heightScale, heightScale, heightScale);
         	}
         	
            // nodes and objects are parallel arrays indexed by slot, so objects must have an entry
            // for every visible slot in nodes.
            VertexData[] nodes = sceneNode.nodes;
        	MaterialNode[] objects = sceneNode.objects;
            
            // Used only as the alpha of the node colour for objects without a material.
            float widthScale = sceneNode.widthScale;
            
            VertexData node;
            MaterialNode object;

            // State is rebuilt only when an object's material differs from the last one applied,
            // so consecutive objects sharing a material skip all texture and blend setup.
            SpriteData previous = null;
            SpriteData current = null;
            
            // Set once for all objects: additive when additiveBlend is set, standard alpha
            // blending otherwise. It only has an effect where GL_BLEND is enabled.
            if (sceneNode.additiveBlend)
            {
            	// Additive: source colour times its alpha is added to what is already drawn, so
            	// overlaps brighten.
            	gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            }
            else
            {
            	// Standard transparency: the result mixes source and destination by source alpha.
            	gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            }
            
      	    // With no vertex data, nothing is drawn, but the node matrix is still pushed and
      	    // popped and the absolute state changes still happen.
      	    if (nodes != null)
	    	{
      	    	for (int slot = 0; slot < nodes.length; slot++)
      	    	{
      	    		node = nodes[slot];

      	    		// An invisible entry skips the whole slot, including its object transform and
      	    		// any material change.
      	    		if (node.visible)
      	    		{
      	    			object = objects[slot];
      	    			
      	    			// A selected object gets its own pushed matrix for its local transform;
      	    			// the pop after drawing is under the same condition, so the pushes and
      	    			// pops stay paired.
      	    			if (object.selected)
      	    			{
		    				gl10.glPushMatrix();
		    				
		    				// Together with the reverse translation below, this makes rotation and
		    				// scale act about (offsetX, offsetY, offsetZ). For example, with
		    				// offset (0, 1, 0) and scale 2, vertex (0, 2, 0) becomes (0, 3, 0)
		    				// rather than (0, 4, 0).
		    				if (object.enabled3)
		    				{
		    					gl10.glTranslatef(object.offsetX, object.offsetY, object.offsetZ);
		    				}
		    					
			                if (object.animating)
			                {
			                    // The object rotation uses the same X, Y, Z order and the same
			                    // angle fields as the node rotation.
			                    gl10.glRotatef(object.translateZ, 1.0f, 0.0f, 0.0f);
			    	            gl10.glRotatef(object.alpha, 0.0f, 1.0f, 0.0f);
			    	            gl10.glRotatef(object.depth, 0.0f, 0.0f, 1.0f);
			                }
			                else
			                {
		                		if (object.paused)
		                		{
			                		// When only paused, the order is Y, X, Z, matching the node
			                		// rule.
			                		gl10.glRotatef(object.alpha, 0.0f, 1.0f, 0.0f);
			                		gl10.glRotatef(object.translateZ, 1.0f, 0.0f, 0.0f);
			                		gl10.glRotatef(object.depth, 0.0f, 0.0f, 1.0f);
		                		}
			                }
			                
	    		            gl10.glScalef(object.heightScale, object.heightScale, object.heightScale);
	    		            
		    				if (object.enabled3)
		    				{
		    					gl10.glTranslatef(-object.offsetX, -object.offsetY, -object.offsetZ);
		    				}
      	    			}
		    				
      	    			// material may be null, which selects the plain blended branch below.
      	    			current = object.material;
		    				
      	    			// On a material change the old material's units are disabled, and then the
      	    			// new one's are bound. glAlphaFunc takes effect only where GL_ALPHA_TEST
      	    			// is enabled, which this method does not set.
      	    			if (previous != current && current != null)
      	    			{
          		            gl10.glAlphaFunc(GL10.GL_GREATER, current.alphaThreshold);

							// Teardown runs only if the previous material had a primary texture.
							// It disables units 4, 3, 2 and 1 as tracked, then unit 0, leaving
							// unit 0 active.
							if (sprite1 != null)
                			{
							    if (GameConfig.multitextureSupported)
							    {
							    	if (sprite4 != null)
							    	{
							    		gl10.glActiveTexture(GL10.GL_TEXTURE4);
										gl10.glDisable(GL10.GL_TEXTURE_2D);
								            
							    	}
							    	if (sprite5 != null)
							    	{
							    		gl10.glActiveTexture(GL10.GL_TEXTURE3);
										gl10.glDisable(GL10.GL_TEXTURE_2D);
								            
							    	}
							    	if (sprite3 != null)
							    	{
							    		gl10.glActiveTexture(GL10.GL_TEXTURE2);
										gl10.glDisable(GL10.GL_TEXTURE_2D);
								            
							    	}
							    	if (sprite2 != null)
							    	{
							    		// Unit 1 is disabled only under the same tag condition
							    		// used when it was bound.
							    		if (sprite2 != null && tag != -1)
							    		{
						    				gl10.glActiveTexture(GL10.GL_TEXTURE1);
											gl10.glDisable(GL10.GL_TEXTURE_2D);
							    		}
							    			
							    	}
							    }
							    
								gl10.glActiveTexture(GL10.GL_TEXTURE0);
								gl10.glDisable(GL10.GL_TEXTURE_2D);
				            	
                			}
      	    			    
      	    				// sprite5 goes to unit 3 and sprite4 to unit 4; the teardown code uses
      	    				// the same pairing.
      	    				sprite1 = current.primaryTexture;
      	    				sprite2 = current.secondaryTexture;
      	    				sprite3 = current.tertiaryTexture;
      	    				sprite5 = current.quinaryTexture;
      	    				sprite4 = current.quaternaryTexture;
      	    				tag = current.textureId;

      	    				// A material with visible false turns lighting off. Nothing later in
      	    				// this node turns it back on, so later objects of the node are also
      	    				// unlit.
      	    				if (!current.visible)
      	    				{
      	        				gl10.glDisable(GL10.GL_LIGHTING);
      	    				}
      	    			    
      	    		        if (sprite1 != null)
      	    		        {
      	    		            // Culling is off for dirty textures and absolute nodes; otherwise
      	    		            // the node's enabled flag decides.
      	    		            if (sprite1.dirty || absolute)
      	    		            {
              	            	    gl10.glDisable(GL10.GL_CULL_FACE);
      	    		            }
      	    		            else
      	    		            {
              	    		        if (sceneNode.enabled)
              	    		        {
              	    		    	    gl10.glEnable(GL10.GL_CULL_FACE);
              	    		        }
              	    		        else
              	    		        {
              	            	        gl10.glDisable(GL10.GL_CULL_FACE);
              	    		        }
      	    		            }
      	    				
          	        	        // frame values 1 and -1 turn blending on, using the blend function
          	        	        // chosen before the loop; any other value turns it off.
          	        	        if (current.frame == 1 || current.frame == -1)
          	        	        {
			                    	gl10.glEnable(GL10.GL_BLEND);
          	        	        }
          	        	        else
          	        	        {
			                    	gl10.glDisable(GL10.GL_BLEND);
          	        	        }
          	    			    
          	            		gl10.glActiveTexture(GL10.GL_TEXTURE0);
      	    		    		
      	    		            gl10.glEnable(GL10.GL_TEXTURE_2D);
   	    			            // The primary texture is bound only when the material has one; a
   	    			            // material without it leaves unit 0 in its current state.
   	    			            gl10.glBindTexture(GL10.GL_TEXTURE_2D, sprite1.textureId);
  	    				    }
          				    
     	            	    // Without multitexture support only unit 0 is textured, and the
     	            	    // secondary to quinary textures are ignored.
     	            	    if (GameConfig.multitextureSupported)
  	            		    {
		    			        if (sprite3 != null)
		    			        {
              	    		        gl10.glActiveTexture(GL10.GL_TEXTURE2);
                	            	gl10.glEnable(GL10.GL_TEXTURE_2D);
              	    		        gl10.glBindTexture(GL10.GL_TEXTURE_2D, sprite3.textureId);
		    			        }
		    			        if (sprite5 != null)
		    			        {
              	    		        gl10.glActiveTexture(GL10.GL_TEXTURE3);
                	            	gl10.glEnable(GL10.GL_TEXTURE_2D);
              	    		        gl10.glBindTexture(GL10.GL_TEXTURE_2D, sprite5.textureId);
		    			        }
		    			        if (sprite4 != null)
		    			        {
              	    		        gl10.glActiveTexture(GL10.GL_TEXTURE4);
                	            	gl10.glEnable(GL10.GL_TEXTURE_2D);
              	    		        gl10.glBindTexture(GL10.GL_TEXTURE_2D, sprite4.textureId);
		    			        }
     	            		    // Unit 1 is bound only when the material's textureId is not -1.
     	            		    if (sprite2 != null && tag != -1)
     	            	        {
              	    		        gl10.glActiveTexture(GL10.GL_TEXTURE1);
                	            	gl10.glEnable(GL10.GL_TEXTURE_2D);
              	    		        gl10.glBindTexture(GL10.GL_TEXTURE_2D, sprite2.textureId);
     	            	        } 
  	            		    }
      	    			    
      	    				// previous is updated only here, after a full material setup.
      	    				previous = current;
						}
      	    			else if (current == null)
      	    			{
      	    				//Objects without a material are drawn blended in the node's colour.
      	    				
      	    		        gl10.glEnable(GL10.GL_BLEND);
      	    				
      	            	    // Pixels with alpha 0.2 or less are dropped once alpha testing is
      	            	    // enabled.
      	            	    gl10.glAlphaFunc(GL10.GL_GREATER, 0.2f);
      	    				
      	    		    	// When the node has no colour, the current colour is left as it was.
      	    		    	if (sceneNode.color != null)
      	    		    	{
      	    		    	    gl10.glColor4f(sceneNode.color.red, sceneNode.color.green, sceneNode.color.blue, widthScale);
      	    		    	}
      	    		    	
      	    		    	// Clearing all five references means the next material switch and the
      	    		    	// final teardown treat no units as in use.
      	    		    	sprite2 = null;
      	    		    	sprite3 = null;
      	    		    	sprite4 = null;
      	    		    	sprite1 = null;
      	    		    	sprite5 = null;
      	    			}
	    			    
      	    			
      	    			// An entry with no vertices still applies its material state but issues no
      	    			// draw.
      	    			if (node.vertexCount > 0)
      	    			{
      	    				// The normal, texture-coordinate and vertex arrays are enabled only
      	    				// around this one draw and disabled right after it.
      	    				gl10.glEnableClientState(GL10.GL_NORMAL_ARRAY);
      	    				gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      	    				gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
         	        	    // Counter-clockwise winding marks front faces, which matters only
         	        	    // where culling was enabled above.
         	        	    gl10.glFrontFace(GL10.GL_CCW);
         	        	    
         	        	    gl10.glNormalPointer(GL10.GL_FLOAT, 0, node.normals);
     		            	gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, node.texCoords);
     		            	gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, node.positions);
     		            	
     		            	gl10.glDrawArrays(GL10.GL_TRIANGLES, 0, node.vertexBufferId);
     		            	
     		            	gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
      	    				gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      	    				gl10.glDisableClientState(GL10.GL_NORMAL_ARRAY);
             	    	}

      	    			// Pops the matrix pushed for this selected object, so the next slot starts
      	    			// from the node transform.
      	    			if (object.selected)
      	    			{
        	                gl10.glPopMatrix();
      	    			}
      	    		}
                }
	    	}
      	    
    	    // Disables the units of the last applied material, so drawing after this node is not
    	    // textured by it.
    	    if (sprite1 != null)
 		    {
     	        if (GameConfig.multitextureSupported)
 			    {
		    		if (sprite4 != null)
		    		{
		    			gl10.glActiveTexture(GL10.GL_TEXTURE4);
						gl10.glDisable(GL10.GL_TEXTURE_2D);
				            
		    		}
		    		if (sprite5 != null)
		    		{
		    			gl10.glActiveTexture(GL10.GL_TEXTURE3);
						gl10.glDisable(GL10.GL_TEXTURE_2D);
				            
		    		}
		    		if (sprite3 != null)
		    		{
		    			gl10.glActiveTexture(GL10.GL_TEXTURE2);
						gl10.glDisable(GL10.GL_TEXTURE_2D);
				            
		    		}
		    		if (sprite2 != null)
		    		{
		    			if (sprite2 != null && tag != -1)
		    			{
		    				gl10.glActiveTexture(GL10.GL_TEXTURE1);
							gl10.glDisable(GL10.GL_TEXTURE_2D);
		    			}
		    			
		    		}
 			    }
				gl10.glActiveTexture(GL10.GL_TEXTURE0);
				gl10.glDisable(GL10.GL_TEXTURE_2D);
		    }
    	    
    	    //Restore fog for absolute nodes when the context uses it.
     	    if (lighting)
     	    {
 				gl10.glEnable(GL10.GL_FOG);
     	    }
      	    
           	// Matches the push at the start of the non-detached branch.
           	gl10.glPopMatrix();
        }
	}

	/**
	 * Shader path. A detached node draws nothing here. Otherwise the node matrix is built in
	 * sceneNode.shader, each visible object may be culled against the camera frustum, a program is
	 * chosen per material, and its uniforms and attributes are set before a triangle draw.
	 */
	@Override
	public final void drawShader(Node n, RenderContext renderContext)
	{
		SceneNode sceneNode = (SceneNode)n;
		
		AndroidGL20 gl20 = renderContext.gl20;
		
        if (!sceneNode.detached)
        {
        	// The same angle mapping as in drawFixed.
        	float heightScale = sceneNode.heightScale;
     		float angleX = sceneNode.translateZ;
     		float angleY = sceneNode.alpha;
     		float angleZ = sceneNode.depth;
     		float posX = sceneNode.posX;
     		float posY = sceneNode.posY;
     		float posZ = sceneNode.posZ;
     		boolean absolute = sceneNode.absolute;
     		
     		Camera camera = renderContext.renderable;
     		
     		VertexData[] nodes = sceneNode.nodes;
        	MaterialNode[] objects = sceneNode.objects;
        	
        	// The node's own matrix is overwritten on every call, and modelView copies it for each
        	// object.
        	Matrix4 shader = sceneNode.shader;
        	
        	if (absolute)
        	{
        		//Absolute nodes only follow the camera's orientation, not its position.
         		shader.setIdentity();
            	
         		// With a null camera the matrix stays at identity before the translation and
         		// rotation below.
         		if (camera != null)
         		{
    	    		float dirX = camera.getDirX();
    	    		float dirY = camera.getDirY();
    	    		float dirZ = camera.getDirZ();
    	    		float upX = camera.getUpX();
    	    		float upY = camera.getUpY();
    	    		float upZ = camera.getUpZ();
        	        	        	
    	    		// The eye sits at the origin looking along the camera direction, so absolute
    	    		// nodes follow orientation only, as in drawFixed.
    	    		shader.setLookAt(0.0f, 0.0f, 0.0f, dirX, dirY, dirZ, upX, upY, upZ);
         		}
         		
         		// Culling is off for absolute nodes, as in the fixed path.
         		gl20.glDisable(GL20.GL_CULL_FACE);
         		
				// Absolute nodes get position and Y rotation only; heightScale is not applied to
				// them.
				shader.translate(posX, posY, posZ);
	    		shader.rotateY(angleY);
        	}
        		
         	else
         	{
     			// Non-absolute nodes use no camera data here; view and projection are multiplied
     			// in per object later.
     			shader.setTranslation(posX, posY, posZ);
     			
        		// Same rotation order rules as drawFixed: X, Y, Z when animating, Y, X, Z when
        		// only paused, and none otherwise.
        		if (sceneNode.animating)
        		{
		    		shader.rotateX(angleX);
		    		shader.rotateY(angleY);
		    		shader.rotateZ(angleZ);
        		}
        		else
        		{
	            	if (sceneNode.paused)
	            	{
		        		shader.rotateY(angleY);
		        		shader.rotateX(angleX);
		        		shader.rotateZ(angleZ);
	            	}
        		}
	             
        		// Scaling is skipped at exactly 1, where it would change nothing.
        		if (heightScale != 1)
        		{
    	    		shader.scale(heightScale, heightScale, heightScale);
        		}
         	}
			
            VertexData node;
            
            MaterialNode object;

            SpriteData previous = null;
            SpriteData current = null;
            
            // Tracks the current primary texture only; after the loop it decides whether unit 0 is
            // disabled.
            TextureSprite sprite = null;
            
            // Stays null until the first material or no-material branch runs.
            ShaderProgram shaderProgram = null;

      	    if (nodes != null)
	    	{
      	    	for (int slot = 0; slot < nodes.length; slot++)
      	    	{
      	    		node = nodes[slot];

      	    		if (node.visible)
      	    		{
      	    			object = objects[slot];
      	    			
      	    			// Frustum culling runs only for non-absolute nodes with enabled2 set, and
      	    			// it needs a non-null camera. eye ends as 0 (outside), 1 (inside) or 3
      	    			// (straddling), and only 0 skips the object.
      	    			if (!absolute && sceneNode.enabled2)
      	    			{
      	    				int eye = 1;

      						//Test the object's bounds against the camera frustum.
      						
      			    		if (sceneNode.level == 1)
      			    		{
          						// Level 1 tests a cube centred on the node position with half-size
          						// pivotZ; the object offset is not used. For example, posX 10 and
          						// pivotZ 2 give x from 8 to 12.
          						float minX = posX - object.pivotZ;
          						float minY = posY - object.pivotZ;
          						float minZ = posZ - object.pivotZ;
          						
          						float maxX = posX + object.pivotZ;
          						float maxY = posY + object.pivotZ;
          						float maxZ = posZ + object.pivotZ;

      							float normal;
      							float distance;
      			    		    
      							// If any of the eight frustum corners lies strictly inside the
      							// box, the object is kept: the matching branch is empty, eye stays
      							// 1 and no plane test runs.
      							if (minX < camera.corner7X && minY < camera.corner7Y && minZ < camera.corner7Z && maxX > camera.corner7X && maxY > camera.corner7Y && maxZ > camera.corner7Z)
      							{
      							}
              			  		else if (minX < camera.corner6X && minY < camera.corner6Y && minZ < camera.corner6Z && maxX > camera.corner6X && maxY > camera.corner6Y && maxZ > camera.corner6Z)
              			  		{
              			  		}
              			  		else if (minX < camera.corner5X && minY < camera.corner5Y && minZ < camera.corner5Z && maxX > camera.corner5X && maxY > camera.corner5Y && maxZ > camera.corner5Z)
              			  		{
              			  		}
              			  		else if (minX < camera.corner4X && minY < camera.corner4Y && minZ < camera.corner4Z && maxX > camera.corner4X && maxY > camera.corner4Y && maxZ > camera.corner4Z)
              			  		{
              			  		}
              			  		else if (minX < camera.corner3X && minY < camera.corner3Y && minZ < camera.corner3Z && maxX > camera.corner3X && maxY > camera.corner3Y && maxZ > camera.corner3Z)
              			  		{
              			  		}
              			  		else if (minX < camera.corner2X && minY < camera.corner2Y && minZ < camera.corner2Z && maxX > camera.corner2X && maxY > camera.corner2Y && maxZ > camera.corner2Z)
              			  		{
              			  		}
              			  		else if (minX < camera.corner1X && minY < camera.corner1Y && minZ < camera.corner1Z && maxX > camera.corner1X && maxY > camera.corner1Y && maxZ > camera.corner1Z)
              			  		{
              			  		}
              			  		else if (minX < camera.corner0X && minY < camera.corner0Y && minZ < camera.corner0Z && maxX > camera.corner0X && maxY > camera.corner0Y && maxZ > camera.corner0Z)
              			  		{
              			  		}
              			  		else
              			  		{
									//Test the box against each frustum plane.
									
									for (int slot2 = 0; slot2 < 6; slot2++)
									{
										normal = camera.planeNormalX[slot2];
	                					// For each axis this picks the box coordinate furthest
	                					// along the plane normal. If even that corner is behind
	                					// the plane, the whole box is. For example, normal (1, 0,
	                					// 0) with offset -10 and x from 8 to 12 gives 12 - 10 = 2,
	                					// so the box is not rejected.
	                					distance = normal * (normal >= 0.0f ? maxX : minX);
	                					
										normal = camera.planeNormalY[slot2];
	                					distance += normal * (normal >= 0.0f ? maxY : minY);
										
										normal = camera.planeNormalZ[slot2];
	                					distance += normal * (normal >= 0.0f ? maxZ : minZ);
										
										distance += camera.planeOffset[slot2];
										
	                                    if (distance < 0.0f)
	                                    {
	                                        // The box is fully outside one plane, so no further
	                                        // planes need testing.
	                                        eye = 0;
	                                        break;
	                                    }
	                                    
										normal = camera.planeNormalX[slot2];
	                                    // Now the nearest corner is used. If it lies behind the
	                                    // plane, the box crosses the plane, so eye becomes 3 and
	                                    // the loop continues with the remaining planes.
	                                    distance = normal * (normal >= 0.0f ? minX : maxX);
		                					
										normal = camera.planeNormalY[slot2];
		                				distance += normal * (normal >= 0.0f ? minY : maxY);
											
										normal = camera.planeNormalZ[slot2];
		                				distance += normal * (normal >= 0.0f ? minZ : maxZ);
											
										distance += camera.planeOffset[slot2];
											
		                                if (distance < 0.0f)
		                                {
	                                        eye = 3;
		                                }
									}
              	  	  			}
      			    		}
      			    		else if (sceneNode.level == 0)
      			    		{
      			    			float normal;
          						// Level 0 tests a sphere centred at the node position plus the
          						// object offset, with radius pivotZ.
          						float centerX = posX + object.offsetX;
          						float centerY = posY + object.offsetY;
          						float centerZ = posZ + object.offsetZ;
      			    			float radius = object.pivotZ;
      			    			float distance;
          									
          						// Reset so the result depends only on this sphere test.
          						eye = 1;
          						for (int slot2 = 0; slot2 < 6; slot2++)
          						{
      								normal = camera.planeNormalX[slot2];
      								distance = normal * centerX;
                 					
      								normal = camera.planeNormalY[slot2];
      								distance += normal * centerY;
          							
      								normal = camera.planeNormalZ[slot2];
      								distance += normal * centerZ;
          							
      								distance += camera.planeOffset[slot2];
          									
      								// A signed distance below -radius puts the sphere wholly
      								// outside this plane. For example, with radius 2, distance -3
      								// is culled, distance -1 straddles (eye 3), and distance 5 is
      								// inside.
      								if (distance < -radius)
      								{
      									eye = 0;
      									break;
      								}
              							
      								else if (distance < radius)
      								{
      									eye = 3;
      								}
          						}
      			    			}
      			    			
          						// Only a fully outside object is skipped; a level other than 0 or
          						// 1 leaves eye at 1, so the object is drawn.
          						if (eye == 0)
          						{
          							continue;
          						}
      	    				}
      	    			
      	    			// Starts each object from the node matrix, so object transforms never
      	    			// accumulate across slots.
      	    			modelView.set(shader);
      	    			
      	    			// The object's rotation order is picked by the node's animating and paused
      	    			// flags, while the angles come from the object.
      	    			if (object.selected)
      	    			{
      	    				float angleX2 = object.translateZ;
		    				float angleY2 = object.alpha;
		    				float angleZ2 = object.depth;
		    				
 		    				// Together with the reverse translation below, this makes rotation and
 		    				// scale pivot about the object offset, as in drawFixed.
 		    				if (object.enabled3)
		    				{
 		    					modelView.translate(object.offsetX, object.offsetY, object.offsetZ);
		    				}
			                if (sceneNode.animating)
			                {
		    					modelView.rotateX(angleX2);
		    					modelView.rotateY(angleY2);
		    					modelView.rotateZ(angleZ2);
			                }
			                else
			                {
		                		if (sceneNode.paused)
		                		{
		                    		modelView.rotateY(angleY2);
		                    		modelView.rotateX(angleX2);
		                    		modelView.rotateZ(angleZ2);
		                		}
			                }
			                
			                // Scaling is skipped at exactly 1.
			                if (object.heightScale != 1)
			                {
				                modelView.scale(object.heightScale, object.heightScale, object.heightScale);
			                }
		    				if (object.enabled3)
		    				{
		    					modelView.translate(-object.offsetX, -object.offsetY, -object.offsetZ);
		    				}
			                
      	    			}
      	    			
      	    			
		    				
      	    			current = object.material;
      	    			
      	    			// Program, textures and material uniforms are set only when the material
      	    			// changes; consecutive objects with the same material reuse them.
      	    			if (previous != current && current != null)
      	    			{
							sprite = current.primaryTexture;
          	        	    
          	        	    // Program choice: without a material shader, a non-absolute node uses
          	        	    // fogShader when the primary bitmap has alpha and selectedShader
          	        	    // otherwise. An absolute node always uses defaultShader. In every
          	        	    // other case the material's own shader is used. A set primaryTexture
          	        	    // must have a non-null bitmap.
          	        	    if (current.shader == null && !absolute)
							{
          	        	    	if (current.primaryTexture != null && current.primaryTexture.bitmap.hasAlpha())
          	        	    	{
          	        	    	    shaderProgram = ShaderManager.fogShader;
          	        	    	}
          	        	    	else
          	        	    	{
          	        	    	    shaderProgram = ShaderManager.selectedShader;
          	        	    	}
							}
    				    
          	        	    else if (absolute)
          	        	    {
          	        	    	shaderProgram = ShaderManager.defaultShader;
          	        	    }
          	        	    
          	        	    else
          	        	    {
          	    		        shaderProgram = current.shader;
          	        	    }
          	        	    
          	        	    
          	    		    // The chosen program must be non-null here.
          	    		    gl20.glUseProgram(shaderProgram.programId);
          	        	    
          		            if (sprite != null)
          		            {
          		                // The same cull rules as the fixed path: dirty texture or absolute
          		                // node means off, and otherwise the node's enabled flag decides.
          		                if (sprite.dirty || absolute)
          		                {
          	            	    	gl20.glDisable(GL20.GL_CULL_FACE);
          		                }
          		                else
          		                {
          	            	        if (sceneNode.enabled)
          	            	        {
          	            	    	    gl20.glEnable(GL20.GL_CULL_FACE);
          	            	        }
          	            	        else
          	            	        {
          	                	        gl20.glDisable(GL20.GL_CULL_FACE);
          	            	        }
          		                }
          				
              	        	        // frame 1 or -1 enables blending; unlike drawFixed, the blend
              	        	        // function is chosen here, per material change.
              	        	        if (current.frame == 1 || current.frame == -1)
              	        	        {
							        	gl20.glEnable(GL20.GL_BLEND);
							        	
									    if (sceneNode.additiveBlend)
									    {
									    	gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
									    }
									    else
									    {
										    gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
									    }
              	        	        }
              	        	        else
              	        	        {
							        	gl20.glDisable(GL20.GL_BLEND);
              	        	        }
          	    		    		
          	            		gl20.glActiveTexture(GL20.GL_TEXTURE0);
          		    		
          		            	gl20.glEnable(GL20.GL_TEXTURE_2D);
          	    		        gl20.glBindTexture(GL20.GL_TEXTURE_2D, sprite.textureId);
          				    }
          				    
            		    	// The main sampler is pointed at unit 0 even when the material has no
            		    	// primary texture.
            		    	gl20.glUniform1i(shaderProgram.textureSlot, 0);
                	        // hasEnvironment, hasTextureAdd and hasBump all bind to unit 1, so when more than one is
                	        // set the last binding wins. hasTextureAdd requires secondaryTexture and hasBump
                	        // requires tertiaryTexture to be non-null.
                	        if (shaderProgram.hasEnvironment)
                	        {
                	        	gl20.glActiveTexture(GL20.GL_TEXTURE0 + 1);
                            	gl20.glEnable(GL20.GL_TEXTURE_2D);
                		        // Binds renderContext.frame as the environment texture.
                		        gl20.glBindTexture(GL20.GL_TEXTURE_2D, renderContext.frame);
                    			gl20.glUniform1i(shaderProgram.environmentUniform, 1);
                	        }
                	        if (shaderProgram.hasTextureAdd)
                	        {
                	        	gl20.glActiveTexture(GL20.GL_TEXTURE0 + 1);
    	            			gl20.glEnable(GL20.GL_TEXTURE_2D);
              	    		    gl20.glBindTexture(GL20.GL_TEXTURE_2D, current.secondaryTexture.textureId);
                    			gl20.glUniform1i(shaderProgram.textureAddUniform, 1);
                	        }
             				if (shaderProgram.hasBump)
             				{
    	            			gl20.glActiveTexture(GL20.GL_TEXTURE0 + 1);

    	            			gl20.glEnable(GL20.GL_TEXTURE_2D);
              	    		    gl20.glBindTexture(GL20.GL_TEXTURE_2D, current.tertiaryTexture.textureId);
                    			gl20.glUniform1i(shaderProgram.textureBumpUniform, 1);
             				}
                	        
     					    // The material's uvValues and texCoords must have at least as many
     					    // entries as the program has locations, or the loops below index past
     					    // their ends.
     					    int uvCount = shaderProgram.uniformLocations.length;
     					    int vCount = shaderProgram.samplerLocations.length;
     				    
     					    if (uvCount > 0 && current != null)
     					    {
     				    	    for (int slot1 = 0; slot1 < uvCount; slot1++)
     				    	    {
     	         			    	gl20.glUniform1f(shaderProgram.uniformLocations[slot1], current.uvValues[slot1]);
     				    	    }
     					    }
     					    
     					    if (vCount > 0 && current != null)
     					    {
     					    	float[] coords;
     					    	for (int slot1 = 0; slot1 < vCount; slot1++)
     				    	    {
     	         					// Each texCoords entry must hold at least three floats, sent
     	         					// as one vec3.
     	         					coords = current.texCoords[slot1];
     	         			    	gl20.glUniform3f(shaderProgram.samplerLocations[slot1], coords[0], coords[1], coords[2]);
     				    	    }
     					    }
          	        	    
          	        	    if (shaderProgram.hasEyeDir)
          	        	    {
   							    // Reads the camera fields directly, so a program with eye
   							    // direction needs a non-null camera.
   							    gl20.glUniform3f(shaderProgram.eyeDirUniform, camera.dirX, camera.dirY, camera.dirZ);
          	        	    }
          	        	    
          		    	    if (shaderProgram.hasColor)
          		    	    {
          		    	    	// With a null tint the colour uniform keeps whatever value this
          		    	    	// program last received.
          		    	    	if (object.tint != null)
          		    	    	{
   							    	gl20.glUniform3f(shaderProgram.colorUniform, object.tint[0], object.tint[1], object.tint[2]);
          		    	    	}
          		    	    }
          	        	    
          	        	    
          	        	    if (shaderProgram.hasEyePos)
          	        	    {
          				    	gl20.glUniform3f(shaderProgram.eyePosUniform, camera.posX, camera.posY, camera.posZ);
          	        	    }
          	        	    
          	        	    
          	        	    if (shaderProgram.hasAddCoords)
          	        	    {
      			    			// The material's layer is sent as an integer uniform.
      			    			gl20.glUniform1i(shaderProgram.addCoordsUniform, current.layer);
          	        	    }
          	        	    
          	        	    if (shaderProgram.hasLight)
          	        	    {
                    	        // The light direction is a static on SceneNode, so every node and
                    	        // program sees the same value.
                    	        gl20.glUniform3f(shaderProgram.lightUniform, SceneNode.lightDirection[0], SceneNode.lightDirection[1], SceneNode.lightDirection[2]);
          	        	    }
          	        	    
          	        	    // Marks this material as applied, so later objects sharing it skip the
          	        	    // whole block.
          	        	    previous = current;
						}
      	    			else if (current == null)
      	    			{
      	    				// Objects without a material always use selectedShader, with its
      	    				// sampler on unit 0.
      	    				shaderProgram = ShaderManager.selectedShader;
      	    				gl20.glUseProgram(shaderProgram.programId);
      	    				gl20.glUniform1i(shaderProgram.textureSlot, 0);

     					    int uvCount = shaderProgram.uniformLocations.length;
     				    
     					    if (uvCount > 0 && current != null)
     					    {
     				    	    for (int slot1 = 0; slot1 < uvCount; slot1++)
     				    	    {
     	         					gl20.glUniform1f(shaderProgram.uniformLocations[slot1], current.uvValues[slot1]);
     				    	    }
     					    }
     				    
      	    				//Objects without a material are drawn blended.
      	    				
							gl20.glEnable(GL20.GL_BLEND);
      		    			
      	    				// Clearing sprite means the end of the method will not disable unit 0
      	    				// unless a later material sets a primary texture.
      	    				sprite = null;
      	    			}
      	    			
      	    			
      	    			// Unit 2 holds the link texture only when the program has the shadow and more
      	    			// than two units exist. object.nearest must be non-null whenever link is
      	    			// set.
      	    			if (shaderProgram.hasShadow && GameConfig.maxTextureUnits > 2)
      	    			{
      		    			if (object.link != null)
      		    			{
      		    				// nearest supplies the bounds packed into shadowInfoUniform below.
      		    				MaterialNode parent = object.nearest;
      	    				    gl20.glActiveTexture(GL20.GL_TEXTURE0 + 2);
      	    				    
     	            	    	gl20.glEnable(GL20.GL_TEXTURE_2D);
      	    		            gl20.glBindTexture(GL20.GL_TEXTURE_2D, object.link.textureId);
      	    		        
      	    		            gl20.glUniform1i(shaderProgram.textureShadowUniform, 2);
      	    		            // Packs the parent's minX, minZ, pivotX and pivotY into one vec4.
      	    		            gl20.glUniform4f(shaderProgram.shadowInfoUniform, parent.minX, parent.minZ, parent.pivotX, parent.pivotY);
      		    			}
      		    			else
      		    			{
      		    				// Written even without a link, so no value from an earlier object
      		    				// carries over for this program.
      		    				gl20.glUniform4f(shaderProgram.shadowInfoUniform, 0.0f, 0.0f, -1.0f, -1.0f);
      		    			}
      	    			}
	    			    
	    			    
      	    			if (node.vertexCount > 0)
      	    			{
	            		    // With useGL20 the attributes come from buffer objects at offset 0:
	            		    // positions from ambientColor, texture coordinates from shininessColor
	            		    // and normals from specularColor.
	            		    if (GameConfig.useGL20)
	            		    {
		            		    gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, node.ambientColor.index);
							    gl20.glVertexAttribPointer(shaderProgram.positionSlot, 3, GL20.GL_FLOAT, false, 0, 0);
		            		    gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, node.shininessColor.index);
							    gl20.glVertexAttribPointer(shaderProgram.texCoordAttrib, 2, GL20.GL_FLOAT, false, 0, 0);
		
		            		    if (shaderProgram.hasNormal)
		            		    {
									gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, node.specularColor.index);
									gl20.glVertexAttribPointer(shaderProgram.normalAttrib, 3, GL20.GL_FLOAT, false, 0, 0);
		            		    }
		            		    // Unbinding matters because while a buffer is bound to
		            		    // GL_ARRAY_BUFFER, attribute pointers are read as offsets into it
		            		    // rather than as client arrays.
		            		    gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
	            		    }
	            		    else
	            		    {
							    // Without buffer objects the attributes point straight at the
							    // node's client-side buffers.
							    gl20.glVertexAttribPointer(shaderProgram.positionSlot, 3, GL20.GL_FLOAT, false, 0, node.positions);
							    gl20.glVertexAttribPointer(shaderProgram.texCoordAttrib, 2, GL20.GL_FLOAT, false, 0, node.texCoords);
		
		            		    if (shaderProgram.hasNormal)
		            		    {
									gl20.glVertexAttribPointer(shaderProgram.normalAttrib, 3, GL20.GL_FLOAT, false, 0, node.normals);
		            		    }
	            		    }


		    			    // Position and colour arrays stay enabled after drawing; only the
		    			    // normalAttrib array is disabled again.
		    			    gl20.glEnableVertexAttribArray(shaderProgram.positionSlot);
		    			    gl20.glEnableVertexAttribArray(shaderProgram.texCoordAttrib);
		    			    
	            		    if (shaderProgram.hasNormal)
	            		    {
	            		    	gl20.glEnableVertexAttribArray(shaderProgram.normalAttrib);
	            		    }
    
					        if (shaderProgram.hasTimer)
					        {
					        	// pointSize lives on the program, so it grows by 1 for every
					        	// object drawn with a timed program and carries over between
					        	// frames.
					        	shaderProgram.pointSize += 1.0f;
						    	// The timer uniform receives the program's running counter after
						    	// the increment.
						    	gl20.glUniform1f(shaderProgram.timer1Uniform, shaderProgram.pointSize);
					        }
					        
					        if (shaderProgram.hasNormalMatrix)
					        {
	      						// Taken before view and projection are applied, so the normal
	      						// matrix covers only the model transform.
	      						textureMatrix.setInverse(modelView.values);

	      						gl20.glUniformMatrix4fv(shaderProgram.normalMatrixUniform, 1, false, textureMatrix.getBuffer());
					        }

	      					// Absolute nodes multiply only by projection; other nodes also
	      					// include view. The simple transform upload sees modelView before that
	      					// multiply.
	      					if (sceneNode.absolute)
	      					{
	      						// Absolute nodes get no view matrix here, since their orientation
	      						// was already built from the camera.
	      						modelView.multiply(modelView.values, renderContext.projection.values);
	      					}
	    		    	    else
	    		    	    {
	    		    	    	if (shaderProgram.hasSimpleTransform)
	    		    	    	{
	    		                    // Captures the model-only transform before setMultiplied
	    		                    // overwrites modelView.
	    		                    normalMatrix.set(modelView);
	    		                    gl20.glUniformMatrix4fv(shaderProgram.simpleTransformUniform, 1, false, normalMatrix.getBuffer());
	    		    	    	}
	    		    	    	
		                    	// Folds view and projection into modelView, so it becomes the full
		                    	// transform for this object.
		                    	modelView.setMultiplied(modelView.values, renderContext.view.values, renderContext.projection.values);
	    		    	    }
	      					
		                    // modelView now holds the combined matrix that is uploaded to
		                    // transformUniform, so every upload of the plain modelView must come before
		                    // the multiply above.
		                    gl20.glUniformMatrix4fv(shaderProgram.transformUniform, 1, false, modelView.getBuffer());

		                    gl20.glDrawArrays(GL20.GL_TRIANGLES, 0, node.vertexBufferId);
		                    
		                    if (shaderProgram.hasNormal)
		                    {
		                    	gl20.glDisableVertexAttribArray(shaderProgram.normalAttrib);
		                    }
             	    	}
      	    		}
                }
	    	}
      	    
      	    // Disables unit 0 after the loop only if the last material had a primary texture;
      	    // units 1 and 2 are left as they are.
      	    if (sprite != null)
      	    {
      	    	gl20.glActiveTexture(GL20.GL_TEXTURE0);
      	    	gl20.glDisable(GL20.GL_TEXTURE_2D);
      	    }
        }
	}
}
