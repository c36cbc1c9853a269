PROGRAM HELLO
$INSERT I_GREET
    DEFFUN TWICE(X)
    CRT GREETING
    TOTAL = 0
    FOR I = 1 TO 5
        TOTAL = TOTAL + I
    NEXT I
    CRT "TOTAL=":TOTAL
    N = 0
    LOOP
        N = N + 1
    WHILE N < 3 DO
        CRT "N=":N
    REPEAT
    IF TOTAL > 10 THEN
        CRT "BIG"
    END ELSE
        CRT "SMALL"
    END
    BEGIN CASE
        CASE N = 3
            CRT "THREE"
        CASE 1
            CRT "OTHER"
    END CASE
    CALL ADD.TWO(2, 3, R)
    CRT "R=":R:" TWICE=":TWICE(R)
    GOSUB SHOW.IT
    STOP
SHOW.IT:
    CRT "IN GOSUB"
    RETURN
END
