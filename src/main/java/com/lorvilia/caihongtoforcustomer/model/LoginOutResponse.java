/*
 * Keeps only a boolean status flag; all other reply fields are dropped.
 */
package com.lorvilia.caihongtoforcustomer.model;

public class LoginOutResponse {
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
