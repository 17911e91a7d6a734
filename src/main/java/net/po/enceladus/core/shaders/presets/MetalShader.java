/*
 * Defines a textured metal look. The vertex stage turns the reflected eye direction into
 * sphere-map coordinates for the environment texture, and the fragment stage combines the base
 * colour (texture or vColor), the environment reflection, a soft diffuse term and a specular
 * highlight. The constructor flags tell ShaderManager.loadShaders which uniform and attribute
 * locations to look up.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class MetalShader extends ShaderProgram {

	/**
	 * hasColor requests the vColor location. Without hasShadow, no shadow variables are looked up.
	 */
	public MetalShader() {
		super("Metal shader");
		hasNormal = true;
		hasNormalMatrix = true;
		hasEyeDir = true;
		hasLight = true;
		hasEnvironment = true;
		hasColor = true;
		}

	/**
	 * TexCoord1 uses the sphere-map formula m = 1/(2*|r + (0,0,1)|). A reflection r=(0,0,1) gives
	 * m=0.25 and the centre (0.5,0.5), while r=(1,0,0) gives m≈0.354 and (0.854,0.5).
	 */
	@Override
	public final void initSources() {
		// The normal is transformed with w=0.0, so the matrix's translation column is not added before
		// normalizing.
		vertexSource = 
			"uniform highp mat4 mTransform;\n" +
			"uniform highp mat4 mITVTransform;\n" +
			"attribute highp vec2  vTexCoord;" +
			"uniform highp vec3 vEyeDir;\n" +
			"attribute highp vec4 vPosition;\n" +
			"attribute highp vec3 vNormal;\n" +
			"varying mediump vec2  TexCoord;" +
			"varying mediump vec2  TexCoord1;" +
			"varying highp vec3 normal;\n" +
			"void main(void)\n" +
			"{\n" +
				   "   // Normalize and scale, just because the source\n" +
				   "   // model is not a perfect sphere around origin\n" +
				   "   gl_Position = mTransform * vPosition; \n" +
				   "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" +
				   "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
				   "\tTexCoord = vTexCoord;" +
				   "   vec3 r=reflect(normalize(vEyeDir),normal);" +
				   "   float m = 1.0 / (2.0 * sqrt(r.x * r.x + r.y * r.y + (r.z + 1.0) * (r.z + 1.0)));" +
				   "   TexCoord1=vec2(r.x * m + 0.5, r.y * m + 0.5); " +
			"}\n";
		// Diffuse maps dot(vLight, normal) from -1..1 onto 0..1, so light from behind gives 0
		// rather than a negative value. Texture alpha picks the base colour: alpha 1 uses the
		// texture rgb, alpha 0 uses vColor, and 0.5 averages them. The output is
		// base*(refl+0.4)*diffuse plus specular*0.7; for example, dot(r, vLight)=0.9 gives
		// 0.9^16≈0.185 and adds about 0.13.
		fragmentSource = 
			"precision mediump float; " +
			"uniform sampler2D sTexture;" +
			"uniform sampler2D sEnvironment;" +
			"uniform highp vec3 vLight;\n" +
			"uniform highp vec3 vEyeDir;\n" +
			"uniform highp vec3 vColor;\n" +
			"varying mediump vec2 TexCoord;" +
			"varying mediump vec2 TexCoord1;" +
			"varying highp vec3 normal;\n" +
			"float saturate( float value)\n" +
			"{\n" +
			    "    return clamp( value, 0.0, 1.0);\n" +
			"}\n" +
			"void main(void)\n" +
			"{\n" +
			    "   // Soft diffuse\n" +
			    "   float diffuse = 0.5 + 0.5 * dot(vLight, normal);\n" +
				"\tvec4 rgbaColor  = texture2D(sTexture, TexCoord).rgba;\n" +
				"\tvec3 texColor  = rgbaColor.rgb*rgbaColor.a + vColor * (1.0-rgbaColor.a);\n" +
			    "   // Standard specular\n" +
				"\tvec3 refl  = texture2D(sEnvironment, TexCoord1).rgb;\n" +
			    "   vec3 r=reflect(normalize(vEyeDir),normalize(normal));" +
			    "   float specular = pow(saturate(dot(r, vLight)), 16.0);\n" +
			    "   texColor = texColor * refl + texColor * 0.4;" +
			    "   gl_FragColor = vec4((diffuse * texColor)+specular*0.7,1.0);"
				+ "\n}\n";		
	}
}
