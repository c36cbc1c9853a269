/*
 * Names the lexer's numeric token type codes that the plugin uses; type() returns the code to
 * compare with Token.getType().
 */
package com.fendenor.sonar.plugins.adapter;

public enum TafjAntlrTokenType {
    $PACKAGE(4),
    $USING(5),
    $INCLUDE(11),
    $INSERT(12),
    COMMENT_INLINE(30),
    LPAREN(47),
    RPAREN(48),
    SEMI(64),
    EOL(66),
    COMMENT(67),
    IDENT(70),
    STRING(72),
    ARRAY(73),
    PROGRAM(83), 
    FUNCTION(84), 
    SUBROUTINE(85), 
    COMPONENTDEF(87),
    TESTCASE(88),
    ELSE(89),
    END(90),
    THEN(91),
    LOCKED(92),
    LABEL(93),
    
    BEGIN(105),
    FOR(170),
    
    NEXT(182),
    LOOP(183),
    GOTO(186),
    
    REPEAT(204),
    
    READ(242),
    READXML(242),
    READU(252),
    READV(253),
    READVU(254),

    TRANSTART(270),    
    TRANSABORT(273),
    TRANSEND(274),
    
    WRITE(282), 
    WRITEXML(283), 
    WRITEU(290), 
    WRITEV(291), 
    WRITEVU(292)
    ;
    
	private final int type;
	
	TafjAntlrTokenType(int type) {
		this.type = type;
	}
	
	/**
	 * Compare this value with a token's type rather than using ordinal(), because the codes skip
	 * numbers.
	 */
	public final int type() {
		return this.type;
	}
}
