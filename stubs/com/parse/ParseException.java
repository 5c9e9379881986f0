package com.parse;

/**
 * Stand-in for the Parse SDK's ParseException (the SDK can't be had): the error a Parse call ends with.
 */
public class ParseException extends Exception
{
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int OTHER_CAUSE = -1;

    private final int code;

    public ParseException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public ParseException(Throwable cause)
    {
        super(cause.getMessage(), cause);
        this.code = OTHER_CAUSE;
    }

    public int getCode()
    {
        return code;
    }
}
