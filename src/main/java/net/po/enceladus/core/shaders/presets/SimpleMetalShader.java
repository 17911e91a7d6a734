/*
 * Textured surface with a diffuse term and a sharp white specular highlight, computed per fragment
 * from a normal transformed by mITVTransform. The constructor raises the normal, simple transform,
 * eye direction and light flags.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class SimpleMetalShader extends ShaderProgram {
    public SimpleMetalShader() {
        super("Metal shader");
        hasNormal = true;
        hasSimpleTransform = true;
        hasEyeDir = true;
        hasLight = true;
    }

    @Override
    public final void initSources() {

        // The normal is normalized after the transform and passed per vertex for interpolation.
        vertexSource = "uniform highp mat4 mTransform;\n" + "uniform highp mat4 mITVTransform;\n"
                + "attribute highp vec2  vTexCoord;" + "uniform highp vec3 vEyeDir;\n" + "attribute highp vec4 vPosition;\n"
                + "attribute highp vec3 vNormal;\n" + "varying mediump vec2  TexCoord;" + "varying highp vec3 normal;\n"
                + "void main(void)\n" + "{\n" + "   gl_Position = mTransform * vPosition; \n"
                + "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n"
                + "   normal = normalize((mITVTransform * vec4(vNormal,1.0)).xyz);\n" + "	TexCoord = vTexCoord;" + "}\n";

        // diffuse = 0.5 + 0.5 * dot maps -1..1 to 0..1, so a normal opposite the light gives 0.
        // Specular is pow(dot, 16) added at full strength and untextured, so a dot of 0.9 adds
        // about 0.19 to each channel.
        fragmentSource = "precision mediump float; " + "uniform sampler2D sTexture;" + "uniform highp vec3 vLight;\n"
                + "uniform highp vec3 vEyeDir;\n" + "varying mediump vec2 TexCoord;" + "varying highp vec3 normal;\n"
                + "float saturate( float value)\n" + "{\n" + "    return clamp( value, 0.0, 1.0);\n" + "}\n"
                + "void main(void)\n" + "{\n" + "   // Soft diffuse\n"
                + "   float diffuse = 0.5 + 0.5 * dot(vLight, normal);\n"
                + "	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" + "   // Standard specular\n"
                + "   vec3 r=reflect(normalize(vEyeDir),normalize(normal));"
										+ "   float specular = pow(saturate(dot(r, vLight)), 16.0);\n"
                + "   gl_FragColor = vec4(diffuse * texColor + specular,1.0);\n" + "}\n";
    }

}
