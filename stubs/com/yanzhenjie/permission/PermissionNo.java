/*
 * Stand-in for com.yanzhenjie.permission.PermissionNo (AndPermission): the served versions
 * (1.0.7, 1.1.0, 1.1.2) lack the API form this app calls. Marks the method that receives the
 * denied permissions of the request with this code.
 */
package com.yanzhenjie.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionNo {
    int value();
}
