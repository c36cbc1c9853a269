PROGRAM EXT.API
* an external component's API called through JMS (the test answers as the component)
    API = "com.example.Rates":@FM:"getRate":@FM:"com.example.RateProperties":@FM:"com.example.UserContext"
    DEST = "dynamicQueues/EXT.API":@VM:"ConnectionFactory":@VM:"dynamicQueues/EXT.API.REPLY"
    ARGS = "EUR":@VM:"USD":@FM:"java.lang.String":@VM:"java.lang.String"
    USR = "INPUTTER":@FM:"java.lang.String"
    OUT.TYPE = ""
    CRT "REPLY=":CALLEXTAPI(API, DEST, ARGS, USR, OUT.TYPE):"|":OUT.TYPE
    DEST = "dynamicQueues/EXT.API":@VM:"ConnectionFactory"
    CRT "NO.QUEUE=":CALLEXTAPI(API, DEST, ARGS, USR, OUT.TYPE)
END
