/*
 * Plain holder of two public name fields, each null until assigned.
 */
package com.fendenor.tafj.reader.hash.voc;

public class VocRecord
{
    public String orclfilename = null;
    public String orcldictname = null;
}
