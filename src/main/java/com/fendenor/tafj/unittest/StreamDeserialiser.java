/*
 * Rebuilds one recorded subroutine run from an object stream, filling lists the caller supplies.
 * doIt reads in a fixed order that must match the writer. First come the subroutine name, a
 * counted list of input parameters and a flag-terminated list of commons. Then come call records
 * until the name "-return-", and finally a counted list of output parameters and a flag-terminated
 * list of output commons. getSubroutine returns null until doIt has read the name.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.api.IUnitTestParam;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class StreamDeserialiser {

	private final ObjectInputStream ois;

	private String subroutine = null;

	/**
	 * @param ois
	 */
	protected StreamDeserialiser(final ObjectInputStream ois) {
		this.ois = ois;
	}

	/**
	 * @param paramsIn
	 * @param commonsIn
	 * @param callsIn
	 * @param paramsOut
	 * @param commonsOut
	 * @throws Exception
	 */
	protected void doIt(List<IUnitTestParam> paramsIn, List<tUnitTestCommon> commonsIn, final List<tUnitTestCall> callsIn, List<tUnitTestParam> paramsOut,
			List<tUnitTestCommon> commonsOut) throws Exception {

		subroutine = ois.readUTF();
		int commonCount = ois.readInt();
		for (int i = 0; i < commonCount; i++) {
			// readUnshared returns an object that later references in the stream cannot resolve
			// to, so each entry is its own instance.
			IUnitTestParam param = (IUnitTestParam) ois.readUnshared();
			paramsIn.add(param);
		}
		// Each item in a flag-terminated list is preceded by true, and the list ends at the first
		// false.
		boolean more = ois.readBoolean();
		while (more) {
			tUnitTestCommon common = (tUnitTestCommon) ois.readUnshared();
			commonsIn.add(common);
			more = ois.readBoolean();
		}
		// Each call record begins with the called object's name; the sentinel "-return-" ends the
		// records and is used up here.
		String objName = ois.readUTF();
		while (!objName.equals("-return-")) {
			final ArrayList<IUnitTestParam> callParamsIn = new ArrayList<IUnitTestParam>();
			commonCount = ois.readInt();
			for (int i = 0; i < commonCount; i++) {
				callParamsIn.add((tUnitTestParam) ois.readUnshared());
			}
			// second name entry is read and ignored
			ois.readUTF();
			final ArrayList<IUnitTestParam> callParamsOut = new ArrayList<IUnitTestParam>();
			commonCount = ois.readInt();
			for (int i = 0; i < commonCount; i++) {
				callParamsOut.add((tUnitTestParam) ois.readUnshared());
			}
			// set rc
			boolean subCall = ois.readBoolean();
			IUnitTestParam retCall = null;
			if (subCall) {
				retCall = (IUnitTestParam) ois.readUnshared();
			}
			more = ois.readBoolean();
			final ArrayList<IUnitTestParam> commonsBefore = new ArrayList<IUnitTestParam>();
			while (more) {
				commonsBefore.add((tUnitTestCommon) ois.readUnshared());
				more = ois.readBoolean();
			}

			// Commons, caches, IO entries and properties follow in this fixed order, each as its
			// own flag-terminated list.
			more = ois.readBoolean();
			final ArrayList<IUnitTestParam> cachesBefore = new ArrayList<IUnitTestParam>();
			while (more) {
				cachesBefore.add((tUnitTestCache) ois.readUnshared());
				more = ois.readBoolean();
			}

			more = ois.readBoolean();
			final ArrayList<IUnitTestParam> ioBefore = new ArrayList<IUnitTestParam>();
			while (more) {
				ioBefore.add((tUnitTestIO) ois.readUnshared());
				more = ois.readBoolean();
			}

			more = ois.readBoolean();
			final ArrayList<tUnitTestProperty> propertiesBefore = new ArrayList<tUnitTestProperty>();
			while (more) {
				propertiesBefore.add((tUnitTestProperty) ois.readUnshared());
				more = ois.readBoolean();
			}
			callsIn.add(new tUnitTestCall(objName, callParamsIn, callParamsOut, commonsBefore, retCall, ioBefore, cachesBefore, propertiesBefore));
			objName = ois.readUTF();
		}
		commonCount = ois.readInt();
		for (int i = 0; i < commonCount; i++) {
			tUnitTestParam param = (tUnitTestParam) ois.readUnshared();
			paramsOut.add(param);
		}
		more = ois.readBoolean();
		while (more) {
			tUnitTestCommon common = (tUnitTestCommon) ois.readUnshared();
			commonsOut.add(common);
			more = ois.readBoolean();
		}

	}

	public final String getSubroutine() {
		return subroutine;
	}

	public void close() throws IOException {
		ois.close();
	}
}
