PROGRAM EXL.MAKE
* three records of F.EXL with multi-values and sub-values
    EXECUTE "CREATE-FILE F.EXL" CAPTURING CAP
    OPEN "F.EXL" TO F ELSE CRT "NO FILE" ; STOP
    R = "ONE" ; R<2> = "A" : @VM : "B" : @SM : "C" ; R<3> = "Z"
    WRITE R TO F, "K1"
    R = "TWO" ; R<2> = "D" : @SM : "E" ; R<4> = "LAST"
    WRITE R TO F, "K2"
    R = "THREE" : @VM : "3V" ; R<2> = "F"
    WRITE R TO F, "K3"
    CRT "MADE"
END
