/*
 * Builds a flat, position-tagged string from a record's enrichment, error and override views. Each
 * populateWith switches the record's field type in turn, serialises the record through
 * T24TypesConvertibleHelper, and finally sets the field type back to VALUE. The T24Record variant
 * also remaps each string from physical to logical order. The three strings are rewritten as
 * tagged entries and joined by FM, and toString returns that result.
 */
package com.fendenor.api;

import com.fendenor.api.T24TypesConvertibleHelper.FIELD_TYPE;

import java.lang.reflect.Field;

/**
 * Represents a validation response
 * <p>
 * This class object, typically, will <b>not</b> carry business DATA but rather hold an open structure that encloses messages.
 * The association and/or relevance with a particular DATA object is up to the relevant programmer (e.g. the developer who created their Method which passes {@link TVSOperationContext} and returns TValidationResponse)
 */
public class TValidationResponse {
	
	/**
	 * Stays empty until a populateWith call; toString returns it unchanged.
	 */
	private String stringValue = "";
	/**
	 * The three marks are consecutive characters with SM < VM < FM, so one range test detects any
	 * of them.
	 */
	private static final char FM = '\uf8fe', VM = '\uf8fd', SM = '\uf8fc';
	
	protected TValidationResponse(){}
	
	/**
	 * The record's field type is changed during the call and reset to VALUE only after all three
	 * serialisations succeed.
	 */
	protected void populateWith(GenericRecord record){
		
		String enrichment = "";
		String error = "";
		String override = "";
		
		record.setFieldType(FIELD_TYPE.ENRICHMENT);
		String recordData = T24TypesConvertibleHelper.toDynArray(record);
		enrichment = recordData;
				
		record.setFieldType(FIELD_TYPE.ERROR);
		recordData = T24TypesConvertibleHelper.toDynArray(record);
		error = recordData;
		
		record.setFieldType(FIELD_TYPE.OVERRIDE);
		recordData = T24TypesConvertibleHelper.toDynArray(record);
		override = recordData;		
		stringValue =  convertToJBCIterrableStructure(enrichment, error, override);	
		
		record.setFieldType(FIELD_TYPE.VALUE);
	}
	
	protected void populateWith(T24Record record){
		
		String enrichment = "";
		String error = "";
		String override = "";
		
		record.setFieldType(FIELD_TYPE.ENRICHMENT);
		String recordData = T24TypesConvertibleHelper.toDynArray(record);
		enrichment = recordData;		
		
		record.setFieldType(FIELD_TYPE.ERROR);
		recordData = T24TypesConvertibleHelper.toDynArray(record);
		error = recordData;
		
		record.setFieldType(FIELD_TYPE.OVERRIDE);
		recordData = T24TypesConvertibleHelper.toDynArray(record);
		override = recordData;
		
		//need to revert back physical order to real
		try {
			// Reads the private physicalOrder field by reflection; if that fails, the exception is
			// swallowed and the three strings stay in physical order.
			Field f = record.getClass().getDeclaredField("physicalOrder");
			f.setAccessible(true);
			int [][] physicalOrder = (int [][]) f.get(record);
			
			enrichment = T24Record.physicalToLogical(physicalOrder, enrichment);
			error = T24Record.physicalToLogical(physicalOrder, error);
			override = T24Record.physicalToLogical(physicalOrder, override);
			
		} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException exx) { //Should not happen
		}
		
		stringValue = convertToJBCIterrableStructure(enrichment, error, override);	
		
		record.setFieldType(FIELD_TYPE.VALUE);
	}
	
	/**
	 * Always yields two FMs, enrichment FM error FM override, even when a part is empty.
	 */
	private String convertToJBCIterrableStructure(final String enrichment, final String error, final String override){
		final StringBuilder sb = new StringBuilder();
		sb.append(convertToJBCIterrableStructure(enrichment));
		sb.append(FM);
		sb.append(convertToJBCIterrableStructure(error));
		sb.append(FM);
		sb.append(convertToJBCIterrableStructure(override));
		return sb.toString();		
	}
	
	private StringBuilder convertToJBCIterrableStructure(final String data){
		// fm, vm and sm are the 1-based positions of the current segment, and start is the index
		// where it begins.
		int fm = 1, vm = 1, sm = 1, start = 0, len = data.length(); 
		StringBuilder sb = new StringBuilder();
		char cData;
		for(int i = 0 ; i < len ; i++){ 
			cData = data.charAt(i);
			if ((cData >= SM) && (cData <= FM)){      
				// Empty segments add no entry but still advance the counters.
				if (i > start) {
					if (sb.length() > 0){
						sb.append(VM);
					}					
					// Entries are fm SM vm SM sm SM text, joined by VM; for example, "a" FM "b" VM
					// "c" gives 1,1,1,a then 2,1,1,b then 2,2,1,c.
					sb.append(fm).append(SM).append(vm).append(SM).append(sm).append(SM).append(data.substring(start, i));
				}
				if (cData == FM){ fm++; vm = 1; sm = 1; }
				else if (cData == VM) { vm++; sm = 1;}        
				else if (cData == SM) { sm++; }                
				start = i + 1;
			}    
		}    
		// Emits the last segment, which has no closing mark after it.
		if (len > start){
			if (sb.length() > 0){
				sb.append(VM);
			}				
			sb.append(fm).append(SM).append(vm).append(SM).append(sm).append(SM).append(data.substring(start, len));
		}
		return sb;		
	}
	
	@Override
	public String toString(){
		return stringValue;
	}
}
