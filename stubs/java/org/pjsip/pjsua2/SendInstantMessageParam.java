/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): an instant message to send; this build carries the target URL in it.
 */
package org.pjsip.pjsua2;

public class SendInstantMessageParam {
    private String url;
    private String messagebody;
    private String contentType = "text/plain";

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setMessagebody(String messagebody) {
        this.messagebody = messagebody;
    }

    public String getMessagebody() {
        return messagebody;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
