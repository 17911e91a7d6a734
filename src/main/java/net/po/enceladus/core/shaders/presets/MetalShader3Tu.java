/*
 * Produces the MetalShader look with a shadow texture as a third sampler, and ShaderManager builds
 * it only when more than two texture units are reported. The vertex stage also computes shadow-map
 * coordinates from the position under mSimpleTransform, and the fragment stage scales the whole
 * lit colour by a shadow factor between 0.5 and 1. Unlike MetalShader, it takes the base colour
 * straight from the texture, with no vColor blend, and it does not set hasColor.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class MetalShader3Tu extends ShaderProgram {

	/**
	 * hasShadow requests the sTextureShadow and vShadowInfo locations, and hasSimpleTransform
	 * requests mSimpleTransform.
	 */
	public MetalShader3Tu() {
		super("Metal shader 3tu");
		hasNormal = true;
		hasShadow = true;
		hasNormalMatrix = true;
		hasSimpleTransform = true;
		hasEyeDir = true;
		hasLight = true;
		hasEnvironment = true;
		}

	/**
	 * A negative vShadowInfo.w turns shadowing off. TexCoord2 becomes (-1,-1) and shadAdd becomes
	 * 1, so shadColor = min(1, max(1 + sample, 0.5)) = 1. Otherwise TexCoord2 = ((x -
	 * info.x)*info.z, (z - info.y)*info.w), using the position under mSimpleTransform; for
	 * example, info (10,20,0.01,0.01) with x=60 and z=70 gives (0.5,0.5).
	 */
	@Override
	public final void initSources() {
		vertexSource = 
			"uniform highp mat4 mTransform;\n" +
			"uniform highp mat4 mITVTransform;\n" +
			"uniform highp mat4 mSimpleTransform;\n" +
			"attribute mediump vec2  vTexCoord;" +
			"uniform highp vec3 vEyeDir;\n" +
			"uniform highp vec4 vShadowInfo;" +
			"attribute highp vec4 vPosition;\n" +
			"attribute highp vec3 vNormal;\n" +
			"varying mediump vec2  TexCoord;" +
			"varying mediump vec2  TexCoord1;" +
			"varying mediump vec2  TexCoord2;" +
			"varying highp float shadAdd;\n" +
			"varying highp vec3 normal;\n" +
			"void main(void)\n" +
			"{\n" +
				   "   // Normalize and scale, just because the source\n" +
				   "   // model is not a perfect sphere around origin\n" +
				   "   gl_Position = mTransform * vPosition; \n" +
				   "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
				   "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" +
				   "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
				   "\tTexCoord = vTexCoord;\n" +
				   "   vec3 r=reflect(normalize(vEyeDir),normal);" +
				   "   float m = 1.0 / (2.0 * sqrt(r.x * r.x + r.y * r.y + (r.z + 1.0) * (r.z + 1.0)));" +
				   "   TexCoord1=vec2(r.x * m + 0.5, r.y * m + 0.5); " +
				   "\tif(vShadowInfo.w < 0.0) {\n" +
				   	   "\t\tTexCoord2 = vec2(-1.0,-1.0);\n" +
				   	   "\t\t shadAdd =1.0; \n" +
				   "\t} else {\n" +
				   	   "\t\tTexCoord2 = vec2((simplePosition.x-vShadowInfo.x)*vShadowInfo.z, (simplePosition.z-vShadowInfo.y)*vShadowInfo.w);\n" +
				   	   "\t\t shadAdd =0.0; \n" +
				   "   }\n" +
			"}\n";
		// shadColor clamps the red channel of the shadow sample into 0.5..1, so a sample of 0.2
		// darkens the colour to half and a sample of 0.8 keeps 80%. The base term is
		// texColor*(refl+0.4), applied before diffuse and specular.
		fragmentSource = 
			"precision mediump float; " +
			"uniform sampler2D sTexture;" +
			"uniform sampler2D sEnvironment;" +
			"uniform highp vec3 vLight;\n" +
			"uniform highp vec3 vEyeDir;\n" +
			"uniform highp vec3 vColor;\n" +
			"varying mediump vec2 TexCoord;" +
			"varying mediump vec2 TexCoord1;" +
			"varying mediump vec2  TexCoord2;\n" +
			"varying highp float shadAdd;\n" +
			"uniform sampler2D sTextureShadow;\n" +
			"varying highp vec3 normal;\n" +
			"float saturate( float value)\n" +
			"{\n" +
			    "    return clamp( value, 0.0, 1.0);\n" +
			"}\n" +
			"void main(void)\n" +
			"{\n" +
				   "   // Soft diffuse\n" +
				   "\t   float diffuse = 0.5 + 0.5 * dot(vLight, normal);\n" +
					"\t\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
				   "\t\tfloat shadColor;\n" +
				   "       shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r,0.5);\n" +
				   "       shadColor = min(1.0, shadColor);\n" +
				   "   // Standard specular\n" +
					"\t\tvec3 refl  = texture2D(sEnvironment, TexCoord1).rgb;\n" +
				   "   \tvec3 r=reflect(normalize(vEyeDir),normalize(normal));" +
				   "   \tfloat specular = pow(saturate(dot(r, vLight)), 16.0);\n" +
				   "   \ttexColor = texColor * (refl + 0.4);" +
				   "   \tgl_FragColor = vec4(shadColor*((diffuse * texColor)+specular*0.7),1.0);"
					+ "\n}\n";		
	}
}
