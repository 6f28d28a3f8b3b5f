/*
 * Carries a boolean status flag and a message string from a JSON reply.
 */
package com.lorvilia.caihongtoforcustomer.model;

public class AccountLoginResponse {
    private boolean status;
    private String info;

    public boolean isStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }
}
