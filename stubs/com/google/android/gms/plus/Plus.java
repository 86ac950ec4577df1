// Stand-in for Play services' Plus API.
package com.google.android.gms.plus;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope(Scopes.PLUS_LOGIN);
    public static final Scope SCOPE_PLUS_PROFILE = new Scope(Scopes.PLUS_ME);
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            client.clearDefaultAccount();
        }
    }

    public static final class People {
        /** The signed-in account's person, null while the client is not connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            // The person comes from the account name alone; Play services gives the signed-in
            // user's profile fetched from Google+.
            String account = client.isConnected() ? client.getAccountName() : null;
            return account == null ? null : new Person(account);
        }
    }
}
