* program: insert, equates, dynamic arrays, loops, IF/ELSE, CASE, GOSUB, CALL
PROGRAM PARSER.PROG
$INSERT I_PARSER.COMMON
    EQU LOCAL.SEP TO "-"
    DEFFUN PARSER.FUNC(V)
    REC = ""
    REC<2> = P.GREETING : LOCAL.SEP
    TOTAL = 0
    FOR I = 1 TO P.MAX
        TOTAL += I
    NEXT I
    LOOP
        TOTAL = TOTAL - 1
    WHILE TOTAL > 2 DO
        CRT TOTAL:
    REPEAT
    IF REC<2>[1,5] = "hello" THEN
        GOSUB SHOW
    END ELSE
        CRT "no"
    END
    BEGIN CASE
        CASE TOTAL <= 1
            CALL PARSER.SUB(REC, TOTAL, "x")
        CASE 1
            NULL
    END CASE
    C.LAST = PARSER.FUNC(REC)
    STOP
SHOW:
    CRT REC<2>
    RETURN
END
