PROGRAM DICT.VIEW
* CREATE-VIEW as the session's first database action (DICT.FILE made F.X), then JQL on the fields
* through the view V_F_X.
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
