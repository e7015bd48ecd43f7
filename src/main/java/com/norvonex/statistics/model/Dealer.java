/*
 * Dealer with name, pin and admin flag; DealerFilter matches on first and last names.
 */
package com.norvonex.statistics.model;

import lombok.Data;

@Data
public class Dealer {
    Long id;

    String firstName;

    String lastName;

    String pin;

    Boolean isAdmin;
}
