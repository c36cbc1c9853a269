PROGRAM DICT.VIEW
* Dictionary items of F.X (JQL reads them), their definitions in F.STANDARD.SELECTION (CREATE-VIEW
* reads them), then JQL on the fields through the view V_F_X.
    EXECUTE "CREATE-FILE F.X" CAPTURING CAP
    EXECUTE "CREATE-FILE F.STANDARD.SELECTION" CAPTURING CAP
    OPEN "DICT F.X" TO D.X ELSE CRT "NO DICT" ; STOP
    OPEN "F.X" TO F.X ELSE CRT "NO DATA" ; STOP
    OPEN "F.STANDARD.SELECTION" TO F.SS ELSE CRT "NO SS" ; STOP
    R = "D" ; R<2> = 1 ; R<5> = "20L" ; R<6> = "S"
    WRITE R TO D.X, "CITY"
    R = "D" ; R<2> = 2 ; R<5> = "10R" ; R<6> = "S" ; R<31> = "101"
    WRITE R TO D.X, "AMOUNT"
    SS = "CITY" : @VM : "AMOUNT"
    SS<2> = "D" : @VM : "D"
    SS<3> = 1 : @VM : 2
    SS<6> = "20L" : @VM : "10R"
    SS<10> = "S" : @VM : "S"
    WRITE SS TO F.SS, "X"
    WRITE "PARIS" : @FM : "100" TO F.X, "K1"
    WRITE "LONDON" : @FM : "9" TO F.X, "K2"
    WRITE "PARIS" : @VM : "LYON" : @FM : "25" TO F.X, "K3"
    WRITE "ROME" TO F.X, "K4"
    EXECUTE "CREATE-VIEW F.X"
    CRT "VIEWS " : @SYSTEM.RETURN.CODE
    Q = 'SELECT F.X WITH CITY EQ "PARIS"'
    Q<-1> = "SSELECT F.X BY CITY BY @ID"
    Q<-1> = "SSELECT F.X WITH AMOUNT GT 20 BY AMOUNT"
    Q<-1> = 'SELECT F.X WITH AMOUNT EQ ""'
    Q<-1> = 'SELECT F.X WITH CITY EQ "LYON"'
    FOR I = 1 TO DCOUNT(Q, @FM)
        EXECUTE Q<I>
        L = ""
        LOOP
            READNEXT ID ELSE EXIT
            L := " " : ID
        REPEAT
        CRT "IDS" : L
    NEXT I
END
