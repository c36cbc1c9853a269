/*
 * Loads the mnemonic-to-company table once and then maps a logical file name plus a company
 * mnemonic to a physical file name. Initialise must run first: it runs INSERT_I__COMMON and the
 * initialise routine with HUSH(1) set, then fills _Companies by reading each record id that SELECT
 * returns from F.MNEMONIC.COMPANY. getRealFileName looks the mnemonic up in that map. It loads the
 * company only when it differs from the last one loaded, and then lets the OPF routine build the
 * name.
 */
package com.fendenor.tafj.dataaccess.view;

import java.io.IOException;
import java.util.HashMap;

/**
 * This class is responsible of loading the companies from F.MNEMONIC.COMPANY
 * and resolve the physical filename from the company/logical filename
 */

public class CompanyManager extends TESTOPF_def {
	private HashMap<String, String> _Companies = new HashMap<String, String>(); // company -> record(s) map
	private String _sCurrentCompany = null; // company
	
	public void Initialise() {
		INSERT_I__COMMON();
		HUSH(1);
		CALL("T24.INITIALISE");
		HUSH(0);
		loadCompanies();
	}
	
	private void loadCompanies() {
            System.out.println("Loading companies ...");
              
            switch ( OPEN(null, "F.MNEMONIC.COMPANY", F_COMPANY, null, 1) ) {
            case 0:
                    SELECT(F_COMPANY, LIST_COMPANY, null, 0);
            	do {
                    switch ( READNEXT(ID_COMPANY, null, null, LIST_COMPANY, null, 2) ) {
                    case 1:
                            set(ID_COMPANY, "");
                            break;
                    }
                    if (!boolVal(ID_COMPANY))
                            break;
                    String key = ID_COMPANY.toString();
                    String value = null;
 
                    try {
                    	// If the read fails, value stays null and is still stored, so a later
                    	// getRealFileName for that key throws UnknownCompanyException.
                    	value = super.read( F_COMPANY, ID_COMPANY.toString() ).toString();
                    } catch (IOException e) {
                    	e.printStackTrace();
                    }
                    
                    _Companies.put(key, value);
                    System.out.println(key + " : " + value );
            	} while ( _loop_ );
            	_isBreak = false;
            	break;
            }    
	}
	
	public String getRealFileName( String fileName, String company) throws UnknownCompanyException {
		if (company == null)
			return "F." + fileName;

		// A leading F is stripped, so "FBNK" is looked up as "BNK", and a bare "F" gives the
		// default "F." name.
		if ( company.startsWith("F") ) {
			company = company.substring(1);
			if ( company.length() == 0 )
				return "F." + fileName;
		}

		String value;
		if ( (value = _Companies.get(company)) == null ) {
			throw new UnknownCompanyException(company);
		}

		if ( !company.equals(_sCurrentCompany) ) {
			CALL("LOAD.COMPANY", company);
			_sCurrentCompany = company;
		}
		
		if ( R_COMPANY != null ) {
			set(FN_FILE, "F." + fileName);
			CALL("OPF", FN_FILE, F_FILE);

			return FN_FILE.toString();
		} else {
			return "F." + fileName;
		}
	}
	
}
