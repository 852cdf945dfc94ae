/*
 * Application exception that can wrap another Throwable and carry an optional error code and help
 * message, each with a flag telling whether it was set. The setters return this, so they can be
 * chained after construction. The static lookups walk down a chain of nested EGSExceptions and
 * return the first code or help message found, stopping at a cause that is not an EGSException.
 * When a wrapped exception exists, printStackTrace prints that exception's trace in place of this
 * one's.
 */
package cn.draridex.hisframework.common;

import cn.draridex.framework.comm.exception.AppException;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 系统的异常封装类
 */
public class EGSException extends AppException
{

    private boolean hasHelpMsg = false;

    private boolean hasErrorCode = false;

    private String errorCode;

    private String helpMsg;

    private Throwable nestedException = null;

    public boolean hasErrorCode()
    {
        return this.hasErrorCode;
    }

    public String getErrorCode()
    {
        return this.errorCode;
    }

    public EGSException setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
        // The flag, not a null check, marks the code as set, so setErrorCode(null) still counts
        // and stops getSEErrorCode at this level.
        hasErrorCode = true;
        return this;
    }

    public boolean hasHelpMessage()
    {
        return hasHelpMsg;
    }

    public String getHelpMessage()
    {
        return helpMsg;
    }

    public EGSException setHelpMessage(String helpMsg)
    {
        this.helpMsg = helpMsg;
        this.hasHelpMsg = true;
        return this;
    }

    public EGSException(Throwable exception, String message)
    {
        super(message);
        nestedException = exception;
    }

    public EGSException(Throwable exception)
    {
        // exception must not be null here, since its message is read before the field is set.
        super(exception.getMessage());
        nestedException = exception;
    }

    public EGSException(String message)
    {
        super(message);
    }

    public EGSException()
    {
        super("");
    }

    @Override
    public void printStackTrace(PrintWriter pw)
    {
        String msg = getMessage();
        if (nestedException == null)
        {
            if (msg != null)
            {
                pw.println(msg);
            }
            super.printStackTrace(pw);
        }
        else
        {
            // Locking the writer keeps the message, this exception's line and the nested trace
            // together when other threads print to the same writer.
            synchronized (pw)
            {
                if (msg != null)
                {
                    pw.println(msg);
                }
                pw.println(this);
                nestedException.printStackTrace(pw);
            }
        }
    }

    public Throwable getNestedException()
    {
        return nestedException;
    }

    public String getSEStackTrace()
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        printStackTrace(pw);
        pw.flush();
        String stackTrace = sw.toString();
        pw.close();
        return stackTrace;
    }

    public static String getSEErrorCode(EGSException se)
    {
        EGSException lse = se;
        Throwable te = null;
        // Example: an outer exception without a code that wraps one with code E01 returns E01; if
        // the chain ends, or reaches a cause that is not an EGSException, before any code is
        // found, the result is the empty string.
        while (lse != null)
        {
            if (lse.hasErrorCode)
            {
                return lse.getErrorCode();
            }
            te = lse.getNestedException();
            if (te == null)
            {
                break;
            }
            if (te instanceof EGSException)
            {
                lse = (EGSException) te;
            }
            else
            {
                break;
            }
        }

        return "";
    }

    public static String getSEHelpMsg(EGSException se)
    {
        EGSException lse = se;
        Throwable te = null;
        while (lse != null)
        {
            if (lse.hasHelpMessage())
            {
                return lse.getHelpMessage();
            }
            te = lse.getNestedException();
            if (te == null)
            {
                break;
            }
            if (te instanceof EGSException)
            {
                lse = (EGSException) te;
            }
            else
            {
                break;
            }
        }

        return "";
    }
    
    public static String getMsg(EGSException se)
    {
        getSEErrorCode(se);
        getSEHelpMsg(se);
        // Reads the help message of se itself, which is null when setHelpMessage was never called
        // on that instance.
        return se.getHelpMessage();
    }
}
