package com.parse;

/** Stand-in for the Parse SDK's SaveCallback: told, on the main thread, how a save ended (null: saved). */
public interface SaveCallback
{
    void done(ParseException e);
}
