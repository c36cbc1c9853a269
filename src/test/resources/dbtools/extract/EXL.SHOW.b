PROGRAM EXL.SHOW
* the records of F.EXL, marks shown as ^ ] \
    OPEN "F.EXL" TO F ELSE CRT "NO FILE" ; STOP
    FOR I = 1 TO 3
        READ R FROM F, "K":I THEN
            CONVERT @FM:@VM:@SM TO "^]\" IN R
            CRT "K":I:"=":R
        END ELSE CRT "K":I:" MISSING"
    NEXT I
END
