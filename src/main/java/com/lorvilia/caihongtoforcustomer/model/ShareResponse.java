/*
 * ShareActivity treats status 1 as success and shows url; otherwise it toasts info.
 */
package com.lorvilia.caihongtoforcustomer.model;

public class ShareResponse {
    private int status;
    private String info;
    private String url;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public String getUrl() {
        return url;
    }
}
