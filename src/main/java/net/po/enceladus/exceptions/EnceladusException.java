/*
 * Checked exception that can be created empty, with a message, or wrapping a cause.
 */
package net.po.enceladus.exceptions;

public final class EnceladusException extends Exception
{
	public EnceladusException()
	{
		super();
	}
	public EnceladusException(String message)
	{
		super(message);
	}
	public EnceladusException(Throwable cause)
	{
		super(cause);
	}
}
