PROGRAM AV.CALC.SPAN
$USING AV.Calc
    R = ''
    AV.Calc.add(2,
        3, R)
    CRT AV.Calc.nothere()
END
