/*
 * Lombok data holder carrying only the id of the session to log out.
 */
package com.norvonex.statistics.model;

import lombok.Data;

@Data
public class LogoutRequest {
    Long sessionId;
}
