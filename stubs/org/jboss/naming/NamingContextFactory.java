/*
 * Stand-in for JBoss's jnp naming context factory (jnp://HOST:PORT), which is not served: the embedded
 * container's remote context at ejbd://HOST:PORT (see ContainerContextFactory); bean names
 * APP/BEAN/remote.
 */
package org.jboss.naming;

import com.fendenor.tafj.ee.naming.ContainerContextFactory;

public class NamingContextFactory extends ContainerContextFactory {

    public NamingContextFactory() {
        super("[^/]+/([^/]+)/remote");
    }
}
