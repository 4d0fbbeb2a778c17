// Stand-in for the host's (JIRA) JSON object, handing on to Jettison's.
package com.atlassian.jira.util.json;

public class JSONObject {

    private final org.codehaus.jettison.json.JSONObject json = new org.codehaus.jettison.json.JSONObject();

    public JSONObject put(String key, Object value) throws JSONException {
        try {
            json.put(key, value);
        } catch (org.codehaus.jettison.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
