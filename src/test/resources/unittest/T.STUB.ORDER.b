TESTCASE T.STUB.ORDER
    UTF.setTarget("S.REC.TWICE")
    OUT.VAL = ''
    UTF.addParam(OUT.VAL)
    STUB = UTF.addStub("S.REC.NEXT")
    UTF.addStubParam(STUB, '', "1")
    STUB = UTF.addStub("S.REC.NEXT")
    UTF.addStubParam(STUB, '', "2")
    UTF.runTest()
    UTF.assertEquals(OUT.VAL, "12")
END
