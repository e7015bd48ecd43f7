/*
 * Lombok data holder for a login request: the pin, table and type strings.
 */
package com.norvonex.statistics.model;

import lombok.Data;

@Data
public class LoginRequest {
    String pin;

    String table;

    String type;
}
