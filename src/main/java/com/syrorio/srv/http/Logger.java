/*
 * Declares the logging interface the HTTP server uses for access, error and trace records; the
 * only concrete behaviour is that log(String) forwards to errlog(String).
 */
package com.syrorio.srv.http;

/**
 * Internal class for logging HTTP activity.
 */
public abstract class Logger
{
    /**
     * Package-private, so every subclass must be in this package.
     */
    Logger() {}

    public abstract void log( Request request, Reply reply, int nbytes, long duration );

    public void log( String str)
    {
        errlog( str );
    }

    public abstract void errlog( Client client, String str );

    public abstract void errlog( String str );

     public abstract void trace( Client client, String str );

    public abstract void trace( String str );

    public abstract void shutdown();

    public abstract void initialize( httpd server );

    public abstract boolean isLogging();

    public abstract boolean isErrorLogging();

    public abstract boolean isTraceLogging();

}
