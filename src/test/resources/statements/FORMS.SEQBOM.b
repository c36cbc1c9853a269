PROGRAM FORMS.SEQBOM
* READSEQ of a file that starts with a byte-order mark; run with temn.tafj.runtime.ud.encoding = its encoding and the spool folder as current
    OPENSEQ "forms.seqbom.txt" TO S ELSE CRT "NOSEQ"
    READSEQ L1 FROM S ELSE L1 = "NONE"
    READSEQ L2 FROM S ELSE L2 = "NONE"
    CRT "BOM ":L1:"|":L2
    CLOSESEQ S
END
