PROGRAM FORMS.SEQ
* READSEQ of two lines; run with temn.tafj.runtime.ud.encoding = a one-byte encoding and the spool folder as current
    F = "forms.seq.txt"
    OSWRITE "ab":CHAR(10):"cd":CHAR(10) ON F
    OPENSEQ F TO S ELSE CRT "NOSEQ"
    READSEQ L1 FROM S ELSE L1 = "NONE"
    READSEQ L2 FROM S ELSE L2 = "NONE"
    CRT "SEQ ":L1:"|":L2
    CLOSESEQ S
    OSDELETE F
END
