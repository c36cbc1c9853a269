PROGRAM FORMS.BLOCKS
* a statement with THEN / ELSE / LOCKED / ON ERROR last before each kind of block end
    EXECUTE "CREATE-FILE F.FORMS" CAPTURING CAP
    OPEN "F.FORMS" TO F ELSE CRT "CANNOT OPEN F.FORMS"
    FOR I = 1 TO 3
        WRITE "R":I ON F, "K":I
    NEXT I
    FOR I = 1 TO 3
        READ R FROM F, "K":I ELSE R = "MISSING"
        CRT R:
    NEXT I
    CRT ""
    N = 0
    LOOP
        N += 1
    UNTIL N > 2
        DELETE F, "K":N
    REPEAT
    LOOP
        READU R FROM F, "K1" LOCKED CRT "LOCKED" ELSE R = "GONE"
    WHILE 0
        DELETE F, "K3"
    REPEAT
    CRT R
    BEGIN CASE
        CASE N = 3
            WRITE "C" ON F, "CASE"
    END CASE
    IF N = 3 THEN
        WRITE "T" ON F, "THEN"
    END ELSE
        WRITE "E" ON F, "ELSE"
    END
    GOSUB WRITE.SUB
    FOR I = 1 TO 2
        IF I = 2 THEN
            READ R FROM F, "K2" ON ERROR CRT "ERR" ELSE CRT "K2 GONE"
        END
    NEXT I
    FOR J = 1 TO 2
        FOR I = 3 TO 1 STEP -1
            DELETE F, "LBL"
        NEXT I
    NEXT J
    S = ""
    FOR K = 1 TO 3
        READ R FROM F, "K":K THEN S := R ELSE S := "-"
    NEXT K
    CRT S
    READ R FROM F, "CASE" THEN CRT R:
    READ R FROM F, "THEN" THEN CRT R:
    READ R FROM F, "SUB" THEN CRT R
    GOTO FIN
WRITE.SUB:
    WRITE "S" ON F, "SUB"
    RETURN
    WRITE "L" ON F, "LBL"
NOT.REACHED:
    RETURN
FIN:
END
