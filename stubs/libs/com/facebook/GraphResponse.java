// Stand-in for the Facebook SDK's GraphResponse (a sign-in service, not rebuilt): the answer to a Graph request,
// whose data the callback gets as its JSONObject.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
