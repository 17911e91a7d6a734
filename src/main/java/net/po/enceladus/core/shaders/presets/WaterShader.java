/*
 * Defines scrolling water. The vertex stage offsets a second set of texture coordinates by an
 * amount that grows with fTimer1, and the fragment stage reads the bump texture at those scrolled
 * coordinates to shift where the base texture is sampled.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class WaterShader extends ShaderProgram {

	/**
	 * hasBump requests sTextureBump and hasTimer requests fTimer1.
	 */
	public WaterShader() {
		super("Water Shader");
		hasBump = true;
		hasTimer = true;
		}

	@Override
	public final void initSources() {
		// inc = 0.0006 * fTimer1 moves TexCoord1 by the same amount in u and v; for example,
		// fTimer1 = 1000 gives an offset of 0.6.
		vertexSource = 
				"  \tuniform mat4 mTransform;\n" +
				"  \tattribute vec4 vPosition;\n" +
				"\tattribute highp vec2  vTexCoord;" +
				"\tuniform float fTimer1;\n" +
				"  \tvarying vec2 TexCoord;\n" +
				"  \tvarying vec2 TexCoord1;\n" +
				"  \tvoid main(void)\n" +
				"  \t{\n" +
				"  \t   // Get some size on the water\n" +
			        "  \t   TexCoord   = vTexCoord; " +
			        "  \t   gl_Position = mTransform * vPosition;\n" +
			        "      float inc=0.0006 * fTimer1;" +
			        "  \t   TexCoord1   = vTexCoord+vec2(inc,inc); " +
				"  \t}\n";
		// The x and y of the bump texture are added directly to TexCoord, so the sample point in
		// the base texture moves with the bump values as they scroll.
		fragmentSource = 
				"\tprecision mediump float;\n" +
				"\tuniform sampler2D sTextureBump;\n" +
				"\tuniform sampler2D sTexture;\n" +
				"\tvarying mediump vec2  TexCoord;" +
				"\tvarying mediump vec2  TexCoord1;" +
		
				"\tvoid main(void)\n" +
				"\t{\n" +
				"\t\tvec2 bump=texture2D(sTextureBump, TexCoord1).xy; \n" +
				"\t\tgl_FragColor = texture2D(sTexture, TexCoord + bump.xy);"
				+ "\t}";		
	}
}
