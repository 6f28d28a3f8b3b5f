/*
 * Integer status plus an info field typed Object, so any JSON value shape fits there.
 */
package com.lorvilia.caihongtoforcustomer.model;

public class QuickRegisterResponse {
    private int status;
    private Object info;

    public int getStatus() {
        return status;
    }

    public Object getInfo() {
        return info;
    }
}
