/*
 * Builds the GL shader programs. loadShaders creates each preset object when its field is still
 * null, gathers those objects and the scene list's entries into the static set, and then, for each
 * one, compiles the vertex and fragment sources, links them, and writes the program, shader and
 * variable locations back onto that object. The five three-texture-unit programs are created and
 * added only when GameConfig.maxTextureUnits is above two; otherwise those fields stay null.
 * Calling loadShaders again keeps the same objects, deletes each program's earlier handles, and
 * builds it again.
 */
package net.po.enceladus.core.shaders;

import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.graphics.GL20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.shaders.presets.BumpShader;
import net.po.enceladus.core.shaders.presets.BumpShadowShader3Tu;
import net.po.enceladus.core.shaders.presets.ColorImageShader;
import net.po.enceladus.core.shaders.presets.ColorTexImageShader;
import net.po.enceladus.core.shaders.presets.EnvironmentMetalShader;
import net.po.enceladus.core.shaders.presets.HighBumpShadowShader3Tu;
import net.po.enceladus.core.shaders.presets.LightShader;
import net.po.enceladus.core.shaders.presets.MetalShader;
import net.po.enceladus.core.shaders.presets.MetalShader3Tu;
import net.po.enceladus.core.shaders.presets.ScaledBumpShader;
import net.po.enceladus.core.shaders.presets.SimpleLightShader;
import net.po.enceladus.core.shaders.presets.SimpleLightShader2;
import net.po.enceladus.core.shaders.presets.SimpleLightShader3Tu;
import net.po.enceladus.core.shaders.presets.SimpleLightShadowShader;
import net.po.enceladus.core.shaders.presets.SimpleMetalShader;
import net.po.enceladus.core.shaders.presets.TintedImageShader;
import net.po.enceladus.core.shaders.presets.TranslatedImageShader;
import net.po.enceladus.core.shaders.presets.WaterShader;

public final class ShaderManager {
    /**
     * Holds every program that loadShaders builds. Because it is a HashSet, an element equal to
     * one already present is not added again, and build order need not follow the order of the add
     * calls. Nothing in this class clears it, so scene entries added by earlier calls stay and are
     * rebuilt on later calls.
     */
    private static Set shaders = new HashSet();

    /**
     * Field names do not follow the preset class names. For example, fogShader holds a
     * TranslatedImageShader and skyShader holds a BumpShader, so check loadShaders to see which
     * preset each field holds.
     */
    public static ShaderProgram defaultShader;
    public static ShaderProgram colorShader;
    public static ShaderProgram alphaShader;
    public static ShaderProgram glowShader;
    public static ShaderProgram toonShader;
    public static ShaderProgram fogShader;
    public static ShaderProgram normalMapShader;
    /**
     * Reachable only inside this class, yet it is built and added to the set like the public
     * fields.
     */
    private static ShaderProgram metalShader;
    public static ShaderProgram tintShader;
    public static ShaderProgram simpleLightShader;
    public static ShaderProgram waterShader;
    public static ShaderProgram particleShader;
    public static ShaderProgram reflectShader;
    public static ShaderProgram shadowShader;
    public static ShaderProgram skyShader;
    public static ShaderProgram lightmapShader;
    public static ShaderProgram metal3TuShader;
    public static ShaderProgram simpleLight3TuShader;
    public static ShaderProgram simpleLightShadowShader;
    
    //defaults
    public static ShaderProgram selectedShader;

    /**
     * Throws RuntimeException at the first shader that fails to compile, cannot get a program, or
     * fails to link, which ends the loop.
     */
    public static void loadShaders(AndroidGL20 gl, SceneManager sceneMgr) {
    	// Each field is filled only while it is null, so a repeat call reuses the same objects and
    	// only rebuilds their GL state.
    	if(defaultShader == null)
    		defaultShader = new ShaderProgram("default");
    	if(colorShader == null)
    		colorShader = new ColorImageShader();
        if(glowShader == null)
        	glowShader = new TintedImageShader();
        if(toonShader == null)
        	toonShader = new ColorTexImageShader();
        if(fogShader == null)
        	fogShader = new TranslatedImageShader();
        if(normalMapShader == null)
        	normalMapShader = new SimpleMetalShader();
        if(metalShader == null)
        	metalShader = new MetalShader();
        if(tintShader == null)
        	tintShader = new LightShader();
        if(waterShader == null)
        	waterShader = new WaterShader();
        if(skyShader == null)
        	skyShader = new BumpShader();
        if(shadowShader == null)
        	shadowShader = new ScaledBumpShader();
        if(alphaShader == null)
        	alphaShader = new EnvironmentMetalShader();
        if(particleShader == null)
        	particleShader = new SimpleLightShader2();
        if(simpleLightShader == null)
        	simpleLightShader = new SimpleLightShader();

        // These programs sample three textures. When maxTextureUnits is 2 or less, these fields
        // stay null and the matching check below keeps them out of the set.
        if(GameConfig.maxTextureUnits > 2) {
        	if(reflectShader == null)
        		reflectShader = new BumpShadowShader3Tu();
        	if(lightmapShader == null)
        		lightmapShader = new HighBumpShadowShader3Tu();
        	if(metal3TuShader == null)
        		metal3TuShader = new MetalShader3Tu();
        	if(simpleLight3TuShader == null)
        		simpleLight3TuShader = new SimpleLightShader3Tu();
        	if(simpleLightShadowShader == null)
        		simpleLightShadowShader = new SimpleLightShadowShader();
        }

        shaders.add(defaultShader);
        shaders.add(colorShader);
        shaders.add(glowShader);
        shaders.add(toonShader);
        shaders.add(fogShader);
        shaders.add(normalMapShader);
        shaders.add(tintShader);
        shaders.add(waterShader);
        shaders.add(metalShader);
        shaders.add(simpleLightShader);
        shaders.add(alphaShader);
        shaders.add(particleShader);
        shaders.add(skyShader);
        shaders.add(shadowShader);

        // Assigned on every call, so any selection made since the previous call is replaced by
        // simpleLightShader.
        selectedShader = simpleLightShader;
        // This must match the condition above. A null field added here would make the loop below
        // throw a NullPointerException when it reads shader.programId.
        if(GameConfig.maxTextureUnits > 2) {
            shaders.add(simpleLightShadowShader);
            shaders.add(metal3TuShader);
    	    shaders.add(simpleLight3TuShader);
    	    shaders.add(reflectShader);
    	    shaders.add(lightmapShader);
        }

        // add the scene shaders
        shaders.addAll(sceneMgr.getSceneList());

        // Each element, including the scene list entries, is cast to ShaderProgram, so any other
        // element type makes this loop throw ClassCastException.
        Iterator it = shaders.iterator();
        while (it.hasNext()) {
        	ShaderProgram shader = (ShaderProgram) it.next();
        	// -1 means not built yet; otherwise the handles are from the earlier build.
        	if(shader.programId != -1) {
        		gl.glDeleteShader(shader.vertexShaderId);
        		gl.glDeleteShader(shader.fragmentShaderId);
        		gl.glDeleteProgram(shader.programId);
        	}
    	    // A 4-byte direct buffer in native byte order receives the single int that each GL
    	    // query writes. The same buffer is reused for compile status, log length and link
    	    // status within this iteration.
    	    ByteBuffer cbb = ByteBuffer.allocateDirect(4);
    	    cbb.order(ByteOrder.nativeOrder());
    	    IntBuffer intBuffer = cbb.asIntBuffer();

    	    // The vertex stage is compiled and checked before the fragment shader is even created.
    	    shader.vertexShaderId = gl.glCreateShader(GL20.GL_VERTEX_SHADER);
    	    final String vertexShader = shader.getVertexSource();
    	    gl.glShaderSource(shader.vertexShaderId, vertexShader);
    	    gl.glCompileShader(shader.vertexShaderId);

    	    // Get the compilation status.
    	    gl.glGetShaderiv(shader.vertexShaderId, GL20.GL_COMPILE_STATUS, intBuffer);

    	    // If the compilation failed, log the info and abort.
    	    if (intBuffer.get(0) == 0)
    	    {
    		    gl.glGetShaderiv(shader.vertexShaderId, GL20.GL_INFO_LOG_LENGTH, intBuffer);
    		    String infoLog = ""; 
    		    // The reported log length counts the terminating null character, so a length of 1
    		    // means an empty log; only longer logs are fetched and logged.
    		    if (intBuffer.get(0) > 1)
    		    {
    			    infoLog = gl.glGetShaderInfoLog(shader.vertexShaderId);
    			    Log.d("GL2", "shader info: " + infoLog);
    		    }
    		    // The shader's programId is left unchanged, and every shader after it in
    		    // the set stays unbuilt.
    		    throw new RuntimeException("creating the v shader didn't work: " + shader.name + " - " + infoLog);
    	    }
    	    
    	    shader.fragmentShaderId = gl.glCreateShader(GL20.GL_FRAGMENT_SHADER);
    	    final String fragmentShader = shader.getFragmentSource();
    	    gl.glShaderSource(shader.fragmentShaderId, fragmentShader);
    	    gl.glCompileShader(shader.fragmentShaderId);
    	
    	    // Get the compilation status.
    	    gl.glGetShaderiv(shader.fragmentShaderId, GL20.GL_COMPILE_STATUS, intBuffer);

    	    // If the compilation failed, log the info and abort.
    	    if (intBuffer.get(0) == 0)
    	    {
    		    gl.glGetShaderiv(shader.fragmentShaderId, GL20.GL_INFO_LOG_LENGTH, intBuffer);
    		    String infoLog = ""; 
    		    if (intBuffer.get(0) > 1)
    		    {
    			    infoLog = gl.glGetShaderInfoLog(shader.fragmentShaderId);
    			    Log.d("GL2", "shader info: " + infoLog);
    		    }
    		    throw new RuntimeException("creating the f shader didn't work: " + shader.name + " - " + infoLog);
    	    }

    	    //finish the pipeline
    	    int program = gl.glCreateProgram();
    	    // glCreateProgram returns 0 when it cannot create a program object.
    	    if (program == 0)
    	    {
    		    throw new RuntimeException("creating program didn't work");
    	    }

    	    gl.glAttachShader(program, shader.vertexShaderId);
    	    gl.glAttachShader(program, shader.fragmentShaderId);
    	    gl.glLinkProgram(program);
    	    
    	    gl.glGetProgramiv(program, GL20.GL_LINK_STATUS, intBuffer);
    	    if (intBuffer.get(0) == 0) {
    		    gl.glGetProgramiv(program, GL20.GL_INFO_LOG_LENGTH, intBuffer);
    		    if (intBuffer.get(0) > 1) {
    			    Log.d("GL2", "couldn't link program: " + gl.glGetProgramInfoLog(program));
    		    }
    		    // On a link failure, the new program and both newly compiled shaders are deleted
    		    // before the throw, and programId keeps the value it had before this attempt.
    		    gl.glDeleteProgram(program);
    		    gl.glDeleteShader(shader.vertexShaderId);
    		    gl.glDeleteShader(shader.fragmentShaderId);
    		    throw new RuntimeException("Creating program didn't work");
    	    }

    	    // programId is only assigned after a successful link. A value other than -1 therefore
    	    // makes the next call delete these handles before rebuilding.
    	    shader.programId = program;
    	    // vPosition and mTransform are looked up for every program regardless of flags. A name
    	    // that the linked program does not have as an active variable yields -1.
    	    shader.positionSlot = gl.glGetAttribLocation(program, "vPosition");
    	    shader.transformUniform = gl.glGetUniformLocation(program, "mTransform");

    	    // Each flag picks which named variable gets looked up. Presets set the flags that
    	    // match the names their sources declare, e.g. WaterShader sets hasBump and hasTimer for
    	    // sTextureBump and fTimer1.
    	    if (shader.hasTexCoord) {
    	    	shader.texCoordAttrib = gl.glGetAttribLocation(program, "vTexCoord");
    	    	shader.textureSlot = gl.glGetUniformLocation(program, "sTexture");
    	    }
    	    if (shader.hasNormal) {
    	    	shader.normalAttrib = gl.glGetAttribLocation(program, "vNormal");
    	    }
    	    if (shader.hasLight) {
    	    	shader.lightUniform = gl.glGetUniformLocation(program, "vLight");
    	    }
    	    if (shader.hasEyeDir) {
    	    	shader.eyeDirUniform = gl.glGetUniformLocation(program, "vEyeDir");
    	    }
    	    if (shader.hasEyePos) {
    	    	shader.eyePosUniform = gl.glGetUniformLocation(program, "vEyePos");
    	    }
    	    if (shader.hasAddCoords) {
    	    	shader.addCoordsUniform = gl.glGetUniformLocation(program, "vAddCoords");
    	    }
    	    if (shader.hasColor) {
    	    	shader.colorUniform = gl.glGetUniformLocation(program, "vColor");
    	    }
    	    if (shader.hasTextureAdd) {
    	    	shader.textureAddUniform = gl.glGetUniformLocation(program, "sTextureAdd");
    	    }
    	    if (shader.hasShadow) {
    	    	shader.textureShadowUniform = gl.glGetUniformLocation(program, "sTextureShadow");
    	    	shader.shadowInfoUniform = gl.glGetUniformLocation(program, "vShadowInfo");
    	    }
    	    if (shader.hasBump) {
    	    	shader.textureBumpUniform = gl.glGetUniformLocation(program, "sTextureBump");
    	    }
    	    if (shader.hasEnvironment) {
    	    	shader.environmentUniform = gl.glGetUniformLocation(program, "sEnvironment");
    	    }
    	    if (shader.hasTimer) {
    	    	shader.timer1Uniform = gl.glGetUniformLocation(program, "fTimer1");
    	    }
    	    if (shader.hasEnvironment) {
    	    	gl.glGetUniformLocation(program, "fTimer2");
    	    }
    	    if (shader.hasNormalMatrix) {
    	    	shader.normalMatrixUniform = gl.glGetUniformLocation(program, "mITVTransform");
    	    }
    	    if (shader.hasSimpleTransform) {
    	    	shader.simpleTransformUniform = gl.glGetUniformLocation(program, "mSimpleTransform");
    	    }

    	    // Each name array is walked by index, and each setter receives index a together with
    	    // the location found for the name at that index. An empty array makes its loop do
    	    // nothing.
    	    for (int a = 0; a < shader.attribNames.length; a++) {
    	    	shader.setAttribSlot(a, gl.glGetUniformLocation(program, shader.attribNames[a]));
    	    }
    	    for (int a = 0; a < shader.constantNames.length; a++) {
    	    	shader.setVaryingSlot(a, gl.glGetUniformLocation(program, shader.constantNames[a]));
    	    }
    	    for (int a = 0; a < shader.uniformNames.length; a++) {
    	    	shader.setUniformLocation(a, gl.glGetUniformLocation(program, shader.uniformNames[a]));
    	    }
    	    for (int a = 0; a < shader.matrixNames.length; a++) {
    	    	shader.setMatrixLocation(a, gl.glGetUniformLocation(program, shader.matrixNames[a]));
    	    }
    	    for (int a = 0; a < shader.textureNames.length; a++) {
    	    	shader.setSamplerLocation(a, gl.glGetUniformLocation(program, shader.textureNames[a]));
    	    }
    	    for (int a = 0; a < shader.samplerNames.length; a++) {
    	    	shader.setTextureUnit(a, gl.glGetUniformLocation(program, shader.samplerNames[a]));
    	    }
    	    for (int a = 0; a < shader.varyingNames.length; a++) {
    	    	shader.setFloatLocation(a, gl.glGetUniformLocation(program, shader.varyingNames[a]));
    	    }

    	    // A non-empty program log is printed to standard output even after a successful link.
    	    String programLog = gl.glGetProgramInfoLog(program);
    	    if (programLog != null && programLog.length() > 0) {
    		    System.out.println(programLog);
    	    }
        }
    }
}
