/*
 * Holds the three token fields that Gson fills from the token reply; the snake_case field names
 * must match the JSON keys because the parser uses a plain Gson with no naming policy.
 */
package com.jd.solroza.login;

import com.jd.solroza.services.http.HttpResult;

@Deprecated
public class GetTokenResult extends HttpResult {

    private String refresh_token;

    private String resource_server;

    private String access_token;

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getResource_server() {
        return resource_server;
    }

    public void setResource_server(String resource_server) {
        this.resource_server = resource_server;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
