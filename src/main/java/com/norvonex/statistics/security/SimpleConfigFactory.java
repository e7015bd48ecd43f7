/*
 * Builds the pac4j Config with one form client that sends users to /login and uses /callback. That
 * client authenticates through SimpleAuthenticator. A single SimpleHttpActionAdapter is handed
 * both to the authenticator and to the config, so credentials set during login are visible when
 * responses are adapted.
 */
package com.norvonex.statistics.security;

import org.pac4j.core.client.Clients;
import org.pac4j.core.config.Config;
import org.pac4j.core.config.ConfigFactory;
import org.pac4j.http.client.indirect.FormClient;

public class SimpleConfigFactory implements ConfigFactory {

    private final SimpleTemplateEngine templateEngine;

    public SimpleConfigFactory(final SimpleTemplateEngine templateEngine) {
        this.templateEngine = templateEngine;
    }

    @Override
    public Config build(final Object... parameters) {
    	SimpleHttpActionAdapter actionAdapter = new SimpleHttpActionAdapter(this.templateEngine);
        // parameters must hold at least five Strings, in this order: first username, first
        // password, second username, second password, payment date. Fewer entries throw
        // ArrayIndexOutOfBoundsException, and a non-String entry throws ClassCastException.
        final FormClient formClient =
                new FormClient("/login", new SimpleAuthenticator((String) parameters[0], (String) parameters[1], (String) parameters[2], (String) parameters[3],(String) parameters[4],actionAdapter));
        final Clients clients = new Clients("/callback", formClient);
        final Config config = new Config(clients);
        config.setHttpActionAdapter(actionAdapter);
        return config;
    }
}
