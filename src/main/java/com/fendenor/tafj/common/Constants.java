/*
 * Shared constants gathered into one interface: plain return codes, bit flags that can be
 * combined, statement state values, list and path limits, and special result strings.
 */
package com.fendenor.tafj.common;

import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.ConstantsSystem;

public interface Constants extends ConstantsSystem, ConstantsBasic, ConstantsOS {
	int RTN_SUCCESS = 0;
	int RTN_ELSE = 1;
	int RTN_LOCKED = 2;
	int RTN_ON_ERROR = 3;
	
	int MAX_NUM_NUMBERED_LISTS = 12;
	int DEFAULT_SELECT_LIST_INDEX = 0;
	
	int MAX_PATH_INSERT = 4;
	/**
	 * Twice the insert limit, so 8.
	 */
	int MAX_PATH = MAX_PATH_INSERT * 2;
	
	int FLAG_SUCCESS = 0x01;
	int FLAG_ELSE = 0x02;
	int FLAG_LOCKED = 0x04;
	int FLAG_ON_ERROR = 0x08;
	
	int STATE_CONTINUE   =  0;
	int STATE_BREAK_EXIT = -1;
	int STATE_STOP       = -2;
	int STATE_EXIT       = -3;
	
	String NOT_A_NUMBER = "0.0nan";
	String DIVIDE_BY_ZERO = "DIVIDE by ZERO !";
}
