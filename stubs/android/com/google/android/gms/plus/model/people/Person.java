/*
 * Stand-in for Google Play services (a sign-in service, not rebuilt here): the person of a device
 * account, named by the part of the account name before the '@'.
 */
package com.google.android.gms.plus.model.people;

import android.accounts.Account;

public final class Person {

    private final Account account;

    public Person(Account account) {
        this.account = account;
    }

    public String getDisplayName() {
        int at = this.account.name.indexOf('@');
        return at > 0 ? this.account.name.substring(0, at) : this.account.name;
    }

    /** The stand-in has no picture. */
    public String getImage() {
        return null;
    }

    /** The stand-in has no profile page. */
    public String getUrl() {
        return null;
    }
}
