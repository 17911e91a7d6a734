/*
 * Defines the diffuse lighting of SimpleLightShader with a shadow texture on top, and
 * ShaderManager builds it only when more than two texture units are reported. The final colour is
 * texture × DiffuseLight × shadColor.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class SimpleLightShadowShader extends ShaderProgram {

	/**
	 * The name matches SimpleLightShader, so error messages for the two read alike. hasShadow adds
	 * the shadow lookups.
	 */
	public SimpleLightShadowShader() {
		super("Simple Light shader");
		hasNormal = true;
		hasShadow = true;
		hasNormalMatrix = true;
		hasLight = true;
		}

	@Override
	public final void initSources() {
		// Lighting matches SimpleLightShader, with the 0.4 floor and the 1.5 factor. Shadow
		// coordinates use the model-space position, ((x - info.x)*info.z, (z - info.y)*info.w),
		// and a negative info.w sends (-1,-1) with shadAdd set to 1.
		vertexSource = 	"attribute highp vec4  vPosition;\n" +
				"attribute highp vec3  vNormal;\n" +
				"uniform highp mat4 mITVTransform;\n" +
				"uniform highp vec4 vShadowInfo;" +
				"attribute highp vec2  vTexCoord;\n" +
				"uniform highp mat4   mTransform;\n" +
				"uniform highp vec3   vLight;\n" +
				"varying highp float DiffuseLight;\n" +
				"varying highp vec2  TexCoord;\n" +
				"varying mediump vec2  TexCoord2;" +
				"varying highp float shadAdd;\n" +
				"void main(){" +
				"\tgl_Position = mTransform * vPosition;" +
				"\tvec4 normal = mITVTransform * vec4(vNormal,1);" +
				"\tDiffuseLight = max(dot(normal.xyz, vLight*1.5), 0.4);" +
				"\tTexCoord = vTexCoord;" +
				"\tif(vShadowInfo.w < 0.0) {\n" +
					   	   "\t\tTexCoord2 = vec2(-1.0,-1.0);\n" +
					   	   "\t\t shadAdd =1.0; \n" +
				"\t} else {\n" +
					   	   "\t\tTexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n" +
					   	   "\t\tshadAdd = 0.0; \n" +
				"   }\n" +
				"}";
		// shadColor = min(1, max(shadAdd + sample, 0.5)). With shadowing on, a sample of 0.3 gives
		// 0.5 and a sample of 0.9 gives 0.9, so a fully lit factor of 1.5 becomes 0.75 or 1.35
		// respectively.
		fragmentSource = 	"precision highp float;" +
				"uniform sampler2D sTexture;" +
				"varying mediump float  DiffuseLight;" +
				"varying highp vec2  TexCoord;" +
				"uniform sampler2D sTextureShadow;\n" +
				"varying mediump vec2  TexCoord2;" +
				"varying highp float shadAdd;\n" +
				"void main(){" +
				"\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;" +
				"\tfloat shadColor;\n" +
			    "   shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n" +
			    "   shadColor = min(1.0, shadColor);\n" +
				"\tgl_FragColor = vec4(shadColor * texColor * DiffuseLight, 1);}";		
	}
}
