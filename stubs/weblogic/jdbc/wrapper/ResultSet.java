/*
 * Stand-in for the WebLogic server's JDBC wrapper result set (weblogic.jdbc.wrapper.ResultSet),
 * which is not served by any public repository. Only getVendorObj, which OracleSpecific calls to
 * reach the driver's own result set, is here: a wrapper made around a driver result set hands
 * that result set back.
 */
package weblogic.jdbc.wrapper;

public abstract class ResultSet implements java.sql.ResultSet {

    private final java.sql.ResultSet vendorObj;

    protected ResultSet(java.sql.ResultSet vendorObj) {
        this.vendorObj = vendorObj;
    }

    /** The driver's result set this wrapper stands for. */
    public Object getVendorObj() {
        return vendorObj;
    }
}
