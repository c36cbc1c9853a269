/*
 * Stand-in for WebLogic's context factory (t3://HOST:PORT), which is not served: the embedded
 * container's remote context at ejbd://HOST:PORT (see ContainerContextFactory); bean names
 * ejb/BEANRemote.
 */
package weblogic.jndi;

import com.fendenor.tafj.ee.naming.ContainerContextFactory;

public class WLInitialContextFactory extends ContainerContextFactory {

    public WLInitialContextFactory() {
        super("ejb/(\\w+)Remote");
    }
}
