package com.fendenor.tafj.basic;

import com.fendenor.tafj.component.parser.Constant;
import com.fendenor.tafj.component.parser.DSLParser;

import java.util.ArrayList;

/**
 * Creates the TAFC sources of a component for the generator versions 3 and 4
 * (temn.tafj.compiler.component.tafc.generator.version). The sources are the same as those of
 * TAFCComponentCreator: one routine per method plus the header of constants and tables.
 */
public class TAFCComponentCreatorV3 extends TAFCComponentCreator {

    /**
     * Adds nothing to TAFCComponentCreator. The parser and the domain constants go to the parent
     * unchanged, so generator versions 3 and 4 produce exactly the parent's output.
     */
    public TAFCComponentCreatorV3(DSLParser parser, ArrayList<Constant> domainConstants) {
        super(parser, domainConstants);
    }
}
