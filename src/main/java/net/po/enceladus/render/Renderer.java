package net.po.enceladus.render;

import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.RenderContext;

/**
 * Base class for node renderers. Subclasses must implement drawFixed for the GL10 pipeline.
 * drawShader draws nothing unless a subclass overrides it.
 */
public abstract class Renderer
{
	/**
	 * Flag indicating whether this renderer is initialized.
	 */
	public boolean initialized = false;
	/**
	 * Display name of this renderer (for debug purposes).
	 */
	private String name;
	/**
	 * Size value returned by getSize().
	 */
	protected float size;
	/**
	 * Height value returned by getHeight().
	 */
	protected float height;
	/**
	 * Text returned by getLabel().
	 */
	private String label;

	/**
	 * Constructor. Initialize default values.
	 */
	public Renderer()
	{
		this.name = "no-name";
		this.label = "";
	}

	/**
	 * Render the contents of this renderer.
	 */
	public abstract void drawFixed(Node node, RenderContext context);

	/**
	 * Render the contents of this renderer using a shader.
	 */
	public void drawShader(Node node, RenderContext context)
	{
	}
	
	/**
	 * Get the size value.
	 */
	public final float getSize()
	{
		return this.size;
	}
	
	/**
	 * Get the height value.
	 */
	public final float getHeight()
	{
		return this.height;
	}
	
	/**
	 * Get the label.
	 */
	public final String getLabel()
	{
		return this.label;
	}

	/**
	 * Return a String representation of this renderer for debugging purposes.
	 */
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		// Produces the name followed by the runtime class, e.g. "no-name(class
		// net.po.enceladus.render.QuadRenderer)".
		buffer.append(this.name);
		buffer.append("(");
		buffer.append(this.getClass());
		buffer.append(")");
		return buffer.toString();
	}
}
