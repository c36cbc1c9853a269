PROGRAM FORMS.OSB
* OSBREAD with a length past the end of the file; run with temn.tafj.runtime.directory.current = the spool folder
    F = "forms.osb.txt"
    OSWRITE "hello" ON F
    OSOPEN F TO H ELSE CRT "NOOPEN"
    OSBREAD B FROM H AT 1 LENGTH 10
    CRT "BREAD [":B:"]"
    OSCLOSE H
    OSDELETE F
END
