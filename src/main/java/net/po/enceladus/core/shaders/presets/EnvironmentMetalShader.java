/*
 * Shades a metal surface by putting a sphere-mapped environment reflection over a base texture.
 * The constructor raises flags for normal, simple transform, environment mapping, eye direction,
 * light and environment, and initSources fills the sources. The vertex stage reflects the eye
 * direction about the transformed normal and turns the reflection into environment coordinates.
 * The fragment stage blends that lookup with the base texture and adds diffuse and sharp specular
 * terms.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class EnvironmentMetalShader extends ShaderProgram {
    public EnvironmentMetalShader() {
        super("Metal shader");
        hasNormal = true;
        hasSimpleTransform = true;
        environmentMapping = true;
        hasEyeDir = true;
        hasLight =true;
        hasEnvironment = true;
        
    }

    @Override
    public final void initSources() {

        // Normals go through mITVTransform with w = 0, so only its 3x3 part applies. The
        // sphere-map step scales r by m = 1 / (2|r + (0,0,1)|) and recenters at 0.5. For example,
        // r = (0,0,1) gives m = 0.25 and coordinates (0.5, 0.5), while r = (1,0,0) gives about
        // (0.85, 0.5).
        vertexSource ="uniform highp mat4 mTransform;\n"+
                "uniform highp mat4 mITVTransform;\n"+
                "uniform highp mat4 mSimpleTransform;\n"+
                "attribute highp vec2  vTexCoord;"+
                "uniform highp vec3 vEyeDir;\n"+
                "attribute highp vec4 vPosition;\n"+
                "attribute highp vec3 vNormal;\n"+
                "varying mediump vec2  TexCoord;"+
                "varying mediump vec2  TexCoord1;"+
                "varying highp vec3 normal;\n"+
                "void main(void)\n"+
                "{\n"+
                "   // Normalize and scale, just because the source\n"+
                "   // model is not a perfect sphere around origin\n"+
                        "   gl_Position = mTransform * vPosition; \n"+
                        "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n"+
                        "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"+
                                "	TexCoord = vTexCoord;\n"+
                                "   vec3 r=reflect(normalize(vEyeDir),normal);"+
                                "   float m = 1.0 / (2.0 * sqrt(r.x * r.x + r.y * r.y + (r.z + 1.0) * (r.z + 1.0)));"+
                                "   TexCoord1=vec2(r.x * m + 0.5, r.y * m + 0.5); }\n"
                ;
        

        
        // diffuse maps the dot product from -1..1 to 0..1. The base color is scaled by refl + 0.4,
        // so a black environment texel still leaves 40% of it. Specular is pow(dot, 16) times 0.7,
        // so a dot of 0.9 adds about 0.13.
        fragmentSource = "precision mediump float; "+
                "uniform sampler2D sTexture;"+
                "uniform sampler2D sEnvironment;"+        
                "uniform highp vec3 vLight;\n"+
                "uniform highp vec3 vEyeDir;\n"+
                "uniform highp vec3 vColor;\n"+
                "varying mediump vec2 TexCoord;"+
                "varying mediump vec2 TexCoord1;"+
                "varying highp vec3 normal;\n"+
                
                "float saturate( float value)\n"+
                "{\n"+
                "    return clamp( value, 0.0, 1.0);\n"+
                "}\n"+
                "void main(void)\n"+
                "{\n"+
                "   // Soft diffuse\n"+
                "	   float diffuse = 0.5 + 0.5 * dot(vLight, normal);\n"+
                "		vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"+
				"   // Standard specular\n"+
				"		vec3 refl  = texture2D(sEnvironment, TexCoord1).rgb;\n"+
				"   	vec3 r=reflect(normalize(vEyeDir),normalize(normal));"+
				"   	float specular = pow(saturate(dot(r, vLight)), 16.0);\n"+
				"   	texColor = texColor * (refl + 0.4);"+
				"   	gl_FragColor = vec4((diffuse * texColor)+specular*0.7,1.0);\n"+
				"}\n"
                ;
        
    }

}
