/*
 * Renders a bump-mapped, lit surface with a specular highlight. The constructor labels the program
 * and raises flags for bump, normal, extra coordinates, eye position and light, and initSources
 * fills vertexSource and fragmentSource. The vertex stage sends a per-vertex diffuse term, a
 * y-flipped light vector, the eye-to-vertex vector and two coordinate sets. The fragment stage
 * adds bump diffuse and specular to the lit base texture.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class ScaledBumpShader extends ShaderProgram {
    public ScaledBumpShader() {
        super("Bump shader");
        hasBump = true;
        hasNormal = true;
        hasAddCoords = true;
        hasEyePos = true;
        hasLight = true;

    }

    @Override
    public final void initSources() {

        // TexCoord1 is world x and z doubled, so when it is chosen, one world unit spans two units
        // of bump-map coordinates. DiffuseLight never drops below 0.5.
        vertexSource = "uniform highp mat4 mTransform;\n" + "uniform highp vec3 vLight;\n"
                + "uniform highp vec3 vEyePos;\n" + "attribute highp vec3  vNormal;" + "attribute highp vec2  vTexCoord;"
                + "attribute highp vec4 vPosition;\n" + "varying mediump vec2  TexCoord;"
                + "varying mediump vec2  TexCoord1;" + "varying highp vec3 light;\n"
                + "varying highp vec3 eyeDir;\n" + "varying highp float DiffuseLight;\n" + "void main(void)\n"
                + "{\n" + "   // Normalize and scale, just because the source\n"
                + "   // model is not a perfect sphere around origin\n"
                + "   gl_Position = mTransform * vPosition; \n" + "	eyeDir = vPosition.xyz - vEyePos.xyz;\n"
                + "	DiffuseLight = max(dot(vNormal.xyz, vLight*1.5), 0.5);"
                + "	light = vec3(vLight.x, -vLight.y, vLight.z);\n" + "	TexCoord1 = vec2(vPosition.x*2.0, vPosition.z*2.0);"
                + "	TexCoord = vTexCoord;" + "}\n";

        // The bump texel is remapped to -1..1 and normalized. vAddCoords above 0 samples it with
        // TexCoord1, otherwise with the mesh UVs. Specular is pow(dot, 4) times 0.25 and is added
        // untextured, so a dot of 0.5 adds about 0.016 to each channel.
        fragmentSource = "precision mediump float; \n" + "uniform sampler2D sTexture;\n"
                + "uniform sampler2D sTextureBump;\n" + "uniform int vAddCoords;\n"
                + "varying mediump vec2 TexCoord;\n" + "varying mediump vec2  TexCoord1;\n"
                + "varying highp vec3 light;\n" + "varying highp vec3 eyeDir;\n"
                + "varying highp float DiffuseLight;\n" + "float saturate( float value)\n" + "{\n"
                + "    return clamp( value, 0.0, 1.0);\n" + "}\n" + "void main(void)\n" + "{\n"
                + "   // Soft diffuse\n" + "	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"
                + "   // Standard specular\n" + "	vec3 nLight = normalize(light);\n" + "	vec3 bump;\n"
                + "  	if(vAddCoords>0 ) bump = normalize( texture2D(sTextureBump, TexCoord1).rgb * 2.0 - 1.0);\n"
                + "  	else bump = normalize( texture2D(sTextureBump, TexCoord).rgb * 2.0 - 1.0);\n"
                + "	float diffuse = clamp( dot( nLight, bump ), -1.0, 1.0 );\n"
                + "   	float specular = pow( clamp( dot(reflect( nLight, bump ), normalize(eyeDir) ) ,0.0, 1.0 ), 4.0 );\n"
                + "  	gl_FragColor = vec4((texColor*DiffuseLight + (diffuse * texColor)+specular*0.25),1.0);\n"
                + "}\n";

    }

}
