/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): a node of a JsonDocument: an object read by name, or an array read in order (the name is then
 * ignored).
 */
package org.pjsip.pjsua2;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContainerNode {
    private final JSONObject object;
    private final JSONArray array;
    private int next;

    ContainerNode(JSONObject object) {
        this.object = object;
        this.array = null;
    }

    private ContainerNode(JSONArray array) {
        this.object = null;
        this.array = array;
    }

    public boolean hasUnread() {
        return array != null && next < array.length();
    }

    private Object read(String name) throws Exception {
        if (array != null) {
            return array.get(next++);
        }
        return object.get(name);
    }

    public ContainerNode readContainer(String name) throws Exception {
        return new ContainerNode((JSONObject) read(name));
    }

    public ContainerNode readArray(String name) throws Exception {
        return new ContainerNode((JSONArray) read(name));
    }

    public String readString(String name) throws Exception {
        Object value = read(name);
        if (value instanceof JSONObject) {
            return ((JSONObject) value).getString(name);
        }
        return String.valueOf(value);
    }

    public int readInt(String name) throws Exception {
        return Integer.parseInt(readString(name));
    }
}
