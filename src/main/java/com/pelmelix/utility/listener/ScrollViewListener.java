package com.pelmelix.utility.listener;

public interface ScrollViewListener
{
    void onScrolled(int l, int t, int oldl, int oldt);
}
