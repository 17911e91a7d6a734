/*
 * Defines a lit program that adds a second texture laid out by the model's x and z coordinates and
 * darkens the result by a shadow texture, using three samplers in total. Lighting is computed per
 * vertex from the untransformed model normal, and ShaderManager builds this program only when more
 * than two texture units are reported.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class SimpleLightShader3Tu extends ShaderProgram {

	/**
	 * Flags request vNormal, vLight, sTextureAdd and sTextureShadow/vShadowInfo. No hasNormalMatrix flag
	 * is set, so mITVTransform is not looked up; the source does not use it.
	 */
	public SimpleLightShader3Tu() {
		super("Simple Light shader 3tu");
		hasNormal = true;
		hasLight = true;
		hasTextureAdd = true;
		hasShadow = true;
		}

	@Override
	public final void initSources() {
		// DiffuseLight = max(dot(vNormal, vLight)*1.5, 0.4)*0.5, so for unit vectors it ranges
		// from 0.2 to 0.75. TexCoord1 is simply (x, z) of the model position. Shadow coordinates
		// also come from the model position rather than a transformed one, and a negative
		// vShadowInfo.w disables shadowing as in the other shadow presets.
		vertexSource = 	"attribute highp vec4  vPosition;" +
				"attribute highp vec3  vNormal;" +
				"attribute highp vec2  vTexCoord;" +
				"uniform highp vec4 vShadowInfo;" +
				"uniform highp mat4   mTransform;" +
				"uniform highp vec3   vLight;" +
				"varying mediump float  DiffuseLight;" +
				"varying mediump vec2  TexCoord;" +
				"varying mediump vec2  TexCoord1;" +
				"varying mediump vec2  TexCoord2;" +
				"varying mediump float shadAdd;\n" +
				"void main(){" +
				"\tgl_Position = mTransform * vPosition;" +
				"\tDiffuseLight = max(dot(vNormal, vLight*1.5), 0.4) * 0.5;" +
				"\tTexCoord = vTexCoord;" +
				"\tTexCoord1 = vec2(vPosition.x, vPosition.z);" +
				"\tif(vShadowInfo.w < 0.0) {\n" +
					   	   "\t\tTexCoord2 = vec2(-1.0,-1.0);\n" +
					   	   "\t\t shadAdd =1.0; \n" +
				"\t} else {\n" +
					   	   "\t\tTexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n" +
					   	   "\t\tshadAdd = 0.0; \n" +
				"   }\n" +
				"}";
		// The two texture colours are added before lighting. For example, 0.6 + 0.4 with shadColor
		// 1 and DiffuseLight 0.5 gives 0.5, and any result above 1 is left to the output clamp.
		fragmentSource = 	"precision mediump float;\n" +
				"uniform sampler2D sTexture;" +
				"uniform sampler2D sTextureAdd;" +
				"uniform sampler2D sTextureShadow;\n" +
				"varying mediump float  DiffuseLight;" +
				"varying mediump vec2  TexCoord;" +
				"varying mediump vec2  TexCoord1;" +
				"varying mediump vec2  TexCoord2;" +
				"varying mediump float shadAdd;\n" +
				"void main(){" +
				"vec3 texColor  = texture2D(sTexture, TexCoord).rgb;" +
				"vec3 texColor1  = texture2D(sTextureAdd, TexCoord1).rgb;" +
				"\tfloat shadColor;\n" +
			    "   shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n" +
			    "   shadColor = min(1.0, shadColor);\n" +
				"vec3 color = (texColor + texColor1) * (shadColor * DiffuseLight);" +
				"gl_FragColor = vec4(color, 1.0);}";		
	}
}
