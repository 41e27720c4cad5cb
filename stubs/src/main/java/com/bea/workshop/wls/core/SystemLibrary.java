// Stand-in for the IDE's server system library entry: a jar path relative to the server home.
package com.bea.workshop.wls.core;

public class SystemLibrary
{
    final String path;

    public SystemLibrary(String path)
    {
        this.path = path;
    }
}
