/*
 * Stand-in for WebSphere's context factory (corbaloc:iiop:HOST:PORT), which is not served: the
 * embedded container's remote context at ejbd://HOST:PORT (see ContainerContextFactory); bean names
 * ejb/APP/MODULE.jar/BEAN#INTERFACE.
 */
package com.ibm.websphere.naming;

import com.fendenor.tafj.ee.naming.ContainerContextFactory;

public class WsnInitialContextFactory extends ContainerContextFactory {

    public WsnInitialContextFactory() {
        super("ejb/[^/]+/[^/]+/([^/#]+)#[\\w.]+");
    }
}
