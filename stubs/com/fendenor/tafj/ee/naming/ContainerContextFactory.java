/*
 * Shared base of the stand-ins for the application servers' JNDI context factories (JBoss, WebLogic,
 * WebSphere), which are not served: the context it gives is the embedded EJB container's remote
 * context (openejb-client, ejbd://HOST:PORT with the host and port of the vendor's provider URL), and
 * a lookup of a bean by the vendor's name (the subclass's pattern, the bean's name as its first group)
 * looks up that bean's remote view by the container's default name BEANRemote. Other names are looked
 * up unchanged.
 */
package com.fendenor.tafj.ee.naming;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public abstract class ContainerContextFactory implements InitialContextFactory {

    private static final Pattern HOST_PORT = Pattern.compile("([^/:]+):(\\d+)/?$");

    private final Pattern beanName;

    protected ContainerContextFactory(String beanNamePattern) {
        beanName = Pattern.compile(beanNamePattern);
    }

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        String url = String.valueOf(environment.get(Context.PROVIDER_URL));
        Matcher m = HOST_PORT.matcher(url);
        if (!m.find()) {
            throw new NamingException("no host:port in " + url);
        }
        Hashtable<String, Object> remote = new Hashtable<>();
        remote.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.RemoteInitialContextFactory");
        remote.put(Context.PROVIDER_URL, "ejbd://" + m.group(1) + ":" + m.group(2));
        return new InitialContext(remote) {
            @Override
            public Object lookup(String name) throws NamingException {
                Matcher bean = beanName.matcher(name);
                return super.lookup(bean.matches() ? bean.group(1) + "Remote" : name);
            }
        };
    }
}
