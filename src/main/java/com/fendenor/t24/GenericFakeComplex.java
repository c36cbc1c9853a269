/*
 * Satisfies the abstract contract of T24TypesAbstractConvertible while holding no data. Parse and
 * set methods ignore their arguments, conversions to JSON or dynamic-array text give null, and
 * both boolean queries answer false.
 */
package com.fendenor.t24;

import com.fendenor.api.T24TypesAbstractConvertible;

/**
 * Fake complex type: every method does nothing and returns null or false.
 *
 */
public class GenericFakeComplex extends T24TypesAbstractConvertible {
    private final static GenericFakeComplex me = new GenericFakeComplex();

    @Override
    protected void _initialise(java.lang.String recordArrayString) {

    }

    @Override
    protected java.lang.Object init(com.fendenor.api.DynTreeWalker data,
            boolean forceNext, int offset) {
        return null;
    }

    @Override
    protected boolean hasNextInsertion() {
        // Reports that no further insertion exists, so the insertion-moving methods below have
        // nothing to track.
        return false;
    }

    @Override
    protected void moveNextInsertion(int multiValue) {

    }

    @Override
    protected void nextInsertion() {

    }

    @Override
    protected java.lang.Object initInsertion(com.fendenor.api.DynTreeWalker data,
            boolean forceNext, int subValue) {
        return null;
    }

    @Override
    protected void toJson(java.lang.StringBuilder builder) {

    }

    @Override
    protected java.lang.String toJson(java.lang.String deflt) {
        return null;
    }

    @Override
    protected org.json.JSONObject asJSONObject() {
        return null;
    }

    @Override
    protected org.json.JSONObject toJsonObject(java.lang.String arg0) {
        return null;
    }

    @Override
    protected java.lang.String toDynArray() {
        return null;
    }

    @Override
    protected java.lang.String toJSONString() {
        return null;
    }

    @Override
    protected java.lang.Object setDynArray(java.lang.String distDyn) {
        // Ignores the given dynamic-array text and returns null instead of a populated object.
        return null;
    }

    @Override
    protected java.lang.Object setJSONString(java.lang.String json,
            java.lang.Class type) {
        return null;
    }

    @Override
    protected java.lang.Object setJSON(java.lang.Object json,
            java.lang.Class type) {
        return null;
    }

    @Override
    protected boolean isNull() {
        // Reports non-null even though every conversion above yields null.
        return false;
    }

}
