// Stand-in for the Facebook SDK's GraphResponse (a sign-in service, not rebuilt): the answer to a Graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public String toString() {
        return "GraphResponse " + jsonObject;
    }
}
