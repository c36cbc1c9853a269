PROGRAM XML.CRYPT.ENV
    DEFFUN GetProperty(K, D)
* a dynamic array to XML and back, through an XSLT, and in the database record layout
    A = "Tom":@VM:"Ann & Bob":@FM:"Jones"
    RES = ""
    X = DYNTOXML(A, "", RES)
    CRT "XML=":X:"|":RES
    CRT "BACK=":(XMLTODYN(X, "", RES) = A):"|":RES
    XSL = '<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"><xsl:output method="text"/>'
    XSL := '<xsl:template match="/"><xsl:for-each select="//data"><xsl:value-of select="."/>,</xsl:for-each></xsl:template></xsl:stylesheet>'
    CRT "XSLT=":XMLTOXML(X, XSL, RES):"|":RES
    E = DYNTOXMLEXT(A, "", RES)
    CRT "EXT=":E:"|":(XMLTODYNEXT(E, "", RES) = A)
    CRT "BAD=":XMLTODYN("<array><data", "", RES):"|":(RES # 0)
* encryption with the caller's key (AES, Base64 text)
    ENC = ENCRYPT("secret text", "my key", 1073741856)
    CRT "ENC=":(ENC # "secret text"):"|":DECRYPT(ENC, "my key", 1073741856):"|":DECRYPT(ENC, "other key", 1073741856):"|"
* environment and unique keys
    CRT "PUTENV=":PUTENV("MY.VAR=hello"):"|":GETENV("MY.VAR"):"|":PUTENV("=x")
    K1 = UNIQUEKEY() ; K2 = UNIQUEKEY()
    CRT "KEYS=":(K1 # K2):"|":LEN(K1)
    CRT "PROPERTY=":GetProperty("temn.tafj.jdbc.driver", "none"):"|":GetProperty("no.such.property", "none")
* an internal date in the Thai Buddhist and the Islamic calendars, and back
    CRT "LOCALE=":DATEGREGORIANTOLOCALE(21544, "d/M/y", "th_TH", "UTC", "buddhist")
    H = DATEGREGORIANTOLOCALE(21544, "yyyy-MM-dd", "ar_SA", "UTC", "islamic")
    CRT "GREGORIAN=":DATELOCALETOGREGORIAN(H, "yyyy-MM-dd", "ar_SA", "UTC", "islamic"):"|":DATELOCALETOGREGORIAN("2569-13-40", "yyyy-MM-dd", "th_TH", "UTC", "buddhist"):"|"
* a message formatter: the request set, the response to it
    F = FORMATTERCREATE("com.fendenor.tafj.runtime.functions.TaggedMessageFormatter")
    CRT "FORMATTER=":F<1>:"|":FORMATTERSET(F, "<request>ENQ ACCOUNT</request>"):"|":FORMATTERPROCESS(F, "BALANCE 10")
    F = FORMATTERCREATE("no.such.Formatter")
    CRT "NO.FORMATTER=":F<1>
END
