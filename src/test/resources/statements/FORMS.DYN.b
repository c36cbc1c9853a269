PROGRAM FORMS.DYN
* INS / DEL with positions left out, REPLACE / INSERT with ';', a bare BREAK, results of functions
    A = "a":@FM:"c"
    INS "b" BEFORE A<2>
    CRT CHANGE(A, @FM, "|")
    DEL A<2>
    CRT CHANGE(A, @FM, "|")
    B = "x":@VM:"z"
    INS "y" BEFORE B<1,2>
    F = 1 ; V = 1
    DEL B<F,V>
    CRT CHANGE(B, @VM, "]")
    X = "a":@FM:"b":@VM:"c"
    CRT CHANGE(CHANGE(REPLACE(X, 2; "z"):"/":REPLACE(X, 2, 2; "z"):"/":REPLACE(X, 2, 1, 1; "z"):"/":INSERT(X, 2; "z"), @FM, "|"), @VM, "]")
    FOR I = 1 TO 10
        IF I = 3 THEN BREAK
    NEXT I
    CRT "BROKE ":I
    D = "v1":@FM:"v2"
    X = DYNTOXML(D, "", RES)
    XSL = '<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"><xsl:output method="text"/><xsl:template match="/">N=<xsl:value-of select="count(//*)"/></xsl:template></xsl:stylesheet>'
    Y = XMLTOXML(X, XSL, RES2)
    OK = GETENV("PATH", P)
    CRT "RESULTS ":RES:RES2:" ":Y:" ":OK:(P # "")
END
