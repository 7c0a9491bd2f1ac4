/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): an incoming MESSAGE.
 */
package org.pjsip.pjsua2;

public class OnInstantMessageParam {
    private final String fromUri;
    private final String toUri;
    private final String msgBody;
    private final String contentType;

    OnInstantMessageParam(String fromUri, String toUri, String msgBody, String contentType) {
        this.fromUri = fromUri;
        this.toUri = toUri;
        this.msgBody = msgBody;
        this.contentType = contentType;
    }

    public String getFromUri() {
        return fromUri;
    }

    public String getToUri() {
        return toUri;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public String getContentType() {
        return contentType;
    }
}
