/*
 * Unchecked exception, so callers need not declare it; built empty, from a message, or from a
 * cause.
 */
package net.po.enceladus.exceptions;

public final class EnceladusRuntimeException extends RuntimeException
{
	public EnceladusRuntimeException()
	{
		super();
	}
	public EnceladusRuntimeException(String message)
	{
		super(message);
	}
	public EnceladusRuntimeException(Throwable cause)
	{
		super(cause);
	}
}
