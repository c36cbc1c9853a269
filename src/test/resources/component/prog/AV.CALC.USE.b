PROGRAM AV.CALC.USE
$PACKAGE AV.Calc
    EXECUTE 'CREATE-FILE F.AV.ITEMS'
    CRT 'RATE=' : AV.Calc.RATE
    R = ''
    AV.Calc.add(2, 3, R)
    AV.Calc.add(R, 10, R)
    CRT 'ADD=' : R : ' TOTAL=' : AV.Calc.gettotal()
    REC = 'PEN' : @FM : 4
    AV.Calc.items.Write('K1', REC)
    ER = ''
    BACK = AV.Calc.items.Read('K1', ER)
    CRT 'READ=' : BACK<AV.Calc.items.NAME> : '/' : BACK<AV.Calc.items.QTY> : ' ER=' : ER
    AV.Calc.items.Delete('K1')
    BACK = AV.Calc.items.Read('K1', ER)
    CRT 'GONE=' : BACK : ' ER=' : ER
END
