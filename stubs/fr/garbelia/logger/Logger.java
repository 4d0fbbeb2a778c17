// Stand-in for the maker's logging library: a thin wrapper over log4j 1.2 whose messages take MessageFormat {0} arguments.
package fr.garbelia.logger;

import java.text.MessageFormat;

import org.apache.log4j.Level;

public final class Logger {

    private final org.apache.log4j.Logger delegate;

    private Logger(org.apache.log4j.Logger _delegate) {
        delegate = _delegate;
    }

    public static Logger getLogger(Class<?> _class) {
        return new Logger(org.apache.log4j.Logger.getLogger(_class));
    }

    public static Logger getLogger(String _name) {
        return new Logger(org.apache.log4j.Logger.getLogger(_name));
    }

    public void debug(Object message) { log(Level.DEBUG, message, null); }
    public void debug(String pattern, Object... args) { log(Level.DEBUG, format(pattern, args), null); }

    public void info(Object message) { log(Level.INFO, message, null); }

    public void warn(Object message) { log(Level.WARN, message, null); }
    public void warn(String pattern, Object... args) { log(Level.WARN, format(pattern, args), null); }

    public void error(Object message) { log(Level.ERROR, message, null); }
    public void error(Object message, Throwable t) { log(Level.ERROR, message, t); }
    public void error(String pattern, Throwable t, Object... args) { log(Level.ERROR, format(pattern, args), t); }

    public void fatal(Object message) { log(Level.FATAL, message, null); }

    private void log(Level level, Object message, Throwable t) {
        if (delegate.isEnabledFor(level)) {
            delegate.log(level, message, t);
        }
    }

    private static String format(String pattern, Object[] args) {
        return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }
}
