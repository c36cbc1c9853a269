$PACKAGE Demo.Sums
SUBROUTINE SUMS(RESULT)
* Same adding loop as HELLO, kept in a subroutine
    RESULT = ""
    TOTAL = 0
    FOR I = 1 TO 10
        TOTAL = TOTAL + I
    NEXT I
    CRT "Total = ":TOTAL
    RESULT = TOTAL
    IF RESULT GT 50 THEN GOTO DONE
    RETURN
DONE:
    RETURN
END
