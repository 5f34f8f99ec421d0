/* Stand-in for Google Play services (a sign-in service, not rebuilt here): the people API. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;

public final class People {

    public interface LoadPeopleResult extends Result {
    }

    People() {
    }

    /** The stand-in knows no circles: the result lists nobody. */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
        });
    }

    /** The person of the connected account, or null when the client is not connected. */
    public Person getCurrentPerson(GoogleApiClient client) {
        return client.isConnected() ? new Person(client.getAccount()) : null;
    }
}
