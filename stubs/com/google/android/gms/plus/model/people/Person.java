// Stand-in for Play services' Plus Person: the person of a signed-in account.
package com.google.android.gms.plus.model.people;

public class Person {
    private final String account;

    public Person(String account) {
        this.account = account;
    }

    /** The account name's part before the '@'. */
    public String getDisplayName() {
        int at = account.indexOf('@');
        return at < 0 ? account : account.substring(0, at);
    }

    /** A number derived from the account name, the same for each sign-in of that account. */
    public String getId() {
        return Long.toString(account.hashCode() & 0xffffffffL);
    }
}
