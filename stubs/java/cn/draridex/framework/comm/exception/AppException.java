package cn.draridex.framework.comm.exception;

/**
 * Stand-in for the framework's application exception, which cannot be had: a checked exception
 * whose message is the text the callers give.
 */
public class AppException extends Exception {

	public AppException(String message) {
		super(message);
	}

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The callers put the whole text in args[0]; without args the code is the message.
	 */
	public AppException(String code, Throwable cause, Object[] args) {
		super(args != null && args.length > 0 ? String.valueOf(args[0]) : code, cause);
	}
}
