/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): a JSON document on file, read with org.json.
 */
package org.pjsip.pjsua2;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public class JsonDocument {
    private ContainerNode root;

    public void loadFile(String filename) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(filename)), StandardCharsets.UTF_8);
        root = new ContainerNode(new JSONObject(text));
    }

    public ContainerNode getRootContainer() {
        return root;
    }

    public void delete() {
        root = null;
    }
}
