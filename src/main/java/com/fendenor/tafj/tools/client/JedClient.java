/*
 * Adapts the console record editor it extends to programmatic use. The terminal hooks (display,
 * cursor, prompt, clearing) are empty and inputData returns null, while the public methods forward
 * to the inherited load, update, insert, delete and save routines. The string field recordStatus
 * is set to "PENDING" by string injection, updates and insertions, and is cleared by cancel and
 * stream injection; hasPendingChange reads it. loadData passes on the parameters stored by init. A
 * stream load keeps the table loader's byte-mode flag so that saveFile writes with the same
 * setting.
 */
package com.fendenor.tafj.tools.client;

import com.fendenor.tafj.common.api.IDBToolsUser;
import com.fendenor.tafj.common.api.IJedAttribute;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.tools.integration.ConsoleAttribute;
import com.fendenor.tafj.tools.integration.JedConsole;
import com.fendenor.tafj.tools.integration.command.TableExtractorCommand;
import com.fendenor.tafj.tools.integration.command.TableLoaderCommand;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class JedClient extends JedConsole implements IJedClient {
	/**
	 * Set by the table loader on stream injection and handed to the table extractor in saveFile;
	 * false until a stream has been loaded.
	 */
	private boolean UD_IN_SINGLE_BYTE = false;

	public JedClient(jSession session) {
		super(session);
	}

	@Override
	public String[] init(String[] parameters) {
		this.parameters = super.init(parameters);
		return this.parameters;
	}
	
	@Override
	public void injectData(String newData) {
		// The string becomes the whole record and the display model is rebuilt from it before the
		// status is set, so a string injection always counts as an unsaved change.
		record = jVarFactory.get(new CharArray(newData.toCharArray()));
		initDataDisplay();
		this.recordStatus = "PENDING";
	}

	@Override
	public void injectData(InputStream inputStream) {
		// Unlike the string variant, this neither rebuilds the display model nor marks the record
		// pending; reloadFile adds the initDataDisplay call afterwards.
		TableLoaderCommand tableLoaderCMD = new TableLoaderCommand();
		record = jVarFactory.get(tableLoaderCMD.readFileContent(inputStream));
		UD_IN_SINGLE_BYTE = tableLoaderCMD.isUDSingleByte();
		this.recordStatus = emptyString;
	}

	@Override
	public void save() {
		saveRecord();
	}

	@Override
	public void saveFile(String filePath) {
		// The record is saved first, then the same in-memory record is written to filePath using
		// the byte mode captured at the last stream load.
		saveRecord();
		TableExtractorCommand tableExtractorCMD = new TableExtractorCommand();
		tableExtractorCMD.writeFileContent(filePath, record.toCharArray(), this.UD_IN_SINGLE_BYTE);
	}

	@Override
	public void cancel() {
		// Rebuilds the display model from the current record and clears the pending status, so
		// hasPendingChange returns false afterwards.
		initDataDisplay();
		this.recordStatus = emptyString;
	}

	@Override
	public void loadData() {
		loadData(parameters);
	}

	@Override
	public void reload() {
		loadData();
		initDataDisplay();
	}

	@Override
	public void reloadFile(InputStream inputStream) {
		injectData(inputStream);
		initDataDisplay();
	}
	
	@Override
	public void terminate() {
		exit();
	}

	@Override
	public void updateData(String newData, String attrName) {
		// The attribute name is turned into its position through attributePosition before the
		// inherited update runs.
		super.updateData(jVarFactory.get(newData), attributePosition.get(attrName));
		this.recordStatus = "PENDING";
	}

	@Override
	public void insertData(String typeId, int fmNo, int mvNo) {
		// The computed dotted key is sent as an insert command, "i " plus the key, through the
		// same command handler the console uses.
		String key = getKey(typeId, fmNo, mvNo);
		handleSpecificCommand("i " + key);
	}

	@Override
	public void deleteData(String typeId) {
		handleSpecificCommand("d " + typeId);
	}

	@Override
	public void delete() {
		deleteRecord();		
	}

	@Override
	public boolean hasPendingChange() {
		return "PENDING".equals(this.recordStatus);
	}

	@Override
	public List<IJedAttribute> getRecord() {
		List<IJedAttribute> attrs = new ArrayList<>();
		attrs.addAll(getRecordData());
		return attrs;
	}

	@Override
	public IJedAttribute getAttribute(String attrName) {
		// A name that attributePosition does not map returns null rather than throwing.
		Integer attrIndex = this.attributePosition.get(attrName);
		if (attrIndex != null) {
			return this.recordData.get(attrIndex);
		}
		return null;
	}

	@Override
	public List<IJedAttribute> getAttributes(int mvNo) {
		List<IJedAttribute> attrs = new ArrayList<>();
		attrs.addAll(getAttributeByFieldNumber(mvNo));
		return attrs;
	}

	// Builds the dotted key (field[.value[.subvalue]]) at which new data is inserted
	private String getKey(String typeId, int fmNo, int mvNo) {
		// fmNo picks the level being inserted: 0 field, 1 value, 2 subvalue; any other value
		// returns typeId unchanged, and a non-numeric part makes parseInt throw
		// NumberFormatException.
		String key = typeId;
		int pos = key.indexOf(".");
		String temp;

		switch (fmNo) {
		case 0:
			// Field level keeps only the part before the first dot and offsets it: "3.2" with mvNo
			// 1 gives "4".
			if (pos != -1) {
				key = key.substring(0, pos);
			}
			key = Integer.toString(Integer.parseInt(key) + mvNo);
			break;
		case 1:
			if (pos != -1) {
				// The remainder after the first dot still begins with that dot, so the next
				// indexOf finds it at 0 and it is dropped; "3.2.5" with mvNo 1 gives field "3",
				// value "2", result "3.3".
				temp = key.substring(0, pos);
				key = key.substring(pos);
				pos = key.indexOf(".");
				if (pos != -1) {
					key = key.substring(pos + 1);
					pos = key.indexOf(".");
					if (pos != -1) {
						key = key.substring(0, pos);
					}
				}
				key = temp + "." + (Integer.parseInt(key) + mvNo);
			} else {
				// With no value part the new key is value 1 and mvNo is not applied: "3" gives
				// "3.1".
				key = key + ".1";
			}
			break;
		case 2:
			if (pos != -1) {
				temp = key.substring(0, pos);
				key = key.substring(pos);
				pos = key.indexOf(".");
				if (pos != -1) {
					key = key.substring(pos + 1);
					pos = key.indexOf(".");
					if (pos != -1) {
						// "3.2.5" with mvNo 1 gives "3.2.6"; with only a value part, as in "3.2",
						// the else branch appends subvalue 1 to give "3.2.1".
						String valuePart = key.substring(0, pos);
						key = key.substring(pos + 1);
						key = temp + "." + valuePart + "." + (Integer.parseInt(key) + mvNo);
					} else {
						key = temp + "." + key + ".1";
					}
				} else {
					key = temp + ".1.1";
				}
			} else {
				// A bare field gets value and subvalue 1 without using mvNo: "3" gives "3.1.1".
				key = key + ".1.1";
			}
			break;
		}
		
		return key;
	}
	
	/**
	 * Rendering, cursor and prompt hooks below are empty here; state changes happen only through
	 * the public methods.
	 */
	@Override
	protected void displayRecord(ConsoleAttribute ca) {
	}

	@Override
	protected jVar inputData() {
		return null;
	}

	@Override
	protected void clearConsole() {
	}
	  
	@Override
	protected void initLineNumbers() {
	}
	  
	@Override
	protected void initColNumbers() {
	}
	  
	@Override
	protected void setCursorAt(int ind, int colNo) {
	}

	@Override
	protected void prompt(String str) {
	}

	@Override
	protected void manageConsoleDisplay(ConsoleAttribute ca) {
	}

	@Override
	public boolean isUDInSingleByte() {
		return this.UD_IN_SINGLE_BYTE;
	}

	@Override
	public IDBToolsUser getUser() {
		return this.user;
	}

	@Override
	protected void initNbLineForDisplay() {
	}

	/**
	 * Instead of redrawing, an insertion only marks the record as pending, which hasPendingChange
	 * then reports.
	 */
	@Override
	protected void refreshAndInsertData(int index) {
		this.recordStatus = "PENDING";
	}
}
