/*
 * Stand-in for the MDA composer client (com.fendenor.mda.MDAComposer), which is not part of the
 * code base nor served by a registry. Only what TF_Core.doMdaRequest calls is here: the composer
 * posts the request arguments of an alias ("Component.operation") as a JSON array to
 * <registry url>/<alias> and returns the JSON object of the reply. The return type is not known
 * to this stand-in (null), so the caller takes it from the component. Without a registry url
 * there is nothing to call and request fails.
 */
package com.fendenor.mda;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDAComposer {

    private final String alias;
    private final String registryUrl;

    public MDAComposer(String alias) {
        this(alias, null);
    }

    public MDAComposer(String alias, String registryUrl) {
        this.alias = alias;
        this.registryUrl = registryUrl;
    }

    public JSONObject request(String[] args) throws Exception {
        if (registryUrl == null || registryUrl.isEmpty()) {
            throw new IllegalStateException("No MDA registry url (mda.registry.url) for alias '" + alias + "'");
        }
        String base = registryUrl.endsWith("/") ? registryUrl : registryUrl + "/";
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + alias))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(new JSONArray(args).toString()))
                .build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IllegalStateException("MDA request '" + alias + "' failed with HTTP status " + response.statusCode());
        }
        String body = response.body().trim();
        return body.isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    public String getLastReturnType() {
        return null;
    }
}
