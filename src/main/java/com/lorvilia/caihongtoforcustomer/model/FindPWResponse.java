/*
 * Carries only an integer status; any other reply fields are dropped.
 */
package com.lorvilia.caihongtoforcustomer.model;

public class FindPWResponse {
    private int status;

    public int getStatus() {
        return status;
    }
}
