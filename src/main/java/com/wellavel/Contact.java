/*
 * Plain holder for a contact's email address and display name.
 */
package com.wellavel;

public class Contact {
    public String EmailAddress;
    public String Name;
}
