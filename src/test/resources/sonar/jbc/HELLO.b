PROGRAM HELLO
* Greets the world, then adds up the first ten numbers
    NAME = "World"
    CRT "Hello ":NAME ;* say hello
    GOSUB ADD.UP
    STOP
ADD.UP:
    TOTAL = 0
    FOR I = 1 TO 10
        TOTAL = TOTAL + I
    NEXT I
    CRT "Total = ":TOTAL
    RETURN
END
