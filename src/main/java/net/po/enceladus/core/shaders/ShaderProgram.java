/*
 * Holds one shader program's GLSL source strings and its parallel arrays of attribute, uniform,
 * matrix and sampler names, their values and the locations or units recorded for them. It also
 * keeps flags, plus -1 defaults for single uniforms and attributes. The constructor stores the
 * name and calls initSources, which a subclass may override to supply other sources.
 * setUniformLocation, setMatrixLocation and setTextureUnit need setUniformNames, setMatrixNames
 * and setTextureNames respectively to have been called first, with an index below that name count.
 * The slot setters instead grow their arrays on demand.
 */
package net.po.enceladus.core.shaders;

import java.util.Arrays;

public class ShaderProgram {
	
	public String name = null;
		
	protected String vertexSource;
	protected String fragmentSource;

	public int colorUniform;
	public int eyePosUniform;

	public int eyeDirUniform;
		
	public int normalMatrixUniform;
	public int simpleTransformUniform;
	
	/**
	 * -1 until an id is assigned.
	 */
	public int programId = -1;
	public int vertexShaderId = -1;
	public int fragmentShaderId = -1;
	
	public int addCoordsUniform;
	
	public String[] attribNames = new String[0];
	
	public String[] uniformNames = new String[0];
	public String[] matrixNames = new String[0];
	public String[] textureNames = new String[0];
	public String[] samplerNames = new String[0];
	public String[] varyingNames = new String[0];
	public String[] constantNames = new String[0];

	private int[] attribSlots = new int[0];
	private int[] varyingSlots = new int[0];
	
	public int[] uniformLocations = new int[0];
	public int[] matrixLocations = new int[0];
	public int[] samplerLocations = new int[0];
	public int[] samplerUnits = new int[0];
	
	private int[] floatLocations = new int[0];
	public int[] textureUnits = new int[0];
		
	public int[][] indexTable = new int[0][];

	public float[] uniformValues = new float[0];
	/**
	 * The outer length is 0, so the second size allocates no inner arrays.
	 */
	public float[][] matrixValues = new float[0][2];
	public float[][] vectorValues = new float[0][3];
	public float[][] samplerValues = new float[0][4];
	public float[][] extraValues = new float[0][];
	
	public boolean hasBump;
	public boolean hasShadow;
	
	public int positionSlot = -1;
	public int texCoordAttrib = -1;
	public int shadowInfoUniform = -1;
	public int textureSlot = -1;
	
	public int textureAddUniform = -1;
	public int textureShadowUniform = -1;
	public int textureBumpUniform = -1;
	public int normalAttrib = -1;
	public int lightUniform = -1;

	public int transformUniform = -1;
	public int environmentUniform = -1;
	public int timer1Uniform = -1;
	
	public float pointSize = 0;

	/**
	 * Defaults to true, unlike the other has flags, and the default sources do use vTexCoord.
	 */
	public boolean hasTexCoord = true;
	public boolean hasNormal;
	public boolean hasLight;
	public boolean hasColor;
	public boolean hasNormalMatrix;
	public boolean hasSimpleTransform;
	public boolean hasEyePos;
	/** Set by the bump presets: the program has the vAddCoords uniform. */
	public boolean hasAddCoords;
	public boolean environmentMapping;
	
	public boolean cached;
	public boolean hasEyeDir;
	
	public boolean hasEnvironment;
	public boolean hasTimer;
	
	public boolean hasTextureAdd = false;
	
	public ShaderProgram(String name)
	{
		this.name = name;
		
		// Called from the constructor, so an override runs before any subclass field initializers.
		initSources();
	}
	
	public void initSources()
	{
		// Default pair: positions are transformed by mTransform, vTexCoord is passed on through
		// varTexCoord, and the fragment color is the sTexture sample at that coordinate.
		vertexSource                  = 
				"uniform mat4 mTransform;                   \n" +
				"attribute vec2 vTexCoord;   \n" +
				"varying vec2 varTexCoord;     \n" +				
		        "attribute vec4 vPosition;                  \n" +                
		        "                                           \n" +                
		        "void main()                                 \n" +               
		        "{                                           \n" +               
		        "   gl_Position = mTransform * vPosition;  \n" +        
		        "   varTexCoord = vTexCoord;  \n" +        
		        "}                                           \n";               

		fragmentSource =
		        "precision mediump float;                     \n" +               
		        "                                             \n" +    
		        "varying vec2 varTexCoord;                      \n" +    
		        "uniform sampler2D sTexture;                   \n" +    
		        "void main()                                  \n" +               
		        "{                                            \n" +    
		        "  gl_FragColor = texture2D( sTexture, varTexCoord );\n" +               
		        "}                                            \n";
	}
	
	public final void setAttribSlot(int ndx, int slot)
	{
		// Grows the array to ndx + 1 with Arrays.copyOf, zero-filling new entries. For example,
		// length 0 and ndx 2 give length 3, with entries 0 and 1 set to 0. A negative ndx throws
		// ArrayIndexOutOfBoundsException.
		if (ndx >= attribSlots.length)
			attribSlots = Arrays.copyOf(attribSlots, ndx + 1);
		attribSlots[ndx] = slot;
	}
	
	public final void setUniformNames(String[] names, float[] values)
	{
		// The arrays are stored rather than copied, so later changes by the caller show here;
		// values is matched to names by index.
		uniformNames = names;
		uniformValues = values;
		
		// The new zeroed array discards any locations recorded earlier, so locations must be set
		// after this call.
		uniformLocations = new int[uniformNames.length];
	}

	public final void setMatrixNames(String[] names, float[][] values)
	{
		matrixNames = names;
		matrixValues = values;
		
		matrixLocations = new int[matrixNames.length];
	}

	public final String getVertexSource()
	{
		return vertexSource;
	}

	public final void setVaryingSlot(int ndx, int slot)
	{
		// Grows on demand the same way as setAttribSlot.
		if (ndx >= varyingSlots.length)
			varyingSlots = Arrays.copyOf(varyingSlots, ndx + 1);
		varyingSlots[ndx] = slot;
	}

	public final void setTextureNames(String[] names, float[][] values) 
	{
		// Fills the sampler arrays and sizes samplerUnits to match; textureNames and
		// samplerLocations are left as they are.
		samplerNames = names;
		samplerValues = values;
		
		samplerUnits = new int[samplerNames.length];
	}
	
	public final String getFragmentSource()
	{
		return fragmentSource;
	}
	
	public final void setUniformLocation(int ndx, int location)
	{
		// ndx must be below the length passed to setUniformNames, or this throws.
		uniformLocations[ndx] = location;
	}

	public final void setMatrixLocation(int ndx, int location)
	{
		matrixLocations[ndx] = location;
	}

	public final void setSamplerLocation(int ndx, int location) 
	{
		samplerLocations[ndx] = location;
	}

	public final void setTextureUnit(int ndx, int unit) {

		samplerUnits[ndx] = unit;
	}

	public final void setFloatLocation(int ndx, int i) 
	{
		// Grows on demand the same way as setAttribSlot.
		if (ndx >= floatLocations.length)
			floatLocations = Arrays.copyOf(floatLocations, ndx + 1);
		floatLocations[ndx] = i;
	}
}
