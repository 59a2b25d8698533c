/*
 * Hands out one shared GraphQL client, built on first request and reused afterwards, whose server
 * address comes from the andropas.graphql system property when set, else a built-in default.
 */
package com.renvafen.andropas;

import okhttp3.OkHttpClient;

public class ApolloClient {

    private static com.apollographql.apollo.ApolloClient apolloClient;

    public static com.apollographql.apollo.ApolloClient getApolloClient() {
        // Only the first call builds the client, so a later change to the system property has no
        // effect.
        if (apolloClient == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .build();

            apolloClient = com.apollographql.apollo.ApolloClient.builder()
                    .serverUrl(System.getProperty("andropas.graphql", "https://api.digitransit.fi/routing/v1/routers/hsl/index/graphql"))
                    .okHttpClient(client)
                    .build();
        }
        return apolloClient;
    }

}
