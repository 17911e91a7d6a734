/*
 * Pairs a FloatBuffer of vertex data with an index, a usage value and a name; the public
 * constructor always sets usage to 35044, GL_STATIC_DRAW.
 */
package net.po.enceladus.scene;

import java.nio.FloatBuffer;

public final class VertexBuffer {
    private String name;
    public FloatBuffer data;
    public int index;
    public int usage;

    private VertexBuffer(final int usage) {
       super();
       this.usage = usage;
    }
    public VertexBuffer(final FloatBuffer data, final int usage) {
       this(35044 /* GLES11.GL_STATIC_DRAW */);
       this.data = data;
    }

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}
    
}
