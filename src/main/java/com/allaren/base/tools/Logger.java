/*
 * Static logging front end: every method ends in print, which hands the priority, tag and text to
 * the one Printer set through setPrinter, and drops them while none is set. Methods without a tag
 * use the tag "Logger". The formatting variants pass through format first, and forTag returns an
 * object that logs debug lines under a fixed tag. Printer writes to the Android log and can be
 * subclassed to filter or retag lines, as the release printer does.
 */
package com.allaren.base.tools;

import android.util.Log;

/**
 * App log. Nothing is printed until a Printer is set (debug builds set the plain one, release
 * builds the one from ReleaseSetup).
 */
public class Logger
{
    private static final String TAG = "Logger";

    /**
     * Null until setPrinter is called; it is static, so one printer serves the whole process.
     */
    private static Printer printer;

    public static void setPrinter(Printer printer)
    {
        Logger.printer = printer;
    }

    private static void print(int priority, String tag, String message)
    {
        if (printer != null) printer.print(priority, tag, message);
    }

    /**
     * Formats only when arguments are given, so a message holding '%' is printed as it is.
     */
    private static String format(String format, Object... args)
    {
        // A null args array, as from passing an explicit null, also skips formatting.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    public static void log(String message)
    {
        print(Log.DEBUG, TAG, message);
    }

    public static void logFormat(String format, Object... args)
    {
        log(format(format, args));
    }

    public static void d(String message)
    {
        print(Log.DEBUG, TAG, message);
    }

    public static void d(String tag, String message)
    {
        print(Log.DEBUG, tag, message);
    }

    public static void debug(String format, Object... args)
    {
        print(Log.DEBUG, TAG, format(format, args));
    }

    public static void info(String message)
    {
        print(Log.INFO, TAG, message);
    }

    public static void warn(String message)
    {
        print(Log.WARN, TAG, message);
    }

    public static void error(String format, Object... args)
    {
        print(Log.ERROR, TAG, format(format, args));
    }

    public static void error(Throwable e)
    {
        // Log.getStackTraceString turns the throwable into its full stack trace as text.
        print(Log.ERROR, TAG, Log.getStackTraceString(e));
    }

    public static void error(Throwable e, String message)
    {
        // The message comes first, then the trace on the following lines.
        print(Log.ERROR, TAG, message + "\n" + Log.getStackTraceString(e));
    }

    public static Tagged forTag(String tag)
    {
        return new Tagged(tag);
    }

    public static final class Tagged
    {
        private final String tag;

        private Tagged(String tag)
        {
            this.tag = tag;
        }

        public void d(String message)
        {
            Logger.d(tag, message);
        }
    }

    /**
     * Writes every line to the Android log.
     */
    public static class Printer
    {
        public void print(int priority, String tag, String message)
        {
            // A null message is printed as the text "null".
            Log.println(priority, tag, message == null ? "null" : message);
        }
    }
}
