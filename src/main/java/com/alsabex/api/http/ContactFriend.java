/*
 * Carries one contact's first name, last name and list of numbers as public final fields, and
 * marks itself Serializable.
 */
package com.alsabex.api.http;

import java.io.Serializable;
import java.util.List;

public class ContactFriend implements Serializable {
    public final String firstName;
    public final String lastName;
    public final List<String> numbers;

    public ContactFriend(String firstName, String lastName, List<String> numbers) {
        this.firstName = firstName;
        this.lastName = lastName;
        // The list is stored as passed, so later changes the caller makes to it show through here.
        this.numbers = numbers;
    }

    @Override
    public String toString() {
        return "ContactFriend{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", numbers=" + numbers +
                '}';
    }
}
