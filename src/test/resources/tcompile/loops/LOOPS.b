PROGRAM LOOPS
    S = ''
    FOR I = 10 TO 1 STEP -3
        S := I
    NEXT I
    FOR J = 1 TO 9 STEP 2 WHILE J < 6
        IF J = 3 THEN CONTINUE
        S := J
    NEXT J
    FOR K = 1 TO 3
        FOR L = 1 TO K UNTIL L > 2
            IF K = 3 THEN EXIT
            S := K:L
        NEXT L
    NEXT K
    CRT S
END
