/*
 * Adds two elements to an empty list variable, removes the one at position 2, and checks the
 * returned value, a size of 1 and the variable now holding only the first element.
 */
package com.fendenor.tafj.core.nativecomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;

import org.junit.jupiter.api.Test;

/** The list native component: elements separated by the IM mark, positions from 1. */
class TF_ListTest {

    @Test
    void removingTheLastElementShortensTheList() {
        TF_List l = new TF_List(null);
        jVar list = jVarFactory.get("");
        l.add(list, "one");
        l.add(list, "two");
        assertEquals("two", l.remove(list, 2).toString());
        assertEquals("1", l.size(list).toString());
        assertEquals("one", list.toString());
    }
}
