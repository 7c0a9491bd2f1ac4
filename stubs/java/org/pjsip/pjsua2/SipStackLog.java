/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): pjsip's log for the JAIN-SIP stack. JAIN-SIP's own loggers need log4j, which is not
 * on the class path; this one prints the stack's errors to the error stream. JAIN-SIP makes it
 * itself, with the class loader of its own classes, so it shares nothing with the other classes.
 * The back-end stand-in's SIP server gives it to its stack too.
 */
package org.pjsip.pjsua2;

import java.util.Properties;

import javax.sip.SipStack;

import gov.nist.core.ServerLogger;
import gov.nist.core.StackLogger;
import gov.nist.javax.sip.message.SIPMessage;

public class SipStackLog implements StackLogger, ServerLogger {

    private static void log(int level, String msg) {
        if (level <= 1) {
            System.err.println("pjsua2 (jain-sip): " + msg);
        }
    }

    @Override
    public void logStackTrace() {
    }

    @Override
    public void logStackTrace(int traceLevel) {
    }

    @Override
    public int getLineCount() {
        return 0;
    }

    @Override
    public void logException(Throwable ex) {
        log(1, String.valueOf(ex));
    }

    @Override
    public void logDebug(String message) {
    }

    @Override
    public void logDebug(String message, Exception ex) {
    }

    @Override
    public void logTrace(String message) {
    }

    @Override
    public void logFatalError(String message) {
        log(1, message);
    }

    @Override
    public void logError(String message) {
        log(1, message);
    }

    @Override
    public boolean isLoggingEnabled() {
        return true;
    }

    @Override
    public boolean isLoggingEnabled(int logLevel) {
        return logLevel <= TRACE_WARN;
    }

    @Override
    public void logError(String message, Exception ex) {
        log(1, message + ": " + ex);
    }

    @Override
    public void logWarning(String message) {
        log(2, message);
    }

    @Override
    public void logInfo(String message) {
    }

    @Override
    public void disableLogging() {
    }

    @Override
    public void enableLogging() {
    }

    @Override
    public void setBuildTimeStamp(String buildTimeStamp) {
    }

    @Override
    public void setStackProperties(Properties stackProperties) {
    }

    @Override
    public String getLoggerName() {
        return "pjsua2";
    }

    @Override
    public void closeLogFile() {
    }

    @Override
    public void logMessage(SIPMessage message, String from, String to, boolean sender, long time) {
    }

    @Override
    public void logMessage(SIPMessage message, String from, String to, String status, boolean sender, long time) {
    }

    @Override
    public void logMessage(SIPMessage message, String from, String to, String status, boolean sender) {
    }

    @Override
    public void logException(Exception ex) {
        log(1, String.valueOf(ex));
    }

    @Override
    public void setSipStack(SipStack sipStack) {
    }
}
