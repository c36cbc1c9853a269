/*
 * Holds a list of read-only connections together with the tenant id current when the list was
 * built; the tenant id is null unless the configuration is multitenant.
 */
package com.fendenor.tafj.dataaccess;

import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.configuration.TAFJConfigurationFactory;

import java.util.List;

public class T24DLMJDBCConnections {

    private final List<T24JDBCConnection> connections;
    private final String tenantId;
    public T24DLMJDBCConnections(List<T24JDBCConnection> connections) {
        this.connections = connections;
        if(TAFJConfigurationFactory.isMultitenant()) {
            this.tenantId = TenantContext.getTenantId();
        } else {
            this.tenantId = null;
        }
    }

    public String getTenantId() {
        return tenantId;
    }

    public List<T24JDBCConnection> getConnections() {
        return connections;
    }

}
