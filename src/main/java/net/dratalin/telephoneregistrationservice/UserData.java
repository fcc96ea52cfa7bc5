/*
 * Holds a user's CLI, password and PIN as strings that cannot be changed once constructed, since
 * there are no setters; being Serializable, the whole object can travel in a Bundle or Intent
 * extra.
 */
package net.dratalin.telephoneregistrationservice;

import java.io.Serializable;

/**
 *  Stores PIN and CLI number assigned to user.
 */

public class UserData implements Serializable {
    private String cli;
    private String password;
    private String pin;

    /**
     * Nothing is validated, so any argument, null included, is stored exactly as given.
     */
    public UserData(String cli, String password, String pin) {
        this.cli = cli;
        this.password = password;
        this.pin = pin;
    }

    public String getCli() {
        return cli;
    }

    public String getPassword() {
        return password;
    }

    public String getPin() {
        return pin;
    }
}
