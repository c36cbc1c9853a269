* The F.STANDARD.SELECTION record of AV.Calc's table AV.ITEMS, from which its API record is made:
* NAME in attribute 1, QTY in 2, the multi-valued TAGS in 4.
PROGRAM AV.ITEMS.SS
    EXECUTE "CREATE-FILE F.STANDARD.SELECTION"
    OPEN "F.STANDARD.SELECTION" TO F.SS ELSE STOP
    SS = "@ID" : @VM : "NAME" : @VM : "QTY" : @VM : "TAGS"
    SS<2> = "D" : @VM : "D" : @VM : "D" : @VM : "D"
    SS<3> = 0 : @VM : 1 : @VM : 2 : @VM : 4
    SS<10> = "S" : @VM : "S" : @VM : "S" : @VM : "M"
    WRITE SS TO F.SS, "AV.ITEMS"
END
