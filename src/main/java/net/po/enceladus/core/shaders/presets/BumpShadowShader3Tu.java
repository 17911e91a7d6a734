/*
 * Renders a bump-mapped, lit surface that a shadow map on a third texture unit darkens. The
 * constructor labels the program and raises flags for bump, shadow, normal, extra coordinates, eye
 * position and light, and initSources fills the two source strings. The vertex stage projects
 * world x and z into shadow-map space using vShadowInfo. The fragment stage turns the red channel
 * of that map into a factor between 0.5 and 1 that scales the lighting.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class BumpShadowShader3Tu extends ShaderProgram {
    public BumpShadowShader3Tu() {
        super("Bump shader 3tu");
        hasBump = true;
        hasShadow = true;
        hasNormal = true;
        hasAddCoords = true;
        hasEyePos = true;
        hasLight = true;

    }

    @Override
    public final void initSources() {

        // A negative vShadowInfo.w switches shadows off: TexCoord2 becomes (-1,-1) and shadAdd
        // becomes 1. Otherwise the map is placed by offset xy and scale zw, so x = 10 with offset
        // 6 and scale 0.125 gives u = 0.5. TexCoord1 here is world x and z without scaling.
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
                + "	light = vec3(vLight.x, -vLight.y, vLight.z);\n" + "	if(vShadowInfo.w < 0.0) {\n"
                + "		TexCoord2 = vec2(-1.0,-1.0);\n" + "		 shadAdd =1.0; \n" + "	} else {\n"
                + "		TexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n"
                + "		 shadAdd =0.0; \n" + "   }\n" + "	TexCoord1 = vec2(vPosition.x, vPosition.z);"
                + "	TexCoord = vTexCoord;" + "}\n";

        // shadColor = min(1, max(shadAdd + shadow.r, 0.5)). With shadAdd 1 it is 1 for any red
        // value from 0 to 1, and with shadAdd 0 a red value of 0 gives 0.5, so a shadow at most
        // halves the light. That factor scales the vertex diffuse and the bump term together,
        // after the bump normal is decoded from -1..1 and dotted with the normalized light.
        fragmentSource = "precision mediump float;\n " + "uniform sampler2D sTexture;\n" + "uniform sampler2D sTextureBump;\n"
                + "uniform sampler2D sTextureShadow;\n" + "uniform int vAddCoords;\n" + "varying mediump vec2 TexCoord;\n"
                + "varying mediump vec2  TexCoord1;\n" + "varying mediump vec2  TexCoord2;\n" + "varying highp vec3 light;\n"
                + "varying highp vec3 eyeDir;\n" + "varying highp float DiffuseLight;\n"
                + "varying highp float shadAdd;\n" + "float saturate( float value)\n" + "{\n"
                + "    return clamp( value, 0.0, 1.0);\n" + "}\n" + "void main(void)\n" + "{\n" + "   // Soft diffuse\n"
                + "		vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" + "		float shadColor;\n"
                + "		shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r,0.5);\n"
                + "       shadColor = min(1.0, shadColor);\n" + "		vec3 nLight = normalize(light);\n"
                + "		vec3 bump;\n" + "   	if(vAddCoords>0 ) bump = normalize( texture2D(sTextureBump, TexCoord1).rgb * 2.0 - 1.0);\n"
                + "   	else bump = normalize( texture2D(sTextureBump, TexCoord).rgb * 2.0 - 1.0);\n"
                + "		float diffuse = clamp( dot( nLight, bump ), -1.0, 1.0 );\n" + "  		gl_FragColor = vec4(texColor*     (  shadColor * (DiffuseLight + diffuse) ) ,1.0);\n"
                + "}\n";

    }

}
