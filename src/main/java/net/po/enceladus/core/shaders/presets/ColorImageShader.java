/*
 * Flat-color shader: the vertex stage only transforms positions by mTransform, and the fragment
 * stage writes the uniform color to every pixel. The constructor labels the program and registers
 * the name of that color uniform with the base class.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class ColorImageShader extends ShaderProgram {

    public ColorImageShader() {
        super("Image shader");
        setTextureNames(new String[] { "color" }, new float[][] { { 1.0f, 2.0f, 3.0f } });

    }

    @Override
    public final void initSources() {

        vertexSource = "uniform mediump mat4 mTransform;                   \n" + "attribute vec4 vPosition;                  \n"
                + "                                           \n" + "void main()                                 \n" + "{                                           \n"
                + "   gl_Position = mTransform * vPosition;  \n" + "}                                           \n";

        // No texture or varying is read, so each fragment of a draw gets the same RGBA value.
        fragmentSource = "precision mediump float;                     \n" + "                                             \n"
                + "uniform vec4 color;                          \n" + "void main()                                  \n" + "{                                            \n"
                + "  gl_FragColor = color;\n" + "}                                            \n";
    }

}
