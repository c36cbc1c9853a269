PROGRAM JQL.BSELECT
* BSELECT gives the values of a field through the file's view (README: CREATE-VIEW): none when no
* record matches, an error when the field is no column of the view
    EXECUTE "CREATE-FILE F.STANDARD.SELECTION" CAPTURING CAP
    EXECUTE "CREATE-FILE F.JQLB" CAPTURING CAP
    OPEN "F.STANDARD.SELECTION" TO F.SS ELSE STOP
    OPEN "DICT F.JQLB" TO D ELSE STOP
    OPEN "F.JQLB" TO F ELSE STOP
    R = "D" ; R<2> = 1 ; R<5> = "20L" ; R<6> = "S"
    WRITE R TO D, "CITY"
    SS = "CITY" ; SS<2> = "D" ; SS<3> = 1 ; SS<6> = "20L" ; SS<10> = "S"
    WRITE SS TO F.SS, "JQLB"
    WRITE "PARIS" TO F, "K1"
    WRITE "ROME" TO F, "K2"
    EXECUTE "CREATE-VIEW F.JQLB"
    Q = 'BSELECT F.JQLB WITH CITY NE "ROME" CITY'
    Q<-1> = 'BSELECT F.JQLB WITH CITY EQ "OSLO" CITY'
    Q<-1> = 'BSELECT F.JQLB WITH CITY EQ "ROME" TOWN'
    FOR I = 1 TO 3
        EXECUTE Q<I>
        L = ""
        LOOP
            READNEXT V ELSE EXIT
            L := " " : V
        REPEAT
        CRT "VALUES" : L
    NEXT I
END
