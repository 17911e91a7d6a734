/*
 * Draws a texture tinted by a uniform color. Positions go through mTransform, and texture
 * coordinates pass through. The fragment stage multiplies the sampled RGB by color. The
 * constructor registers the color uniform name with the base class.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class TintedImageShader extends ShaderProgram {

    public TintedImageShader() {
        super("Image shader");
        setTextureNames(new String[] { "color" }, new float[][] { { 1.0f, 2.0f, 3.0f } });

    }

    @Override
    public final void initSources() {

        vertexSource = "uniform mediump mat4 mTransform;                   \n" 
                + "attribute mediump vec2 vTexCoord;   \n"
                + "varying mediump vec2 varTexCoord;     \n" + "attribute vec4 vPosition;                  \n"
                + "                                           \n" + "void main()                                 \n" + "{                                           \n"
                + "   gl_Position = mTransform * vPosition;  \n"     
                + "   varTexCoord = vTexCoord;  \n" + "}                                           \n";

        // Alpha is the smaller of color.a and the texel alpha, so color.a can only fade the
        // texture. For example, a texel alpha of 0.8 with color.a 0.5 gives 0.5, and transparent
        // texels stay transparent.
        fragmentSource = "precision mediump float;                     \n" + "                                             \n"
                + "varying vec2 varTexCoord;                      \n" + "uniform sampler2D sTexture;                   \n"
                + "uniform mediump vec4 color;                          \n" + "void main()                                  \n" + "{                                            \n"
                + "  vec4 tex=texture2D( sTexture, varTexCoord );" + "  tex.a=min(color.a, tex.a);" + "  tex.r*=color.r;" + "  tex.g*=color.g;" + "  tex.b*=color.b;" + "  gl_FragColor = tex;\n" + "}                                            \n";
    }

}
