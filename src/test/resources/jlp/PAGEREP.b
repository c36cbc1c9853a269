PROGRAM PAGEREP
* a report with no heading: six lines on pages of four, a footing with the page number
    EXECUTE "SETPTR 0,132,4,0,0,1,BRIEF"
    PRINTER ON
    FOOTING "PAGE 'P'"
    FOR I = 1 TO 6
        PRINT "LINE ":I
    NEXT I
    CRT "SYSTEM(5) ":SYSTEM(5)
    PRINTER CLOSE
END
