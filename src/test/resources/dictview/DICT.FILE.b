PROGRAM DICT.FILE
* Files F.X and F.Y: their dictionary items (JQL reads them), their definitions in F.STANDARD.SELECTION
* (CREATE-VIEW reads them) and four records; no view yet.
    EXECUTE "CREATE-FILE F.STANDARD.SELECTION" CAPTURING CAP
    OPEN "F.STANDARD.SELECTION" TO F.SS ELSE CRT "NO SS" ; STOP
    FOR N = 1 TO 2
        NAME = FIELD("X Y", " ", N)
        EXECUTE "CREATE-FILE F." : NAME CAPTURING CAP
        OPEN "DICT F." : NAME TO D.X ELSE CRT "NO DICT" ; STOP
        OPEN "F." : NAME TO F.X ELSE CRT "NO DATA" ; STOP
        R = "D" ; R<2> = 1 ; R<5> = "20L" ; R<6> = "S"
        WRITE R TO D.X, "CITY"
        R = "D" ; R<2> = 2 ; R<5> = "10R" ; R<6> = "S" ; R<31> = "101"
        WRITE R TO D.X, "AMOUNT"
        SS = "CITY" : @VM : "AMOUNT"
        SS<2> = "D" : @VM : "D"
        SS<3> = 1 : @VM : 2
        SS<6> = "20L" : @VM : "10R"
        SS<10> = "S" : @VM : "S"
        WRITE SS TO F.SS, NAME
        WRITE "PARIS" : @FM : "100" TO F.X, "K1"
        WRITE "LONDON" : @FM : "9" TO F.X, "K2"
        WRITE "PARIS" : @VM : "LYON" : @FM : "25" TO F.X, "K3"
        WRITE "ROME" TO F.X, "K4"
    NEXT N
    CRT "FILES MADE"
END
