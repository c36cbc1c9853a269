PROGRAM JMS.POST.GET
* a JNDI context on the broker, a session, a producer and a consumer on one queue
    CTX = JMSGETCONTEXT("java.naming.factory.initial=org.apache.activemq.jndi.ActiveMQInitialContextFactory":@FM:"java.naming.provider.url=tcp://127.0.0.1:@PORT@")
    SES = JMSGETSESSION(CTX, "ConnectionFactory")
    CRT "SESSION=":SES<1>
    PRODUCER = JMSGETQUEUE(SES, "TAFJ.TEST.QUEUE", 1)
    CRT "POST=":JMSPOST(SES, PRODUCER, "hello broker")
    CONSUMER = JMSGETQUEUE(SES, "TAFJ.TEST.QUEUE", 0)
    CRT "GET=":JMSGET(CONSUMER)
* nothing more on the queue
    CRT "EMPTY=":JMSGET(CONSUMER):"|"
END
