/*
 * Boolean status, read through getStatus rather than isStatus, plus a message string.
 */
package com.lorvilia.caihongtoforcustomer.model;

public class RegisterResponse {
    private boolean status;
    private String info;

    public boolean getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }
}
