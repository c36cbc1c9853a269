package com.fendenor.tafj.core.nativecomponents;

import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jRunTime;

/**
 * Lists are stored as strings whose elements are separated by the IM mark, with positions counted
 * from 1. "a<IM>b" has two elements, and an empty string has none.
 */
public class TF_List {

    private enum Action {
        INSERT, REMOVE, SET, GET;
    }

    public static void main(String[] args) {
        TF_List obj = new TF_List(null);
        jVar c = jVarFactory.get(1);
        obj.add(c, "one");
        obj.add(c, "two");
        obj.insert(c, 2, "one.five");
        obj.insert(c, 5, "five");
        obj.remove(c, 3);
        obj.set(c, 10, "four");
        System.out.println(obj.get(c, 10));
    }

    public TF_List(jRunTime container) {

    }

    /**
     * Adds a string as an element to a list.
     * 
     * @param list
     * @param elem
     */
    public jVar add(Object list, Object elem) {
        // Appending to a non-empty list adds a separator first, so adding "x" to "a" gives
        // "a<IM>x". Adding to an empty list just stores "x".
        jVar jList = jVarFactory.toVarNoCache(list);

        if (jList.length() > 0) {
            jList.append(ConstantsBasic.IM);
        }
        jList.append(elem.toString());

        return jList;
    }

    /**
     * Inserts a string in a list in a given position.
     * 
     * @param list
     * @param position
     * @param elem
     */
    public jVar insert(Object list, Object position, Object elem) {

        return process(list, position, elem, Action.INSERT);
    }

    /**
     * Sets the value of an element at a given position, in a list.
     * 
     * @param list
     * @param position
     * @param elem
     */
    public jVar set(Object list, Object position, Object elem) {

        return process(list, position, elem, Action.SET);
    }

    /**
     * Shared helper for insert, set, get and remove. Any position below 1 returns the list
     * unchanged, even for get and remove.
     */
    private jVar process(Object list, Object position, Object elem, Action action) {
        jVar jList = jVarFactory.toVarNoCache(list);
        jVar jElem = null;

        int p = jVarFactory.toVarNoCache(position).intValue();
        if (p < 1) {
            return jList;
        }

        char[] chars = null;

        CharArray listCA = jList.getCharArrayRefX();
        char seek = ConstantsBasic.IM;
        int i = 0;
        int tokenCount = 1;
        int idx2 = -1;

        // idx1 is where element p starts and idx2 is the separator that ends it. For a target of
        // 1, the start is already known to be 0.
        int idx1 = p == 1 ? 0 : -1;
        // count tokens, find start of token p and start - 1 of token p + 1
        int len = listCA.length();
        for (i = 0; i < len; ++i) {
            if (listCA.charAt(i) == seek) {
                if (++tokenCount >= p) {
                    if (idx1 >= 0) {
                        idx2 = i;
                        break;
                    }
                    idx1 = i + 1;
                    // Insert only needs the start position, so the scan stops as soon as it is
                    // found.
                    if (action == Action.INSERT) {
                        break;
                    }
                }
            }
        }

        if ((action == Action.INSERT) || (action == Action.SET)) {
            if (idx2 < 0 && action == Action.SET) {
                idx2 = len;
            }
            chars = elem.toString().toCharArray();
            // append <p - tokenCount> number of delimiters first
            if (tokenCount < p) { // extend the array
                char[] insertChars = new char[p - tokenCount + chars.length];
                for (i = 0; i < p - tokenCount; ++i) {
                    insertChars[i] = seek;
                }
                System.arraycopy(chars, 0, insertChars, p - tokenCount, chars.length);
                listCA.concat(insertChars);
            } else {
                if (action == Action.INSERT) {
                    // insert in chars array list at position idx1
                    boolean addFirst = (listCA.length() == 0) ? true : false;

                    listCA.insertSpace(idx1, chars.length + (addFirst ? 0 : 1));
                    listCA.changeLength(chars.length + (addFirst ? 0 : 1));
                    listCA.setChars(chars, idx1);
                    if (!addFirst) {
                        listCA.setCharAt(idx1 + chars.length, seek);
                    }

                } else if (action == Action.SET) {
                    // copy over chars array list at position idx1
                    int delta = chars.length - (idx2 - idx1);
                    if (delta > 0) {
                        listCA.insertSpace(idx1, delta);
                    } else {
                        listCA.delete(idx1, -delta);
                    }
                    listCA.changeLength(delta);
                    listCA.setChars(chars, idx1);
                }
            }
            jElem = jList;
        } else {
            // get or remove elem
            if (tokenCount >= p) {
                if (idx2 < 0) {
                    idx2 = len;
                }
                jElem = jVarFactory.get(listCA.subSequence(idx1, idx2));
                if (action == Action.REMOVE) {
                    // Removes the element and its trailing separator when one follows it. Removing
                    // the last element also removes the separator in front of it.
                    int shift = idx2 - idx1;
                    int start = idx1;
                    if (idx2 < len)
                        shift = shift + 1;
                    else if (idx1 > 0) {
                        start = idx1 - 1;
                        shift = shift + 1;
                    }
                    listCA.delete(start, shift);
                    listCA.changeLength(-shift);
                }
            } else {
                jElem = jVarFactory.get();
            }
        }

        return jElem;
    }

    /**
     * Removes an element at a given position from a list.
     * 
     * @param list
     * @param position
     */
    public jVar remove(Object list, Object position) {

        return process(list, position, null, Action.REMOVE);
    }

    /**
     * Returns the number of elements in a list.
     * 
     * @param list
     */
    public jVar size(Object list) {
        jVar jList = jVarFactory.toVarNoCache(list);
        CharArray listCA = jList.getCharArrayRefX();
        int len = listCA.length();
        // Counts separators plus one, so "a<IM><IM>" has size 3, with empty elements counted. An
        // empty string has size 0.
        int size = len > 0 ? 1 : 0;
        for (int i = 0; i < len; ++i) {
            if (listCA.charAt(i) == ConstantsBasic.IM) {
                size++;
            }
        }
        return jVarFactory.get(size);
    }

    /**
     * Returns the value of a list element at a given position.
     * 
     * @param list
     * @param position
     */
    public jVar get(Object list, Object position) {

        return process(list, position, null, Action.GET);
    }

}
