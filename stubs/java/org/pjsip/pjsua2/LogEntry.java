/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): one log line handed to the LogWriter, which reads nothing of it.
 */
package org.pjsip.pjsua2;

public class LogEntry {
}
