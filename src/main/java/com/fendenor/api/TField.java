package com.fendenor.api;

import org.json.JSONObject;

/**
 * TField (Text Field) is used to pass String value into pages and multi-value tables<br/>
 * It is also used to get the result of a validation Routine (override and error)
 * 
 */
public class TField extends T24TypesAbstractConvertible<TField> {

    /**
     * The fields start as empty strings, but the setters accept null, so toString(type) maps null
     * back to "".
     */
    private String value = "";

    private String error = "";

    private String override = "";

    private String enrichment = "";

    public TField() {
        this.value = "";
    }

    /**
	 * Constructs a TField with initial value=value
	 * @param value
	 */
    public TField(String value) {
        this.value = value;
    }

    /**
     * @return value if the field is of type VALUE <br/>
     * 		   error if the field is of type ERROR <br/>
     *         override if the field is of type OVERRIDE <br/>
     *         enrichment if the field is of type ENRICHMENT <br/>
     *         value if the field is of another type
     */
    public String toString(T24TypesConvertibleHelper.FIELD_TYPE type) {
        // VALUE and any type that is not listed both return the value; each text is stored
        // separately and set through its own setter.
        switch (type) {
        case VALUE:
            return value != null ? value : "";
        case ERROR:
            return this.error != null ? this.error : "";
        case OVERRIDE:
            return this.override != null ? this.override : "";
        case ENRICHMENT:
            return this.enrichment != null ? this.enrichment : "";
        default:
            return value != null ? value : "";
        }
    }

    /**
     * @return value
     */
    @Override
    public String toString() {
        return value != null ? value : "";
    }

    @Override
    protected void _initialise(String fullValue) {

    }

    protected boolean hasNextInsertion() {
        return false;
    }

    @Override
    protected Object init(DynTreeWalker arr, boolean fillList, int insertionLevel) {
        return null;
    }

    @Override
    protected Object initInsertion(DynTreeWalker arr, boolean fillList, int insertionLevel) {
        return null;
    }

    protected void toJson(StringBuilder out) {

    }

    protected String toJson(String key) {
        return null;
    }

    protected JSONObject asJSONObject() {
        return null;
    }

    protected String toDynArray() {
        return null;
    }

    protected String toJSONString() {
        return null;
    }

    @Override
    protected TField setJSONString(String json, Class<?> x) {
        // The JSON and dyn-array hooks return null and never change the field, so a TField is
        // filled through its setters alone.
        return null;
    }

    @Override
    protected TField setJSON(Object json, Class<?> x) {
        return null;
    }

    protected boolean isNull() {
        return false;
    }

    @Override
    protected TField setDynArray(String json) {
        return null;
    }

    protected JSONObject toJsonObject(String key) {
        return null;
    }

    /**
     * retrieve the value content
     * @return The value of the field.
     */
    public final String getValue() {
        return value;
    }

    /**
     * Set the value of the field
     * 
     * @param value field value
     */
    public final void setValue(String value) {
    	// Only the value honours the unmodifiable flag; the error, override and enrichment setters
    	// never check it.
    	this.checkModifiable();
        this.value = value;
    }
    /**
     * Same as setValue.
     * @param s field value
     */
    public final void set(String s) {
    	this.setValue(s);    	
    }

    /**
     * get the error of this field
     * @return
     */
    public final String getError() {
        return error;
    }

    /**
     * set the error of this field
     * @param error
     */
    public final void setError(String error) {
        this.error = error;
    }

    /**
     * get the override of this field
     * @return
     */
    public final String getOverride() {
        return override;
    }

    /**
     * set the override for this field
     * @param override
     */
    public final void setOverride(String override) {
        this.override = override;
    }

    /**
     * get the enrichment of this field
     * @return
     */
    public final String getEnrichment() {
        return enrichment;
    }

    /**
     * set the enrichment for this field
     * @param enrichment
     */
    public final void setEnrichment(String enrichment) {
        this.enrichment = enrichment;
    }

    protected void nextInsertion() {

    }

    protected void moveNextInsertion(int deltaPos) {

    }

}
