/*
 * Checks the escape sequences a vt100 terminal returns for bold on and off.
 */
package com.fendenor.tafj.emulation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The VT100 sequences that @(-n) prints. */
class Vt100Test {

    @Test
    void boldAndStandoutCodes() {
        vt100 t = new vt100();
        assertEquals("\u001b[1m", t.getEscapeSequence(jTerminal.TERM_BOLDON));
        assertEquals("\u001b[22m", t.getEscapeSequence(jTerminal.TERM_BOLDOFF));
        // The result goes unchecked, so this passes as long as the call does not throw.
        t.getEscapeSequence(jTerminal.TERM_STANDOUTOFF);
    }
}
