/*
 * Holds just the integer status of a reply; other fields are ignored.
 */
package com.lorvilia.caihongtoforcustomer.model;

public class FocusResponse {
    private int status;

    public int getStatus() {
        return status;
    }
}
