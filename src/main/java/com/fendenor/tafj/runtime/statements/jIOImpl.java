/*
 * Runs one session's BASIC-style I/O: screen output through a jScreen, keyboard input through a
 * jReader, and printer output through a table of jChannel objects built from system properties.
 * The constructor sizes the channel table, then runs initDriver before initChannel, because
 * initChannel hands the filled driver table to each jChannel. CRT and PRINT can also copy their
 * text to the session's COMO log. INPUT first moves the session's data stack into a '$'-delimited
 * buffer, then takes its value from that buffer, from an input listener, or from the reader.
 * getChannel maps channel numbers to printer channels or to the screen, depending on the PRINTER
 * flag.
 */
package com.fendenor.tafj.runtime.statements;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.BasicException;
import com.fendenor.tafj.common.exception.TimeOutException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.listener.IBasicInputListener;
import com.fendenor.tafj.common.listener.IBasicOutputListener;
import com.fendenor.tafj.common.listener.IToken;
import com.fendenor.tafj.emulation.jTerminal;
import com.fendenor.tafj.emulation.vt100;
import com.fendenor.tafj.jlp.jDriver;
import com.fendenor.tafj.logging.TAFJDefaultLoggers;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class jIOImpl implements jIO {
	
	/**
	 * Volatile because the masking thread started by startCancelEcho reads it while the input
	 * thread clears it in stopCancelEcho.
	 */
	private volatile boolean bCancelEcho = false;
	
	static final Logger	logger = LoggerFactory.getLogger("PRINTER");

	/** Private properties */
	private IBasicInputListener _inputListener = null;

	/**
	 * Static, so the constructor's property read (default 3) replaces this value for every
	 * instance; it sizes channelsTable and bounds the loops in initDriver, initChannel and
	 * cleanChannel.
	 */
	private static int NO_OF_PRINT_CHANNELS = 256;
	private static final String DEFAULT_PROMPT = "?";
	private jSession session;

	private jScreen screen = null;

	private jChannel[] channelsTable = null;

	private java.util.Hashtable<String, jDriver> driverTable = new java.util.Hashtable<String, jDriver>();

	private jTerminal emulation;

	private jReader in;

	private InputStream is;

	private String prompt = DEFAULT_PROMPT;
	/**
	 * At most one character, because INPUTNULL trims it; empty turns the INPUTNULL mapping in
	 * INPUT off.
	 */
	private String inputNull = "";
	/**
	 * When false, read waits until input is available, and startCancelEcho may start its masking
	 * thread.
	 */
	private boolean echo = true;
	/**
	 * Set once the emulation's init sequence (code -1) has been sent as a prefix, so only the
	 * first positioning or escape request carries it.
	 */
	private boolean termEnabled = false;
	private boolean deviceEnabled = false;
	/**
	 * With no reader, makes INPUT raise INPUTMISSING instead of returning an empty value.
	 */
	private boolean prefillInput = false;

	/**
	 * Only reported back by getOutputStream; the screen writes through its own PrintWriter built
	 * in setOutputStream.
	 */
	private OutputStream _currentOutputStream = System.out;
	private boolean noCRT = false;
	/**
	 * Queued data entries, each followed by the delimiter, which INPUT consumes from the front.
	 */
	private StringBuffer sStackData = new StringBuffer();
	private char delimiter = '$';	
	private boolean tafc_compatible = false;

	static Logger logger_COMO;

	public jIOImpl(jSession session) {
		this.session = session;

		is = System.in;
		in = new jReader(new java.io.InputStreamReader(is), jVarFactory.get(""));
		screen = new jScreen();
		emulation = new vt100();
		// Defaults to 3 channels when the property is absent.
		NO_OF_PRINT_CHANNELS = TAFJSystem.getInstance().getProperty("temn.tafj.printer.num.channels", 3);
		channelsTable = new jChannel[NO_OF_PRINT_CHANNELS];
		// Drivers must be registered before initChannel passes driverTable to the channels.
		initDriver();
		initChannel();

		// Static logger shared by all instances; CRT and PRINT use it only when the session sends
		// COMO to the logger.
		if (session.isComoToLogger()) {
			logger_COMO = LoggerFactory.getLogger(TAFJDefaultLoggers.COMO.name());
		}
		tafc_compatible = TAFJSystem.getInstance().getProperty("temn.tafj.printer.tafc.compatible", false);
	}

	public void setNoCRT(boolean noCRT) {
		this.noCRT = noCRT;
	}

	public boolean getDeviceEnable() {
		return deviceEnabled;
	}

	/**
	 * For each index, reads the device, name and class properties. A driver is registered only
	 * when both device and name are set, keyed by the name, with the class defaulting to
	 * jPrinterDriver. A device without a name only logs errors. Index 0 with neither set gets a
	 * null driver named PRN0. Example: device.1 set and name.1 = LP1 gives driverTable LP1 -> a
	 * jPrinterDriver for index 1.
	 */
	public void initDriver() {

		jDriver driver = null;

		String deviceName = null;
		String deviceVendorName = null;
		String deviceNameParam = null;
		String deviceClassName = null;
		String deviceParam = null;
		String deviceClassDriverName = null;
		String deviceDefaultClassDriverName = "com.fendenor.tafj.jlp.drivers.jPrinterDriver";

		for (int nDevice = 0; nDevice < NO_OF_PRINT_CHANNELS; nDevice++) {
			deviceName = "temn.tafj.driver.device." + nDevice;
			deviceVendorName = TAFJSystem.getInstance().getProperty(deviceName);

			deviceNameParam = "temn.tafj.driver.name." + nDevice;
			deviceClassName = TAFJSystem.getInstance().getProperty(deviceNameParam);

			deviceParam = "temn.tafj.driver.class." + nDevice;
			deviceClassDriverName = TAFJSystem.getInstance().getProperty(deviceParam,
					deviceDefaultClassDriverName);
			
			if ((deviceVendorName != null) && (deviceClassName != null)) {
				driver = null;
				try {
					driver = new jDriver(nDevice, deviceClassName, deviceVendorName, deviceClassDriverName);
					// Keyed by name, so a later index with the same name replaces the earlier
					// driver.
					driverTable.put(deviceClassName, driver);
				} catch (Exception e) {
					logger.error("Driver [" + nDevice
							+ "]->Failed to load the device from OS : you need to specify a name or a device");
					logger.error("Driver [" + nDevice + "]->" + deviceNameParam + "=" + deviceClassName);
					logger.error("Driver [" + nDevice + "]->" + deviceName + "=" + deviceVendorName);
					logger.error("Driver [" + nDevice + "]->" + deviceParam + "=" + deviceClassDriverName);
					logger.error("Driver [" + nDevice + "]->" + e.getMessage());
				}

				// Runs even when construction failed, so the debug line does not prove that the
				// driver was registered.
				if (logger.isDebugEnabled())
					logger.debug("Driver[" + nDevice + ":" + deviceClassName + "]  assigned to ='" + deviceVendorName + "' - '"
							+ deviceClassDriverName + "'");
			} else if (deviceVendorName != null) {
				logger.error("Driver [" + nDevice
						+ "]->Failed to load the device from OS : you need to specify a name or a device");
				logger.error("Driver [" + nDevice + "]->" + deviceNameParam + "=" + deviceClassName);
				logger.error("Driver [" + nDevice + "]->" + deviceName + "=" + deviceVendorName);
				logger.error("Driver [" + nDevice + "]->" + deviceParam + "=" + deviceClassDriverName);
				driver = null;
			} else if (nDevice == 0) {
				String nullDevice = "NULL";
				String nullDriverName = "PRN0";
				String nullDriverClass = "com.fendenor.tafj.jlp.drivers.jNullDriver";

				try {
					driver = new jDriver(nDevice, nullDriverName, nullDevice, nullDriverClass);
					driverTable.put(nullDriverName, driver);
					logger.warn("No Printer Set ! Default Null driver is apply to Driver 0");
				} catch (Exception e) {
					logger.error("Driver [" + nDevice
							+ "]->Failed to load the device from OS : you need to specify a name or a device");
					logger.error("Driver [" + nDevice + "]->" + deviceNameParam + "=" + nullDriverName);
					logger.error("Driver [" + nDevice + "]->" + deviceName + "=" + nullDevice);
					logger.error("Driver [" + nDevice + "]->" + deviceParam + "=" + nullDriverClass);
					logger.error("Driver [" + nDevice + "]->" + e.getMessage());
				}
				driver = null;
			}
		}
	}

	/**
	 * Builds one jChannel per index: a named channel when the name property is set, PRN0 for an
	 * unnamed channel 0, and a number-only channel otherwise. Every slot is therefore non-null
	 * when setSession runs. The I/O handler property defaults to FILEHANDLER.
	 */
	public void initChannel() {

		String channelName = null;
		String channelType = null;
		String handlerParam = null;
		String defaultChannelName = null;

		for (int nChannel = 0; nChannel < NO_OF_PRINT_CHANNELS; nChannel++) {
			channelType = "temn.tafj.channel.name." + nChannel;
			channelName = TAFJSystem.getInstance().getProperty(channelType);

			handlerParam = "temn.tafj.spooler.iohandler." + nChannel;
			defaultChannelName = TAFJSystem.getInstance().getProperty(handlerParam, "FILEHANDLER");

			if (channelName != null) {
				if (logger.isDebugEnabled())
					logger.debug("Channel[" + nChannel + "] assigned to ='" + channelName + "'");

				channelsTable[nChannel] = new jChannel(channelName, nChannel, driverTable, defaultChannelName);
			} else if (nChannel == 0) {
				channelName = "PRN0";
				channelsTable[nChannel] = new jChannel(channelName, nChannel, driverTable, defaultChannelName);
				logger.warn("No Channel Set ! Default " + channelName + " set Channel 0");
			} else if (channelsTable[nChannel] == null) {
				channelsTable[nChannel] = new jChannel(nChannel);
			}
			channelsTable[nChannel].setSession(session);
		}
	}

	//
	// Method to clean all channels
	//
	public void cleanChannel() {
		logger.debug("Clean Channels");

		for (int nChannel = 0; nChannel < NO_OF_PRINT_CHANNELS; nChannel++) {
			logger.debug("Clean Channel [" + nChannel + "]");
			jChannel channel = null;

			channel = channelsTable[nChannel];
			if (channel != null) {
				channel.clean();
				channelsTable[nChannel] = null;
			}

			if (driverTable != null)
				driverTable.clear();

			try {
				if (is != null)
					is.close();
			} catch (IOException e) {

			}
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {

			}
		}
	}

	/**
	 * A given stream also replaces is, which cleanChannel and getInputStream use.
	 */
	@Deprecated
	public void setInputStream(InputStream stream) {
		// A given stream gets a new reader. A null stream sets the reader to null, so later input
		// takes the no-reader path.
		if (stream != null) {
			is = stream;
			in = new jReader(new java.io.InputStreamReader(stream), jVarFactory.get(""));
		} else {
			in = null;
		}
	}

	public void cancelOutputStream() {
		screen.cancelOutput();
	}

	/**
	 * With no reader, INPUT returns 0 (or raises INPUTMISSING when prefillInput is set), and
	 * INPUTCLEAR, CLEARINPUT and unLock do nothing.
	 */
	public void cancelInputStream() {
		in = null;
	}

	public void cancelIOStream() {
		cancelInputStream();
		cancelOutputStream();
	}

	public InputStream getInputStream() {
		return is;
	}

	/**
	 * Channel last chosen by setPtr; the no-argument PRINTER_CLOSE and PRINTER_RESET act on it.
	 */
	private int numberChannel = 0;
	/**
	 * Picks the channel from the first comma-separated field, then passes the whole spec to that
	 * channel. With 3 channels, "2,..." selects channel 2, while "X,..." and "5,..." both log a
	 * warning and fall back to 0.
	 */
	public void setPtr(String sPTR) {
		String dataArray[] = sPTR.split(",");

		/**
		 * Get the channelNumber where born this signal
		 */
		try {
			// The first comma-separated field of the SETPTR spec selects the channel. A
			// non-numeric or out-of-range value falls back to channel 0.
			numberChannel = Integer.parseInt(dataArray[0]);
		} catch (Exception e) {
			// channel is not a number
			logger.warn( "SETPTR(" + sPTR + ") The channel number cannot be used, check it! The default value 0 is apply.");
			numberChannel = 0;
		}

		if (numberChannel < 0 || numberChannel >= channelsTable.length) {
			logger.warn( "SETPTR(" + sPTR + ") The channel number cannot be used, check it! The default value 0 is apply.");
			numberChannel = 0;
		}

		if (channelsTable[numberChannel] != null) {
			channelsTable[numberChannel].setPTR(sPTR);
		} else {
			logger.warn( "SETPTR(" + sPTR + ") The channel #" + numberChannel + " is not initiated. SETPTR canceled.");
		}
	}

	/**
	 * A null stream cancels screen output instead of wrapping it, and it is still stored as the
	 * current stream.
	 */
	public void setOutputStream(OutputStream stream) {
		_currentOutputStream = stream;
		if (stream != null) {
			screen.setPrintWriter(new java.io.PrintWriter(stream));
		} else {
			screen.cancelOutput();
		}
	}

	public OutputStream getOutputStream() {
		return _currentOutputStream;
	}

	/**
	 * Swaps the arguments and makes them 1-based for the emulation: x=4, y=2 calls
	 * emulation.positionScreenAt(3, 5).
	 */
	public jVar positionScreenAt(int x, int y) {
		jVar retvalue = jVarFactory.get("");

		if (!termEnabled) {
			retvalue.set(emulation.getEscapeSequence(-1));
			termEnabled = true;
		}
		retvalue.append(emulation.positionScreenAt(y + 1, x + 1));
		return retvalue;
	}

	/**
	 * Negative codes go to the emulation as escape codes; a code of 0 or more becomes the
	 * one-argument position call with code+1, so 0 gives positionScreenAt(1).
	 */
	public jVar getEscapeSequence(int code) {
		jVar retvalue = jVarFactory.get("");

		if (!termEnabled) {
			retvalue.set(emulation.getEscapeSequence(-1));
			termEnabled = true;
		}

		if (code < 0) {
			retvalue.append(emulation.getEscapeSequence(code));
		} else {
			retvalue.append(emulation.positionScreenAt(code + 1));
		}
		return retvalue;
	}

	/**
	 * Only one listener is held: adding replaces it, and removing clears it whatever listener is
	 * passed.
	 */
	public final void addInputListener(IBasicInputListener obj) {
		this._inputListener = obj;
	}

	public final void removeInputListener(IBasicInputListener obj) {
		this._inputListener = null;
	}

	public final void addOutputListener(IBasicOutputListener listener, boolean stdout) {
		this.screen.addOutputListener(listener, stdout);
	}

	public final void removeOutputListener(IBasicOutputListener listener, boolean stdout) {
		this.screen.removeOutputListener(listener, stdout);
	}

	/**
	 * noCRT suppresses both the COMO copy and the screen. The COMO copy is written even when the
	 * session is hushed. Sent to the logger, the text gets no line feed; written to the file, it
	 * gets an LF (10) when newline is set and is flushed on each call, with write errors ignored.
	 */
	public void CRT(jVar var, boolean newline) {
		if (noCRT) {
			//don't run any display
			return;
		}
		if (session.isComoOn()) {
			if (session.isComoToLogger()) {
				logger_COMO.info(var.toString());
			} else {
				BufferedWriter como = session.getComoFile();
				if (como != null) {
					try {
						como.write(var.toString());
						if (newline) {
							como.write(10);
						}
						como.flush();
					} catch (IOException io) {
						// noop
					}
				}
			}
		}

		if (!session.getHushed() && screen != null) {
			screen.PRINT(var, newline);
		}
	}

	/**
	 * Same screen path as CRT, but noCRT is not checked and nothing goes to COMO.
	 */
	public void DISPLAY(jVar var, boolean newline) {
		if (!session.getHushed() && screen != null) {
			screen.PRINT(var, newline);
		}
	}

	public void ECHO(jVar var) {
		echo = var.toBoolean();
	}

	/**
	 * The number goes through getChannel, so channel 0 with PRINTER off resolves to the screen,
	 * and an out-of-range number resolves to null and is ignored.
	 */
	public void FOOTING(jVar expression, jVar string) {
		jChannel channel = getChannel((int) expression.toLong());
		if (channel != null) {
			channel.FOOTING(string);
		}
	}

	public void HEADING(jVar expression, jVar string) {
		jChannel channel = getChannel((int) expression.toLong());
		if (channel != null) {
			channel.HEADING(string);
		}
	}

	public void HEADINGN(jVar expression, jVar string) {
		jChannel channel = getChannel((int) expression.toLong());
		if (channel != null) {
			channel.HEADINGN(string);
		}
	}

	public void PAGE(jVar expression, jVar string) {
		jChannel channel = getChannel((int) expression.toLong());
		if (channel != null) {
			channel.PAGE(string);
		}
	}

	/**
	 * Unlike CRT, the COMO copy happens only in tafc_compatible mode. The channel comes from
	 * getChannel, so channel 0 prints to the screen unless PRINTER is on.
	 */
	public void PRINT(int expression, jVar string, boolean newline) {
		if (noCRT) {
			//don't run any printer
			return;
		}
		// printed output goes to COMO only in TAFC compatible mode
		if (session.isComoOn() && tafc_compatible) {
			if (session.isComoToLogger()) {
				logger_COMO.info(string.toString());
			} else {
				BufferedWriter como = session.getComoFile();
				if (como != null) {
					try {
						como.write(string.toString());
						if (newline) {
							como.write(10);
						}
						como.flush();
					} catch (IOException io) {}
				}
			}
		}
		jChannel channel = getChannel(expression);
		if (channel != null) {
			channel.PRINT(string, newline);
		}
	}

	public void PRINTERR(jVar expression, jVar string, boolean newline) {
		jChannel channel = getChannel((int) expression.toLong());
		if (channel != null) {
			channel.PRINTERR(string, newline);
		}
	}

	/**
	 * Decides in getChannel whether channel 0 is printer channel 0 or the screen.
	 */
	public void PRINTER(boolean value) {
		if (logger.isDebugEnabled())
			logger.debug("PRINTER -> " + value + "");

		deviceEnabled = value;
	}

	//
	// Method to close the channel
	//
	public void PRINTER_CLOSE() {
		if (logger.isDebugEnabled())
			logger.debug("PRINTER->CLOSE()->Channel[" + numberChannel + "]");

		if (channelsTable[numberChannel] != null) {
			channelsTable[numberChannel].CLOSE();
		}
	}

	//
	// Method to close the channel
	//
	public void PRINTER_CLOSE(jVar iChannel) {
		int channelname = (int) iChannel.toLong();

		if (logger.isDebugEnabled())
			logger.debug("PRINTER->CLOSE()->Channel[" + channelname + "]");

		if (channelsTable[channelname] != null) {
			channelsTable[channelname].CLOSE();
		}
	}

	//
	// Method to clean the spooler
	//
	public void PRINTER_RESET() {

		if (logger.isDebugEnabled())
			logger.debug("PRINTER->RESET()->Channel[" + numberChannel + "]");

		if (channelsTable[numberChannel] != null) {
			channelsTable[numberChannel].RESET();
		}
	}

	/**
	 * The value is cleared first, so a read error returns an empty value.
	 */
	public jVar IN(jVar var) {
		var.set("");
		try {
			var.append((char) in.read());
		} catch (IOException io) {
			//noop
		}
		return var;
	}

	public void INPUTCLEAR() {
		if (in == null) {
			return;
		}
		try {
			in.reset();
		} catch (IOException io) {
			/* nop */}
	}

	/**
	 * Moves every entry from the session data stack into sStackData, adding the delimiter after
	 * each one. The delimiter is skipped only when the last entry leaves the buffer empty.
	 * Example: "A","B" gives "A$B$"; this call returns "A" and leaves "B$" for the next call. A
	 * result equal to the INPUTNULL character becomes empty: after INPUTNULL("_"), typing "_"
	 * returns "".
	 */
	public int INPUT(jVar var, int varLength, String promterror, boolean fknoecho, String prompterror, int timeout) {
		session.getStatisticsRuntime().incInput();

		int size = session.data.getSize();

		for (int i = 0; i < size; i++) {
			sStackData.append(session.data.popData().toString());
			if (!(i == (size - 1) && (sStackData.length() == 0))) {
				sStackData.append(delimiter);
			}
		}

		int ret = INPUT(var, varLength, fknoecho, timeout);
		// the INPUTNULL character given alone is an empty input
		if (inputNull.length() > 0 && var.toString().equals(inputNull)) {
			var.set("");
		}
		return ret;
	}

	/**
	 * Returns 1 on timeout and 0 otherwise; a stream error raises STREAMCLOSED.
	 */
	public int INPUT(jVar var, int varLength, boolean fknoecho, int timeout) {
		int checktimeout = 0;
		int getData = 0;
		int subLength = 0;
		String ssDatajVar = new String();
		int indexDelimiter = sStackData.toString().indexOf(delimiter);

		////////////////////////////////////////////////////////////////
		// sStackData contians a '$' data => do not wait the enter.   //
		// Return directly the char befor the first $                 //
		////////////////////////////////////////////////////////////////

		if (varLength < 0 && sStackData.length() != 0) {
			var.set(1L);
		} else if (varLength < 0 && sStackData.length() == 0) {
			var.set(0L);
		} else if (indexDelimiter >= 0) {

			subLength = (sStackData.toString().substring(0, indexDelimiter)).length();
			checktimeout = subLength + 1;

			if (subLength > varLength && varLength != 0) {
				subLength = varLength;
			}

			if (varLength > 0 && subLength < checktimeout - 1) {
				checktimeout = subLength;
			}

			var.set(sStackData.toString().substring(0, subLength));
			sStackData.delete(0, checktimeout);

		} else if (sStackData.length() != 0) {

			subLength = sStackData.length();

			if (varLength > subLength) {
				varLength = subLength;
			}

			if (varLength > 0) {
				var.set(sStackData.toString().substring(0, varLength));
				sStackData.delete(0, varLength);
			} else {
				var.set(sStackData.toString());
				sStackData.delete(0, sStackData.length());
			}
		} else {
			// Get First Value on the stack
			var.set(session.data.popData());
		}

		// A registered input listener supplies the value instead of the reader

		if (_inputListener != null) {

			// The prompt is shown only when no buffered data was found, and only when the prompt
			// is non-empty, fknoecho is set and echo is on.
			if (var.length() == 0) {
				if (!prompt.equals("") && fknoecho) {
					if (echo && (screen != null)) {
						screen.PRINT(jVarFactory.get(prompt), false);
						screen.PRINT(var, false);
					}
				} else {
					screen.PRINT(jVarFactory.get(""), false);

				}
			}

			IToken token = new IToken() {
				String sValue = null;

				public String getValue() {
					return sValue;
				}

				public void setValue(String value) {
					sValue = value;
				}

			};
			// The listener's token value replaces var even when buffered data was already taken,
			// and the reader is never used.
			_inputListener.inputNeeded(token);

			var.set(token.getValue());
			return 0;
		}

		// Without a reader, any buffered value is kept; with prefillInput and no data, the
		// INPUTMISSING message is shown and raised.
		if (in == null) {
			if (prefillInput && !var.containsData()) {
				CRT(jVarFactory.get(BasicErrors.INPUTMISSING.stringValue()), true);
				throw new BasicException(BasicErrors.INPUTMISSING);
			}
			return 0;
		}

		try {
			// Absolute deadline in milliseconds (timeout 5 gives now + 5000); -1 means wait
			// without limit.
			long until = -1;
			if (timeout > 0) {
				until = System.currentTimeMillis() + (timeout * 1000);
			}
			int chint = 0;

			CharArray chars = CharArray.getArray();

			if (logger.isDebugEnabled())
				logger.debug("In ready ? : " + in.ready());

			// The masking thread runs for the whole read; stopCancelEcho ends it on both the
			// normal and the timeout return.
			startCancelEcho();
			// First takes characters that are already buffered, stopping at LF and skipping CR.
			while (in.ready()) {
				chint = read(until, varLength);
				if (chint == 10)// 10 - LineFeed => Just return.
					break;
				if (chint == 13)// 13 - CR => falls through ..
					continue;
				chars.write(chint);
			}
			
			if (var.length() == 0) {
				if (!prompt.equals("") && fknoecho) {
					if (echo && (screen != null)) {
						screen.PRINT(jVarFactory.get(prompt), false);
						screen.PRINT(var, false);
					}
				} else {
					screen.PRINT(jVarFactory.get(""), false);
				}

				// If the buffered characters did not end in LF, reading continues until LF. Only
				// the first read goes through read's echo wait and timeout check. In fixed-length
				// mode, extra characters are read but dropped: varLength 3 with "ABCDE" + LF gives
				// "ABC".
				if (chint != 10) {
					// only the first character goes through the timeout/echo handling
					chint = read(until, varLength);
					while (chint != 10) {// 10 - LineFeed => Just return.
						if (chint != 13) {// 13 - CR => skipped
							if (varLength > 0) {
								if (chars.length() < varLength) {
									chars.write((char) chint);
								}
							} else {
								chars.write((char) chint);
							}
						}
						chint = in.read();
					}
				}
				// An empty line leaves var empty instead of setting it from an empty array.
				if (chars.length() > 0) {
					var.set(chars);
				}
			}

		} catch (TimeOutException e) {
			stopCancelEcho();
			return 1;

		} catch (IOException io) {
			logger.error("ERROR", io);
			CRT(jVarFactory.get(io.getMessage()), true);
			throw new BasicException(BasicErrors.STREAMCLOSED);
		}

		stopCancelEcho();
		return 0;
	}

	/**
	 * With echo off, polls available every 100 ms with no deadline. A positive maxLength reads
	 * with blocking and no timeout check. Otherwise, with a deadline, it spins on available and
	 * throws TimeOutException once the deadline has passed.
	 */
	public int read(long until, int maxLength) throws TimeOutException, IOException {
		int retValue;

		// disabled passwork protected and wait until available on keyboard
		if (!echo) {
			while (!available()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
			}
		}

		if (maxLength > 0) {
			//fixed length
			retValue = in.read();
		} else {
			//variable length then wait until input
			if (until != -1) {
				while (!available()) {
					if (System.currentTimeMillis() > until) {
						throw new TimeOutException("input timed out");

					}
				}
			}
			retValue = in.read();
		}

		return retValue;
	}

	/**
	 * Polls every 100 ms and throws once timeout seconds have passed with no input available.
	 */
	@Deprecated
	private void startTimeOut(int timeout) throws TimeOutException, IOException {
		assert (timeout > 0);
		long until = System.currentTimeMillis() + (timeout * 1000);
		while (!available()) {
			if (System.currentTimeMillis() > until) {
				throw new TimeOutException("input timed out");

			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public boolean available() throws IOException {
		return in.available();
	}

	/**
	 * Runs only when the hide-password property (default true) is set and echo is off. The thread
	 * runs at maximum priority and writes backspace-space about every millisecond, overwriting
	 * each echoed character until bCancelEcho or echo changes, then restores its priority.
	 */
	private void startCancelEcho() {

		if (TAFJSystem.getInstance().getProperty("temn.tafj.runtime.hide.password", true) && !echo) {
			new Thread() {
				public void run() {
					
					int nPriority = Thread.currentThread().getPriority();
					Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

					bCancelEcho = true;
					while (bCancelEcho && !echo) {
						System.out.print("\b ");
						try {
							Thread.sleep(1);
						} catch (InterruptedException ie) {
							Thread.currentThread().interrupt();
						}
					}
					Thread.currentThread().setPriority(nPriority);
				}
			}.start();
		}
	}

	private void stopCancelEcho() {
		bCancelEcho = false;
	}

	/**
	 * These act on whatever getChannel returns, so with PRINTER off channel 0 means the screen.
	 */
	public java.io.PrintWriter peekChannel(int channel) {
		return getChannel(channel).peekChannel();
	}

	public void popChannel(int channel) {
		getChannel(channel).popChannel();
	}

	public void pushChannel(int channel, java.io.PrintWriter writer) {
		getChannel(channel).pushChannel(writer);
	}

	/**
	 * Negative numbers, and 0 while PRINTER is off, give the screen, or null when the session is
	 * hushed. Numbers at or beyond the table length log an error and give null. An empty slot is
	 * filled with a channel writing to a file named after the number; if the file cannot be
	 * opened, the slot stays null. With 3 channels: 1 gives slot 1, 5 gives null, and -1 gives the
	 * screen.
	 */
	public jChannel getChannel(int i) {
		if ((i >= 0) && ((i != 0) || deviceEnabled)) {
			if (channelsTable.length > i) {
				if (channelsTable[i] == null) {
					String path = "c:\\temp";
					String sep = TAFJSystem.getInstance().getProperty("file.separator");
					path = path + sep + i;
					java.io.PrintWriter pw = null;
					try {
						pw = new java.io.PrintWriter(new java.io.FileOutputStream(path));
						channelsTable[i] = new jChannel(pw);
					} catch (FileNotFoundException fe) {
						// noop
					}
				}
				return channelsTable[i];
			} else {
				logger.error("jIOImpl.getChannel() : Chanel Number (" + i
						+ ") greater or equals than number of available channels (" + channelsTable.length + ")");
				return null;
			}
		} else {
			if (!session.getHushed()) {
				return screen;
			}
		}
		return null;
	}

	public void CLEARINPUT() {

		if (in == null) {
			return;
		}

		try {
			in.reset();
		} catch (IOException io) {
			// noop
		}
	}

	public void PROMPT(String value) {
		this.prompt = value;
	}

	/**
	 * Keeps only the first character: "ab" becomes "a".
	 */
	public void INPUTNULL(String nullChar) {
		this.inputNull = nullChar.length() > 1 ? nullChar.substring(0, 1) : nullChar;
	}

	/**
	 * Closes the reader but keeps the field, so later input still takes the reader path.
	 */
	public void unLock() {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (Exception e) {
			// noop
		}
	}

	public boolean getEchoStatus() {
		return echo;
	}

	/**
	 * Takes up to three whitespace tokens and uses the first as a directory and the second as a
	 * file name, both resolved under the current runtime directory property. "SPOOL out.txt" gives
	 * <current>/SPOOL/out.txt. Paths that resolve outside that directory, or cannot be resolved,
	 * are logged and refused. With the property unset, the root is the process working directory.
	 */
	public void spool(String spec) {
		if (channelsTable.length == 0) {
			logger.error("jIOImpl.spool() : ERROR, no channels configured. Please review your channels configuration");
			return;
		}
		StringTokenizer str = new StringTokenizer(spec);
		java.util.ArrayList<String> arraylist = new ArrayList<String>();
		String dataArray[] = new String[3];
		int i = 0;
		while (str.hasMoreTokens() && i < dataArray.length) {
			dataArray[i++] = str.nextToken();
		}
		if (dataArray[1] == null) {
			logger.error("jIOImpl.spool() : ERROR, spool spec (" + spec + ") needs a directory and a file name");
			return;
		}
		String currentDir = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current");
		java.io.File base = new java.io.File(currentDir,
				dataArray[0]);
		java.io.File file = new java.io.File(base, dataArray[1]);
		java.io.File root = new java.io.File(currentDir == null ? "" : currentDir);
		try {
			if (!isInsideDirectory(root, file)) {
				logger.error("jIOImpl.spool() : ERROR, spool file (" + spec + ") is outside of the runtime directory");
				return;
			}
		} catch (IOException e) {
			logger.error("jIOImpl.spool() : ERROR, cannot resolve spool file (" + spec + ")");
			return;
		}
		channelsTable[0].spool(file);
	}

	/**
	 * The trailing separator stops a sibling prefix from matching: root /app becomes "/app/", so
	 * /app2/f fails, /app/d/f passes, and /app itself fails.
	 */
	private static boolean isInsideDirectory(java.io.File root, java.io.File file) throws IOException {
		String rootPath = root.getCanonicalPath();
		if (!rootPath.endsWith(java.io.File.separator)) {
			rootPath = rootPath + java.io.File.separator;
		}
		return file.getCanonicalPath().startsWith(rootPath);
	}

	/**
	 * Like READ, WRITE and DELETE, delegates to channel 0 and reports failure (1, or null) when no
	 * channels are configured.
	 */
	public int SELECT(jVar varSelectList, jVar varNumberSelected, jVar fileSpec, boolean fknoecho) {
		if (channelsTable.length == 0) {
			logger.error("jIOImpl.SELECT() : ERROR, no channels configured. Please review your channels configuration");
			return 1;
		}
		return channelsTable[0].SELECT(varSelectList, varNumberSelected, fileSpec, fknoecho);
	}

	public CharArray READ(String filename, String item) {
		if (channelsTable.length == 0) {
			logger.error("jIOImpl.READ() : ERROR, no channels configured. Please review your channels configuration");
			return null;
		}
		return channelsTable[0].READ(filename, item);
	}

	public int WRITE(String filename, String item, String value) {
		if (channelsTable.length == 0) {
			logger.error("jIOImpl.WRITE() : ERROR, no channels configured. Please review your channels configuration");
			return 1;
		}
		return channelsTable[0].WRITE(filename, item, value);
	}

	public int DELETE(String filename, String item) {
		if (channelsTable.length == 0) {
			logger.error("jIOImpl.DELETE() : ERROR, no channels configured. Please review your channels configuration");
			return 1;
		}
		return channelsTable[0].DELETE(filename, item);
	}
	
	public int CREATE_DIRECTORY(String filename) {
		return channelsTable[0].CREATE_DIRECTORY(filename);
	}

	public boolean hasOutputListener() {

		if (screen != null)
			return screen.hasOutputListener();
		else
			return false;

	}

	public boolean hasInputListener() {
		return (_inputListener != null);
	}

	/**
	 * With no screen, output counts as canceled.
	 */
	public boolean isScreenOutputCanceled() {

		if (screen != null)
			return screen.isScreenOutputCanceled();
		else
			return true;
	}

	public void setPrefillInput(boolean prefillInput) {
		this.prefillInput = prefillInput;
	}

}
