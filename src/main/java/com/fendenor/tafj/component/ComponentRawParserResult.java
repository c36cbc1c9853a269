/*
 * Holds the outcome of one DSLToJBC call: the source file, the parser with its parsed items, and
 * the parse error, which is null on success. The complex-types flag is set after construction, and
 * is true when a method is published or maps to a "{java}" subroutine.
 */
package com.fendenor.tafj.component;

import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.component.parser.ComponentParserException;
import com.fendenor.tafj.component.parser.DSLParser;

public class ComponentRawParserResult
{
    private final BasicFile basicFile;
    private final DSLParser dslp;
    private final ComponentParserException error;
    boolean needToGenerateComplexTypes = false;

    /**
     * Protected, so results are created only within this package or by subclasses.
     */
    protected ComponentRawParserResult(BasicFile basicFile, DSLParser dslp, ComponentParserException error)
    {
        this.basicFile = basicFile;
        this.dslp = dslp;
        this.error = error;
    }

    public final BasicFile getBasicFile()
    {
        return basicFile;
    }

    public final DSLParser getDslp()
    {
        return dslp;
    }

    public final ComponentParserException getError()
    {
        return error;
    }

    public final boolean needToGenerateComplexTypes()
    {
        return needToGenerateComplexTypes;
    }

    public final void setNeedToGenerateComplexTypes(boolean needToGenerateComplexTypes)
    {
        this.needToGenerateComplexTypes = needToGenerateComplexTypes;
    }

}
