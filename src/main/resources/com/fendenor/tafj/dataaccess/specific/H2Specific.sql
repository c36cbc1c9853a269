-- Database-side functions called by the SQL that H2Specific builds (Java methods of H2Functions).
-- Run by DataAccessExecutor when it creates TAFJ_VOC in a new database; statements end with a line holding /.
CREATE ALIAS IF NOT EXISTS tafjmatches FOR "com.fendenor.tafj.dataaccess.specific.H2Functions.tafjmatches"
/
CREATE ALIAS IF NOT EXISTS tafjrightjustify FOR "com.fendenor.tafj.dataaccess.specific.H2Functions.tafjrightjustify"
/
CREATE ALIAS IF NOT EXISTS tafjexistsCol FOR "com.fendenor.tafj.dataaccess.specific.H2Functions.tafjexistsCol"
/
CREATE ALIAS IF NOT EXISTS tafjexistsColClob FOR "com.fendenor.tafj.dataaccess.specific.H2Functions.tafjexistsColClob"
/
CREATE ALIAS IF NOT EXISTS tafjexistsColBlob FOR "com.fendenor.tafj.dataaccess.specific.H2Functions.tafjexistsColBlob"
/
CREATE ALIAS IF NOT EXISTS FM FOR "com.fendenor.tafj.dataaccess.specific.H2Functions.FM"
/
CREATE ALIAS IF NOT EXISTS VM FOR "com.fendenor.tafj.dataaccess.specific.H2Functions.VM"
/
CREATE ALIAS IF NOT EXISTS SM FOR "com.fendenor.tafj.dataaccess.specific.H2Functions.SM"
/
CREATE ALIAS IF NOT EXISTS extractValueJS FOR "com.fendenor.tafj.dataaccess.specific.H2Functions.extractValueJS"
/
CREATE ALIAS IF NOT EXISTS extractValueJB FOR "com.fendenor.tafj.dataaccess.specific.H2Functions.extractValueJB"
/
CREATE ALIAS IF NOT EXISTS getVersion FOR "com.fendenor.tafj.dataaccess.specific.H2Functions.getVersion"
/
