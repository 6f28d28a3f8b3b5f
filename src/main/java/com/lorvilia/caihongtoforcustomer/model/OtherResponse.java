/*
 * Declares nothing; parsing a reply into it retains no data.
 */
package com.lorvilia.caihongtoforcustomer.model;

public class OtherResponse {
}
