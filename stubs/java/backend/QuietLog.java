/*
 * Stand-in for the prison back-end server (HTTP API and SIP server) that cannot be had: the
 * logger its SIP stack is given. JAIN-SIP's own loggers need log4j, which is not on the class
 * path; this one stays quiet apart from fatal errors.
 */
package backend;

import gov.nist.core.ServerLogger;
import gov.nist.core.StackLogger;
import gov.nist.javax.sip.message.SIPMessage;

import java.util.Properties;

import javax.sip.SipStack;

public final class QuietLog implements StackLogger, ServerLogger {

    @Override
    public void logFatalError(String message) {
        System.err.println("[SIP stack] " + message);
    }

    @Override
    public boolean isLoggingEnabled() {
        return false;
    }

    @Override
    public boolean isLoggingEnabled(int level) {
        return false;
    }

    @Override
    public int getLineCount() {
        return 0;
    }

    @Override
    public String getLoggerName() {
        return "prison-backend";
    }

    @Override public void logStackTrace() { }
    @Override public void logStackTrace(int level) { }
    @Override public void logException(Throwable t) { }
    @Override public void logDebug(String message) { }
    @Override public void logDebug(String message, Exception e) { }
    @Override public void logTrace(String message) { }
    @Override public void logError(String message) { }
    @Override public void logError(String message, Exception e) { }
    @Override public void logWarning(String message) { }
    @Override public void logInfo(String message) { }
    @Override public void disableLogging() { }
    @Override public void enableLogging() { }
    @Override public void setBuildTimeStamp(String stamp) { }
    @Override public void setStackProperties(Properties properties) { }
    @Override public void closeLogFile() { }
    @Override public void logMessage(SIPMessage message, String from, String to, boolean sender, long time) { }
    @Override public void logMessage(SIPMessage message, String from, String to, String status, boolean sender, long time) { }
    @Override public void logMessage(SIPMessage message, String from, String to, String status, boolean sender) { }
    @Override public void logException(Exception e) { }
    @Override public void setSipStack(SipStack stack) { }
}
