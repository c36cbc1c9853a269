PROGRAM AV.CALC.READ
$USING AV.Calc
    CRT 'RATE=' : AV.Calc.RATE
    R = ''
    AV.Calc.add(2, 3, R)
    CRT 'ADD=' : R : ' TOTAL=' : AV.Calc.gettotal()
    ER = ''
    BACK = AV.Calc.tableitems('K2', ER)
    CRT 'READ=' : BACK<AV.Calc.items.NAME> : '/' : BACK<AV.Calc.items.QTY> : ' ER=' : ER
END
