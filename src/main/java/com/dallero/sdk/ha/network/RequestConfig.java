/*
 * Holds one request's endpoint id, HTTP method and target URL, resolving the URL through
 * EndpointUrls once, at construction.
 */
package com.dallero.sdk.ha.network;

import com.dallero.sdk.prefs.ApiConfig;

public class RequestConfig {

    private String url;
    private RequestMethod method;
    private int endpointId;
    private ApiConfig config;


    public RequestConfig(int endpointId, RequestMethod method, ApiConfig config){
        this.endpointId = endpointId;
        this.method = method;
        this.config = config;

        // Must run after config is assigned, because resolveUrl reads that field; an unknown id
        // leaves url empty.
        this.url = resolveUrl(endpointId);
    }

    private String resolveUrl(int endpointId){
        return EndpointUrls.getEndpoint(config,endpointId);
    }

    public int getEndpointId() {
        return endpointId;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public String getUrl(){
        return this.url;
    }
}
