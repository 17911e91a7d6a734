/*
 * Draws a texture modulated by a uniform color. Positions are flattened to z = 0 before
 * mTransform, and texture coordinates pass straight through. The fragment stage multiplies the
 * sampled RGB by color. The constructor registers the color uniform name with the base class.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class ColorTexImageShader extends ShaderProgram {

    public ColorTexImageShader() {
        super("Image shader");
        setTextureNames(new String[] { "color" }, new float[][] { { 1.0f, 2.0f, 3.0f } });

    }

    @Override
    public final void initSources() {

        // z is replaced by 0 so every vertex lies in one plane before the transform; x, y and w
        // are kept.
        vertexSource = "uniform mediump mat4 mTransform;                   \n" 
                + "attribute mediump vec2 vTexCoord;   \n"
                + "varying mediump vec2 varTexCoord;     \n" + "attribute vec4 vPosition;                  \n"
                + "                                           \n" + "void main()                                 \n" + "{                                           \n"
                + "   vec4 pos = vec4(vPosition.x ,vPosition.y ,0,vPosition.a);  \n"
                + "   gl_Position = mTransform * pos;  \n"     
                + "   varTexCoord = vTexCoord;  \n" + "}                                           \n";

        // The texture's own alpha is dropped and the output alpha is color.a. A texel of (0.8,
        // 0.6, 0.4) with color (0.5, 1, 1, 0.7) gives (0.4, 0.6, 0.4, 0.7).
        fragmentSource = "precision mediump float;                     \n" + "                                             \n"
                + "varying vec2 varTexCoord;                      \n" + "uniform sampler2D sTexture;                   \n"
                + "uniform vec4 color;                          \n" + "void main()                                  \n" + "{                                            \n"
                + "  vec3 tex=texture2D( sTexture, varTexCoord ).rgb;" 
                + "  tex.r*=color.r;" + "  tex.g*=color.g;" + "  tex.b*=color.b;" + "  gl_FragColor = vec4(tex, color.a);\n" + "}                                            \n";
    }

}
