/*
 * Holds a boolean status and an info text, exposed only through getters.
 */
package com.lorvilia.caihongtoforcustomer.model;

public class VarCodeResponse {
    private boolean status;
    private String info;

    public boolean isStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }
}
