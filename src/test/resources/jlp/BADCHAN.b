PROGRAM BADCHAN
* SETPTR on a channel number past the configured channels
    EXECUTE "SETPTR 99,132,66,0,0,1"
    CRT "AFTER"
END
