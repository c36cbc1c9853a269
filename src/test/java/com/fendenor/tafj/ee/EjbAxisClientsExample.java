package com.fendenor.tafj.ee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fendenor.tafj.sb.TRunCallObject;

/**
 * The client library's calls from another JVM to the server beans served by EmbeddedContainerExample:
 * {@code ejb HOST EJBD_PORT OFS PROGRAM:IN1,IN2 ROUTINE:ARG1,ARG2 ...} goes through each EJB client kind in turn
 * (the custom client on openejb-client's remote context, then the vendor clients on their context factories'
 * stand-ins), {@code axis HOST SOAP_PORT OFS ROUTINE:ARG1,ARG2 ...} through the j2ee Axis client. Each client sends
 * the OFS request, calls each routine with its arguments and (jee clients) runs the program with its input lines;
 * one line per answer.
 */
public class EjbAxisClientsExample {

    static final String SB = "com.fendenor.tafj.sb.";
    /**
     * JNDI names in the form name!interface, indexed 0 OFS, 1 CallAt, 2 TRun. CallAtProcessingBean
     * is reached through the OFS remote interface.
     */
    static final String[] BEANS = { "OFSProcessingBean!" + SB + "OFSProcessingBeanRemote",
            "CallAtProcessingBean!" + SB + "OFSProcessingBeanRemote", "TRunProcessingBean!" + SB + "TRunProcessingBeanRemote" };

    public static void main(String[] args) {
        // args[0] picks the mode. Fewer than four arguments end in an
        // ArrayIndexOutOfBoundsException.
        String host = args[1], port = args[2];
        Map<String, Object> clients = new LinkedHashMap<>();
        if (args[0].equals("axis")) {
            clients.put("j2ee Axis", com.fendenor.tafj.j2ee.client.impl.TAFJJEEClientFactory.getWebServiceClient(host, port));
            // The Axis client gets no program: every argument after the OFS request is a routine,
            // and trun is never sent.
            call(clients, args[3], null, Arrays.copyOfRange(args, 4, args.length));
            return;
        }
        String factory = "org.apache.openejb.client.RemoteInitialContextFactory", url = "ejbd://" + host + ":" + port;
        com.fendenor.tafj.jee.client.EJBClient jee = (com.fendenor.tafj.jee.client.EJBClient) com.fendenor.tafj.jee.client.TAFJJEEClientFactory
                .getEjbClient(factory, url, new HashMap<>());
        // Global names under module TAFJJEE_EJB, the module EmbeddedContainerExample deploys.
        jee.setOFSBeanName("global/TAFJJEE_EJB/" + BEANS[0]);
        jee.setCALLATBeanName("global/TAFJJEE_EJB/" + BEANS[1]);
        jee.setTRunBeanName("global/TAFJJEE_EJB/" + BEANS[2]);
        clients.put("jee Custom", jee);
        for (com.fendenor.tafj.jee.client.AppServerProvider provider : com.fendenor.tafj.jee.client.AppServerProvider.values()) {
            clients.put("jee " + provider, com.fendenor.tafj.jee.client.TAFJJEEClientFactory.getEjbClient(provider, host, port));
        }
        com.fendenor.tafj.j2ee.client.EJBClient j2ee = (com.fendenor.tafj.j2ee.client.EJBClient) com.fendenor.tafj.j2ee.client.impl.TAFJJEEClientFactory
                .getEjbClient(factory, url, new HashMap<>());
        // The j2ee client gets no TRun bean name, because call never runs a program through it.
        j2ee.setOFSBeanName("global/TAFJJEE_EJB/" + BEANS[0]);
        j2ee.setCALLATBeanName("global/TAFJJEE_EJB/" + BEANS[1]);
        clients.put("j2ee Custom", j2ee);
        for (com.fendenor.tafj.j2ee.client.AppServerProvider provider : com.fendenor.tafj.j2ee.client.AppServerProvider.values()) {
            clients.put("j2ee " + provider, com.fendenor.tafj.j2ee.client.impl.TAFJJEEClientFactory.getEjbClient(provider, host, port));
        }
        // args[4] is the program with its input lines, and routines start at args[5].
        call(clients, args[3], args[4], Arrays.copyOfRange(args, 5, args.length));
        // a failed call can leave the remote client's threads running
        System.exit(0);
    }

    static void call(Map<String, Object> clients, String ofs, String program, String[] routines) {
        // LinkedHashMap keeps insertion order: the custom client prints first, then each provider
        // in enum order.
        for (Map.Entry<String, Object> e : clients.entrySet()) {
            String name = e.getKey();
            if (e.getValue() instanceof com.fendenor.tafj.jee.client.TAFJJEEClient) {
                com.fendenor.tafj.jee.client.TAFJJEEClient client = (com.fendenor.tafj.jee.client.TAFJJEEClient) e.getValue();
                System.out.println(name + " processOFS: " + client.processOFS(ofs));
                for (String routine : routines) {
                    // The limit of 2 keeps any further colons inside the arguments. A routine
                    // written without a colon throws on r[1].
                    String[] r = routine.split(":", 2);
                    // The -1 limit keeps trailing empty arguments: "4,5," gives three arguments,
                    // the last one empty.
                    System.out.println(name + " callAt " + r[0] + ": " + Arrays.toString(client.callAt(r[0], r[1].split(",", -1))));
                }
                // The returned object, not this one, carries the program's response and output
                // lines.
                TRunCallObject trun = new TRunCallObject();
                String[] p = program.split(":", 2);
                trun.setCommand(p[0]);
                trun.setInputParameters(Arrays.asList(p[1].split(",", -1)));
                trun.setOutputParameters(new ArrayList<>());
                trun = client.trun(trun);
                System.out.println(name + " trun " + p[0] + ": " + trun.getResponse() + " " + trun.getOutputParameters());
            } else {
                com.fendenor.tafj.j2ee.client.TAFJJEEClient client = (com.fendenor.tafj.j2ee.client.TAFJJEEClient) e.getValue();
                System.out.println(name + " processOFS: " + client.processOFS(ofs));
                for (String routine : routines) {
                    String[] r = routine.split(":", 2);
                    System.out.println(name + " callAt " + r[0] + ": " + Arrays.toString(client.callAt(r[0], r[1].split(",", -1))));
                }
            }
        }
    }
}
