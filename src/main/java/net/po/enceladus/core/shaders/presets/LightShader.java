/*
 * Unlit textured shader: the vertex stage transforms positions and passes texture coordinates
 * through, and the fragment stage outputs the texture sample as is, alpha included. The
 * constructor labels the program and raises the normal and light flags.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class LightShader extends ShaderProgram {

    public LightShader() {
        super("Light shader");

        hasNormal = true;
        hasLight = true;
    }

    @Override
    public final void initSources() {

        vertexSource = "attribute highp vec4  vPosition;"+
"attribute highp vec3  vNormal;"+
"attribute highp vec2  vTexCoord;"+
"uniform highp mat4   mTransform;"+
"uniform highp vec3   vLight;"+
"varying mediump vec2  TexCoord;"+
"void main()"+
"{"+
"	gl_Position = mTransform * vPosition;"+
"	TexCoord = vTexCoord;"+
"}";

        fragmentSource = "uniform sampler2D sTexture;"+
"varying mediump vec2  TexCoord;"+
"void main()"+
"{"+
"lowp vec4 texColor  = texture2D(sTexture, TexCoord);"+
"gl_FragColor = texColor;"+
"}";

    }

}
