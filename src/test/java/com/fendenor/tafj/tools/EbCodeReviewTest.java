package com.fendenor.tafj.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The code review's rating, as the precompiler and the code-quality plug-in take it for each file in turn. */
class EbCodeReviewTest {

    /** A routine whose last paragraph (after its only label) has the given number of code lines. */
    private static Map<String, String> rate(int lastParagraphLines) {
        // MAIN is the only label, so every line after it belongs to the last paragraph: rate(10)
        // gives 11 code lines there, rate(111) gives 112.
        StringBuilder source = new StringBuilder("SUBROUTINE LONG.PARA\nMAIN:\n    X = 1\n");
        for (int i = 0; i < lastParagraphLines; i++) {
            source.append("    X = X + 1\n");
        }
        return EbCodeReview.INSTANCE.getRating(new ByteArrayInputStream(source.toString().getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void aLongLastParagraphCountsAndNothingCarriesOverToTheNextFile() {
        Map<String, String> alone = rate(10);
        assertEquals("0", alone.get("ParaLines"));

        Map<String, String> longLast = rate(111);
        assertTrue(Integer.parseInt(longLast.get("ParaLines")) > 0, longLast.toString());
        assertTrue(Integer.parseInt(longLast.get("Rating")) > Integer.parseInt(alone.get("Rating")), longLast.toString());

        // The same source must rate the same again; counts left over from the previous file in the
        // shared INSTANCE would change the map.
        assertEquals(alone, rate(10));
    }
}
