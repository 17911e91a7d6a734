/*
 * Defines a per-vertex lit textured program, which ShaderManager assigns to selectedShader. The
 * vertex stage computes one diffuse factor per vertex, and the fragment stage multiplies the
 * texture colour by it.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class SimpleLightShader extends ShaderProgram {

	public SimpleLightShader() {
		super("Simple Light shader");
		hasNormal = true;
		hasNormalMatrix = true;
		hasLight = true;
		}

	@Override
	public final void initSources() {
		// DiffuseLight = max(dot(normal, vLight)*1.5, 0.4). With unit vectors, light straight on
		// gives 1.5 and a dot of 0.5 gives 0.75; any dot below about 0.267 is held at the 0.4
		// floor.
		vertexSource = 	"attribute highp vec4  vPosition;\n" +
				"attribute highp vec3  vNormal;\n" +
				"uniform highp mat4 mITVTransform;\n" +
				"attribute highp vec2  vTexCoord;\n" +
				"uniform highp mat4   mTransform;\n" +
				"uniform highp vec3   vLight;\n" +
				"varying highp float DiffuseLight;\n" +
				"varying highp vec2  TexCoord;\n" +
				"void main(){" +
				"\tgl_Position = mTransform * vPosition;" +
				"\tvec4 normal = mITVTransform * vec4(vNormal,1);" +
				"\tDiffuseLight = max(dot(normal.xyz, vLight*1.5), 0.4);" +
				"\tTexCoord = vTexCoord;" +
				"}";
		fragmentSource = 	"precision highp float;" +
				"uniform sampler2D sTexture;" +
				"varying highp float  DiffuseLight;" +
				"varying highp vec2  TexCoord;" +
				"void main(){" +
				"vec3 texColor  = texture2D(sTexture, TexCoord).rgb;" +
				"gl_FragColor = vec4(texColor * DiffuseLight, 1);}";		
	}
}
