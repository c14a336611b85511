/*
 * Stand-in for the host platform's LogFactory, written from its callers: it hands each log line on
 * to SLF4J.
 */
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = LoggerFactory.getLogger(type);
        return (format, args) -> logger.info(format, args);
    }
}
