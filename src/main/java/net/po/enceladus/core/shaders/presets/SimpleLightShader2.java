/*
 * Lit shader that adds a second texture, sampled by world x and z, to the base texture and scales
 * the sum by a per-vertex diffuse factor. The constructor raises the normal, light and
 * added-texture flags.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class SimpleLightShader2 extends ShaderProgram {
    public SimpleLightShader2() {
        super("Simple Light shader");

        hasNormal = true;
        hasLight = true;
        hasTextureAdd = true;
    }

    @Override
    public final void initSources() {

        // DiffuseLight = max(dot(n, 0.8L), 0.2), so a vertex facing a unit light gets 0.8 and one
        // facing away gets 0.2.
        vertexSource = "attribute highp vec4  vPosition;" + "attribute highp vec3  vNormal;"
                + "attribute highp vec2  vTexCoord;" + "uniform highp mat4   mTransform;" + "uniform highp vec3   vLight;"
                + "varying mediump float  DiffuseLight;" + "varying mediump vec2  TexCoord;" + "varying mediump vec2  TexCoord1;" + "void main()" + "{" + "	gl_Position = mTransform * vPosition;"
                + "	DiffuseLight = max(dot(vNormal, vLight*0.8), 0.2);" + "	TexCoord = vTexCoord;" + "	TexCoord1 = vec2(vPosition.x, vPosition.z);" + "}";

        // With a base value of 0.5 and an added value of 0.5 at a factor of 0.8, the channel is
        // 0.8.
        fragmentSource = "precision mediump float;\n" + "uniform sampler2D sTexture;" + "uniform sampler2D sTextureAdd;"
                + "varying mediump float  DiffuseLight;" + "varying mediump vec2  TexCoord;" + "varying mediump vec2  TexCoord1;" + "void main()" + "{" + "vec3 texColor  = texture2D(sTexture, TexCoord).rgb;"
                + "vec3 texColor1  = texture2D(sTextureAdd, TexCoord1).rgb;"
                + "vec3 color = (texColor + texColor1) * DiffuseLight;" + "gl_FragColor = vec4(color, 1.0);" + "}";

    }

}
