/*
 * Renders a bump-mapped, shadowed surface with a specular highlight, reading three samplers: base,
 * bump and shadow map. The constructor labels the program and raises flags for bump, shadow,
 * normal, extra coordinates, eye position and light, and initSources fills the sources. The vertex
 * stage sends a normalized, y-flipped light vector, world x and z coordinates and shadow-map
 * coordinates. The fragment stage combines the base texture, the decoded bump normal and the
 * shadow factor.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class HighBumpShadowShader3Tu extends ShaderProgram {
    public HighBumpShadowShader3Tu() {
        super("High Bump shader 3tu");
        hasBump = true;
        hasShadow = true;
        hasNormal = true;
        hasAddCoords = true;
        hasEyePos = true;
        hasLight = true;

    }

    @Override
    public final void initSources() {

        // light is normalized here, so the fragment stage uses it directly. vShadowInfo.w below 0
        // disables the shadow, giving TexCoord2 = (-1,-1) and shadAdd = 1. Otherwise the
        // coordinates are (x - info.x) * info.z and (z - info.y) * info.w.
        vertexSource = "uniform highp mat4 mTransform;\n" + "uniform highp vec3 vLight;\n"
                + "uniform highp vec3 vEyePos;\n" + "uniform highp vec4 vShadowInfo;"
                + "attribute highp vec3  vNormal;" + "attribute highp vec2  vTexCoord;"
                + "attribute highp vec4 vPosition;\n" + "varying mediump vec2  TexCoord;"
                + "varying mediump vec2  TexCoord1;" + "varying mediump vec2  TexCoord2;"
                + "varying highp vec3 light;\n" + "varying highp vec3 eyeDir;\n"
                + "varying highp float DiffuseLight;\n" + "varying highp float shadAdd;\n" + "void main(void)\n"
                + "{\n" + "   // Normalize and scale, just because the source\n"
                + "   // model is not a perfect sphere around origin\n"
                + "   gl_Position = mTransform * vPosition; \n" + "	eyeDir = vPosition.xyz - vEyePos.xyz;\n"
                + "	DiffuseLight = max(dot(vNormal.xyz, vLight*1.5), 0.5);"
                + "	light = normalize(vec3(vLight.x, -vLight.y, vLight.z));\n"
                + "	TexCoord1 = vec2(vPosition.x, vPosition.z);" + "	if(vShadowInfo.w < 0.0) {\n"
                + "		TexCoord2 = vec2(-1.0,-1.0);\n" + "		 shadAdd =1.0; \n" + "	} else {\n"
                + "		TexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n"
                + "		shadAdd = 0.0; \n" + "   }\n" + "	TexCoord = vTexCoord;" + "}\n";

        // The shadow factor stays between 0.5 and 1 and multiplies the whole color, specular
        // included. Specular is pow(dot, 4) times 0.25, so a dot of 0.5 adds about 0.016 before
        // shadowing. A fully shadowed pixel, with factor 0.5, gets half of both diffuse and
        // specular.
        fragmentSource = "precision mediump float; \n" + "uniform sampler2D sTexture;\n"
                + "uniform sampler2D sTextureBump;\n" + "uniform sampler2D sTextureShadow;\n" + "uniform int vAddCoords;\n"
                + "varying mediump vec2 TexCoord;\n" + "varying mediump vec2  TexCoord1;\n"
                + "varying mediump vec2  TexCoord2;\n" + "varying highp vec3 light;\n" + "varying highp vec3 eyeDir;\n"
                + "varying highp float DiffuseLight;\n" + "varying highp float shadAdd;\n" + "void main(void)\n"
                + "{\n" + "   // Soft diffuse\n" + "	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"
                + "	float shadColor;\n" + "         shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n"
                + "         shadColor = min(1.0, shadColor);\n" + "   // Standard specular\n"
                + "		vec3 bump;\n" + "   	if(vAddCoords>0 ) bump = normalize( texture2D(sTextureBump, TexCoord1).rgb * 2.0 - 1.0);\n"
                + "   	else bump = normalize( texture2D(sTextureBump, TexCoord).rgb * 2.0 - 1.0);\n"
                + "		float diffuse = clamp( dot( light, bump ), -1.0, 1.0 );\n"
                + "   	float specular = pow( clamp( dot(reflect( light, bump ), normalize(eyeDir) ) ,0.0, 1.0 ), 4.0 );\n"
                + "   	gl_FragColor = vec4(shadColor * (texColor*(DiffuseLight + diffuse)+(specular*0.25)),1.0);\n" + "}\n";
    }

}
