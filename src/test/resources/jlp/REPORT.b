PROGRAM REPORT
* a report with a heading to the default form queue (channel 0)
    PRINTER ON
    HEADING "SALES REPORT PAGE 'P'"
    PRINT "NORTH 100"
    PRINT "SOUTH 200"
    PRINTER CLOSE
    CRT "PRINTED"
END
