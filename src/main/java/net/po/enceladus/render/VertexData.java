/*
 * Plain holder for one mesh: index and per-vertex float buffers, their counts, buffer ids, a
 * material, and a color source for each lighting channel. Every field is public and mutable and
 * there is no logic besides toString, so callers fill and read the fields directly.
 */
package net.po.enceladus.render;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import net.po.enceladus.scene.VertexBuffer;
import net.po.enceladus.render2.SpriteData;

/**
 * Contenedor de buffers de datos geometricos.
 */
public final class VertexData {
    /**
     *  Nombre utilizado para identificar el objeto.
    */
    public String name;
    public SpriteData material;


    public ShortBuffer indices;
    public FloatBuffer positions;
    public FloatBuffer texCoords;
    public FloatBuffer colors;
    public FloatBuffer normals;
    public FloatBuffer tangents;
    public FloatBuffer extras;

    public int vertexCount;
    public int indexCount;

    public int vertexBufferId;
    public int indexBufferId;

    /**
     * Starts at -1 rather than 0.
     */
    public int handle = -1;

    public String tag = null;

    // banderas
    public int flags =0;

    public VertexBuffer ambientColor = null;
    public VertexBuffer diffuseColor = null;
    public VertexBuffer specularColor = null;
    public VertexBuffer emissiveColor = null;
    public VertexBuffer shininessColor = null;
    public VertexBuffer reflectColor = null;
    public VertexBuffer transparentColor = null;
    public VertexBuffer outlineColor=null;
    public boolean visible = true;

    /**
     * @return the name
     */
    @Override
    public final String toString() {
        // Returns name as is, which is null until a caller sets it.
        return name;
    }
}
