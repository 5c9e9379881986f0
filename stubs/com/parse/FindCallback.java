package com.parse;

import java.util.List;

/** Stand-in for the Parse SDK's FindCallback: handed, on the main thread, what a query found. */
public interface FindCallback<T extends ParseObject>
{
    void done(List<T> objects, ParseException e);
}
