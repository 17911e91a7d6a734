/*
 * Draws a tinted texture shifted in x and y by a uniform offset before the main transform. The
 * constructor registers the color uniform and the vTranslate name with the base class, and
 * initSources fills the sources.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class TranslatedImageShader extends ShaderProgram {

    public TranslatedImageShader() {
        super("Image shader");
        setTextureNames(new String[] { "color" }, new float[][] { { 1.0f, 2.0f, 3.0f } });
        setMatrixNames(new String[] { "vTranslate" }, new float[][] { { 1.0f, 2.0f, 3.0f } });
    }

    @Override
    public final void initSources() {
        // vTranslate is added before mTransform, so the offset is in model units. A vertex at (1,
        // 2) with offset (0.5, -1) is transformed as (1.5, 1); z and w are kept.
        vertexSource = "precision mediump float;                     \n" + "uniform highp mat4 mTransform;                   \n"
                + "uniform vec2 vTranslate;                   \n" + "attribute highp vec2 vTexCoord;   \n"
                + "varying mediump vec2 varTexCoord;     \n" + "attribute highp vec4 vPosition;                  \n"
                + "                                           \n" + "void main()                                 \n" + "{                                           \n"
         + "   vec4 pos = vec4(vPosition.x + vTranslate.x,vPosition.y + vTranslate.y,vPosition.z,vPosition.a);  \n"
         + "   gl_Position = mTransform * pos;  \n"     
         
         + "   varTexCoord = vTexCoord;  \n" + "}                                           \n";

        // Alpha is min(color.a, texel alpha) and RGB is multiplied channel by channel, so color
        // (1,1,1,1) leaves the texture unchanged.
        fragmentSource = "precision mediump float;                     \n" + "                                             \n"
                + "varying mediump vec2 varTexCoord;                      \n" + "uniform sampler2D sTexture;                   \n"
                + "uniform mediump vec4 color;                          \n" + "void main()                                  \n" + "{                                            \n"
                + "  vec4 tex=texture2D( sTexture, varTexCoord );" + "  tex.a=min(color.a, tex.a);" + "  tex.r*=color.r;" + "  tex.g*=color.g;" + "  tex.b*=color.b;" + "  gl_FragColor = tex;\n" + "}                                            \n";
    }

}
