/*
 * Builds the GLSL ES source for a bump-mapped, lit surface. The constructor labels the program and
 * raises flags for bump, normal, extra coordinates, eye position and light, and initSources then
 * fills vertexSource and fragmentSource. The vertex stage computes a per-vertex diffuse term and a
 * y-flipped light vector, and the fragment stage decodes a normal from the bump texture and adds
 * its lighting to the base texture.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class BumpShader extends ShaderProgram {
    public BumpShader() {
        super("Bump shader");
        hasBump = true;
        hasNormal = true;
        hasAddCoords = true;
        hasEyePos = true;
        hasLight = true;

    }

    @Override
    public final void initSources() {

        // DiffuseLight has a floor of 0.5: with normal (0,1,0) and light (0,1,0) it is 1.5, and
        // for a face turned away it stays 0.5. TexCoord1 is world x and z doubled, so x = 0.25
        // samples at 0.5.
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

        // The bump texel is mapped from 0..1 to -1..1, so (0.5, 0.5, 1.0) becomes (0, 0, 1).
        // vAddCoords above 0 picks the world-based TexCoord1, otherwise the mesh UVs. Output is
        // texColor times (DiffuseLight + diffuse), so 1.5 and 0.5 double the texture.
        fragmentSource = "precision mediump float; " + "uniform sampler2D sTexture;" + "uniform sampler2D sTextureBump;\n"
                + "uniform int vAddCoords;" + "varying mediump vec2 TexCoord;" + "varying mediump vec2  TexCoord1;"
                + "varying highp vec3 light;\n" + "varying highp vec3 eyeDir;\n"
                + "varying highp float DiffuseLight;\n" + "float saturate( float value)\n" + "{\n"
                + "    return clamp( value, 0.0, 1.0);\n" + "}\n" + "void main(void)\n" + "{\n"
                + "   // Soft diffuse\n" + "	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"
                + "   // Standard specular\n" + "	vec3 nLight = normalize(light);\n" + "	vec3 bump;\n"
                + "   if(vAddCoords>0 ) bump = normalize( texture2D(sTextureBump, TexCoord1).rgb * 2.0 - 1.0);\n"
                + "   else bump = normalize( texture2D(sTextureBump, TexCoord).rgb * 2.0 - 1.0);\n"
                + "	float diffuse = clamp( dot( nLight, bump ), -1.0, 1.0 );\n"
                + "   gl_FragColor = vec4(texColor*DiffuseLight + (diffuse * texColor)"
                + ",1.0);\n" + "}\n";

    }

}
