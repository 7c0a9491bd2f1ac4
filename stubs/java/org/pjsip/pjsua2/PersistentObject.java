/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): an object read from a persistent document.
 */
package org.pjsip.pjsua2;

public abstract class PersistentObject {
    public abstract void readObject(ContainerNode node) throws Exception;
}
