PROGRAM SPOOLREP
* prints the held report SALES (HELDREP) on the default form queue
    EXECUTE "SPOOL &HOLD& SALES"
    CRT "SPOOLED"
END
