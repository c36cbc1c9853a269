PROGRAM BROKEN
    X = 1
    IF X = 1 THEN CRT "ONE"
    Y = (X + 
    CRT "NEVER"
END
