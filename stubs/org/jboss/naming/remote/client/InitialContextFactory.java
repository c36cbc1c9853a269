/*
 * Stand-in for JBoss's remote naming context factory (remote:// and http-remoting://HOST:PORT), which
 * is not served: the embedded container's remote context at ejbd://HOST:PORT (see
 * ContainerContextFactory); bean names APP/MODULE/DISTINCT/BEAN!INTERFACE.
 */
package org.jboss.naming.remote.client;

import com.fendenor.tafj.ee.naming.ContainerContextFactory;

public class InitialContextFactory extends ContainerContextFactory {

    public InitialContextFactory() {
        super("[^/]*/[^/]*/[^/]*/([^/!]+)![\\w.]+");
    }
}
