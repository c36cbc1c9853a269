PROGRAM FORMS.OS
* OS files and PRINTER CLOSE ON; run with temn.tafj.runtime.directory.current = the spool folder
    F = "forms.os.txt"
    OSWRITE "hello" ON F
    OSREAD R FROM F ELSE R = "NOREAD"
    CRT "READ ":R
    OSOPEN F TO H ELSE CRT "NOOPEN"
    OSBWRITE "J" ON H AT 0
    OSCLOSE H
    OSREAD R FROM F ELSE R = "NOREAD"
    CRT "BWRITE ":R
    OSDELETE F
    OSREAD R FROM F THEN CRT "STILL ":R ELSE CRT "DELETED"
    PRINTER ON
    PRINT "REPORT LINE"
    PRINTER CLOSE ON 0
    OSREAD S FROM "PRN0.txt" ELSE S = "NOSPOOL"
    CRT "SPOOL ":S
END
