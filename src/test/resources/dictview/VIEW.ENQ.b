PROGRAM VIEW.ENQ
* F.Z's definitions hold an ENQ.TRANS call: F.X's CITY joined on @ID, a column of the join view.
    EXECUTE "CREATE-FILE F.Z" CAPTURING CAP
    OPEN "F.STANDARD.SELECTION" TO F.SS ELSE CRT "NO SS" ; STOP
    OPEN "F.Z" TO F.Z ELSE CRT "NO DATA" ; STOP
    SS = "XCITY" ; SS<2> = "I" ; SS<3> = 'SUBR("ENQ.TRANS",1,"X",@ID,CITY)' ; SS<6> = "20L" ; SS<10> = "S"
    WRITE SS TO F.SS, "Z"
    WRITE "" TO F.Z, "K2"
    EXECUTE "CREATE-VIEW F.Z"
    CRT "VIEWS " : @SYSTEM.RETURN.CODE
    EXECUTE 'DBTOOLS -u dbtest -p Secret#123 SQL SELECT "XCITY" FROM "JV_F_Z"'
END
