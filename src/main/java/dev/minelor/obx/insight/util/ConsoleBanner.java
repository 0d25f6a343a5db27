/*
 * Prints a startup banner to the server console, trying three outputs in a fixed order and
 * stopping at the first one that reports success. The terminal console appender is looked up by
 * reflection so the code runs without a compile-time dependency on it. Raw standard output is the
 * next choice, and plain System.out is the last.
 */
package dev.minelor.obx.insight.util;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public final class ConsoleBanner {
    private ConsoleBanner() {
    }

    public static void print(String banner) {
        if (printToTerminalConsole(banner)) {
            return;
        }
        if (printToRawStdout(banner)) {
            return;
        }
        System.out.println(System.lineSeparator() + banner);
    }

    private static boolean printToTerminalConsole(String banner) {
        try {
            // Any failure here returns false and moves on to the next output. That covers a
            // missing class, a missing method, or an exception thrown inside getTerminal, which
            // arrives wrapped as a ReflectiveOperationException.
            Class<?> appenderClass = Class.forName("net.minecrell.terminalconsole.TerminalConsoleAppender");
            Method getTerminal = appenderClass.getMethod("getTerminal");
            Object terminal = getTerminal.invoke(null);
            if (terminal == null) {
                return false;
            }
            Method writer = terminal.getClass().getMethod("writer");
            Object output = writer.invoke(terminal);
            // Only a PrintWriter is accepted, because println and flush are called on it directly.
            if (!(output instanceof PrintWriter printWriter)) {
                return false;
            }
            printWriter.println(banner);
            printWriter.flush();
            return true;
        } catch (ReflectiveOperationException | SecurityException ignored) {
            return false;
        }
    }

    private static boolean printToRawStdout(String banner) {
        try {
            // Wraps file descriptor 1 directly in a UTF-8 stream with auto-flush, writing to the
            // process's real standard output instead of whatever System.out is currently set to.
            PrintStream output = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
            output.println(System.lineSeparator() + banner);
            output.flush();
            return true;
        } catch (SecurityException ignored) {
            return false;
        }
    }
}
