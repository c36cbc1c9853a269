PROGRAM FUNCS
    A = "ONE":@FM:"TWO":@VM:"2B":@FM:"THREE"
    CRT DCOUNT(A, @FM):"|":A<2,2>:"|":FIELD("a.b.c", ".", 2):"|":UPCASE("abc")
    S = "ABCDEF"
    CRT S[2,3]:"|":S[2]:"|":LEN(S):"|":INDEX(S, "CD", 1)
    CRT 7 / 2:"|":MOD(7, 3):"|":ABS(-4):"|":INT(7.9)
    CRT OCONV(20000, "D4/"):"|":ICONV("10/03/2022", "D4/"):"|":FMT(12.5, "R2#10"):"|":OCONV(3600, "MT")
    CRT TRIM("  a  b  "):"|":SPACE(2):"|":CHANGE("aXbX", "X", "-")
END
