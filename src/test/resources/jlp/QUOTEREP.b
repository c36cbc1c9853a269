PROGRAM QUOTEREP
* a heading with two quotes side by side
    PRINTER ON
    HEADING "O''NEIL REPORT"
    PRINT "NORTH 100"
    PRINT "SOUTH 200"
    PRINTER CLOSE
    CRT "PRINTED"
END
