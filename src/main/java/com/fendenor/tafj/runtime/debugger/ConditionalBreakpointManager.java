package com.fendenor.tafj.runtime.debugger;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <h3>ClassName : ConditionalBreakpointManager</h3>
 * <p>
 * This is the conditional break point manager, will read the configuration file once when the
 * singleton is created. Supports only {action,file,id}
 * </p>
 * 
 */
public class ConditionalBreakpointManager {
	static final Logger logger = LoggerFactory.getLogger("RUNTIME");
	public static ConditionalBreakpointManager INSTANCE = new ConditionalBreakpointManager();

	private Vector<ConditionalBreak> _vConditionalBreaks = new Vector<ConditionalBreak>();

	/**
	 * Constructs and Initialize a new {@code ConditionalBreakpointManager}.
	 * 
	 */

	private ConditionalBreakpointManager() {

		// Initialize Conditional Break Point from Configuration file
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(new File(
					TAFJSystem.getInstance().getConfFolder(),
					"conditional.break")));
			String strLine = null;
			while ((strLine = br.readLine()) != null) {
				// Lines starting with "#" are skipped. Whitespace separates up to three tokens in
				// the order action, file, id; tokens after the third are ignored.
				if (!strLine.startsWith("#")) {
					StringTokenizer st = new StringTokenizer(strLine);
					String sAction = null;
					String sFile = null;
					String sId = null;
					if (st.hasMoreTokens()) {
						sAction = st.nextToken();
					}
					if (st.hasMoreTokens()) {
						sFile = st.nextToken();
					}
					if (st.hasMoreTokens()) {
						sId = st.nextToken();
					}

					// A blank line leaves the action null, so the constructor throws and the catch
					// below ends loading; breaks read before that line are kept.
					ConditionalBreak cb = new ConditionalBreak(sAction, sFile,
							sId);
					if (logger.isInfoEnabled()) {
						logger.info("Conditional break : " + cb);
					}
					_vConditionalBreaks.add(cb);
				}
			}
		} catch (Exception exObj) {
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Return the number of {@code ConditionalBreak} Object, present in it.
	 * 
	 * @return the number of elements present.
	 */
	public int size() {
		return _vConditionalBreaks.size();
	}

	/**
	 * This method is to find a call is matched with any of the conditional
	 * break definitions
	 * 
	 * @param action
	 * @param file
	 * @param id
	 */
	public boolean matches(String action, String file, String id) {
		// Returns true on the first break that matches; with no breaks loaded it returns false.
		Iterator<ConditionalBreak> iter = _vConditionalBreaks.iterator();
		while (iter.hasNext()) {
			ConditionalBreak cb = iter.next();
			if (cb.matches(action, file, id)) {
				return true;
			}
		}

		return false;
	}

}
