/*
 * Stand-in for the host platform's Log, written from its callers: info with {} placeholders.
 */
package kd.bos.logging;

public interface Log {

    void info(String format, Object... args);
}
