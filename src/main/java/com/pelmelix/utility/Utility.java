package com.pelmelix.utility;

/** Utility holder; its callers only create it. */
public class Utility
{
}
