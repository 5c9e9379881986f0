/* Stand-in for Google Places (a Google service that cannot be had): the client, with none of its calls used. */
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
