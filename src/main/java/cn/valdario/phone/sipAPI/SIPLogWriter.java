/*
 * Log writer whose write method discards every log entry it receives.
 */
package cn.valdario.phone.sipAPI;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

class SIPLogWriter extends LogWriter {

    @Override
    public void write(LogEntry logEntry) {
    }
}
